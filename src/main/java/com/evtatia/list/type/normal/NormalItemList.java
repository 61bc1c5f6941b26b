/*
 * Builds and styles a ListView of NormalTypeDataInfo rows and forwards row taps by position. The
 * caller sets the data list and optionally a ListView, then calls createListView, which finds the
 * view if none was given, sets the divider, creates the adapter and installs the row builder
 * through setView. The color and gravity fields are read each time a row is built, so changing
 * them later affects rows drawn afterwards.
 */
package com.evtatia.list.type.normal;

import android.app.Activity;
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

public class NormalItemList {
  private Activity                activity  = null;

  private ArrayList<ListItemInst> data_list = null;
  private ListItemAdapter         adapter   = null;
  private ListView                list_view = null;
  
  public int                      background_color = 0xFFFFFFFF;
  public int                      list_color       = 0xFF888888;
  public int                      divider_color    = 0xFF000000;
  public int                      title_color      = 0xFF000000;
  public int                      title_gravity    = Gravity.CENTER;
  
  public class NormalTypeViewHolder extends ListItemViewHolder {
    public TextView               title = null;
  };
  
  public static interface CALLBACK  {
    public void onClick           (int position);
  };

  public NormalItemList.CALLBACK callback   = null;
  
  public void setDataListItem(ArrayList<ListItemInst> list) {
    data_list = list;
  }
  
  public void setListView(  ListView list_view) {
    this.list_view = list_view;
  }
  public void setView(){
    // Must run after the adapter is created, since it writes adapter.get_view; called earlier it
    // fails on a null adapter.
    adapter.get_view = new ListItemAdapter.GET_VIEW() {
      @Override public ListItemViewHolder  getView_func(int pos, View convertView, ListItemViewHolder cur_holder, ViewGroup parent) {
        // A fresh holder is made and tagged on every call; cur_holder is not reused here.
        NormalTypeViewHolder  holder              = new NormalTypeViewHolder();
        convertView.setTag(holder);
        
        // basic
        convertView.setBackgroundColor(background_color);
        LinearLayout background = (LinearLayout)convertView.findViewById(R.id.jlib_list_popup_listitem_id);
        background.setBackgroundColor(list_color);
        
        // etc
        NormalTypeDataInfo item = (NormalTypeDataInfo) adapter.getItem(pos);
        holder.title = (TextView)convertView.findViewById(R.id.jlib_itsb_title_id);
        holder.title.setText(item.title); 
        holder.title.setTextColor(title_color);        
        
        View title = convertView.findViewById(R.id.jlib_itsb_title_id);
        LinearLayout.LayoutParams title_params = (LinearLayout.LayoutParams)title.getLayoutParams();
        // Gravity changes only when the title already has LinearLayout params; the params are set
        // back either way.
        if(title_params!=null){
          title_params.gravity = title_gravity;
        }
        title.setLayoutParams(title_params);

        return holder;
      }
    };    
  }
  public ListView createListView(Activity baseAct, int listResId) {
    activity = baseAct;
    
    // A ListView passed through setListView wins; otherwise the id is looked up in the activity's
    // content, and once found the view is kept for later calls.
    if (list_view == null)
      list_view = (ListView) activity.findViewById(listResId);
    
    // setting 
    ColorDrawable red = new ColorDrawable(divider_color);
    list_view.setDivider(red);
    
    adapter = new ListItemAdapter(activity.getApplicationContext(), R.layout.jlib_type_normal_item_layout, data_list);
    setView();
    
    // set adapter
    list_view.setAdapter(adapter);     
    list_view.setOnItemClickListener(new AdapterView.OnItemClickListener(){
      @Override public void onItemClick( AdapterView<?>  parent, View view, int position, long id) {
        // Every tap is logged, then its adapter position goes to callback; with no callback the
        // tap is only logged.
        log.Warnning("on click : "+position);
        if(callback!=null)
          callback.onClick(position);
      }
    });
    
    return list_view;
  }
}
