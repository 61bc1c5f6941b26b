/*
 * Row data for the multi-image list: title, sub-info text and IMAGE_COUNT drawable resource ids,
 * where 0 marks an empty slot.
 */
package com.evtatia.list.type.iiiiititlesubinfo;

import com.evtatia.list.ListItemInst;

public class ListItemIIIIImgTitleSubinfoTypeDataInfo extends ListItemInst
{
    public final static int IMAGE_COUNT = 5;

    public String title = "";
    public String sub_info = "";
    public int[] image_id_arr = null;

    public ListItemIIIIImgTitleSubinfoTypeDataInfo()
    {
        image_id_arr = new int[IMAGE_COUNT];
        for (int i = 0; i< IMAGE_COUNT; i++)
            image_id_arr[i] = 0;
    }

}
