/*
 * Holds one pixel-art work in memory and moves it between a JSON string in the app's private
 * SharedPreferences file "PXDOTWORK_", three layer grids, and Bitmaps or PNG files. loadJson fills
 * m_try_json, checkJSonInvalid can vet that text, and jsonParse or jsonParseOnlyLayerData turn it
 * into work_board and the two temp layers, all indexed [x][y]. The rename and migrate methods
 * instead edit the text and write it back. In index-color mode (palette non-null) each cell holds
 * a palette index with -1 for empty; otherwise it holds an ARGB color with Color.TRANSPARENT for
 * empty. makeJson and saveData go the other way, but read pixel values through
 * PxWorkBoard.getLayerPixel, and parse failures are reported through the shared static
 * MileNoResult fields.
 */
package com.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;

import com.config.MileNoConfig;
import com.config.PxUtil;
import com.evtatia.tools.FileUtil;
import com.mileno.AppVersion;
import com.mileno.MileNoColor;
import com.mileno.MileNoEditActivity;
import com.mileno.PxWorkBoard;
import com.mileno.result.MileNoResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per stored work. pref_key ties it to its JSON entry in preferences. The grids may
 * be dropped after thumbnails are made, so the drawing and saving methods need a parse first.
 */
public class MileNoWorkInst implements Comparable<MileNoWorkInst>
{
    /**
     * Together with the JT_ constants further down, these name indices 0 to 24, one for each entry
     * of json_tag. Code never uses the key strings directly, only json_tag[JT_...].
     */
    static final int JT_TITLE = 0;
    static final int JT_BELONG_TO = 7;
    static final int JT_PRO_PIXEL = 8;
    static final int JT_PALETTE = 11;
    static final int JT_LY_1 = 12;
    static final int JT_LY_2 = 13;

    static final boolean SAVE_ENABLE_CUR_COLOR = false;

    public static final int BACK_LAYER = 0;
    public static final int FRONT_LAYER = 1;


    /**
     * Key strings of the stored JSON, looked up by position through the JT_ constants. The
     * position of each string must match its constant, so reordering or inserting entries changes
     * the keys makeJson writes and stops jsonParse from finding keys in data saved earlier.
     */
    static final String [] json_tag = {
            "title",
            "pixel",
            "width",
            "height",
            "version",
            "uniq_id",
            "frame_tick",
            "belong_to",
            "proxel",
            "bg_color",
            "8bit_pal",
            "palette",
            "layer1",
            "layer2",
            "truepal0",
            "truepal1",
            "truepal2",
            "truepal3",
            "cur_clr",
            "ref_layer",
            "ref_is_show",
            "ref_opa",
            "ref_from_gallery",
            "ref_idx",
            "ref_uri",
    };


    /**
     * instance member
     */

    public String pref_key = null; // 공백이면 새롭게 추가되는것들..
    /**
     * Filled only by jsonParse from the stored version string and left null when that key is
     * absent. makeJson does not write this field back; it writes AppVersion.getCurrentVersion()
     * instead.
     */
    public String work_version = null;
    public String title_name = null;
    /**
     * Written as it stands by makeJson. jsonParse sets it to an empty string when the key is
     * missing or null.
     */
    public String uniq_id = null;
    /**
     * makeJson writes it only when non-empty, and jsonParse replaces it only with a non-empty
     * stored value, so data without the key leaves the current id in place.
     */
    public String belong_to_id = null;
    /**
     * Set to true by jsonParse or jsonParseOnlyLayerData when the main layer is stored under
     * "proxel", and never set back to false there. makeJson takes its own is_pro argument, which
     * decides the main layer key on save.
     */
    public boolean is_pro = false;

    /**
     * Index 0 is the foreground and index 1 the background color. jsonParse resets them to black
     * and white, and makeJson does not write them, so they do not survive a save and reload.
     */
    private int [] _current_color_info = {
            Color.BLACK,
            Color.WHITE,
    };

    public void SetCurrentColorInfo(int fore, int back)
    {
        _current_color_info[0] = fore;
        _current_color_info[1] = back;
    }
    /**
     * idx must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
     */
    public int GetCurrentColorInfo(int idx) {
        return _current_color_info[idx];
    }

    static final int JT_WIDTH = 2;
    static final int JT_HEIGHT = 3;
    static final int JT_VERSON = 4;
    static final int JT_UNIQ_ID = 5;
    static final int JT_FRAME_TICK = 6;
    static final int JT_PIXEL = 1;
    static final int JT_8BIT_PALETTE = 10;
    static final int JT_BG_COLOR = 9;
    final static int JT_CUR_CLR = 18; // obsolete
    final static int JT_REF_LAYER = 19;
    final static int JT_REF_IS_SHOW = 20;
    final static int JT_REF_OPA = 21;
    final static int JT_REF_FROM_GALLERY = 22;
    final static int JT_REF_IDX = 23;
    final static int JT_REF_URI = 24;
    final static int JT_TRUECPAL_0 = 14;
    final static int JT_TRUECPAL_1 = 15;
    final static int JT_TRUECPAL_2 = 16;
    final static int JT_TRUECPAL_3 = 17;


    /**
     * Filled by checkJSonInvalid from the raw text, without touching the instance's own fields.
     * Findings are split into critical ones, reported by hasCriticalProblem, and slight ones,
     * reported by hasSlightProblem.
     */
    public class JSonInvalidResult
    {
        public boolean no_exist_json_string = false;
        public boolean parsing_fail = false;
        public boolean has_pallette_problem = false; // color bit 값이 안맞는 문제
        public int color_bit = 0;
        /**
         * How many of the four truepal keys are present and non-null, from 0 to 4.
         */
        public int true_color_palette_count = 0;
        /**
         * True when the main layer is stored under "proxel"; the pixel checks then read that key
         * instead of "pixel".
         */
        public boolean is_pro_data = false;
        public String title = null;
        public String uniq_id = null;
        public int width = 0;
        public int height = 0;
        public String version_str = null;
        public boolean has_pixel_data_problem = false;
        public boolean has_size_problem = false; // 폭이 안맞음. 맵 가로 크기 길이가 해당 크기 값과 일치안함.
        public String error_desc_str = null;

        /**
         * Width and height must each lie in 1..599. A width of 0 or of 600 and above is critical,
         * as is a missing string, a parse failure or empty pixel data.
         */
        public boolean hasCriticalProblem()
        {
            if (no_exist_json_string) return true;
            if (parsing_fail) return true;
            if (has_pixel_data_problem) return true;
            if (width <= 0 || width >= 600) return true;
            if (height <= 0 || height >= 600) return true;
            return false;
        }

        /**
         * Covers palette length mismatches and row or row-count mismatches against the stored
         * width and height.
         */
        public boolean hasSlightProblem()
        {
            if (has_pallette_problem) return true;
            if (has_size_problem) return true;
            return false;
        }
    }

    /**
     * Orders works by title text. Both titles must be non-null or this throws
     * NullPointerException; jsonParse sets a missing title to an empty string.
     */
    @Override
    public int compareTo(MileNoWorkInst another)
    {
        return title_name.compareTo(another.title_name);
    }

    /**
     * Result of deleteInst: None when the instance has no key, otherwise whether the preferences
     * commit succeeded.
     */
    public enum State
    {
        None,
        Failure,
        Success,
    }

    /**
     * Settings of one reference image slot. makeJson stores img_path, is_from_gallery, is_show and
     * opa; s_coord and scale are not part of the stored JSON, so a reload keeps their defaults.
     */
    public class RefLayer
    {
        public boolean is_from_gallery = false;
        public String img_path = null;
        public boolean is_show = false;
        public int [] s_coord = {0, 0};
        public float [] scale = {1.0f, 1.0f};
        /**
         * Opacity from 0 to 0xff. jsonParse keeps 0xff when the stored entry has no opacity value.
         */
        public int opa = 0xff;

        public RefLayer()
        {
            img_path = null;
            is_show = false;
            opa = 0xff;
        }
    }

    /**
     * Raw JSON text set by loadJson. jsonParse and jsonParseOnlyLayerData clear it after a
     * successful parse, while the checking, rename and migrate methods leave it as it is.
     */
    public String m_try_json = null;
    /**
     * Main layer. The first index is x, so work_board.length is the width and work_board[0].length
     * the height.
     */
    public int[][] work_board = null;
    /**
     * Second and third layers, drawn above the main layer in that order. They have the same size
     * as work_board and use the same empty value.
     */
    public int[][] m_temp_layer_1 = null;
    public int[][] m_temp_layer_2 = null;

    /**
     * Set only by makeThumnail; makeThumbnail and makeThumbBySize return a new Bitmap instead of
     * storing it here.
     */
    public Bitmap thumnail = null;
    /**
     * ARGB color. makeThumbBySize paints it behind pixels only when its alpha byte is non-zero,
     * and jsonParse resets it to transparent before reading the stored value.
     */
    public int background_color = Color.TRANSPARENT;
    /**
     * Holds two slots once makeRefLayer runs and stays null until then; with null, makeJson writes
     * no ref_layer key.
     */
    public RefLayer[] ref_layers = null;
    public boolean on_workboard = false;

    /**
     * nullable reference
     */
    public PxPallete palette = null;
    /**
     * Pages of free colors used when palette is null. makeJson writes up to four pages under
     * truepal0 to truepal3, and jsonParse rebuilds the set with makeTrueColorPalette only when at
     * least one of those keys is present.
     */
    public PxTrueColorPalette m_true_color_palette_set = null;

    /**
     * published instance member
     */
    public AnimateInst.Frame p_ani_frame = null;
    public WorkSum m_work_sum = null;

    /**
     * method
     */
    public int getSize(int width_or_height)
    {
        // Index 0 returns the width and any other value returns the height. The result is 0 with
        // no board, and reading the height needs at least one column, since work_board[0] is read.
        if (work_board == null) return 0;

        if ( width_or_height == 0 ) {
            return work_board.length;
        }

        return work_board[0].length;
    }

