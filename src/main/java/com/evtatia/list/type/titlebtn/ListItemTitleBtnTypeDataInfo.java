/*
 * Row data for the title-and-button list; a button_img_id of zero or below, or a null button_text,
 * falls back to the list-wide defaults.
 */
package com.evtatia.list.type.titlebtn;

import com.evtatia.list.ListItemInst;

public class ListItemTitleBtnTypeDataInfo extends ListItemInst {
  public  String       title = "";
  public  int          button_img_id   = -1;
  public  String       button_text     = null;
  
  public ListItemTitleBtnTypeDataInfo(){
    super();
  }
  
}
