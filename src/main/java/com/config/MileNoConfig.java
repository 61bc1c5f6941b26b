package com.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.mileno.ColorPicker;
import com.mileno.DotBrush;
import com.mileno.MileNoColor;
import com.mileno.PxWorkBoard;

/**
 * App and editor settings: the pro state, the editor mode, how the board is placed and scaled on
 * screen, display toggles and colours, the opacity, the user palette, and the few values kept on
 * disk (first run, run counter, last canvas size).
 */
public class MileNoConfig {

	public enum PRO_STATE {
		YES,
		NO,
		Unknown
	}

	private static final String PREF_NAME = "MILENO_CONFIG";
	private static final String KEY_FIRST_RUN = "FIRST_RUN";
	private static final String KEY_RUN_COUNT = "RUN_COUNT";
	private static final String KEY_LAST_W = "LAST_W";
	private static final String KEY_LAST_H = "LAST_H";

	// smallest spacing, in screen pixels, at which grid lines are drawn
	private static final float MIN_GRID_LINE_SPACE = 8.0f;
	// relative zoom change per unit of getScaleSize's amount
	private static final float SCALE_STEP_RATE = 0.04f;

	// Set by RefIAP when its purchase check ends; Unknown until then.
	private static volatile PRO_STATE pro_state = PRO_STATE.Unknown;

	//--------------------------------------------------------------
	// editor state
	//--------------------------------------------------------------
	public static Def.EDWIN_MODE editor_mode = Def.EDWIN_MODE.WORK;
	public static Def.EDWIN_SUB_MODE editor_sub_mode = Def.EDWIN_SUB_MODE.None;

	/** Layers an action (shift) applies to, one flag per layer. */
	public static boolean[] selected_layer_for_action = new boolean[3];

	//--------------------------------------------------------------
	// board on screen
	//--------------------------------------------------------------
	/** Screen position of the board's top left corner. */
	public static float[] work_board_start_screen = new float[2];
	/** Size of the view holding the board. */
	public static float[] work_view = new float[2];
	/** Drawing area of the board view, set by calculateWorkBoardSize. */
	public static float[] screen_size = new float[2];
	/** Screen pixels per board pixel. */
	public static float workboard_apply_scale = 1.0f;
	/** Cell size of the checker base bitmap. */
	public static float[] guide_grid_size = { 2, 2 };

	public static float preview_scale = 1.0f;
	public static float preview_apply_scale = 1.0f;
	public static Def.PREVIEW_TYPE preview_position_type = Def.PREVIEW_TYPE.RIGHT_BOTTOM;

	//--------------------------------------------------------------
	// toggles
	//--------------------------------------------------------------
	public static boolean show_preview = true;
	public static boolean show_work_board_grid = false;
	public static boolean show_work_horizontal_mirror = false;
	public static boolean show_side_toolbar = true;
	public static boolean show_custom_palette = false;

	//--------------------------------------------------------------
	// colours
	//--------------------------------------------------------------
	/** Background colour of the work; 0 means none (the checker shows). */
	public static int background_color = 0;

	public static final int WORKBOARD_BACK_COLOR = 0xFFB4B4B4;
	public static final int WORKBOARD_BACK_GREY_COLOR = 0xFF9A9A9A;
	public static final int WORKBOARD_BACKGRID_COLOR = 0xFFE6E6E6;
	public static final int PREVIEW_BASE_COLOR = 0xFFFFFFFF;
	public static final int PREVIEW_BASE_BOUND_COLOR = 0xFF303030;
	public static int work_board_grid_color = 0x80505050;
	public static int work_board_mirror_in_color = 0xFFFF3030;
	public static int work_board_mirror_out_color = 0xFFFFFFFF;
	public static float work_borad_mirror_stroke_width = 2.0f;

	// brush opacity in percent, 1..100
	private static int color_opacity_percent = 100;

	/** Colours of the user's own palette page; null until first set. */
	public static int[] user_palette = null;
	private static final int USER_PALETTE_SIZE = 256;

	//--------------------------------------------------------------
	// kept on disk
	//--------------------------------------------------------------
	public static int work_run_count = 0;
	public static int[] last_size = new int[2];

	//--------------------------------------------------------------
	// pro state
	//--------------------------------------------------------------
	public static PRO_STATE GetThisProVersion(Context context) {
		// context is not read. Until RefIAP's check ends this returns Unknown, which is neither
		// YES nor NO.
		return pro_state;
	}

	/** Called by RefIAP with the result of the purchase check. */
	public static void setProState(PRO_STATE state) {
		pro_state = state;
	}

	//--------------------------------------------------------------
	// editor
	//--------------------------------------------------------------
	/** Back to the drawing mode and the default board placement. */
	public static void resetAll() {
		// Toggles, colours, opacity and the user palette are left as they are.
		editor_mode = Def.EDWIN_MODE.WORK;
		editor_sub_mode = Def.EDWIN_SUB_MODE.None;
		work_board_start_screen[0] = 0;
		work_board_start_screen[1] = 0;
		workboard_apply_scale = 1.0f;
		preview_scale = 1.0f;
		preview_apply_scale = 1.0f;
	}