    /**
     * Returns the raw cell: an ARGB color in true-color mode or a palette index in index mode.
     * Missing or out-of-range data yields 0 in true-color mode, which equals Color.TRANSPARENT,
     * and -1 in index mode, the same marker used for empty index cells. For example getPixel(-1,
     * 0) on an index board gives -1.
     */
    public int getPixel(int x, int y)
    {
        if ( palette == null ) {
            if (work_board == null) return 0;
            if (x < 0 || x >= work_board.length) return 0;

            if (y < 0 || y >= work_board[0].length) return 0;

            return work_board[x][y];
        } else {
            int color = -1;

            if (work_board == null) return color;

            if (x < 0 || x >= work_board.length) return color;

            if (y < 0 || y >= work_board[0].length) return color;

            return work_board[x][y];
        }
    }

    /**
     * Index-color mode is decided only by palette being non-null; the true-color palette set plays
     * no part here.
     */
    public boolean isIndexColor()
    {
        if ( palette != null ) {
            return true;
        }

        return false;
    }

    /**
     * After this the thumbnail and full bitmap methods cannot run until a parse fills the layers
     * again, because they read both temp layers without null checks.
     */
    public void releaseTempLayerData()
    {
        m_temp_layer_1 = m_temp_layer_2 = null;
    }

    /**
     * Does nothing when a palette already exists, so it cannot switch a 16-color work to 256
     * colors. Existing cell values are not converted.
     */
    public void setTo256IndexColor()
    {
        if ( palette != null ) return;
        palette = new PxPallete(PxPallete.TYPE.COLOR_256);
    }

    public void setTo16IndexColor()
    {
        if ( palette != null ) return;
        palette = new PxPallete(PxPallete.TYPE.COLOR_16);
    }

    /**
     * Only fetches the text into m_try_json; nothing is parsed, and pref_key is not set here,
     * although the rename and migrate methods write back under pref_key. Returns false, leaving
     * m_try_json as it was, when saved_name is not stored.
     */
    public boolean loadJson(Context ctx, String saved_name)
    {
        SharedPreferences pref_sys = ctx.getSharedPreferences("PXDOTWORK_", Context.MODE_PRIVATE);
        if ( ! pref_sys.contains(saved_name) ) return false;

        m_try_json = pref_sys.getString(saved_name, "");

        return true;
    }

    /**
     * Builds the text that saveData stores. It returns null when there is no board or when a
     * JSONException occurs, and saveData then reports failure.
     */
    String makeJson(boolean is_pro)
    {
        // Width and height come from work_board, so a null board means nothing can be saved.
        if (work_board == null) return null;

        String title_name_cha = this.title_name;
        if (title_name_cha == null || title_name_cha.isEmpty()) title_name_cha = "";

        int width = work_board.length;
        int height = work_board[0].length;

        JSONObject json_obj_main = new JSONObject();

        try {
            json_obj_main.put(json_tag[JT_TITLE], title_name_cha);
            json_obj_main.put(json_tag[JT_VERSON], AppVersion.getCurrentVersion());
            json_obj_main.put(json_tag[JT_UNIQ_ID], this.uniq_id);
            json_obj_main.put(json_tag[JT_WIDTH], width);
            json_obj_main.put(json_tag[JT_HEIGHT], height);
            json_obj_main.put(json_tag[JT_BG_COLOR], background_color);
            // Only slots with a non-empty image path are stored. Each is tagged with its slot
            // index, so jsonParse can put it back into the same slot even when an earlier slot was
            // skipped.
            if ( ref_layers != null ) {
                JSONArray ref_layer_arr = new JSONArray();
                for (int i = 0; i < ref_layers.length; ++i) {
                    if (ref_layers[i] == null || ref_layers[i].img_path == null) continue;
                    if (ref_layers[i].img_path.length() <= 0) continue;

                    JSONObject ref_layer_item = new JSONObject();
                    ref_layer_item.put(json_tag[JT_REF_IDX], i);
                    ref_layer_item.put(json_tag[JT_REF_URI], ref_layers[i].img_path);
                    ref_layer_item.put(json_tag[JT_REF_FROM_GALLERY], ref_layers[i].is_from_gallery);
                    ref_layer_item.put(json_tag[JT_REF_IS_SHOW], ref_layers[i].is_show);
                    ref_layer_item.put(json_tag[JT_REF_OPA], ref_layers[i].opa);

                    ref_layer_arr.put(ref_layer_item);
                }

                json_obj_main.put(json_tag[JT_REF_LAYER], ref_layer_arr);
            }

            // Only one palette kind is written: the index palette in index mode, otherwise the
            // true-color pages. A palette of 16 or fewer entries goes under "8bit_pal" and a
            // larger one under "palette", and jsonParse uses that key to create a COLOR_16 or
            // COLOR_256 palette again.
            if (isIndexColor()) {
                JSONArray palette_arr = new JSONArray();
                for (int i = 0; i < palette.m_palette.length; ++i) {
                    palette_arr.put(palette.m_palette[i].makeRGBColor());
                }
                if (palette.m_palette.length <= 16) {
                    json_obj_main.put(json_tag[JT_8BIT_PALETTE], palette_arr);
                } else {
                    json_obj_main.put(json_tag[JT_PALETTE], palette_arr);
                }
            } else if (m_true_color_palette_set != null && m_true_color_palette_set.getPageCount() > 0) {
                // Null or empty pages are skipped and their key stays absent. Only pages 0 to 3
                // have keys, so any later page is read here but not stored.
                for (int i = 0; i < m_true_color_palette_set.getPageCount(); ++i) {
                    JSONArray truecolor_palette_arr = new JSONArray();
                    int cnt = 0;
                    if (m_true_color_palette_set.palette_pages[i] == null) cnt = 0;
                    else if (m_true_color_palette_set.palette_pages[i].m_palette.length <= 0) cnt = 0;
                    else cnt = m_true_color_palette_set.palette_pages[i].m_palette.length;

                    if (cnt <= 0) continue;

                    for (int j = 0; j < cnt; ++j) {
                        truecolor_palette_arr.put(m_true_color_palette_set.palette_pages[i].m_palette[j].makeRGBColor());
                    }
                    if (i == 0) {
                        json_obj_main.put(json_tag[JT_TRUECPAL_0], truecolor_palette_arr);
                    } else if (i == 1) {
                        json_obj_main.put(json_tag[JT_TRUECPAL_1], truecolor_palette_arr);
                    } else if (i == 2) {
                        json_obj_main.put(json_tag[JT_TRUECPAL_2], truecolor_palette_arr);
                    } else if (i == 3) {
                        json_obj_main.put(json_tag[JT_TRUECPAL_3], truecolor_palette_arr);
                    }
                }
            }

            if ( belong_to_id != null && !belong_to_id.isEmpty() ) {
                json_obj_main.put(json_tag[JT_BELONG_TO], belong_to_id);
            }

            for (int i = 0; i < 3; ++i) {
                JSONArray json_line = new JSONArray();
                // Pixels come from PxWorkBoard.getLayerPixel for layer i, not from work_board,
                // which here only supplies the size. Rows are written by y with x inside, the
                // order jsonParse reads back into [x][y].
                if (isIndexColor()) {
                    for (int yy = 0; yy < height; ++yy) {
                        JSONArray json_x_line = new JSONArray();
                        for (int xx = 0; xx < width; ++xx) {
                            int code = PxWorkBoard.getLayerPixel(i, xx, yy);
                            // Any negative index is stored as -1, the empty marker.
                            if (code < 0) json_x_line.put(-1);
                            else json_x_line.put(code); // index
                        }
                        json_line.put(json_x_line);
                    }
                } else {
                    for (int yy = 0; yy < height; ++yy) {
                        JSONArray json_x_line = new JSONArray();
                        for (int xx = 0; xx < width; ++xx) {
                            int color = PxWorkBoard.getLayerPixel(i, xx, yy);
                            json_x_line.put(color); // color code
                        }
                        json_line.put(json_x_line);
                    }
                }
                // Layer 0 goes under "proxel" when is_pro is set and under "pixel" otherwise; the
                // parsers look for "proxel" first.
                if (i == 0) {
                    if (is_pro) {
                        json_obj_main.put(json_tag[JT_PRO_PIXEL], json_line);
                    } else {
                        json_obj_main.put(json_tag[JT_PIXEL], json_line);
                    }
                } else if (i == 1) {
                    json_obj_main.put(json_tag[JT_LY_1], json_line);
                } else if (i == 2) {
                    json_obj_main.put(json_tag[JT_LY_2], json_line);
                }
            }
        } catch (JSONException e) {
            // Any JSON error discards the whole result, so callers get null rather than partial
            // data.
            e.printStackTrace();
            PxUtil.log("makeJson-- EXCEPTION : " + e.toString());
            return null;
        }

        // The brackets make the stored text a one-element JSON array; each reader in this class
        // takes element 0.
        return "[" + json_obj_main.toString() + "]";
    }

    public boolean saveData(Context ctx)
    {
        // A new work gets its key here, so pref_key stays set even if building or committing the
        // JSON fails afterwards.
        if ( pref_key == null || pref_key.isEmpty() ) {
            pref_key = PxUtil.createNewPrefKey();
        }

        // The pro state comes from MileNoConfig, not from the is_pro field, and decides the key of
        // the main layer.
        boolean is_pro = MileNoConfig.GetThisProVersion(ctx) == MileNoConfig.PRO_STATE.YES;
        String json_string = makeJson(is_pro);
        if(json_string == null || json_string.isEmpty()) {
            PxUtil.log("MileNoWorkInst:saveData   false #2");
            return false;
        }

        SharedPreferences pref_sys = ctx.getSharedPreferences("PXDOTWORK_", Context.MODE_PRIVATE);
        SharedPreferences.Editor pref_edit = pref_sys.edit();
        pref_edit.putString(pref_key, json_string);

        // commit writes synchronously and returns whether the write succeeded.
        return pref_edit.commit();
    }

