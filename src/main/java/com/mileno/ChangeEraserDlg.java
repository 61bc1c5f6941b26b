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

/**
 * Picks the eraser type and size. It shares the brush dialog's layout, since the controls are the
 * same. Callers receive the result through the static callback, which must be set before any
 * button is pressed.
 */
public class ChangeEraserDlg extends Dialog implements View.OnClickListener {

	private DotEraser.TYPE cur_type;
	private int eraser_size;
	private TextView size_text;
	private SeekBar size_seek_bar;

	public static interface CALLBACK {
		public void OnFinishDlg(final DotEraser.TYPE type, final int size);
	};
	public static CALLBACK callback = null;

	public ChangeEraserDlg(Context context, final DotEraser.TYPE cur_type, int cur_size) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_brush_dlg);
		((Button)findViewById(R.id.select_brush_back_to_prv)).setOnClickListener(this);
		((Button)findViewById(R.id.select_now_btn_id)).setOnClickListener(this);

		this.cur_type = cur_type;
		eraser_size = cur_size;
		// Clamped before the UI shows the size, so the shown value is in range for the type.
		clampSizeByType();
		setUIToType();

		// The anti-aliased circle is not offered for index-color works, which have no partial
		// transparency to erase with.
		RadioButton b_circle = (RadioButton)findViewById(R.id.brush_circle_btn_id);
		// work_data must be set before this dialog is built.
		if( !MileNoWorkClipboard.work_data.isIndexColor() ){
			b_circle.setOnClickListener(this);
			b_circle.setVisibility(View.VISIBLE);
		}else{
			b_circle.setVisibility(View.INVISIBLE);
		}
		((RadioButton)findViewById(R.id.brush_dot_rect_btn_id)).setOnClickListener(this);
		((RadioButton)findViewById(R.id.brush_dot_circle_btn_id)).setOnClickListener(this);

		size_text = (TextView)findViewById(R.id.brush_size_seekbar_size_te_id);
		size_seek_bar = (SeekBar)findViewById(R.id.brush_size_seek_bar_id);
		// The bar counts from 0. If SIZE_MIN were 1, size 5 would be progress 4, and the bar would
		// end at SIZE_MAX - 1.
		size_seek_bar.setMax(DotEraser.SIZE_MAX - DotEraser.SIZE_MIN);
		showSize();
		// Attached after showSize, so the first setProgress does not reach the listener.
		size_seek_bar.setOnSeekBarChangeListener(seekbarChangedListener);
	}

	/**
	 * Keeps the size within SIZE_MIN..SIZE_MAX, and at least CIRCLE_SIZE_MIN for the circle types.
	 */
	private void clampSizeByType() {
		// Only DOT_RECT may go down to SIZE_MIN.
		int min = (cur_type == DotEraser.TYPE.DOT_RECT) ? DotEraser.SIZE_MIN : DotEraser.CIRCLE_SIZE_MIN;
		if( eraser_size > DotEraser.SIZE_MAX ){ eraser_size = DotEraser.SIZE_MAX; }
		if( eraser_size < min ){ eraser_size = min; }
	}

	private void showSize() {
		size_seek_bar.setProgress(eraser_size - DotEraser.SIZE_MIN);
		size_text.setText("" + eraser_size);
	}

	private void setUIToType() {
		int id;
		switch( cur_type ){
		case DOT_RECT:		id = R.id.brush_dot_rect_btn_id;	break;
		case DOT_CIRCLE:	id = R.id.brush_dot_circle_btn_id;	break;
		case CIRCLE:		id = R.id.brush_circle_btn_id;		break;
		// UNKNOWN checks no button.
		default:			return;
		}
		((RadioButton)findViewById(id)).setChecked(true);
	}

	SeekBar.OnSeekBarChangeListener seekbarChangedListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			eraser_size = progress + DotEraser.SIZE_MIN;
			int before = eraser_size;
			clampSizeByType();
			// A size below the type's minimum snaps the bar back; that call comes here again
			// with the clamped value.
			if( before != eraser_size ){
				seekBar.setProgress(eraser_size - DotEraser.SIZE_MIN);
				return;
			}
			size_text.setText("" + eraser_size);
		}
	};

	private void changeType(DotEraser.TYPE type) {
		cur_type = type;
		clampSizeByType();
		showSize();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.brush_dot_rect_btn_id:
			changeType(DotEraser.TYPE.DOT_RECT);
			break;
		case R.id.brush_dot_circle_btn_id:
			changeType(DotEraser.TYPE.DOT_CIRCLE);
			break;
		case R.id.brush_circle_btn_id:
			changeType(DotEraser.TYPE.CIRCLE);
			break;
		case R.id.select_now_btn_id:
			closeDlg(cur_type, eraser_size);
			break;
		case R.id.select_brush_back_to_prv:
			// Cancel reports UNKNOWN, so the caller leaves the eraser as it was.
			closeDlg(DotEraser.TYPE.UNKNOWN, -1);
			break;
		}
	}

	private void closeDlg(final DotEraser.TYPE type, final int size) {
		// The callback runs before dismiss; cancel reports size -1.
		callback.OnFinishDlg(type, size);
		dismiss();
	}
}
