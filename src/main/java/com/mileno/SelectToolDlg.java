/*
 * Shows a title-less tool picker dialog and reports the chosen tool as a code through the shared
 * static callback. The gradient button is greyed out when the constructor flag is false. A tap on
 * it in that state does nothing and leaves the dialog open. The other buttons send their code and
 * close the dialog.
 */
package com.mileno;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.heatonhead.fingerart.pro.R;

public class SelectToolDlg extends Dialog implements View.OnClickListener {
    public interface CALLBACK {
        void OnFinishDlg(int w);
    }

    /**
     * Shared by all instances and called without a null check, so it must be set before a button
     * is tapped.
     */
    public static SelectToolDlg.CALLBACK callback;

    public SelectToolDlg(Context context, boolean enable_gradient)
    {
        super(context);

        // タイトル非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.select_tool_dlg);

        //ボタンイベント
        for(int i = 0 ; i < btn_id_arr.length ; i++)
        {
            Button btn = (Button)findViewById(btn_id_arr[i]);
            btn.setOnClickListener(this);
        }

        // The flag is stored after the listeners are attached. onClick only reads it on a later
        // tap, so the order is harmless.
        is_enable_gradient = enable_gradient;
        if(is_enable_gradient == false)
        {
            //グラデーションボタン　ボタンと文字色無効化
            TextView tv = (TextView)findViewById(R.id.sel_gradient_tv);
            // The alpha byte 0x33 is 51 of 255, which gives roughly 20% opaque white for the
            // disabled label.
            if(tv != null) tv.setTextColor(0x33FFFFFF);//16進数ARGBの順

            Button btn = (Button)findViewById(R.id.sel_gradient);
            if(btn != null) btn.setBackgroundResource(R.drawable.ic_gradient_disable);

        }

    }

    private boolean is_enable_gradient;

    private int[] btn_id_arr = {
        R.id.sel_dlg_cancel,
        R.id.sel_color_picker,
        R.id.sel_spoide,
        R.id.sel_gradient,
    };


    public void onClick(View view) {
        switch (view.getId()) {
            // Color picker gives 0, cancel gives -1, the next tool gives 1, and gradient gives 2.
            case R.id.sel_color_picker:
                closeDlg(0);
                break;
            case R.id.sel_dlg_cancel:
                closeDlg(-1);
                break;
            case R.id.sel_spoide:
                closeDlg(1);
                break;
            case R.id.sel_gradient:
                // When gradient is disabled the tap is swallowed, and no callback or dismiss
                // happens.
                if(is_enable_gradient == true) closeDlg(2);
                break;
            default:
                break;
        }
    }

    private void closeDlg(int ret)
    {
        // The callback fires before dismiss, so the receiver sees the result while the dialog is
        // still showing.
        callback.OnFinishDlg(ret);
        this.dismiss();
    }
}
