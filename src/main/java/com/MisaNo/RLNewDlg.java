/*
 * Shows a dialog for starting a new work. The user types a title and a width and height, or fills
 * the size fields from presets (32, 64, 128, or the previous size kept in MileNoConfig.last_size),
 * and picks a colour type with radio buttons. Create checks both sizes against the PxWorkBoard
 * limits and passes one shared RET_V to the static callback before closing. Back sends the same
 * object with a null title and zero size. The callback must be assigned before either button is
 * pressed.
 */
package com.MisaNo;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.config.Def;
import com.config.MileNoConfig;
import com.config.PxUtil;
import com.heatonhead.fingerart.pro.R;
import com.mileno.PxWorkBoard;

public class RLNewDlg extends Dialog implements android.view.View.OnClickListener {

    /**
     * Every id here is cast to Button and wired to onClick in the constructor, so each must exist
     * in rl_new_dlg_layout and have a case in onClick's switch.
     */
    private int btn_id_arr[] = {
            R.id.pxnw_dlg_create_btn_id,
            R.id.pxnw_dlg_create_backto_topmenu_btn_id,
            R.id.pixel_size_32 ,
            R.id.pixel_size_64 ,
            R.id.pixel_size_128 ,
            R.id.radio_normal_img_btn,
            R.id.radio_onebyte_img_btn,
            R.id.radio_threebyte_img_btn,
            R.id.pixel_size_previous_btn
    };

    /**
     * Called once when the dialog closes by create or back; w and h of 0 mark a back-out, because
     * create never passes a size below the minimum.
     */
    static public interface CALLBACK {
        public void OnFinishDlg(RET_V rv);
    }
    /**
     * One instance per dialog, filled in over time: project_type on each radio click, title and
     * size on create. The same object is handed to the callback.
     */
    public class RET_V {
        int             w = 0;
        int             h = 0;
        Def.PROECT_TYPE project_type;   // プロジェクトの種類
        String          title;
    }

    private String[] size_hint = null;
    private String   title_hint = null;

    private Context     m_context = null;

    RET_V               _ret_v = null;
    /**
     * Static, so every instance shares it and the latest assignment wins.
     */
    public static CALLBACK callback;
		

    //-----------------------------------------------
    //
    //-----------------------------------------------
    public RLNewDlg(Context context, boolean is_index_color) {
        super(context);
        m_context = context;
        _ret_v = new RET_V();

        // requestWindowFeature has to run before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.rl_new_dlg_layout);

        // The radio ids also pass through the Button cast, which works because RadioButton is a
        // subclass of Button.
        for( int i = 0 ; i < btn_id_arr.length ; i++ ) {
            ((Button)this.findViewById(btn_id_arr[i])).setOnClickListener(this);
        }

        // These defaults match the normal-image radio: its project type, its description and a 32
        // x 32 size.
        changeProjectType(Def.PROECT_TYPE.NORMAL_IMG);
        setImageDesc(R.id.radio_normal_img_btn);
        setHint(32, 32);

        // With false, only the normal type can be picked, so project_type stays NORMAL_IMG unless
        // the caller enables the index types.
        enableIndexColor(is_index_color);

        // 前回のて情報を入れる
        LinearLayout ll = (LinearLayout)findViewById(R.id.layout_previous_size);
        if( ll != null ) {
            // The previous-size row is shown only when both stored sizes are positive; for
            // example, last_size {0, 48} hides it.
            if( MileNoConfig.last_size[0] > 0 && MileNoConfig.last_size[1] > 0 ) {
                Button btn = (Button)findViewById(R.id.pixel_size_previous_btn);
                btn.setText(String.format("%d x %d", MileNoConfig.last_size[0], MileNoConfig.last_size[1]));
            } else {
                ll.setVisibility(View.GONE);
            }
        }
    }

    private void enableIndexColor(boolean b) {
        RadioButton rb = (RadioButton)findViewById(R.id.radio_onebyte_img_btn);
        rb.setEnabled(b);

        rb = (RadioButton)findViewById(R.id.radio_threebyte_img_btn);
        rb.setEnabled(b);
    }

    //---------------------------------------------------
    //
    //---------------------------------------------------
    public void setHint( String title_hint , int w , int h ) {
            
            // The title goes into the title field first, and the private overload then overwrites
            // both size fields.
            this.title_hint   = title_hint;
            ((EditText)(this.findViewById(R.id.pxnw_work_title_id))).setText(this.title_hint);
            setHint( w , h);
    }	


    //---------------------------------------------------
    //
    //---------------------------------------------------
    private void setHint( int w , int h ) {
        // Each call overwrites whatever the user typed in the size fields, so pressing a preset
        // discards hand-entered sizes.
        size_hint = new String[2];
        size_hint[0] = "" + w;
        size_hint[1] = "" + h;

    
        ((EditText)(this.findViewById(R.id.pxnw_workboard_size_w_id))).setText(size_hint[0]);
        ((EditText)(this.findViewById(R.id.pxnw_workboard_size_h_id))).setText(size_hint[1]);
    }

