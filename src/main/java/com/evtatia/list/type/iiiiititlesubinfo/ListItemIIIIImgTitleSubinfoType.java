/*
 * Renders a ListView whose rows each show a title, a sub-info line and up to IMAGE_COUNT images,
 * filled from ListItemIIIIImgTitleSubinfoTypeDataInfo items. Callers set the data list, and
 * optionally the ListView, before calling createListView. createListView builds the
 * ListItemAdapter, installs the row-filling hook through setView and routes item clicks to
 * callback. The color and gravity fields used in setView are read each time a row is filled, while
 * divider_color is read once in createListView. The click listener reads callback only when a row
 * is tapped, so callback may be assigned after createListView returns.
 */
package com.evtatia.list.type.iiiiititlesubinfo;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtatia.R;
import com.evtatia.list.ListItemAdapter;
import com.evtatia.list.ListItemInst;
import com.evtatia.list.ListItemViewHolder;

import java.util.ArrayList;

public class ListItemIIIIImgTitleSubinfoType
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

	public int sub_info_color = Color.BLACK;
	public int sub_info_gravity = Gravity.LEFT;
	public int sub_info_bg_color = Color.WHITE;

	public int[] img_view_bg_color_arr = null;
	public int[] img_view_gravity_arr = null;

	/**
	 * Holds one row's widgets; its ImageView array has IMAGE_COUNT slots, matched by index to
	 * img_ids and to the item's image_id_arr.
	 */
	public class IIIIITitleSubInfoViewHolder extends ListItemViewHolder
	{
		public LinearLayout backlayout = null;
		public TextView title = null;
		public TextView sub_info = null;
		public ImageView[] img_view_arr = null;

		public IIIIITitleSubInfoViewHolder()
		{
			img_view_arr = new ImageView[ListItemIIIIImgTitleSubinfoTypeDataInfo.IMAGE_COUNT];
			for (int i = 0; i < ListItemIIIIImgTitleSubinfoTypeDataInfo.IMAGE_COUNT; i++)
				img_view_arr[i] = null;
		}
	}

	/**
	 * Only stores the reference, so it must be called before createListView, which builds the
	 * adapter from whatever list is held at that moment.
	 */
	public void setDataListItem(ArrayList<ListItemInst> data_list)
	{
		this.data_list = data_list;
	}

	/**
	 * A view set here is used by createListView instead of a lookup by id.
	 */
	public void setListView(ListView list_view)
	{
		this.list_view = list_view;
	}

	/**
	 * Layout ids of the image slots, indexed like image_id_arr; it needs at least IMAGE_COUNT
	 * entries because the fill loop indexes it up to the holder array's length.
	 */
	final int[] img_ids =
	{ R.id.jlib_iiiiits_img_0_id, R.id.jlib_iiiiits_img_1_id, R.id.jlib_iiiiits_img_2_id,
			R.id.jlib_iiiiits_img_3_id, R.id.jlib_iiiiits_img_4_id };

	/**
	 * Requires adapter to exist, which is why only createListView calls it, right after building
	 * the adapter. For each call the hook makes a fresh holder and tags the row view with it. It
	 * then paints the backgrounds, binds the title and sub-info text and colors, applies
	 * title_gravity and fills every image slot.
	 */
	public void setView()
	{
		this.adapter.get_view = new ListItemAdapter.GET_VIEW()
		{
			@Override
			public ListItemViewHolder getView_func(int position, View v, ListItemViewHolder holder, ViewGroup parent)
			{
				IIIIITitleSubInfoViewHolder view_holder = new IIIIITitleSubInfoViewHolder();

				v.setTag(view_holder);

				v.setBackgroundColor(ListItemIIIIImgTitleSubinfoType.this.background_color);
				LinearLayout setting_common_ll = (LinearLayout) v.findViewById(R.id.jlib_list_popup_listitem_id);
				setting_common_ll.setBackgroundColor(ListItemIIIIImgTitleSubinfoType.this.list_color);

				// The adapter's item at this position must be a
				// ListItemIIIIImgTitleSubinfoTypeDataInfo, or this cast throws ClassCastException.
				ListItemIIIIImgTitleSubinfoTypeDataInfo item = (ListItemIIIIImgTitleSubinfoTypeDataInfo) ListItemIIIIImgTitleSubinfoType.this.adapter.getItem(position);

				view_holder.title = (TextView) v.findViewById(R.id.jlib_iiiits_title_id);
				view_holder.title.setText(item.title);
				view_holder.title.setTextColor(title_color);

				view_holder.sub_info = (TextView) v.findViewById(R.id.jlib_iiiits_sub_info_id);
				view_holder.sub_info.setText(item.sub_info);
				view_holder.sub_info.setTextColor(sub_info_color);

				// Gravity is written into the title's existing LinearLayout params, which are set
				// back so the layout applies it; null params skip the gravity.
				View view = v.findViewById(R.id.jlib_iiiits_title_id);
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) view.getLayoutParams();
				if (param != null)
					param.gravity = title_gravity;
				view.setLayoutParams(param);

				for (int i = 0; i < view_holder.img_view_arr.length; i++)
				{
					view_holder.img_view_arr[i] = (ImageView) v.findViewById(ListItemIIIIImgTitleSubinfoType.this.img_ids[i]);
					// A positive id loads that drawable, and 0 or a negative id clears the slot.
					// For image_id_arr {id, 0, 0, 0, 0}, slot 0 shows the drawable and slots 1 to
					// 4 are set to no image, even if their views already held one.
					if (item.image_id_arr[i] > 0 && view_holder.img_view_arr[i] != null)
					{
						view_holder.img_view_arr[i].setImageDrawable(ListItemIIIIImgTitleSubinfoType.this.activity.getResources().getDrawable(item.image_id_arr[i]));
						RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view_holder.img_view_arr[i].getLayoutParams();
						view_holder.img_view_arr[i].setLayoutParams(p);
					}
					else
					{
						view_holder.img_view_arr[i].setImageDrawable(null);
					}
				}
				return view_holder;
			}
		};
	}

	/**
	 * Stores the activity, which row filling later uses for getResources, and looks the ListView
	 * up by list_id only when setListView supplied none.
	 */
	public ListView createListView(Activity activity, int list_id)
	{
		this.activity = activity;
		if (this.list_view == null)
			this.list_view = (ListView) this.activity.findViewById(list_id);

		ColorDrawable sage = new ColorDrawable(this.divider_color);
		this.list_view.setDivider(sage);

		// The adapter must exist before setView, which writes its get_view hook.
		this.adapter = new ListItemAdapter(activity.getApplicationContext(), R.layout.jlib_type_iiiiimg_title_subinfo_item_layout, this.data_list);
		setView();

		this.list_view.setAdapter(this.adapter);

		this.list_view.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (ListItemIIIIImgTitleSubinfoType.this.callback != null)
					ListItemIIIIImgTitleSubinfoType.this.callback.onClick(position);
			}
		});

		return this.list_view;
	}

	/**
	 * Gives every image slot a white background color and centered gravity by default.
	 */
	public ListItemIIIIImgTitleSubinfoType()
	{
		img_view_bg_color_arr = new int[ListItemIIIIImgTitleSubinfoTypeDataInfo.IMAGE_COUNT];
		img_view_gravity_arr = new int[ListItemIIIIImgTitleSubinfoTypeDataInfo.IMAGE_COUNT];

		for (int i = 0; i < ListItemIIIIImgTitleSubinfoTypeDataInfo.IMAGE_COUNT; i++)
		{
			img_view_bg_color_arr[i] = Color.WHITE;
			img_view_gravity_arr[i] = Gravity.CENTER;
		}
	}

	public CALLBACK callback = null;
}
