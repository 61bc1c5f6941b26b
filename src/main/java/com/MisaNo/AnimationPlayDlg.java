/*
 * Plays the current project's animation frames into an ImageView, one at a time. Each frame is
 * drawn through a reusable off-screen bitmap and canvas, scaled by one factor so the largest frame
 * fits the view. Play resets the frame index and chains runAniFrame with postDelayed, using each
 * frame's delay, until the last frame is drawn. Previous and next step through the frames by hand,
 * wrapping around. Both paths share m_cur_frame_idx and the scale factor, which calculateSize
 * sets.
 */
package com.MisaNo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.config.PxUtil;
import com.data.AnimateInst;
import com.data.ProjectDirList;
import com.heatonhead.fingerart.pro.R;

public class AnimationPlayDlg extends Dialog implements View.OnClickListener {
	
	private int[] btn_id_arr = {
			R.id.id_start_ani_btn_id,
			R.id.ani_play_back_to_top_btn,
			R.id.ani_play_prv_btn,
			R.id.ani_play_next_btn
	};
	private Context m_context = null;
	private ImageButton m_prev_btn = null;
	private ImageButton m_next_btn = null;

	private Bitmap m_img_bmp = null;
	private Paint m_paint = null;
	private Canvas m_canvas = null;
	
	/**
	 * -1 means nothing has been drawn yet; drawFrame() and goFrame both turn it into frame 0.
	 */
	private int m_cur_frame_idx = -1;
	
	private ImageView iv_ani_view = null;
	private boolean m_is_ani_played = false;
	
