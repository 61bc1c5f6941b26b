/*
 * Builds a ListView whose rows show an image, a title, a sub-info line and a button, filled from
 * ListItemImageTitleSubinfoBtnTypeDataInfo items. Callers set the data list and the public style
 * fields, then call createListView, which finds the ListView, builds a ListItemAdapter over the
 * data and installs the row builder through setView. For each row the builder reads the class-wide
 * fields, while the button's text and background come from the item first and the btn_ fields
 * second. Taps on the row body go to callback.onClick and taps on the button go to
 * callback.onButton, both with the row position.
 */
package com.evtatia.list.type.imagetitlesubinfobtn;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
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

/**
 * Nombre: ListItemImageTitleSubinfoBtnType.java
 */
public class ListItemImageTitleSubinfoBtnType
{
	/**
	 * Set in createListView and used by the row builder to load image drawables.
	 */
	private Activity activity = null;
	/**
	 * Must be set before createListView, since the adapter is built over this list.
	 */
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

	public int img_view_bg_color = Color.WHITE;
	public int img_view_gravity = Gravity.CENTER;

	public int btn_color = 0xFFA0A0A0;
	public int btn_text_color = Color.BLACK;
	public int btn_gravity = Gravity.CENTER;
	/**
	 * Shared button background resource; only values above zero are applied, so the default -1
	 * means none.
	 */
	public int btn_img_id = -1;
	/**
	 * Fallback button text used when an item's button_text is null; when both are null the
	 * layout's own text stays.
	 */
	public String btn_text = null;

	public interface CALLBACK
	{
		void onClick(int position);

		void onButton(int position);
	}

	public CALLBACK callback = null;

	/*
	 * Internal class to hold the optional button object defined in each list
	 * item view.
	 */
	public class ImageTitleSubInfoButtonViewHolder extends ListItemViewHolder
	{
		public TextView title = null;
		public TextView sub_info = null;
		public ImageView img_view = null;
		public Button button = null;
	}

	public void setDataListItem(ArrayList<ListItemInst> list_item)
	{
		data_list = list_item;
	}

	/**
	 * Dereferences adapter, so it only works once createListView has built it, which is where it
	 * is called.
	 */
	public void setView()
	{
		adapter.get_view = new ListItemAdapter.GET_VIEW()
		{
			@Override
			public ListItemViewHolder getView_func(int position, View view, ListItemViewHolder holder, ViewGroup parent)
			{
				// A fresh holder is made and tagged onto the row view on every call; the passed
				// holder is ignored.
				ImageTitleSubInfoButtonViewHolder holder_it2b = new ImageTitleSubInfoButtonViewHolder();
				view.setTag(holder_it2b);

				view.setBackgroundColor(background_color);

				LinearLayout list_item = (LinearLayout) view.findViewById(R.id.jlib_list_popup_listitem_id);
				list_item.setBackgroundColor(list_color);

				// Every item must be a ListItemImageTitleSubinfoBtnTypeDataInfo for this cast to
				// succeed.
				ListItemImageTitleSubinfoBtnTypeDataInfo info = (ListItemImageTitleSubinfoBtnTypeDataInfo) adapter
						.getItem(position);

				LinearLayout.LayoutParams layout_params;

				holder_it2b.title = (TextView) view.findViewById(R.id.jlib_itsb_title_id);
				holder_it2b.title.setText(info.title);
				holder_it2b.title.setTextColor(title_color);

				holder_it2b.sub_info = (TextView) view.findViewById(R.id.jlib_itsb_sub_info_id);
				holder_it2b.sub_info.setText(info.sub_info);
				holder_it2b.sub_info.setTextColor(sub_info_color);

				View v_aux = view.findViewById(R.id.jlib_itsb_title_id);
				layout_params = (LinearLayout.LayoutParams) v_aux.getLayoutParams();
				if (layout_params != null)
					layout_params.gravity = title_gravity;
				v_aux.setLayoutParams(layout_params);

				holder_it2b.img_view = (ImageView) view.findViewById(R.id.jlib_itsb_img_id);
				holder_it2b.img_view.setImageDrawable(activity.getResources().getDrawable(info.image_id));
				layout_params = (LinearLayout.LayoutParams) holder_it2b.img_view.getLayoutParams();
				if (layout_params != null)
					layout_params.gravity = img_view_gravity;
				holder_it2b.img_view.setLayoutParams(layout_params);

				holder_it2b.button = (Button) view.findViewById(R.id.jlib_itsb_btn_id);
				// The color goes on first so a background resource chosen below replaces it; with
				// no resource the plain color stays.
				holder_it2b.button.setBackgroundColor(btn_color);
				holder_it2b.button.setTextColor(btn_text_color);
				if (info.button_text != null)
					holder_it2b.button.setText(info.button_text);
				else if (btn_text != null)
					holder_it2b.button.setText(btn_text);

				// Example: an item with button_img_id -1 and btn_img_id set to a positive drawable
				// id gets that shared drawable; zero or less in both leaves btn_color.
				if (info.button_img_id > 0)
					holder_it2b.button.setBackgroundResource(info.button_img_id);
				else if (btn_img_id > 0)
					holder_it2b.button.setBackgroundResource(btn_img_id);

				layout_params = (LinearLayout.LayoutParams) holder_it2b.button.getLayoutParams();
				if (layout_params != null)
					layout_params.gravity = btn_gravity;
				holder_it2b.button.setLayoutParams(layout_params);

				// The row position is stored as the tag so the listener can read it back; row 3
				// stores Integer 3, whose text "3" parses back to 3.
				holder_it2b.button.setTag(position);
				holder_it2b.button.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (callback != null)
						{
							final int position = Integer.parseInt(v.getTag().toString());
							callback.onButton(position);
						}
					}
				});
				// A focusable button inside a ListView row keeps the row's item click from firing,
				// so focus is turned off to let onItemClick still reach callback.onClick.
				holder_it2b.button.setFocusable(false);

				return holder_it2b;
			}
		};
	}

	public ListView createListView(Activity act, int id)
	{
		activity = act;

		// Looked up only on the first call; later calls reuse this view whatever id they pass.
		if (list_view == null)
			list_view = (ListView) activity.findViewById(id);

		ColorDrawable color_div = new ColorDrawable(divider_color);
		list_view.setDivider(color_div);

		adapter = new ListItemAdapter(act.getApplicationContext(),
				R.layout.jlib_type_img_title_subinfo_2btn_item_layout, data_list);
		setView();
		list_view.setAdapter(adapter);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				log.Warnning("on click : " + position);
				if (callback != null)
					callback.onClick(position);
			}
		});

		return list_view;
	}
}// End ListItemImageTitleSubinfoBtnType
