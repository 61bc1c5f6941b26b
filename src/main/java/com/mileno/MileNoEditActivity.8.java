package com.mileno;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.MisaNo.ColorEditor;
import com.MisaNo.PaletteSelectDlg;
import com.MisaNo.SelectUserPaletteForSaveDlg;
import com.config.ActionPointManager;
import com.config.Def;
import com.config.MileNoConfig;
import com.config.PxUtil;
import com.data.PaletteDB;
import com.data.MileNoWorkClipboard;
import com.data.PxPallete;
import com.heatonhead.fingerart.pro.R;
import com.evtatia.tools.EtcUtil;
import com.evtatia.tools.log;

import google.play.iap.pack.GoogleIAP;

public class MileNoEditActivity extends Activity {
	public static MileNoEditActivity static_cls = null;
	private workBoard canvas_view = null;
	private TASK_ACT task_act = TASK_ACT.NONE;
	private boolean _did_backup = false;
	public ShapeWork shape_work = null;
	private CheckBox shape_fill_chekck_box = null;
	private CheckBox shape_square_check_box = null;
	private EditText shape_round_size_edit = null;
	private boolean is_shape_fill = false;
	private LayerPreView layer_preview = null;
	
	private EnvState _create_environment_state = EnvState.MakeOnceWorboard;
	private int pp_page_num = 0;
	private PaletteColorBtn _palette_btns = null; // 사용자 색상
	private int m_cur_edit_index_palette_idx = -1;
	private ActionPointManager _ap_manager = null;

	interface CALLBACK_PROPACK_FEATURE {
		void process();
	}

	private enum EnvState { MakeOnceWorboard, Already }
	
	public enum TASK_ACT {
		NONE,
		LOAD,
		SAVE,
		DELETE_EXIT,
		SAVE_EXIT,
		SAVE_AS_EXIT,
		SAVE_BMP,
		SAVE_RESIZE_BMP,
		SAVE_AND_SHARE_BMP,
		RESIZE_WORK,
		RESIZE_CANVAS,
		CROP_CANVAS,
		SAVE_PALETTE,
		DELETE_PALETTE,
		NO_SAVE_EXIT,
		LAYER_FROM_GALLERY;
	}

	public void openSelectPaletteDlg(boolean in_cancelable) {
		// A project with 16 palette entries is treated as ONE_BYTE_IMG, any other indexed size as
		// THREE_BYTE_IMG, and a non-indexed project as NORMAL_IMG. The dialog uses this type to
		// choose which palettes it offers.
		Def.PROECT_TYPE ppt = !MileNoWorkClipboard.work_data.isIndexColor() ? Def.PROECT_TYPE.NORMAL_IMG : (MileNoWorkClipboard.work_data.palette.m_palette.length == 16 ? Def.PROECT_TYPE.ONE_BYTE_IMG : Def.PROECT_TYPE.THREE_BYTE_IMG);
		PaletteSelectDlg dlg = new PaletteSelectDlg(this, ppt, in_cancelable);
		WindowManager.LayoutParams lpw = dlg.getWindow().getAttributes();
		lpw.width = WindowManager.LayoutParams.MATCH_PARENT;
		lpw.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dlg.getWindow().setAttributes(lpw);
		dlg.setCancelable(in_cancelable);
		dlg.show();
	}
	
	private boolean setTrueColorPalette(int in_idx) {
		PaletteDB.PALETTE_DATA pal = MileNoWorkClipboard.m_palette_db.m_palette_list.get(in_idx);
		// A TRUE_COLOR palette cannot be loaded into a true-colour project's page slot, so it is
		// rejected and the caller shows a failure toast.
		if (pal.m_type == PxPallete.TYPE.TRUE_COLOR) {
			PxUtil.log("return false---------[ setTrueColorPalette ]-------(" + in_idx + ") " + pal.m_type);
			return false;
		}
		if (pal.m_type == PxPallete.TYPE.COLOR_256) {
			PxUtil.log("---------[ setTrueColorPalette ]-------(" + in_idx + ") " + pal.m_type);
			// A 256-colour palette takes its own setter. Every other type goes to
			// setTrueColorPalette. Both write page 0.
			return MileNoWorkClipboard.work_data.setTrueColorPalette256(0, pal);
		}
		else {
			PxUtil.log("---------[ setTrueColorPalette ]-------(" + in_idx + ") " + pal.m_type);
			return MileNoWorkClipboard.work_data.setTrueColorPalette(0, pal);
		}
	}
	
