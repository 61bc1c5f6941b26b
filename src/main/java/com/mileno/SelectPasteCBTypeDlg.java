/*
 * Shows a title-less dialog with four buttons and reports which one was tapped through the shared
 * static callback, then closes itself. Each button id maps to a fixed result code, and the code is
 * delivered before the dialog is dismissed.
 */
package com.mileno;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.heatonhead.fingerart.pro.R;

public class SelectPasteCBTypeDlg extends Dialog implements View.OnClickListener {
    public interface CALLBACK {
        void OnFinishDlg(int w);
    }

    /**
     * Static and shared by every instance. closeDlg calls it without a check, so it must be
     * assigned before any button is tapped.
     */
    public static SelectPasteCBTypeDlg.CALLBACK callback;

    public SelectPasteCBTypeDlg(Context context)
    {
        super(context);

        // タイトル非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.select_paste_type_dlg_layout);

        //ボタンイベント
        for(int i = 0 ; i < btn_id_arr.length ; i++)
        {
            Button btn = (Button)findViewById(btn_id_arr[i]);
            btn.setOnClickListener(this);
        }
    }


    /**
     * Instance field initializers run after super() returns but before the rest of the constructor
     * body. The loop therefore already sees this array filled in.
     */
    private int[] btn_id_arr = {
            R.id.sel_dlg_backto_edit_btn_id,
            R.id.sel_paste_normal_btn_id,
            R.id.sel_paste_sprite_btn_id,
            R.id.sel_paste_background_btn_id,
    };

    /**
     * Back-to-edit gives -1, and the three paste buttons give 0, 1 and 2 in that order. Any other
     * view id is ignored and leaves the dialog open.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sel_dlg_backto_edit_btn_id:
                closeDlg(-1);
                break;
            case R.id.sel_paste_normal_btn_id:
                closeDlg(0);
                break;
            case R.id.sel_paste_sprite_btn_id:
                closeDlg(1);
                break;
            case R.id.sel_paste_background_btn_id:
                closeDlg(2);
                break;
            default:
                break;
        }
    }

    private void closeDlg(int ret)
    {
        // The callback runs before dismiss, so the receiver gets the code while the dialog is
        // still showing.
        callback.OnFinishDlg(ret);
        this.dismiss();
    }
}
