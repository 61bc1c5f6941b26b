package com.mileno;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;
import com.config.ActionPointManager;
import com.config.Def;
import com.config.MileNoConfig;
import com.config.PxUtil;
import com.data.EditList;
import com.data.MileNoWorkClipboard;
import com.heatonhead.fingerart.pro.R;
import com.mileno.maintop.AP_NeedProDlg;
import com.mileno.maintop.NeedProDlg;
import com.mileno.maintop.PurchaseDlg;

public class MileNoEditActivity extends Activity {

	static public MileNoEditActivity static_cls;

	private workBoard canvas_view = null;
	private TASK_ACT task_act = TASK_ACT.NONE;

	private EditList edit_list=null;
	public EditClipBoard edit_clip_board=null;
	public EditCustomPalette edit_custom_palette=null;
	public SelectRegion select_region=null;

	private LayerPreView layer_preview = null;

	private PaletteColorBtn _palette_btns = null;


	/**
	 * 지우개
	 */
	private void changeEraserDlg()
	{
		ChangeEraserDlg dlg = new ChangeEraserDlg(this,
				DotEraser.GetCurretType(), DotEraser.GetCurSize());
		dlg.setCancelable(false);
		// The callback is a static field shared by all instances, so opening a new dialog replaces
		// the handler of any earlier one.
		ChangeEraserDlg.callback = new ChangeEraserDlg.CALLBACK()
		{
			@Override
			public void OnFinishDlg(DotEraser.TYPE in_type, int in_size)
			{
				// An UNKNOWN type means the dialog closed without a choice, and the eraser is left
				// as it was.
				if( in_type != DotEraser.TYPE.UNKNOWN )
					changeEraserType_n_Size(in_type, in_size);
			}
		};
		dlg.show();
	}

	private void changeEraserType_n_Size(DotEraser.TYPE in_type, int in_size)
	{
		DotEraser.MakeEraser(in_type, in_size);
	}

	interface CALLBACK_PROPACK_FEATURE
	{
		void process();
	}
	private ActionPointManager _ap_manager = null;

	/**
	 * Pro버전으로 업그레이드 알림
	 */
	private void needProversionDlg(String in_msg)
	{
		NeedProDlg dlg = new NeedProDlg(this, in_msg);
		NeedProDlg.callback = new NeedProDlg.CALLBACK()
		{
			@Override
			public void OnConfirm()
			{
				// Goes through static_cls rather than this, so it relies on static_cls having been
				// set to the running activity.
				static_cls.getProversionPage();
			}
		};
		dlg.show();
	}

	private void AP_needProversionDlg(String in_msg, final int in_need_ap, final CALLBACK_PROPACK_FEATURE in_callback_propack_function)
	{
		AP_NeedProDlg dlg = new AP_NeedProDlg(this, this, in_msg, in_need_ap);
		AP_NeedProDlg.callback = new AP_NeedProDlg.CALLBACK()
		{
			@Override
			public void OnConfirm()
			{
				static_cls.getProversionPage();
			}

			@Override
			public void OnDecreaseAP_N_UseFeature()
			{
				// The feature runs only if Decrease_SaveAP reports success; on false nothing
				// happens and the dialog gives no further feedback here.
				if(true==_ap_manager.Decrease_SaveAP(MileNoEditActivity.this, in_need_ap))
				{
					if( in_callback_propack_function != null )
						in_callback_propack_function.process();
				}
			}

			@Override
			public void OnGoAhead()
			{
				PxUtil.log("AP_NeedProDlg-OnGoAhead");
				// Unlike the path above, this only reserves the AP and runs the feature at once.
				// The reservation is charged later through Decrease_ReserveAP_Now, when the copy,
				// paste or layer action is confirmed.
				_ap_manager.ReserveAP(in_need_ap);
				if( in_callback_propack_function != null )
					in_callback_propack_function.process();
			}
		};
		dlg.show();
	}

	private long mLastShowToastTime_top;
	private Toast mLastToast_top = null;

	/**
	 * 프로버전 구매 페이지로 이동
	 */
	private void getProversionPage()
	{
		PurchaseDlg dlg = new PurchaseDlg(this, this);
		PurchaseDlg.CALLBACK callback = new PurchaseDlg.CALLBACK()
		{
			@Override
			public void OnConfirm()
			{
			}
		};
		PurchaseDlg.callback = callback;
		dlg.show();
	}

