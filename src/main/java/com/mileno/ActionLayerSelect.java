package com.mileno;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.config.MileNoConfig;
import com.heatonhead.fingerart.pro.R;

/**
 * Picks the layers that the next action works on. OK stores one tick per layer in
 * MileNoConfig.selected_layer_for_action; cancel leaves it unchanged. Either way the callback
 * hears the result, so it must be set before a button is pressed.
 */
public class ActionLayerSelect extends Dialog implements View.OnClickListener
{
	public interface CALLBACK
	{
		void OnFinishDlg(RET_V ret_v);
	};
	public CALLBACK callback = null;

	public class RET_V
	{
		public boolean is_ok = false;
	};

	/** One check box per layer, in layer order. */
	private int[] layer_check_ids = {R.id.action_layer_check_0, R.id.action_layer_check_1, R.id.action_layer_check_2};

	public ActionLayerSelect(Context context)
	{
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.action_layer_select);

		// The boxes start from the stored selection.
		for (int i = 0; i < layer_check_ids.length; i++)
		{
			((CheckBox)findViewById(layer_check_ids[i])).setChecked(MileNoConfig.selected_layer_for_action[i]);
		}
		((Button)findViewById(R.id.action_layer_ok_btn)).setOnClickListener(this);
		((Button)findViewById(R.id.action_layer_cancel_btn)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// is_ok stays false for cancel.
		RET_V ret_v = new RET_V();
		if (v.getId() == R.id.action_layer_ok_btn)
		{
			for (int i = 0; i < layer_check_ids.length; i++)
			{
				MileNoConfig.selected_layer_for_action[i] = ((CheckBox)findViewById(layer_check_ids[i])).isChecked();
			}
			ret_v.is_ok = true;
		}
		// Runs before dismiss, for both buttons.
		callback.OnFinishDlg(ret_v);
		this.dismiss();
	}
}