	public void selectedPaletteSet(int in_idx) {
		PxUtil.log("---------[ selectedPaletteSet ]-------(" + in_idx + ") " + this._create_environment_state);
		if (MileNoWorkClipboard.work_data.isIndexColor()) {
			boolean setting_ret = MileNoWorkClipboard.m_palette_db.setToWorkPalette(in_idx);
			if (!setting_ret) {
				this.setTryToast(this.getString(R.string.setting_palette_failed), true);
				return;
			}
		} else {
			boolean setting_ret = setTrueColorPalette(in_idx);
			if (!setting_ret) {
				this.setTryToast(this.getString(R.string.setting_palette_failed), true);
				return;
			}
		}
		
		// The colour buttons and canvas only exist once the environment state is Already. Before
		// that, only the palette data is set here. The layer preview is refreshed in both cases.
		if (this._create_environment_state == EnvState.Already) {
			this.refreshColorBtns();
			
			if (MileNoWorkClipboard.work_data.isIndexColor()) {
				// Only indexed images store colours as palette indexes, so only they need the
				// board re-synced after a palette swap.
				this.canvas_view.syncWithBoard();
			}
		}
		this.layer_preview.refreshAll();
	}
	
	public void tryToSaveUserPalette() {
		if (MileNoConfig.GetThisProVersion(this) != MileNoConfig.PRO_STATE.YES) {
			AP_needProversionDlg(getString(R.string.save_user_pal_pro), 1, new CALLBACK_PROPACK_FEATURE() {
				@Override
				public void process() {
					showSaveUserPaletteDlg();
				}
			});
			return;
		}
		
		showSaveUserPaletteDlg();
	}
	
	private void showSaveUserPaletteDlg() {
		// This uses the same project-type rule as openSelectPaletteDlg. Both places must change
		// together, or the save dialog and the select dialog will disagree on palette kinds.
		Def.PROECT_TYPE ppt = !MileNoWorkClipboard.work_data.isIndexColor() ? Def.PROECT_TYPE.NORMAL_IMG : (MileNoWorkClipboard.work_data.palette.m_palette.length == 16 ? Def.PROECT_TYPE.ONE_BYTE_IMG : Def.PROECT_TYPE.THREE_BYTE_IMG);
		// The palette DB is built before the dialog is created, because the dialog lists user
		// palettes from it.
		MileNoWorkClipboard.makePaletteDB();
		SelectUserPaletteForSaveDlg dlg = new SelectUserPaletteForSaveDlg(this, ppt, true);
		WindowManager.LayoutParams lpw = dlg.getWindow().getAttributes();
		lpw.width = WindowManager.LayoutParams.MATCH_PARENT;
		lpw.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dlg.getWindow().setAttributes(lpw);
		dlg.setCancelable(false);
		dlg.show();
	}
	
	public void ShowSaveAsPaletteDlg() {
		SaveAsPaletteDlg dlg = new SaveAsPaletteDlg(this);
		dlg.setCancelable(false);
		dlg.show();
	}
	
	private String m_try_save_title = null;
	private String m_try_save_uid = null;
	
	/**
	 * Saving as new always gets a fresh UID. Overwriting instead reuses the stored UID and title,
	 * so the DB entry is replaced and not duplicated.
	 */
	public void saveCurrentPaletteAsNew(String in_title) {
		this.task_act = TASK_ACT.SAVE_PALETTE;
		m_try_save_title = in_title;
		m_try_save_uid = PaletteDB.generateUID();
		/* background 처리. */
		new BuildDataForWorkTask().execute(new String[]{null, null, null});
	}
	
