/*
 * Shows the layer menu for one layer as a dialog without a title bar and reports the chosen action
 * through the static callback. Every action button stores its ACT in the single RET_V built by the
 * constructor, passes it to callback.OnFinishDlg, then dismisses the dialog. The back button only
 * dismisses. callback therefore has to be assigned before any action button is pressed.
 */
package com.mileno;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.heatonhead.fingerart.pro.R;

public class EditLayerDlg extends Dialog implements View.OnClickListener
{
	public interface CALLBACK
	{
		void OnFinishDlg(RET_V ret_v);
	};
	/**
	 * Static, so it is shared by all instances, and whichever listener was set last receives every
	 * dialog's result.
	 */
	public static CALLBACK callback = null;


	public enum ACT
	{
		Unknown,
		ERASE_THIS,
		MERGE_DOWN,
		MERGE_VISIBLE,
		MERGE_ALL,
		MOVE_UP,
		MOVE_DOWN
	}

	/**
	 * Result passed to the callback: selected_layer is the index given to the constructor, and act
	 * stays null until an action button is pressed.
	 */
	public class RET_V
	{
		int selected_layer;
		public ACT act;
	};

	private int[]    btn_id_arr
		= {R.id.select_back_btn, R.id.erase_layer_btn_id, R.id.merge_down_btn_id, R.id.merge_visible_btn_id,  R.id.merge_all_btn_id, R.id.move_up_layer_btn_id, R.id.move_down_layer_btn_id,};
	RET_V _ret_v = null;
	public EditLayerDlg(Context context, int layer_idx, String title)
		{
		super(context);

		_ret_v = new RET_V();
		_ret_v.selected_layer = layer_idx;

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layer_menu);

		TextView tv = (TextView)findViewById(R.id.layer_menu_title);
		tv.setText(title);

		Button target_btn;
		// Every id in btn_id_arr must exist in layer_menu, since each button found is used without
		// a null check.
		for (int i = 0; i < btn_id_arr.length; i++)
		{
			target_btn =  (Button) findViewById(btn_id_arr[i]);
			target_btn.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.select_back_btn:
		{	gotoBack();	}	break;
		case R.id.erase_layer_btn_id:
		{	eraseLayer();	}	break;
		case R.id.merge_down_btn_id:
		{	mergeDown(); }	break;
		case R.id.merge_visible_btn_id:
		{	mergeVisible();	}	break;
		case R.id.merge_all_btn_id:
		{	mergeAll();	}	break;
		case R.id.move_up_layer_btn_id:
		{	moveUp();	}	break;
		case R.id.move_down_layer_btn_id:
		{	moveDown();	}	break;
		default:
		{	}
		}
	}

	/**
	 * Closes without invoking the callback, so the caller receives no result.
	 */
	private void gotoBack()
	{
		this.dismiss();
	}

	///
	/// EDIT LAYER
	///
	private void eraseLayer()
	{
		_ret_v.act = ACT.ERASE_THIS;
		callback.OnFinishDlg(_ret_v);
		this.dismiss();
	}

	private void mergeDown()
	{
		_ret_v.act = ACT.MERGE_DOWN;
		callback.OnFinishDlg(_ret_v);
		this.dismiss();
	}

	private void mergeVisible()
	{
		_ret_v.act = ACT.MERGE_VISIBLE;
		callback.OnFinishDlg(_ret_v);
		this.dismiss();
	}


	private void mergeAll()
	{
		_ret_v.act = ACT.MERGE_ALL;
		callback.OnFinishDlg(_ret_v);
		this.dismiss();
	}

	private void moveUp()
	{
		_ret_v.act = ACT.MOVE_UP;
		callback.OnFinishDlg(_ret_v);
		this.dismiss();
	}

	private void moveDown()
	{
		_ret_v.act = ACT.MOVE_DOWN;
		callback.OnFinishDlg(_ret_v);
		this.dismiss();
	}

}
