/*
 * Keeps the app's shared colour state in static fields: a palette array, the current opaque
 * colour, the last selected slot and a separate palette index. load and save persist only the
 * colour and that index in private shared preferences. setMaxColor must run before any palette
 * read or write, because it allocates the array. Palette writers force full alpha, and
 * getRealColor applies the configured opacity when the colour is read. Static helpers split packed
 * ARGB ints into channels, fill gradient ranges, blend two colours in two different ways and scale
 * a colour's alpha for erasing.
 */
package com.mileno;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.config.MileNoConfig;

public class MileNoColor {

  /**
   * Null until setMaxColor runs, so every palette read and write depends on that call.
   */
  private static int[] palette;
  /**
   * setCurColor and the palette writers store it with alpha 0xFF; load restores the saved int as
   * it is.
   */
  private static int _current_color_except_alpha = 0xFF000000;
  /**
   * Slot last chosen through setCurColorIdx, clamped into the palette; -1 until then and never
   * persisted.
   */
  private static int _current_selected_idx = -1;
  /**
   * Stored next to the current colour by save and load; -1 means none was recorded.
   */
  private static int m_index_palette_idx = -1;
  /**
   * Upper bound that ConvertIndexToColor, getPaletteColor, setPaletteColor and both setColor loops
   * check indices against.
   */
  private static int _max_color = 0;

  public static int getMaxColor() {
    return _max_color;
  }

  /**
   * Replaces the palette with a new zero-filled array, so any colours set earlier are lost.
   */
  public static void setMaxColor(int max_color) {
    _max_color = max_color;
    palette = new int[_max_color];
  }

  /**
   * Missing keys fall back to opaque black and -1; the palette itself is not restored here.
   */
  public static void load(Context context) {
    SharedPreferences savedSession = context.getSharedPreferences("PXWorkEnv", Context.MODE_PRIVATE);
    _current_color_except_alpha = savedSession.getInt("curClr", 0xFF000000);
    m_index_palette_idx = savedSession.getInt("idxPal", -1);
  }

