/*
 * Row data for the two-button list: title, sub-info, image id, and per-button image ids and labels
 * indexed 0 and 1.
 */
package com.evtatia.list.type.imagetitle2btn;

import com.evtatia.list.ListItemInst;

public class ListItemImageTitle2BtnTypeDataInfo extends ListItemInst {
	
	public String title 			= "";
	public String sub_info			= "";
	public int image_id 			= 0;
	
	public int button_img_id[] 		= new int[] { 0, 0 };
	public String button_text[] 	= new String[] { "", "" };
	
}
