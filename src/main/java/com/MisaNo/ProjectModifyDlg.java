/*
 * Offers cancel, delete or rename for one project directory and reports the choice through the
 * static callback. Each button fills the shared RET_V with a MODIFY_TYPE, plus the directory's
 * pref key for delete and rename, then calls callback and dismisses. new_title is never filled in
 * here.
 */
package com.MisaNo;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.data.ProjectDirInst;
import com.heatonhead.fingerart.pro.R;

public class ProjectModifyDlg extends Dialog implements View.OnClickListener {
	private int[] btn_id_arr = { R.id.sel_dlg_cancel , R.id.wmodi_delete, R.id.wmodi_rename };
	private Context m_context = null;
	RET_V _ret_v = null;
	private ProjectDirInst modify_prj = null;
	public enum MODIFY_TYPE{
		NONE,
		DELETE,
		TITLE,
	}
	/**
	 * NONE means cancelled. target_prefkey comes from getPrefKey of the directory passed to the
	 * constructor.
	 */
	public class RET_V{
		public MODIFY_TYPE modify_type = MODIFY_TYPE.NONE;
		String target_prefkey = null;
		String new_title = null;
	}

	public interface CALLBACK {
		public void OnFinishDlg(RET_V _ret);
	};
	public static CALLBACK callback = null;
	
	public ProjectModifyDlg(final Context context , final ProjectDirInst prj_inst) {
		
		super(context);
		m_context = context;
		modify_prj = prj_inst;
		_ret_v = new RET_V();
		
		this.requestWindowFeature( Window.FEATURE_NO_TITLE );
		this.setContentView( R.layout.project_modify_dlg );

		boolean is_error = false;
		TextView tv = (TextView) findViewById( R.id.wmodi_title );
		if( tv != null ){
			tv.setText( modify_prj.getName() );
		}else{
			is_error = true;
			tv.setText( m_context.getString( R.string.fail_notice_str_id ) );
		}
		
		/*
		 * エラー時はキャンセル以外のボタン（削除とタイトル変更）を非表示にする
		 * */
		for(int i=0;i<btn_id_arr.length;i++ ){
			int btn_res_id = btn_id_arr[i]; 
			Button b = (Button) findViewById( btn_res_id );
			b.setOnClickListener( this );
			if ( is_error  && btn_res_id != R.id.sel_dlg_cancel ) {
				b.setVisibility( View.INVISIBLE );
			}
		}
	}

	public void onClick(View v) {
	
		switch(v.getId()) {
		case R.id.sel_dlg_cancel:
			gotoBack();
			break;
		case R.id.wmodi_delete:
			modifyDelete();
			break;
		case R.id.wmodi_rename:
			modifyRename();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Cancel also fires the callback, so callback must be set even if the user only backs out.
	 */
	private void gotoBack(){
		_ret_v.modify_type = MODIFY_TYPE.NONE;
		callback.OnFinishDlg( _ret_v );
		dismiss();
	}
	
	private void modifyRename(){
		_ret_v.modify_type = MODIFY_TYPE.TITLE;
		_ret_v.target_prefkey = modify_prj.getPrefKey();
		callback.OnFinishDlg( _ret_v );
		dismiss();
	}
	
	private void modifyDelete(){
		_ret_v.modify_type = MODIFY_TYPE.DELETE;
		_ret_v.target_prefkey = modify_prj.getPrefKey();
		callback.OnFinishDlg( _ret_v );
		dismiss();
	}
}
