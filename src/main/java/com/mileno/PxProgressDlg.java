/*
 * Shows a dialog without a title bar, built from the progress layout. setTitle is overridden to
 * write its text into a TextView in that layout instead of the window title.
 */
package com.mileno;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.heatonhead.fingerart.pro.R;

public class PxProgressDlg extends Dialog implements View.OnClickListener {


  public PxProgressDlg(Context context, String info_txt) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.progress_dlg);
    this.setTitle(info_txt);
  }


  public void setTitle(String title) {
    TextView text_view = (TextView) findViewById(R.id.custom_progress_info_text);
    if (text_view != null) {
      text_view.setText(title);
    }
  }

  @Override
  public void onClick(View arg0) {

  }


}
