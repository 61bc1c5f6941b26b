/*
 * Activity that shows the saved thumbnails from PxThumnailManager.list in a grid of three per row
 * and lets the user pick one. Each thumbnail button is tagged "THUM:" plus the thumbnail's
 * pref_key. A tap highlights that button's cell and stores the text after the last colon in the
 * static selected_work. Both the back button and the select button open MileNoFrameActivity when
 * BackToAct reports PROJECT_ANI_PAGE, and MileNoMainTop otherwise, then finish this activity. Only
 * the back button clears the selection first.
 */
package com.frame.project;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.config.BackToAct;
import com.config.PxUtil;
import com.data.PxThumnail;
import com.data.PxThumnailManager;
import com.heatonhead.fingerart.pro.R;
import com.mileno.maintop.MileNoMainTop;

public class SelectFrameView extends Activity
{

	/**
	 * Static, so it outlives this activity; onCreate and backTo clear it, while selectNow leaves
	 * it set.
	 */
	public  static String selected_work = null;
	/**
	 * Columns per grid row; also sets the row count in setGalleryView.
	 */
	public static final int THUMNAIL_VIEW_HORIZOTAL_COUNT = 3;
	
	/**
	 * selected_work is taken after the last ':', so "THUM:a:b" would yield "b".
	 */
	public final String THUMBNAIL_TAG = "THUM:";
	
	/**
	 * Both buttons share mClickListener with the thumbnails; the switch there tells them apart by
	 * id.
	 */
	private int btn_arr[] = { R.id.sfv_backto_frame_act_btn_id , R.id.sfv_select_this_btn_id};
	
	/*
	 * 3xn layout
	 * 
	 * ---------------------------
	 * I--1-- | I--2-- | I--3--I
	 * -------+--------+--------
	 * I--4-- | I--5-- | I--6--I
	 * -------+--------+--------
	 * I--7-- | I--8-- | I--9--I
	 */
	private IMAGES images[] = null;
	
	/**
	 * The stored layout is the outer cell whose background marks the selection, and the tag is
	 * what searchImage matches.
	 */
	public class IMAGES
	{
		String tag = null;
		
		LinearLayout layout = null;
		ImageButton button = null;
		
		public IMAGES(String tag,LinearLayout layout,ImageButton button){
			this.tag = tag;
			this.layout = layout;
			this.button = button;
		}
	}
	
	/**
	 * Lets a new selection remove the previous highlight.
	 */
	private IMAGES cur_selected_image = null;
	
	/********************************************************************************************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.select_frame_view_layout);
		
		// Clears any earlier selection before the grid is built.
		init();
		
		for(int i=0;i<btn_arr.length;i++){
			Button btn = (Button) findViewById(btn_arr[i]);
			btn.setOnClickListener(mClickListener);
		}
		
		setGalleryView();
	}

	private void init() {
		selected_work = null;
	}
	
	/**
	 * Multiplies by the display's density scale, so 10 dp at density 2.0 gives 20 px.
	 */
	public float dpToPixel(float dp)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		  this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		  int density = metrics.densityDpi;
		  float pixel = 0;
		  
		  pixel = dp * metrics.density;
		  