	/**
	 * Stores the size of the area the board is drawn in, and places the colour picker in its
	 * middle: the wheel a little under half the shorter side, the shade square inside its inner
	 * circle.
	 */
	public static void calculateWorkBoardSize(int width, int height) {
		screen_size[0] = width;
		screen_size[1] = height;
		// For a 1080 x 1920 area, half is 540, the outer radius 486, the inner radius 378 and the
		// cube axis about 245.7.
		float half = Math.min(width, height) * 0.5f;
		ColorPicker.color_picker_center[0] = width * 0.5f;
		ColorPicker.color_picker_center[1] = height * 0.5f;
		ColorPicker.color_picker_main_outer_r = half * 0.9f;
		ColorPicker.color_picker_main_inner_r = half * 0.7f;
		ColorPicker.cube_axis_length = ColorPicker.color_picker_main_inner_r * 0.65f;
	}

	/** The scale at which the whole board just fits the drawing area. */
	public static float getWorkboardViewFitScaleToScreen() {
		int board_w = PxWorkBoard.getBoardSize(0);
		int board_h = PxWorkBoard.getBoardSize(1);
		// Guards the division below. An unsized board or drawing area gives scale 1.
		if (board_w <= 0 || board_h <= 0 || screen_size[0] <= 0 || screen_size[1] <= 0) {
			return 1.0f;
		}
		// For an area of 1080 x 1600 and a 64 x 32 board, min(16.875, 50) gives 16.875.
		return Math.min(screen_size[0] / board_w, screen_size[1] / board_h);
	}

	/** Size of one board pixel on screen. */
	public static float getGridSize() {
		return workboard_apply_scale;
	}

	/** Size of the board on screen along axis 0 (x) or 1 (y). */
	public static float getWorkBoardSize(int axis) {
		return getGridSize() * PxWorkBoard.getBoardSize(axis);
	}

	/** The scale one step up or down from the current one; amount sets the step. */
	public static float getScaleSize(boolean increase, float amount) {
		// amount 1 gives a factor of 1.04, so scale 10 goes up to 10.4 or down to about 9.62. A
		// step up and a step down with the same amount undo each other.
		float factor = 1.0f + SCALE_STEP_RATE * amount;
		if (increase) {
			return workboard_apply_scale * factor;
		}
		return workboard_apply_scale / factor;
	}

	/**
	 * Spacing of the grid lines: one board pixel, or a power-of-two number of them when single
	 * pixels are too small on screen for lines. 0 when the board has no size on screen.
	 */
	public static float ChangeEnoughGridSize() {
		float grid = getGridSize();
		if (grid <= 0) {
			return 0;
		}
		// Ends because grid is above 0. At scale 3 the spacing goes 3, 6, then 12, so lines fall
		// every 4 board pixels.
		while (grid < MIN_GRID_LINE_SPACE) {
			grid *= 2;
		}
		return grid;
	}

	//--------------------------------------------------------------
	// opacity
	//--------------------------------------------------------------
	public static int getColorOpacityPercent() {
		return color_opacity_percent;
	}

	/**
	 * False, and nothing changes, for a value outside 1..100. Else the editor's brush, once made,
	 * takes the new opacity with the current colour.
	 */
	public static boolean setColorOpacityPercent(int percent) {
		if (percent < 1 || percent > 100) {
			return false;
		}
		color_opacity_percent = percent;
		// Skipped while there is no brush. The new percent is stored either way.
		if (DotBrush.static_this != null) {
			DotBrush.setColorBrush(getCurrentColorOpacity(), MileNoColor.getCurColor());
		}
		return true;
	}

	/** The opacity as an alpha value 0..255. */
	public static int getCurrentColorOpacity() {
		// Integer division rounds down: 100 gives 255, 50 gives 127 and 1 gives 2.
		return color_opacity_percent * 255 / 100;
	}

	/** An alpha value 0..255 as a percent, at least 1. */
	public static int ColorToPercent(int alpha) {
		// For alpha 127, 12700 / 255 is 49.8, which rounds to 50. Alpha 0 and alpha 1 both give 1.
		return Math.max(1, Math.round(alpha * 100 / 255.0f));
	}

	//--------------------------------------------------------------
	// user palette
	//--------------------------------------------------------------
	public static void setUserPalette(int index, int color) {
		// Made on first use as 256 zeros. index must be 0..255.
		if (user_palette == null) {
			user_palette = new int[USER_PALETTE_SIZE];
		}
		user_palette[index] = color;
	}

	//--------------------------------------------------------------
	// kept on disk
	//--------------------------------------------------------------
	private static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static boolean isFirstRun(Context context) {
		return getPref(context).getBoolean(KEY_FIRST_RUN, true);
	}

	public static void saveIsNotFirstRun(Context context) {
		getPref(context).edit().putBoolean(KEY_FIRST_RUN, false).commit();
	}

	public static void loadRunCounter(Context context) {
		work_run_count = getPref(context).getInt(KEY_RUN_COUNT, 0);
	}

	public static void IncreaseRunCounter_SaveDisk(Context context) {
		// Counts from the stored value rather than work_run_count, so the count is right even if
		// loadRunCounter was never called.
		work_run_count = getPref(context).getInt(KEY_RUN_COUNT, 0) + 1;
		getPref(context).edit().putInt(KEY_RUN_COUNT, work_run_count).commit();
	}

	public static void LoadLastSize(Context context) {
		SharedPreferences pref = getPref(context);
		// Both are 0 when no size was ever saved.
		last_size[0] = pref.getInt(KEY_LAST_W, 0);
		last_size[1] = pref.getInt(KEY_LAST_H, 0);
	}

	public static void SaveLastSize(Context context, int w, int h) {
		last_size[0] = w;
		last_size[1] = h;
		getPref(context).edit().putInt(KEY_LAST_W, w).putInt(KEY_LAST_H, h).commit();
	}
}
