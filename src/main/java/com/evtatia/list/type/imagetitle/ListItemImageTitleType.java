/*
 * Renders a ListView whose rows each show one image and a title, taken from
 * ListItemImageTitleTypeDataInfo items. The data list, and optionally the ListView, are set first.
 * createListView then builds a ListItemAdapter, installs the row-filling hook through setView and
 * routes item clicks to callback. The color and gravity fields used in setView are read each time
 * a row is filled, while divider_color is read once in createListView. callback is read on each
 * tap, so it may be set after the list is built.
 */
package com.evtatia.list.type.imagetitle;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtatia.R;
import com.evtatia.list.ListItemAdapter;
import com.evtatia.list.ListItemInst;
import com.evtatia.list.ListItemViewHolder;
import com.evtatia.tools.log;

import java.util.ArrayList;

public class ListItemImageTitleType
{
    /**
     * Receives the zero-based position of the tapped row.
     */
    public static interface CALLBACK
    {
        void onClick(int position);
    }

    private Activity activity = null;
    private ArrayList<ListItemInst> data_list = null;
    private ListItemAdapter adapter = null;
    private ListView list_view = null;

    public int background_color = Color.WHITE;
    public int list_color = Color.GRAY;
    public int divider_color = Color.BLACK;

    public int title_color = Color.BLACK;
    public int title_gravity = Gravity.LEFT;
    public int title_bg_color = Color.WHITE;

    public int img_view_bg_color = Color.WHITE;
    public int img_view_gravity = Gravity.CENTER;

    /**
     * Holds one row's title and image widgets; each fill creates a new one and attaches it as the
     * row view's tag.
     */
    public class ImageTitleViewHolder extends ListItemViewHolder
    {
        public TextView title = null;
        public ImageView img_view = null;
    }

    /**
     * Only stores the reference, so it must be called before createListView, which builds the
     * adapter from it.
     */
    public void setDataListItem(ArrayList<ListItemInst> data_list)
    {
        this.data_list = data_list;
    }

    public void setListView(ListView list_view)
    {
        this.list_view = list_view;
    }

    /**
     * Requires adapter to exist, so only createListView calls it. The hook casts the adapter's
     * item at position to ListItemImageTitleTypeDataInfo and paints the row and inner backgrounds.
     * It then binds the title text, color and background, applies title_gravity, loads the image
     * and applies img_view_gravity.
     */
    public void setView()
    {
        this.adapter.get_view = new ListItemAdapter.GET_VIEW()
        {

            @Override
            public ListItemViewHolder getView_func(int position, View v, ListItemViewHolder holder, ViewGroup parent)
            {
                ImageTitleViewHolder view_holder = new ImageTitleViewHolder();

                v.setTag(view_holder);

                v.setBackgroundColor(ListItemImageTitleType.this.background_color);
                LinearLayout setting_common_ll = (LinearLayout) v.findViewById(R.id.jlib_list_popup_listitem_id);
                setting_common_ll.setBackgroundColor(ListItemImageTitleType.this.list_color);

                ListItemImageTitleTypeDataInfo item = (ListItemImageTitleTypeDataInfo) ListItemImageTitleType.this.adapter.getItem(position);

                view_holder.title = (TextView) v.findViewById(R.id.jlib_type_img_title_textview_id);
                view_holder.title.setText(item.title);
                view_holder.title.setTextColor(title_color);
                view_holder.title.setBackgroundColor(title_bg_color);

                // Gravity goes into the title's LinearLayout params, which are set back so the
                // layout applies it; null params skip the gravity.
                View view = v.findViewById(R.id.jlib_type_img_title_textview_id);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) view.getLayoutParams();
                if (param != null)
                    param.gravity = title_gravity;
                view.setLayoutParams(param);

                view_holder.img_view = (ImageView) v.findViewById(R.id.jlib_type_img_title_imageview_id);
                // No id check is made here, so image_id must name an existing drawable, otherwise
                // getDrawable throws Resources.NotFoundException.
                view_holder.img_view.setImageDrawable(ListItemImageTitleType.this.activity.getResources().getDrawable(item.image_id));

                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) view_holder.img_view.getLayoutParams();
                if (p != null)
                    p.gravity = img_view_gravity;
                view_holder.img_view.setLayoutParams(p);

                return view_holder;
            }
        };
    }

    /**
     * Stores the activity for later resource lookups and finds the ListView by list_id only when
     * setListView supplied none.
     */
    public ListView createListView(Activity activity, int list_id)
    {
        this.activity = activity;
        if (this.list_view == null)
            this.list_view = (ListView) this.activity.findViewById(list_id);

        ColorDrawable sage = new ColorDrawable(this.divider_color);
        this.list_view.setDivider(sage);

        // The adapter is built before setView because setView writes its get_view hook.
        this.adapter = new ListItemAdapter(activity.getApplicationContext(), R.layout.jlib_type_img_title_item_layout, this.data_list);
        setView();

        this.list_view.setAdapter(this.adapter);

        this.list_view.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Each tap is logged with its position before it is forwarded.
                log.Warnning("on click : " + position);
                if (ListItemImageTitleType.this.callback != null)
                    ListItemImageTitleType.this.callback.onClick(position);
            }
        });

        return this.list_view;
    }

    public CALLBACK callback = null;
}
