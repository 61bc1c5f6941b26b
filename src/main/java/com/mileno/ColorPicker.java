/*
 * Computes shades of one base color for a diamond-shaped picker and keeps a shared selected color,
 * with all state held in static fields. setCubePickerColor stores the base color.
 * updateCubePickerColor or getCubePickerColor then maps a point into a square of side 2 ×
 * cube_axis_length centred on color_picker_center. A point inside the diamond inscribed in that
 * square writes a blended color to cube_get_color. The upper half blends a gray into the lightened
 * base color, and the lower half blends black into the darkened base.
 */
package com.mileno;

import android.graphics.Color;

public class ColorPicker {
	public static float color_picker_main_inner_r = 10, color_picker_main_outer_r = 20;
	/**
	 * Filled once from color_picker_main_inner_r when the class loads; the array holds copied
	 * floats, so later changes to the radius do not move the center.
	 */
	public static float color_picker_center[] = { color_picker_main_inner_r,
			color_picker_main_inner_r };
	public static int colors[] = new int[360];
	public static int current_ridx = 0;
	public static int user_pick_position[] = { 0, 0 };
	public static int cube_pivot_color[] = { 0, 0, 0, 0 }; // 4 pivot color
	/**
	 * Half the square's side: local coordinates are accepted only from 0 to twice this value.
	 */
	public static float cube_axis_length = 10;
	/**
	 * Written only by the two cube lookups and only on a hit; a miss leaves the previous color.
	 */
	public static int cube_get_color = 0; // changes with user pick
	public static float cube_select_picked_position[] = { -20000, -20000 };

	private static int current_selected_color;

	/**
	 * Without forceDo the color is stored only while the current value is 0, so the first call
	 * wins until a forced one; a color whose int is 0 counts as unset.
	 */
	public static void SetCurrentSelectedColor(int clr, boolean forceDo) {
		if (forceDo) {
			current_selected_color = clr;
		} else {
			if (current_selected_color == 0)
				current_selected_color = clr;
		}
	}

	public static int GetCurrentSelectedColor() {
		return current_selected_color;
	}

	/**
	 * for cube---RED, BLACK, WHITE, BLACK
	 * 
	 * @param clr
	 *            : RED
	 */
	public static void setCubePickerColor(int clr) {
		// Only slot 1 is read by the cube lookups; the other slots are filled but not read in this
		// class.
		cube_pivot_color[1] = clr;
		cube_pivot_color[3] = 0xFF000000;
		cube_pivot_color[0] = 0xFFFFFFFF;
		cube_pivot_color[2] = 0xFF000000;
	}

	public static boolean updateCubePickerColor(final float x, final float y) {
		boolean insq = false;
		// Shift so the square's top-left corner is 0,0; with the default center (10,10) and axis
		// 10, pos_x equals x.
		float pos_x = x - color_picker_center[0] + cube_axis_length;
		float pos_y = y - color_picker_center[1] + cube_axis_length;
		if (pos_x >= 0 && pos_x <= 2 * cube_axis_length && pos_y >= 0
				&& pos_y <= 2 * cube_axis_length) {

			// 0 at the top, 1 at the middle row, 2 at the bottom; this picks the upper or the
			// lower half.
			float pos_rate = pos_y / cube_axis_length;
			if (pos_rate <= 1) {
				float rate = 1 - pos_rate;
				int bar_color = 255;

				float df_c = rate * bar_color;
				float pu = MileNoColor.getRFromColor(cube_pivot_color[1]), df_r = 255 - pu, zm_r = pu
						+ df_r * rate;
				pu = MileNoColor.getGFromColor(cube_pivot_color[1]);
				df_r = 255 - pu;
				float zm_g = pu + df_r * rate;
				pu = MileNoColor.getBFromColor(cube_pivot_color[1]);
				df_r = 255 - pu;
				float zm_b = pu + df_r * rate;

				float lower_tmp_r = 0, upper_tmp_r = 0, step = 0;
				// The allowed x span widens with depth, forming the diamond's upper triangle; at
				// pos_y 5 with axis 10 it is 5 to 15.
				lower_tmp_r = cube_axis_length - pos_rate * cube_axis_length;
				upper_tmp_r = cube_axis_length + pos_rate * cube_axis_length;

				if (pos_x >= lower_tmp_r && pos_x <= upper_tmp_r) {
					step = pos_x - lower_tmp_r;
					// With axis 10 and a red base at pos_y 5, df_c is 127.5 and zm is
					// (255,127.5,127.5); pos_x 15 gives (255,127,127) and pos_x 5 gives gray
					// (127,127,127).
					pos_rate = step / (float) (upper_tmp_r - lower_tmp_r);
					cube_get_color = Color
							.argb(255,
									(int) (df_c + pos_rate * (zm_r - df_c)),
									(int) (df_c + pos_rate * (zm_g - df_c)),
									(int) (df_c + pos_rate * (zm_b - df_c)));
					insq = true;
					// =============================== 获取选择的颜色位置
					cube_select_picked_position[0] = pos_x;
					cube_select_picked_position[1] = pos_y;
				}

			} else {
				// rate falls from 1 at the middle to 0 at the bottom; the left edge is black and
				// zm_* is the base scaled by rate, so pos_y 15 with red gives (127,0,0) at pos_x
				// 15.
				float rate = 1 - (pos_rate - 1);
				float df_c = 0;
				float pu = MileNoColor.getRFromColor(cube_pivot_color[1]), df_r = df_c - pu, zm_r = pu
						+ df_r * (1 - rate);
				pu = MileNoColor.getGFromColor(cube_pivot_color[1]);
				df_r = df_c - pu;
				float zm_g = pu + df_r * (1 - rate);
				pu = MileNoColor.getBFromColor(cube_pivot_color[1]);
				df_r = df_c - pu;
				float zm_b = pu + df_r * (1 - rate);

				float lower_tmp_r = 0, upper_tmp_r = 0, step = 0;
				lower_tmp_r = cube_axis_length - rate * cube_axis_length;
				upper_tmp_r = cube_axis_length + rate * cube_axis_length;

				if (pos_x >= lower_tmp_r && pos_x <= upper_tmp_r) {
					step = pos_x - lower_tmp_r;
					pos_rate = step / (float) (upper_tmp_r - lower_tmp_r);
					cube_get_color = Color
							.argb(255,
									(int) (df_c + pos_rate * (zm_r - df_c)),
									(int) (df_c + pos_rate * (zm_g - df_c)),
									(int) (df_c + pos_rate * (zm_b - df_c)));
					insq = true;
					// =============================== 获取选择的颜色位置
					cube_select_picked_position[0] = pos_x;
					cube_select_picked_position[1] = pos_y;
				}
			}
		}

		return insq;
	}

