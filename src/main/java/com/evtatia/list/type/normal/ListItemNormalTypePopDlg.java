/*
 * Shows a full-screen, untitled dialog holding a top bar and a list, and relays its events to one
 * static CALLBACK. startDlg stores the Topbar in base_pop before construction, because the
 * constructor reads its theme and type to choose the layout; it then stores the callback, routes
 * cancel to OnCancel and shows the dialog. The caller fills list_data and calls createItemList,
 * which binds the top bar views through the Topbar and builds the list with NormalItemList. The
 * callback, base_pop and activity are static, so opening another dialog replaces them for every
 * open one.
 */
package com.evtatia.list.type.normal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtatia.R;
import com.evtatia.list.ListItemInst;
import com.evtatia.list.Topbar;

import java.util.ArrayList;

public class ListItemNormalTypePopDlg extends Dialog implements View.OnClickListener {
  public static ListItemNormalTypePopDlg.CALLBACK callback = null;
  private static Activity activity = null; 
  public static Topbar base_pop = null;
  
  public ArrayList<ListItemInst>       list_data = null;
  public android.widget.ListView       list_view = null;
  public NormalItemList           nlist = null;

  public  int                    dlg_background_color = 0xFFFFFFFF;
  
  public static interface CALLBACK {      
    public void clickItem        (int position);
    public void backBtn          ();
    public void subBtn           ();
    public void OnCancel         ();        
  }     

  public ListItemNormalTypePopDlg(Activity activity, Context context) {
    super(context, base_pop.theme);
    getWindow().setFlags(1024, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    
    // A Normal topbar type picks the plain layout and any other type picks the image layout; both
    // must contain the ids looked up in createItemList.
    if(base_pop.cur_type==Topbar.Type.Normal)
      setContentView(R.layout.jlib_list_pop_dlg);
    else
      setContentView(R.layout.jlib_list_img_pop_dlg);
    
    list_data = new ArrayList<ListItemInst>();
    nlist     = new NormalItemList();    
    ListItemNormalTypePopDlg.activity = activity;
  }

  @Override
  public void onClick(View arg0) {
    // Only the two top bar buttons register this listener; any other id, or a click with no
    // callback set, does nothing.
    if (arg0.getId() == R.id.jlib_list_popup_dlg_top_bar_btn_00_id) {
      if(callback!=null)
        callback.backBtn();
    }
    else if (arg0.getId() == R.id.jlib_list_popup_dlg_top_bar_btn_01_id) {
      if(callback!=null)
        callback.subBtn();        
    }    
  }

  public static ListItemNormalTypePopDlg startDlg( Activity  activity
                         , Context context, Topbar dlg_base
                         , ListItemNormalTypePopDlg.CALLBACK callback
                         ){
    base_pop = dlg_base;
    
    ListItemNormalTypePopDlg dlg   = new ListItemNormalTypePopDlg(activity, context);
    ListItemNormalTypePopDlg.callback = callback;    
    dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override  public void onCancel    (DialogInterface dialog) {
        if(ListItemNormalTypePopDlg.callback!=null)
          ListItemNormalTypePopDlg.callback.OnCancel();
      }
    });
    // Touches outside the dialog no longer cancel it, so OnCancel is reached through the back key.
    dlg.setCanceledOnTouchOutside(false);    
    dlg.show();    
    
    return dlg;
  }

  public void createItemList(final ListItemNormalTypePopDlg me) {
    LinearLayout dlg_layout = (LinearLayout)findViewById(R.id.jlib_list_popup_dlg_id);        
    dlg_layout.setBackgroundColor(dlg_background_color);
    
    Button  btn         = null;
    TextView title      = null;
    btn    = (Button) findViewById(R.id.jlib_list_popup_dlg_top_bar_btn_00_id);
    if(btn!=null){     
      btn.setOnClickListener(this);
      base_pop.SetButton(btn);
    }

    btn    = (Button) findViewById(R.id.jlib_list_popup_dlg_top_bar_btn_01_id);
    if(btn!=null){     
      btn.setOnClickListener(this);
      base_pop.SetSubButton(btn);
    }    
    
    title = (TextView) findViewById(R.id.jlib_list_popup_dlg_top_bar_text);
    if(title!=null) 
      base_pop.SetTitleTextView(title);
    base_pop.Update();
      
    nlist.setDataListItem(list_data);        
    list_view = (ListView) findViewById(R.id.jlib_list_popup_dlg_view);
    // Handing over the dialog's own ListView first makes createListView skip its lookup in the
    // activity, whose content does not hold this dialog view.
    nlist.setListView(list_view);
    
    list_view = nlist.createListView(activity, R.id.jlib_list_popup_dlg_view);
    // Set after the list is built, which still works because the item click listener reads this
    // field only when a row is tapped, then passes the same position to the static callback's
    // clickItem.
    nlist.callback = new NormalItemList.CALLBACK() {      
      @Override public void onClick      (int position) {
        if(callback!=null)
          callback.clickItem(position);
      }
    };            
  }
}
