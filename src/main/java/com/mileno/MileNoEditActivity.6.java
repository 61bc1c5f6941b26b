package com.mileno;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import com.config.Def;
import com.config.PinchAction;
import com.config.MileNoConfig;
import com.config.PxUtil;
import com.data.EditList;
import com.data.MileNoWorkClipboard;
import com.data.PxTrueColorPalette;
import com.frame.project.CFillColorFaster;
import com.heatonhead.fingerart.pro.R;

public class MileNoEditActivity extends Activity
	{
	
	public static MileNoEditActivity static_cls;
	private workBoard canvas_view = null;
	private EditList edit_list = null;
	private LayerPreView layer_preview = null;
	private int pp_page_num = 0;
	// gradient start / middle / end colors of each palette page (indexed by page number - 1)
	private int[] pp_page_start_color = { Color.argb(255, 0, 0, 0), Color.argb(255, 0, 0, 0), Color.argb(255, 255, 0, 0),
			Color.argb(255, 0, 0, 0), Color.argb(255, 0, 255, 0), Color.argb(255, 0, 0, 0), Color.argb(255, 0, 0, 255) };
	private int[] pp_page_middle_color = { Color.argb(255, 191, 191, 191), Color.argb(255, 255, 0, 0),
			Color.argb(255, 255, 255, 0), Color.argb(255, 0, 255, 0), Color.argb(255, 0, 255, 255),
			Color.argb(255, 0, 0, 255), Color.argb(255, 255, 0, 255) };
	private int[] pp_page_end_color = { Color.argb(255, 255, 255, 255), Color.argb(255, 255, 255, 255),
			Color.argb(255, 255, 255, 255), Color.argb(255, 255, 255, 255), Color.argb(255, 255, 255, 255),
			Color.argb(255, 255, 255, 255), Color.argb(255, 255, 255, 255) };
	private PaletteColorBtn _palette_btns = null;
	CFillColorFaster fill_color_faster = null;
	
	private boolean applyTrueColorTopButtonSet()
		{
		if (_palette_btns == null)
			{
			PxUtil.logWarning("[CHECK THIS] I want to know really when this situation is happened!>>> m_color_btns==null");
			return false;
			}
		PxTrueColorPalette palette_set = MileNoWorkClipboard.work_data.m_true_color_palette_set;
		// An unused page leaves the buttons untouched and reports false.
		if (!palette_set.isPageUsed(pp_page_num))
			return false;
		// The loop stops at whichever runs out first, the buttons or the page's colors.
		for (int index = 0; index < _palette_btns.getButtonCount()
				&& palette_set.palette_pages[pp_page_num].colorCount() > index; index++)
			{
			int color = palette_set.palette_pages[pp_page_num].getColor(index);
			MileNoColor.setPaletteColor(index, color);
			PaletteColorBtn.Btn palette_btn = _palette_btns.getBtn(index);
			if (palette_btn != null && palette_btn.btn != null)
				palette_btn.btn.setBackgroundColor(color);
			else
				PxUtil.log("applyTrueColorTopButtonSet > button is null : #" + index);
			}
		return true;
		}
	
	private void setPaletteForPro()
		{
		if (!MileNoWorkClipboard.work_data.isTruePaletteFor256ColorTable())
			{
			// Pages are numbered from 1, so page N reads entry N - 1 of the start, middle and end
			// color arrays. Seven entries means only pages 1 to 7 are valid here.
			colorPageSet(MileNoColor.getRFromColor(pp_page_start_color[pp_page_num - 1]),
					MileNoColor.getGFromColor(pp_page_start_color[pp_page_num - 1]),
					MileNoColor.getBFromColor(pp_page_start_color[pp_page_num - 1]),
					MileNoColor.getRFromColor(pp_page_middle_color[pp_page_num - 1]),
					MileNoColor.getGFromColor(pp_page_middle_color[pp_page_num - 1]),
					MileNoColor.getBFromColor(pp_page_middle_color[pp_page_num - 1]),
					MileNoColor.getRFromColor(pp_page_end_color[pp_page_num - 1]),
					MileNoColor.getGFromColor(pp_page_end_color[pp_page_num - 1]),
					MileNoColor.getBFromColor(pp_page_end_color[pp_page_num - 1]));
			}
		else
			{
			// Each call fills a count of entries starting at an index. Page 4's first range covers
			// 0..7 and its second covers 7..15, so the second call overwrites the shared index 7.
			// The same overlap happens at 23 on pages 4 to 6.
			if (pp_page_num == 4)
				{
				MileNoColor.setColor(0, 8, 0, 0, 0, 255, 0, 0);
				MileNoColor.setColor(7, 9, 255, 0, 0, 255, 255, 255);
				MileNoColor.setColor(16, 8, 255, 0, 0, 255, 255, 0);
				MileNoColor.setColor(23, 9, 255, 255, 0, 255, 255, 255);
				}
			else if (pp_page_num == 5)
				{
				MileNoColor.setColor(0, 8, 255, 255, 0, 0, 255, 0);
				MileNoColor.setColor(7, 9, 0, 255, 0, 0, 0, 0);
				MileNoColor.setColor(16, 8, 255, 255, 255, 0, 255, 0);
				MileNoColor.setColor(23, 9, 0, 255, 0, 0, 255, 255);
				}
			else if (pp_page_num == 6)
				{
				MileNoColor.setColor(0, 8, 255, 255, 255, 0, 255, 255);
				MileNoColor.setColor(7, 9, 0, 255, 255, 0, 0, 0);
				MileNoColor.setColor(16, 8, 0, 255, 255, 0, 0, 255);
				MileNoColor.setColor(23, 9, 0, 0, 255, 255, 255, 255);
				}
			else if (pp_page_num == 7)
				{
				MileNoColor.setColor(0, 8, 255, 255, 255, 255, 0, 255);
				MileNoColor.setColor(7, 9, 255, 0, 255, 0, 0, 0);
				MileNoColor.setColor(16, 8, 255, 0, 255, 255, 0, 0);
				MileNoColor.setColor(24, 8, 0, 0, 255, 0, 0, 0);
				}
			// Entries 32..63 are cleared to black. These pages define only the first 32 colors.
			MileNoColor.setColor(32, 32, 0, 0, 0, 0, 0, 0);
			// The buttons must be repainted from MileNoColor after it changes, or they keep showing
			// the previous page.
			syncTopColorButtonsByMileNoColor();
			}
		}
	
	// builds the default palette: gray, red, green and blue ramps followed by seven hue ranges
	private void colorSet(int step, int max_color)
		{
		MileNoColor.setMaxColor(max_color);
		MileNoColor.setColor(0, step, 0, 0, 0, 255, 255, 255);
		MileNoColor.setColor(step * 1, step, 32, 0, 0, 255, 0, 0);
		MileNoColor.setColor(step * 2, step, 0, 32, 0, 0, 255, 0);
		int blue_start = step * 3;
		MileNoColor.setColor(blue_start, step, 0, 0, 32, 0, 0, 255);
		int hue_start = blue_start + step;
		// With step 8 and max_color 64, hue_start is 32 and hue_step is (64 - 32) / 7 = 4. The hue
		// ranges then start at 32, 36, 40, 44, 48 and 52.
		int hue_step = (max_color - hue_start) / 7;
		MileNoColor.setColor(hue_start + hue_step * 0, hue_step, 255, 255, 70, 255, 50, 50);
		MileNoColor.setColor(hue_start + hue_step * 1, hue_step, 255, 70, 70, 255, 50, 255);
		MileNoColor.setColor(hue_start + hue_step * 2, hue_step, 255, 70, 255, 50, 50, 255);
		MileNoColor.setColor(hue_start + hue_step * 3, hue_step, 70, 70, 255, 50, 255, 255);
		MileNoColor.setColor(hue_start + hue_step * 4, hue_step, 70, 255, 255, 50, 255, 50);
		MileNoColor.setColor(hue_start + hue_step * 5, hue_step, 70, 255, 70, 255, 255, 50);
		// last_start is 56, and the final range takes the remaining 64 - 56 = 8 entries. This
		// absorbs the remainder that the integer division dropped, so every entry up to max_color
		// is written.
		int last_start = hue_start + hue_step * 6;
		MileNoColor.setColor(last_start, max_color - last_start, 255, 241, 222, 207, 164, 103);
		// The finished palette is copied into the user palette so both hold the same colors.
		for (int index = 0; index < MileNoColor.getMaxColor(); index++)
			MileNoConfig.setUserPalette(index, MileNoColor.getPaletteColor(index));
		}
	
	private void colorSetByPxPalette(int max_color)
		{
		MileNoColor.setMaxColor(max_color);
		// The count is clamped to the shorter of the two, so a palette shorter than max_color
		// leaves the tail entries unchanged instead of overrunning.
		int count = Math.min(max_color, MileNoWorkClipboard.work_data.palette.m_palette.length);
		for (int index = 0; index < count; index++)
			MileNoColor.setPaletteColor(index, MileNoWorkClipboard.work_data.palette.m_palette[index].c);
		}
	
	private void colorSetByTrueColor(int max_color)
		{
		MileNoColor.setMaxColor(max_color);
		PxTrueColorPalette palette_set = MileNoWorkClipboard.work_data.m_true_color_palette_set;
		int count = Math.min(max_color, palette_set.palette_pages[0].colorCount());
		for (int index = 0; index < count; index++)
			MileNoColor.setPaletteColor(index, palette_set.palette_pages[0].getColor(index));
		}
	
	private void syncTopColorButtonsByMileNoColor()
		{
		for (int index = 0; index < MileNoColor.getMaxColor(); index++)
			{
			PaletteColorBtn.Btn palette_btn = _palette_btns.getBtn(index);
			if (palette_btn != null && palette_btn.btn != null)
				palette_btn.btn.setBackgroundColor(MileNoColor.getPaletteColor(index));
			else
				PxUtil.log("syncTopColorButtonsByMileNoColor > button is null : #" + index);
			}
		}
	
	private void makeTopColorButtons()
		{
		boolean index_color = MileNoWorkClipboard.work_data.isIndexColor();
		int half_columns = 8;
		int color_count = 64;
		if (index_color)
			{
			// A 16-entry indexed palette uses 8 columns, giving 16 / 8 = 2 rows. Every other case
			// uses 16 columns, giving 64 / 16 = 4 rows.
			if (MileNoWorkClipboard.work_data.palette.m_palette.length == 16)
				{
				half_columns = 4;
				color_count = 16;
				}
			colorSetByPxPalette(color_count);
			}
		else if (MileNoWorkClipboard.work_data.m_true_color_palette_set != null
				&& MileNoWorkClipboard.work_data.m_true_color_palette_set.getPageCount() > 0)
			{
			colorSetByTrueColor(64);
			}
		else
			{
			colorSet(8, 64);
			}
		View view = findViewById(R.id.pxdotedit_color_picker_layout_id);
		LinearLayout layout = (LinearLayout) view;
		int columns = half_columns * 2;
		// The row count depends on the max color set by the branch above, so the palette must be
		// filled before this line.
		int rows = MileNoColor.getMaxColor() / columns;
		view.getWidth();
		// This needs the layout to be measured already. An unmeasured view reports height 0, which
		// gives rows of zero height.
		int row_height = view.getHeight() / rows;
		view.getWidth();
		_palette_btns = new PaletteColorBtn(rows * columns);
		int btn_index = 0;
		for (int row = 0; row < rows; row++)
			{
			LinearLayout row_layout = new LinearLayout(this);
			LinearLayout.LayoutParams row_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, row_height);
			row_layout.setOrientation(LinearLayout.HORIZONTAL);
			row_layout.setPadding(0, 0, 0, 0);
			row_layout.setBackgroundColor(-10130835);
			row_layout.setLayoutParams(row_params);
			for (int column = 0; column < columns; column++)
				{
				CheckBox box = new CheckBox(this);
				// The larger selection drawable is used only for the 16-color indexed grid, which
				// has bigger cells.
				if (MileNoWorkClipboard.work_data.isIndexColor()
						&& MileNoWorkClipboard.work_data.palette.m_palette.length == 16)
					box.setButtonDrawable(R.drawable.color_pal_sel_large);
				else
					box.setButtonDrawable(R.drawable.color_pal_sel);
				_palette_btns.createBtn(btn_index, 0, box);
				LinearLayout.LayoutParams box_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
				box_params.gravity = Gravity.CENTER;
				box_params.setMargins(2, 2, 2, 2);
				box.setBackgroundColor(MileNoColor.getPaletteColor(btn_index));
				box.setLayoutParams(box_params);
				row_layout.addView(box);
				// the button id is its palette index
				box.setId(btn_index);
				box.setOnClickListener(top_color_button_listener);
				box.setOnLongClickListener(top_color_button_long_listener);
				btn_index++;
				}
			layout.addView(row_layout);
			}
		}
	
	private void workBoardScroll()
		{
		float start_x = MileNoConfig.work_board_start_screen[0];
		float start_y = MileNoConfig.work_board_start_screen[1];
		float dir_x = PinchAction.result_normal[0];
		float dir_y = PinchAction.result_normal[1];
		// Each direction component is clamped to [-1, 1], so one scroll moves each axis by at most
		// result_value.
		if (dir_x > 1.0F)
			dir_x = 1.0F;
		else if (dir_x < -1.0F)
			dir_x = -1.0F;
		if (dir_y > 1.0F)
			dir_y = 1.0F;
		else if (dir_y < -1.0F)
			dir_y = -1.0F;
		MileNoConfig.work_board_start_screen[0] = start_x + dir_x * PinchAction.result_value;
		MileNoConfig.work_board_start_screen[1] = start_y + dir_y * PinchAction.result_value;
		// Scrolling can push the board off screen, so the bounds are re-applied after every move.
		checkOutOfBoundWork();
		}
	
	// keeps at least part of the board inside the middle 30%..70% of the screen
	private void checkOutOfBoundWork()
		{
		float left = MileNoConfig.work_board_start_screen[0];
		float top = MileNoConfig.work_board_start_screen[1];
		float right = MileNoConfig.work_board_start_screen[0] + MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(0);
		float bottom = MileNoConfig.work_board_start_screen[1] + MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(1);
		float min_x = MileNoConfig.screen_size[0] * 0.3F;
		float min_y = MileNoConfig.screen_size[1] * 0.3F;
		float max_x = MileNoConfig.screen_size[0] * 0.7F;
		float max_y = MileNoConfig.screen_size[1] * 0.7F;
		// If the board's right edge is left of 30% of the screen, it is shifted so that edge sits
		// exactly at 30%. For example, on a 1000 px screen with a 400 px board, start becomes 300
		// - 400 = -100.
		if (right < min_x)
			MileNoConfig.work_board_start_screen[0] = min_x - MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(0);
		else if (left > max_x)
			MileNoConfig.work_board_start_screen[0] = max_x;
		if (bottom < min_y)
			MileNoConfig.work_board_start_screen[1] = min_y - MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(1);
		else if (top > max_y)
			MileNoConfig.work_board_start_screen[1] = max_y;
		}
	
	private void centerToObject()
		{
		MileNoConfig.workboard_apply_scale = MileNoConfig.getWorkboardViewFitScaleToScreen();
		DotLineArray.SetCheckDistance(MileNoConfig.getGridSize());
		MileNoConfig.work_board_start_screen[0] = 0.0F;
		MileNoConfig.work_board_start_screen[1] = 0.0F;
		if (canvas_view != null)
			canvas_view.invalidate();
		}
	
	// scales the board around the center of the work view
	private void editViewScale(boolean increase, float amount)
		{
		float center_x = MileNoConfig.work_view[0] * 0.5F;
		float center_y = MileNoConfig.work_view[1] * 0.5F;
		// The board point under the view center must be read with the old scale, before line 288
		// changes it. That point is then placed back at the center, so zooming keeps it fixed.
		float board_x = (center_x - MileNoConfig.work_board_start_screen[0]) / MileNoConfig.workboard_apply_scale;
		float board_y = (center_y - MileNoConfig.work_board_start_screen[1]) / MileNoConfig.workboard_apply_scale;
		MileNoConfig.workboard_apply_scale = MileNoConfig.getScaleSize(increase, amount);
		// The scale is kept within 0.1..140 whatever getScaleSize returns.
		if (MileNoConfig.workboard_apply_scale > 140.0F)
			MileNoConfig.workboard_apply_scale = 140.0F;
		else if (MileNoConfig.workboard_apply_scale < 0.1F)
			MileNoConfig.workboard_apply_scale = 0.1F;
		// The check distance follows the grid size, which changes with the scale.
		DotLineArray.SetCheckDistance(MileNoConfig.getGridSize());
		MileNoConfig.work_board_start_screen[0] = MileNoConfig.work_view[0] * 0.5F
				- board_x * MileNoConfig.workboard_apply_scale;
		MileNoConfig.work_board_start_screen[1] = MileNoConfig.work_view[1] * 0.5F
				- board_y * MileNoConfig.workboard_apply_scale;
		// The bounds check runs after the re-centering, so clamping wins over keeping the center
		// point fixed.
		calcaulateShapeCheckR();
		checkOutOfBoundWork();
		if (canvas_view != null)
			canvas_view.invalidate();
		}
	
	public void setPreviewScale(float width, float height)
		{
		float preview_height = PxWorkBoard.getBoardSize(1) * MileNoConfig.preview_scale * MileNoConfig.preview_apply_scale;
		float preview_height_px = PxUtil.dpToPixel(static_cls, preview_height);
		float preview_width = PxWorkBoard.getBoardSize(0) * MileNoConfig.preview_scale * MileNoConfig.preview_apply_scale;
		float preview_width_px = PxUtil.dpToPixel(static_cls, preview_width);
		// The preview is sized to 30% of the view along the board's longer side. The current
		// preview size in pixels is scaled to that target: new = target * old / current. For
		// example, 600 px target against 300 px current doubles preview_scale.
		if (PxWorkBoard.getBoardSize(1) >= PxWorkBoard.getBoardSize(0))
			MileNoConfig.preview_scale = height * 0.3F * MileNoConfig.preview_scale / preview_height_px;
		else
			MileNoConfig.preview_scale = width * 0.3F * MileNoConfig.preview_scale / preview_width_px;
		}
	
	private void editPreviewScale(boolean increase)
		{
		// Changing the preview scale also turns the preview on, so the change is visible.
		MileNoConfig.show_preview = true;
		if (increase)
			MileNoConfig.preview_apply_scale += 0.1F;
		else
			MileNoConfig.preview_apply_scale -= 0.1F;
		if (MileNoConfig.preview_apply_scale > 10.0F)
			MileNoConfig.preview_apply_scale = 10.0F;
		else if (MileNoConfig.preview_apply_scale < 0.1F)
			MileNoConfig.preview_apply_scale = 0.1F;
		if (canvas_view != null)
			canvas_view.invalidate();
		}
	
	private void selectfillColor()
		{
		changeUIForSelectedMode(Def.EDWIN_MODE.FILL_COLOR);
		}
	
	private void selectMove()
		{
		changeUIForSelectedMode(Def.EDWIN_MODE.MOVE);
		}
	
	private void selectEraser()
		{
		changeUIForSelectedMode(Def.EDWIN_MODE.ERASE);
		}
	
	private void selectWork()
		{
		showMainToolBar(true, 0);
		showMiddleToolbar(true);
		changeUIForSelectedMode(Def.EDWIN_MODE.WORK);
		}
	
	private void createWorkBoard()
		{
		workBoard board = new workBoard(this);
		View view = findViewById(R.id.pxdotedit_work_board_layout_id);
		((LinearLayout) view).addView(board);
		// The board is sized to one pixel less than the view in each direction. work_view still
		// stores the full size.
		int width = view.getWidth() - 1;
		int height = view.getHeight() - 1;
		MileNoConfig.calculateWorkBoardSize(width, height);
		MileNoConfig.work_view[0] = view.getWidth();
		MileNoConfig.work_view[1] = view.getHeight();
		setPreviewScale(width, height);
		MileNoConfig.workboard_apply_scale = MileNoConfig.getWorkboardViewFitScaleToScreen();
		DotLineArray.SetCheckDistance(MileNoConfig.getGridSize());
		if (canvas_view != null)
			{
			// A second call replaces the earlier board view, and this log reports when that
			// happens.
			PxUtil.logError("[INFO] createWorkBoard> canvas_view != null.....    screen size : " + view.getWidth()
					+ ", " + view.getHeight());
			}
		canvas_view = board;
		canvas_view.syncWithBoard();
		canvas_view.createColorPicker();
		PxUtil.log("createWorkBoard> screen size : " + view.getWidth() + ", " + view.getHeight() + ", scale("
				+ MileNoConfig.workboard_apply_scale);
		}
	
	private void setResizedWorkBoard()
		{
		// The old bitmaps are recycled and nulled before resizing, so syncWithBoard rebuilds them
		// for the new size.
		canvas_view.destroyShapeBmp();
		if (canvas_view.board_bmp != null)
			{
			canvas_view.board_bmp.recycle();
			canvas_view.board_bmp = null;
			}
		if (canvas_view.base_bmp != null)
			{
			canvas_view.base_bmp.recycle();
			canvas_view.base_bmp = null;
			}
		View view = findViewById(R.id.pxdotedit_work_board_layout_id);
		int width = view.getWidth() - 1;
		int height = view.getHeight() - 1;
		MileNoConfig.calculateWorkBoardSize(width, height);
		MileNoConfig.work_view[0] = view.getWidth();
		MileNoConfig.work_view[1] = view.getHeight();
		setPreviewScale(width, height);
		MileNoConfig.workboard_apply_scale = MileNoConfig.getWorkboardViewFitScaleToScreen();
		DotLineArray.SetCheckDistance(MileNoConfig.getGridSize());
		canvas_view.syncWithBoard();
		// The layer preview recalculates its layout against the new board size before refreshing.
		layer_preview.makeCalculateInfo();
		layer_preview.refreshAll();
		PxUtil.log("setResizedWorkBoard> screen size : " + view.getWidth() + ", " + view.getHeight() + ", scale("
				+ MileNoConfig.workboard_apply_scale);
		}
	
	private void finishCanvasNow()
		{
		if (canvas_view == null)
			return;
		canvas_view.releaseRefBmp();
		// The finish flag is set before the bitmaps are recycled.
		canvas_view.now_finish_flag = true;
		canvas_view.destroyShapeBmp();
		if (canvas_view.board_bmp != null)
			{
			canvas_view.board_bmp.recycle();
			canvas_view.board_bmp = null;
			}
		if (canvas_view.base_bmp != null)
			{
			canvas_view.base_bmp.recycle();
			canvas_view.base_bmp = null;
			}
		canvas_view.destroyColorPicker();
		}
	
	// paints every pixel marked by the fill task, then releases the fill data
	private void fillNowFaster()
		{
		// Indexed images store the palette index in each pixel. True-color images store the color
		// itself.
		int color = MileNoWorkClipboard.work_data.isIndexColor() ? MileNoColor.getRealIndexOfPalette()
				: MileNoColor.getRealColor();
		int fill_count = 0;
		for (int y = 0; y < fill_color_faster.size[1]; y++)
			{
			for (int x = 0; x < fill_color_faster.size[0]; x++)
				{
				// Only cells the fill task marked are painted. The count is used only for the log.
				if (fill_color_faster.direction_checked[x][y] != null)
					{
					canvas_view.fillPixel(x, y, color);
					fill_count++;
					}
				}
			}
		// All filled pixels are recorded as one edit, closed after the last pixel.
		edit_list.endEdit();
		// The fill data is dropped so it can be collected. fill_color_faster is null after this,
		// so a new fill task is needed.
		fill_color_faster.direction_checked = null;
		fill_color_faster = null;
		hideProgBar();
		System.gc();
		canvas_view.invalidate();
		PxUtil.log("Total fill count '" + fill_count + "'");
		}
	
	private void runFillTask()
		{
		// Three null arguments are passed to the task.
		new FillTask().execute(new String[] { null, null, null });
		}
	
	private void selectBrushDlg()
		{
		SelectBrushDlg dlg = new SelectBrushDlg(this, DotBrush.curBrushType(), DotBrush.curBrushSize());
		// The dialog cannot be dismissed by cancel. It ends only through its callback.
		dlg.setCancelable(false);
		SelectBrushDlg.callback = new SelectBrushDlg.CALLBACK()
			{
			@Override
			public void OnFinishDlg(DotBrush.TYPE type, int size)
				{
				// An UNKNOWN type leaves the current brush unchanged.
				if (type != DotBrush.TYPE.UNKNOWN)
					MileNoEditActivity.this.changeBrushType_n_Size_n_Color(type, size);
				}
			};
		dlg.show();
		}
	
	private void changeBrushType_n_Size_n_Color(DotBrush.TYPE type, int size)
		{
		DotBrush.MakeBrush(type, size);
		// The color and opacity are applied after MakeBrush, so the new brush carries the current
		// color.
		DotBrush.setColorBrush(MileNoConfig.getCurrentColorOpacity(), MileNoColor.getCurColor());
		}
	}
