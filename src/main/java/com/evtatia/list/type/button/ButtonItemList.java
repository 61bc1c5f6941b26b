/*
 * Builds a ListView of button rows. Call setDataListItem, and optionally setListView, before
 * createListView, which wraps the data in a ListItemAdapter, installs the row binder from setView
 * and wires item clicks. Each row's button shows its ButtonTypeDataInfo text and reports its
 * position to CALLBACK.onButton, while a tap elsewhere on the row goes to CALLBACK.onClick. The
 * colour and drawable fields are read when a row is bound, except divider_color, which is read in
 * createListView.
 */
package com.evtatia.list.type.button;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evtatia.R;
import com.evtatia.list.ListItemAdapter;
import com.evtatia.list.ListItemInst;
import com.evtatia.list.ListItemViewHolder;
import com.evtatia.tools.log;

import java.util.ArrayList;

/**
 * 	버튼아이템 리스트 관련 클래스
 */
public class ButtonItemList{

	public interface CALLBACK {
		public void onClick(int position_idx);
		public void onButton(int position_idx);
	}
	
	private Activity activity = null;	
	
	//데이터 소스
	private ArrayList<ListItemInst> data_list = null;	
	private ListItemAdapter adapter = null;
	private ListView list_view = null;
	
	public int background_color = Color.WHITE;
	public int list_color = Color.GRAY;
	public int divider_color = Color.BLACK;
	public int title_gravity = Gravity.CENTER;
	
	public int btn_background_drawable = 0;
	public int btn_color = -6250336;
	public int btn_text_color = Color.BLACK;
	public int btn_gravity = Gravity.CENTER;
	public int btn_img_id = -1;

	public CALLBACK callback = null;
	
	/**
	 * 버튼리스트 데이터 설정
	 * @param data_list 버튼리스트 아이템
	 */
	public void setDataListItem(ArrayList<ListItemInst> data_list){
		
		this.data_list = data_list;
	}
	
	/**
	 * 리스트 뷰 설정
	 * @param list_view 리스트 뷰
	 */
	public void setListView(ListView list_view){
		
		this.list_view = list_view;
	}

	/**
	 * 생성된 버튼리스트의 상태를 설정
	 */
	public void setView(){
		
		// Must run after createListView has assigned adapter, since it dereferences it. The binder
		// ignores the holder passed in and builds a fresh ButtonTypeViewHolder for every row,
		// recycled views included.
		adapter.get_view = new ListItemAdapter.GET_VIEW() {
			
			@Override
			public ListItemViewHolder getView_func(final int position, View v, ListItemViewHolder view,
					ViewGroup parent) {
				
				// construct ViewHolder
				ButtonTypeViewHolder viewHolder = new ButtonTypeViewHolder();
				
				v.setTag(viewHolder);
				v.setBackgroundColor(background_color);

				LinearLayout item_layout = (LinearLayout) v.findViewById(R.id.jlib_list_popup_listitem_id);
				item_layout.setBackgroundColor(list_color);				

				// item data for this position
				final ButtonTypeDataInfo data = (ButtonTypeDataInfo) adapter.getItem(position);
				
				///////////////////////////////////////////////////////////////////////////////
				
				viewHolder.button = (Button)v.findViewById(R.id.jlib_type_title_textview_btn_btn_id);
				// A drawable id of 0 means none, so the plain btn_color is used; any other value
				// replaces the colour.
				if(btn_background_drawable == 0) viewHolder.button.setBackgroundColor(btn_color);
				else viewHolder.button.setBackgroundResource(btn_background_drawable);
				viewHolder.button.setTextColor(btn_text_color);    				
				if(data.button_text != null) viewHolder.button.setText(data.button_text);
				
				// The listener reads the row index back from this tag, so a tap on row 3's button
				// calls onButton(3) even after the view is recycled and rebound.
				viewHolder.button.setTag(position);
				viewHolder.button.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(callback != null)
						{
							int idx = Integer.parseInt(v.getTag().toString());
							callback.onButton(idx);
						}
					}
				});
				// A focusable button inside a row takes focus and blocks the ListView item click,
				// so this keeps onItemClick working.
				viewHolder.button.setFocusable(false);
				
				return viewHolder;
			}

		};   		
	}
	
	public class ButtonTypeViewHolder extends ListItemViewHolder {

		public Button button = null;
		
	}
	
	/**
	 * 실제 리스트 뷰를 구성
	 * @param act Activity 핸들
	 * @param res_id R.id 리소스아이디
	 * @return 리스트 뷰 객체 (ListView)
	 */
	public ListView createListView(Activity act, int res_id)  {
		
		activity = act;
		
		// A list view given through setListView is kept; only when none was set is res_id looked
		// up in the activity.
		if(list_view == null){
			list_view = (ListView) activity.findViewById(res_id);
		}
		
		ColorDrawable sage = new ColorDrawable(divider_color);   
        list_view.setDivider(sage);
		    
		//데이터 형식, 데이터 소스, UI를 어댑터로 등록
		adapter = new ListItemAdapter(act.getApplicationContext(), 
									  R.layout.jlib_type_btn_item_layout, 
									  data_list);
		if (adapter == null) {
			log.Warnning("error: adapter == null");
			return null;
		}
		setView();		
		
		list_view.setAdapter(adapter);
		list_view.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(callback != null)
					callback.onClick(position);
			}
		});
		
		return list_view;
	}
}
