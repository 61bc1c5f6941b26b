/*
 * Size-entry dialog shared by PNG export and work resizing. Callers set the static size, title and
 * act before constructing it, because the constructor reads them to fill the width and height
 * fields and to fix the aspect ratio. While the link checkbox is checked, typing in one field
 * rewrites the other from that ratio. Save parses both fields, validates them against act, and
 * calls the editor to export or resize; on any failure an alert is shown and the dialog stays
 * open.
 */
package com.mileno;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.config.PxUtil;
import com.heatonhead.fingerart.pro.R;

public class SaveBmpDlg extends Dialog implements View.OnClickListener {
	
	/**
	 * Selects what Save does; with NONE the sizes are still validated but nothing is exported or
	 * resized before the dialog closes.
	 */
	static public enum ACT{
		NONE,RESIZE_TO_PNG,RESIZE_TO_WORK
	};
	
	/**
	 * Starting {width, height}. If size[1] is 0, the float division in the constructor gives
	 * Infinity, or NaN when both values are 0, rather than throwing.
	 */
	public static int[] size = {0,0};
	/**
	 * Width divided by height, recomputed in each constructor; for example, 400x200 gives 2.0.
	 */
	private static float aspectRatio = 1.0f;
	
	static public String title = null;
	
	public static ACT act = ACT.NONE; 
	
	private int[] btn_id_arr = {
			R.id.resizedlg_save_btn,
			R.id.resizedlg_cancel_btn,
			R.id.resizedlg_connect_wh_check_id,
	};
	/**
	 * Mirrors the link checkbox; checkedChange refreshes it each time it is consulted.
	 */
	boolean rate_checked = true;
	
	
	Activity m_activity = null;
	public SaveBmpDlg(Activity activity, Context context ) {
		super(context);
		m_activity = activity;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.export_image_dlg);
        int i = 0;
        for( i=0; i< btn_id_arr.length; i++){
        	((Button)findViewById(btn_id_arr[i])).setOnClickListener(this);
        }
        
