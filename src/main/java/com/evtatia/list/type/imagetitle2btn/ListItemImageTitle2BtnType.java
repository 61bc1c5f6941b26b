/*
 * Builds a ListView whose rows each show a title, sub-info text, an image and two buttons, and
 * forwards row taps and button taps to one callback. Callers set the row data (and optionally the
 * ListView), adjust the public color, gravity and button defaults, then call createListView. That
 * call creates the adapter and installs the row binder from setView. Each row's data must be a
 * ListItemImageTitle2BtnTypeDataInfo, whose own button text and images take precedence over the
 * defaults held here. Button taps report a single number that combines the row and the button
 * index.
 */
package com.evtatia.list.type.imagetitle2btn;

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

public class ListItemImageTitle2BtnType {

	private Activity		activity		= null;
	private ArrayList<ListItemInst> data_list		= null;
	private ListItemAdapter mAdapter 		= null;
	private ListView		list_view		= null;

	public int	background_color	= Color.WHITE;
	
	public int	list_color			= Color.GRAY;
	public int 	divider_color		= Color.BLACK;
	
	public int	title_color			= Color.BLACK;
	public int	title_gravity		= Gravity.LEFT;
	
	public int	sub_info_color 		= Color.BLACK;
	public int	sub_info_gravity	= Gravity.LEFT;

	public int	img_view_bg_color	= Color.WHITE;
	public int	img_view_gravity	= Gravity.CENTER;

	public int[]	btn_color		= new int[] { 	Color.WHITE, 
											Color.WHITE };
	
	public int[]	btn_text_color	= new int[] {	Color.WHITE,
										 	Color.WHITE};
	/**
	 * Default background drawable ids, one per button; only values above zero are applied, so -1
	 * means no default image.
	 */
	public int[]	btn_img_id		= new int[]{	-1, -1};

	public String btn_text[] = new String[] { null, null }; 
	
	/**
	 * Layout ids of the two buttons, indexed the same way as the btn_* arrays and the view
	 * holder's button array.
	 */
	final int[]		button_id		= new int[] { R.id.jlib_type_btn0, 
												  R.id.jlib_type_btn1 };
	
	/**
	 * Call this before createListView, because the adapter is built from whatever list is held at
	 * that moment.
	 */
	public void setDataListItem(ArrayList<ListItemInst> data)
	{
		data_list = data;
	}
	
	/**
	 * A view set here is used as is; createListView only looks one up by id while this is still
	 * null.
	 */
	public void setListView(ListView view)
	{
		list_view = view;
	}
	
	/**
	 * Needs mAdapter to exist, so it only works once createListView has created the adapter. The
	 * binder reads the color and default fields at bind time, so later changes affect rows bound
	 * afterwards.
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
				
				
					// The cast assumes every item in the data list is of this type; any other
					// ListItemInst fails here.
					ListItemImageTitle2BtnTypeDataInfo i = 
								(ListItemImageTitle2BtnTypeDataInfo)mAdapter.getItem(position);
					
					viewHolder.title = (TextView)convertView.
								findViewById(R.id.jlib_itsb_title_id);
					viewHolder.title.setText(i.title);
					viewHolder.title.setTextColor(title_color);
					
					View vgv = convertView.findViewById(R.id.jlib_itsb_title_id);
					LinearLayout.LayoutParams lgv = (LinearLayout.LayoutParams)vgv.
								getLayoutParams();
					if (lgv != null) {
						lgv.gravity = title_gravity;					
						vgv.setLayoutParams(lgv);
					}
					
					viewHolder.sub_info = (TextView)convertView.
								findViewById(R.id.jlib_itsb_sub_info_id);
					viewHolder.sub_info.setText(i.sub_info);
					viewHolder.sub_info.setTextColor(sub_info_color);
					
					
					viewHolder.img_view = (ImageView)convertView.
								findViewById(R.id.jlib_itsb_img_id);
					viewHolder.img_view.setImageResource(i.image_id);

					for (int idx = 0; idx < viewHolder.button.length; idx++)
					{
						viewHolder.button[idx] = (Button)convertView.
									findViewById(button_id[idx]);
						viewHolder.button[idx].setBackgroundColor(btn_color[idx]);
						viewHolder.button[idx].setTextColor(btn_text_color[idx]);
						
						// Item text wins whenever the item's array is non-null. Since the data
						// class starts with an array of empty strings, the default btn_text only
						// shows for items whose button_text was set to null.
						if (i.button_text != null)
							viewHolder.button[idx].setText(i.button_text[idx]);
						else if (btn_text[idx] != null)
							viewHolder.button[idx].setText(btn_text[idx]);

						// A button is visible only when the item or the default supplies an image
						// id above zero. With the data class default of 0 and the default here of
						// -1, both buttons are hidden. A found image replaces the background color
						// set above.
						if (i.button_img_id[idx] > 0) {
							viewHolder.button[idx].setBackgroundResource(i.button_img_id[idx]);
							viewHolder.button[idx].setVisibility(View.VISIBLE);
						}
						else if (btn_img_id[idx] > 0) {
							viewHolder.button[idx].setBackgroundResource(btn_img_id[idx]);
							viewHolder.button[idx].setVisibility(View.VISIBLE);
						}
						else {
							viewHolder.button[idx].setVisibility(View.GONE);
						}
						// Encodes the row and the button as position times the button count plus
						// the index. For example, row 3's second button gives 3*2+1 = 7, and a
						// receiver recovers row 7/2 = 3 and button 7%2 = 1.
						viewHolder.button[idx].setTag(idx +  position*viewHolder.button.length);
						viewHolder.button[idx].setOnClickListener(new View.OnClickListener()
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
						// Non-focusable buttons let a tap elsewhere in the row still reach the
						// list's item click listener.
						viewHolder.button[idx].setFocusable(false);
					} 
				
				return viewHolder;
			}			
		};		
	}
	
	public ListView createListView(Activity ac, int list_view_id)
	{
		activity = ac;
		
		if (list_view == null)
			list_view = (ListView)activity.findViewById(list_view_id);
		
		ColorDrawable divider = new ColorDrawable(divider_color);
		list_view.setDivider(divider);
		
		mAdapter = new ListItemAdapter(ac.getApplicationContext(), 
				R.layout.jlib_type_img_title_subinfo_2btn_item_layout, data_list);
		if (mAdapter == null)
		{
			log.Warnning("error: adapter == null");
			return null;
		}
		
		// Must follow the adapter creation, since setView assigns the adapter's row binder.
		setView();
		
		list_view.setAdapter(mAdapter);
		// Row taps pass the plain adapter position, unlike button taps, which pass the combined
		// number.
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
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
		public TextView		sub_info	= null;
		public ImageView 	img_view 	= null;				
		public Button		button[]	= new Button[] {null,null};
	}
	
	
	// ##### callback
	public interface CALLBACK
	{
		void onButton(int idx);
		void onClick(int position);
	}
	/**
	 * Read at tap time, so it may be assigned before or after createListView; while it is null,
	 * taps are ignored.
	 */
	public CALLBACK callback 			= null;
}
