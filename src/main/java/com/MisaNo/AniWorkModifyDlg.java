/*
 * Lets the user act on one work of an animation project: rename, migrate, delete or open it for
 * drawing, or change its place in the frame list. The constructor looks up the work's frame in the
 * current project's animation and shows either the insert controls or the pick, move and delay
 * controls. Each button press runs one handler, and each handler ends the dialog by filling the
 * shared RET_V and passing it to the static callback. Handlers that change the frame list (move,
 * pick, insert, set delay) report SAVE_AND_NEW_START so the caller can save and restart.
 */
package com.MisaNo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.data.AnimateInst;
import com.data.ProjectDirInst;
import com.data.ProjectDirList;
import com.data.MileNoWorkInst;
import com.heatonhead.fingerart.pro.R;

public class AniWorkModifyDlg extends Dialog implements
	View.OnClickListener
{
	/**
	 * Each id here gets this dialog as its click listener in the constructor; if the title view is
	 * missing, every button but cancel is hidden.
	 */
	private int[] btn_id_arr = {
			R.id.sel_dlg_cancel,
			R.id.wmodi_migrate,
			R.id.wmodi_delete,
			R.id.wmodi_rename,
			R.id.open_edit_btn,
			R.id.set_to_delay_tick_btn,
			R.id.up_to_frame_btn,
			R.id.down_to_frame_btn,
			R.id.pick_from_ani_btn,
			R.id.insert_to_ani_btn
	};
	private Context m_context = null;
	
	/**
	 * True when the work's uniq_id is found among the animation's frames; it picks which controls
	 * setToIsAniFrame shows.
	 */
	private Boolean is_ani = false;
	private ProjectDirInst project_inst = null;
	private AnimateInst ani_inst = null;
	
	public interface CALLBACK
	{
		public void OnFinishDlg(RET_V v);
	}
	/**
	 * Shared by all instances and called without a null check by every handler that closes the
	 * dialog, so it must be assigned before any of those buttons is pressed.
	 */
	public static CALLBACK callback;
	public enum RET_TYPE {
		NONE,
		DELETE,
		TITLE,
		MIGRATE,
		OPEN_DRAW,
		SAVE_AND_NEW_START	
	};
	/**
	 * The result handed to the callback; target_prefkey holds the work's pref_key for rename,
	 * delete, migrate and open.
	 */
	public class RET_V
	{
		public RET_TYPE ret_type = RET_TYPE.NONE;
		public String target_prefkey = null;
		public String new_title = null;
		public RET_V() {};
	};
	RET_V _ret_v = null;
	private MileNoWorkInst modify_work = null;

	public AniWorkModifyDlg(Context context, MileNoWorkInst pdw) {
		super(context);

		project_inst = ProjectDirList.current_dir;
		// For a missing or non-animation project the dialog is dismissed before any content is
		// set, and every other field stays null.
		if(project_inst == null || project_inst.is_ani() == false)
		{
			this.dismiss();
			return;
		}
		
		// Builds the project's frame list on first use, so ani_inst is set for all later handlers.
		if(project_inst.ani_frame_inst == null) {
			project_inst.setToAnimation();
		}
		ani_inst = project_inst.ani_frame_inst;
		if(ani_inst.frameIndex(pdw.uniq_id) >= 0) {
			is_ani = true;
		}else {
			is_ani = false;
		}		
		
		m_context = context;
		
		modify_work = pdw;
		_ret_v = new RET_V();
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modify_aniframe_work_dlg);		
		
		boolean is_fail = false;
		TextView tv = (TextView)findViewById(R.id.wmodi_title);
		if(tv != null) {
			tv.setText(modify_work.title_name);
		}else {
			tv.setText(m_context.getString(R.string.fail_notice_str_id));
			is_fail = true;
		}
		
		for(int i = 0; i < btn_id_arr.length; i++) {
			Button btn = (Button)findViewById(btn_id_arr[i]);
			btn.setOnClickListener(this);
			
			if(is_fail == true && btn_id_arr[i] != R.id.sel_dlg_cancel) {
				btn.setVisibility(View.INVISIBLE);
			}
		}
		
		setToIsAniFrame(is_ani);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.sel_dlg_cancel:
				gotoBack();
				break;
			case R.id.wmodi_rename:
				modifyRename();
				break;
			case R.id.wmodi_migrate:
				modifyMigrate();
				break;
			case R.id.wmodi_delete:
				modifyDelete();
				break;
			case R.id.open_edit_btn:
				openForDraw();
				break;
			case R.id.up_to_frame_btn:
				moveFrame(-1);
				break;
			case R.id.down_to_frame_btn:
				moveFrame(1);
				break;
			case R.id.pick_from_ani_btn:
				pickUpFrameAniAndDismiss();
				break;
			case R.id.insert_to_ani_btn:
				insertFrameAni();
				break;			
			case R.id.set_to_delay_tick_btn:
				delayFrameConfirm();
				break;
		}
	}
	/**
	 * A work already in the animation gets the pick layout and a delay field filled with its
	 * current delay. A work not in it gets the insert layout, with its move and delay controls
	 * disabled.
	 */
	private void setToIsAniFrame(boolean ani_flag) {
		RelativeLayout ly_ins = (RelativeLayout)findViewById(R.id.insert_ani_frame_ly_id);
		RelativeLayout ly_pick = (RelativeLayout)findViewById(R.id.pick_ani_frame_ly_id);
		
		if(ani_flag == true) {
			if(ly_ins != null) {
				ly_ins.setVisibility(View.INVISIBLE);
			}
			if(ly_pick != null) {
				ly_pick.setVisibility(View.VISIBLE);
			}
			
			if(ani_inst != null) {
				final EditText te = (EditText)findViewById(R.id.delay_tick_edit_text);
				
				if(te != null) {
					AnimateInst.Frame curr_frm = ani_inst.getFrame(modify_work.uniq_id);
					if(curr_frm == null) {
						te.setText("");
					}else {
						te.setText("" + curr_frm.delay_to_next_frame);
					}
				}
				// Enter is consumed and only hides the keyboard; the typed delay is applied only
				// by the set-delay button.
				te.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean ret = false;
						
						if(keyCode == KeyEvent.KEYCODE_ENTER)
						{
							InputMethodManager imm = (InputMethodManager)
									m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(te.getWindowToken(), 0);
							ret = true;
						}
						return ret;
					}
				});
			}
		}else {
			if(ly_ins != null) {
				ly_ins.setVisibility(View.VISIBLE);
			}
			if(ly_pick != null) {
				ly_pick.setVisibility(View.INVISIBLE);
			}
			int[] id_arr = new int[] {R.id.down_to_frame_btn, R.id.up_to_frame_btn, R.id.set_to_delay_tick_btn, R.id.delay_tick_edit_text};
			for(int cnt = 0; cnt < id_arr.length; cnt++) {
				View v = findViewById(id_arr[cnt]);
				if(v != null) {
					v.setEnabled(false);
				}
			}
		}
	}
	/**
	 * Reads the delay field and stores it on this work's frame. With a current delay of 2.0,
	 * typing "0.5" stores 0.5, typing "abc" stores 2.0, and an empty field stores 2.0 and writes
	 * "2.0" back into the field. Returns silently if the field or the frame is missing.
	 */
	private void delayFrameConfirm() {
		EditText te = (EditText)findViewById(R.id.delay_tick_edit_text);
		if(te == null) {
			return;
		}
		AnimateInst.Frame curr_frm = ani_inst.getFrame(modify_work.uniq_id);
		if(curr_frm == null)
		{
			return;
		}		
		
		String text = te.getText().toString();
		float set_sec_f = 0.0f;
		if(text != null && text.length() > 0) {
			// non-numeric input keeps the current delay
			try {
				set_sec_f = Float.parseFloat(te.getText().toString());
			} catch(NumberFormatException e) {
				set_sec_f = curr_frm.delay_to_next_frame;
			}
		}else {
			// empty input keeps the current delay
			set_sec_f = curr_frm.delay_to_next_frame;
			te.setText(""+ curr_frm.delay_to_next_frame);
		}
		
		curr_frm.delay_to_next_frame = set_sec_f;
		
		returnSaveAndNewStart();
	}
	/**
	 * Used after every change to the frame list, so the caller knows to save.
	 */
	private void returnSaveAndNewStart()
	{
		_ret_v.ret_type = RET_TYPE.SAVE_AND_NEW_START;
		callback.OnFinishDlg(_ret_v);
		
		this.dismiss();
	}	
	/**
	 * Cancel reports NONE, with no pref key.
	 */
	private void gotoBack() {
		_ret_v.ret_type = RET_TYPE.NONE;
		callback.OnFinishDlg(_ret_v);
		this.dismiss();
	}
	private void modifyRename() {
		_ret_v.ret_type = RET_TYPE.TITLE;
		_ret_v.target_prefkey = modify_work.pref_key;
		callback.OnFinishDlg(_ret_v);
		
		this.dismiss();
	}
	/**
	 * The frame is removed from the animation before DELETE is reported, so the frame list no
	 * longer points at the work.
	 */
	private void modifyDelete() {
		pickUpFrameAni();
		
		_ret_v.ret_type = RET_TYPE.DELETE;
		_ret_v.target_prefkey = modify_work.pref_key;
		callback.OnFinishDlg(_ret_v);
		
		this.dismiss();
	}
	private void modifyMigrate() {
		_ret_v.ret_type = RET_TYPE.MIGRATE;
		_ret_v.target_prefkey = modify_work.pref_key;
		callback.OnFinishDlg(_ret_v);
		
		this.dismiss();
	}
	private void openForDraw() {
		_ret_v.ret_type = RET_TYPE.OPEN_DRAW;
		_ret_v.target_prefkey = modify_work.pref_key;
		callback.OnFinishDlg(_ret_v);
		
		this.dismiss();
	}
	/**
	 * dir is -1 for the up button and 1 for the down button. If the frame is missing or the move
	 * is refused, an alert is shown and the dialog stays open.
	 */
	private void moveFrame(int dir) {
		AnimateInst.Frame frm = ani_inst.getFrame(modify_work.uniq_id);
		
		if(frm == null || ani_inst.moveFrame(frm.frame_number, dir) == false) {
			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
			builder.setTitle("");
			builder.setMessage(m_context.getString(R.string.cannot_frame_move));
			builder.setPositiveButton(m_context.getString(R.string.confirm_is_ok_str_id),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
			});
			builder.show();	
			return;
		}
		
		returnSaveAndNewStart();
	}	
	/**
	 * Does nothing when the work has no frame in the animation.
	 */
	private void pickUpFrameAni() {
		AnimateInst.Frame frm = ani_inst.getFrame(modify_work.uniq_id);
		if(frm == null) {
			return;
		}
		ani_inst.pickupFrame(frm.frame_number);		
	}
	private void pickUpFrameAniAndDismiss() {
		pickUpFrameAni();
		returnSaveAndNewStart();
	}
	private void insertFrameAni() {
		// On failure, the alert shows the result enum's name after the message, and the dialog
		// stays open.
		AnimateInst.RETURN_RESULT ret = ani_inst.addFrame(modify_work, 1.0f);
		if(ret != AnimateInst.RETURN_RESULT.SUCCESS) {
			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
			builder.setTitle("");
			builder.setMessage(m_context.getString(R.string.fail_frame_add_to_ani) + " (" + ret.toString() + ")");
			builder.setPositiveButton(m_context.getString(R.string.confirm_is_ok_str_id),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
			});
			builder.show();	
			return;
		}
		returnSaveAndNewStart();
	}
}
