/*
 * Shows the editor's exit, save, export, share, resize and palette actions as buttons, and routes
 * each press to a private handler. Every handler drives the editor through the static
 * MileNoEditActivity.static_cls, so that instance must be set before any button is pressed. Only
 * the save-and-exit path also touches MileNoConfig, using the context kept from the constructor.
 */
package com.mileno;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.config.MileNoConfig;
import com.data.MileNoWorkClipboard;
import com.heatonhead.fingerart.pro.R;

/**
 * Menu dialog shown from the editor; every action closes it first and then hands off to the editor
 * through MileNoEditActivity.static_cls.
 */
public class SaveAndToTopInEdit extends Dialog implements View.OnClickListener{

	/**
	 * Context passed to the constructor; its only use is as the argument for the save-disk run
	 * counter in saveAndToTop.
	 */
	private Context m_parent_context = null;
	/**
	 * Every id here gets this dialog as its click listener, so each must exist in the layout or
	 * the cast and setOnClickListener fail with NullPointerException; an id added here also needs
	 * a case in onClick, or its press does nothing.
	 */
	private int[] btn_id_arr = {
			R.id.pdbtop_save_and_to_topmenu_btn_id,
			R.id.pdbtop_dlg_backto_edit_btn_id,
			R.id.pdbtop_save_as_btn_id,
			R.id.pdbtop_delete_btn_id,
			R.id.pdbtop_dont_save_out_btn_id,
			R.id.pdbtop_to_bmp_btn_id,
			R.id.pdbtop_to_share_id,
			R.id.pdbtop_size_canvas_btn_id,
			R.id.pdbtop_size_bmp_btn_id,
			R.id.pdbtop_save_pal_btn_id,
			R.id.pdbtop_change_pal_btn_id,
	};
	public SaveAndToTopInEdit(Context _context) {
		super(_context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The content view must be set before the loop below, because findViewById searches this
		// layout.
		setContentView(R.layout.px_dot_edit_back_to_top_layout);
		m_parent_context = _context;
		int i;
		for( i=0; i< btn_id_arr.length; i++){
			((Button)findViewById(btn_id_arr[i])).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.pdbtop_save_and_to_topmenu_btn_id:
			saveAndToTop();
			break;
		case R.id.pdbtop_dlg_backto_edit_btn_id:
			closeDlg();
			break;
		case R.id.pdbtop_save_as_btn_id:
			saveAsAndToTop();
			break;
		case R.id.pdbtop_delete_btn_id:
			deleteWork();
			break;
		case R.id.pdbtop_dont_save_out_btn_id:
			noSaveAndToTop();
			break;
		case R.id.pdbtop_to_bmp_btn_id:
			saveToBmp();
			break;
		case R.id.pdbtop_to_share_id:
			share();
			break;
		case R.id.pdbtop_change_pal_btn_id:
			changeUserPalette();
			break;
		case R.id.pdbtop_save_pal_btn_id:
			saveUserPalette();
			break;
		case R.id.pdbtop_size_bmp_btn_id:
			resizeWork();
			break;
		case R.id.pdbtop_size_canvas_btn_id:
			resizeCanvas();
			break;
		}
	}

	
	private void closeDlg(){
		dismiss();
	}
	
	private void saveAsAndToTop(){
		closeDlg();
		MileNoEditActivity.static_cls.ShowSaveAsAlertDlg();
	}
	
	private void saveAndToTop(){
		closeDlg();
		// The run counter is incremented before the save task starts, and only on this path, not
		// on save-as, export or share.
		MileNoConfig.IncreaseRunCounter_SaveDisk(m_parent_context);
		MileNoEditActivity.static_cls.saveAndExitTask();
	}
	
	private void noSaveAndToTop(){
		closeDlg();
		MileNoEditActivity.static_cls.ShowNoSaveAlertDlg();
	}
	
	private void deleteWork(){
		closeDlg();
		MileNoEditActivity.static_cls.showDeleteAlertDlg();
	}
	
	private void saveToBmp(){
		closeDlg();
		MileNoEditActivity.static_cls.ShowExportToDlg();
	}
	
	private void share(){
		closeDlg();
		MileNoEditActivity.static_cls.postResizeBmpTask();
	}
	
	private void resizeWork(){
		closeDlg();
		MileNoEditActivity.static_cls.tryToResizeWorkDlg();
	}
	
	private void resizeCanvas(){
		closeDlg();
		MileNoEditActivity.static_cls.tryToResizeCanvas();
	}
	
	private void saveUserPalette(){
		closeDlg();
		MileNoEditActivity.static_cls.tryToSaveUserPalette();
	}
	
	private void changeUserPalette(){
		closeDlg();
		// The palette database is built before the selection dialog opens, so the dialog opens
		// with that step already done.
		MileNoWorkClipboard.makePaletteDB();
		MileNoEditActivity.static_cls.openSelectPaletteDlg(true);
	}
	
}
