/*
 * Adapts a list of ListItemInst to a ListView. getCount and getItem read the list and treat a null
 * list as empty. getView reuses convertView or inflates the layout id, then hands row binding to
 * the optional GET_VIEW callback.
 */
package com.evtatia.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * <pre>
 *     ListItemAdapter
 *     BaseAdapter를 상속받아 ListItem를 출력하기 쉽도록한 클래스
 * </pre>
 */
public class ListItemAdapter extends BaseAdapter {

	// data object for ListView
	private LayoutInflater m_inflater = null;
	/**
	 * Overwritten on every getView call, so it holds only the holder returned for the most recent
	 * row; it is also passed back to the callback as its third argument.
	 */
	private ListItemViewHolder m_viewHolder = null;
	private ArrayList<ListItemInst> m_list_inst = null;
	private int m_view_layout_id = -1;
	public GET_VIEW get_view = null;
	
	
	// construct
	public ListItemAdapter(Context context, int layout_id, ArrayList<ListItemInst> list){
		
		m_inflater = LayoutInflater.from(context);
		m_list_inst = list;
		m_view_layout_id = layout_id;
	}
	
	@Override
	public int getCount() {
		
		if(m_list_inst == null)
			return 0;
		
		return m_list_inst.size();
	}

	@Override
	public Object getItem(int position) {
		
		if(m_list_inst == null)
			return null;
		
		return m_list_inst.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// Every row reports the same id, -1, so ids cannot tell rows apart.
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		if(v == null){
			// inflate item layout
			v = m_inflater.inflate(m_view_layout_id, null);
		}
		
		if(get_view != null){
			m_viewHolder = get_view.getView_func(position, v, m_viewHolder, parent);
		}else{
			m_viewHolder = new ListItemViewHolder();
		}
		
		return v;
	}
	
	// interface 
	public interface GET_VIEW{
		
		public ListItemViewHolder getView_func(int position, View v, ListItemViewHolder view, ViewGroup parent);
	}

}
