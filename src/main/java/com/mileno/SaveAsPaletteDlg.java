/*
 * Asks for a title and saves the editor's current palette under it through
 * MileNoEditActivity.static_cls, then dismisses. The back button only dismisses.
 */
package com.mileno;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.heatonhead.fingerart.pro.R;

public class SaveAsPaletteDlg extends Dialog implements View.OnClickListener  {

	
	private int[] btn_id_arr = {
			R.id.dlg_backto_edit_btn_id,
			R.id.new_palette_create_btn_id,
	};
	
	/**
	 * Static, so each new dialog overwrites it and it holds the context of the most recently built
	 * one.
	 */
	public static Context m_context = null;
	
	public SaveAsPaletteDlg(Context context) {
		super(context);
		m_context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_save_as_new_dlg);
        int i;
        for( i=0; i< btn_id_arr.length; i++){
        	((Button)findViewById(btn_id_arr[i])).setOnClickListener(this);
        }
	}
	
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.dlg_backto_edit_btn_id:
			closeDlg();
			break;
		case R.id.new_palette_create_btn_id:
			createNow();
			break;
		}
	}
	
	private String getTitleFromEditText(){
		EditText edit = (EditText)findViewById(R.id.new_palette_title_id);
		String title = edit.getText().toString();
		return title;
	}
	
	private void closeDlg(){
		dismiss();
	}
	
	private void createNow(){
		String title = getTitleFromEditText();
		// An empty title field falls back to the work_title_default string, so the palette is
		// never saved with an empty name.
		if( title == null || title.isEmpty() ){
			title = MileNoEditActivity.static_cls.getString(R.string.work_title_default);
		}
		
		// The save runs before dismiss, while the dialog is still showing.
		MileNoEditActivity.static_cls.saveCurrentPaletteAsNew(title);
		closeDlg();
	}
	

}
