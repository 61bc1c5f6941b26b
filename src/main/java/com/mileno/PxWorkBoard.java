/*
 * Keeps a static, layered pixel board and the operations that edit it, in either full-colour mode
 * (ARGB ints, 0 means transparent) or index mode (palette indexes, -1 means empty), as chosen by
 * MileNoWorkClipboard.work_data.isIndexColor(). Each layer is an int array indexed [x][y], and
 * work_board is the same array object as the current layer's data, so brush and pixel writes land
 * directly in that layer. Brush and eraser methods record each cell's old and new values into
 * DotBrush or DotEraser, and undoWork/redoWork replay recorded EditInst pixels into a layer and
 * repaint a Bitmap with the composited result. Whole-canvas operations such as flip, shift,
 * resize, crop, merge and reorder rewrite or swap layer arrays and then re-point work_board, and
 * resize and crop also re-point the clipboard's arrays. createWorkBoard (or initLayer) must run
 * first, because layer_list and work_board stay null until then.
 */
package com.mileno;

import android.graphics.Bitmap;

import com.config.Def;
import com.config.MileNoConfig;
import com.config.PxUtil;
import com.data.EditInst;
import com.data.MileNoWorkClipboard;
import com.mileno.result.MileNoResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * All state is static, so the process holds a single board that every caller shares.
 */
public class PxWorkBoard {
	/**
	 * createWorkBoard enforces both the minimum and the maximum, while resizeImage, resizeCanvas
	 * and cropCanvas check only the minimum.
	 */
	public static final int MIN_WIDTH = 8;
	public static final int MIN_HEIGHT = 8;
	public static final int MAX_WIDTH = 600;
	public static final int MAX_HEIGHT = 600;

	public static final int DEFAULT_WIDTH = 32;
	public static final int DEFAULT_HEIGHT = 32;

	/**
	 * Index 0 holds the width and index 1 the height; getBoardSize and ConvertPixelToMirror take 0
	 * or 1 as the axis selector.
	 */
	private static int size[] = { DEFAULT_WIDTH, DEFAULT_HEIGHT };
	/**
	 * This is the same array object as the current layer's data, not a copy, and it stays null
	 * until a board is created.
	 */
	private static int[][] work_board = null;
	/**
	 * Holds the colour that setBlendPixel last wrote, with alpha forced to 255 on the full-opacity
	 * path.
	 */
	public static int last_blended_color = 0;

	/**
	 * This is a position in layer_list, so the swaps done by the merge and move methods change
	 * which LAYER object it refers to.
	 */
	private static int _cur_layer_idx = 0;
	public static List<LAYER> layer_list;

	public static final int clear_color = 0;

	/**
	 * Only the work_board reference is dropped; layer_list, size and the current index keep their
	 * values.
	 */
	public static void resetAll() {
		work_board = null;
	}

	public static int getBoardSize(int size_idx) {
		return size[size_idx];
	}

	/**
	 * No arrays are reallocated here, so callers must already have built layer data of this size,
	 * as createWorkBoard, resizeImage, resizeCanvas and cropCanvas do beforehand.
	 */
	public static void setBoardSize(int x, int y) {
		size[0] = x;
		size[1] = y;
	}

	public static int[][] workBoardPtr() {
		return work_board;
	}

	/**
	 * If layer_idx is the current layer, work_board still points at the old array until
	 * changeCurrentLayer runs, which re-points it because it compares array identity.
	 */
	public static boolean setLayerPtr(int layer_idx, int[][] data) {
		if (layer_idx < 0 || layer_idx >= layer_list.size()) {
			return false;
		}
		LAYER l = layer_list.get(layer_idx);
		l.data = data;
		return true;
	}

	/**
	 * Returns a palette index for colour c: first the palette's own search result, otherwise the
	 * lowest index no layer pixel uses, which is then overwritten with c. It returns -1 when every
	 * palette slot is referenced by some pixel.
	 */
	public static int searchAndInsertToPalette(int c) {
		// palette에서 비슷칸 색상을 가져옵니다.
		int idx = MileNoWorkClipboard.work_data.palette.searchIndex(c);
		if (idx >= 0) {
			return idx;
		}
		// 만일 비슷한 색상이 없다면, 사용되지 않는 영역을 찾습니다.
		idx = searchNotUsedPaletteIndex(true);
		if (idx < 0) {
			return -1;
		}
		// 새로운 인덱스를 발견하면, 모든 레이어에서 이를 확인후 없었다면, 추가합니다.
		MileNoWorkClipboard.work_data.palette.setColor(idx, c);
		return idx;
	}