  public static void save(Context context) {

    SharedPreferences savedSession = context.getSharedPreferences("PXWorkEnv", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = savedSession.edit();

    editor.putInt("curClr", _current_color_except_alpha);
    editor.putInt("idxPal", m_index_palette_idx);

    // commit writes synchronously and returns only after the write finishes.
    editor.commit();
  }

  /**
   * Clamps instead of rejecting: with 64 colours, -3 reads slot 0 and 70 reads slot 63.
   */
  public static int ConvertIndexToColor(int idx) {
    if (idx < 0) {
      idx = 0;
    } else if (idx >= _max_color) {
      idx = _max_color - 1;
    }
    return palette[idx];
  }

  /**
   * Clamps against palette.length, which equals _max_color because setMaxColor sets both together.
   */
  public static void setCurColorIdx(int color_idx, int idx_palette) {
    _current_selected_idx = color_idx;
    if (_current_selected_idx < 0) {
      _current_selected_idx = 0;
    } else if (_current_selected_idx >= palette.length) {
      _current_selected_idx = palette.length - 1;
    }
    _current_color_except_alpha = palette[_current_selected_idx];
    setRealIndexOfPalette(idx_palette);
  }

  public static void setCurColor(int color) {
    // ORing replaces any alpha in the argument, so 0x80123456 is stored as 0xFF123456.
    _current_color_except_alpha = 0xff000000 | color;
  }

  public static int getCurColor() {
    return _current_color_except_alpha;
  }

  public static int getRealColor() {
    // Below 100 percent the stored RGB is rebuilt with the alpha from getCurrentColorOpacity;
    // otherwise the stored opaque colour is returned unchanged.
    if (MileNoConfig.getColorOpacityPercent() < 100) {
      return Color.argb(MileNoConfig.getCurrentColorOpacity(), Color.red(_current_color_except_alpha), Color.green(_current_color_except_alpha), Color.blue(_current_color_except_alpha));
    } else {
      return _current_color_except_alpha;
    }
  }

  public static void setRealIndexOfPalette(int idx) {
    m_index_palette_idx = idx;
  }

  public static int getRealIndexOfPalette() {
    return m_index_palette_idx;
  }

  public static int getPaletteColor(int idx) {
    if (idx < 0 || idx >= _max_color) {
      // As an int, -1 has the same bits as 0xFFFFFFFF, opaque white.
      return -1;
    }
    return palette[idx];
  }

  public static void setPaletteColor(int idx, int color) {
    // Out-of-range indices are ignored without any signal to the caller.
    if (idx < 0 || idx >= _max_color) {
      return;
    }
    palette[idx] = 0xff000000 | color;
  }

  /**
   * Fills count slots from start_idx with a per-channel linear gradient and skips slots past
   * _max_color. Example: count 3 with red going from 0 to 255 gives 127.5 per step, so the slots
   * get 0, 127 and 255.
   */
  public static void setColor(int start_idx,
                              int count,
                              int from_red,
                              int from_green,
                              int from_blue,
                              int to_red,
                              int to_green,
                              int to_blue) {
    int red, green, blue;
    for (int i = start_idx; i < start_idx + count; i++) {
      if (i >= _max_color) {
        break;
      }
      red = (int) ((to_red - from_red) / (1.0f * (count - 1)) * (i - start_idx)) + from_red;
      // Forcing the last slot to the exact target removes the truncation error left by the int
      // cast.
      if (i >= start_idx + count - 1) {
        red = to_red;
      }
      green = (int) ((to_green - from_green) / (1.0f * (count - 1)) * (i - start_idx)) + from_green;
      if (i >= start_idx + count - 1) {
        green = to_green;
      }
      blue = (int) ((to_blue - from_blue) / (1.0f * (count - 1)) * (i - start_idx)) + from_blue;
      if (i >= start_idx + count - 1) {
        blue = to_blue;
      }
      palette[i] = Color.argb(0xFF, red, green, blue);
    }
  }

  /**
   * Interpolates between two packed colours over count slots and makes each result opaque; the
   * first slot gets from_color and the last about to_color.
   */
  public static void setColor(int start_idx,
                              int count,
                              int from_color,
                              int to_color) {
    float step;
    // Keeps count - 1 out of the divisor when it would be zero or negative.
    if (count <= 1) {
      if (start_idx >= _max_color) {
        return;
      }
      palette[start_idx] = 0xff000000 | to_color;
      step = 0.0f;
    } else {
      step = ((float) to_color - from_color) / (count - 1);
    }

    for (int i = start_idx; i < start_idx + count; i++) {
      if (i >= _max_color) {
        break;
      }
      // Interpolates the whole packed int, so channels bleed into each other.
      palette[i] = (int) (from_color + (i - start_idx) * step) | 0xff000000;
    }
  }

  public static int getAlpha(int color) {
    // The unsigned shift keeps the result between 0 and 255: 0xFF000000 gives 255, not -1.
    return (color & 0xff000000) >>> 24;
  }

  public static int getRFromColor(int color) {
    return (color & 0x00ff0000) >>> 16;
  }

  public static int getGFromColor(int color) {
    return (color & 0x0000ff00) >>> 8;
  }

  public static int getBFromColor(int color) {
    return color & 0x000000ff;
  }

  /**
   * Weights the channels only by the top alpha: a transparent bottom returns top, a transparent
   * top returns bottom, and an opaque top wins. Otherwise each channel is bottom*(1-t)+top*t, and
   * alpha is the sum capped at 255. Example: bottom alpha 200 and red 0 with top alpha 51 and red
   * 255 gives t 0.2, red 51 and alpha 251.
   */
  public static int colorBlend(int colorBottom, int colorTop) {
    int b_a = getAlpha(colorBottom);
    if (b_a == 0) {
      return colorTop;
    }
    int t_a = getAlpha(colorTop);
    if (t_a == 0) {
      return colorBottom;
    }
    if (t_a >= 255) {
      return colorTop;
    }
    int b_c_r = getRFromColor(colorBottom);
    int b_c_g = getGFromColor(colorBottom);
    int b_c_b = getBFromColor(colorBottom);
    int t_c_r = getRFromColor(colorTop);
    int t_c_g = getGFromColor(colorTop);
    int t_c_b = getBFromColor(colorTop);
    float t_a_f = (1.0f * t_a) / 255.0f;
    float b_a_f = 1.0f - t_a_f;
    int a = b_a + t_a;
    int c_r = (int) (b_c_r * b_a_f + t_c_r * t_a_f);
    int c_g = (int) (b_c_g * b_a_f + t_c_g * t_a_f);
    int c_b = (int) (b_c_b * b_a_f + t_c_b * t_a_f);
    a = a > 255 ? 255 : a;
    c_r = c_r > 255 ? 255 : c_r;
    c_g = c_g > 255 ? 255 : c_g;
    c_b = c_b > 255 ? 255 : c_b;

    return Color.argb(a, c_r, c_g, c_b);
  }

  /**
   * Gives the bottom priority: an opaque bottom is returned unchanged, and the top alpha is cut to
   * the room left, 255 minus the bottom alpha. Each colour's channels are weighted by its own
   * alpha fraction. Example: bottom alpha 200 with top alpha 100 cuts the top to 55, so the result
   * alpha is 255.
   */
  public static int colorBlendForLayer(int colorBottom, int colorTop) {
    int b_a = getAlpha(colorBottom);
    if (b_a == 0) {
      return colorTop;
    }
    int t_a = getAlpha(colorTop);
    if (t_a == 0) {
      return colorBottom;
    }
    if (b_a >= 255) {
      return colorBottom;
    }
    if (t_a > 0) {
      int b_c_r = getRFromColor(colorBottom);
      int b_c_g = getGFromColor(colorBottom);
      int b_c_b = getBFromColor(colorBottom);
      if (t_a > 255 - b_a) {
        t_a = 255 - b_a;
      }
      int t_c_r = getRFromColor(colorTop);
      int t_c_g = getGFromColor(colorTop);
      int t_c_b = getBFromColor(colorTop);
      float b_a_f = (1.0f * b_a) / 255.0f;
      float t_a_f = (1.0f * t_a) / 255.0f;
      int a = b_a + t_a;
      int c_r = (int) (b_c_r * b_a_f + t_c_r * t_a_f);
      int c_g = (int) (b_c_g * b_a_f + t_c_g * t_a_f);
      int c_b = (int) (b_c_b * b_a_f + t_c_b * t_a_f);

      a = a > 255 ? 255 : a;
      c_r = c_r > 255 ? 255 : c_r;
      c_g = c_g > 255 ? 255 : c_g;
      c_b = c_b > 255 ? 255 : c_b;
      return Color.argb(a, c_r, c_g, c_b);
    }
    return colorBottom;
  }

  /**
   * Scales only the alpha byte and keeps the RGB, so erase_percent acts as a factor from 0 to 1:
   * alpha 200 with 0.25 gives 50, truncated toward zero.
   */
  public static int eraseColor(int orig_c, float erase_percent) {
    int orig_c_a = getAlpha(0xFF000000 & orig_c) << 24;
    orig_c = 0x00FFFFFF & orig_c;
    int erase_c = orig_c | orig_c_a;
    int _a = (int) (getAlpha(erase_c) * erase_percent) << 24;
    erase_c = (erase_c & 0x00FFFFFF) | _a;
    return erase_c;
  }


  // Fills palette slots 32..63 with darker, more saturated and lighter shades of the color's hue
  public static void setAIPalette(int color) {
    // Writes slots 32 to 63 without checking _max_color, so the palette needs at least 64 slots.
    int r = getRFromColor(color);
    int g = getGFromColor(color);
    int b = getBFromColor(color);
    float hsv[] = new float[3];
    Color.RGBToHSV(r, g, b, hsv);

    float hsv___1[] = new float[3];
    hsv___1[0] = hsv[0];
    hsv___1[1] = 0;
    hsv___1[2] = 0;

    // Slots 32 to 47 move saturation and value toward 0 in fifteenths of the gap, so slot 47
    // reaches value 0, which is black.
    float step1 = (hsv___1[1] - hsv[1]) / (32 - 17);

    float step2 = (hsv___1[2] - hsv[2]) / (32 - 17);

    for (int i = 32; i < 48; i++) {
      float hsv_[] = new float[3];
      hsv_[0] = hsv[0];
      hsv_[1] = hsv[1] + step1 * (i - 32);
      hsv_[2] = hsv[2] + step2 * (i - 32);
      palette[i] = Color.HSVToColor(0xFF, hsv_);
    }


    float hsv__1[] = new float[3];
    hsv__1[0] = hsv[0];
    hsv__1[1] = 1;
    hsv__1[2] = 0;

    // Slots 48 to 55 move toward full saturation and zero value in sevenths and reach that end
    // point at slot 55.
    float step3 = (hsv__1[1] - hsv[1]) / (56 - 49);

    float step4 = (hsv__1[2] - hsv[2]) / (56 - 49);

    for (int i = 48; i < 56; i++) {
      float hsv_[] = new float[3];
      hsv_[0] = hsv[0];
      hsv_[1] = hsv[1] + step3 * (i - 48);
      hsv_[2] = hsv[2] + step4 * (i - 48);
      palette[i] = Color.HSVToColor(0xFF, hsv_);
    }


    float hsv_1[] = new float[3];
    hsv_1[0] = hsv[0];
    hsv_1[1] = 0;
    hsv_1[2] = 1;

    // Slots 56 to 63 move toward zero saturation and full value in sevenths, ending on white at
    // slot 63.
    float step5 = (hsv_1[1] - hsv[1]) / (56 - 49);

    float step6 = (hsv_1[2] - hsv[2]) / (56 - 49);

    for (int i = 56; i < 64; i++) {
      float hsv_[] = new float[3];
      hsv_[0] = hsv[0];
      hsv_[1] = hsv[1] + step5 * (i - 56);
      hsv_[2] = hsv[2] + step6 * (i - 56);
      palette[i] = Color.HSVToColor(0xFF, hsv_);
    }
  }


  public static int colorBlendByIndex(int colorBottom, int idxInPalette) {
    if (idxInPalette >= 0) {
      int c = idxInPalette;
      return c;
    }
    return colorBottom;
  }

}
