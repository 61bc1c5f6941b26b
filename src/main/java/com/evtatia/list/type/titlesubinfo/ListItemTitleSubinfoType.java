/*
 * Binds a list of title / sub info items to an existing ListView in an activity and reports row
 * taps through a callback. Callers set the color and gravity option fields and the data list with
 * setDataListItem, then call createListView. createListView finds the ListView, builds a
 * ListItemAdapter over that list, installs the row binder from setView and hooks the click and
 * selection listeners. The binder reads each row's data from the adapter and the shared option
 * fields at bind time, so an option changed later shows on rows bound after the change.
 */
package com.evtatia.list.type.titlesubinfo;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtatia.R;
import com.evtatia.list.ListItemAdapter;
import com.evtatia.list.ListItemInst;
import com.evtatia.list.ListItemViewHolder;
import com.evtatia.tools.log;

import java.util.ArrayList;

public class ListItemTitleSubinfoType
{
    /**
     * Kept from createListView, where it is used to look up the ListView.
     */
    private Activity activity = null;

    // list data.
    private ArrayList<ListItemInst> data_list = null;
    /**
     * Created anew by each createListView call; setView writes its binder into this adapter, so
     * the adapter must exist before setView runs.
     */
    private ListItemAdapter adapter  = null;
    /**
     * Looked up only while null, so later createListView calls keep the first ListView even when
     * given another id.
     */
    private ListView        list_view = null;

    // option : default.
    public int background_color    = Color.WHITE;
    public int list_color          = Color.GRAY;
    public int divider_color       = Color.BLACK;

    // option : title
    public int title_color         = Color.BLACK;
    public int title_gravity       = Gravity.LEFT;
    public int title_bg_color      = Color.WHITE;

    // option : sub_info
    public int sub_info_color       = Color.BLACK;
    public int sub_info_gravity     = Gravity.LEFT;
    public int sub_info_bg_color    = Color.WHITE;

    // callback class.
    public interface CALLBACK
    {
        void onClick(int n);
    }
    public ListItemTitleSubinfoType.CALLBACK callback = null;

    /**
     * Only stores the reference; call it before createListView, since the adapter is built over
     * whatever list is held at that moment.
     */
    public void setDataListItem(ArrayList<ListItemInst> data_list)
    {
        this.data_list = data_list;
    }

    // getView function.
    public void setView()
    {
        // Each bind makes a fresh holder, ignores the holder passed in and retags the row view
        // with the new one; convertView must be non-null here.
        adapter.get_view = new ListItemAdapter.GET_VIEW() {
            @Override
            public ListItemViewHolder getView_func(int position_index, View convertView, ListItemViewHolder holder, ViewGroup parent)
            {
                TitleSubInfoViewHolder holder_ = new TitleSubInfoViewHolder();

                convertView.setTag(holder_);

                // set view.
                convertView.setBackgroundColor(ListItemTitleSubinfoType.this.background_color);

                // get info.
                ListItemTitleSubinfoTypeDataInfo info =
                        (ListItemTitleSubinfoTypeDataInfo) ListItemTitleSubinfoType.this.adapter.getItem(position_index);

                // set container.
                LinearLayout root_view =
                        (LinearLayout)convertView.findViewById( R.id.jlib_list_popup_listitem_id );
                // Every item in the list must be a ListItemTitleSubinfoTypeDataInfo or the cast
                // above throws; list_color paints this inner container over the row background set
                // earlier.
                root_view.setBackgroundColor(ListItemTitleSubinfoType.this.list_color);

                // title.
                holder_.title = (TextView)convertView.findViewById( R.id.jlib_ts_title_id );
                // title and sub_info default to empty strings, so an item left unset shows blank
                // text.
                holder_.title.setText(info.title);
                holder_.title.setTextColor(ListItemTitleSubinfoType.this.title_color);

                // sub info.
                holder_.sub_info = (TextView)convertView.findViewById( R.id.jlib_ts_sub_info_id );
                holder_.sub_info.setText(info.sub_info);
                holder_.sub_info.setTextColor(ListItemTitleSubinfoType.this.sub_info_color);

                // graivty.
                View item_title_view = convertView.findViewById( R.id.jlib_ts_title_id );
                // The cast needs the title view's parent to be a LinearLayout; gravity is changed
                // on the existing params and set back so the view is laid out again.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)item_title_view.getLayoutParams();
                if( layoutParams != null )
                    layoutParams.gravity = ListItemTitleSubinfoType.this.title_gravity;
                item_title_view.setLayoutParams(layoutParams);

                return holder_;
            }
        };
    }


    public ListView createListView(Activity activity, int listview_uid)
    {
        this.activity = activity;

        // list view.
        if( list_view == null )
            list_view = (ListView)this.activity.findViewById( listview_uid );

        // divider.
        ColorDrawable divider_color_class = new ColorDrawable( divider_color );
        list_view.setDivider(divider_color_class);

        // adapter.
        adapter = new ListItemAdapter(activity.getApplicationContext(), R.layout.jlib_type_title_subinfo_item_layout, data_list);
        setView();

        // connect between adepter and list-view.
        list_view.setAdapter(adapter);

        // list view click event.
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the zero-based index into data_list and goes straight to the
                // callback; with no callback set the tap is only logged.
                log.Warnning("on click : " + position);
                if( callback != null )
                    callback.onClick(position);
            }
        });
        list_view.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // The row that gains selection, as by keyboard or trackball, gets a fixed
                        // ARGB tint that replaces background_color on that row view.
                        view.setBackgroundColor(0x440000FF);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                }
        );
        return list_view;
    }


    /**
     * ViewHolder.
     *
     */
    public class TitleSubInfoViewHolder extends ListItemViewHolder
    {
        public TextView title     = null;
        public TextView sub_info  = null;
    }
}
