/*
 * Per-row data for the button list: title, sub info and image, plus optional per-row button
 * overrides.
 */
package com.evtatia.list.type.imagetitlesubinfobtn;

import com.evtatia.list.ListItemInst;

/**
 * Nombre: ListItemImageTitleSubinfoBtnTypeDataInfo.java
 */
public class ListItemImageTitleSubinfoBtnTypeDataInfo extends ListItemInst
{
	public String title 		= "";
	public String sub_info		= "";
	public int image_id 		= 0;
	/**
	 * Only values above zero replace the class-wide btn_img_id.
	 */
	public int button_img_id 	= -1;
	public String button_text 	= null;
}
