/*
 * Plain data holder for one image, title and sub-info row, read by ListItemImageTitleSubinfoType's
 * row builder.
 */
package com.evtatia.list.type.imagetitlesubinfo;

import com.evtatia.list.ListItemInst;

/**
 * Nombre: ListItemImageTitleSubinfoTypeDataInfo.java
 */
public class ListItemImageTitleSubinfoTypeDataInfo extends ListItemInst
{
	public String title 	= "";
	public String sub_info	= "";
	public int image_id 	= 0;
}
