/*
 * Row data: title text plus the drawable resource id shown beside it.
 */
package com.evtatia.list.type.imagetitle;

import com.evtatia.list.ListItemInst;

public class ListItemImageTitleTypeDataInfo extends ListItemInst
{
    public String title;
    public int image_id;
}