	/**
	 * Returns null on success, or a user-facing error string. This runs on the background task, so
	 * it must not touch views.
	 */
	private String savePaletteRunInBackground() {
		/**
		 * 현재의 MileNoWorkClipboard.work_data 의 palette 에서 먼저 컬러 데이터를 얻는다.
		 * palette 가 null 이면 m_true_color_palette_set 에서 컬러 데이터를 얻는다.
		 */
		int total_c;
		int[] m_color = null;
		if (MileNoWorkClipboard.work_data.palette != null) {
			if (MileNoWorkClipboard.work_data.palette.m_palette == null) {
				PxUtil.log("savePaletteRun Fail #1");
				return this.getString(R.string.save_fail);
			}
			m_color = new int[MileNoWorkClipboard.work_data.palette.colorCount()];
			for (int i = 0; i < m_color.length; i++) {
				m_color[i] = MileNoWorkClipboard.work_data.palette.getColor(i);
			}
		}
		else if (MileNoWorkClipboard.work_data.m_true_color_palette_set != null) {
			total_c = MileNoWorkClipboard.work_data.m_true_color_palette_set.getTotalColorCount();
			if (total_c <= 0) {
				PxUtil.log("savePaletteRun Fail #2");
				return this.getString(R.string.save_fail);
			}
			m_color = new int[total_c];
			int cur_idx = 0;
			// Pages are copied in order into one flat array. The cur_idx checks stop at total_c,
			// so page counts that add up to more than the total cannot overflow m_color. For
			// example, with a total of 20 and pages of 16 and 16, the copy stops after 4 colours
			// from page 1.
			for (int page = 0; page < MileNoWorkClipboard.work_data.m_true_color_palette_set.getPageCount(); page++) {
				int total_c_per_page = MileNoWorkClipboard.work_data.m_true_color_palette_set.getColorCountInPage(page);
				PxUtil.log("PAGE : " + page + " ,   total_color : " + total_c_per_page);
				if (total_c_per_page > 0) {
					for (int i = 0; i < total_c_per_page; i++) {
						m_color[cur_idx] = MileNoWorkClipboard.work_data.getColorFromTrueColorInPalette(page, i);
						cur_idx++;
						if (cur_idx >= total_c) {
							break;
						}
					}
					if (cur_idx >= total_c) {
						break;
					}
				}
			}
		}
		
		// This is also reached when neither a palette nor a true-colour set exists, because
		// m_color then stays null.
		if (m_color == null || m_color.length <= 0) {
			PxUtil.log("savePaletteRun Fail #10");
			return this.getString(R.string.save_fail);
		}
		PxUtil.log("savePaletteRun Total color is '"+m_color.length+"'");
		
		if (MileNoWorkClipboard.m_palette_db.saveUserPalette(this.getApplicationContext(), this.m_try_save_uid,
				this.m_try_save_title, m_color) == false) {
			PxUtil.log("savePaletteRun Fail #11");
			return this.getString(R.string.save_fail);
		}
		
		PxUtil.log("Save User Palette success! : " + m_try_save_uid + ", " + m_try_save_title + "  total color : " + m_color.length);
		return null;
	}
	
	public void OverwriteUserPalette(String in_uid) {
		PaletteDB.PALETTE_DATA the_palette = MileNoWorkClipboard.m_palette_db.searchPaletteSet(in_uid);
		if (the_palette == null || the_palette.isUserData() == false) {
			PxUtil.log("overwrite fail..   UID : " + in_uid + " ,  title : " + (the_palette != null ? the_palette.m_title : null));
			this.setTryToast(this.getString(R.string.save_fail), true);
			return;
		}
		
		// The title and UID are kept in fields because the background task reads them later.
		// Another save started before it finishes would replace them.
		this.task_act = TASK_ACT.SAVE_PALETTE;
		m_try_save_title = the_palette.m_title;
		m_try_save_uid = the_palette.m_uid;
		new BuildDataForWorkTask().execute(new String[]{null, null, null});
	}
	
	private void deletePaletteNow(String in_uid) { 
		PaletteDB.PALETTE_DATA the_palette = MileNoWorkClipboard.m_palette_db.searchPaletteSet(in_uid);
		if (the_palette == null || the_palette.isUserData() == false) {
			PxUtil.log("overwrite fail..   UID : " + in_uid + " ,  title : " + (the_palette != null ? the_palette.m_title : null));
			this.setTryToast(this.getString(R.string.save_fail), true);
			return;
		}
		// The delete path reuses m_try_save_uid as the target UID for
		// deletePaletteRunInBackground.
		m_try_save_uid = in_uid;
		this.task_act = TASK_ACT.DELETE_PALETTE;
		new BuildDataForWorkTask().execute(new String[]{null, null, null});
	}
	
	private String deletePaletteRunInBackground() {
		if (MileNoWorkClipboard.m_palette_db.deleteUserPalette(this.getApplicationContext(), this.m_try_save_uid) == true) {
			return null;
		}
		return this.getString(R.string.delete_palette_failed);
	}

