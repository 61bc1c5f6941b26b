package com.MisaNo;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.data.MileNoWorkInst;
import com.heatonhead.fingerart.pro.R;

/**
 * Options for a work in a plain folder: delete, rename, move to another folder or open. It uses
 * the animation work dialog's layout with the frame controls hidden. Every button reports through
 * the static callback and then dismisses, so callback must be set before any button is pressed.
 */
public class WorkModifyDlg extends Dialog implements View.OnClickListener {
	/**
	 * Every id here must be a Button in the layout, or the cast and call in the constructor fail.
	 * The cancel button has no case of its own and reports NONE through the default.
	 */
	private int[] btn_id_arr = {
			R.id.sel_dlg_cancel,
			R.id.wmodi_migrate,
			R.id.wmodi_delete,
			R.id.wmodi_rename,
			R.id.open_edit_btn
	};
	/** Frame controls of the shared layout, which a plain folder has no use for. */
	private int[] frame_id_arr = {
			R.id.insert_ani_frame_ly_id,
			R.id.pick_ani_frame_ly_id,
			R.id.up_to_frame_btn,
			R.id.down_to_frame_btn,
			R.id.set_to_delay_tick_btn,
			R.id.delay_tick_edit_text
	};

	public interface CALLBACK {
		public void OnFinishDlg(RET_V ret);
	}
	public static CALLBACK callback = null;
	public enum MODIFY_TYPE {
		NONE,
		DELETE,
		TITLE,
		MIGRATE,
		OPEN_DRAW
	}
	public class RET_V {
		public MODIFY_TYPE modify_type = MODIFY_TYPE.NONE;
		public String target_prefkey = null;
	}
	/**
	 * There is one result object per dialog. Each press overwrites it and passes the same object
	 * on.
	 */
	RET_V _ret_v = null;
	private MileNoWorkInst modify_work = null;

	public WorkModifyDlg(Context context, MileNoWorkInst work) {
		super(context);
		modify_work = work;
		_ret_v = new RET_V();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modify_aniframe_work_dlg);

		((TextView)findViewById(R.id.wmodi_title)).setText(modify_work.title_name);
		for (int i = 0; i < btn_id_arr.length; i++) {
			((Button)findViewById(btn_id_arr[i])).setOnClickListener(this);
		}
		for (int i = 0; i < frame_id_arr.length; i++) {
			findViewById(frame_id_arr[i]).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.wmodi_delete:
				finishWith(MODIFY_TYPE.DELETE);
				break;
			case R.id.wmodi_rename:
				finishWith(MODIFY_TYPE.TITLE);
				break;
			case R.id.wmodi_migrate:
				finishWith(MODIFY_TYPE.MIGRATE);
				break;
			case R.id.open_edit_btn:
				finishWith(MODIFY_TYPE.OPEN_DRAW);
				break;
			// Cancel, and any id not listed, ends as NONE.
			default:
				finishWith(MODIFY_TYPE.NONE);
				break;
		}
	}

	/**
	 * Cancel reports NONE with no target key; the other choices name the work by its pref key.
	 */
	private void finishWith(MODIFY_TYPE type) {
		_ret_v.modify_type = type;
		// For NONE, target_prefkey stays null.
		if (type != MODIFY_TYPE.NONE) {
			_ret_v.target_prefkey = modify_work.pref_key;
		}
		// The callback runs before dismiss, while the dialog is still showing.
		callback.OnFinishDlg(_ret_v);
		dismiss();
	}
}
