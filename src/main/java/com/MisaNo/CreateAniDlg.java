/*
 * Asks for a title and then either requests a GIF animation project or renames a work, depending
 * on the PURPOSE given at construction. Each outcome is written into the one RET_V held by the
 * dialog and passed to the static callback before dismissing. So callback must be assigned before
 * any button is pressed, and because it is static, all instances share it.
 */
package com.MisaNo;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.config.Def;
import com.config.PxUtil;
import com.heatonhead.fingerart.pro.R;

public class CreateAniDlg extends Dialog implements View.OnClickListener
{

	private int[] btn_id_arr=new int[]{ R.id.ani_create_backto_topmenu_btn_id
										, R.id.ani_create_btn_id
									  };
	private Context m_context=null;	
	
	public enum PURPOSE
	{
		/**
		 * With UKKNOWN the confirm button does nothing.
		 */
		UKKNOWN
		, CREATE_ANI
		, RENAME_WORK
	}
	
	/**
	 * w and h are set to 0 by every outcome in this dialog.
	 */
	public class RET_V{
		String title;
		Def.PROECT_TYPE project_type;
		boolean is_cancel=false;
		PURPOSE purpose=PURPOSE.UKKNOWN;
		int w=0;
		int h=0;
	}	
	RET_V _ret_v=null;
	
	public CreateAniDlg(Context context, PURPOSE purpose, String title)
	{
		super(context);
		m_context=context;
		
		_ret_v=new RET_V();
		_ret_v.purpose=purpose;
		
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
		  setContentView(R.layout.create_ani_dlg);
		  
		  for(int i=0; i<btn_id_arr.length; i++){
			  Button btn=(Button)findViewById(btn_id_arr[i]);
			  btn.setOnClickListener(this);
			  
			  // In rename mode the confirm button is relabelled with the rename string.
			  if(btn_id_arr[i]==R.id.ani_create_btn_id){
				  if(_ret_v.purpose==PURPOSE.RENAME_WORK){
					  btn.setText(m_context.getString(R.string.work_modify_rename));
				  }
			  }
		  }
		  
		  // The title field is prefilled only for a non-null, non-empty title; otherwise it keeps
		  // the text the layout gives it.
		  if(title!=null && title.length()>0){
			  EditText project_title_edit=(EditText)findViewById(R.id.ani_title_edit);
			  
			  String title_s="";
			  if(title!=null && title.length()>0){
				  title_s=title;
			  }

			  project_title_edit.setText(title_s);
		  }
	}
	
	public static CALLBACK callback = null;
	public interface CALLBACK
	{
		public void OnFinishDlg(RET_V rt);
	}		
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId()){
			case R.id.ani_create_backto_topmenu_btn_id:
				gotoBack();
			break;
			
			case R.id.ani_create_btn_id:
				if(_ret_v.purpose==PURPOSE.CREATE_ANI){
					createProject();
				}else if(_ret_v.purpose==PURPOSE.RENAME_WORK){
					renameWork();
				}
			break;
			
			default:
			break;
		}
		
	}
	
	/**
	 * Cancelling still calls the callback, with is_cancel true and no title.
	 */
	private void gotoBack(){
		_ret_v.is_cancel=true;
		_ret_v.title=null;
		_ret_v.w=0;
		_ret_v.h=0;
		
		callback.OnFinishDlg(_ret_v);
		
		this.dismiss();
	}
	
	/**
	 * The title is passed as typed, even when empty; project_type is GIF_ANI.
	 */
	private void createProject(){
		_ret_v.is_cancel=false;
		_ret_v.title=null;
		_ret_v.project_type=Def.PROECT_TYPE.GIF_ANI;
		_ret_v.w=0;
		_ret_v.h=0;
		
		EditText project_title_edit=(EditText)findViewById(R.id.ani_title_edit);
		if(project_title_edit!=null){
			_ret_v.title=project_title_edit.getText().toString();
		}
		
		callback.OnFinishDlg(_ret_v);
		
		this.dismiss();
	}
	
	/**
	 * An empty title leaves the dialog open with no callback; otherwise the new title goes out
	 * with is_cancel false and project_type NORMAL_IMG.
	 */
	private void renameWork(){
		EditText project_title_edit=(EditText)findViewById(R.id.ani_title_edit);
		if(project_title_edit!=null && 
			project_title_edit.getText()!=null && 
			project_title_edit.getText().toString()!=null){
			if(project_title_edit.getText().toString().length()>0){
				PxUtil.log(">>>>>>>>>>>>>>>>>>>>>" + project_title_edit.getText().toString() + ":");
				
				_ret_v.title=project_title_edit.getText().toString();
				_ret_v.is_cancel=false;
				_ret_v.project_type=Def.PROECT_TYPE.NORMAL_IMG;
				_ret_v.w=0;
				_ret_v.h=0;
				
				callback.OnFinishDlg(_ret_v);
				
				this.dismiss();
			}
		}
		
	}
	
}
