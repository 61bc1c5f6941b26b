/*
 * Shows a full-screen, untitled dialog that hosts a ListItemImageTitleType list under a top bar
 * driven by a Topbar. startDlg stores the Topbar and CALLBACK in static fields, then builds and
 * shows the dialog. createItemList later wires the top bar widgets through the Topbar and builds
 * the list from list_data. Because callback, base_pop and activity are static, a newer dialog of
 * this class replaces them for all instances. Button clicks, row taps and cancels all reach that
 * single callback.
 */
package com.evtatia.list.type.imagetitle;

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

public class ListItemImageTitleTypePopDlg extends Dialog implements View.OnClickListener
{
    /**
     * Events forwarded from the dialog: the first top bar button, the second top bar button, a
     * tapped row's position, and cancel.
     */
    public static interface CALLBACK
    {
        void backBtn();

        void subBtn();

        void clickItem(int position);

        void OnCancel();
    }

    public ArrayList<ListItemInst> list_data = null;
    public ListView list_view = null;
    private static Activity activity = null;
    public ListItemImageTitleType nlist = null;
    public static Topbar base_pop = null;

    /**
     * base_pop must already be set because the super call reads its theme. requestWindowFeature
     * precedes setContentView, as Android requires. cur_type Normal selects the plain layout, and
     * any other type selects the image layout.
     */
    public ListItemImageTitleTypePopDlg(Activity activity, Context context)
    {
        super(context, ListItemImageTitleTypePopDlg.base_pop.theme);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if ( base_pop.cur_type == Topbar.Type.Normal )
            this.setContentView(R.layout.jlib_list_pop_dlg);
        else
            this.setContentView(R.layout.jlib_list_img_pop_dlg);

        this.list_data = new ArrayList<ListItemInst>();
        this.nlist = new ListItemImageTitleType();

        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.jlib_list_popup_dlg_top_bar_btn_00_id)
        {
            if (ListItemImageTitleTypePopDlg.callback != null)
                ListItemImageTitleTypePopDlg.callback.backBtn();
        }
        else if (v.getId() == R.id.jlib_list_popup_dlg_top_bar_btn_01_id)
        {
            if (ListItemImageTitleTypePopDlg.callback != null)
                ListItemImageTitleTypePopDlg.callback.subBtn();
        }
    }

    public static CALLBACK callback = null;

    /**
     * Sets base_pop_ first because the constructor reads it, then the shared callback. Outside
     * touches do not cancel the dialog. A cancel from another source, such as the back key,
     * reaches OnCancel when a callback is set.
     */
    public static ListItemImageTitleTypePopDlg startDlg(Activity activity, Context context, Topbar base_pop_, CALLBACK cb)
    {

        ListItemImageTitleTypePopDlg.base_pop = base_pop_;
        ListItemImageTitleTypePopDlg m_dlg = new ListItemImageTitleTypePopDlg(activity, context);

        ListItemImageTitleTypePopDlg.callback = cb;
        m_dlg.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                if (ListItemImageTitleTypePopDlg.callback != null)
                {
                    ListItemImageTitleTypePopDlg.callback.OnCancel();
                }
            }
        });
        m_dlg.setCanceledOnTouchOutside(false);
        m_dlg.show();
        return m_dlg;
    }

    public int dlg_background_color = Color.WHITE;

    /**
     * Uses views from the layout picked in the constructor. Top bar widgets are passed to base_pop
     * only when present, followed by Update. The list view is then fetched and handed to nlist
     * with no presence check.
     */
    public void createItemList(ListItemImageTitleTypePopDlg dlg)
    {
        LinearLayout ll = (LinearLayout) this.findViewById(R.id.jlib_list_popup_dlg_id);
        ll.setBackgroundColor(dlg_background_color);

        Button top_bar_btn = (Button) this.findViewById(R.id.jlib_list_popup_dlg_top_bar_btn_00_id);

        if (top_bar_btn != null)
        {
            top_bar_btn.setOnClickListener(this);
            ListItemImageTitleTypePopDlg.base_pop.SetButton(top_bar_btn);
        }
        top_bar_btn = (Button) this.findViewById(R.id.jlib_list_popup_dlg_top_bar_btn_01_id);
        if (top_bar_btn != null)
        {
            top_bar_btn.setOnClickListener(this);
            ListItemImageTitleTypePopDlg.base_pop.SetSubButton(top_bar_btn);
        }

        TextView top_bar_title_tv = (TextView) this.findViewById(R.id.jlib_list_popup_dlg_top_bar_text);
        if (top_bar_title_tv != null)
        	ListItemImageTitleTypePopDlg.base_pop.SetTitleTextView(top_bar_title_tv);

        ListItemImageTitleTypePopDlg.base_pop.Update();

        // The same list_data reference is passed on, so items added beforehand become the rows.
        this.nlist.setDataListItem(this.list_data);
        this.list_view = (ListView) this.findViewById(R.id.jlib_list_popup_dlg_view);
        // Supplying the view here makes createListView skip its lookup by id.
        this.nlist.setListView(this.list_view);

        this.list_view = this.nlist.createListView(ListItemImageTitleTypePopDlg.activity, R.id.jlib_list_popup_dlg_view);

        // Set after createListView, which is fine because the click listener reads nlist.callback
        // only at tap time.
        this.nlist.callback = new ListItemImageTitleType.CALLBACK()
        {
            @Override
            public void onClick(int position)
            {
                if (ListItemImageTitleTypePopDlg.callback != null)
                {
                    ListItemImageTitleTypePopDlg.callback.clickItem(position);
                }
            }
        };
    }
}