	// With UI operation
	private boolean checkLayerSee(int in_layer_idx) {
		// The toggle is applied to the preview first. The counting below then checks the resulting
		// state, and reverts it if no layer would stay visible.
		layer_preview.toggleViewVisible(in_layer_idx);
		
		final int active_layer = layer_preview.getActiveLayer();
		
		// The visibility array is fixed at three entries, and runLayerOption indexes layers 0 to 2
		// directly. A layer count above 3 would overflow it. Layers not reported by the preview
		// default to visible.
		boolean[] in_see_layers = {true, true, true};
		int visible_layer_count = 0;
		for (int i = 0; i < layer_preview.getLayerCount(); i++) {
			in_see_layers[i] = layer_preview.isVisibleLayer(i);
			if (in_see_layers[i]) {
				visible_layer_count += 1;
			}
		}
		
		// 모든 레이어를 끌 수는 없다.
		if (visible_layer_count <= 0) {
			// The toggled layer is switched back on in both the preview and the array, so they
			// stay consistent when the change is refused.
			layer_preview.setViewTo(in_layer_idx, true);
			in_see_layers[in_layer_idx] = true;
			setTryToast(getString(R.string.just_one_see_layer), true);
			return false;
		} // ActionPoint 감소
		else if (in_layer_idx > 0) {
			if (this._ap_manager.Decrease_ReserveAP_Now(this) == false) {
				PxUtil.alertDlg(this, getString(R.string.not_enough_ap), getString(R.string.confirm_is_ok_str_id));
				return false;
			}
		}

		runLayerOption(active_layer, in_see_layers);
		return true;
	}
	
	private void runLayerOption(int in_active_layer, final boolean[] in_see_layers) {
		PxUtil.log(" runLayerOption :: active_layer (" + in_active_layer + ")  in_see_layers(" + in_see_layers[0] + ", " + in_see_layers[1] + ", " + in_see_layers[2]);
		
		int need_update = 0;
		
		// When the active layer is already current, work is only done if some visibility flag
		// actually differs from the board. Selecting a different layer always forces an update.
		if (PxWorkBoard.GetCurrentLayerIndex() == in_active_layer) { // 현재 선택되어 있는 레이어라면, 보이기 상태가 바뀐 레이어가 있는지 확인
			for (int i = 0; i < 3; i++) {
				PxWorkBoard.LAYER layer = PxWorkBoard.layer_list.get(i);
				if (layer.is_view != in_see_layers[i]) {
					need_update = 1;
					break;
				}
			}
		} else {
			need_update = 1;
		}
		
		if (need_update == 0) {
			return;
		}
		
		for (int i = 0; i < PxWorkBoard.layer_list.size(); i++) {
			PxWorkBoard.layer_list.get(i).is_view = in_see_layers[i];
		}
		
		// 현재 레이어부터 찾으면서, 보이는 상태인지 확인한다.
		if (PxWorkBoard.layer_list.get(in_active_layer).is_view) {
			PxWorkBoard.changeCurrentLayer(in_active_layer);
			this.refreshChangeLayerWithRadioUI();
			return;
		}
	
		for (int i = PxWorkBoard.layer_list.size() - 1; i >= 0; i--) { // 거꾸로 도배
			PxWorkBoard.LAYER layer = PxWorkBoard.layer_list.get(i);
			layer.is_view = in_see_layers[i];
			if (layer.is_view) { // 레이어가 보이는 상태면 선택한다.
				PxWorkBoard.changeCurrentLayer(i);
				this.refreshChangeLayerWithRadioUI();
				return;
			}
		}
	
	}
	
	/**
	 * The static entry points go through static_cls. They require the activity instance to be
	 * assigned, or they fail with a null reference.
	 */
	public static void executeSpoide() {
		static_cls.runSpoideToEditTopPaletteColor();
	}
	
	public static void executeColorPicker(ColorEditor.RET_V in_val) {
		switch (in_val.act) {
		case COLOR_PICKER_BTN_OF_TOP_MENU_BAR: static_cls.runColorPicker(); break;
		case TOP_PALETTE_COLOR: static_cls.runColorPickerToEditTopPaletteColor(); break;
		default:  log.Error("[NEED] executeColorPicker: coding (" + in_val.act); break;
		}
	}
	
	public static void finishColorEditor(ColorEditor.RET_V in_val) {
		static_cls.setColorByColorEditor(in_val);
	}
	
	private void runSpoideToEditTopPaletteColor() {
		MileNoConfig.editor_sub_mode = Def.EDWIN_SUB_MODE.Top_Palette_Color;
		changeUIForSelectedMode(Def.EDWIN_MODE.SPOIDE);
		PxUtil.log("---------[ runSpoideToEditTopPaletteColor ]-------(" + MileNoConfig.editor_mode + ") " + MileNoConfig.editor_sub_mode);
	}
	
