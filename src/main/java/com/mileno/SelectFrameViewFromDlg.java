/*
 * Options for one reference layer: load an image from the gallery, empty it, or apply an opacity
 * taken from the seek bar. The seek bar starts at the work's current opacity for that layer.
 * Gallery and empty report through OnFinishDlg, opacity through OnFinishDlgForOpa, and back only
 * dismisses. Of the RET values, only GALLERY, SET_OPACITY and EMPTY_FRAME are ever set here.
 */
package com.mileno;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;

import com.data.MileNoWorkClipboard;
import com.data.MileNoWorkInst;
import com.heatonhead.fingerart.pro.R;

public class SelectFrameViewFromDlg extends Dialog implements View.OnClickListener{
	static public enum RET{
		NONE,GALLERY,SET_OPACITY,PRV_FRAME,NEXT_FRAME,OTHER_FRAME,EMPTY_FRAME
	};
	private int[] btn_id_arr = {
			R.id.frame_view_back_to_prv,
			R.id.frame_view_from_gallery_btn,
			R.id.ref_layer_opa_set_btn,
			R.id.frame_view_empty_btn,
	};
	private RET m_act = RET.NONE;
	private int m_selected_frame_number = -1;					// stays -1
	private int m_target_layer = 0;
	
	Activity m_activity = null;
	public static interface CALLBACK{
		public abstract void OnFinishDlg(final RET act, final int frame_number, final int layer);
		public abstract void OnFinishDlgForOpa(final RET act, final int layer, final int opa);
	}
	public static CALLBACK callback = null;
	public SelectFrameViewFromDlg(Activity activity, Context context, int layer) {
		super(context);
		
		m_activity = activity;
		
		m_target_layer = layer;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_frame_img_dlg);
        int i = 0;
        for( i=0; i< btn_id_arr.length; i++){
        	((Button)findViewById(btn_id_arr[i])).setOnClickListener(this);
        }

        SeekBar sedit = (SeekBar)findViewById(R.id.ref_layer_opa);
        if( sedit != null ){
        	MileNoWorkInst.RefLayer r_layer = null;
        	// Layer 0 reads reference layer 0; any other value reads reference layer 1.
        	if( m_target_layer == 0 ){
        		r_layer = MileNoWorkClipboard.work_data.getRefLayer(0);
        	}else{
        		r_layer = MileNoWorkClipboard.work_data.getRefLayer(1);
        	}
        	// With no reference layer, the seek bar keeps its layout default.
        	if( r_layer != null ){
        		sedit.setProgress(r_layer.opa);
        	}
        }
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.frame_view_back_to_prv:
			closeDlg();
			break;
		case R.id.frame_view_from_gallery_btn:
			fromeGallery();
			break;
		case R.id.ref_layer_opa_set_btn:
			setOpacity();
			break;
		case R.id.frame_view_empty_btn:
			emptyImage();
			break;

		}
	}
	
	

	
	private void closeDlg(){
		dismiss();
	}
	
	private void fromeGallery(){
		m_act = RET.GALLERY;
		// Without a callback the dialog still closes, but no result is delivered.
		if( callback != null ){
			callback.OnFinishDlg(m_act, m_selected_frame_number, m_target_layer);
		}
		closeDlg();
	}
	
	private void setOpacity(){
		m_act = RET.SET_OPACITY;
		if( callback != null ){
			SeekBar sedit = (SeekBar)findViewById(R.id.ref_layer_opa);
			int progress = 0;
			// If the layout has no seek bar, the reported opacity is 0.
			if( sedit != null ){
				progress = sedit.getProgress();
	        }
			callback.OnFinishDlgForOpa(m_act, m_target_layer, progress );
		}
		closeDlg();
	}
	
	private void emptyImage(){
		m_act = RET.EMPTY_FRAME;
		if( callback != null ){
			callback.OnFinishDlg(m_act, m_selected_frame_number, m_target_layer);
		}
		closeDlg();
	}
	
	

}
