/*
 * Binds a list of items that each show a title, a sub info line and a button to an existing
 * ListView, reporting row taps and button taps through separate callbacks. After the options and
 * setDataListItem are set, createListView finds the ListView, builds the adapter over the data
 * list, installs the binder from setView and hooks the row click listener. The binder fills each
 * row from its data item and the shared options; the button's text and image come from the item
 * when given, else from the type-wide defaults. Each button carries its row index as a tag so its
 * click handler can report which row it belongs to.
 */
package com.evtatia.list.type.titlesubinfobtn;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtatia.R;
import com.evtatia.list.ListItemAdapter;
import com.evtatia.list.ListItemInst;
import com.evtatia.list.ListItemViewHolder;
import com.evtatia.tools.log;

import java.util.ArrayList;

public class ListItemTitleSubinfoBtnType
{
    private Activity activity = null;

    // list data.
    private ArrayList<ListItemInst> data_list = null;
    /**
     * Created by createListView just before setView runs; setView writes into it, so setView
     * cannot come first.
     */
    private ListItemAdapter adapter  = null;
    /**
     * Looked up only while null, so later createListView calls reuse this ListView whatever id
     * they pass.
     */
    private ListView list_view = null;

    // option : default.
    public int background_color = Color.WHITE;
    public int list_color       = Color.GRAY;
    public int divider_color    = Color.BLACK;

    // option : title
    public int title_color      = Color.BLACK;
    public int title_gravity    = Gravity.LEFT;
    public int title_bg_color   = Color.WHITE;

    // option : sub_info
    public int sub_info_color    = Color.BLACK;
    public int sub_info_gravity  = Gravity.LEFT;
    public int sub_info_bg_color = Color.WHITE;

    // option : button-0
    public int btn_color  = 0xFFA0A0A0;
    public int btn_text_color = Color.BLACK;
    public int btn_gravity = Gravity.CENTER;
    /**
     * Only values above zero are used as a drawable resource for the button background; -1 means
     * none.
     */
    public int btn_img_id = -1;
    /**
     * Fallback text used when an item's button_text is null; if both are null the text from the
     * layout stays.
     */
    public String btn_text = null;

    // callback class.
    public interface CALLBACK
    {
        /**
         * onClick gets row taps and onButton gets button taps, each with the zero-based row index.
         */
        void onClick (int n);
        void onButton(int n);
    }
    public ListItemTitleSubinfoBtnType.CALLBACK callback = null;

    /**
     * Call before createListView, which builds the adapter over the list held at that time.
     */
    public void setDataListItem(ArrayList<ListItemInst> data_list)
    {
        this.data_list = data_list;
    }