    /**
     * Removes only the stored JSON. The in-memory data and pref_key stay as they were.
     */
    public State deleteInst(Context ctx)
    {
        if ( pref_key == null || pref_key.isEmpty() ) {
            return State.None;
        }

        SharedPreferences pref_sys = ctx.getSharedPreferences("PXDOTWORK_", Context.MODE_PRIVATE);
        SharedPreferences.Editor pref_edit = pref_sys.edit();
        pref_edit.remove(pref_key);

        if (pref_edit.commit()) {
            return State.Success;
        }

        return State.Failure;
    }

    /**
     * Drops the pixel grids but keeps title, ids, palette and any thumbnail, so the object can
     * stay in a list using less memory. The bitmap and save methods need work_board again
     * afterwards.
     */
    public void makeToSummingUp() {
        work_board = null;
        m_temp_layer_1 = m_temp_layer_2 = null;
    }

    public boolean jsonParse(boolean is_load_whole_layer)
    {
        // These resets run before parsing, so they apply even when the parse fails.
        background_color = Color.TRANSPARENT;
        _current_color_info[0] = Color.BLACK;
        _current_color_info[1] = Color.WHITE;

        JSONArray json_arr;
        int[][] w_board = null;
        int[][] t_l_1 = null, t_l_2 = null;
        String title_str_value = null, uniq_id_str_value = null, version_str_value = null, belong_to_value = null;

        JSONArray json_arr_x_line = null;
        try {
            // m_try_json must hold the bracketed array makeJson writes. A null or malformed string
            // ends in the JSONException handler, which sets JSON_PARSE.
            json_arr = new JSONArray(m_try_json);
            JSONObject json_obj_main = null;
            json_obj_main = json_arr.getJSONObject(0);

            // frame tick is read but not used
            if (!json_obj_main.isNull(json_tag[JT_FRAME_TICK]))
                json_obj_main.getLong(json_tag[JT_FRAME_TICK]);

            // An absent value becomes an empty string here, and the final step then leaves
            // belong_to_id unchanged.
            if (!json_obj_main.isNull(json_tag[JT_BELONG_TO]))
                belong_to_value = json_obj_main.getString(json_tag[JT_BELONG_TO]);
            else
                belong_to_value = "";

            // The palette is created before the pixels are read because the transparency rule
            // below tests palette == null. "palette" wins when both keys exist, and when neither
            // exists the current palette field is kept.
            JSONArray palette_arr = null;
            if (!json_obj_main.isNull(json_tag[JT_PALETTE])) {
                palette = new PxPallete(PxPallete.TYPE.COLOR_256);
                palette_arr = json_obj_main.getJSONArray(json_tag[JT_PALETTE]);
            } else if (!json_obj_main.isNull(json_tag[JT_8BIT_PALETTE])) {
                palette = new PxPallete(PxPallete.TYPE.COLOR_16);
                palette_arr = json_obj_main.getJSONArray(json_tag[JT_8BIT_PALETTE]);
            }
            if(palette_arr != null)
            {
                // Entries map one to one onto palette slots, so the stored array must be no longer
                // than the palette created above.
                for (int i = 0; i < palette_arr.length(); ++i) {
                    int a_color = (int) palette_arr.get(i);
                    palette.m_palette[i].setColor(a_color);
                }
            }

            // The true-color set is rebuilt only when at least one of the four page keys is
            // present; otherwise m_true_color_palette_set keeps what it held.
            boolean is_exist_truepalette = (!json_obj_main.isNull(json_tag[JT_TRUECPAL_0]))
            || (!json_obj_main.isNull(json_tag[JT_TRUECPAL_1]))
            || (!json_obj_main.isNull(json_tag[JT_TRUECPAL_2]))
            || (!json_obj_main.isNull(json_tag[JT_TRUECPAL_3]));

            if (is_exist_truepalette) {
                makeTrueColorPalette();
                // Page i reads key truepal i, and pages from index 4 on have no key and are
                // skipped. Each found page is recreated with exactly as many slots as stored
                // colors, and the j check guards against a page with fewer slots.
                for (int i = 0; i < m_true_color_palette_set.getPageCount(); ++i) {
                    JSONArray palette_arr_p = null;
                    int p_index_value = -1;
                    if (i == 0) p_index_value = JT_TRUECPAL_0;
                    else if (i == 1) p_index_value = JT_TRUECPAL_1;
                    else if (i == 2) p_index_value = JT_TRUECPAL_2;
                    else if (i == 3) p_index_value = JT_TRUECPAL_3;
                    if (p_index_value < 0) continue;
                    if (!json_obj_main.isNull(json_tag[p_index_value]))
                        palette_arr_p = json_obj_main.getJSONArray(json_tag[p_index_value]);
                    if (palette_arr_p != null && palette_arr_p.length() >= 0) {
                        m_true_color_palette_set.createEmptyPage(i, palette_arr_p.length());
                        for (int j = 0; j < palette_arr_p.length(); ++j) {
                            int a_color = (int) palette_arr_p.get(j);
                            if (j < m_true_color_palette_set.palette_pages[i].m_palette.length)
                                m_true_color_palette_set.palette_pages[i].m_palette[j].setColor(a_color);
                        }
                    }
                }
            }

            if (!json_obj_main.isNull(json_tag[JT_TITLE]))
                title_str_value = json_obj_main.getString(json_tag[JT_TITLE]);
            else
                title_str_value = "";
            if (!json_obj_main.isNull(json_tag[JT_UNIQ_ID]))
                uniq_id_str_value = json_obj_main.getString(json_tag[JT_UNIQ_ID]);
            else
                uniq_id_str_value = "";

            // A missing width or height stays 0, which the size check below rejects.
            int w_value = 0, h_value = 0;
            if (!json_obj_main.isNull(json_tag[JT_WIDTH]))
                w_value = json_obj_main.getInt(json_tag[JT_WIDTH]);
            if (!json_obj_main.isNull(json_tag[JT_HEIGHT]))
                h_value = json_obj_main.getInt(json_tag[JT_HEIGHT]);
            if (!json_obj_main.isNull(json_tag[JT_VERSON]))
                version_str_value = json_obj_main.getString(json_tag[JT_VERSON]);
            if (!json_obj_main.isNull(json_tag[JT_BG_COLOR]))
                background_color = json_obj_main.getInt(json_tag[JT_BG_COLOR]);

            // The failure details go to the shared MileNoResult for the caller to report.
            if ( w_value <= 0 || h_value <= 0 ) {
                MileNoResult.result = MileNoResult.TYPE.WORK_BOARD_SIZE;
                MileNoResult.itg_arr[0] = w_value;
                MileNoResult.itg_arr[1] = h_value;
                return false;
            }

            // data fix: 크기 값이 너무 크면 픽셀 데이터에서 가로 세로 크기를 가져온다.
            if (w_value > 600 || h_value > 600) {
                // The size is then taken from the pixel data itself: the number of rows gives the
                // height and the length of the first row the width. For example a stored width of
                // 1000 with 48 rows whose first row holds 64 values becomes a 64 by 48 board. The
                // "pixel" key is read here, so when it is missing getJSONArray throws into the
                // JSON_PARSE handler.
                PxUtil.log("MileNoWorkInst.jsonParse> try data fix,  w:" + w_value + ", " + h_value);
                JSONArray p_data_array = json_obj_main.getJSONArray(json_tag[JT_PIXEL]);
                boolean p_data_ok = false;
                JSONArray p_data_x_line = null;
                if (p_data_array != null) {
                    p_data_x_line = (JSONArray) p_data_array.get(0);
                    if (p_data_x_line != null) p_data_ok = true;
                }
                if (!p_data_ok) {
                    MileNoResult.result = MileNoResult.TYPE.OVER_THAN_WORK_BOARD_SIZE;
                    MileNoResult.itg_arr[0] = w_value;
                    MileNoResult.itg_arr[1] = h_value;
                    PxUtil.log("MileNoWorkInst.jsonParse> data fix fail..");
                    return false;
                }

                int fix_w = p_data_x_line.length();
                int fix_h = p_data_array.length();
                w_value = fix_w;
                h_value = fix_h;
            }

            // All three grids get the final size whether or not whole layers are loaded. Without
            // is_load_whole_layer they stay zero-filled, and zero is palette index 0 in index
            // mode.
            w_board = new int[w_value][h_value];
            t_l_1 = new int[w_value][h_value];
            t_l_2 = new int[w_value][h_value];

            JSONArray json_arr_temp_layer_1 = null;
            JSONArray json_arr_temp_layer_2 = null;

            if (is_load_whole_layer) {
                JSONArray json_image_arr;
                if (!json_obj_main.isNull(json_tag[JT_PRO_PIXEL])) {
                    is_pro = true;
                    json_image_arr = json_obj_main.getJSONArray(json_tag[JT_PRO_PIXEL]);
                    PxUtil.log("jsonParse> json_tag[JT_PRO_PIXEL]----------------pro data");
                } else {
                    json_image_arr = json_obj_main.getJSONArray(json_tag[JT_PIXEL]);
                    PxUtil.log("jsonParse> json_tag[JT_PIXEL]------------------free data");
                }

                if (json_image_arr != null) {
                    // The outer JSON index is y and the inner one x, stored as [x][y]. A row
                    // longer than the width, or more rows than the height, throws
                    // ArrayIndexOutOfBoundsException, which the JSONException handler does not
                    // catch; checkJSonInvalid reports such mismatches as size problems.
                    for (int y = 0; y < json_image_arr.length(); ++y) {
                        json_arr_x_line = (JSONArray) json_image_arr.get(y);

                        for (int x = 0; x < json_arr_x_line.length(); ++x) {
                            int code = (int) json_arr_x_line.get(x);
                            // In true-color mode any color with a zero alpha byte becomes
                            // Color.TRANSPARENT, so 0x00FF0000 is stored as 0 and all empty cells
                            // compare equal later.
                            if (palette == null && ((code & 0xff000000) == 0)) {
                                code = Color.TRANSPARENT;
                            }
                            w_board[x][y] = code;
                        }
                    }
                }

                // alloc temp buffer between layer1 and layer2.
                if (!json_obj_main.isNull(json_tag[JT_LY_1]))
                    json_arr_temp_layer_1 = json_obj_main.getJSONArray(json_tag[JT_LY_1]);

                if (json_arr_temp_layer_1 != null) {
                    for (int y = 0; y < json_arr_temp_layer_1.length(); ++y) {
                        json_arr_x_line = (JSONArray) json_arr_temp_layer_1.get(y);

                        for (int x = 0; x < json_arr_x_line.length(); ++x) {
                            int code = (int) json_arr_x_line.get(x);
                            if (palette == null && ((code & 0xff000000) == 0)) {
                                code = Color.TRANSPARENT;
                            }
                            t_l_1[x][y] = code;
                        }
                    }
                } else {
                    // initialization
                    if ( palette == null ) {
                        // An absent layer is filled with the empty value of the current mode:
                        // Color.TRANSPARENT for colors and -1 for indices.
                        for (int y = 0; y < h_value; ++y) {
                            for (int x = 0; x < w_value; ++x) {
                                t_l_1[x][y] = Color.TRANSPARENT;
                            }
                        }
                    } else {
                        for (int y = 0; y < h_value; ++y) {
                            for (int x = 0; x < w_value; ++x) {
                                t_l_1[x][y] = -1;
                            }
                        }
                    }
                }

                // alloc temp buffer between layer2 and main layer.
                if (!json_obj_main.isNull(json_tag[JT_LY_2]))
                    json_arr_temp_layer_2 = json_obj_main.getJSONArray(json_tag[JT_LY_2]);

                if (json_arr_temp_layer_2 != null) {
                    for (int y = 0; y < json_arr_temp_layer_2.length(); ++y) {
                        json_arr_x_line = (JSONArray) json_arr_temp_layer_2.get(y);

                        for (int x = 0; x < json_arr_x_line.length(); ++x) {
                            int code = (int) json_arr_x_line.get(x);
                            if (palette == null && ((code & 0xff000000) == 0)) {
                                code = Color.TRANSPARENT;
                            }
                            t_l_2[x][y] = code;
                        }
                    }
                } else {
                    // initialization
                    if ( palette == null ) {
                        for (int y = 0; y < h_value; ++y) {
                            for (int x = 0; x < w_value; ++x) {
                                t_l_2[x][y] = Color.TRANSPARENT;
                            }
                        }
                    } else {
                        for (int y = 0; y < h_value; ++y) {
                            for (int x = 0; x < w_value; ++x) {
                                t_l_2[x][y] = -1;
                            }
                        }
                    }
                }
            }

            // Reference slots are read after the layers and do not depend on is_load_whole_layer.
            if (!json_obj_main.isNull(json_tag[JT_REF_LAYER])) {
                JSONArray ref_layer_arr = json_obj_main.getJSONArray(json_tag[JT_REF_LAYER]);
                if (ref_layer_arr != null && ref_layer_arr.length() > 0) {
                    for(int i = 0; i < ref_layer_arr.length(); ++i)
                    {
                        JSONObject ref_line = (JSONObject)ref_layer_arr.get(i);
                        if ( ref_line == null ) continue;
                        int idx = -1;
                        if (!ref_line.isNull(json_tag[JT_REF_IDX]))
                            idx = ref_line.getInt(json_tag[JT_REF_IDX]);
                        // Only slots 0 and 1 are accepted, matching the two slots makeRefLayer
                        // creates. Entries without a path are skipped as well.
                        if ( idx != 0 && idx != 1 ) continue;

                        String uri = null;
                        if (!ref_line.isNull(json_tag[JT_REF_URI])) uri = ref_line.getString(json_tag[JT_REF_URI]);
                        if ( uri == null || uri.length() <= 0 ) continue;

                        boolean is_gallery = false;
                        if (!ref_line.isNull(json_tag[JT_REF_FROM_GALLERY]))
                            is_gallery = ref_line.getBoolean(json_tag[JT_REF_FROM_GALLERY]);
                        boolean is_show = false;
                        if (!ref_line.isNull(json_tag[JT_REF_IS_SHOW]))
                            is_show = ref_line.getBoolean(json_tag[JT_REF_IS_SHOW]);
                        int opa = 0xff;
                        if (!ref_line.isNull(json_tag[JT_REF_OPA])) {
                            opa = ref_line.getInt(json_tag[JT_REF_OPA]);
                        }

                        // Slots are created on the first accepted entry, so data without reference
                        // layers leaves ref_layers as it was.
                        if (ref_layers == null) makeRefLayer();

                        if ( idx < 0 || idx >= ref_layers.length ) {
                            PxUtil.log("Refrence layer index error : " + idx);
                            continue;
                        }

                        if ( ref_layers[idx] == null ) {
                            PxUtil.log("Refrence layer allocation error : " + idx);
                            continue;
                        }

                        ref_layers[idx].img_path = uri;
                        ref_layers[idx].is_from_gallery = is_gallery;
                        ref_layers[idx].is_show = is_show;
                        ref_layers[idx].opa = opa;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            PxUtil.log(e.toString());
            MileNoResult.result = MileNoResult.TYPE.JSON_PARSE;
            return false;
        }

        // Title, ids and grids change only after everything parsed, so a failure leaves them
        // untouched. palette, background_color, is_pro, the true-color set and the reference slots
        // may already have been written by then.
        title_name = title_str_value;
        uniq_id = uniq_id_str_value;
        work_version = version_str_value;
        work_board = w_board;
        m_temp_layer_1 = t_l_1;
        m_temp_layer_2 = t_l_2;
        if ( belong_to_value != null && !belong_to_value.isEmpty() )
            belong_to_id = belong_to_value;

        // Clearing the text marks it as consumed; parsing again needs another loadJson.
        m_try_json = null;

        return true;
    }

    /**
     * Edits only the title inside the stored text and writes it back under pref_key, without
     * reading pixels or changing in-memory fields. It needs m_try_json from loadJson and a set
     * pref_key, and m_try_json keeps the old title afterwards.
     */
    public boolean jsonParse_RenameAndSave(Context ctx, String new_name)
    {
        JSONArray json_arr = null;
        try {
            json_arr = new JSONArray(m_try_json);
        } catch (JSONException e) {
            e.printStackTrace();
            PxUtil.log(e.toString());
            MileNoResult.result = MileNoResult.TYPE.JSON_PARSE;
            return false;
        }

        JSONObject json_obj_main = null;
        try {
            json_obj_main = json_arr.getJSONObject(0);
        } catch (JSONException e) {
            e.printStackTrace();
            PxUtil.log(e.toString());
            MileNoResult.result = MileNoResult.TYPE.JSON_PARSE;
            return false;
        }

        try {
            if (json_obj_main.isNull(json_tag[JT_TITLE]))
                json_obj_main.remove(json_tag[JT_TITLE]);
            json_obj_main.put(json_tag[JT_TITLE], new_name);
        } catch (JSONException e) {
            e.printStackTrace();
            PxUtil.log(e.toString());
            MileNoResult.result = MileNoResult.TYPE.JSON_PARSE;
            return false;
        }

        // The rest of the object is written back exactly as parsed, so layers, palettes and
        // reference slots keep their stored form.
        String json_string = json_arr.toString();

        if(json_string == null || json_string.isEmpty()) {
            PxUtil.log("jsonParse_RenameAndSave:saveData   false #2");
            return false;
        }

        SharedPreferences pref_sys = ctx.getSharedPreferences("PXDOTWORK_", Context.MODE_PRIVATE);
        SharedPreferences.Editor pref_edit = pref_sys.edit();
        pref_edit.putString(pref_key, json_string);

        return pref_edit.commit();
    }

    /**
     * Same flow as the rename method, but it replaces the belong_to value, which jsonParse later
     * copies into belong_to_id when it is non-empty.
     */
    public boolean jsonParse_MigrateAndSave(Context ctx, String new_belong_to)
    {
        JSONArray json_arr = null;
        try {
            json_arr = new JSONArray(m_try_json);
        } catch (JSONException e) {
            e.printStackTrace();
            PxUtil.log(e.toString());
            MileNoResult.result = MileNoResult.TYPE.JSON_PARSE;
            return false;
        }

        JSONObject json_obj_main = null;
        try {
            json_obj_main = json_arr.getJSONObject(0);
        } catch (JSONException e) {
            e.printStackTrace();
            PxUtil.log(e.toString());
            MileNoResult.result = MileNoResult.TYPE.JSON_PARSE;
            return false;
        }

        try {
            if (json_obj_main.isNull(json_tag[JT_BELONG_TO]))
                json_obj_main.remove(json_tag[JT_BELONG_TO]);
            json_obj_main.put(json_tag[JT_BELONG_TO], new_belong_to);
        } catch (JSONException e) {
            e.printStackTrace();
            PxUtil.log(e.toString());
            MileNoResult.result = MileNoResult.TYPE.JSON_PARSE;
            return false;
        }

        String json_string = json_arr.toString();

        if(json_string == null || json_string.isEmpty()) {
            PxUtil.log("jsonParse_MigrateAndSave:saveData   false #2");
            return false;
        }

        SharedPreferences pref_sys = ctx.getSharedPreferences("PXDOTWORK_", Context.MODE_PRIVATE);
        SharedPreferences.Editor pref_edit = pref_sys.edit();
        pref_edit.putString(pref_key, json_string);

        return pref_edit.commit();
    }

    /**
     * A lighter reload that refreshes only the palette and the three grids. Unlike jsonParse it
     * has no check for a zero size, does not turn zero-alpha colors into Color.TRANSPARENT, and
     * leaves title, ids, background, true-color pages and reference slots alone.
     */
    public boolean jsonParseOnlyLayerData()
    {
        int[][] w_board = null;
        int[][] t_l_1 = null, t_l_2 = null;

        int w_value = 0, h_value = 0;
        JSONArray json_arr_temp_layer_1 = null;
        JSONArray json_arr_temp_layer_2 = null;

        JSONArray json_arr_x_line = null;

        JSONArray json_arr = null;
        try {
            json_arr = new JSONArray(m_try_json);
        } catch (JSONException e) {
            e.printStackTrace();
            PxUtil.log(e.toString());
            MileNoResult.result = MileNoResult.TYPE.JSON_PARSE;
            return false;
        }

        JSONObject json_obj_main = null;
        try {
            json_obj_main = json_arr.getJSONObject(0);

            if (!json_obj_main.isNull(json_tag[JT_WIDTH]))
                w_value = json_obj_main.getInt(json_tag[JT_WIDTH]);
            if (!json_obj_main.isNull(json_tag[JT_HEIGHT]))
                h_value = json_obj_main.getInt(json_tag[JT_HEIGHT]);
            // version is read but not kept
            if (!json_obj_main.isNull(json_tag[JT_VERSON]))
                json_obj_main.getString(json_tag[JT_VERSON]);

            // As in jsonParse, the palette is replaced before the layers are read, so the empty
            // value used for absent layers follows the stored mode.
            JSONArray palette_arr = null;
            if (!json_obj_main.isNull(json_tag[JT_PALETTE])) {
                palette = new PxPallete(PxPallete.TYPE.COLOR_256);
                palette_arr = json_obj_main.getJSONArray(json_tag[JT_PALETTE]);
            } else if (!json_obj_main.isNull(json_tag[JT_8BIT_PALETTE])) {
                palette = new PxPallete(PxPallete.TYPE.COLOR_16);
                palette_arr = json_obj_main.getJSONArray(json_tag[JT_8BIT_PALETTE]);
            }
            if(palette_arr != null) {
                for (int i = 0; i < palette_arr.length(); ++i) {
                    int a_color = (int)palette_arr.get(i);
                    palette.m_palette[i].setColor(a_color);
                }
            }


            // data fix: 크기 값이 너무 크면 픽셀 데이터에서 가로 세로 크기를 가져온다.
            if (w_value > 600 || h_value > 600) {
                JSONArray p_data_array = json_obj_main.getJSONArray(json_tag[JT_PIXEL]);
                boolean p_data_ok = false;
                JSONArray p_data_x_line = null;
                if (p_data_array != null) {
                    p_data_x_line = (JSONArray) p_data_array.get(0);
                    if (p_data_x_line != null) p_data_ok = true;
                }
                if (!p_data_ok) {
                    MileNoResult.result = MileNoResult.TYPE.OVER_THAN_WORK_BOARD_SIZE;
                    MileNoResult.itg_arr[0] = w_value;
                    MileNoResult.itg_arr[1] = h_value;
                    PxUtil.log("MileNoWorkInst.jsonParse> data fix fail..");
                    return false;
                }

                int fix_w = p_data_x_line.length();
                int fix_h = p_data_array.length();
                w_value = fix_w;
                h_value = fix_h;
            }

            // The grids are local until every layer is read, and rows and cells are placed as
            // [x][y] under the same size limits as in jsonParse.
            w_board = new int[w_value][h_value];
            t_l_1 = new int[w_value][h_value];
            t_l_2 = new int[w_value][h_value];

            JSONArray json_image_arr;
            if (!json_obj_main.isNull(json_tag[JT_PRO_PIXEL])) {
                is_pro = true;
                json_image_arr = json_obj_main.getJSONArray(json_tag[JT_PRO_PIXEL]);
                PxUtil.log("jsonParseOnlyLayerData> json_tag[JT_PRO_PIXEL]");
            } else {
                json_image_arr = json_obj_main.getJSONArray(json_tag[JT_PIXEL]);
                PxUtil.log("jsonParseOnlyLayerData> json_tag[JT_PIXEL]");
            }
            if (json_image_arr != null) {
                for (int y = 0; y < json_image_arr.length(); ++y) {
                    json_arr_x_line = (JSONArray) json_image_arr.get(y);

                    for (int x = 0; x < json_arr_x_line.length(); ++x) {
                        int code = (int) json_arr_x_line.get(x);
                        w_board[x][y] = code;
                    }
                }
            }

            // alloc temp buffer between layer1 and layer2.
            if (!json_obj_main.isNull(json_tag[JT_LY_1]))
                json_arr_temp_layer_1 = json_obj_main.getJSONArray(json_tag[JT_LY_1]);

            if (json_arr_temp_layer_1 != null) {
                for (int y = 0; y < json_arr_temp_layer_1.length(); ++y) {
                    json_arr_x_line = (JSONArray) json_arr_temp_layer_1.get(y);

                    for (int x = 0; x < json_arr_x_line.length(); ++x) {
                        int code = (int) json_arr_x_line.get(x);
                        t_l_1[x][y] = code;
                    }
                }
            } else {
                // initialization
                if ( palette == null ) {
                    for (int y = 0; y < h_value; ++y) {
                        for (int x = 0; x < w_value; ++x) {
                            t_l_1[x][y] = Color.TRANSPARENT;
                        }
                    }
                } else {
                    for (int y = 0; y < h_value; ++y) {
                        for (int x = 0; x < w_value; ++x) {
                            t_l_1[x][y] = -1;
                        }
                    }
                }
            }

            // alloc temp buffer between layer2 and main layer.
            if (!json_obj_main.isNull(json_tag[JT_LY_2]))
                json_arr_temp_layer_2 = json_obj_main.getJSONArray(json_tag[JT_LY_2]);

            if (json_arr_temp_layer_2 != null) {
                for (int y = 0; y < json_arr_temp_layer_2.length(); ++y) {
                    json_arr_x_line = (JSONArray) json_arr_temp_layer_2.get(y);

                    for (int x = 0; x < json_arr_x_line.length(); ++x) {
                        int code = (int) json_arr_x_line.get(x);
                        t_l_2[x][y] = code;
                    }
                }
            } else {
                // initialization
                if ( palette == null ) {
                    for (int y = 0; y < h_value; ++y) {
                        for (int x = 0; x < w_value; ++x) {
                            t_l_2[x][y] = Color.TRANSPARENT;
                        }
                    }
                } else {
                    for (int y = 0; y < h_value; ++y) {
                        for (int x = 0; x < w_value; ++x) {
                            t_l_2[x][y] = -1;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            PxUtil.log(e.toString());
            MileNoResult.result = MileNoResult.TYPE.JSON_PARSE;
            return false;
        }

        // The fields are replaced only on success, and m_try_json is cleared as in jsonParse.
        work_board = w_board;
        m_temp_layer_1 = t_l_1;
        m_temp_layer_2 = t_l_2;

        m_try_json = null;

        return true;
    }

    /**
     * Reads m_try_json without changing it or any field of the instance and records its findings
     * in a new JSonInvalidResult. Only a parse error or an empty pixel array or row ends the scan
     * early; other mismatches are noted and the scan goes on.
     */
    public JSonInvalidResult checkJSonInvalid()
    {
        JSonInvalidResult result = new JSonInvalidResult();

        JSONArray json_arr = null;
        try {
            json_arr = new JSONArray(m_try_json);
            JSONObject json_obj_main = null;
            json_obj_main = json_arr.getJSONObject(0);

            JSONArray palette_arr = null;
            // A "palette" array must hold 256 entries and an "8bit_pal" array 16; any other length
            // counts as a slight palette problem.
            if (json_obj_main.isNull(json_tag[JT_PALETTE])) {
                if (json_obj_main.isNull(json_tag[JT_8BIT_PALETTE])) {
                    palette_arr = null;
                } else {
                    result.color_bit = 16;
                    palette_arr = json_obj_main.getJSONArray(json_tag[JT_8BIT_PALETTE]); // 16 color palette
                    if (palette_arr == null) result.has_pallette_problem = true;
                    else if (palette_arr.length() != 16) result.has_pallette_problem = true;
                }
            } else {
                result.color_bit = 256;
                palette_arr = json_obj_main.getJSONArray(json_tag[JT_PALETTE]);
                if (palette_arr == null) result.has_pallette_problem = true;
                else if (palette_arr.length() != 256) result.has_pallette_problem = true;
            }
            if (palette_arr != null) {
                result.color_bit = 0; // have pallete
                if (palette_arr.length() <= 0) result.has_pallette_problem = true;
            }

            if (!json_obj_main.isNull(json_tag[JT_TRUECPAL_0])) result.true_color_palette_count += 1;
            if (!json_obj_main.isNull(json_tag[JT_TRUECPAL_1])) result.true_color_palette_count += 1;
            if (!json_obj_main.isNull(json_tag[JT_TRUECPAL_2])) result.true_color_palette_count += 1;
            if (!json_obj_main.isNull(json_tag[JT_TRUECPAL_3])) result.true_color_palette_count += 1;

            int true_palette_cnt = result.true_color_palette_count;

            if (!json_obj_main.isNull(json_tag[JT_TITLE]))
                result.title = json_obj_main.getString(json_tag[JT_TITLE]);
            if (!json_obj_main.isNull(json_tag[JT_UNIQ_ID]))
                result.uniq_id = json_obj_main.getString(json_tag[JT_UNIQ_ID]);

            if (!json_obj_main.isNull(json_tag[JT_WIDTH]))
                result.width = json_obj_main.getInt(json_tag[JT_WIDTH]);
            if (!json_obj_main.isNull(json_tag[JT_HEIGHT]))
                result.height = json_obj_main.getInt(json_tag[JT_HEIGHT]);
            if (!json_obj_main.isNull(json_tag[JT_VERSON]))
                result.version_str = json_obj_main.getString(json_tag[JT_VERSON]);
            if (!json_obj_main.isNull(json_tag[JT_BG_COLOR])) {} // useless

            // pixel
            if (!json_obj_main.isNull(json_tag[JT_PRO_PIXEL]))
                result.is_pro_data = true;
            // getJSONArray throws when the chosen key is missing, so a work without any main layer
            // comes back with parsing_fail set and the exception text stored.
            JSONArray json_arr_pixel = null;
            if(result.is_pro_data)
                json_arr_pixel = json_obj_main.getJSONArray(json_tag[JT_PRO_PIXEL]);
            else
                json_arr_pixel = json_obj_main.getJSONArray(json_tag[JT_PIXEL]);
            // The outer pixel array length is compared with height and each row length with width.
            // An empty pixel array or an empty row stops the check right away as critical.
            if (json_arr_pixel == null || json_arr_pixel.length() <= 0) {
                result.has_pixel_data_problem = true;
                return result;
            } else if(json_arr_pixel.length() != result.height) {
                result.has_size_problem = true;
            }
            for (int y = 0; y < json_arr_pixel.length(); ++y) {
                JSONArray json_arr_x_line = (JSONArray) json_arr_pixel.get(y);
                if (json_arr_x_line == null || json_arr_x_line.length() <= 0) {
                    result.has_pixel_data_problem = true;
                    return result;
                } else if(json_arr_x_line.length() != result.width) {
                    result.has_size_problem = true;
                }
            }

            // temp layer 1
            JSONArray json_arr_l1 = null;
            if (!json_obj_main.isNull(json_tag[JT_LY_1]))
                json_arr_l1 = json_obj_main.getJSONArray(json_tag[JT_LY_1]);
            // The temp layers are optional, but when present they are held to the same height and
            // width as the main layer. For example a height of 32 with 31 rows marks a size
            // problem, while an empty row is critical.
            if (json_arr_l1 != null) {
                if (json_arr_l1.length() != result.height) {
                    result.has_size_problem = true;
                }
                for (int y = 0; y < json_arr_l1.length(); ++y) {
                    JSONArray json_arr_x_line = (JSONArray) json_arr_l1.get(y);
                    // json_arr_x_line as layer can be null.
                    if (json_arr_x_line == null || json_arr_x_line.length() <= 0) {
                        result.has_pixel_data_problem = true;
                        return result;
                    } else if(json_arr_x_line.length() != result.width) {
                        result.has_size_problem = true;
                    }
                }
            }

            // temp layer 2
            JSONArray json_arr_l2 = null;
            if (!json_obj_main.isNull(json_tag[JT_LY_2]))
                json_arr_l2 = json_obj_main.getJSONArray(json_tag[JT_LY_2]);
            if (json_arr_l2 != null) {
                if (json_arr_l2.length() != result.height) {
                    result.has_size_problem = true;
                }
                for (int y = 0; y < json_arr_l2.length(); ++y) {
                    JSONArray json_arr_x_line = (JSONArray) json_arr_l2.get(y);
                    // json_arr_x_line as layer can be null.
                    if (json_arr_x_line == null || json_arr_x_line.length() <= 0) {
                        result.has_pixel_data_problem = true;
                        return result;
                    } else if(json_arr_x_line.length() != result.width) {
                        result.has_size_problem = true;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            result.parsing_fail = true;
            // error_desc_str keeps the exception text for the caller to show or log.
            result.error_desc_str = e.toString();
            return result;
        }

        return result;
    }

    /**
     * Builds a full-size Bitmap of the three layers composed. True-color cells blend the main
     * layer with layer 1 and then with layer 2 through MileNoColor.colorBlend. Index cells show
     * the topmost layer holding a valid index, checking 2, then 1, then main. Both temp layers
     * must be non-null, and background_color is not applied.
     */
    public Bitmap makeThumbnail()
    {
        if ( work_board == null ) return null;

        // The size is width by height from work_board, which must have at least one column.
        Bitmap bmp = Bitmap.createBitmap(work_board.length, work_board[0].length, Bitmap.Config.ARGB_8888);

        if ( bmp == null ) return null;

        if ( palette == null ) {
            for(int y = 0; y < work_board[0].length; ++y) {
                for(int x = 0; x < work_board.length; ++x) {
                    int color_of_main_layer = work_board[x][y];
                    int color_of_layer_1 = m_temp_layer_1[x][y];
                    int color_of_layer_2 = m_temp_layer_2[x][y];

                    int color_of_blend_1 = MileNoColor.colorBlend(color_of_main_layer, color_of_layer_1);
                    int color_of_blend_final = MileNoColor.colorBlend(color_of_blend_1, color_of_layer_2);

                    bmp.setPixel(x, y, color_of_blend_final);
                }
            }
        } else {
            for(int y = 0; y < work_board[0].length; ++y) {
                for(int x = 0; x < work_board.length; ++x) {
                    int final_color = Color.TRANSPARENT;
                    if(m_temp_layer_2[x][y] >= 0 && m_temp_layer_2[x][y] < palette.m_palette.length) {
                        // OR-ing 0xff000000 sets the alpha byte, so a palette color shows opaque
                        // whatever alpha it stores.
                        final_color = palette.m_palette[m_temp_layer_2[x][y]].c | 0xff000000;
                    } else if(m_temp_layer_1[x][y] >= 0 && m_temp_layer_1[x][y] < palette.m_palette.length) {
                        final_color = palette.m_palette[m_temp_layer_1[x][y]].c | 0xff000000;
                    } else if(work_board[x][y] >= 0 && work_board[x][y] < palette.m_palette.length) {
                        final_color = palette.m_palette[work_board[x][y]].c | 0xff000000;
                    }
                    bmp.setPixel(x, y, final_color);
                }
            }
        }

        return bmp;
    }

    public Bitmap makeThumbBySize(int w, int h)
    {
        int width = work_board.length;
        int height = work_board[0].length;

        // A board smaller than 8 on either side is first scaled up, for the size math only, so its
        // smaller side reaches 8. For example a 4 by 2 board gives ratios 2 and 4, the larger
        // ratio 4 is used, and the working size becomes 16 by 8.
        if ( width < 8 || height < 8 ) {
            float ratio_w = (float)8 / (float)width;
            float ratio_h = (float)8 / (float)height;
            if ( ratio_w >= ratio_h ) {
                width = (int)(width * ratio_w);
                height = (int)(height * ratio_w);
            } else {
                width = (int)(width * ratio_h);
                height = (int)(height * ratio_h);
            }
        }

        // Each ratio is the working size over the requested size, where a request above the
        // working size counts as ratio 1. The larger ratio is inverted into a shrink factor of at
        // most 1. For example 300 by 150 asked for 120 by 120 gives 2.5 and 1.25, a factor of 0.4
        // and a bitmap of 120 by 60.
        float ratio_w = (float)width / (float)(w <= width ? w : width);
        float ratio_h = (float)height / (float)(h <= height ? h : height);

        PxUtil.log("makeThumbBySize : w(" + w + " ,org " + width + ") " + ratio_w + "     h(" + h + " ,org " + height + ") " + ratio_h);

        float ratio = 1.0f;
        if ( ratio_h >= ratio_w ) ratio = ratio_h;
        else ratio = ratio_w;

        if ( ratio > 0.0001f ) ratio = 1.0f / ratio;
        if ( ratio >= 1.0f ) ratio = 1.0f;

        int make_w = (int)(width * ratio);
        int make_h = (int)(height * ratio);

        // Both sides are clamped to 8..240, so the result can differ from the request and from the
        // board's aspect ratio.
        if ( make_w < 8 ) make_w = 8;
        else if ( make_w > 240 ) make_w = 240;
        if ( make_h < 8 ) make_h = 8;
        else if ( make_h > 240 ) make_h = 240;

        Bitmap bmp = Bitmap.createBitmap(make_w, make_h, Bitmap.Config.ARGB_8888);

        if ( bmp == null ) {
            PxUtil.logError("Bitmap.createBitmap failed!!!  " + make_w + ", " + make_h);
            return null;
        }

        // Sampling ratios use the real board size, so for the 16 by 8 bitmap made from a 4 by 2
        // board each source cell covers a 4 by 4 block.
        float w_ratio = (float)work_board.length / (float)make_w;
        float h_ratio = (float)work_board[0].length / (float)make_h;

        if ( palette == null ) {
            for (int y = 0; y < make_h; ++y) {
                for (int x = 0; x < make_w; ++x) {
                    int bx = (int) (x * w_ratio);
                    int by = (int) (y * h_ratio);
                    if (bx >= work_board.length || by >= work_board[0].length) continue;

                    int color_of_main_layer = work_board[bx][by];
                    int color_of_layer_1 = m_temp_layer_1[bx][by];
                    int color_of_layer_2 = m_temp_layer_2[bx][by];

                    // Here layer 2 is blended over layer 1 and that over the main layer with
                    // colorBlendForLayer, then over background_color when its alpha is non-zero.
                    // The other bitmap methods use colorBlend with the main layer first and no
                    // background.
                    int color_of_blend_1 = MileNoColor.colorBlendForLayer(color_of_layer_2, color_of_layer_1);
                    int color_of_blend_final = MileNoColor.colorBlendForLayer(color_of_blend_1, color_of_main_layer);
                    int bg_color = background_color;
                    if ((bg_color & 0xff000000) != 0) {
                        color_of_blend_final = MileNoColor.colorBlendForLayer(color_of_blend_final, bg_color);
                    }

                    bmp.setPixel(x, y, color_of_blend_final);
                }
            }
        } else {
            for (int y = 0; y < make_h; ++y) {
                for (int x = 0; x < make_w; ++x) {
                    int bx = (int) (x * w_ratio);
                    int by = (int) (y * h_ratio);
                    if (bx >= work_board.length || by >= work_board[0].length) continue;

                    // An index cell with no valid index in any layer falls back to
                    // background_color here, not to transparent.
                    int final_color = background_color;
                    if(m_temp_layer_2[bx][by] >= 0 && m_temp_layer_2[bx][by] < palette.m_palette.length) {
                        final_color = palette.m_palette[m_temp_layer_2[bx][by]].c | 0xff000000;
                    } else if(m_temp_layer_1[bx][by] >= 0 && m_temp_layer_1[bx][by] < palette.m_palette.length) {
                        final_color = palette.m_palette[m_temp_layer_1[bx][by]].c | 0xff000000;
                    } else if(work_board[bx][by] >= 0 && work_board[bx][by] < palette.m_palette.length) {
                        final_color = palette.m_palette[work_board[bx][by]].c | 0xff000000;
                    }
                    bmp.setPixel(x, y, final_color);
                }
            }
        }

        return bmp;
    }

    /**
     * Stores the result in thumnail and returns false only when the bitmap cannot be made. The
     * requested width sets the scale: when w is at most the board width both sides are multiplied
     * by w over width, so a 200 by 100 board with w of 50 gives 50 by 25; when w is larger the
     * thumbnail keeps the board size.
     */
    public boolean makeThumnail(int w, int h)
    {
        float width = work_board.length;
        float height = work_board[0].length;

        float ratio = width / height;

        if(width >= height)
        {
            height = width / ratio;
        } else {
            width = height * ratio;
        }

        float ratio_w = (float)w / width;

        if(w <= width)
        {
            width *= ratio_w;
            height *= ratio_w;
        }

        int thumb_w = (int)width;
        int thumb_h = (int)height;

        thumnail = Bitmap.createBitmap(thumb_w, thumb_h, Bitmap.Config.ARGB_8888);

        if ( thumnail == null ) return false;

        float w_ratio = (float)work_board.length / (float)thumb_w;
        float h_ratio = (float)work_board[0].length / (float)thumb_h;

        if ( palette == null ) {
            // The loops run to the requested w and h, not to the bitmap size. The x and y check
            // is what skips positions outside it.
            for(int y = 0; y < h; ++y) {
                for(int x = 0; x < w; ++x) {
                    int bx = (int)(x * w_ratio), by = (int)(y * h_ratio);
                    if(x >= thumb_w || y >= thumb_h) continue;

                    int color_of_main_layer = work_board[bx][by];
                    int color_of_layer_1 = m_temp_layer_1[bx][by];
                    int color_of_layer_2 = m_temp_layer_2[bx][by];

                    int color_of_blend_1 = MileNoColor.colorBlend(color_of_main_layer, color_of_layer_1);
                    int color_of_blend_final = MileNoColor.colorBlend(color_of_blend_1, color_of_layer_2);

                    thumnail.setPixel(x, y, color_of_blend_final);
                }
            }
        } else {
            for(int y = 0; y < h; ++y) {
                for(int x = 0; x < w; ++x) {
                    int bx = (int)(x * w_ratio), by = (int)(y * h_ratio);
                    if(x >= thumb_w || y >= thumb_h) continue;

                    int final_color = Color.TRANSPARENT;
                    if(m_temp_layer_2[bx][by] >= 0 && m_temp_layer_2[bx][by] < palette.m_palette.length) {
                        final_color = palette.m_palette[m_temp_layer_2[bx][by]].c | 0xff000000;
                    } else if(m_temp_layer_1[bx][by] >= 0 && m_temp_layer_1[bx][by] < palette.m_palette.length) {
                        final_color = palette.m_palette[m_temp_layer_1[bx][by]].c | 0xff000000;
                    } else if(work_board[bx][by] >= 0 && work_board[bx][by] < palette.m_palette.length) {
                        final_color = palette.m_palette[work_board[bx][by]].c | 0xff000000;
                    }
                    thumnail.setPixel(x, y, final_color);
                }
            }
        }

        return true;
    }

    /**
     * Only work_board is released; both temp layers stay allocated.
     */
    public boolean makeOnlyThumnail(int w, int h) // finally result, work board data freed.
    {
        boolean ok = makeThumnail(w, h);
        work_board = null;
        return ok;
    }

    /**
     * Full-size composite with the same layer rules as makeThumbnail, but without its null check,
     * so work_board and both temp layers must be present.
     */
    public Bitmap makeBitmap()
    {
        int width = work_board.length;
        int height = work_board[0].length;

        Bitmap bmp= Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        if ( bmp == null ) return null;

        int work_board_width = work_board.length, work_board_height = work_board[0].length;

        if ( palette == null ) {
            for (int y = 0; y < height; ++y) {
                for (int x = 0; x < width; ++x) {
                    int color_of_main_layer = work_board[x][y];
                    int color_of_layer_1 = m_temp_layer_1[x][y];
                    int color_of_layer_2 = m_temp_layer_2[x][y];

                    int color_of_blend_1 = MileNoColor.colorBlend(color_of_main_layer, color_of_layer_1);
                    int color_of_blend_final = MileNoColor.colorBlend(color_of_blend_1, color_of_layer_2);

                    bmp.setPixel(x, y, color_of_blend_final);
                }
            }
        } else {
            for (int y = 0; y < height; ++y) {
                for (int x = 0; x < width; ++x) {
                    int final_color = Color.TRANSPARENT;
                    if(m_temp_layer_2[x][y] >= 0 && m_temp_layer_2[x][y] < palette.m_palette.length) {
                        final_color = palette.m_palette[m_temp_layer_2[x][y]].c | 0xff000000;
                    } else if(m_temp_layer_1[x][y] >= 0 && m_temp_layer_1[x][y] < palette.m_palette.length) {
                        final_color = palette.m_palette[m_temp_layer_1[x][y]].c | 0xff000000;
                    } else if(work_board[x][y] >= 0 && work_board[x][y] < palette.m_palette.length) {
                        final_color = palette.m_palette[work_board[x][y]].c | 0xff000000;
                    }
                    bmp.setPixel(x, y, final_color);
                }
            }
        }

        return bmp;
    }

    /**
     * Writes only the raw cell values of work_board, one bitmap pixel per cell, with no temp
     * layers and no palette lookup, to a png folder under the external storage root. The file is
     * written directly under its final name, and the gallery refresh runs only after a successful
     * close.
     */
    public boolean saveToPng(String filename)
    {
        if ( work_board == null ) return false;

        Bitmap bmp= Bitmap.createBitmap(work_board.length, work_board[0].length, Bitmap.Config.ARGB_8888);

        for (int y = 0; y < work_board[0].length; ++y) {
            for (int x = 0; x < work_board.length; ++x) {
                bmp.setPixel(x, y, work_board[x][y]);
            }
        }

        // mkdirs runs only when the folder is missing and its result is not checked, so a folder
        // that cannot be made shows up as the FileNotFoundException below.
        String root_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        String save_folder_name = "PixelArtPaintPro/png";
        String save_dir = root_path + "/" + save_folder_name ;

        File f = new File(save_dir);
        if ( f.exists() == false ) {
            f.mkdirs();
            PxUtil.log("[INFO] make dir > " + save_dir );
        }

        String file_full_name = save_dir + "/" + filename;
        File png_file = new File(file_full_name);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(png_file);
            // PNG is lossless, so the quality argument of 0 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 0, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            PxUtil.logError("bitmap save fail.... " + e.toString());
            bmp.recycle();
            return false;
        }

        try {
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            PxUtil.logError("filestream fail.... " + e.toString());
            bmp.recycle();
            return false;
        }

        // The bitmap is recycled on each path out of the method once it has been created.
        bmp.recycle();

        FileUtil.refreshGallery(MileNoEditActivity.static_cls, file_full_name);

        return true;
    }

    /**
     * Scales work_board to exactly w by h over a bg_color fill. Anti-aliasing and bitmap filtering
     * are off, so drawBitmap repeats source pixels as whole blocks: a 32 by 32 board saved at 128
     * by 128 gives 4 by 4 blocks. Only the main layer is drawn.
     */
    public boolean saveToPng(int w, int h, String filename, int bg_color)
    {
        if ( work_board == null ) return false;

        Bitmap bmp= Bitmap.createBitmap(work_board.length, work_board[0].length, Bitmap.Config.ARGB_8888);

        if ( bmp == null ) {
            PxUtil.logError("[FATAL ERROR] It's failed to make Bitmap!");
            return false;
        }

        // data set
        for (int y = 0; y < work_board[0].length; ++y) {
            for (int x = 0; x < work_board.length; ++x) {
                bmp.setPixel(x, y, work_board[x][y]);
            }
        }

        Bitmap make_bmp= Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if ( make_bmp == null ) {
            bmp.recycle();
            PxUtil.logError("[FATAL ERROR] memory is short?");
            return false;
        }

        Paint paint = new Paint();

        paint.setAntiAlias(false);
        paint.setFilterBitmap(false);
        Canvas canvas = new Canvas(make_bmp);
        // Filling first means zero-alpha cells show bg_color in the saved file.
        canvas.drawColor(bg_color);
        canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), new Rect(0, 0, make_bmp.getWidth(), make_bmp.getHeight()), paint);
        bmp.recycle();

        String root_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        String save_folder_name = "PixelArtPaintPro/png";
        String save_dir = root_path + "/" + save_folder_name ;

        File f = new File(save_dir);
        if ( f.exists() == false ) {
            f.mkdirs();
        }

        String file_full_name = save_dir + "/" + filename;
        // Writing to a .tmp name and renaming afterwards means the final name never points to a
        // half-written file. If the rename fails the method returns false and the .tmp file stays
        // on disk.
        File temp_file = new File(file_full_name + ".tmp");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(temp_file);
            make_bmp.compress(Bitmap.CompressFormat.PNG, 0, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            PxUtil.logError("bitmap save fail.... " + e.toString());
            make_bmp.recycle();
            return false;
        }

        try {
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            PxUtil.logError("filestream fail.... " + e.toString());
            make_bmp.recycle();
            return false;
        }

        make_bmp.recycle();

        // rename
        File real_file = new File(file_full_name);
        if ( temp_file.renameTo(real_file) == false ) return false;

        FileUtil.refreshGallery(MileNoEditActivity.static_cls, file_full_name);

        return true;
    }

    /**
     * Same temp-file flow, but the scaling is done by hand: each target pixel reads the cell at x
     * divided by w over the board width. For example a 32-wide board saved with w of 128 gives an
     * x_ratio of 4, so target x 5 reads cell 1. Quality 100 is again ignored by the lossless
     * format, and no background fill is made.
     */
    public boolean saveToPng(int w, int h, String filename)
    {
        if ( work_board == null ) return false;

        float x_ratio = (float)w / (float) work_board.length;
        float y_ratio = (float)h / (float) work_board[0].length;

        Bitmap bmp= Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        for (int y = 0; y < bmp.getHeight(); ++y) {
            for (int x = 0; x < bmp.getWidth(); ++x) {
                int x_idx = (int)(x / x_ratio), y_idx = (int)(y / y_ratio);
                // Positions that map outside the board are skipped, leaving that target pixel as
                // the bitmap was created.
                if ( x_idx < 0 || x_idx >= work_board.length || y_idx < 0 || y_idx >= work_board[0].length ) continue;
                bmp.setPixel(x, y, work_board[x_idx][y_idx]);
            }
        }

        String root_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        String save_folder_name = "PixelArtPaintPro/png";
        String save_dir = root_path + "/" + save_folder_name;

        File f = new File(save_dir);
        if ( f.exists() == false ) {
            f.mkdirs();
            PxUtil.log("[INFO] make dir > " + save_dir );
        }

        File temp_file = new File(save_dir + "/" + filename + ".tmp");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(temp_file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            PxUtil.logError("bitmap save fail.... " + e.toString());
            bmp.recycle();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            PxUtil.logError("filestream fail.... " + e.toString());
            bmp.recycle();
            return false;
        }

        bmp.recycle();

        String real_name = save_dir + "/" + filename;
        File real_file = new File(real_name);
        if ( temp_file.renameTo(real_file) == false ) return false;

        FileUtil.refreshGallery(MileNoEditActivity.static_cls, real_name);

        return true;
    }

    /**
     * True once makeTrueColorPalette has run, directly or through jsonParse, even when all its
     * pages are empty.
     */
    public boolean isUsedTrueColorPalette()
    {
        if (m_true_color_palette_set == null) return false;
        return true;
    }

    public boolean isUsedTrueColorPage(int page)
    {
        if(m_true_color_palette_set == null) return false;
        if(page < 0 || page >= m_true_color_palette_set.getPageCount()) return false;
        if(m_true_color_palette_set.palette_pages[page] == null) return false;
        return true;
    }

    /**
     * Checks that the page exists and that index is below its length.
     */
    public boolean isExistTrueColorInPalette(int page, int index)
    {
        if(isUsedTrueColorPage(page) == false) return false;
        if(m_true_color_palette_set.palette_pages[page].m_palette == null) return false;
        if(index >= m_true_color_palette_set.palette_pages[page].m_palette.length) return false;
        return true;
    }

    /**
     * Returns Color.TRANSPARENT both for a missing entry and for a stored transparent color, so
     * the two cannot be told apart from the result.
     */
    public int  getColorFromTrueColorInPalette(int page, int index)
    {
        if(isExistTrueColorInPalette(page, index) == false) return Color.TRANSPARENT;
        return m_true_color_palette_set.palette_pages[page].getColor(index);
    }

    /**
     * True only when pages 0 to 3 all exist, the layout setTrueColorPalette256 builds from one
     * long palette.
     */
    public boolean isTruePaletteFor256ColorTable()
    {
        if(isUsedTrueColorPage(0) == false) return false;
        if(isUsedTrueColorPage(1) == false) return false;
        if(isUsedTrueColorPage(2) == false) return false;
        if(isUsedTrueColorPage(3) == false) return false;
        return true;
    }

    /**
     * Replaces any existing set. The page count comes from MileNoEditActivity.
     */
    public void makeTrueColorPalette()
    {
        m_true_color_palette_set = new PxTrueColorPalette(MileNoEditActivity.truePaletteColorPageCount());
    }

    /**
     * Fails when the palette type has no color count, or when no true-color set exists yet, that
     * is before makeTrueColorPalette or jsonParse has created one.
     */
    public boolean setTrueColorPalette(int page, PaletteDB.PALETTE_DATA pal_data)
    {
        int color_count = PxPallete.colorCount(pal_data.m_type);
        if ( color_count < 0 ) {
            PxUtil.log("setTrueColorPalette can't set true color palette");
            return false;
        }

        if (m_true_color_palette_set == null ) {
            PxUtil.log("setTrueColorPalette : This image is old version under 2.0.0  so I cant' this!");
            return false;
        }

        m_true_color_palette_set.setPaletteToPage(page, pal_data);
        return true;
    }

    /**
     * Each page is recreated with 64 slots and filled in turn from one running position in
     * pal_data, so page 0 takes colors 0 to 63, page 1 colors 64 to 127, and so on; four pages
     * cover 256 colors.
     */
    public boolean setTrueColorPalette256(int page, PaletteDB.PALETTE_DATA pal_data)
    {
        int color_count = PxPallete.colorCount(pal_data.m_type);
        if ( color_count < 0 ) {
            PxUtil.log("setTrueColorPalette : can't set true color palette");
            return false;
        }

        if (m_true_color_palette_set == null ) {
            PxUtil.log("setTrueColorPalette : This image is old version under 2.0.0  so I cant' this!");
            return false;
        }

        int pos = 0;
        for (int page_idx = 0; page_idx < m_true_color_palette_set.getPageCount(); ++page_idx) {
            m_true_color_palette_set.createEmptyPage(page_idx, 64);
            if ( m_true_color_palette_set.palette_pages[page_idx] == null ) continue;

            PxUtil.log("setTrueColorPalette256 :: page<" + page_idx + "> count : " + m_true_color_palette_set.palette_pages[page_idx].colorCount());
            // A slot that setColor rejects is only logged; pos still advances so later pages keep
            // their offsets into pal_data.
            for(int color_idx = 0; color_idx < m_true_color_palette_set.palette_pages[page_idx].colorCount(); ++color_idx) {
                boolean ok = m_true_color_palette_set.setColor(page_idx, color_idx, pal_data.getColor(pos));
                if ( ok == false ) {
                    PxUtil.log("[FAIL] setTrueColorPalette256 :: page : " + page_idx + ", color index : " + color_idx );
                }
                pos += 1;
            }
        }

        return true;
    }

    /**
     * Index mode reports the palette length; otherwise the total over all true-color pages, or 0
     * when there is no set.
     */
    public int getPaletteColorCount()
    {
        if ( palette != null ) {
            if ( palette.m_palette != null ) return palette.m_palette.length;
            return 0;
        }
        if ( m_true_color_palette_set == null ) return 0;

        return m_true_color_palette_set.getTotalColorCount();
    }

    /**
     * Layer 0 is the main board, 1 and 2 the temp layers, and any other value gives transparent.
     * In index mode it returns the entry's c as stored, without the opaque alpha the bitmap
     * methods add, and transparent for -1 or any out-of-range index.
     */
    public int getPixelColorInLayer(int layer, int x, int y)
    {
        int[][] layer_data = null;
        if ( layer == 0 ) layer_data = work_board;
        else if ( layer == 1 ) layer_data = m_temp_layer_1;
        else if ( layer == 2 ) layer_data = m_temp_layer_2;
        else return Color.TRANSPARENT;

        if ( layer_data == null ) return Color.TRANSPARENT;
        if ( x < 0 || x >= layer_data.length ) return Color.TRANSPARENT;
        if ( y < 0 || y >= layer_data[0].length ) return Color.TRANSPARENT;

        if ( palette == null ) {
            return layer_data[x][y];
        }

        if ( layer_data[x][y] >= 0 && layer_data[x][y] < palette.m_palette.length ) {
            return palette.m_palette[layer_data[x][y]].c;
        }

        return Color.TRANSPARENT;
    }

    /**
     * Scales the requested w and h by the smaller of board width over w and board height over h,
     * truncating through the compound assignment. For example a 64 by 32 board asked for 128 by
     * 128 gives ratios 0.5 and 0.25, so the result is 32 by 32.
     */
    public int [] getThumbSize(int w, int h)
    {
        int [] thumb_size = {w, h};

        float ratio_w = (float)getSize(0) / (float)w;
        float ratio_h = (float)getSize(1) / (float)h;

        float ratio = 1.0f;
        if ( ratio_w >= ratio_h ) ratio = ratio_h;
        else ratio = ratio_w;

        thumb_size[0] *= ratio;
        thumb_size[1] *= ratio;

        return thumb_size;
    }

    /**
     * Can be called repeatedly: it creates the two-slot array only once and fills only empty
     * slots, so existing settings are kept.
     */
    public void makeRefLayer()
    {
        if ( ref_layers == null ) {
            ref_layers = new RefLayer [2];
        }
        for(int i = 0; i < ref_layers.length; ++i) {
            if ( ref_layers[i] == null ) {
                ref_layers[i] = new RefLayer();
            }
        }
    }

    /**
     * Returns null when there is no array or the index falls outside it; a slot inside the array
     * is non-null only after makeRefLayer.
     */
    public RefLayer getRefLayer(int index)
    {
        if ( ref_layers == null || index < 0 || index >= ref_layers.length ) return null;
        return ref_layers[index];
    }

    public boolean backupData(Context ctx)
    {
        return true;
    }
}