	private int largest_w = 0;
	private int largest_h = 0;
	private float a_wf = 1.0f;
	private float a_hf = 1.0f;
	private float apply_img_f = 1.0f;
	/**
	 * Set only once the view has a measured size, so goFrame retries the size calculation until it
	 * succeeds.
	 */
	private boolean calculated_flag = false;
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.ani_play_back_to_top_btn:
				gotoBack();
				break;
			case R.id.id_start_ani_btn_id:
				playnow();
				break;
			case R.id.ani_play_prv_btn:
				goFrame(-1);
				break;
			case R.id.ani_play_next_btn:
				goFrame(1);
				break;
		}
	}
	/**
	 * Recycles the off-screen bitmap and drops the paint and canvas, so a later drawFrame builds
	 * new ones.
	 */
	private void gotoBack()
	{
		if(m_paint != null) { m_paint = null; }
		if(m_canvas != null) { m_canvas = null; }
		if(m_img_bmp != null) { m_img_bmp.recycle(); m_img_bmp = null; }

		this.dismiss();
	}
	/**
	 * Passing false hides all four buttons while playback runs; true shows them again.
	 */
	private void setPlayButtonView(Boolean play_start) {
		int[] id_arr = new int[]{ R.id.id_start_ani_btn_id, R.id.ani_play_back_to_top_btn, R.id.ani_play_prv_btn, R.id.ani_play_next_btn };
		for(int idx = 0; idx < id_arr.length; idx++) {
			Button btn = (Button)findViewById(id_arr[idx]);
			
			if(btn != null) {
				if(play_start) {
					btn.setVisibility(View.VISIBLE);
				}else {
					btn.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	private void drawFrameInfo() {
		TextView tv = (TextView)findViewById(R.id.frame_info_text_id);
		
		if(tv == null) {
			return;
		}

		if(ProjectDirList.current_dir == null || ProjectDirList.current_dir.ani_frame_inst == null) {
			tv.setText("none");
			return;
		}
		
		int cnt = ProjectDirList.current_dir.ani_frame_inst.frameCount();
		// Shows a 1-based position: index 0 of 5 frames reads "1 / 5", and index -1 also reads "1
		// / 5".
		int display_frame_idx = ((m_cur_frame_idx < 0) ? 0 : m_cur_frame_idx) + 1;
		
		tv.setText("" + display_frame_idx + " / " + cnt);
	}
	private void goFrame(int dir) {
		if(ProjectDirList.current_dir == null || ProjectDirList.current_dir.ani_frame_inst == null) {
			return;
		}
		int all_frm = ProjectDirList.current_dir.ani_frame_inst.frameCount();
		if(all_frm <= 0) {
			return;
		}
		
		// Wraps in both directions: with 3 frames, stepping -1 from index 0 gives (0-1+3)%3 = 2.
		// From -1, either button goes to 0.
		m_cur_frame_idx = (m_cur_frame_idx < 0) ? 0 : (m_cur_frame_idx + dir + all_frm) % all_frm;
		
		if(calculated_flag == false) {
			calculateSize();
		}
		
		drawFrame(m_cur_frame_idx);
	}
	public AnimationPlayDlg(Context context) {
		super(context);
		m_context = context;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.animation_dlg);
		
		for(int i = 0; i < btn_id_arr.length; i++) {
			Button btn = (Button)findViewById(btn_id_arr[i]);
			btn.setOnClickListener(this);
		}	
	}
	/**
	 * Scales by the smaller of the view-to-largest-frame ratios. A 600x400 view with largest frame
	 * sizes 300 wide and 100 high gives 2.0 and 4.0, so 2.0 is used. Frames with no bitmap, or a
	 * recycled one, are skipped. If nothing is measurable, the factor stays 1.0.
	 */
	private void calculateSize() {
		if(ProjectDirList.current_dir == null || ProjectDirList.current_dir.ani_frame_inst == null) {
			return;
		}
		int cnt = ProjectDirList.current_dir.ani_frame_inst.frameCount();
		
		ImageView iv = (ImageView) findViewById(R.id.id_ani_img_view);
		if(iv == null) {PxUtil.log("AnimationPlayDlg> iv is null"); return;}
		
		largest_w = 0; largest_h = 0; a_wf = 1.0f; a_hf = 1.0f;
		apply_img_f = 1.0f;
		for(int i = 0; i < cnt; i++) {
			AnimateInst.Frame frm = ProjectDirList.current_dir.ani_frame_inst.getFrame(i);
			if(frm == null || frm.bmp == null || frm.bmp.isRecycled() == true) {
				continue;
			}
			
			if(largest_w < frm.bmp.getWidth()) {
				largest_w = frm.bmp.getWidth();
			}
			if(largest_h < frm.bmp.getHeight()) {
				largest_h = frm.bmp.getHeight();
			}
		}
		
		if(largest_w > 0 && largest_h > 0 && iv.getWidth() > 0 && iv.getHeight() > 0) {
			a_wf = ((float)iv.getWidth() / (float)largest_w);
			a_hf = ((float)iv.getHeight()/ (float)largest_h);
			
			apply_img_f = (a_wf < a_hf) ? a_wf : a_hf;
			iv_ani_view = iv;
			calculated_flag = true;
		}
	}
	private void playnow() {
		final ImageView iv = (ImageView) findViewById(R.id.id_ani_img_view);
		if(iv == null) {PxUtil.log("AnimationPlayDlg> iv is null"); return;}
		
		calculateSize();
		
		m_cur_frame_idx = -1;
		// Posted to the view, so the buttons hide and the first frame draws on the UI thread after
		// the calls already queued.
		iv.post(new Runnable() {
			@Override
			public void run() {
				setPlayButtonView(false);
				runAniFrame();
			}
		});
	}
	private void runAniFrame() {
		// Stops when there are no more frames or nothing is drawn, and shows the buttons again.
		if(drawFrame() == false) {
			m_is_ani_played = false;
			setPlayButtonView(true);
			return;
		}
		
		if(iv_ani_view == null) {
			iv_ani_view = (ImageView) findViewById(R.id.id_ani_img_view);
			if(iv_ani_view == null ) {m_is_ani_played = false; setPlayButtonView(false); return;}
		}
		
		AnimateInst.Frame frm = ProjectDirList.current_dir.ani_frame_inst.getFrame(m_cur_frame_idx);
		final Runnable run_next_frame = new Runnable() {
			@Override
			public void run() {
				runAniFrame();
			}				
		};
		// Delays are in seconds: a frame delay of 0.5 schedules the next frame after 500 ms.
		iv_ani_view.postDelayed(run_next_frame, (long)(frm.delay_to_next_frame * 1000.0f));
		m_is_ani_played = true;
	}
	/**
	 * Moves to the next frame. Past the end, the index stays on the last frame, the one still
	 * shown, so stepping goes on from there, and false is returned to end playback.
	 */
	private boolean drawFrame() {
		if(ProjectDirList.current_dir == null
			|| ProjectDirList.current_dir.is_ani() == false
			|| ProjectDirList.current_dir.ani_frame_inst == null) 
		{
			return false;
		}
		
		if(m_cur_frame_idx < 0) {
			m_cur_frame_idx = 0;
		}else {
			m_cur_frame_idx++;
		}
		
		if(m_cur_frame_idx >= ProjectDirList.current_dir.ani_frame_inst.frameCount()) {
			m_cur_frame_idx = ProjectDirList.current_dir.ani_frame_inst.frameCount() - 1;
			return false;
		}
		return drawFrame(m_cur_frame_idx);
	}
	/**
	 * Draws into one bitmap the size of the view, created on first use and reused for every later
	 * frame. The bitmap is cleared each time, and the frame is drawn scaled from the top-left
	 * corner. A frame with no usable bitmap fills the whole image with a solid color instead.
	 * Returns false only when the index has no frame.
	 */
	private boolean drawFrame(int frm_no) {
		m_cur_frame_idx = frm_no;
		
		AnimateInst.Frame frm = ProjectDirList.current_dir.ani_frame_inst.getFrame(m_cur_frame_idx);
		if(frm == null) {
			return false;
		}
		
		ImageView iv = (ImageView) findViewById(R.id.id_ani_img_view);
		if(iv == null) {PxUtil.log("id_ani_img_view> iv is null");}
		
		if(m_img_bmp == null) {
			m_img_bmp = Bitmap.createBitmap(iv.getWidth(), iv.getHeight(), Bitmap.Config.ARGB_8888);
		}
		if(m_paint == null) {
			m_paint = new Paint();
			m_paint.setAntiAlias(false);
			m_paint.setFilterBitmap(false);
			m_paint.setStyle(Paint.Style.FILL);
		}
		
		if(m_canvas == null) {
			m_canvas = new Canvas(m_img_bmp);
		}
		if(frm.bmp != null && frm.bmp.isRecycled() == false) {
			m_img_bmp.eraseColor(Color.TRANSPARENT);
			
			int draw_start_x = 0;
			int draw_start_y = 0;
			
			int dc = (int)(frm.bmp.getWidth() * apply_img_f) + draw_start_x;
			int dr = (int)(frm.bmp.getHeight() * apply_img_f) + draw_start_y;
			
			m_canvas.drawBitmap(
					frm.bmp,
					new Rect(0, 0, frm.bmp.getWidth(), frm.bmp.getHeight()),
					new Rect(draw_start_x, draw_start_y, dc, dr),
					m_paint
			);
		}else {
			m_img_bmp.eraseColor(0xffAA0000);
		}
		iv.setImageBitmap(m_img_bmp);

		drawFrameInfo();
		return true;
	}
}
