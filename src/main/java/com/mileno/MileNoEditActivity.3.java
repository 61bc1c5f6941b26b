package com.mileno;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import com.config.ActionPointManager;
import com.config.Def;
import com.config.MileNoConfig;
import com.config.PxUtil;
import com.data.EditList;
import com.data.MileNoWorkClipboard;
import com.heatonhead.fingerart.pro.R;
import com.evtatia.tools.log;

/**
 * Editor screen for the dot-art work board. Mode switches, layer clearing and layer merging all go
 * through here, and each one resets the edit history so undo cannot reach state from before the
 * change.
 */
public class MileNoEditActivity extends Activity{  
	interface CALLBACK_PROPACK_FEATURE { 
		void process();
	}
	
	
	private TextView tv_select_x = null; 
	private TextView tv_select_y = null; 
	private TextView tv_select_w = null; 
	private TextView tv_select_h = null; 
	
	private workBoard canvas_view = null;  
	
	private PxProgressDlg m_wait_progress_dlg = null; 
 
	private boolean _show_work_board_grid_revert 	= false; 
	
	private EditList 		edit_list = null;
	
	public  EditClipBoard 	edit_clip_board = null;
	public  SelectRegion 	select_region = null;
	public  DotBrush 		dot_brush = null;
	public  DotEraser		dot_eraser = null;
	
	private LayerPreView layer_preview = null;
	
	private int		m_old_opa_progress 	= 100;
    private View 	_custom16_right_side = null;
	
	private ActionPointManager _ap_manager = null;
	