		  return pixel;
	}
	
	private void setGalleryView() 
	{
		PxUtil.log("SelectFrameView:setGalleryView----------------------------");
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    
		View view = findViewById(R.id.sfv_child_layout_id);
		view.setBackgroundColor(0xffffffff);
		LinearLayout base_view = (LinearLayout) view;
		
		PxUtil.log("base_view.getWidth() : " + base_view.getWidth() + ", " + metrics.widthPixels);
		int this_view_width = metrics.widthPixels;
		
		float f_thum_w = PxThumnailManager.THUMNAIL_W;
		float f_thum_h = PxThumnailManager.THUMNAIL_H;
		
		int _size = PxThumnailManager.list.size();
		// With no thumbnails, no rows are added and images stays null, so searchImage returns
		// null.
		if(_size <= 0) return;
		
		// number of rows, THUMNAIL_VIEW_HORIZOTAL_COUNT thumbnails per row
		int div = _size / THUMNAIL_VIEW_HORIZOTAL_COUNT;
		// Rounds up: 7 thumbnails give 7 / 3 = 2 with remainder 1, so 3 rows, the last holding one
		// thumbnail.
		if((_size % THUMNAIL_VIEW_HORIZOTAL_COUNT) > 0) div ++;
	
		if(_size <= 0){
			images = null;
		}else{
			// Sized per thumbnail, with index matching the list position; null list entries leave
			// null slots, which searchImage skips.
			images = new IMAGES[_size];
		}
		
		int index = 0;
		for(int i=0;i<div;i++)
		{
			LinearLayout tv = new LinearLayout(this);
			LayoutParams params = new LayoutParams(
					LayoutParams.FILL_PARENT,
					(int)f_thum_h
					);
			tv.setBackgroundColor(0xfff0f0ff);
			tv.setOrientation(LinearLayout.HORIZONTAL);
			tv.setLayoutParams(params);
			
			for(int j=0;j<THUMNAIL_VIEW_HORIZOTAL_COUNT;j++)
			{
				if(index >= _size) break;
				PxUtil.log("SelectFrameView:setGalleryView  make index:" + index + " button");
				
				// Outer cell at full thumbnail size; its background is the one the selection
				// colours change.
				LinearLayout _base_option = new LinearLayout(this);
				LayoutParams base_option_params = new LayoutParams(
						(int)f_thum_w,
						(int)f_thum_h
						);
				
				_base_option.setBackgroundColor(0xfff0f0ff);
				_base_option.setOrientation(LinearLayout.HORIZONTAL);
				_base_option.setGravity(Gravity.CENTER);
				_base_option.setLayoutParams(base_option_params);
			
				// Inner white frame at 95% of the cell, which leaves a visible border of the cell
				// colour around it.
				LinearLayout __base_option = new LinearLayout(this);
				LayoutParams _base_option_params = new LayoutParams(
						(int)(f_thum_w * 0.95f),
						(int)(f_thum_h * 0.95f)
						);
				
				__base_option.setBackgroundColor(0xffffffff);
				__base_option.setOrientation(LinearLayout.HORIZONTAL);
				__base_option.setLayoutParams(_base_option_params);
				
				ImageButton _tv = new ImageButton(this);
				_tv.setBackgroundColor(0xffffffff);
				
				// The button and its scaled bitmap use 80% of the cell, e.g. a 100x100 thumbnail
				// shows at 80x80.
				int thumnail_view_w = (int)(f_thum_w * 0.80f);
				int thumnail_view_h = (int)(f_thum_h * 0.80f);
				
				LayoutParams _params = new LayoutParams(
						thumnail_view_w, 
						thumnail_view_h
						);
				
				PxThumnail th_inst = PxThumnailManager.list.get(index);
			
				if(th_inst != null)
				{
					String _tag = THUMBNAIL_TAG + th_inst.pref_key;
					images[index] = new IMAGES(_tag, _base_option, _tv);
					_tv.setBackgroundColor(0xffffffff);
					
					if(th_inst.thumnail != null)
					{
						// Scales with antialiasing and bitmap filtering off, so source pixels are
						// copied by nearest neighbour instead of being blended.
						Bitmap resize_bm = Bitmap.createBitmap(thumnail_view_w, thumnail_view_h, Bitmap.Config.ARGB_8888);
						Paint p = new Paint();
						p.setAntiAlias(false);
						p.setFilterBitmap(false);
						
						android.graphics.Canvas canvas = new android.graphics.Canvas(resize_bm);
						canvas.drawBitmap(th_inst.thumnail,
								new android.graphics.Rect(0, 0, th_inst.thumnail.getWidth(),th_inst.thumnail.getHeight()), 
								new android.graphics.Rect(0, 0, resize_bm.getWidth(),resize_bm.getHeight()), 
								p);
						
						_tv.setImageBitmap(resize_bm);
						// A button that has an image gets a transparent background; one without
						// stays white.
						_tv.setBackgroundColor(Color.TRANSPARENT);
					}
					
					_params.setMargins(0, 0, 0, 0);
					_tv.setTag(_tag);
					_tv.setLayoutParams(_params);
					
					__base_option.addView(_tv);
					_base_option.addView(__base_option);
		    		
		    		tv.addView(_base_option);
		    		
		    		_tv.setOnClickListener(mClickListener);
				}
				// Advances for null entries too, so images stays aligned with the list positions.
				index ++;
			}
		
			base_view.addView(tv);
			// Stops after the row that holds the last thumbnail.
			if(index >= _size) break;
		}
	}
	

	private void backTo() {
		selected_work = null;
		
		if( BackToAct.getCurrentPage(getApplicationContext()) == BackToAct.PAGE.PROJECT_ANI_PAGE)
		{
			Intent goto_frame_anim_activity_intent = new Intent(this,MileNoFrameActivity.class);
			startActivity(goto_frame_anim_activity_intent);
			finish();
		}else{
			Intent goto_main_top_activity_intent = new Intent(this,MileNoMainTop.class);
			startActivity(goto_main_top_activity_intent);
			finish();
		}
	}

	private void selectNow() 
	{
		if( BackToAct.getCurrentPage(getApplicationContext()) == BackToAct.PAGE.PROJECT_ANI_PAGE)
		{
			Intent goto_frame_anim_activity_intent = new Intent(this,MileNoFrameActivity.class);
			startActivity(goto_frame_anim_activity_intent);
			finish();
		}else{
			Intent goto_main_top_activity_intent = new Intent(this,MileNoMainTop.class);
			startActivity(goto_main_top_activity_intent);
			finish();
		}
	}
	
	OnClickListener mClickListener = new OnClickListener() {
		// A listener field that is never set back to false, so once a thumbnail is tapped, later
		// clicks on the two buttons also go through the tag lookup below.
		boolean default_btn_flag = false; 

		@Override
		public void onClick(View v) 
		{
			switch(v.getId()){
				
				case R.id.sfv_backto_frame_act_btn_id:
					backTo();
					break;
				case R.id.sfv_select_this_btn_id:
					selectNow();
					break;
				default :
					default_btn_flag = true;
					break;
			}
			
			if(default_btn_flag == true){
				IMAGES image = null;
				String tag = (String) v.getTag();
				
				PxUtil.log("SelectFrameView:mClickListener  click : " + tag);
				// Views with no tag stop here.
				if(tag == null|| tag.length() <= 0) return ;
				
				image = searchImage(tag);
				if(image != null)
				{
					PxUtil.log("SelectFrameView:mClickListener  find  button : " + tag);
					// Removes the old highlight before moving it to the new cell.
					if(cur_selected_image != null)
						cancelSelectImage(cur_selected_image);
					
					cur_selected_image = image;
					setSelectImage(cur_selected_image);
					
					// the selected work key is the part after the tag prefix
					String _data[] = tag.split(":");
					if(_data == null || _data.length < 2) return ;
					
					// "THUM:abc" splits into ["THUM", "abc"], so the last part "abc" becomes
					// selected_work.
					selected_work = _data[_data.length - 1];
				}else{
					PxUtil.log("SelectFrameView:mClickListener  cannot find  button : " + tag);
				}
			}
		}
	};

	/**
	 * Linear search by exact tag over images.
	 */
	private IMAGES searchImage(String finder) 
	{
		if(images == null) return null;
		
		for(int i=0;i<images.length;i++)
		{
			if(images[i] == null) continue;
			
			if(finder.equals(images[i].tag)) return images[i];
		}
		
		return null;
	}
	
	private void cancelSelectImage(IMAGES image) 
	{
		image.layout.setBackgroundColor(0xffffffff);
	}

	private void setSelectImage(IMAGES image) {
		image.layout.setBackgroundColor(0xffa0a0b0);
	}

}