	private void runColorPickerToEditTopPaletteColor() {
		showMainToolBar(false, R.string.change_palette_one_color);
		showCustomPalette(false);
		showMiddleToolbar(false);
		MileNoConfig.editor_sub_mode = Def.EDWIN_SUB_MODE.Top_Palette_Color;
		changeUIForSelectedMode(Def.EDWIN_MODE.COLOR_PICKER);
	}
	
	private void setColorByColorEditor(ColorEditor.RET_V in_ret_v) {
		this._palette_btns.allReset();
		this._palette_btns.setSelectedColor(this.pp_page_num, in_ret_v.idx_in_page);
		
		switch (in_ret_v.act) {
		case COLOR_PICKER_BTN_OF_TOP_MENU_BAR:
			// A colour picked from the top menu bar is not tied to any palette slot, so the index
			// pair is cleared to -1.
			MileNoColor.setCurColorIdx(-1, -1);
			MileNoColor.setCurColor(in_ret_v.color);
			MileNoColor.save(this);
			// The opacity control is synced from the picked colour's alpha, so the slider matches
			// the new colour.
			changeCurrentColorOpacity(Color.alpha(in_ret_v.color));
			changeCurrentColorSampleView();
			canvas_view.invalidate();
			break;
		case TOP_PALETTE_COLOR:
			// The top-palette path needs the slot index that was recorded before the picker
			// opened. Without it there is no slot to write to.
			if (this.m_cur_edit_index_palette_idx < 0) {
				log.Error("colorPickerOk: This situation should not be happened!");
				return;
			}
			MileNoColor.setCurColor(in_ret_v.color);
			MileNoColor.save(this);
			changeCurrentColorSampleView();
			if (MileNoWorkClipboard.work_data.isIndexColor()) {
				setIndexPaletteColor(this.m_cur_edit_index_palette_idx, MileNoColor.getCurColor());
			}
			else {
				setTrueColorPaletteColor(this.m_cur_edit_index_palette_idx, MileNoColor.getCurColor());
			}
			// The slot index is cleared after use, so a later editor result cannot write into the
			// same slot again.
			this.m_cur_edit_index_palette_idx = -1;
			canvas_view.invalidate();
			break;
		default:
			log.Error("[NEED] setColorByColorEditor: coding (" + in_ret_v.act);
			break;
		}
	}
	
	private void runColorEditor(ColorEditor.ACT in_act, int in_pp_page, int in_idx) {
		ColorEditor dlg = new ColorEditor(this, in_act, in_pp_page, in_idx);
		WindowManager.LayoutParams lpw = dlg.getWindow().getAttributes();
		lpw.width = WindowManager.LayoutParams.MATCH_PARENT;
		lpw.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dlg.getWindow().setAttributes(lpw);
		dlg.setCancelable(false);
		dlg.show();
	}
	
	private void showExitBecauseofCertificationDlg() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setTitle("");
		alt_bld.setMessage(this.getString(R.string.pro_pack1_certification_required));