	/**
	 * Stores the mode globally first, then sets the visibility of every panel for that mode. Later
	 * blocks can hide what earlier blocks showed, so the order of the blocks decides the final
	 * layout. The preview scale bar is shown only for non-colour-picker modes that no later block
	 * turns off.
	 */
	private void changeUIForSelectedMode(Def.EDWIN_MODE i_edit_mode) { 
		MileNoConfig.editor_mode = i_edit_mode;
		
		PxUtil.log("changeUIForSelectedMode [" + MileNoConfig.editor_mode + ", sub[" + MileNoConfig.editor_sub_mode);
		
		boolean 	is_preivew_update = false;
		
		// The top text bar replaces the top content bar only while the colour picker is open with
		// a sub-mode. A plain colour picker keeps the normal top bar.
		if(MileNoConfig.editor_mode == Def.EDWIN_MODE.COLOR_PICKER &&
			MileNoConfig.editor_sub_mode != Def.EDWIN_SUB_MODE.None) {
			
			findViewById(R.id.pxdotedit_topmenu_content_layout_id).setVisibility(View.INVISIBLE);
			findViewById(R.id.pxdotedit_topmenu_text_layout_id).setVisibility(View.VISIBLE);
		} else { 
			findViewById(R.id.pxdotedit_topmenu_content_layout_id).setVisibility(View.VISIBLE);
			findViewById(R.id.pxdotedit_topmenu_text_layout_id).setVisibility(View.INVISIBLE);
		}
		
		if(MileNoConfig.editor_mode == Def.EDWIN_MODE.COLOR_PICKER) { 
			findViewById(R.id.pxdotedit_color_picker_lowright_layout_id).setVisibility(View.VISIBLE);
	
			findViewById(R.id.pxdotedit_lowleft_layout_id).setVisibility(View.INVISIBLE);
			findViewById(R.id.pxdotedit_lowright_layout_id).setVisibility(View.INVISIBLE);
			
			hideShapeBarVisible();
			showSideToolbar(false);
			
			if(MileNoConfig.editor_sub_mode == Def.EDWIN_SUB_MODE.Background_Color) {
				findViewById(R.id.pxdotedit_open_color_picker_from_layout_board_id).setBackgroundColor(0);
				
				findViewById(R.id.pxdotedit_color_picker_background_layout_id).setVisibility(View.VISIBLE);

				findViewById(R.id.pxdotedit_color_picker_forground_color_id).setBackgroundColor(
					MileNoColor.getCurColor() );

				findViewById(R.id.pxdotedit_color_picker_transparent_layout_id).
					setVisibility(View.VISIBLE); 

			} else { 
				findViewById(R.id.pxdotedit_open_color_picker_from_layout_board_id).setBackgroundColor(0xFFF0F0FF);
				
				findViewById(R.id.pxdotedit_color_picker_background_layout_id).setVisibility(View.INVISIBLE);
				
				findViewById(R.id.pxdotedit_color_picker_transparent_layout_id).setVisibility(View.INVISIBLE);
				
				findViewById(R.id.pxdotedot_undo_redo_layout_id).setVisibility(View.INVISIBLE);
				findViewById(R.id.pxdotedit_side_toolbar_id).setVisibility(View.INVISIBLE);
			}
			
			// The pick cube exists only in colour-picker mode and is destroyed on every other mode
			// change.
			if(canvas_view != null) canvas_view.createPickCube();
		} else { 
			findViewById(R.id.pxdotedit_open_color_picker_from_layout_board_id).setBackgroundColor(0);

			findViewById(R.id.pxdotedit_color_picker_lowright_layout_id).setVisibility(View.INVISIBLE);
			
			if(MileNoConfig.editor_mode == Def.EDWIN_MODE.GRADIENT) { 
				findViewById(R.id.pxdotedit_lowleft_layout_id).setVisibility(View.INVISIBLE);
				findViewById(R.id.pxdotedit_lowright_layout_id).setVisibility(View.INVISIBLE);
				
				
				hideShapeBarVisible();
			} else { 
				findViewById(R.id.pxdotedit_lowleft_layout_id).setVisibility(View.VISIBLE);
				findViewById(R.id.pxdotedit_lowright_layout_id).setVisibility(View.VISIBLE);
			}
			
			findViewById(R.id.pxdotedot_undo_redo_layout_id).setVisibility(View.VISIBLE);
			findViewById(R.id.pxdotedit_side_toolbar_id).setVisibility(View.VISIBLE);
			
			if(canvas_view != null) canvas_view.destroyPickCube();
			
			is_preivew_update = true;
		}
		
		if(MileNoConfig.editor_mode == Def.EDWIN_MODE.WORK) { 
			if(_show_work_board_grid_revert) { 
				_show_work_board_grid_revert = false;
				setWorkGrid(false);
			}
			
			showSideToolbar(MileNoConfig.show_side_toolbar); 
			findViewById(R.id.pxdotedot_color_sample_layout_id).setBackgroundColor(0xFFF0F0FF);
			hideShapeBarVisible();
			
			// Indexed-colour images have no opacity controls. For other images the opacity row
			// follows the checkbox's current state.
			if(MileNoWorkClipboard.work_data.isIndexColor() == true) { 
				allOpacityToolbarInvisible(); 
			} else { 
				toggleOpacityCheckButton(((CheckBox)findViewById(R.id.opa_check_btn_id)).isChecked()); 
			}
		} else { 
			findViewById(R.id.pxdotedot_color_sample_layout_id).setBackgroundColor(0);
			// Fill mode is the only non-WORK mode that keeps the opacity toolbar as it was.
			if(MileNoConfig.editor_mode != Def.EDWIN_MODE.FILL_COLOR) { 
				allOpacityToolbarInvisible(); 
			}
		}
		
		if(MileNoConfig.editor_mode == Def.EDWIN_MODE.ERASE) { 
			findViewById(R.id.pxdotedot_eraser_layout_id).setBackgroundColor(0xFFF0F0FF);
			hideShapeBarVisible();
		} else { 
			findViewById(R.id.pxdotedot_eraser_layout_id).setBackgroundColor(0);
		}
		
		
		if(MileNoConfig.editor_mode == Def.EDWIN_MODE.SPOIDE) { 
			findViewById(R.id.pxdotedit_color_pick_from_layout_board_id).setBackgroundColor(0xFFF0F0FF);
			hideShapeBarVisible();
			is_preivew_update = false;
		} else { 
			findViewById(R.id.pxdotedit_color_pick_from_layout_board_id).setBackgroundColor(0);
		}
		
		if(MileNoConfig.editor_mode == Def.EDWIN_MODE.MOVE) { 
			findViewById(R.id.pxdotedot_move_btn_layout_id).setBackgroundColor(0xFFF0F0FF);
			hideShapeBarVisible();
			is_preivew_update = false;
		} else { 
			findViewById(R.id.pxdotedot_move_btn_layout_id).setBackgroundColor(0);
		}
		
		if(MileNoConfig.editor_mode == Def.EDWIN_MODE.FILL_COLOR) { 
			findViewById(R.id.pxdotedot_fill_color_btn_layout_id).setBackgroundColor(0xFFF0F0FF);
			hideShapeBarVisible();
		} else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.CROP) { 
			findViewById(R.id.pxdotedit_lowleft_layout_id).setVisibility(View.INVISIBLE);
			findViewById(R.id.pxdotedit_lowright_layout_id).setVisibility(View.INVISIBLE);
			
			hideShapeBarVisible();
		
	
			
			// Crop starts from the whole board, from 0,0 to the board's width and height as given
			// by getBoardSize(0) and getBoardSize(1), so the first rectangle shown covers every
			// pixel.
			select_region.SetTypeLimit(0, 0, PxWorkBoard.getBoardSize(0), PxWorkBoard.getBoardSize(1));
			hideSelectTextXY();
			hideSelectTextWH();
			showRectSetBox(true);
			// The grid is forced on while a rectangle is being set, and the flag records that this
			// mode turned it on. Returning to WORK mode clears the flag and turns the grid off
			// again, while a grid the user had already enabled is left alone.
			if(MileNoConfig.show_work_board_grid == false) { 
				_show_work_board_grid_revert	= true;
				setWorkGrid(true);
			}

			is_preivew_update = false;
		} else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.SET_CLIP_SRC_RECT) { 
			findViewById(R.id.pxdotedit_lowleft_layout_id).setVisibility(View.INVISIBLE);
			findViewById(R.id.pxdotedit_lowright_layout_id).setVisibility(View.INVISIBLE);
			
			hideShapeBarVisible();
			
			edit_clip_board.newStartPoint(0, 
											0, 
											PxWorkBoard.getBoardSize(0), 
											PxWorkBoard.getBoardSize(1));
			hideSelectTextXY();
			hideSelectTextWH();
			showRectSetBox(true);
			
			if(MileNoConfig.show_work_board_grid == false) { 
				_show_work_board_grid_revert	= true;
				setWorkGrid(true);
			}

			is_preivew_update = false;
			
		} else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.SET_CLIP_TAR_RECT) { 
			findViewById(R.id.pxdotedit_lowleft_layout_id).setVisibility(View.INVISIBLE);
			findViewById(R.id.pxdotedit_lowright_layout_id).setVisibility(View.INVISIBLE);
			
			hideShapeBarVisible();
			
			edit_clip_board.setStep(EditClipBoard.STEP.TAR_NEW_START);
			
			hideSelectTextXY(); 
			hideSelectTextWH();
			showRectSetBox(true);
			if(MileNoConfig.show_work_board_grid == false) { 
				_show_work_board_grid_revert	= true;
				setWorkGrid(true);
			}

			is_preivew_update = false;
		} else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.SHAPE) { 
			findViewById(R.id.pxdotedit_lowleft_layout_id).setVisibility(View.INVISIBLE);
			findViewById(R.id.pxdotedit_lowright_layout_id).setVisibility(View.INVISIBLE);
			
			hideShapeBarVisible();
			
			showSideToolbar(false); 
			showCustomPalette(false); 
			showShapeWindow(true);	
			
			is_preivew_update = false;
		} else { 
			findViewById(R.id.pxdotedot_fill_color_btn_layout_id).setBackgroundColor(0);
		}
		
		// 位移模式
		if(MileNoConfig.editor_mode == Def.EDWIN_MODE.SHIFT) { 
			findViewById(R.id.pxdotedit_lowleft_layout_id).setVisibility(View.INVISIBLE);
			findViewById(R.id.pxdotedit_lowright_layout_id).setVisibility(View.INVISIBLE);
			
			showMainToolBar(false, R.string.shift_now);
			showMiddleToolbar(false);
			showSideToolbar(false); 
			showCustomPalette(false); 
			findViewById(R.id.layer_shift_control_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.layer_shift_lowbase_layout).setVisibility(View.VISIBLE);
			
			Button btn = (Button)findViewById(R.id.layer_shift_control_step_tv_cover_btn);
			if(btn != null) btn.setVisibility(View.INVISIBLE);
	
			is_preivew_update = false;
		} else {
			Button btn = (Button)findViewById(R.id.layer_shift_control_step_tv_cover_btn);
			if(btn != null) btn.setVisibility(View.INVISIBLE);
			findViewById(R.id.layer_shift_control_layout).setVisibility(View.INVISIBLE);
			findViewById(R.id.layer_shift_lowbase_layout).setVisibility(View.INVISIBLE);
		}
		

		if(is_preivew_update) { 
			findViewById(R.id.pxdotedit_preview_scale_layout).setVisibility(View.VISIBLE);
		} else { 
			findViewById(R.id.pxdotedit_preview_scale_layout).setVisibility(View.INVISIBLE);
		}
			
		if(canvas_view != null) canvas_view.invalidate();
	}
	
	private void showSelectTextXY(int x, int y) { 
		tv_select_x.setText("" + x);
		tv_select_y.setText("" + y);
	} 
	
	private void hideSelectTextXY() { 
		tv_select_x.setText(""); 
		tv_select_y.setText("");	 
	}
	
	private void showSelectTextWH(int w, int h) { 
		tv_select_w.setText("" + w); 
		tv_select_h.setText("" + h);
	} 
	
	private void hideSelectTextWH() { 
		tv_select_w.setText(""); 
		tv_select_h.setText("");  
	}

	/**
	 * The dialog is built on the UI thread, and any earlier dialog is dismissed first so only one
	 * is ever tracked. The finishing check avoids showing a window for an activity that is
	 * closing.
	 */
	private void showProgBar(final int in_msg_id) { 
		runOnUiThread(new Runnable() { 
			@Override
			public void run() {
				dismissProgBar();
				if(isFinishing()) return;
				m_wait_progress_dlg = new PxProgressDlg(MileNoEditActivity.this, getString(in_msg_id));
				m_wait_progress_dlg.setCancelable(false);
				m_wait_progress_dlg.show();
			}
		});  
	}
	
	private void hideProgBar() { 
		dismissProgBar();
	}
	
	private void dismissProgBar() { 
		if(m_wait_progress_dlg != null)	{
			m_wait_progress_dlg.dismiss();
			m_wait_progress_dlg = null; 
		}
	}
	
	private void resetAllView() { 

		// Brush and eraser are shared through static instances, so the settings last across
		// activity restarts. Only the first creation falls back to a 1-pixel DOT_RECT.
		dot_brush = DotBrush.static_this;
		if(dot_brush == null) {
			dot_brush = new DotBrush();
			DotBrush.static_this = dot_brush; 
			changeBrushType_n_Size_n_Color(DotBrush.TYPE.DOT_RECT, 1);
		} else { 
			// An indexed-colour image with a CIRCLE eraser selected switches the brush to
			// DOT_CIRCLE. The check reads the eraser's type, not the brush's, so the brush shape
			// follows the eraser here.
			if(MileNoWorkClipboard.work_data.isIndexColor() && DotEraser.GetCurretType() == DotEraser.TYPE.CIRCLE) {
				changeBrushType_n_Size_n_Color(DotBrush.TYPE.DOT_CIRCLE, DotBrush.curBrushSize());
			} else { 
				changeBrushType_n_Size_n_Color(DotBrush.curBrushType(), DotBrush.curBrushSize());
			}
		} 

		dot_eraser = DotEraser.static_this;
		if(dot_eraser == null) {
			dot_eraser = new DotEraser();
			DotEraser.static_this = dot_eraser; 
			changeEraserType_n_Size(DotEraser.TYPE.DOT_RECT, 1);
		} else { 
			// The same indexed-colour rule maps a CIRCLE eraser to DOT_CIRCLE and keeps its size.
			// Any other reused eraser keeps its type and size unchanged.
			if(MileNoWorkClipboard.work_data.isIndexColor() && DotEraser.GetCurretType() == DotEraser.TYPE.CIRCLE) {
				changeEraserType_n_Size(DotEraser.TYPE.DOT_CIRCLE, DotEraser.GetCurSize());
			}
		} 
		// Config is reset only after the brush and eraser are restored, and the mode UI is then
		// rebuilt from whatever editor_mode the reset leaves.
		MileNoConfig.resetAll(); 
		changeUIForSelectedMode(MileNoConfig.editor_mode);
	}
	
	private void showSideToolbar(boolean show) {  
		final View v = findViewById(R.id.pxdotedit_sidebar_layout_id);
		
		if(show == true) { 
			v.setVisibility(View.VISIBLE);
			
			// The result of this call is discarded. The paste button is enabled only when the
			// clipboard holds data.
			MileNoWorkClipboard.work_data.isIndexColor();
			// 貼圖
			Button btn = (Button)findViewById(R.id.pxdotedit_paste_from_clipboard_id);
			if(edit_clip_board.DoesExitData()) { 
				btn.setBackgroundResource(R.drawable.paste_icon);
			} else { 
				btn.setBackgroundResource(R.drawable.paste_icon_disable);
			}
		} else { 
			v.setVisibility(View.INVISIBLE);
		}
		

		
	}
	
	
	private void allOpacityToolbarInvisible() {
		findViewById(R.id.pxdotedit_color_opa_check_layout_id).setVisibility(View.INVISIBLE); 
		findViewById(R.id.pxdotedit_opacity_seekbar).setVisibility(View.INVISIBLE);
		findViewById(R.id.pxdotedit_opacity_info).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Turning opacity off forces 100 percent but keeps m_old_opa_progress, so turning it back on
	 * restores the earlier value.
	 */
	private void toggleOpacityCheckButton(boolean new_state) { 
		PxUtil.log("toggleOpacityCheckButton: " + new_state + " , m_old_opa_progress <" + m_old_opa_progress);
		
		// 控制第一行
		findViewById(R.id.pxdotedit_color_opa_check_layout_id).setVisibility(View.VISIBLE); 
		
		//設定第二行 
		if(new_state == true) { 
			findViewById(R.id.pxdotedit_opacity_seekbar).setVisibility(View.VISIBLE);
			findViewById(R.id.pxdotedit_opacity_info).setVisibility(View.INVISIBLE);
			MileNoConfig.setColorOpacityPercent(m_old_opa_progress);
		} else { 
			findViewById(R.id.pxdotedit_opacity_seekbar).setVisibility(View.INVISIBLE);
			findViewById(R.id.pxdotedit_opacity_info).setVisibility(View.VISIBLE);
			MileNoConfig.setColorOpacityPercent(100);
		}
	}
	
	private void showCustomPalette(boolean new_state) { 
		PxUtil.log("showCustomPalette: " + new_state); 
		// Indexed-colour images never show the custom palette, whatever is requested. Showing the
		// palette hides the side toolbar, because the two share the right side.
		if(MileNoWorkClipboard.work_data.isIndexColor()) { 
			new_state = false;
		}
		
		if(_custom16_right_side == null) { 
			_custom16_right_side = findViewById(R.id.pxdotedit_custom_palette_layout_id);
		}
		
		if(new_state == true) {  
			_custom16_right_side.setVisibility(View.VISIBLE);
			
			if(MileNoConfig.show_side_toolbar == true) { 
				toggleSideBarVisible();
			}
		} else { 
			_custom16_right_side.setVisibility(View.INVISIBLE);
		}
	}
	
	private void showRectSetBox(boolean show) { 
		if(show) { 
			findViewById(R.id.pxdotedit_rect_setwin_id).setVisibility(View.VISIBLE);
		} else { 
			findViewById(R.id.pxdotedit_rect_setwin_id).setVisibility(View.INVISIBLE);
		}
	}
	
	private void toggleSideBarVisible() { 
		MileNoConfig.show_side_toolbar = !MileNoConfig.show_side_toolbar;
		showSideToolbar(MileNoConfig.show_side_toolbar);
	}
	
	private void toggleCustomPaletteVisible() { 
		MileNoConfig.show_custom_palette = !MileNoConfig.show_custom_palette;
		showCustomPalette(MileNoConfig.show_custom_palette);
	}

	
	private void selectSpoide() {
		MileNoConfig.editor_sub_mode = Def.EDWIN_SUB_MODE.None; 
		
		changeUIForSelectedMode(Def.EDWIN_MODE.SPOIDE);
	}
	
	private void clearAllWorkBoard() { 
		PxUtil.alertDlg(MileNoEditActivity.this,
						getString(R.string.clear_working_image), 
						getString(R.string.alert_clear_workboard_str_id), 
						getString(R.string.confirm_is_ok_str_id), 
						getString(R.string.confirm_cancel_str_id), 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Clearing discards undo history before the board changes.
								// Non-indexed boards are cleared with the value 0, and indexed
								// boards with index -1.
								edit_list.resetAll();
								if(MileNoWorkClipboard.work_data.isIndexColor() == false) {
									PxWorkBoard.clearWorkBoard(0);
								} else {
									PxWorkBoard.clearWorkBoardByIndex(-1);
								}
								
								PxUtil.log("=========  syncWithBoardOnlyMainBmp ============= AAA");
								canvas_view.syncWithBoardOnlyMainBmp();
								canvas_view.invalidate();
								layer_preview.refreshAll(); 
							}
						},
						new DialogInterface.OnClickListener() { 
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}
							);
	}
	
	/**
	 * Clears every layer flagged true in selected_layers, after confirmation. Unlike the
	 * single-layer path, this does not refresh the layer preview or spend action points.
	 */
	private void clearSelectedLayer(final boolean[] selected_layers) { 
		PxUtil.alertDlg(MileNoEditActivity.this,
				getString(R.string.clear_working_image), 
				getString(R.string.alert_clear_workboard_str_id), 
				getString(R.string.confirm_is_ok_str_id), 
				getString(R.string.confirm_cancel_str_id), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss(); 
						edit_list.resetAll();
						if(MileNoWorkClipboard.work_data.isIndexColor() == false) {
							PxWorkBoard.clearWorkBoard(0, selected_layers);
						} else { 
							PxWorkBoard.clearWorkBoardByIndex(-1, selected_layers);
						}
						
						PxUtil.log("=========  syncWithBoardOnlyMainBmp ============= b");
						canvas_view.syncWithBoardOnlyMainBmp();
						canvas_view.invalidate(); 
					}
				},
				new DialogInterface.OnClickListener() { 
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}
					);
	} 

	private void tryToClearSelectedLayer(final int selected_layer) { 
		if(MileNoConfig.GetThisProVersion(MileNoEditActivity.this) != MileNoConfig.PRO_STATE.YES) {  
			AP_needProversionDlg(
					getString(R.string.clear_layer),
										1,
										new CALLBACK_PROPACK_FEATURE() {
											@Override
											public void process() {

												clearSelectedLayer(selected_layer); 
											}
										});
			return;
		}
		
		clearSelectedLayer(selected_layer);
	}
	
	private void clearSelectedLayer(final int selected_layer) { 
		PxUtil.alertDlg(MileNoEditActivity.this,
				getString(R.string.clear_this_layer), 
				getString(R.string.alert_clear_workboard_str_id), 
				getString(R.string.confirm_is_ok_str_id), 
				getString(R.string.confirm_cancel_str_id), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss(); 
						edit_list.resetAll();
						if(MileNoWorkClipboard.work_data.isIndexColor() == false) {
							PxWorkBoard.clearWorkBoard(0, selected_layer);
						} else { 
							PxWorkBoard.clearWorkBoardByIndex(-1, selected_layer);
						} 
						
						PxUtil.log("=========  syncWithBoardOnlyMainBmp ============= c");
						canvas_view.syncWithBoardOnlyMainBmp();
						canvas_view.invalidate();
						layer_preview.refreshLayer(selected_layer); 
						
						// The reserved action point is spent only after the user confirms and the
						// layer is cleared. Cancelling the dialog leaves the reserve untouched.
						_ap_manager.Decrease_ReserveAP_Now(getBaseContext());
					}
				},
				new DialogInterface.OnClickListener() { 
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}
					);
	}

	private void tryToMergeDownLayer(final int selected_layer) { 
		if(MileNoConfig.GetThisProVersion(MileNoEditActivity.this) != MileNoConfig.PRO_STATE.YES) {  
			AP_needProversionDlg(
					getString(R.string.merge_down),
										1,
										new CALLBACK_PROPACK_FEATURE() {
											@Override
											public void process() {

												mergeDownLayer(selected_layer); 
											}
										});
			return;
		}
		
		
		mergeDownLayer(selected_layer);
	}

	
	/**
	 * Merges the selected layer into the one below it, using the indexed routine for
	 * indexed-colour images. The board code's return value decides success.
	 */
	private void mergeDownLayer(final int selected_layer) {
		boolean isMergeOK = false;
		
		if(MileNoWorkClipboard.work_data.isIndexColor() == false) {
			isMergeOK = PxWorkBoard.mergeDown(selected_layer);
		} else { 
			isMergeOK = PxWorkBoard.mergeDownByIndex(selected_layer);
		}
		
		if(isMergeOK == true) { 
			edit_list.resetAll(); 
			// The layer UI refresh is posted to the UI thread, because the process callback from
			// the pro-version dialog may run this merge off the UI thread.
			runOnUiThread(new Runnable() { 
				@Override
				public void run() {
					refreshChangeLayerWithUI();
					layer_preview.refreshAll(); 
				}});
			
			
			// Points are spent only when the merge succeeds. A failed merge shows the "nothing to
			// merge" alert and keeps the reserve.
			_ap_manager.Decrease_ReserveAP_Now(getBaseContext());
		} else { 
			PxUtil.alertDlg(MileNoEditActivity.this,
					getString(R.string.merge_nothing), 
					getString(R.string.confirm_is_ok_str_id) 
						);
		}
	}
}
