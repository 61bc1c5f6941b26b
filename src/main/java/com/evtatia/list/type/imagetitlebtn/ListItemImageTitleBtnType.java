/*
 * Builds a ListView whose rows show a title, an image and one button, and reports row taps and
 * button taps through one callback. Callers set the data list, adjust the public color, gravity
 * and button defaults, and call createListView. That call builds the adapter, installs the row
 * binder from setView and attaches the item click listener. Each row's data must be a
 * ListItemImageTitleBtnTypeDataInfo, whose button text and image override the defaults here.
 * Unlike the two-button variant, the button is never hidden and reports just the row position.
 */
package com.evtatia.list.type.imagetitlebtn;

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

public class ListItemImageTitleBtnType 
{
	private Activity		activity		= null;
	private ArrayList<ListItemInst> data_list		= null;
	private ListItemAdapter mAdapter 		= null;
	private ListView		list_view		= null;

	public int	background_color	= Color.WHITE;
	
	public int	list_color			= Color.GRAY;
	public int 	divider_color		= Color.BLACK;
	
	public int	title_color			= Color.BLACK;
	public int	title_gravity		= Gravity.LEFT;
	public int	title_bg_color		= Color.WHITE;

	public int	img_view_bg_color	= Color.WHITE;
	public int	img_view_gravity	= Gravity.CENTER;

	/**
	 * Button background color, replaced when an image id above zero applies.
	 */
	public int	btn_color			= 0xFFA0A0A0;
	public int	btn_text_color		= Color.BLACK;
	public int	btn_gravity			= Gravity.CENTER;
	/**
	 * Only values above zero count, so -1 leaves the color background in place.
	 */
	public int	btn_img_id			= -1;
	
	public String btn_text = null;

	/**
	 * Call this before createListView; the adapter takes the list held at that point.
	 */
	public void setDataListItem(ArrayList<ListItemInst> data)
	{
		data_list = data;
	}
	
	/**
	 * Requires mAdapter, which createListView creates just before calling this.
	 */
	public void setView()
	{
		mAdapter.get_view = new ListItemAdapter.GET_VIEW() {
			@Override
			public ListItemViewHolder getView_func(int position, View convertView, 
					ListItemViewHolder _viewHolder, ViewGroup parent)
			{
				ImageTitleButtonViewHolder viewHolder = new ImageTitleButtonViewHolder();
								
				convertView.setTag(viewHolder);
				convertView.setBackgroundColor(background_color);
				
				LinearLayout litem = (LinearLayout)convertView.
						findViewById(R.id.jlib_list_popup_listitem_id);
				litem.setBackgroundColor(list_color);
				
				
					// Assumes every item is a ListItemImageTitleBtnTypeDataInfo; other item types
					// fail on this cast.
					ListItemImageTitleBtnTypeDataInfo i = (ListItemImageTitleBtnTypeDataInfo)
							mAdapter.getItem(position);
					
					viewHolder.title = (TextView)convertView.
								findViewById(R.id.jlib_type_img_title_btn_textview_id);
					viewHolder.title.setText(i.title);
					viewHolder.title.setTextColor(title_color);
					
					View vgv = convertView.findViewById(R.id.jlib_type_img_title_btn_textview_id);
					LinearLayout.LayoutParams lgv = (LinearLayout.LayoutParams)vgv.
								getLayoutParams();
					if (lgv != null)
						lgv.gravity = title_gravity;					
					vgv.setLayoutParams(lgv);
					
					viewHolder.img_view = (ImageView)convertView.
								findViewById(R.id.jlib_type_img_title_btn_imageview_id);
					// Resolves the drawable through the activity stored by createListView, so rows
					// can only bind after that call.
					viewHolder.img_view.setImageDrawable(activity.getResources().
								getDrawable(i.image_id));	
					LinearLayout.LayoutParams lgi 
								= (LinearLayout.LayoutParams)viewHolder.img_view.getLayoutParams();
					if (lgi != null)
						lgi.gravity = img_view_gravity;
					viewHolder.img_view.setLayoutParams(lgi);

					
					viewHolder.button = (Button)convertView.
							findViewById(R.id.jlib_type_img_title_textview_btn_btn_id);
					viewHolder.button.setBackgroundColor(btn_color);
					viewHolder.button.setTextColor(btn_text_color);
					
					// Item text comes first. With the data class default of null, the default
					// btn_text applies, and if both are null the layout's own text stays.
					if (i.button_text != null)
						viewHolder.button.setText(i.button_text);
					else if (btn_text != null)
						viewHolder.button.setText(btn_text);

					// Image ids apply only above zero. Both defaults are -1, so the button keeps
					// btn_color unless one is set, and its visibility is never changed.
					if (i.button_img_id > 0)
						viewHolder.button.setBackgroundResource(i.button_img_id);
					else if (btn_img_id > 0)
						viewHolder.button.setBackgroundResource(btn_img_id);

					LinearLayout.LayoutParams lgb = 
							(LinearLayout.LayoutParams)viewHolder.button.
								getLayoutParams();
					if (lgb != null)
						lgb.gravity = btn_gravity;
					viewHolder.button.setLayoutParams(lgb);
					
					// The tag is the row position, so onButton receives the row; for example, a
					// tap on the third row's button gives 2.
					viewHolder.button.setTag(position);
					viewHolder.button.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (callback != null)
							{
								int idx = Integer.parseInt(v.getTag().toString());
								callback.onButton(idx);
							}
						}
					});
					// Non-focusable so that taps on the rest of the row still reach the list's
					// item click listener.
					viewHolder.button.setFocusable(false);
				
				return viewHolder;
			}			
		};	
		
	}
	
	public ListView createListView(Activity ac, int list_view_id)
	{
		activity = ac;
		
		// list_view has no setter in this class, so on the first call it is always looked up in
		// the activity by id.
		if (list_view == null)
			list_view = (ListView)activity.findViewById(list_view_id);
		
		ColorDrawable divider = new ColorDrawable(divider_color);
		list_view.setDivider(divider);
		
		mAdapter = new ListItemAdapter(ac.getApplicationContext(), 
				R.layout.jilb_type_img_title_btn_item_layout, data_list);
		
		setView();
		list_view.setAdapter(mAdapter);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				log.Warnning("on click : " + position);
				if (callback != null)
				{
					callback.onClick(position);
				}
			}						
		});
		
		return list_view;
	}
	
	// ##### view_holders
	public class ImageTitleButtonViewHolder extends ListItemViewHolder
	{
		public TextView		title		= null;
		public ImageView 	img_view 	= null;				
		public Button		button		= null;
	}
	
	
	// ##### callback
	public interface CALLBACK
	{
		void onButton(int idx);
		void onClick(int position);
	}
	/**
	 * Read at tap time; while it is null, row taps are only logged and button taps are ignored.
	 */
	public CALLBACK callback 			= null;
}