	/**
	 * 일정 시간 이후에 Toast를 사용했는지 판단하기 위해
	 * @param in_message
     */
	private void setTryToastTop(final String in_message)
	{
		// Throttle: a request arriving within 1000 ms of the last shown top toast is dropped, not
		// queued. The timestamp is set only after the toast is actually shown on the UI thread, so
		// calls posted before that run are all measured against the older time.
		final long showToastTime = SystemClock.elapsedRealtime();
		if (showToastTime - mLastShowToastTime_top < 1000L)
		{
			return;
		}

		// Cancelling the previous toast here, before posting the new one, keeps only one top toast
		// on screen at a time.
		if (mLastToast_top != null)
		{
			mLastToast_top.cancel();
		}

		runOnUiThread(new Runnable()
		{
			public void run()
			{
				mLastToast_top = Toast.makeText(getBaseContext(), in_message, Toast.LENGTH_LONG);
				mLastToast_top.setGravity(Gravity.TOP, 0, 0);
				mLastToast_top.show();
				mLastShowToastTime_top = showToastTime;
			}
		});
	}

	/**
	 * 일정 시간 이후에 Toast를 사용했는지 판단하기 위해
	 */
	private void setTryToast(final String in_message, boolean in_Thread)
	{
		if( in_Thread == true )
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					Toast.makeText(getBaseContext(), in_message, Toast.LENGTH_LONG).show();
				}
			});
		}
		else
		{
			Toast.makeText(getBaseContext(), in_message, Toast.LENGTH_LONG).show();
		}
	}

	private void startToCrop()
	{
		showSideToolbar(false);
		showCustomPalette(false);
		showMainToolBar(false, R.string.crop);
		showMiddleToolbar(false);
		changeUIForSelectedMode(Def.EDWIN_MODE.CROP);
	}

	private void tryToCrop()
	{
		// A region smaller than 8 by 8 is rejected before the confirmation dialog, so crop never
		// runs on a tiny selection.
		if( false == select_region.IsEnableRegion(8, 8) )
		{
			PxUtil.alertDlg(static_cls, getString(R.string.small_select_region)
					, getString(R.string.confirm_is_ok_str_id));
			return;
		}

		// Crop cannot be undone, so the user must confirm first. The region values are read when
		// OK is pressed, not when the dialog opens.
		PxUtil.alertDlg(this, getString(R.string.crop_title), getString(R.string.unable_undo)
				, getString(R.string.confirm_is_ok_str_id), getString(R.string.confirm_cancel_str_id)
				, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						curWorkCanvasCropTask( select_region.sx, select_region.sy
								, select_region.w, select_region.h );
					}
				}
				, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
	}

	private void cancelCrop()
	{
		showRectSetBox(false);
		selectWork();
	}

	/**
	 * 클립보드 관련
	 */
	private void startToClipboard()
	{
		showSideToolbar(false);
		showCustomPalette(false);
		showMainToolBar(false, R.string.copy_to_clipboard);
		showMiddleToolbar(false);
		changeUIForSelectedMode(Def.EDWIN_MODE.SET_CLIP_SRC_RECT);

		// Only the current layer is synced into the main bitmap while the source region is chosen.
		// Copy and cancel both resync with the full board afterwards.
		canvas_view.syncJustCurrentLayerOnlyMainBmp();
	}

	private void CopyToClibboardNow()
	{
		if( false == edit_clip_board.IsEnableToCopy() )
		{
			PxUtil.alertDlg(this, getString(R.string.copy_to_clipboard)
					, getString(R.string.confirm_is_ok_str_id));
			return;
		}
		// The reserved AP is charged only after the copy region has been validated, so an invalid
		// region costs nothing. If charging fails, the copy mode stays active and no sync is done.
		if( false == _ap_manager.Decrease_ReserveAP_Now(this) )
		{
			PxUtil.alertDlg(this, getString(R.string.not_enough_ap)
					, getString(R.string.confirm_is_ok_str_id));
			return;
		}

		edit_clip_board.nowCopyToClipbaord();
		canvas_view.setClipbardBmp();
		showRectSetBox(false);

		PxUtil.log("=========  syncWithBoardOnlyMainBmp ============= BBB");
		canvas_view.syncWithBoardOnlyMainBmp();
		selectWork();
	}

	private void cancelCopyToClibboard()
	{
		showRectSetBox(false);

		PxUtil.log("=========  syncWithBoardOnlyMainBmp ============= CCC");
		canvas_view.syncWithBoardOnlyMainBmp();
		selectWork();
	}

	private void pasteFromClipboard()
	{
		// This only switches to target selection mode. The actual paste happens later, in
		// PasteFromClipboardNow.
		changeUIForSelectedMode(Def.EDWIN_MODE.SET_CLIP_TAR_RECT);   // 위치를 선택하기 위해
	}

	private void PasteFromClipboardNow()
	{
		if( false == edit_clip_board.IsEnableToPasteNow() )
		{
			PxUtil.alertDlg(this, getString(R.string.paste_to_target)
					, getString(R.string.confirm_is_ok_str_id));
			return;
		}
		// As with copying, the region check comes before charging AP. A failed charge leaves the
		// paste target mode active so the user can back out.
		if( false == _ap_manager.Decrease_ReserveAP_Now(this) )
		{
			PxUtil.alertDlg(this, getString(R.string.not_enough_ap)
					, getString(R.string.confirm_is_ok_str_id));
			return;
		}

		// The paste writes into the board through edit_list. Setting the step back to COPYED
		// afterwards keeps the clipboard data in place, so it can be pasted again.
		edit_clip_board.pasteToWorkBoard(edit_list);
		edit_clip_board.setStep(EditClipBoard.STEP.COPYED);
		showRectSetBox(false);
		selectWork();

		PxUtil.log("=========  syncWithBoardOnlyMainBmp ============= 1");
		canvas_view.syncWithBoardOnlyMainBmp();
		canvas_view.invalidate();
		// The preview refresh uses the current layer index, which is the layer the paste was
		// written to.
		layer_preview.refreshLayer(PxWorkBoard.GetCurrentLayerIndex());
	}

	private void showNeedClipboardData()
	{
		PxUtil.alertDlg(this, getString(R.string.need_clipboard_data)
				, getString(R.string.confirm_is_ok_str_id));
	}

	/**
	 * 붙이기 방식 선택 다이얼로그
	 */
	private void tryPasteDlg()
	{
		showSideToolbar(false);
		showCustomPalette(false);
		showMainToolBar(false, R.string.paste_to_target);
		showMiddleToolbar(false);

		SelectPasteCBTypeDlg dlg = new SelectPasteCBTypeDlg(this);
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				cancelPasteToTarget();
			}
		});
		SelectPasteCBTypeDlg.callback = new SelectPasteCBTypeDlg.CALLBACK()
		{
			@Override
			public void OnFinishDlg(int in_paste_type)
			{
				edit_clip_board.paste_type = in_paste_type;
				// A negative paste type means no type was chosen and is treated the same as a
				// cancel. The value is stored in paste_type even in that case.
				if( in_paste_type >= 0 )
					pasteFromClipboard();
				else
					cancelPasteToTarget();
			}
		};
		dlg.show();
	}

	private void cancelPasteToClipboard()
	{
		PxUtil.log("cancelPasteToClipboard---------[" + MileNoConfig.editor_mode);
		showRectSetBox(false);
		selectWork();
	}

	private void cancelPasteToTarget()
	{
		PxUtil.log("cancelPasteToTarget---------[" + MileNoConfig.editor_mode);
		showRectSetBox(false);
		selectWork();
	}

	private void cancelGradient()
	{
		selectWork();
	}
    
	@Override
	public boolean onKeyDown(int in_key_code, KeyEvent in_key_event)
	{
		switch (in_key_code)
		{
			case KeyEvent.KEYCODE_BACK:
				PxUtil.log("KEYCODE_BACK---------["+MileNoConfig.editor_mode+"] "+task_act);

				// Back always consumes the event, returning true below. In modes that need
				// cancelling it undoes that mode instead of leaving the editor; any other mode
				// goes back to the top screen.
				switch (MileNoConfig.editor_mode)
				{
                    case COLOR_PICKER:
                        colorPickerCancel();
                        break;

					case CROP:
						cancelCrop();
						break;

					case SHAPE:
						cancelShape();
						break;

					case SET_CLIP_TAR_RECT: // 붙이기 선택한 상태
						cancelPasteToTarget();
						break;

					case SET_CLIP_SRC_RECT: // 복사 영역 선택한 상태
						cancelCopyToClibboard();
						break;

					case GRADIENT: // 그라디언트 실행 상태
						cancelGradient();
						break;

					default:
						backToTop();
						break;
				}
				return true;

			default:
				return false;
		}
	}

	// *********************** Custom palette 부분 **********************

	private void createCustomPalette()
	{
		if (edit_custom_palette == null)
			edit_custom_palette = new EditCustomPalette(this);

		Button palette_btn;
		for (int i = 0; i < edit_custom_palette.palette_id_arr.length; i++)
		{
			palette_btn = (Button) findViewById(edit_custom_palette.palette_id_arr[i]);
			palette_btn.setOnClickListener(custom_palette_listener);
			palette_btn.setOnLongClickListener(custom_palette_long_listener);
		}
	}

	View.OnClickListener custom_palette_listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Palette taps are ignored while editing is disabled.
			if( isNoEditState() == true )
				return;

			int btn_id = v.getId();
			selectCustomPaletteColor(btn_id);
		}

	};

	/**
	 *  color tool 선택 다이얼로그
	 */
	private void showToolDlg()
	{
		SelectToolDlg dlg = new SelectToolDlg(this, edit_custom_palette.IsEnableGradient() );
		SelectToolDlg.callback = new SelectToolDlg.CALLBACK()
		{
			@Override
			public void OnFinishDlg(int in_sel_idx)
			{
				selectCustomPaletteTool(in_sel_idx);
			}
		};
		dlg.show();
	}

	private void selectCustomPaletteTool(int in_tool_id)
	{
		PxUtil.log("selectCustomPaletteTool---------[" + in_tool_id);
		switch (in_tool_id)
		{
			case 0:
				_palette_btns.allReset();
				showMainToolBar(false, R.string.custom_palette);
				showMiddleToolbar(false);
				showCustomPalette(false);
				MileNoConfig.editor_sub_mode = Def.EDWIN_SUB_MODE.Right_Palette_Bar;
				changeUIForSelectedMode(Def.EDWIN_MODE.COLOR_PICKER);
				break;

			case 1:
				_palette_btns.allReset();
				MileNoConfig.editor_sub_mode = Def.EDWIN_SUB_MODE.Right_Palette_Bar;
				changeUIForSelectedMode(Def.EDWIN_MODE.SPOIDE);
				break;

			case 2:  // set gradient
				showSideToolbar(false);
				showMainToolBar(false, R.string.gradient_tip);
				showMiddleToolbar(false);
				changeUIForSelectedMode(Def.EDWIN_MODE.GRADIENT);
				break;
		}
	}

	private void selectCustomPaletteColor(int in_btnId)
	{
		// In gradient mode, a tap on a palette button picks a gradient endpoint instead of setting
		// the current color.
		if( MileNoConfig.editor_mode == Def.EDWIN_MODE.GRADIENT )
		{
			edit_custom_palette.MakeGradientColors(in_btnId);
			selectWork();
			return;
		}

		if (false == edit_custom_palette.SetCurIdx(in_btnId) )
			return;


		// A color value of 0 marks an empty custom slot. It shows a tip and leaves the current
		// color unchanged.
		if (edit_custom_palette.GetCurColor() == 0)
		{
			edit_custom_palette.ShowTip();
			return;
		}

		_palette_btns.allReset();
		// Indices of -1 detach the current color from the palette, because a custom color has no
		// palette slot.
		MileNoColor.setCurColorIdx(-1, -1);
		MileNoColor.setCurColor(edit_custom_palette.GetCurColor());
		MileNoColor.save(this);
		changeCurrentColorSampleView();

		selectWork();
	}

	// ************************ 컬러 팔레트 부분 ********************************************

	//********************* Palette 변경 관련 함수
	private int pp_page_num = 0;


	private boolean IsEnableToEditThisColorOfPalette()
	{
		// Palette colors can be edited in index color mode, or in true color mode only on pages
		// already in use.
		if (MileNoWorkClipboard.work_data.isIndexColor() == true || MileNoWorkClipboard.work_data.isUsedTrueColorPage(pp_page_num))
			return true;

		return false;
	}

	private void setIndexPaletteColor(int btn_id, int color)
	{
		// 인덱스 컬러
		int index = pp_page_num * _palette_btns.getButtonCount() + btn_id;

		PaletteColorBtn.Btn b = _palette_btns.getBtn(btn_id);
		if (b != null && b.btn != null)
		{
			b.btn.setBackgroundColor(color);
			MileNoColor.setPaletteColor(btn_id, color);

			MileNoColor.setCurColorIdx(btn_id, index);
			MileNoColor.save(this);
			changeCurrentColorSampleView();

			int a = MileNoColor.getAlpha(color);
			int r = MileNoColor.getRFromColor(color);
			int g = MileNoColor.getGFromColor(color);
			int bl = MileNoColor.getBFromColor(color);
			MileNoWorkClipboard.work_data.palette.setColor(index, a, r, g, bl);
			canvas_view.syncWithBoard();
		}
		else
		{
			PxUtil.log("setIndexPaletteColor : can't search button idx of " + btn_id);
		}
	}

	/**
	 * 트루 컬러인 경우 컬러 팔레트 색상 변경 실행
	 */
	private void setTrueColorPaletteColor(int btn_id, int color)
	{
		// 트루 컬러는 알파를 안씀
		if (MileNoWorkClipboard.work_data.m_true_color_palette_set.setColor(pp_page_num, btn_id, (0xFF000000 | color)) == false)
		{
			PxUtil.log("setTrueColorPaletteColor set page : " + pp_page_num + " ,   set index : " + btn_id);
			return;
		}

		PaletteColorBtn.Btn b = _palette_btns.getBtn(btn_id);
		if (b != null && b.btn != null)
		{
			b.btn.setBackgroundColor(color);
			MileNoColor.setPaletteColor(btn_id, color);

			// An index of -1 is used because true color entries are not referenced by a palette
			// index.
			MileNoColor.setCurColorIdx(btn_id, -1);
			MileNoColor.save(this);
			changeCurrentColorSampleView();
		}
		else
		{
			PxUtil.log("setTrueColorPaletteColor : can't search button idx of " + btn_id);
		}
	}

	private String getLayerName(int _selected_layer)
	{
		String layer_name = null;
		switch( _selected_layer )
		{
			case 0:
				layer_name = getString(R.string.layer_name_0);
				break;
			case 1:
				layer_name = getString(R.string.layer_name_1);
				break;
			case 2:
				layer_name = getString(R.string.layer_name_2);
				break;
			default:
				// Only layers 0 to 2 have names. Any other index is logged and returns null.
				PxUtil.logError("[NEED] coding : "+ _selected_layer);
		}
		return layer_name;
	}


	//******************************* 레이어 관련 ****


	int[] layer_view_chk_ids = {R.id.layer_view_check_btn_0, R.id.layer_view_check_btn_1
			, R.id.layer_view_check_btn_2};
	int[] layer_active_btn_ids = {R.id.layer_preview_0, R.id.layer_preview_1
			, R.id.layer_preview_2};

	private void initLayerRadioBtn()
	{
		{
			// Initialization always starts on layer 0. The loop assumes exactly three layers,
			// matching the three ID arrays.
			PxWorkBoard.changeCurrentLayer(0);
			for (int v=0; v<3; ++v)
			{
				CheckBox chkbtn = (CheckBox) findViewById(layer_view_chk_ids[v]);
				chkbtn.setOnClickListener(m_layer_checkbtn_listener);
				layer_preview.setLayerEnable(v, true);
				chkbtn.setChecked(layer_preview.isVisibleLayer(v));
				ImageView imgbtn = ( ImageView)findViewById(layer_active_btn_ids[v]);
				imgbtn.setOnClickListener(m_layer_imageview_listener);
			}

			int _active_layer = PxWorkBoard.GetCurrentLayerIndex();
			layer_preview.setActiveLayer(_active_layer);
			PxUtil.log("initLayerRadioBtn>>>>>>>>>> layer_preview.setActiveLayer ("+_active_layer);
		}
	}

	private void setLayerRadioToCurState()
	{
		int _active_layer = PxWorkBoard.GetCurrentLayerIndex();
		for( int _index =0; _index < PxWorkBoard.layer_list.size(); _index++)
		{
			// The preview's active layer is updated only when the current layer is visible;
			// otherwise it keeps its previous value.
			if(PxWorkBoard.layer_list.get(_index).is_view && _index == _active_layer ) // 보여지는지 체크
			{
				layer_preview.setActiveLayer(_active_layer);
				PxUtil.log("setLayerRadioToCurState>>>>>>>>>> layer_preview.setActiveLayer ("+_active_layer);
				break;
			}
		}
	}

	private void setLayerCheckToCurState()
	{
		for( int _index =0; _index < PxWorkBoard.layer_list.size(); _index++)
		{
			layer_preview.setViewTo(_index, PxWorkBoard.layer_list.get(_index).is_view);
		}
	}


	private int getLayerNumByCheckBtnId( int id )
	{
		for( int i=0; i < layer_view_chk_ids.length; ++i )
		{
			if( layer_view_chk_ids[i] == id )
				return i;
		}

		// Returns -1 when the ID is not one of the layer checkboxes. Callers must check for it
		// before using the result as an index.
		return -1;
	}

	private int getLayerNumByViewId( int id )
	{
		for( int i=0; i < layer_active_btn_ids.length; ++i )
		{
			if( layer_active_btn_ids[i] == id )
				return i;
		}

		return -1;
	}

	private void revertCheckBtn( CheckBox chkbox )
	{
		if( chkbox.isChecked() )
			chkbox.setChecked( false );
		else
			chkbox.setChecked( true );
	}

	private void selectLayer( int layer_num )
	{
		if( PxWorkBoard.changeCurrentLayer( layer_num ) )
		{
			// Layer 0 is always free to select. Any other layer costs reserved AP, and this is
			// checked only after changeCurrentLayer has succeeded. On failure, the current layer
			// has already been switched while the preview and visibility are left unchanged.
			if(layer_num > 0 && _ap_manager.Decrease_ReserveAP_Now(this) == false)
			{
				PxUtil.alertDlg(this, getString(R.string.not_enough_ap)
						, getString(R.string.confirm_is_ok_str_id));
				return;
			}
			layer_preview.setActiveLayer( layer_num );
			PxWorkBoard.layer_list.get( layer_num ).is_view = true;
			layer_preview.setViewTo( layer_num, true );
			canvas_view.syncWithBoardOnlyMainBmp();
			canvas_view.invalidate();
		}
		else
		{
			// When changeCurrentLayer returns false, the preview still marks the layer active and
			// visible. The view checkbox is not updated in this branch.
			layer_preview.setActiveLayer( layer_num );
			PxWorkBoard.layer_list.get( layer_num ).is_view = true;
			canvas_view.syncWithBoardOnlyMainBmp(); // not selectable -> not changed
			canvas_view.invalidate();
		}
	}

	private void refreshChangeLayerWithRadioUI()
	{
		setLayerRadioToCurState();
		PxUtil.log("=========  syncWithBoardOnlyMainBmp ============= 3");
		canvas_view.syncWithBoardOnlyMainBmp();
		canvas_view.invalidate();
	}

	private void refreshChangeLayerWithUI()
	{
		setLayerCheckToCurState();
		setLayerRadioToCurState();
		PxUtil.log("=========  syncWithBoardOnlyMainBmp ============= 4");
		canvas_view.syncWithBoardOnlyMainBmp();
		canvas_view.invalidate();
	}

	private void showEditLayerDlg(int selected_layer)
	{
		EditLayerDlg dlg = new EditLayerDlg(this, selected_layer, getLayerName(selected_layer));
		EditLayerDlg.CALLBACK callback = new EditLayerDlg.CALLBACK()
		{
			@Override
			public void OnFinishDlg(EditLayerDlg.RET_V ret_v)
			{
				switch (ret_v.act)
				{
					case ERASE_THIS:
						tryToClearSelectedLayer( ret_v.selected_layer );
						break;
					case MERGE_DOWN:
						tryToMergeDownLayer( ret_v.selected_layer );
						break;
					case MERGE_VISIBLE:
						tryToMergeVisibleLayer( ret_v.selected_layer );
						break;
					case MERGE_ALL:
						tryToMergeAllLayer( ret_v.selected_layer );
						break;
					case MOVE_UP:
						tryToMoveUpLayer( ret_v.selected_layer );
						break;
					case MOVE_DOWN:
						tryToMoveDownLayer( ret_v.selected_layer );
						break;
				}
			}
		};
		EditLayerDlg.callback = callback;
		dlg.show();
	}
}
