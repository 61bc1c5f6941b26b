/*
 * Lets the user type a title for a GIF export and reports the result through the static callback.
 * The constructor fills the edit box with the given title and sends both button clicks to onClick.
 * Cancel and export both fill the same RET_V, pass it to callback and dismiss, so callback must be
 * set before either button is pressed.
 */
package com.MisaNo;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.heatonhead.fingerart.pro.R;

public class ExportGifDlg extends Dialog implements View.OnClickListener {
	private int[] btn_id_arr = { R.id.gif_backto_topmenu_btn_id , R.id.gif_export_btn_id };
	private Context m_context = null;
	RET_V _ret_v = null;

	public interface CALLBACK {
		public void OnFinishDlg(RET_V _ret);
	};
	public static CALLBACK callback = null;
	
	/**
	 * Result handed to callback: is_cancel is true only on the back button, and title then stays
	 * null.
	 */
	public class RET_V{
		boolean is_cancel = false;
		String title = null;
	}
	
	public ExportGifDlg(final Context context , final String title ) {
		
		super(context);
		m_context = context;
		_ret_v = new RET_V();
		_ret_v.title = title;
		
		this.requestWindowFeature( Window.FEATURE_NO_TITLE );
		this.setContentView( R.layout.export_gif_dlg );
	
		for(int i=0;i<btn_id_arr.length;i++){
			Button b = (Button) findViewById( btn_id_arr[i] );
			b.setOnClickListener( this );
		}
		
		// With a null or empty title the edit box keeps whatever text the layout gives it.
		if( title != null && title.length() > 0 ){
			EditText et = (EditText ) findViewById( R.id.gif_title_edit );
			String title_str = "";
			if( title != null && title.length() > 0 ){
				title_str = title ;
			}
			et.setText( title_str );
		}
	}

	public void onClick(View v) {
		switch( v.getId() ){
		case R.id.gif_backto_topmenu_btn_id:
			gotoBack();
			break;
		case R.id.gif_export_btn_id:
			returnTitle();
			break;
		default:
			break;
		}
	}
	
	/*
	 * キャンセルとして結果を返して閉じる
	 * */
	private void gotoBack(){
		_ret_v.is_cancel = true;
		_ret_v.title = null;
		callback.OnFinishDlg( _ret_v );
		dismiss();
	}
		
	/*
	 * 入力されたタイトルが空でなければ結果を返して閉じる
	 * */
	private void returnTitle(){
		// Cleared first so a missing edit box leaves a null title rather than the one passed to
		// the constructor.
		_ret_v.title = null;
		_ret_v.is_cancel = false;
		EditText et = (EditText ) findViewById( R.id.gif_title_edit );
		if( et != null ){
			_ret_v.title = et.getText().toString();
		}
		
		// An empty title keeps the dialog open and fires no callback.
		if( _ret_v.title != null && _ret_v.title.length() > 0 ){
			callback.OnFinishDlg( _ret_v );
			dismiss();
		}
	}
}
