/*
 * Lets the user edit one color and hands it to MileNoEditActivity. The color lives in m_cur_color,
 * with integer channels mirrored in m_rgb and HSV floats in m_hsv. Each input path (RGB bars, RGB
 * fields, HSV bars, hex field) updates its share of that state and ends in a setFinalColor
 * overload that repaints the preview. Text watchers act only while their own field has focus, and
 * each apply method returns early when the value is unchanged, so the setText and setProgress
 * calls one path makes on other widgets do not loop back. A toggle swaps the RGB and HSV panels
 * and rebuilds the side being shown from the current state.
 */
package com.MisaNo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.config.PxUtil;
import com.heatonhead.fingerart.pro.R;
import com.mileno.MileNoColor;
import com.mileno.MileNoEditActivity;

/**
 * Dialog for editing one color through RGB bars and fields, HSV bars, or a hex field. The result
 * goes to MileNoEditActivity, and the dialog then closes.
 */
public class ColorEditor extends Dialog implements View.OnClickListener{

	/**
	 * Result passed to MileNoEditActivity. act and idx_in_page tell the receiver which target the
	 * color belongs to.
	 */
	public class RET_V{
		public ACT act=null;
		public int color=0;
		public int idx_in_page=0;
	}

	public enum ACT{
		COLOR_PICKER_BTN_OF_TOP_MENU_BAR,
		TOP_PALETTE_COLOR,
	}
	
	
	/**
	 * Each of these buttons is routed through onClick; run_spoide is also kept so its visibility
	 * can depend on the ACT.
	 */
	private final int btn_id_arr[]={
		 	R.id.select_back_btn
		 	, R.id.color_selct_now_btn
		 	, R.id.run_color_picker
		 	, R.id.run_spoide
		 };

	/**
	 * Indices into the three-element arrays: RED/GREEN/BLUE for m_rgb, m_edit_text and
	 * m_progbar_bar, and HUE/SAT/VAL for m_hsv and m_hsv_prgbar.
	 */
	private final int RED=0;
	private final int GREEN=1;
	private final int BLUE=2;
	private final int HUE=0;
	private final int SAT=1;
	private final int VAL=2;
	/**
	 * idx_in_page and act are only stored here and copied into the RET_V built by selectNow or
	 * runColorPicker.
	 */
	public ColorEditor(Context context, ACT act, int color, int idx_in_page) {
		super(context);
		_idx_in_page=idx_in_page;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.layout_rgb_editor_hsv);

		{
			for(int i=0; i<btn_id_arr.length; i++){
				Button btn=(Button)findViewById(btn_id_arr[i]);
				btn.setOnClickListener(this);
				
				if(btn_id_arr[i]==R.id.run_spoide){
					run_spoide_button=btn;
				}
			}
			
			m_act=act;
			// The eyedropper button is hidden when the dialog is opened for the top menu bar's
			// picker button and shown for a palette color.
			if(run_spoide_button!=null){
				switch(m_act){
					case COLOR_PICKER_BTN_OF_TOP_MENU_BAR:
						run_spoide_button.setVisibility(View.INVISIBLE);
					break;
					
					case TOP_PALETTE_COLOR:
						run_spoide_button.setVisibility(View.VISIBLE);
					break;
				
					default:
					break;
				}
			}
		}
		
		rgb_layer=(LinearLayout)findViewById(R.id.rgb_layer);
		hsv_layer=(LinearLayout)findViewById(R.id.hsv_layer);
		
		
		ToggleButton tb=(ToggleButton)findViewById(R.id.toggle_rgb);
		// The RGB panel shows first; setChecked runs before the listener is attached, so it fires
		// no callback.
		_rgb_on=true;
		tb.setChecked(_rgb_on);
		showRGBorHSV(_rgb_on);
		
