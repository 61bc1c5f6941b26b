/*
 * Builds a ListView whose rows show a title and a button, and reports row taps and button taps
 * separately by position. The caller sets the data list and calls createListView, which finds the
 * ListView in the activity when it has none, sets the divider, creates the adapter and installs
 * the row builder through setView. The public color, gravity, text and image fields are list-wide
 * defaults read each time a row is built, and per-item text and image override them.
 */
package com.evtatia.list.type.titlebtn;

import android.app.Activity;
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

public class ListItemTitleBtnType {
  private Activity                 activity  = null;
  
  private ArrayList<ListItemInst>  data_list = null;
  private ListItemAdapter          adapter   = null;
  private ListView                 list_view = null;
  
  public int                      background_color = 0xFFFFFFFF;
  public int                      list_color       = 0xFF888888;
  public int                      divider_color    = 0xFF000000;
  public int                      title_color      = 0xFF000000;
  public int                      title_gravity    = Gravity.LEFT;
  public int                      title_bg_color   = 0xFFFFFFFF;
  
  public int                      btn_color       = 0xFFA0A0A0;
  public int                      btn_text_color  = 0xFF000000;
  public int                      btn_gravity     = Gravity.CENTER;
  public int                      btn_img_id      = -1;
  /**
   * Used as button text only for rows whose own button_text is null.
   */
  public String                   btn_text        = null;
  

  public class TitleButtonViewHolder extends ListItemViewHolder {
    public TextView               title = null;
    public Button                 button= null;
  }
  
  public static interface CALLBACK  {
    public void onClick   (int position);
    public void onButton  (int position);
  }    
  public ListItemTitleBtnType.CALLBACK callback   = null;

  public void setDataListItem(ArrayList<ListItemInst> list) {
    data_list = list;
  }

  public void setView(){
    // Must run after createListView has made the adapter, since it writes adapter.get_view.
    adapter.get_view = new ListItemAdapter.GET_VIEW() {
      @Override public ListItemViewHolder  getView_func(final int pos, View convertView, ListItemViewHolder cur_holder, ViewGroup parent) {
        TitleButtonViewHolder  holder              = new TitleButtonViewHolder();
        convertView.setTag(holder);
        
        // basic
        convertView.setBackgroundColor(background_color);
        LinearLayout background = (LinearLayout)convertView.findViewById(R.id.jlib_list_popup_listitem_id);
        background.setBackgroundColor(list_color);
        
        // etc
        ListItemTitleBtnTypeDataInfo item = (ListItemTitleBtnTypeDataInfo) adapter.getItem(pos);
        holder.title = (TextView)convertView.findViewById(R.id.jlib_type_title_btn_textview_id);
        holder.title.setText(item.title); 
        holder.title.setTextColor(title_color);        
        
        View title = convertView.findViewById(R.id.jlib_type_title_btn_textview_id);
        LinearLayout.LayoutParams title_params = (LinearLayout.LayoutParams)title.getLayoutParams();
        if(title_params!=null){
          title_params.gravity = title_gravity;
        }
        title.setLayoutParams(title_params);
        
        holder.button = (Button)convertView.findViewById(R.id.jlib_type_title_textview_btn_btn_id);
        holder.button.setBackgroundColor(btn_color);        
        holder.button.setTextColor(btn_text_color);
        // When both the item text and btn_text are null, the button keeps whatever text the row
        // view already had.
        if(item.button_text!=null)
          holder.button.setText(item.button_text);
        else if(btn_text!=null)
          holder.button.setText(btn_text);
        
        // An image resource replaces the btn_color background set above. For example, an item with
        // button_img_id -1 in a list with a positive btn_img_id gets the list's image, while a
        // positive item id always wins.
        if(item.button_img_id>0)
          holder.button.setBackgroundResource(item.button_img_id);
        else if(btn_img_id>0)
          holder.button.setBackgroundResource(btn_img_id);
        
        LinearLayout.LayoutParams btn_params = (LinearLayout.LayoutParams)holder.button.getLayoutParams();
        if(btn_params!=null){
          btn_params.gravity = btn_gravity;
        }        
        holder.button.setLayoutParams(btn_params);        
        
        // The row position is stored on the button and parsed back from its string form on click,
        // so the listener reports the position this row was built for.
        holder.button.setTag(pos);
        holder.button.setOnClickListener(new View.OnClickListener() {          
          @Override public void onClick       (View v) {
            if(callback!=null){
              int pos = Integer.parseInt(v.getTag().toString());
              callback.onButton(pos);
            }
          }
        });
        // A focusable button inside a list row keeps the ListView's item click from firing, so
        // clearing focusability lets row taps reach onClick while the button still handles its own
        // taps.
        holder.button.setFocusable(false);
        
        return holder;
      }
    };    
  }
  public ListView createListView(Activity baseAct, int listResId) {
    activity = baseAct;
    
    // list_view has no setter here, so the first call always searches the activity and later calls
    // reuse that view.
    if (list_view == null)
      list_view = (ListView) activity.findViewById(listResId);
    
    // setting 
    ColorDrawable red = new ColorDrawable(divider_color);
    list_view.setDivider(red);
    
    adapter = new ListItemAdapter(activity.getApplicationContext(), R.layout.jlib_type_title_btn_item_layout, data_list);
    setView();
    
    // set adapter
    list_view.setAdapter(adapter);     
    list_view.setOnItemClickListener(new AdapterView.OnItemClickListener(){
      @Override public void onItemClick( AdapterView<?>  parent, View view, int position, long id) {
        log.Warnning("on click : "+position);
        if(callback!=null)
          callback.onClick(position);
      }
    });
    
    return list_view;
  }
}
