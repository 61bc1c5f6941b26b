package com.evtatia.list.type.titlesubinfo;

import com.evtatia.list.ListItemInst;

/**
 * Data of one title / sub info list item.
 *
 */
public class ListItemTitleSubinfoTypeDataInfo extends ListItemInst
{
    /**
     * Both strings start empty, so a row with nothing set shows blank text rather than failing.
     */
    public ListItemTitleSubinfoTypeDataInfo() {
    }

    public String title    = "";
    public String sub_info = "";
}
