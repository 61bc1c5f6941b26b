/*
 * Builds a ListView whose rows each show an image, a title and a sub-info line taken from
 * ListItemImageTitleSubinfoTypeDataInfo items. Callers set the data list and any public color or
 * gravity fields, then call createListView. That method finds the ListView, creates a
 * ListItemAdapter over the data and installs the per-row view builder through setView. The builder
 * reads the public fields each time it builds a row, so changes made after createListView show on
 * rows built later. Row taps are passed to the optional callback with the row position.
 */
package com.evtatia.list.type.imagetitlesubinfo;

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

/**
 * Nombre: ListItemImageTitleSubinfoType.java
 * Descripcion: A list item view is handled by an ListItemAdapter that set 
 * and defines each list view elements.
 */
public class ListItemImageTitleSubinfoType
{
	/**
	 * Set by createListView; the row builder uses it to load each row's image drawable.
	 */
	private Activity activity = null;
	/**
	 * Must be set through setDataListItem before createListView, because this list is handed to
	 * the adapter constructor there.
	 */
	private ArrayList<ListItemInst> data_list = null;
	private ListItemAdapter adapter = null;		
	private ListView list_view = null;
	
	public int background_color 	= Color.WHITE;
	public int list_color			= Color.GRAY;
	public int divider_color 		= Color.BLACK;
	
	public int title_color			= Color.BLACK;
	public int title_gravity		= Gravity.LEFT;
	public int title_bg_color		= Color.WHITE;
	
	public int sub_info_color		= Color.BLACK;
	public int sub_info_gravity		= Gravity.LEFT;
	public int sub_info_bg_color	= Color.WHITE;
	
	public int img_view_bg_color	= Color.WHITE;
	public int img_view_gravity		= Gravity.CENTER;
	
	/**
	 * Only onClick is called by this class, with the tapped row's position.
	 */
	public interface CALLBACK
	{
		void onClick(int position);
		void onButton(int position);
	}
	public CALLBACK callback = null;
	
	/*
	 * Internal class to hold the title, sub info
	 * and image views defined in each list item
	 * view.
	 */
	public class ImageTitleSubInfoViewHolder extends ListItemViewHolder
	{
		public TextView 	title = null;
		public TextView 	sub_info = null;
		public ImageView 	img_view = null;
	}
	
	/**
	 * Stores the reference only; the adapter built later works on this same list object.
	 */
	public void setDataListItem(ArrayList<ListItemInst> list_item)
	{
		data_list = list_item;		
	}
	
	/**
	 * Needs adapter to exist already, so createListView calls it right after building the adapter;
	 * calling it earlier dereferences a null adapter.
	 */
	public void setView()
	{
		adapter.get_view = new ListItemAdapter.GET_VIEW()
		{
			@Override
			public ListItemViewHolder getView_func(int position, View view, ListItemViewHolder holder, ViewGroup parent)
			{
				// A new holder is made and attached as the view's tag on every call; the holder
				// passed in is not reused.
				ImageTitleSubInfoViewHolder holder_its = new ImageTitleSubInfoViewHolder();
				view.setTag(holder_its);
				
				view.setBackgroundColor(background_color);
				
				LinearLayout list_item = (LinearLayout)view.findViewById(R.id.jlib_list_popup_listitem_id);
				list_item.setBackgroundColor(list_color);
				
				// Every item in the data list must be a ListItemImageTitleSubinfoTypeDataInfo, or
				// this cast throws.
				ListItemImageTitleSubinfoTypeDataInfo info = (ListItemImageTitleSubinfoTypeDataInfo)adapter.getItem(position);

				LinearLayout.LayoutParams layout_params;				
				
				holder_its.title = (TextView)view.findViewById(R.id.jlib_its_title_id);
				holder_its.title.setText(info.title);
				holder_its.title.setTextColor(title_color);
				
				holder_its.sub_info = (TextView)view.findViewById(R.id.jlib_its_sub_info_id);
				holder_its.sub_info.setText(info.sub_info);
				holder_its.sub_info.setTextColor(sub_info_color);

				View v_aux = view.findViewById(R.id.jlib_its_title_id);
				// The cast assumes the title sits inside a LinearLayout; when the view has no
				// layout params, gravity is skipped and the null is set back unchanged.
				layout_params = (LinearLayout.LayoutParams)v_aux.getLayoutParams();
				if (layout_params != null)
					layout_params.gravity = title_gravity;
				v_aux.setLayoutParams(layout_params);
				
				holder_its.img_view = (ImageView)view.findViewById(R.id.jlib_its_img_id);
				// image_id must name a drawable resource for this lookup to succeed.
				holder_its.img_view.setImageDrawable(activity.getResources().getDrawable(info.image_id));				
				layout_params = (LinearLayout.LayoutParams)holder_its.img_view.getLayoutParams();
				if (layout_params != null)
					layout_params.gravity = img_view_gravity;
				holder_its.img_view.setLayoutParams(layout_params);
			
				return holder_its;
			}			
		};
	}
	
	public ListView createListView(Activity act, int id)
	{
		activity = act;
		
		// The ListView is looked up only on the first call; later calls reuse it even if another
		// id is passed, but still rebuild the adapter and listener.
		if (list_view == null)
			list_view = (ListView)activity.findViewById(id);
		
		ColorDrawable color_div = new ColorDrawable(divider_color);
		list_view.setDivider(color_div);
		
		// The adapter gets the application context, while image loading above uses the activity's
		// resources.
		adapter = new ListItemAdapter(act.getApplicationContext(), R.layout.jlib_type_img_title_subinfo_item_layout, data_list);
		setView();
		list_view.setAdapter(adapter);
		list_view.setOnItemClickListener(
				new AdapterView.OnItemClickListener() 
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
}//End ListItemImageTitleSubinfoType
