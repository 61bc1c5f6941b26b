/*
 * Row data for the one-button list; -1 and null button fields fall back to the list's defaults.
 */
package com.evtatia.list.type.imagetitlebtn;

import com.evtatia.list.ListItemInst;

public class ListItemImageTitleBtnTypeDataInfo extends ListItemInst {
	
	public String title 			= "";
	public int image_id 			= 0;
	
	public int button_img_id 		= -1;
	public String button_text 		= null;
	
}