		// setUI must run before the toggle listener can fire, because the listener reads m_rgb and
		// m_hsv_prgbar, which setUI fills.
		setUI(color);
		tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton btn,
					boolean is_checked) {
				if(is_checked){
					_rgb_on=true;
					// HSV bar edits call setFinalColor without RGB sync, so m_rgb may be stale
					// here; rebuilding from m_cur_color brings the RGB fields and bars up to date.
					syncRGB();
				}else{
					_rgb_on=false;
					
					// HSV is derived from m_rgb, which every RGB and hex edit keeps current.
					Color.RGBToHSV(m_rgb[RED],m_rgb[GREEN], m_rgb[BLUE], m_hsv);
					
					// Hue is cut to whole degrees and saturation and value to hundredths, then
					// stored back so m_hsv equals what the bars can show; for example S 0.456
					// becomes progress 45 and 0.45f. When setProgress then reaches
					// applyHSVSeekBar, it sees the same value and returns early, so opening the
					// HSV panel does not change m_cur_color.
					int h=(int) m_hsv[HUE];
					int s=(int) (m_hsv[SAT]*100);
					int v=(int) (m_hsv[VAL]*100);
					m_hsv[HUE]=h;
					m_hsv[SAT]=s/100.0f;
					m_hsv[VAL]=v/100.0f;
					
					m_hsv_prgbar[HUE].setProgress(h);
					m_hsv_prgbar[SAT].setProgress(s);
					m_hsv_prgbar[VAL].setProgress(v);
				}
				
				showRGBorHSV(_rgb_on);
			}
			
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.select_back_btn:
			gotoBack();
			break;
			
		case R.id.color_selct_now_btn:
			selectNow();
			break;
			
		case R.id.run_color_picker:
			runColorPicker();
			break;
			
		case R.id.run_spoide:
			runSpoide();
			break;
			
		default:
			
			break;
		}
	}	
	
	private void showRGBorHSV(boolean is_rgb){
		if(is_rgb){
			rgb_layer.setVisibility(View.VISIBLE);
			hsv_layer.setVisibility(View.INVISIBLE);
		}else{
			rgb_layer.setVisibility(View.INVISIBLE);
			hsv_layer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Current color as ARGB; the initial value keeps the caller's alpha, while every edit made in
	 * this dialog produces alpha 255.
	 */
	private int m_cur_color=0;
	private SeekBar m_hsv_prgbar[]=null;
	/**
	 * Hue in degrees, saturation and value in 0..1, the ranges Color.RGBToHSV and Color.HSVToColor
	 * use.
	 */
	private float m_hsv[]={0,0,0};
	private SeekBar m_progbar_bar[]=null;
	private EditText m_edit_text[]=null;
	private int m_rgb[]={0,0,0};
	private View m_color_view=null;
	private EditText m_color_hex=null;
	private TextWatcher text_watcher[]=null;
	private Button run_spoide_button=null;
	private ACT m_act=null;
	private int _idx_in_page=-1;
	
	boolean _rgb_on=true;
	LinearLayout rgb_layer=null;
	LinearLayout hsv_layer=null;

	
	/**
	 * Looks up every editable widget and shows the initial color before any listener is attached,
	 * so the initial setText and setProgress calls run no handlers.
	 */
	private void setUI(int color){
		m_color_view=this.findViewById(R.id.palette_select_color_view);
		m_color_hex=(EditText)this.findViewById(R.id.color_hex);
		
		m_edit_text=new EditText[3];
		m_edit_text[RED]=(EditText)this.findViewById(R.id.color_value_r_text);
		m_edit_text[GREEN]=(EditText)this.findViewById(R.id.color_value_g_text);
		m_edit_text[BLUE]=(EditText)this.findViewById(R.id.color_value_b_text);
		
		m_progbar_bar=new SeekBar[3];
		m_progbar_bar[RED]=(SeekBar)this.findViewById(R.id.color_edit_r);
		m_progbar_bar[GREEN]=(SeekBar)this.findViewById(R.id.color_edit_g);
		m_progbar_bar[BLUE]=(SeekBar)this.findViewById(R.id.color_edit_b);
		
		m_hsv_prgbar=new SeekBar[3];
		m_hsv_prgbar[HUE]=(SeekBar)this.findViewById(R.id.color_edit_h);
		m_hsv_prgbar[SAT]=(SeekBar)this.findViewById(R.id.color_edit_s);
		m_hsv_prgbar[VAL]=(SeekBar)this.findViewById(R.id.color_edit_v);
		
		setFinalColor(color, true);
		
		text_watcher=new TextWatcher[3];
		text_watcher[RED]=new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				// Only a field the user is typing in applies its text; setText calls from other
				// paths arrive while focus is elsewhere and are ignored.
				if(getCurrentFocus()==m_edit_text[RED]){
					applyColorText(RED,s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				
			}

		};
		text_watcher[GREEN]=new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				if(getCurrentFocus()==m_edit_text[GREEN]){
					applyColorText(GREEN,s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				
			}

		};
		text_watcher[BLUE]=new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				if(getCurrentFocus()==m_edit_text[BLUE]){
					applyColorText(BLUE,s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				
			}

		};
		
		// HSV bars go through hsv_bar_listener and RGB bars through seek_bar_listener; both map
		// the bar back to an index by its view id.
		for(int i=0; i<3; i++){
			m_hsv_prgbar[i].setOnSeekBarChangeListener(hsv_bar_listener);
			m_progbar_bar[i].setOnSeekBarChangeListener(seek_bar_listener);
			m_edit_text[i].addTextChangedListener(text_watcher[i]);
		}
		m_color_hex.addTextChangedListener(text_watcher_hex);
	}
	
	/**
	 * With involve_rgb false the RGB widgets are left untouched, which the HSV path relies on; the
	 * hex field is rewritten in both cases.
	 */
	private void setFinalColor(int color,boolean involve_rgb){
		m_cur_color=color;
		// Only the low 24 bits are shown, unpadded: 0xFF0000FF displays as FF, 0xFF336699 as
		// 336699. The hex watcher ignores this setText unless the hex field has focus.
		m_color_hex.setText(String.format( "%X", (m_cur_color&0x00FFFFFF) ));
		m_color_view.setBackgroundColor(m_cur_color);
		
		if(involve_rgb){
			syncRGB();
		}
	}
	
	/**
	 * Used by the hex path, so the hex field is not rewritten and the text being typed stays as
	 * entered. Only channels that differ are pushed to their field and bar; the bar's callback
	 * then finds m_rgb already equal and returns early.
	 */
	private void setFinalColor(int color, int r, int g, int b){
		m_cur_color=color;
		m_color_view.setBackgroundColor(m_cur_color);
		
		if(m_rgb[RED]!=r){
			m_rgb[RED]=r;
			m_edit_text[RED].setText(""+m_rgb[RED]);
			m_progbar_bar[RED].setProgress(m_rgb[RED]);
		}
		if(m_rgb[GREEN]!=g){
			m_rgb[GREEN]=g;
			m_edit_text[GREEN].setText(""+m_rgb[GREEN]);
			m_progbar_bar[GREEN].setProgress(m_rgb[GREEN]);
		}
		if(m_rgb[BLUE]!=b){
			m_rgb[BLUE]=b;
			m_edit_text[BLUE].setText(""+m_rgb[BLUE]);
			m_progbar_bar[BLUE].setProgress(m_rgb[BLUE]);
		}
	}
	
	private void syncRGB(){
		// Example: 0xFF336699 gives 0x33=51, 0x66=102, 0x99=153; alpha is dropped.
		m_rgb[RED]=(m_cur_color&0x00FF0000)>>16;
		m_rgb[GREEN]=(m_cur_color&0x0000FF00)>>8;
		m_rgb[BLUE]=m_cur_color&0x000000FF;
		for(int i=0; i<3; i++){
			m_edit_text[i].setText(""+m_rgb[i]);
			m_progbar_bar[i].setProgress(m_rgb[i]);
		}
	}
	
	/**
	 * Returns true only when a component changed and a new color was set. Hue progress is used
	 * directly as degrees; saturation and value progress is divided by 100, so 50 becomes 0.5f.
	 */
	private boolean applyHSVSeekBar(int id, int value){
		int idx=-1;
		for(int i=0;i<m_hsv_prgbar.length; i++){
			if(id==m_hsv_prgbar[i].getId()){
				idx=i;
				break;
			}
		}
		// An id that matches no HSV bar is logged and ignored.
		if(idx<0){
			PxUtil.logError("[CHECK THIS] applyHSVSeekBar------What's this? ["+id+"]"+value);
			return false;
		}
		
		switch(idx){
		case HUE:
			if(m_hsv[HUE]==value){
				return false;
			}
			m_hsv[HUE]=value;
			break;
		case SAT:
		case VAL:
			if(m_hsv[idx]==value/100.0f){
				return false;
			}
			m_hsv[idx]=(value/100.0f);
			break;
		default:
			return false;
		}

		// Alpha is fixed at 255; the RGB widgets are not updated here, only when the toggle
		// switches back to the RGB panel.
		setFinalColor(Color.HSVToColor(255,m_hsv), false);
		return true;
	}
	
	/**
	 * Clamps progress to 0..255, updates the channel and its text field, and rebuilds an opaque
	 * color from all three channels; returns false when the channel already had that value.
	 */
	private boolean applySeekBar(int id, int value){
		int idx=-1;
		for(int i=0;i<m_progbar_bar.length; i++){
			if(id==m_progbar_bar[i].getId()){
				idx=i;
				break;
			}
		}
		if(idx<0){
			PxUtil.logError("[CHECK THIS] applySeekBarToText------What's this? ["+id+"]"+value);
			return false;
		}
		value=convertColor255(value);
		if(m_rgb[idx]==value){
			return false;
		}
		m_rgb[idx]=value;
		m_edit_text[idx].setText(""+m_rgb[idx]);
		
		int color=Color.argb(255, m_rgb[RED], m_rgb[GREEN], m_rgb[BLUE]);
		setFinalColor(color,false);
		
		return true;
	}
	
	private SeekBar.OnSeekBarChangeListener hsv_bar_listener=new SeekBar.OnSeekBarChangeListener(){
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			applyHSVSeekBar(seekBar.getId(),progress);
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			return;
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			return;
		}
	};
	private SeekBar.OnSeekBarChangeListener seek_bar_listener=new SeekBar.OnSeekBarChangeListener(){
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			applySeekBar(seekBar.getId(),progress);
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			return;
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			return;
		}
	};
		
	private TextWatcher text_watcher_hex=new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
			if(getCurrentFocus()==m_color_hex){
				applyHex(s.toString());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
			
		}

	};
	/**
	 * Text that is empty or not hexadecimal leaves lc at 0, which gives black. For "FF8000", lc is
	 * 0xFF8000, and its three channels, clamped to 0..255, form an opaque color. Nothing happens
	 * when that equals the current color.
	 */
	private boolean applyHex(String s){
		int lc=0;
		try{
			lc=Integer.parseInt(s,16);
		}catch(NumberFormatException e){
		}
		
		int r=convertColor255(MileNoColor.getRFromColor(lc));
		int g=convertColor255(MileNoColor.getGFromColor(lc));
		int b=convertColor255(MileNoColor.getBFromColor(lc));

		int color=Color.argb(255, r,g,b);
		if(m_cur_color==color){
			return false;
		}
		setFinalColor(color,r,g,b);
		return true;
	}
	
	/**
	 * Parses a decimal channel value and clamps it, so "300" becomes 255; empty or non-numeric
	 * text yields 0. The setProgress call re-enters applySeekBar, which finds the channel already
	 * equal and stops.
	 */
	private boolean applyColorText(int idx,String s){
		int value=0;
		try{
			value=Integer.parseInt(s);		
			value=convertColor255(value);
		}catch(NumberFormatException e){
		}
		if(m_rgb[idx]==value){
			return false;
		}
		m_rgb[idx]=value;
		m_progbar_bar[idx].setProgress(m_rgb[idx]);
		
		int color=Color.argb(255, m_rgb[RED], m_rgb[GREEN], m_rgb[BLUE]);
		setFinalColor(color,false);
		return true;
	}
	
	/**
	 * Clamps to 0..255: -5 gives 0, 300 gives 255.
	 */
	private int convertColor255(int val){
		if(val>255){
			return 255;
		}else if(val<0){
			return 0;
		}
		return val;
	}

	
	/**
	 * Closes without sending any result.
	 */
	private void gotoBack(){
		dismiss();
	}
	
	/**
	 * Sends the target (act and index) without a color; the color field stays 0.
	 */
	private void runColorPicker(){
		RET_V v=new RET_V();
		v.act=m_act;
		v.idx_in_page=this._idx_in_page;
		
		MileNoEditActivity.executeColorPicker(v);
		dismiss();
	}
	
	/**
	 * Starts the eyedropper with no result object, and the dialog closes right after the call.
	 */
	private void runSpoide(){
		MileNoEditActivity.executeSpoide();
		dismiss();
	}
	
	/**
	 * Delivers the current color together with its target, then closes.
	 */
	private void selectNow(){
		RET_V v=new RET_V();
		v.act=m_act;
		v.color=m_cur_color;
		v.idx_in_page=this._idx_in_page;		
		
		MileNoEditActivity.finishColorEditor(v);
		dismiss();
	}
}