		alt_bld.setPositiveButton(getString(R.string.answer_exit_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The backup is marked as done before the process exits. GoogleIAP is torn down
				// before finishAffinity and System.exit end the app.
				_did_backup = true;
				GoogleIAP.destroyIAPHelper();
				EtcUtil.finishAffinity(MileNoEditActivity.this);
				System.exit(0);
			}
		});

		alt_bld.show();
	}
	
	/**
	 * Cancel and settle restore the same UI. The only difference is that settle commits the shape
	 * first.
	 */
	private void cancelShape() {
		this.showShapeWindow(false);
		this.showCustomPalette(MileNoConfig.show_custom_palette);
		selectWork();
	}
	
	private void settleShape() {
		settleShapeNow();
		this.showShapeWindow(false);
		this.showCustomPalette(MileNoConfig.show_custom_palette);
		selectWork();
	}
	
	private void changedFillShape(boolean in_redraw) {
		if (this.shape_fill_chekck_box != null) {
			this.is_shape_fill = this.shape_fill_chekck_box.isChecked();
		}
		if (in_redraw) {
			this.canvas_view.invalidate();
		}
	}
	
	private void changedSquareShape(boolean in_redraw) {
		if (this.shape_square_check_box != null) {
			this.shape_work.setToSquare(this.shape_square_check_box.isChecked());
		}
		if (in_redraw) {
			this.canvas_view.invalidate();
		}
	}
	
	private View _shape_layout = null;
	private void hideShapeBarVisible() {
		if (this._shape_layout == null) {
			this._shape_layout = findViewById(R.id.pxdotedit_shape_layout_id);
		}
		this._shape_layout.setVisibility(View.INVISIBLE);
	}
	
	@SuppressWarnings("unused")
	private void toggleShapeBarVisible() {
		if (this._shape_layout == null) {
			this._shape_layout = findViewById(R.id.pxdotedit_shape_layout_id);
		}
		if (this._shape_layout.getVisibility() == View.VISIBLE) {
			this._shape_layout.setVisibility(View.INVISIBLE);
		}
		else {
			this._shape_layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The checkboxes are reset before switching shape, so fill and square settings from the
	 * previous shape do not carry over.
	 */
	private void setToShape(ShapeWork.SHAPE in_shape) {
		if (this.shape_fill_chekck_box != null) {
			this.shape_fill_chekck_box.setChecked(false);
		}
		
		if (this.shape_square_check_box != null) {
			this.shape_square_check_box.setChecked(false);
			this.shape_work.setToSquare(false);
		}
		
		this.shape_work.setTo(in_shape);
		MileNoConfig.editor_sub_mode = Def.EDWIN_SUB_MODE.None;
		changeUIForSelectedMode(Def.EDWIN_MODE.SHAPE);
		if (in_shape == ShapeWork.SHAPE.POLYGON) {
			// Text slots 1, 10 and 2 are the fill label, the square label and the round label, as
			// mapped in setShapeText.
			setShapeText(1, this.getString(R.string.shape_fill));
			setShapeText(10, " ");
			setShapeText(2, " ");
		}
		else if (in_shape == ShapeWork.SHAPE.TRIANGLE) {
			setShapeText(1, this.getString(R.string.shape_fill));
			setShapeText(10, " ");
			setShapeText(2, " ");
		}
		else if (in_shape == ShapeWork.SHAPE.RECTANGLE) {
			setShapeText(1, this.getString(R.string.shape_fill));
			setShapeText(10, this.getString(R.string.shape_is_square));
			setShapeText(2, this.getString(R.string.shape_round));
		}
		else if (in_shape == ShapeWork.SHAPE.CIRCLE) {
			setShapeText(1, this.getString(R.string.shape_fill));
			setShapeText(10, this.getString(R.string.shape_is_square));
			setShapeText(2, " ");
		}
		else if (in_shape == ShapeWork.SHAPE.LINE) {
			setShapeText(1, "");
			setShapeText(10, " ");
			setShapeText(2, " ");
		}
		else {
			setShapeText(1, " ");
			setShapeText(10, " ");
			setShapeText(2, " ");
		}
		
		// The round-size field only applies to rectangles.
		if (this.shape_round_size_edit != null) {
			if (in_shape == ShapeWork.SHAPE.RECTANGLE) {
				this.shape_round_size_edit.setVisibility(View.VISIBLE);
			}
			else {
				this.shape_round_size_edit.setVisibility(View.INVISIBLE);
			}
		}
		
		if (this.shape_fill_chekck_box != null) { // LINE mode doesn't need this check box.
			if (in_shape == ShapeWork.SHAPE.LINE) {
				this.shape_fill_chekck_box.setVisibility(View.INVISIBLE);
			}
			else {
				this.shape_fill_chekck_box.setVisibility(View.VISIBLE);
				changedFillShape(false);
			}
		}
		
		// The square option is offered only for rectangle and circle. The checkbox state is pushed
		// into shape_work here, so both agree.
		if (this.shape_square_check_box != null) { // Just 'Rectangle' and 'Circle'
			if (in_shape == ShapeWork.SHAPE.RECTANGLE || in_shape == ShapeWork.SHAPE.CIRCLE) {
				this.shape_square_check_box.setVisibility(View.VISIBLE);
				changedFillShape(false);
				changedSquareShape(false);
			}
			else {
				this.shape_square_check_box.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Slot ids are 1, 10 and 2. Any other number matches no view and is ignored.
	 */
	private void setShapeText(int in_line_num, String in_text) {
		TextView tv = null;
		switch (in_line_num) {
		case 1:
			tv = (TextView) findViewById(R.id.pxdotedit_shape_text_line_1);
			break;
		case 10:
			tv = (TextView) findViewById(R.id.pxdotedit_shape_text_line_1_1);
			break;
		case 2:
			tv = (TextView) findViewById(R.id.pxdotedit_shape_text_line_2);
			break;
		}

		if (tv == null) {
			return;
		}
		tv.setText(in_text);
	}
}
