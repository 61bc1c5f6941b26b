/*
 * Shows a full-screen dialog that holds the two-button list under a top bar configured by a shared
 * Topbar. It relays top-bar, row, button and cancel events to one static callback. startDlg stores
 * the Topbar, then builds and shows the dialog; the caller then fills list_data and calls
 * createItemList, which wires the top bar and creates the list. The Topbar, activity and callback
 * are static, so each startDlg call replaces them for every instance.
 */
package com.evtatia.list.type.imagetitle2btn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtatia.R;
import com.evtatia.list.ListItemInst;
import com.evtatia.list.Topbar;

import java.util.ArrayList;

public class ListItemImageTitle2BtnTypePopDlg extends Dialog 
							implements android.view.View.OnClickListener
{
	public ArrayList<ListItemInst> list_data	= null;
	public ListView 		list_view 			= null;

    public ListItemImageTitle2BtnType nlist 	= null;
    /**
     * Static and read in the constructor for the theme and the layout choice, so it has to be set
     * before any instance is built, as startDlg does.
     */
    public static Topbar	base_pop			= null;
	
	private static Activity activity			= null;
	
	public int dlg_background_color 	= Color.WHITE;
	
    public interface CALLBACK 
    {
    	void backBtn();
    	void subTitleBtn();
    	void clickItem(int position);
    	void clickedButton(int idx);
    	void OnCancel();
    }
    public static CALLBACK	callback 	= null;
    
	/**
	 * The window feature is requested before setContentView, because Android requires window
	 * features to be set before content is added.
	 */
	public ListItemImageTitle2BtnTypePopDlg(Activity parent_act, Context context) 
	{
		super(context, base_pop.theme);
		
        // 노티피케이션 바를 없앤다.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 액션바를 없앤다.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
    

        // A Normal Topbar uses the plain layout; any other type uses the image layout.
        if (base_pop.cur_type == Topbar.Type.Normal)
        	setContentView(R.layout.jlib_list_pop_dlg);
        else
        	setContentView(R.layout.jlib_list_img_pop_dlg);
        
        // Starts as a fresh, empty list. Callers add rows to it after startDlg and before
        // createItemList, since the list adapter is created from it there.
        list_data = new ArrayList<ListItemInst>();
        nlist = new ListItemImageTitle2BtnType();
        
        activity = parent_act;
	}
	
	@Override
	public void onClick(View v) 
	{
	    if (v.getId() == R.id.jlib_list_popup_dlg_top_bar_btn_00_id)
		{
	    	  if (callback != null)
	    		  callback.backBtn();
		}
	    else if (v.getId() == R.id.jlib_list_popup_dlg_top_bar_btn_01_id)
		{
	    	  if (callback != null)
	    		  callback.subTitleBtn();
		}		
	}	

	// create dialog!!
    public static ListItemImageTitle2BtnTypePopDlg 
    	startDlg(Activity parent_ac, Context context,
    		Topbar _base_pop, CALLBACK c) 
	{
    	// Assigned before the constructor runs, because the constructor reads base_pop.theme.
    	base_pop 		= _base_pop;
        ListItemImageTitle2BtnTypePopDlg dlg 
        				= new ListItemImageTitle2BtnTypePopDlg(parent_ac, context);
        
        // The cancel listener reads this static field when a cancel happens, so a later startDlg
        // call redirects cancels of earlier dialogs too.
        callback = c;
	    dlg.setOnCancelListener(new DialogInterface.OnCancelListener()
	    {
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if (callback != null)
                	callback.OnCancel();
			}
	    });
	    
        // Touches outside the dialog do not cancel it; other cancel paths, such as the back key,
        // still reach OnCancel.
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        
        return dlg;
	}
    
	// make Item list
	public void createItemList(ListItemImageTitle2BtnTypePopDlg dlg)
	{
	    LinearLayout title_text 
	    			= (LinearLayout)findViewById(R.id.jlib_list_popup_dlg_id);
	    title_text.setBackgroundColor(dlg_background_color);
		
		Button tb = (Button)findViewById(R.id.jlib_list_popup_dlg_top_bar_btn_00_id);
		
		if (tb != null) {
			tb.setOnClickListener(this);
			base_pop.SetButton(tb);
		}
		
		tb = (Button)findViewById(R.id.jlib_list_popup_dlg_top_bar_btn_01_id);
		if (tb != null) {
			tb.setOnClickListener(this);
			base_pop.SetSubButton(tb);
		}
		
        TextView tt = (TextView)findViewById(R.id.jlib_list_popup_dlg_top_bar_text);
        
        if (tt != null) {
        	base_pop.SetTitleTextView(tt);
        }
        
        base_pop.Update();
		
		// Hands over list_data before createListView, so the adapter is built from it.
		nlist.setDataListItem(list_data);
		list_view = (ListView) findViewById(R.id.jlib_list_popup_dlg_view);
		if (list_view == null)
			return;

		// Passing the found view makes createListView use it, instead of searching the activity's
		// own layout, which does not hold the dialog's views.
		nlist.setListView(list_view);				
		list_view = nlist.createListView(activity, R.id.jlib_list_popup_dlg_view);
		// Assigned after the list is created; this works because the list's listeners read the
		// field at tap time. Button indexes arrive combined, as row times two plus button.
		nlist.callback = new ListItemImageTitle2BtnType.CALLBACK()
		{
			@Override
			public void onClick(int position)
			{
				if (callback != null)
					callback.clickItem(position);
			}

			@Override
			public void onButton(int idx)
			{
				if (callback != null) 
				{
					callback.clickedButton(idx);
				}
			}
		};
	}
}