    // getView function.
    public void setView()
    {
        adapter.get_view = new ListItemAdapter.GET_VIEW() {
            @Override
            public ListItemViewHolder getView_func(int position_index, View convertView, ListItemViewHolder holder, ViewGroup parent)
            {
                // A new holder on every bind; the holder passed in is not reused and the row view
                // is retagged with the new one.
                TitleSubInfoButtonViewHolder holder_ = new TitleSubInfoButtonViewHolder();

                convertView.setTag(holder_);

                // set view.
                convertView.setBackgroundColor(ListItemTitleSubinfoBtnType.this.background_color);

                // set container.
                LinearLayout root_view =
                        (LinearLayout)convertView.findViewById( R.id.jlib_list_popup_listitem_id );
                root_view.setBackgroundColor(ListItemTitleSubinfoBtnType.this.list_color);

                // get info.
                ListItemTitleSubinfoBtnTypeDataInfo info =
                        (ListItemTitleSubinfoBtnTypeDataInfo) ListItemTitleSubinfoBtnType.this.adapter.getItem(position_index);

                // title.
                holder_.title = (TextView)convertView.findViewById( R.id.jlib_tsb_title_id );
                // Items must be ListItemTitleSubinfoBtnTypeDataInfo for the cast above to succeed;
                // empty default strings show as blank text.
                holder_.title.setText(info.title);
                holder_.title.setTextColor(ListItemTitleSubinfoBtnType.this.title_color);

                // sub info.
                holder_.sub_info = (TextView)convertView.findViewById( R.id.jlib_tsb_sub_info_id );
                holder_.sub_info.setText(info.sub_info);
                holder_.sub_info.setTextColor(ListItemTitleSubinfoBtnType.this.sub_info_color);

                // graivty.
                View item_title_view = convertView.findViewById( R.id.jlib_tsb_title_id );
                // The title view's parent must be a LinearLayout; gravity is set on the existing
                // params, which are set back so the view is laid out again.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)item_title_view.getLayoutParams();
                if( layoutParams != null )
                    layoutParams.gravity = ListItemTitleSubinfoBtnType.this.title_gravity;
                item_title_view.setLayoutParams(layoutParams);

                // continue - button.
                holder_.button = (Button)convertView.findViewById( R.id.jlib_tsb_btn_id );
                // The color is applied first so that a background image chosen below replaces it.
                holder_.button.setBackgroundColor(ListItemTitleSubinfoBtnType.this.btn_color);
                holder_.button.setTextColor(ListItemTitleSubinfoBtnType.this.btn_text_color);

                // Text is the item's button_text, else btn_text, else the layout's text; for
                // example an item with null button_text and btn_text of Go shows Go.
                if( info.button_text != null )
                    holder_.button.setText(info.button_text);
                else
                if( ListItemTitleSubinfoBtnType.this.btn_text != null )
                    holder_.button.setText(ListItemTitleSubinfoBtnType.this.btn_text);

                // Image is the item's id if above zero, else btn_img_id if above zero; with both
                // at their default of -1 the button keeps btn_color.
                if( info.button_img_id > 0 )
                    holder_.button.setBackgroundResource(info.button_img_id);
                else
                if( ListItemTitleSubinfoBtnType.this.btn_img_id > 0 )
                    holder_.button.setBackgroundResource(ListItemTitleSubinfoBtnType.this.btn_img_id);

                // graivty.
                LinearLayout.LayoutParams button_layoutParams = (LinearLayout.LayoutParams)holder_.button.getLayoutParams();
                // The button's parent must be a LinearLayout for the cast above; btn_gravity
                // places the button inside it.
                if( button_layoutParams != null )
                    button_layoutParams.gravity = ListItemTitleSubinfoBtnType.this.btn_gravity;
                holder_.button.setLayoutParams(button_layoutParams);

                // setup callback.
                holder_.button.setTag(position_index);
                // The index is read back from the tag at click time, so the handler reports the
                // row the button was last bound to; an Integer tag of 3 turns into the string 3
                // and parses back to 3.
                holder_.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if( callback != null )
                        {
                            int n = Integer.parseInt( view.getTag().toString() );
                            callback.onButton(n);
                        }
                    }
                });
                // A focusable child inside a ListView row keeps the row from receiving item
                // clicks, so focus is turned off to let both row taps and button taps work.
                holder_.button.setFocusable(false);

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
        adapter = new ListItemAdapter(activity.getApplicationContext(),
                R.layout.jlib_type_title_subinfo_btn_item_layout,
                data_list);
        setView();

        // connect between adepter and list-view.
        list_view.setAdapter(adapter);

        // list view click event.
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on the button are consumed by the button's own listener; only taps
                // elsewhere on the row reach here, giving onClick the zero-based position.
                log.Warnning("on click : " + position);

                if( callback != null )
                    callback.onClick(position);

            }
        });

        return list_view;
    }


    /**
     * ViewHolder.
     *
     */
    public class TitleSubInfoButtonViewHolder extends ListItemViewHolder
    {
        public TextView title     = null;
        public TextView sub_info  = null;
        public Button button      = null;
    }
}