    //===========================================================
    // 
    //===========================================================
	@Override
    public void onClick(View v) {
        // Each radio case records the project type and then swaps the description text to match.
        switch( v.getId() ) 
        {
            //------------------------------------------
            //	         
            //------------------------------------------
            case R.id.pxnw_dlg_create_btn_id : {
                this.createNow();
                break;
            }
            
            //------------------------------------------
            //	         
            //------------------------------------------
            case R.id.pxnw_dlg_create_backto_topmenu_btn_id : {		
                this.gotoBack();
                break;
            }
		
            //------------------------------------------
            //	         
            //------------------------------------------
            case R.id.pixel_size_32 :{
                    this.setHint(32,32);
                    break;
            }           
                //------------------------------------------
            //	         
            //------------------------------------------
            case R.id.pixel_size_64 :{
                    this.setHint(64,64);
                    break;
            }
                
                    //------------------------------------------
            //	         
            //------------------------------------------
            case R.id.pixel_size_128 :{
                    this.setHint(128,128);
                    break;
            }

            //------------------------------------------
            //
            //------------------------------------------
            case R.id.pixel_size_previous_btn : {
                // Uses the same stored values shown in the previous-size button's label.
                this.setHint(MileNoConfig.last_size[0],MileNoConfig.last_size[1]);
                break;
            }

            //------------------------------------------
            //
            //------------------------------------------
            case R.id.radio_normal_img_btn :{
                changeProjectType(Def.PROECT_TYPE.NORMAL_IMG);
                this.setImageDesc(v.getId());
                break;
            }

            //------------------------------------------
            //
            //------------------------------------------
            case R.id.radio_onebyte_img_btn :{
                changeProjectType(Def.PROECT_TYPE.ONE_BYTE_IMG);
                this.setImageDesc(v.getId());
                break;
            }

            //------------------------------------------
            //
            //------------------------------------------
            case R.id.radio_threebyte_img_btn :{
                changeProjectType(Def.PROECT_TYPE.THREE_BYTE_IMG);
                this.setImageDesc(v.getId());
                break;
            }




        }
    }

    //-----------------------------------------------
    //
    //-----------------------------------------------
    private void changeProjectType( Def.PROECT_TYPE pt) {
        // Only records the choice; nothing reads it until RET_V reaches the callback.
        _ret_v.project_type = pt;
    }

    //-----------------------------------------------
    //
    //-----------------------------------------------
    private void setImageDesc(int ftype) {
        // A single space stays as the text for any id that is not one of the three radios.
        String desc = " ";
        if( ftype == R.id.radio_normal_img_btn ) {
            desc = m_context.getString(R.string.true_color_img_desc);
        } else if( ftype == R.id.radio_onebyte_img_btn ) {
            desc = m_context.getString(R.string.onebyte_color_img_desc);
        } else if( ftype == R.id.radio_threebyte_img_btn ) {
            desc = m_context.getString(R.string.threebyte_color_img_desc);
        }

        TextView tv = (TextView)findViewById(R.id.img_color_desc_text_id);
        tv.setText(desc);
    }

    //------------------------------------------
    //
    //------------------------------------------
    private void createNow() {
        // Every project type goes through createNormalImage; the chosen type reaches the caller
        // only inside RET_V.
        createNormalImage();
    }

    //------------------------------------------
    //
    //------------------------------------------
    private void createGifProject() {
        PxUtil.logError("[NEED] coding : " + _ret_v.project_type );
    }

    //------------------------------------------
    // 通常の画像用プロジェクトを作る
    //------------------------------------------
    private void createNormalImage() {
 
                EditText et_title = (EditText)this.findViewById(R.id.pxnw_work_title_id);
                _ret_v.title =  et_title.getText().toString();
                // An empty title field is replaced by the default title string taken from the
                // RLTop instance.
                if( _ret_v.title == null || _ret_v.title.isEmpty() ) {
            _ret_v.title =  RLTop.getStaticCls().getString(R.string.work_title_default);
                }

        String size_w = ((EditText)this.findViewById(R.id.pxnw_workboard_size_w_id)).getText().toString();
        try {
            // Empty or non-numeric text becomes 0, which falls below MIN_WIDTH and so triggers the
            // alert below.
            _ret_v.w = Integer.parseInt(size_w);
        }catch( NumberFormatException nfe ){
            _ret_v.w = 0;
        }
		
        //------------------------------------------
        // 幅が8未満か600を超えるなら、エラーダイアログを出す
        //------------------------------------------

        if( _ret_v.w > PxWorkBoard.MAX_WIDTH || _ret_v.w < PxWorkBoard.MIN_WIDTH ) {
            PxUtil.alertDlg(RLTop.getStaticCls(), 
                            RLTop.getStaticCls().getString(R.string.need_work_size), RLTop.getStaticCls().getString(R.string.confirm_is_ok_str_id));
            return;
        }
		
        String size_h = ((EditText)this.findViewById(R.id.pxnw_workboard_size_h_id)).getText().toString();
        try {
            // Same parsing as width: bad text becomes 0 and is rejected by the height check.
            _ret_v.h = Integer.parseInt(size_h);
        }catch( NumberFormatException nfe ){
            _ret_v.h = 0;
        }
				
        //------------------------------------------
        // 縦幅が8未満か600を超えるなら、エラーダイアログを出す
        //------------------------------------------
        if( _ret_v.h > PxWorkBoard.MAX_HEIGHT || _ret_v.h < PxWorkBoard.MIN_HEIGHT ) {
            PxUtil.alertDlg(RLTop.getStaticCls(), 
                            RLTop.getStaticCls().getString(R.string.need_work_size), RLTop.getStaticCls().getString(R.string.confirm_is_ok_str_id));
            return;
        }
	
        // Only reached when both sizes are in range. Width is checked first, so each attempt shows
        // at most one alert.
        callback.OnFinishDlg(_ret_v);
        this.dismiss();
	
    }

    //---------------------------------------------------
    //
    //---------------------------------------------------
    private void gotoBack() {
                // Title and size are cleared, but project_type keeps whatever radio was last
                // chosen.
                _ret_v.title = null;
        _ret_v.h = 0;
        _ret_v.w = 0;
                callback.OnFinishDlg(_ret_v);
                this.dismiss();
    }
}