        ((EditText)(findViewById(R.id.resizedlg_w_edit_id))).addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) { changedWidth(); }
		});
        
        ((EditText)(findViewById(R.id.resizedlg_h_edit_id))).addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) { changedHeight(); }
		});
        
        aspectRatio = (float)size[0]/(float)size[1];
        // setText fires both text watchers, but changedWidth and changedHeight act only when their
        // own field has focus.
        setSizeText();
        checkedChange();
        
        if( title != null ){
        	TextView text = (TextView)findViewById(R.id.dlg_title);
        	text.setText(title);
        }
        
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.resizedlg_save_btn:
			okBtn();
			break;
		case R.id.resizedlg_cancel_btn:
			closeDlg();
			break;
		case R.id.resizedlg_connect_wh_check_id:
			// Only the unchecked-to-checked change does more: height is recomputed from the
			// current width, with width taking precedence.
			if( !checkedChange() ){ break; }
			// checked == true
			setNoFocusWidth();
			break;
		}
	}

	private void closeDlg(){
		dismiss();
	}
	
	private void okBtn(){
		// On failure the dialog stays open so the values can be corrected.
		if( !saveTo() ){ return; }
		closeDlg();
	}
	
	private boolean saveTo(){
		int w = 0;
		int h = 0;
		boolean invalid = false;
		// The parsed value comes back through the shared static PxUtil.ret_itg_arr[0], so it is
		// read right after each call, before the next parse overwrites it.
		if( !PxUtil.getItgFromString(this, R.id.resizedlg_w_edit_id) ){
			invalid = true;
		}else{
			w = PxUtil.ret_itg_arr[0];
		}
		if( !PxUtil.getItgFromString(this, R.id.resizedlg_h_edit_id) ){
			invalid = true;
		}else{
			h = PxUtil.ret_itg_arr[0];
		}
		// A failed parse leaves w or h at 0, so it is caught here too; both kinds of invalid input
		// end at the size_fail alert below.
		if( w <= 0 || h <= 0 ){
			invalid = true;
		}else{
			if( act == ACT.RESIZE_TO_PNG ){
				// no restrict.
			}else if( act == ACT.RESIZE_TO_WORK ){
				// Work resizing allows 8 to 600 in each dimension. For example, 640x480 fails
				// here; each bound shows need_work_size and returns at once, skipping the generic
				// alert.
				if( w > 600 ){
					PxUtil.alertDlg(m_activity, m_activity.getString(R.string.need_work_size), m_activity.getString(R.string.confirm_is_ok_str_id));
					return false;
				}
				if( h > 600 ){
					PxUtil.alertDlg(m_activity, m_activity.getString(R.string.need_work_size), m_activity.getString(R.string.confirm_is_ok_str_id));
					return false;
				}
				if( w < 8 ){
					PxUtil.alertDlg(m_activity, m_activity.getString(R.string.need_work_size), m_activity.getString(R.string.confirm_is_ok_str_id));
					return false;
				}
				if( h < 8 ){
					PxUtil.alertDlg(m_activity, m_activity.getString(R.string.need_work_size), m_activity.getString(R.string.confirm_is_ok_str_id));
					return false;
				}
			}
		}
		
		// alert.
		if( invalid ){
			PxUtil.alertDlg(
					MileNoEditActivity.static_cls,
					MileNoEditActivity.static_cls.getString(R.string.size_fail_str_id),
					MileNoEditActivity.static_cls.getString(R.string.confirm_is_ok_str_id)
					);
			return false;
		}
		
		// With act NONE neither branch runs, yet true is returned and the dialog closes.
		if( act == ACT.RESIZE_TO_PNG ){
			saveToBmp(w,h);
		}else if( act == ACT.RESIZE_TO_WORK ){
			saveToWork(w,h);
		}
		return true;
	}
	
	private void saveToWork(int w, int h){
		MileNoEditActivity.static_cls.resizeWorkTask(w, h);
	}
	
	private void saveToBmp(int w, int h){
		MileNoEditActivity.saveBmpWithSize(w,h);
	}
	
	private void setSizeText(){
		((EditText)findViewById(R.id.resizedlg_w_edit_id)).setText( ""+size[0] );
		((EditText)findViewById(R.id.resizedlg_h_edit_id)).setText( ""+size[1] );
	}
	
	private boolean checkedChange(){
		CheckBox box = (CheckBox)findViewById(R.id.resizedlg_connect_wh_check_id);
		rate_checked = box.isChecked();
		return rate_checked;
	}
	
	// checked == true になった時の動作
	private void setNoFocusWidth(){
		if( !PxUtil.getItgFromString(this, R.id.resizedlg_w_edit_id) ){ return; }
		int w = PxUtil.ret_itg_arr[0];
		if( w <= 0 ){ return; }
		// New height is width divided by the ratio, truncated to int; with a 400x200 start (ratio
		// 2.0), typing 300 sets height to 150.
		PxUtil.setStringToResource(this, R.id.resizedlg_h_edit_id, ""+(int)((float)w/(float)aspectRatio) );
		
	}
	
	private void changedWidth(){
		// The focus check stops a loop: writing the height text fires the height watcher, which
		// returns here because that field is not focused.
		if( !((EditText)findViewById(R.id.resizedlg_w_edit_id)).isFocused() ){ return; }
		if( !checkedChange() ){ return; }
		if( !PxUtil.getItgFromString(this, R.id.resizedlg_w_edit_id) ){ return; }
		int w = PxUtil.ret_itg_arr[0];
		if( w <= 0 ){ return; }
		PxUtil.setStringToResource(this, R.id.resizedlg_h_edit_id, ""+(int)((float)w/(float)aspectRatio) );
	}
	
	private void changedHeight(){
		if( !((EditText)findViewById(R.id.resizedlg_h_edit_id)).isFocused() ){ return; }
		if( !checkedChange() ){ return; }
		if( !PxUtil.getItgFromString(this, R.id.resizedlg_h_edit_id) ){ return; }
		int h = PxUtil.ret_itg_arr[0];
		if( h <= 0 ){ return; }
		// Width is height times the ratio, truncated; with ratio 2.0, a height of 75 gives width
		// 150.
		PxUtil.setStringToResource(this, R.id.resizedlg_w_edit_id, ""+(int)((float)h*(float)aspectRatio) );
	}
	
}