	/**
	 * Same mapping and color as updateCubePickerColor, but the hit position is not recorded.
	 */
	public static boolean getCubePickerColor(final float x, final float y) {
		boolean insq = false;
		float pos_x = x - color_picker_center[0] + cube_axis_length;
		float pos_y = y - color_picker_center[1] + cube_axis_length;
		if (pos_x >= 0 && pos_x <= 2 * cube_axis_length && pos_y >= 0
				&& pos_y <= 2 * cube_axis_length) {

			float pos_rate = pos_y / cube_axis_length;
			if (pos_rate <= 1) {
				float rate = 1 - pos_rate;
				int bar_color = 255;

				float df_c = rate * bar_color;
				float pu = MileNoColor.getRFromColor(cube_pivot_color[1]), df_r = 255 - pu, zm_r = pu
						+ df_r * rate;
				pu = MileNoColor.getGFromColor(cube_pivot_color[1]);
				df_r = 255 - pu;
				float zm_g = pu + df_r * rate;
				pu = MileNoColor.getBFromColor(cube_pivot_color[1]);
				df_r = 255 - pu;
				float zm_b = pu + df_r * rate;

				float lower_tmp_r = 0, upper_tmp_r = 0, step = 0;
				lower_tmp_r = cube_axis_length - pos_rate * cube_axis_length;
				upper_tmp_r = cube_axis_length + pos_rate * cube_axis_length;

				if (pos_x >= lower_tmp_r && pos_x <= upper_tmp_r) {
					step = pos_x - lower_tmp_r;
					pos_rate = step / (float) (upper_tmp_r - lower_tmp_r);
					cube_get_color = Color
							.argb(255,
									(int) (df_c + pos_rate * (zm_r - df_c)),
									(int) (df_c + pos_rate * (zm_g - df_c)),
									(int) (df_c + pos_rate * (zm_b - df_c)));
					insq = true;
				}

			} else {
				float rate = 1 - (pos_rate - 1);
				float df_c = 0;
				float pu = MileNoColor.getRFromColor(cube_pivot_color[1]), df_r = df_c - pu, zm_r = pu
						+ df_r * (1 - rate);
				pu = MileNoColor.getGFromColor(cube_pivot_color[1]);
				df_r = df_c - pu;
				float zm_g = pu + df_r * (1 - rate);
				pu = MileNoColor.getBFromColor(cube_pivot_color[1]);
				df_r = df_c - pu;
				float zm_b = pu + df_r * (1 - rate);

				float lower_tmp_r = 0, upper_tmp_r = 0, step = 0;
				lower_tmp_r = cube_axis_length - rate * cube_axis_length;
				upper_tmp_r = cube_axis_length + rate * cube_axis_length;

				if (pos_x >= lower_tmp_r && pos_x <= upper_tmp_r) {
					step = pos_x - lower_tmp_r;
					pos_rate = step / (float) (upper_tmp_r - lower_tmp_r);
					cube_get_color = Color
							.argb(255,
									(int) (df_c + pos_rate * (zm_r - df_c)),
									(int) (df_c + pos_rate * (zm_g - df_c)),
									(int) (df_c + pos_rate * (zm_b - df_c)));
					insq = true;
				}
			}
		}

		return insq;
	}

	/**
	 * Only static fields change; the cube position goes back to the -20000 it starts with, while
	 * colors and the selected color stay.
	 */
	public void resetAll() {
		user_pick_position[0] = user_pick_position[1] = 0;// position
		current_ridx = 0;
		// for cube
		cube_select_picked_position[0] = cube_select_picked_position[1] = -20000;
	}
}
