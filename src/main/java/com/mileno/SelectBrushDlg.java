/*
 * Lets the user pick a brush type and size, then reports the choice through the static callback.
 * The seek bar holds size minus one in 0..4, so sizes run 1 to 5. DOT_RECT may use size 1;
 * DOT_CIRCLE and CIRCLE are held at 3 or more both by reBrushSizeByBrushType and by the seek bar
 * listener. The CIRCLE option is hidden for index-color work. Choosing returns the type and size;
 * going back returns UNKNOWN and -1.
 */
package com.mileno;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.data.MileNoWorkClipboard;
import com.heatonhead.fingerart.pro.R;

public class SelectBrushDlg extends Dialog implements android.view.View.OnClickListener{
	
	private DotBrush.TYPE cur_brs_type;
	/**
	 * Zero-based size equal to the seek bar progress; it is shown and returned as this value plus
	 * one.
	 */
	private int brush_size;
	private TextView brush_size_edit_text;
	private SeekBar brush_size_seek_bar;
	
	
	public static interface CALLBACK{
		public void OnFinishDlg(final DotBrush.TYPE type, final int size);
	};
	/**
	 * Must be set before either button is pressed; closeDlg calls it without a null check.
	 */
	public static CALLBACK callback = null;
	
	public SelectBrushDlg(Context context, final DotBrush.TYPE cur_type, int cur_size) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_brush_dlg);
		((Button)findViewById(R.id.select_brush_back_to_prv)).setOnClickListener(this);
		((Button)findViewById(R.id.select_now_btn_id)).setOnClickListener(this);
		
		// set brushType.
		cur_brs_type = cur_type;
		setUIToBrsType();
		
		// set brushSize
		brush_size = cur_size - 1;
		reBrushSizeByBrushType();
		
		RadioButton but = null;
		but = (RadioButton)findViewById(R.id.brush_circle_btn_id);
		
		RadioButton b_dot_rect = (RadioButton)findViewById(R.id.brush_dot_rect_btn_id);
		
		RadioButton b_dot_circle = (RadioButton)findViewById(R.id.brush_dot_circle_btn_id);
		
		// The CIRCLE button gets a listener only for non-index-color work; otherwise it is hidden
		// and cannot be picked.
		if( !MileNoWorkClipboard.work_data.isIndexColor() ){
			but.setOnClickListener(brushCircleListener);
			but.setVisibility(View.VISIBLE);
		}else{
			but.setVisibility(View.INVISIBLE);
		}
		
		b_dot_rect.setOnClickListener(brushDotRectListener);
		b_dot_circle.setOnClickListener(brushDotCircleListener);
		
		brush_size_edit_text = (TextView)findViewById(R.id.brush_size_seekbar_size_te_id);
		brush_size_edit_text.setText("" + (brush_size+1) );
		brush_size_seek_bar = (SeekBar)findViewById(R.id.brush_size_seek_bar_id);
		brush_size_seek_bar.setMax(4);
		// The progress is set before the change listener is attached, so this initial value does
		// not pass through the listener.
		brush_size_seek_bar.setProgress(brush_size);
		brush_size_seek_bar.setOnSeekBarChangeListener(seekbarChangedLisener);
	}
	
	private void reBrushSizeByBrushType(){
		// The upper clamp is checked first; a value above 4 needs no minimum check because 4
		// already meets the round-brush minimum of 2.
		if( brush_size > 4 ){
			brush_size = 4;
		}else if( cur_brs_type == DotBrush.TYPE.DOT_RECT ){
			if( brush_size < 0 ){ brush_size = 0; }
		}else{
			if( brush_size < 2 ){ brush_size = 2; }
		}
	}
	
	private void changeSeekBarBrushSize(){
		brush_size_seek_bar.setProgress(brush_size);
		brush_size_edit_text.setText("" + (brush_size+1) );
	}
	
	private void setUIToBrsType(){
		RadioButton but1 = null;
		if( cur_brs_type == DotBrush.TYPE.DOT_RECT ){
			but1 = (RadioButton)findViewById(R.id.brush_dot_rect_btn_id);
		}else if( cur_brs_type == DotBrush.TYPE.DOT_CIRCLE ){
			but1 = (RadioButton)findViewById(R.id.brush_dot_circle_btn_id);
		}else if( cur_brs_type == DotBrush.TYPE.CIRCLE ){
			but1 = (RadioButton)findViewById(R.id.brush_circle_btn_id);
		}else{
			but1 = null;
		}
		if( but1 != null ){
			but1.setChecked(true);
		}
	}
	
	SeekBar.OnSeekBarChangeListener seekbarChangedLisener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if( cur_brs_type == DotBrush.TYPE.DOT_CIRCLE || cur_brs_type == DotBrush.TYPE.CIRCLE ){
				// For round brushes, progress below 2 is pushed back to 2. That setProgress
				// re-enters this listener with 2, which stores it, so the return keeps the low
				// value from being stored.
				if( progress < 2 ){
					seekBar.setProgress(2);
					return;
				}
			}
			brush_size = progress;
			reBrushSizeByBrushType();
			brush_size_edit_text.setText("" + (brush_size+1) );
		}
	};
	
	View.OnClickListener brushDotRectListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cur_brs_type = DotBrush.TYPE.DOT_RECT;
			reBrushSizeByBrushType();
			changeSeekBarBrushSize();
		}
	};
	
	View.OnClickListener brushDotCircleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cur_brs_type = DotBrush.TYPE.DOT_CIRCLE;
			reBrushSizeByBrushType();
			changeSeekBarBrushSize();
		}
	};
	
	View.OnClickListener brushCircleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cur_brs_type = DotBrush.TYPE.CIRCLE;
			reBrushSizeByBrushType();
			changeSeekBarBrushSize();
		}
	};
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.select_now_btn_id:
			// Returns the one-based size; for example, progress 2 is returned as 3.
			closeDlg(cur_brs_type, brush_size+1 );
			break;
		case R.id.select_brush_back_to_prv:
			closeDlg(DotBrush.TYPE.UNKNOWN, -1);
			break;
		}
	}

	
	private void closeDlg(final DotBrush.TYPE type, final int size){
		// The callback runs before dismiss, so the caller gets the result while the dialog is
		// still showing.
		callback.OnFinishDlg(type, size);
		dismiss();
	}
	
}
