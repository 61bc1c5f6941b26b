/*
 * Row data for the normal list: the title text each row shows.
 */
package com.evtatia.list.type.normal;

import com.evtatia.list.ListItemInst;

public class NormalTypeDataInfo extends ListItemInst {  
  public  String       title = null;  

  public NormalTypeDataInfo(){    
    super();
  }  
}