	/**
	 * Marks every palette slot that appears as a pixel value in any layer and returns the lowest
	 * unmarked slot, or -1.
	 */
	public static int searchNotUsedPaletteIndex(boolean is_find_signle) {
		boolean[] use_arr = new boolean[MileNoWorkClipboard.work_data.palette.m_palette.length];

		for (int i = 0; i < use_arr.length; i++) {
			use_arr[i] = false;
		}

		for (int k = 0; k < PxWorkBoard.layer_list.size(); k++) {
			PxWorkBoard.LAYER l = PxWorkBoard.layer_list.get(k);
			// Null layers and layers without data are skipped, so they mark no slots.
			if (l == null || l.data == null) {
				continue;
			}

			for (int i = 0; i < l.data.length; i++) {
				for (int j = 0; j < l.data[0].length; j++) {
					// Negative values are empty cells and mark nothing; any other stored value
					// must be below the palette length to be usable as a slot.
					if (l.data[i][j] >= 0) {
						use_arr[l.data[i][j]] = true;
					}
				}

				// The all-used test runs after each column of a layer, so scanning stops as soon
				// as every slot is marked.
				boolean is_all_use = true;
				for (int t = 0; t < use_arr.length; t++) {
					if (!use_arr[t]) {
						is_all_use = false;
						break;
					}
				}
				if (is_all_use) {
					return -1; // 모든 인덱스가 사용되고 있으므로, new 인덱스를 추가하지 않는 전략을 사용한다.
				}
			}
		}

		// This scans from slot 0 upward, so the lowest free index wins.
		for (int i = 0; i < use_arr.length; i++) {
			if (!use_arr[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * For any in-range value this returns size - 1 - value on the chosen axis. Width 32 gives
	 * size2x 16, so 0 maps to 31 and 16 maps to 15. Width 33 gives size2x 16, so 0 maps to 32, 20
	 * maps to 12, and the centre 16 maps to itself.
	 */
	public static int ConvertPixelToMirror(int is_x, int value) { // 0=on X axis, 1=on Y Axis
		int size2x = size[is_x] / 2;
		if (size[is_x] % 2 == 0) {
			if (value < size2x) {
				return size2x + (((size2x - value) - 1));
			} else {
				return size2x - (((value - size2x) + 1));
			}
		} else {
			if (value < size2x) {
				return size2x + (size2x - value);
			} else if (value > size2x) {
				return size2x - (value - size2x);
			} else {
				return size2x;
			}
		}
	}

	public static boolean IsInner(int x, int y) {
		if (x < 0 || x >= size[0] || y < 0 || y >= size[1]) {
			return false;
		}
		return true;
	}

	/**
	 * Returns an ARGB colour in both modes. Off-board cells and empty index cells (negative
	 * values) give 0, and index cells are looked up in the palette.
	 */
	public static int getLayerPixelColor(int idx, int x, int y) {
		if (x < 0 || x >= size[0] || y < 0 || y >= size[1]) {
			return 0;
		}
		int color = layer_list.get(idx).data[x][y];
		if (!MileNoWorkClipboard.work_data.isIndexColor()) {
			return color;
		}

		if (color < 0) {
			return 0;
		}
		return MileNoWorkClipboard.work_data.palette.getColor(color);
	}

	/**
	 * Returns the raw stored value. Off-board reads give the mode's empty value, 0 in full colour
	 * and -1 in index mode, so shiftNow can copy them back unchanged.
	 */
	public static int getLayerPixel(int idx, int x, int y) {
		if (x < 0 || x >= size[0] || y < 0 || y >= size[1]) {
			if (!MileNoWorkClipboard.work_data.isIndexColor()) {
				return 0;
			}
			return -1;
		}

		return layer_list.get(idx).data[x][y];
	}

	/**
	 * Off-board reads give 0; it is meant for full-colour callers.
	 */
	public static int getLayerPixelJustCurrentLayer(int x, int y) {
		if (x < 0 || x >= size[0] || y < 0 || y >= size[1]) {
			return 0;
		}

		return layer_list.get(_cur_layer_idx).data[x][y];
	}

	/**
	 * Same read as the method above, except that off-board reads give -1, the empty value in index
	 * mode.
	 */
	public static int getLayerPixelJustCurrentLayerByIndex(int x, int y) {
		if (x < 0 || x >= size[0] || y < 0 || y >= size[1]) {
			return -1;
		}

		return layer_list.get(_cur_layer_idx).data[x][y];
	}

	public static void DebuggingTextLayer() {
		// Logs visibility from the top layer down, since a higher index is drawn above a lower
		// one.
		for (int i = layer_list.size() - 1; i >= 0; i--) {
			PxUtil.log(i + " layer show : " + layer_list.get(i).is_view);
		}
	}

	/**
	 * Composites one cell in full colour. It starts from the topmost visible layer and folds in
	 * each lower visible layer with colorBlendForLayer(accumulated upper, lower). With layers 0 to
	 * 2 and layer 1 hidden, layer 2's value is blended with layer 0's. If no layer is visible it
	 * returns 0.
	 */
	public static int getLayerPixelByView(int x, int y) {
		if (x < 0 || x >= size[0] || y < 0 || y >= size[1]) {
			return 0;
		}

		int first_layer_idx = -1;
		for (int i = layer_list.size() - 1; i >= 0; i--) {
			LAYER li = layer_list.get(i);
			if (li.is_view) {
				first_layer_idx = i;
				break;
			}
		}
		if (first_layer_idx < 0) {
			return 0;
		}

		int color = layer_list.get(first_layer_idx).data[x][y];
		for (int i = first_layer_idx - 1; i >= 0; i--) {
			LAYER li = layer_list.get(i);
			if (!li.is_view) {
				continue;
			}
			color = MileNoColor.colorBlendForLayer(color, li.data[x][y]);
		}
		return color;
	}

	/**
	 * In index mode there is no blending: the result is the index of the highest visible layer
	 * whose cell is not empty, or -1 if all are empty or hidden.
	 */
	public static int getLayerPixelByViewByIndex(int x, int y) {
		if (x < 0 || x >= size[0] || y < 0 || y >= size[1]) {
			return -1;
		}

		for (int i = layer_list.size() - 1; i >= 0; i--) {
			LAYER li = layer_list.get(i);
			if (!li.is_view) {
				continue;
			}
			if (li.data[x][y] < 0) {
				continue;
			}

			return li.data[x][y];
		}
		return -1;
	}

	public static boolean setLayerPixel(int idx, int x, int y, int c) {
		if (x < 0 || x >= size[0] || y < 0 || y >= size[1]) {
			return false;
		}
		LAYER layer = layer_list.get(idx);
		// Full-colour values are stored as given, alpha included.
		if (!MileNoWorkClipboard.work_data.isIndexColor()) {
			layer.data[x][y] = c;
		} else {
			// In index mode every negative value is folded to -1, so all empty cells share one
			// value.
			if (c < 0) {
				c = -1;
			}
			layer.data[x][y] = c;
		}
		return true;
	}

	/**
	 * Reads the current layer through work_board; off-board reads give the mode's empty value.
	 */
	public static int getPixel(int x, int y) {
		if (x < 0 || x >= size[0] || y < 0 || y >= size[1]) {
			if (!MileNoWorkClipboard.work_data.isIndexColor()) {
				return 0;
			}
			return -1;
		}

		return work_board[x][y];
	}

	/**
	 * Stores c unchanged, alpha included, so it can also write transparent colours.
	 */
	public static boolean setPixelNoMask(int x, int y, int c) {
		if (x < 0 || x >= size[0] || y < 0 || y >= size[1]) {
			return false;
		}
		work_board[x][y] = c;
		return true;
	}

	public static boolean setPixel(int x, int y, int c) {
		if (x < 0 || x >= size[0] || y < 0 || y >= size[1]) {
			return false;
		}
		// ORing sets the alpha byte to 255, so 0x00123456 is stored as 0xFF123456.
		work_board[x][y] = c | 0xFF000000; // Apply Alpha 255
		return true;
	}

	/**
	 * Stores c unchanged, which index mode needs, because ORing in alpha would corrupt a palette
	 * index.
	 */
	public static boolean setPixelToIndex(int x, int y, int c) {
		if (x < 0 || x >= size[0] || y < 0 || y >= size[1]) {
			return false;
		}
		work_board[x][y] = c;
		return true;
	}

	public static boolean setBlendPixel(int x, int y, int c) {
		// At 100% opacity or above the pixel is overwritten with an opaque colour; below that it
		// is mixed with the existing value by colorBlend. last_blended_color changes only when the
		// pixel is on the board.
		if (MileNoConfig.getColorOpacityPercent() >= 100) {
			if (!PxWorkBoard.setPixel(x, y, c)) {
				return false;
			}
			last_blended_color = c | 0xFF000000; // apply alpha 255
		} else {
			if (x < 0 || x >= size[0] || y < 0 || y >= size[1]) {
				return false;
			}
			work_board[x][y] = MileNoColor.colorBlend(work_board[x][y], c);
			last_blended_color = work_board[x][y];
		}
		return true;
	}

	/**
	 * Stamps the current DotBrush square with cell (i, j) at (x + i - centerX, y + j - centerY).
	 * With size 3, centre 1 and x = 10, the cells land on columns 9 to 11. Cells that fall off the
	 * board are skipped and get no old or last entry recorded. Returns true if at least one cell
	 * landed.
	 */
	public static boolean setDotBrush(int x, int y) {
		boolean is_draw = false;

		if (!MileNoWorkClipboard.work_data.isIndexColor()) { // Full Color Mode

			for (int j = 0; j < DotBrush.curBrushSize(); j++) {
				for (int i = 0; i < DotBrush.curBrushSize(); i++) {
					int dx = x + i - DotBrush.centerX();
					int dy = y + j - DotBrush.centerY();
					if (dx < 0 || dx >= PxWorkBoard.size[0] || dy < 0 || dy >= PxWorkBoard.size[1]) {
						continue;
					}
					int cc = DotBrush.colorBrushPoint(i, j);
					int blended_color = MileNoColor.colorBlend(work_board[dx][dy], cc);
					// The old value is recorded before the overwrite so the stroke can be undone
					// per cell.
					DotBrush.setOldColors(i, j, work_board[dx][dy]);
					work_board[dx][dy] = blended_color;
					DotBrush.setLastBlendedPoint(i, j, blended_color);
					is_draw = true;
				}
			}

		} else { // Index Color Mode

			for (int j = 0; j < DotBrush.curBrushSize(); j++) {
				for (int i = 0; i < DotBrush.curBrushSize(); i++) {
					int dx = x + i - DotBrush.centerX();
					int dy = y + j - DotBrush.centerY();
					if (dx < 0 || dx >= PxWorkBoard.size[0] || dy < 0 || dy >= PxWorkBoard.size[1]) {
						continue;
					}

					DotBrush.setOldColors(i, j, work_board[dx][dy]);
					// Index mode has no partial blend: cells with brush opacity below 100 keep
					// their current index, and the others take the palette index from
					// getRealIndexOfPalette.
					int color = DotBrush.getBrushOpa(i, j) < 100 ? work_board[dx][dy] : MileNoColor.getRealIndexOfPalette();
					work_board[dx][dy] = color;
					DotBrush.setLastBlendedPoint(i, j, color);
					is_draw = true;
				}
			}
		}

		return is_draw;
	}

	/**
	 * Same as setDotBrush except that the x offset is reversed (x - i + centerX), which flips the
	 * brush shape horizontally. With size 3, centre 1 and x = 10, cell i = 0 lands on 11 and i = 2
	 * lands on 9. Rows are not flipped.
	 */
	public static boolean setMirrorDotBrush(int x, int y) {
		boolean is_draw = false;

		if (!MileNoWorkClipboard.work_data.isIndexColor()) { // Full Color Mode

			for (int j = 0; j < DotBrush.curBrushSize(); j++) {
				for (int i = 0; i < DotBrush.curBrushSize(); i++) {
					int dx = x - i + DotBrush.centerX();
					int dy = y + j - DotBrush.centerY();
					if (dx < 0 || dx >= PxWorkBoard.size[0] || dy < 0 || dy >= PxWorkBoard.size[1]) {
						continue;
					}
					int cc = DotBrush.colorBrushPoint(i, j);
					int blended_color = MileNoColor.colorBlend(work_board[dx][dy], cc);
					DotBrush.setOldColors(i, j, work_board[dx][dy]);
					work_board[dx][dy] = blended_color;
					DotBrush.setLastBlendedPoint(i, j, blended_color);
					is_draw = true;
				}
			}
		} else { // Index Color Mode

			for (int j = 0; j < DotBrush.curBrushSize(); j++) {
				for (int i = 0; i < DotBrush.curBrushSize(); i++) {
					int dx = x - i + DotBrush.centerX();
					int dy = y + j - DotBrush.centerY();
					if (dx < 0 || dx >= PxWorkBoard.size[0] || dy < 0 || dy >= PxWorkBoard.size[1]) {
						continue;
					}

					DotBrush.setOldColors(i, j, work_board[dx][dy]);
					int color = DotBrush.getBrushOpa(i, j) < 100 ? work_board[dx][dy] : MileNoColor.getRealIndexOfPalette();
					work_board[dx][dy] = color;
					DotBrush.setLastBlendedPoint(i, j, color);
					is_draw = true;
				}
			}
		}

		return is_draw;
	}

	/**
	 * Applies the DotEraser square at (x + i - centerX, y + j - centerY), recording old and new
	 * values per cell like the brush methods. Returns true if any cell was on the board.
	 */
	public static boolean setEraseBrush(int x, int y) {
		boolean is_draw = false;

		if (!MileNoWorkClipboard.work_data.isIndexColor()) { // Full Color Mode
			for (int j = 0; j < DotEraser.GetCurSize(); j++) {
				for (int i = 0; i < DotEraser.GetCurSize(); i++) {
					int dx = x + i - DotEraser.centerX();
					int dy = y + j - DotEraser.centerY();
					if (dx < 0 || dx >= size[0] || dy < 0 || dy >= size[1]) {
						continue;
					}
					// The remaining opacity is 255 minus the eraser strength, clamped at 0. A
					// strength of 255 leaves 0, which writes a fully transparent 0; a strength of
					// 55 leaves 200, so eraseColor receives 200 / 255, about 0.78.
					int opa = 255 - DotEraser.getBrushOpa(i, j);
					if (opa < 0)
						opa = 0;
					int color = 0; // transparent
					if (opa != 0) {
						color = MileNoColor.eraseColor(work_board[dx][dy], ((float) opa / 255.0f));
					}
					DotEraser.setOldColors(i, j, work_board[dx][dy]);
					work_board[dx][dy] = color;
					DotEraser.setLastBlendedPoint(i, j, color);
					is_draw = true;
				}
			}
		} else { // Index Color Mode
			for (int j = 0; j < DotEraser.GetCurSize(); j++) {
				for (int i = 0; i < DotEraser.GetCurSize(); i++) {
					int dx = x + i - DotEraser.centerX();
					int dy = y + j - DotEraser.centerY();
					if (dx < 0 || dx >= size[0] || dy < 0 || dy >= size[1]) {
						continue;
					}
					DotEraser.setOldColors(i, j, work_board[dx][dy]);
					// In index mode, eraser cells with strength 100 or more clear the cell to -1
					// and weaker cells leave it as is.
					int color = DotEraser.getBrushOpa(i, j) < 100 ? work_board[dx][dy] : -1;
					work_board[dx][dy] = color;
					DotEraser.setLastBlendedPoint(i, j, color);
					is_draw = true;
				}
			}

		}

		return is_draw;
	}

	/**
	 * Mirrors the eraser horizontally in the same way setMirrorDotBrush mirrors the brush.
	 */
	public static boolean setMirrorEraseBrush(int x, int y) {
		boolean is_draw = false;
		if (!MileNoWorkClipboard.work_data.isIndexColor()) { // Full Color Mode
			for (int j = 0; j < DotEraser.GetCurSize(); j++) {
				for (int i = 0; i < DotEraser.GetCurSize(); i++) {
					int dx = x - i + DotEraser.centerX();
					int dy = y + j - DotEraser.centerY();
					if (dx < 0 || dx >= size[0] || dy < 0 || dy >= size[1]) {
						continue;
					}
					int opa = 255 - DotEraser.getBrushOpa(i, j);
					if (opa < 0)
						opa = 0;
					// Unlike setEraseBrush, this path has no direct write of 0 when the remaining
					// opacity is 0; eraseColor is always called, with a factor of 0 in that case.
					int cur_col = PxWorkBoard.getPixel(dx, dy);
					int color = MileNoColor.eraseColor(cur_col, ((float) opa / 255.0f));

					DotEraser.setOldColors(i, j, work_board[dx][dy]);
					work_board[dx][dy] = color;
					DotEraser.setLastBlendedPoint(i, j, color);
					is_draw = true;
				}
			}
		} else { // Index Color Mode

			for (int j = 0; j < DotEraser.GetCurSize(); j++) {
				for (int i = 0; i < DotEraser.GetCurSize(); i++) {
					int dx = x - i + DotEraser.centerX();
					int dy = y + j - DotEraser.centerY();
					if (dx < 0 || dx >= size[0] || dy < 0 || dy >= size[1]) {
						continue;
					}
					DotEraser.setOldColors(i, j, work_board[dx][dy]);
					// Index-mode rule is the same as in setEraseBrush: strength 100 or more
					// becomes -1.
					int color = DotEraser.getBrushOpa(i, j) < 100 ? work_board[dx][dy] : -1;
					work_board[dx][dy] = color;
					DotEraser.setLastBlendedPoint(i, j, color);
					is_draw = true;
				}
			}

		}

		return is_draw;
	}

	/**
	 * Accepts only sizes from 8 to 600 on each axis and reports the outcome through
	 * MileNoResult.result. It always builds three layers and makes layer 0 current. Later code
	 * reads layers 1 and 2 directly.
	 */
	public static boolean createWorkBoard(int xx, int yy) {
		if (xx < MIN_WIDTH || xx > MAX_WIDTH || yy < MIN_HEIGHT || yy > MAX_HEIGHT) {
			MileNoResult.result = MileNoResult.TYPE.WORK_BOARD_SIZE;
			PxUtil.logError("PxWorkBoard.createWorkBoard(" + xx + "," + yy + ") failed");
			return false;
		}

		// initLayer replaces layer_list with fresh zero-filled arrays, so it must run before the
		// size is recorded and work_board is taken from layer 0.
		initLayer(3, xx, yy);
		work_board = layer_list.get(0).data;
		setBoardSize(xx, yy);

		MileNoResult.result = MileNoResult.TYPE.SUCCESS;
		return true;
	}

	/**
	 * Fills every layer with c after masking off the alpha byte, so 0xFFFF0000 is stored as
	 * 0x00FF0000, a fully transparent value. The loops use the recorded size, so every layer array
	 * must match it.
	 */
	public static void clearWorkBoard(int c) {
		for (int i = 0; i < layer_list.size(); i++) {
			PxWorkBoard.LAYER layer = layer_list.get(i);
			for (int j = 0; j < size[1]; j++) {
				for (int k = 0; k < size[0]; k++) {
					layer.data[k][j] = (c & 0xFFFFFF);
				}
			}
		}
	}

	/**
	 * opa_mask needs one entry per layer, and only layers whose entry is true are filled.
	 */
	public static void clearWorkBoard(int c, boolean[] opa_mask) {
		for (int i = 0; i < layer_list.size(); i++) {
			if (!opa_mask[i]) {
				continue;
			}
			PxWorkBoard.LAYER layer = layer_list.get(i);
			for (int j = 0; j < size[1]; j++) {
				for (int k = 0; k < size[0]; k++) {
					layer.data[k][j] = (c & 0xFFFFFF);
				}
			}
		}
	}

	/**
	 * Fills only layer idx, masking off alpha as the other overloads do.
	 */
	public static void clearWorkBoard(int c, int idx) {
		PxWorkBoard.LAYER layer = layer_list.get(idx);
		for (int j = 0; j < size[1]; j++) {
			for (int k = 0; k < size[0]; k++) {
				layer.data[k][j] = (c & 0xFFFFFF);
			}
		}
	}

	/**
	 * Index-mode fill that stores c unchanged, for example -1 to empty every layer.
	 */
	public static void clearWorkBoardByIndex(int c) {
		for (int i = 0; i < layer_list.size(); i++) {
			PxWorkBoard.LAYER layer = layer_list.get(i);
			for (int j = 0; j < size[1]; j++) {
				for (int k = 0; k < size[0]; k++) {
					layer.data[k][j] = c;
				}
			}
		}
	}

	/**
	 * Index-mode fill of only the layers whose opa_mask entry is true.
	 */
	public static void clearWorkBoardByIndex(int c, boolean[] opa_mask) {
		for (int i = 0; i < layer_list.size(); i++) {
			if (!opa_mask[i]) {
				continue;
			}
			PxWorkBoard.LAYER layer = layer_list.get(i);
			for (int j = 0; j < size[1]; j++) {
				for (int k = 0; k < size[0]; k++) {
					layer.data[k][j] = c;
				}
			}
		}
	}

	public static void clearWorkBoardByIndex(int c, int idx) {
		PxWorkBoard.LAYER layer = layer_list.get(idx);
		for (int j = 0; j < size[1]; j++) {
			for (int k = 0; k < size[0]; k++) {
				layer.data[k][j] = c;
			}
		}
	}

	/**
	 * Stores color_idx unchanged in every cell of every layer, the same effect as
	 * clearWorkBoardByIndex(c).
	 */
	public static void clearWorkBoardToColor(int color_idx) {

		for (int k = 0; k < layer_list.size(); k++) {
			PxWorkBoard.LAYER l = layer_list.get(k);
			for (int i = 0; i < size[1]; i++) {
				for (int j = 0; j < size[0]; j++) {
					l.data[j][i] = color_idx;
				}
			}
		}
	}

	/**
	 * Swaps column i with column width - 1 - i for i below width / 2, in every layer. Width 5
	 * gives md 2, so the swaps are 0↔4 and 1↔3 and column 2 stays. Running it twice restores the
	 * board, which is why undo and redo both just call it again.
	 */
	public static boolean flipCanvasHorizontal() {
		int c = 0;

		int md = size[0] / 2;
		for (int k = 0; k < PxWorkBoard.layer_list.size(); k++) {
			PxWorkBoard.LAYER l = PxWorkBoard.layer_list.get(k);
			for (int j = 0; j < size[1]; j++) {
				for (int i = 0; i < md; i++) {
					c = l.data[i][j];
					l.data[i][j] = l.data[size[0] - i - 1][j];
					l.data[size[0] - i - 1][j] = c;
				}
			}
		}
		return true;
	}

	/**
	 * Swaps row j with row height - 1 - j for j below height / 2 in every layer; like the
	 * horizontal flip, it undoes itself.
	 */
	public static boolean flipCanvasVertical() {
		int c = 0;

		int md = size[1] / 2;
		for (int k = 0; k < PxWorkBoard.layer_list.size(); k++) {
			PxWorkBoard.LAYER l = PxWorkBoard.layer_list.get(k);
			for (int j = 0; j < md; j++) {
				for (int i = 0; i < size[0]; i++) {
					c = l.data[i][j];
					l.data[i][j] = l.data[i][size[1] - j - 1];
					l.data[i][size[1] - j - 1] = c;
				}
			}
		}
		return true;
	}

	/**
	 * Re-runs the recorded shift on each layer flagged in shifted_layer, negating both offsets for
	 * undo. shifted_layer must not be longer than layer_list.
	 */
	public static boolean shiftCanvasUndoRedo(boolean isUndo, EditInst work_history) {
		for (int i = 0; i < work_history.shifted_layer.length; i++) {
			if (isUndo) {
				if (work_history.shifted_layer[i]) {
					PxWorkBoard.shiftNow(i, -work_history.shifted_pixel_x, -work_history.shifted_pixel_y);
				}
			} else {
				if (work_history.shifted_layer[i]) {
					PxWorkBoard.shiftNow(i, work_history.shifted_pixel_x, work_history.shifted_pixel_y);
				}
			}
		}
		return true;
	}

	/**
	 * Nearest-neighbour copy of the bitmap into the current layer, using scale = bitmap size /
	 * board size. A 64-pixel-wide bitmap on a 32-wide board gives a scale of 2, so board x = 5
	 * reads bitmap x = 10. Raw ARGB values are stored whatever the colour mode.
	 */
	public static void bmpToWork(Bitmap bitmap) {
		float bitmap_to_x = (float) bitmap.getWidth() / (PxWorkBoard.size[0]);
		float bitmap_to_y = (float) bitmap.getHeight() / (PxWorkBoard.size[1]);

		for (int y = 0; y < PxWorkBoard.size[1]; y++) {
			float scaled_y = y * bitmap_to_y;
			for (int x = 0; x < PxWorkBoard.size[0]; x++) {
				int scaled_x = (int) (x * bitmap_to_x);
				PxWorkBoard.work_board[x][y] = bitmap.getPixel(scaled_x, (int) scaled_y);
			}
		}
	}

	/**
	 * Whole-canvas actions are reversed on the layers and return Neee_Sync_and_Invalidate without
	 * touching the bitmap. Pixel edits (action None) are restored from old_color. Any other action
	 * returns Failed.
	 */
	public static resultWork undoWork(EditInst work_history, Bitmap bitmap) {
		if (work_history == null) {
			return resultWork.Nothing;
		}

		if (work_history.getAction() == Def.EDIT_ACTION.FLIP_CANVAS_HORIZONTAL) {
			PxWorkBoard.flipCanvasHorizontal();
			return resultWork.Neee_Sync_and_Invalidate;
		} else if (work_history.getAction() == Def.EDIT_ACTION.FLIP_CANVAS_VERTICAL) {
			PxWorkBoard.flipCanvasVertical();
			return resultWork.Neee_Sync_and_Invalidate;
		} else if (work_history.getAction() == Def.EDIT_ACTION.SHIFT) {
			PxWorkBoard.shiftCanvasUndoRedo(true, work_history);
			return resultWork.Neee_Sync_and_Invalidate;

		} else if (work_history.getAction() == Def.EDIT_ACTION.None) {
			// pixel edits, restored below
		} else {
			PxUtil.logError("[NEED] coding-----undoWork");
			return resultWork.Failed;
		}

		int cc;
		// Groups are walked from getLast back through getPrv, and each group's list from its end.
		// If a pixel was written several times, the value left is therefore the old_color of its
		// earliest write.
		EditInst.Pxs pxs = work_history.getLast();
		if (pxs == null)
			return resultWork.Nothing;
		do {
			if (pxs.pixel_list.size() > 0) // undo here
			{
				for (int i = pxs.pixel_list.size() - 1; i >= 0; i--) {
					EditInst.PX_COORD px_coord = pxs.pixel_list.get(i);

					if (px_coord != null) {
						// Recorded coordinates outside the current board, for example after a
						// shrink, are skipped.
						if (px_coord.x < 0 || px_coord.x >= size[0] || px_coord.y < 0 || px_coord.y >= size[1]) {
							// out of the board
						} else {
							if (!MileNoWorkClipboard.work_data.isIndexColor()) { // Full Color Mode
								cc = px_coord.old_color;
								PxWorkBoard.setLayerPixel(work_history.m_layer_num, px_coord.x, px_coord.y, cc);
								// blending with previous layer
								int blended_color = PxWorkBoard.getLayerPixelByView(px_coord.x, px_coord.y);
								bitmap.setPixel(px_coord.x, px_coord.y, blended_color);
							} else {
								cc = px_coord.old_color;
								PxWorkBoard.setLayerPixel(work_history.m_layer_num, px_coord.x, px_coord.y, cc);
								// topmost visible index
								int blended_color = PxWorkBoard.getLayerPixelByViewByIndex(px_coord.x, px_coord.y);
								// An empty composite (-1) is drawn as 0 in the bitmap, and any
								// other index is drawn as its palette colour.
								if (blended_color < 0) {
									bitmap.setPixel(px_coord.x, px_coord.y, 0);
								} else {
									bitmap.setPixel(px_coord.x, px_coord.y, MileNoWorkClipboard.work_data.palette.getColor(blended_color));
								}
							}

						}
					}
				}
			}
			pxs = work_history.getPrv();
		} while (pxs != null);
		return resultWork.Need_Invalidate;
	}

	/**
	 * Mirror of undoWork: whole-canvas actions are re-applied, and pixel edits write the recorded
	 * new color.
	 */
	public static resultWork redoWork(EditInst work_history, Bitmap bitmap) {
		if (work_history == null) {
			return resultWork.Nothing;
		}
		if (work_history.getAction() == Def.EDIT_ACTION.FLIP_CANVAS_HORIZONTAL) {
			PxWorkBoard.flipCanvasHorizontal();
			return resultWork.Neee_Sync_and_Invalidate;
		} else if (work_history.getAction() == Def.EDIT_ACTION.FLIP_CANVAS_VERTICAL) {
			PxWorkBoard.flipCanvasVertical();
			return resultWork.Neee_Sync_and_Invalidate;
		} else if (work_history.getAction() == Def.EDIT_ACTION.SHIFT) {
			PxWorkBoard.shiftCanvasUndoRedo(false, work_history);
			return resultWork.Neee_Sync_and_Invalidate;

		} else if (work_history.getAction() == Def.EDIT_ACTION.None) {
			// pixel edits, reapplied below
		} else {
			PxUtil.logError("[NEED] coding-----redoWork");
			return resultWork.Failed;
		}

		int cc;
		// Groups and pixels are walked forward from getFirst, so when a pixel was written several
		// times the last write wins.
		EditInst.Pxs pxs = work_history.getFirst();
		if (pxs == null)
			return resultWork.Nothing;

		do {
			if (pxs.pixel_list.size() > 0) // redo here
			{
				for (int i = 0; i < pxs.pixel_list.size(); i++) {
					EditInst.PX_COORD px_coord = pxs.pixel_list.get(i);

					if (px_coord != null) {
						// Off-board coordinates are skipped here just as in undoWork.
						if (px_coord.x < 0 || px_coord.x >= size[0] || px_coord.y < 0 || px_coord.y >= size[1]) {
							// out of the board
						} else {
							if (!MileNoWorkClipboard.work_data.isIndexColor()) { // Full Color Mode
								cc = px_coord.color;
								PxWorkBoard.setLayerPixel(work_history.m_layer_num, px_coord.x, px_coord.y, cc);
								// blending with previous layer
								int blended_color = PxWorkBoard.getLayerPixelByView(px_coord.x, px_coord.y);
								bitmap.setPixel(px_coord.x, px_coord.y, blended_color);
							} else {
								cc = px_coord.color;
								PxWorkBoard.setLayerPixel(work_history.m_layer_num, px_coord.x, px_coord.y, cc);
								// topmost visible index
								int blended_color = PxWorkBoard.getLayerPixelByViewByIndex(px_coord.x, px_coord.y);
								// Same bitmap rule as in undo: an empty index is drawn as 0,
								// anything else as its palette colour.
								if (blended_color < 0) {
									bitmap.setPixel(px_coord.x, px_coord.y, 0);
								} else {
									bitmap.setPixel(px_coord.x, px_coord.y, MileNoWorkClipboard.work_data.palette.getColor(blended_color));
								}
							}
						}
					}
				}
			}

			pxs = work_history.getNext();
		} while (pxs != null);

		return resultWork.Need_Invalidate;
	}

	/**
	 * One layer of the board. Its data array is [width][height] and indexed [x][y]; a higher
	 * position in layer_list is drawn above a lower one.
	 */
	public static class LAYER {
		/**
		 * Set to the creation position by initLayer; the swaps in this class move LAYER objects
		 * without updating it.
		 */
		public int layer_order = -1;
		public boolean is_enable = false;
		public boolean is_view = false;
		public int[][] data = null;

		public LAYER(int layer_order_, boolean is_enable_, boolean is_view_) {
			this.layer_order = layer_order_;
			this.is_enable = is_enable_;
			this.is_view = is_view_;
		}

		/**
		 * Allocates a new array filled with 0. That value is transparent in full colour, but in
		 * index mode it is palette index 0, not the empty value -1.
		 */
		public void setSize(int w, int h) {
			this.data = new int[w][h];
			for (int i = 0; i < this.data.length; i++) {
				for (int j = 0; j < this.data[0].length; j++) {
					this.data[i][j] = 0;
				}
			}
		}

		/**
		 * Bounds come from the array itself rather than the board size. When is_true is false,
		 * get_data stays 0.
		 */
		public LAYER.GET_RESULT getData(int x, int y) {
			LAYER.GET_RESULT result = new LAYER.GET_RESULT();

			if (this.data == null || x < 0 || x >= this.data.length || y < 0 || y >= this.data[0].length) {
				// out of range
				result.is_true = false;

			} else {
				result.is_true = true;
				result.get_data = this.data[x][y];
			}
			return result;
		}

		public void resizeData(int[][] new_data) {
			this.data = new_data;
		}

		/**
		 * An inner (non-static) class, so each result is tied to the LAYER that created it.
		 */
		public class GET_RESULT {
			public boolean is_true = false;
			public int get_data = 0;
		}
	}

	/**
	 * Replaces the whole layer list. Every new layer is enabled and visible, its layer_order is
	 * its position, and layer 0 becomes current.
	 */
	public static void initLayer(int count, int w, int h) {
		layer_list = new ArrayList<LAYER>();
		for (int i = 0; i < count; i++) {
			PxWorkBoard.LAYER layer = new PxWorkBoard.LAYER(i, true, true);
			layer.setSize(w, h);
			layer_list.add(layer);
		}

		PxWorkBoard.changeCurrentLayer(0);
	}

	/**
	 * Returns false for an out-of-range index, or when idx is already current and work_board is
	 * already its array. Comparing the array identity lets a call re-point work_board after that
	 * layer's array was replaced.
	 */
	public static boolean changeCurrentLayer(int idx) {
		if ((idx < 0) || (idx >= layer_list.size())) {
			return false;
		}

		PxWorkBoard.LAYER layer = layer_list.get(idx);
		if ((PxWorkBoard._cur_layer_idx == idx) && (PxWorkBoard.work_board == layer.data)) {
			return false;
		}
		PxWorkBoard._cur_layer_idx = idx;
		PxWorkBoard.work_board = layer.data;
		return true;
	}

	public static int GetCurrentLayerIndex() {
		return _cur_layer_idx;
	}

	/**
	 * Blends layer idx onto idx - 1 with the same (upper, lower) argument order that
	 * getLayerPixelByView uses, then zeroes the upper layer. The lower layer is made visible and
	 * current. idx must be from 1 up to the last layer.
	 */
	public static boolean mergeDown(int idx) {
		if (idx == 0) {
			return false;
		}

		PxWorkBoard.LAYER layer_1 = layer_list.get(idx - 1);
		PxWorkBoard.LAYER layer_2 = layer_list.get(idx - 0);

		int[][] below_layer = layer_1.data;
		int[][] upper_layer = layer_2.data;

		for (int i = 0; i < size[1]; i++) {
			for (int j = 0; j < size[0]; j++) {
				// set Blend color at below_layer
				below_layer[j][i] = MileNoColor.colorBlendForLayer(upper_layer[j][i], below_layer[j][i]); // blending below layer & upper layer
				upper_layer[j][i] = 0; // completely erase
			}
		}
		PxWorkBoard.layer_list.get(idx - 1).is_view = true;
		PxWorkBoard.changeCurrentLayer(idx - 1);
		return true;
	}

	/**
	 * Composites the visible layers from top to bottom into the lowest visible one, zeroing every
	 * other visible layer; hidden layers are left alone. visible_idx is in top-down order. It
	 * returns false when fewer than two layers are visible.
	 */
	public static boolean mergeVisible(int cur_layer_idx) {
		// at visible layer, make index list
		List<Integer> visible_idx = new ArrayList<Integer>();
		for (int i = layer_list.size() - 1; i >= 0; i--) {
			if (layer_list.get(i).is_view) {
				visible_idx.add(i);
			}
		}
		if (visible_idx.size() < 2) {
			visible_idx.clear();
			return false;
		}

		for (int y = 0; y < size[1]; y++) {
			for (int x = 0; x < size[0]; x++) {
				int fore_layer_idx = visible_idx.get(0);
				PxWorkBoard.LAYER l = PxWorkBoard.layer_list.get(fore_layer_idx);
				int fore_C = l.data[x][y];
				l.data[x][y] = 0; // 0x00,0x000000;

				// Only the middle visible layers are handled here; with exactly two visible layers
				// this loop does not run.
				for (int i = 1; i < visible_idx.size() - 1; i++) {
					int idx = visible_idx.get(i);
					PxWorkBoard.LAYER l2 = PxWorkBoard.layer_list.get(idx);
					int c = l2.data[x][y];
					fore_C = MileNoColor.colorBlendForLayer(fore_C, c);
					l2.data[x][y] = 0; // 0x00,0x000000;
				}

				int idx = visible_idx.get(visible_idx.size() - 1);
				PxWorkBoard.LAYER l2 = PxWorkBoard.layer_list.get(idx);

				l2.data[x][y] = MileNoColor.colorBlendForLayer(fore_C, l2.data[x][y]); // store at tail layer.
			}
		}

		// The merged layer object is swapped into the current position. With three visible layers
		// and current index 2, the result built in layer 0 moves to position 2 and the emptied
		// layer moves to 0.
		int idx = visible_idx.get(visible_idx.size() - 1);
		if (idx != PxWorkBoard._cur_layer_idx) {
			Collections.swap(PxWorkBoard.layer_list, idx, PxWorkBoard._cur_layer_idx);
		}
		PxWorkBoard.changeCurrentLayer(cur_layer_idx);
		visible_idx.clear();

		return true;
	}

	/**
	 * Composites every layer, visible or not, from the top down into layer 0, zeroing the others.
	 */
	public static void mergeAll(int cur_layer_idx) {
		int head_idx = layer_list.size() - 1;

		for (int y = 0; y < size[1]; y++) {
			for (int x = 0; x < size[0]; x++) {
				PxWorkBoard.LAYER l = PxWorkBoard.layer_list.get(head_idx);
				int fore_C = l.data[x][y];
				l.data[x][y] = 0; // 0x00,0x000000;
				int back_C = 0;
				int idx = 0;
				// The loop stops before index 0, leaving idx at 0, so the final blend below writes
				// into the bottom layer.
				for (idx = head_idx - 1; idx > 0; idx--) {
					PxWorkBoard.LAYER l2 = PxWorkBoard.layer_list.get(idx);
					back_C = l2.data[x][y];
					fore_C = MileNoColor.colorBlendForLayer(fore_C, back_C);
					l2.data[x][y] = 0;
				}
				PxWorkBoard.LAYER l2 = PxWorkBoard.layer_list.get(idx);
				l2.data[x][y] = MileNoColor.colorBlendForLayer(fore_C, l2.data[x][y]);
			}
		}
		// The merged bottom layer is made visible and then swapped into the current position, as
		// in mergeVisible.
		layer_list.get(0).is_view = true;

		if (PxWorkBoard._cur_layer_idx != 0) {
			Collections.swap(PxWorkBoard.layer_list, 0, PxWorkBoard._cur_layer_idx);
		}
		PxWorkBoard.changeCurrentLayer(cur_layer_idx);
	}

	/**
	 * Index-mode version of mergeDown. colorBlendByIndex takes (below, upper), the reverse of the
	 * full-colour call, and the upper layer is emptied to -1.
	 */
	public static boolean mergeDownByIndex(int idx) {
		if (idx == 0) {
			return false;
		}

		PxWorkBoard.LAYER layer_1 = layer_list.get(idx - 1);
		PxWorkBoard.LAYER layer_2 = layer_list.get(idx - 0);

		int[][] below_layer = layer_1.data;
		int[][] upper_layer = layer_2.data;

		for (int i = 0; i < size[1]; i++) {
			for (int j = 0; j < size[0]; j++) {
				// set Blend color at below_layer
				below_layer[j][i] = MileNoColor.colorBlendByIndex(below_layer[j][i], upper_layer[j][i]); // blending below layer & upper layer
				upper_layer[j][i] = -1; // completely erase
			}
		}
		PxWorkBoard.layer_list.get(idx - 1).is_view = true;
		PxWorkBoard.changeCurrentLayer(idx - 1);
		return true;
	}

	/**
	 * Index-mode version of mergeVisible: it merges with colorBlendByIndex(lower, upper) and
	 * clears the source cells to -1.
	 */
	public static boolean mergeVisibleByIndex(int cur_layer_idx) {
		// at visible layer, make index list
		List<Integer> visible_idx = new ArrayList<Integer>();
		for (int i = layer_list.size() - 1; i >= 0; i--) {
			if (layer_list.get(i).is_view) {
				visible_idx.add(i);
			}
		}
		if (visible_idx.size() < 2) {
			visible_idx.clear();
			return false;
		}

		for (int y = 0; y < size[1]; y++) {
			for (int x = 0; x < size[0]; x++) {
				int fore_layer_idx = visible_idx.get(0);
				PxWorkBoard.LAYER l = PxWorkBoard.layer_list.get(fore_layer_idx);
				int fore_C = l.data[x][y];
				l.data[x][y] = -1; // empty index

				for (int i = 1; i < visible_idx.size() - 1; i++) {
					int idx = visible_idx.get(i);
					PxWorkBoard.LAYER l2 = PxWorkBoard.layer_list.get(idx);
					int c = l2.data[x][y];
					fore_C = MileNoColor.colorBlendByIndex(c, fore_C);
					l2.data[x][y] = -1; // empty index
				}

				int idx = visible_idx.get(visible_idx.size() - 1);
				PxWorkBoard.LAYER l2 = PxWorkBoard.layer_list.get(idx);

				l2.data[x][y] = MileNoColor.colorBlendByIndex(l2.data[x][y], fore_C); // store at tail layer.
			}
		}

		int idx = visible_idx.get(visible_idx.size() - 1);
		if (idx != PxWorkBoard._cur_layer_idx) {
			Collections.swap(PxWorkBoard.layer_list, idx, PxWorkBoard._cur_layer_idx);
		}
		PxWorkBoard.changeCurrentLayer(cur_layer_idx);
		visible_idx.clear();

		return true;
	}

	/**
	 * Index-mode version of mergeAll: every layer is folded into layer 0 and the others are
	 * emptied to -1.
	 */
	public static void mergeAllByIndex(int cur_layer_idx) {
		int head_idx = layer_list.size() - 1;

		for (int y = 0; y < size[1]; y++) {
			for (int x = 0; x < size[0]; x++) {
				PxWorkBoard.LAYER l = PxWorkBoard.layer_list.get(head_idx);
				int fore_C = l.data[x][y];
				l.data[x][y] = -1; // empty index
				int back_C = 0;
				int idx = 0;
				// As in mergeAll, idx ends at 0, so layer 0 receives the final blend.
				for (idx = head_idx - 1; idx > 0; idx--) {
					PxWorkBoard.LAYER l2 = PxWorkBoard.layer_list.get(idx);
					back_C = l2.data[x][y];
					fore_C = MileNoColor.colorBlendByIndex(back_C, fore_C);
					l2.data[x][y] = -1;
				}
				PxWorkBoard.LAYER l2 = PxWorkBoard.layer_list.get(idx);
				l2.data[x][y] = MileNoColor.colorBlendByIndex(l2.data[x][y], fore_C);
			}
		}

		layer_list.get(0).is_view = true;

		if (PxWorkBoard._cur_layer_idx != 0) {
			Collections.swap(PxWorkBoard.layer_list, 0, PxWorkBoard._cur_layer_idx);
		}
		PxWorkBoard.changeCurrentLayer(cur_layer_idx);
	}

	/**
	 * Swaps the layer with the one above it, makes the moved layer visible and current, and
	 * refuses the top layer. cur_layer_idx must be in range.
	 */
	public static boolean moveUpLayer(int cur_layer_idx) {
		if (cur_layer_idx == PxWorkBoard.layer_list.size() - 1) {
			return false;
		}
		Collections.swap(PxWorkBoard.layer_list, cur_layer_idx, cur_layer_idx + 1);
		PxWorkBoard.layer_list.get(cur_layer_idx + 1).is_view = true;
		PxWorkBoard.changeCurrentLayer(cur_layer_idx + 1);
		return true;
	}

	/**
	 * Swaps the layer with the one below it, makes it visible and current, and refuses layer 0.
	 */
	public static boolean moveDownLayer(int cur_layer_idx) {
		if (cur_layer_idx == 0) {
			return false;
		}
		Collections.swap(PxWorkBoard.layer_list, cur_layer_idx, cur_layer_idx - 1);
		PxWorkBoard.layer_list.get(cur_layer_idx - 1).is_view = true;
		PxWorkBoard.changeCurrentLayer(cur_layer_idx - 1);
		return true;
	}

	public static enum ImageResult {
		SUCCESS, NO_DATA, SMALL_SIZE, SAME_REGION, SHORT_MEMORY
	};

	/**
	 * Need_Invalidate means the bitmap was already updated pixel by pixel.
	 * Neee_Sync_and_Invalidate means the layers changed wholesale and the bitmap was not touched.
	 */
	public static enum resultWork {
		Nothing, Failed, Need_Invalidate, Neee_Sync_and_Invalidate
	};

	/**
	 * Nearest-neighbour rescale of every layer, where target x reads source (int)(x / rate_x).
	 * Growing 32 to 64 gives a rate of 2, so x = 5 reads 2; shrinking 32 to 16 gives 0.5, so x = 5
	 * reads 10.
	 */
	public static ImageResult resizeImage(int xx, int yy) {
		if (xx < MIN_WIDTH || yy < MIN_HEIGHT) {
			PxUtil.log("resizeImage: Small region, so Do nothing!" + xx + ", " + yy);
			return ImageResult.SMALL_SIZE;
		}

		int width = PxWorkBoard.size[0];
		int height = PxWorkBoard.size[1];

		if ((width == xx && height == yy)) { // nothing to change
			PxUtil.log("resizeImage: Same size, so Do nothing!");
			return ImageResult.SAME_REGION;
		}

		float rate_x = (float) xx / (float) width;
		float rate_y = (float) yy / (float) height;

		for (int layer_idx = 0; layer_idx < layer_list.size(); layer_idx++) {

			int[][] new_data = new int[xx][yy];
			if (new_data == null) {
				PxUtil.logError("Memory is short!!!");
				return ImageResult.SHORT_MEMORY;
			}

			LAYER layer = layer_list.get(layer_idx);

			// make new image
			for (int y = 0; y < yy; y++) {
				for (int x = 0; x < xx; x++) {
					new_data[x][y] = layer.data[(int) ((float) x / rate_x)][(int) ((float) y / rate_y)];
				}
			}

			layer.data = new_data;
		}

		// The layer arrays were all replaced, so work_board has to be re-pointed or it would keep
		// writing into the discarded array.
		work_board = layer_list.get(_cur_layer_idx).data;
		setBoardSize(xx, yy);
		// set pointer for clipboard
		MileNoWorkClipboard.work_data.work_board = layer_list.get(0).data;
		MileNoWorkClipboard.work_data.m_temp_layer_1 = layer_list.get(1).data;
		MileNoWorkClipboard.work_data.m_temp_layer_2 = layer_list.get(2).data;

		return ImageResult.SUCCESS;
	}

	/**
	 * Changes the canvas size without scaling. Each layer is first filled with the mode's empty
	 * value, then the old image is copied in at an offset chosen by anc. Only the minimum size is
	 * checked.
	 */
	public static ImageResult resizeCanvas(int xx, int yy, int anc) {
		if (xx < MIN_WIDTH || yy < MIN_HEIGHT) {
			PxUtil.log("resizeCanvas: Small region, so Do nothing!" + xx + ", " + yy);
			return ImageResult.SMALL_SIZE;
		}

		int width = PxWorkBoard.size[0];
		int height = PxWorkBoard.size[1];

		if ((width == xx && height == yy)) { // nothing to change
			PxUtil.log("resizeCanvas: Same size, so Do nothing!");
			return ImageResult.SAME_REGION;
		}

		for (int layer_idx = 0; layer_idx < layer_list.size(); layer_idx++) {

			int[][] new_data = new int[xx][yy];
			if (new_data == null) {
				PxUtil.log("[FATAL ERROR] resizeCanvas: memory short?");
				return ImageResult.SHORT_MEMORY;
			}

			// paint transparent
			if (!MileNoWorkClipboard.work_data.isIndexColor()) { // fullcolor
				for (int y = 0; y < yy; y++) {
					for (int x = 0; x < xx; x++) {
						new_data[x][y] = 0;
					}
				}

			} else { // index color
				for (int y = 0; y < yy; y++) {
					for (int x = 0; x < xx; x++) {
						new_data[x][y] = -1;
					}
				}

			}

			// anchor: placement of the old image inside the new canvas
			int dst_x = 0;
			int dst_y = 0;
			// Values 0 to 2 pin the image to the top edge, 3 to 5 centre it vertically and 6 to 8
			// pin it to the bottom; within each row the image sits right, centred and left. Any
			// other value leaves the offset at (0, 0). Growing from 32 to 40 with anchor 4 gives
			// dst_x 4; shrinking from 40 to 32 gives -4, so old columns 0 to 3 are dropped.
			switch (anc) {
			case 0:
				dst_x = (xx - width);
				dst_y = 0;
				break;
			case 1:
				dst_x = ((xx - width) / 2);
				dst_y = 0;
				break;
			case 2:
				dst_x = 0;
				dst_y = 0;
				break;
			case 3:
				dst_x = (xx - width);
				dst_y = ((yy - height) / 2);
				break;
			case 4:
				dst_x = ((xx - width) / 2);
				dst_y = ((yy - height) / 2);
				break;
			case 5:
				dst_x = 0;
				dst_y = ((yy - height) / 2);
				break;
			case 6:
				dst_x = (xx - width);
				dst_y = (yy - height);
				break;
			case 7:
				dst_x = ((xx - width) / 2);
				dst_y = (yy - height);
				break;
			case 8:
				dst_x = 0;
				dst_y = (yy - height);
				break;
			}

			LAYER layer = layer_list.get(layer_idx);

			// make new image
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {

					int dx = dst_x + x;
					int dy = dst_y + y;

					// Source pixels that fall outside the new canvas, which happens when it
					// shrinks, are dropped.
					if (dx < 0 || dx >= xx || dy < 0 || dy >= yy) {
						continue;
					}

					new_data[dx][dy] = layer.data[x][y];
				}
			}
			layer.data = new_data;
		}

		// Same re-pointing of work_board and the clipboard arrays as in resizeImage.
		work_board = layer_list.get(_cur_layer_idx).data;
		setBoardSize(xx, yy);
		// set pointer for clipboard
		MileNoWorkClipboard.work_data.work_board = layer_list.get(0).data;
		MileNoWorkClipboard.work_data.m_temp_layer_1 = layer_list.get(1).data;
		MileNoWorkClipboard.work_data.m_temp_layer_2 = layer_list.get(2).data;

		return ImageResult.SUCCESS;
	}

	// start_x,start_y = to decide the part of the image cropping
	public static ImageResult cropCanvas(int start_x, int start_y, int xx, int yy) {
		// Copies the xx × yy window starting at (start_x, start_y). Window cells outside the old
		// board become the mode's empty value, so the window may extend past the edges.
		if (xx < MIN_WIDTH || yy < MIN_HEIGHT) {
			PxUtil.log("cropCanvas: Small region, so Do nothing!" + xx + ", " + yy);
			return ImageResult.SMALL_SIZE;
		}

		int width = PxWorkBoard.size[0];
		int height = PxWorkBoard.size[1];

		// Nothing happens only when the window starts at (0, 0) and has the current size.
		if ((start_x == 0 && start_y == 0) && (width == xx && height == yy)) { // nothing to change
			PxUtil.log("cropCanvas: Same size, so Do nothing!");
			return ImageResult.SAME_REGION;
		}

		// 최대 3개까지
		for (int layer_idx = 0; layer_idx < 3; layer_idx++) {
			// Only layers 0, 1 and 2 are rebuilt, matching the three layers createWorkBoard
			// creates.
			int[][] new_data = new int[xx][yy];
			if (new_data == null) {
				PxUtil.log("[FATAL ERROR] resizeCanvas: memory short? : #" + layer_idx);
				return ImageResult.SHORT_MEMORY;
			}

			LAYER layer = layer_list.get(layer_idx);

			// make new image
			for (int y = 0; y < yy; y++) {
				for (int x = 0; x < xx; x++) {

					int dx = start_x + x;
					int dy = start_y + y;

					if (dx < 0 || dy < 0 || dx >= width || dy >= height) {
						// paint transparent
						if (!MileNoWorkClipboard.work_data.isIndexColor()) {
							new_data[x][y] = 0;
						} else {
							new_data[x][y] = -1;
						}
						continue;
					}

					new_data[x][y] = layer.data[dx][dy];
				}
			}
			layer.resizeData(new_data);
		}

		// work_board and the clipboard arrays are re-pointed to the cropped arrays, as in
		// resizeImage.
		work_board = layer_list.get(_cur_layer_idx).data;
		setBoardSize(xx, yy);
		// set pointer for clipboard
		MileNoWorkClipboard.work_data.work_board = layer_list.get(0).data;
		MileNoWorkClipboard.work_data.m_temp_layer_1 = layer_list.get(1).data;
		MileNoWorkClipboard.work_data.m_temp_layer_2 = layer_list.get(2).data;

		return ImageResult.SUCCESS;
	}

	/**
	 * Shifts one layer with wrap-around: content moves right by move_pixel_x and down by
	 * move_pixel_y, and what leaves one edge comes back at the opposite edge.
	 */
	public static void shiftNow(int layer_idx, int move_pixel_x, int move_pixel_y) {
		// Results go into a separate buffer first, so no read sees a value already moved by this
		// shift.
		int[][] shifted_data = new int[getBoardSize(0)][getBoardSize(1)];

		// wrap-around shift
		for (int x = 0; x < getBoardSize(0); x++) {
			// Adding two widths keeps the sum non-negative while move_pixel_x is at most twice the
			// width. With width 32 and a shift of 3, x = 0 reads (64 - 3 + 0) % 32 = 29.
			int px = (getBoardSize(0) - move_pixel_x + getBoardSize(0) + x) % getBoardSize(0);
			for (int y = 0; y < getBoardSize(1); y++) {
				int py = (getBoardSize(1) - move_pixel_y + getBoardSize(1) + y) % getBoardSize(1);
				shifted_data[x][y] = PxWorkBoard.getLayerPixel(layer_idx, px, py);
			}
		}
		// Writes go back through setLayerPixel, which in index mode folds any negative value to
		// -1.
		for (int x = 0; x < getBoardSize(0); x++) {
			for (int y = 0; y < getBoardSize(1); y++) {
				PxWorkBoard.setLayerPixel(layer_idx, x, y, shifted_data[x][y]);
			}
		}
	}
}
