/*
 * Shows a dialog with centred text, an optional image and two buttons, whose text, colours and
 * image are copied from static fields when the dialog is constructed. Callers set those fields and
 * the static callback first, then construct the dialog. The constructor records itself in
 * static_cls so closeNow can dismiss it. Button clicks are routed by view id to callback.okBtn or
 * callback.cancelBtn. Because all settings are static, they carry over to every later dialog until
 * changed.
 */
package com.evtatia.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtatia.R;

public class ImageInfoTwoBtnDlg extends Dialog implements View.OnClickListener {
    /**
     * Holds the most recently constructed dialog and stays null until one is built.
     */
    public static ImageInfoTwoBtnDlg static_cls=null;
    public static boolean is_error_state=false;

    private Activity m_activity=null;

    // 0 : center text, 1: 이미지, 2: ok 버튼 텍스트, 3: 취소 버튼 텍스트
    public static final int RES_CENTER_TEXT = 0;
    public static final int RES_IMAGE = 1;
    public static final int RES_BTN_OK_TEXT = 2;
    public static final int RES_BTN_CANCEL_TEXT = 3;

    /**
     * These static values are read only during construction; changing them afterwards does not
     * update a dialog already shown.
     */
    public static String center_info_str="";
    /**
     * Only a value greater than zero shows an image.
     */
    public static int image_id=-1;
    public static String ok_btn_str="";
    public static String cancel_btn_str="";

    public static int center_text_color=Color.BLACK;
    public static int background_color=Color.CYAN;
    public static int ok_btn_bg_color=Color.RED;
    public static int ok_btn_text_color=Color.BLACK;
    public static int cancel_btn_bg_color=Color.RED;
    public static int cancel_btn_text_color=Color.BLACK;

    /**
     * The constructor registers this dialog as the click listener on each id listed here.
     */
    private int[] btn_id_arr = new int[] {
            R.id.jlib_ittwo_btn_popup_cancel_btn_id
            , R.id.jlib_ittwo_btn_popup_ok_btn_id
    };

    public static boolean is_unity=false;

    /**
     * Acts on whichever dialog was constructed last.
     */
    public static void closeNow() {
        static_cls.dismiss();
    }

    ///< 콜백을 등록 하면 외부 목적에 따라서 인터페이스 연동이 용이함.
    public interface CALLBACK {
        void okBtn();
        void cancelBtn();
    }
    /**
     * Shared by all instances; when it is null, button presses do nothing.
     */
    public static ImageInfoTwoBtnDlg.CALLBACK	callback = null;

    public ImageInfoTwoBtnDlg(Activity activity, Context context) {
        super(context);
        m_activity=activity;

        static_cls=this;

        // Android requires requestWindowFeature to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.jlib_img_centerinfo_two_btn_dlg);

        // 각각의 원소 배열의 버튼을 누를경우 객체 알아낼수 있다.
        for(int i=0;i<btn_id_arr.length;++i)
            ((Button) findViewById(btn_id_arr[i])).setOnClickListener(this);

        // Needs the views created by setContentView, so it must stay after that call.
        setStringResource();
    }

    private void setStringResource() {              // 텍스트 적용.
        findViewById(R.id.jlib_ittwo_btn_popup_bg_layout_id)
                .setBackgroundColor(background_color);

        TextView tmp_edtxt = (TextView)findViewById(R.id.jlib_ittwo_btn_popup_textview_id);
        tmp_edtxt.setText(center_info_str);
        tmp_edtxt.setTextColor(center_text_color);

        Button tmp_btn = (Button)findViewById(R.id.jlib_ittwo_btn_popup_ok_btn_id);
        tmp_btn.setText(ok_btn_str);
        tmp_btn.setTextColor(ok_btn_text_color);
        tmp_btn.setBackgroundColor(ok_btn_bg_color);

        tmp_btn = (Button)findViewById(R.id.jlib_ittwo_btn_popup_cancel_btn_id);
        tmp_btn.setText(cancel_btn_str);
        tmp_btn.setTextColor(cancel_btn_text_color);
        tmp_btn.setBackgroundColor(cancel_btn_bg_color);


        ImageView img_id = (ImageView)findViewById(R.id.jlib_ittwo_btn_popup_image_id);
        // INVISIBLE, unlike GONE, keeps the image's layout space when no image is set.
        if( image_id > 0 ) {
            img_id.setVisibility(View.VISIBLE);
            img_id.setImageResource(image_id);
        } else img_id.setVisibility(View.INVISIBLE);
    }

    /**
     * Neither branch dismisses the dialog; that is left to the callback or to closeNow.
     */
    public void onClick(View v) {
        if( v.getId() == R.id.jlib_ittwo_btn_popup_cancel_btn_id ) {
            cancelBtn();
        } else if( v.getId() == R.id.jlib_ittwo_btn_popup_ok_btn_id) {
            okBtn();
        }
    }

    private void cancelBtn() {
        if( callback != null ) {
            callback.cancelBtn();
        }
    }

    private void okBtn() {
        if( callback != null ) {
            callback.okBtn();
        }
    }
}
