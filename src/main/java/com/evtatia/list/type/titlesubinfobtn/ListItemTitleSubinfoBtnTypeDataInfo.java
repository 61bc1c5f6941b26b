package com.evtatia.list.type.titlesubinfobtn;

import com.evtatia.list.ListItemInst;

/**
 * Data of one title / sub info / button list item.
 *
 */
public class ListItemTitleSubinfoBtnTypeDataInfo extends ListItemInst
{
    /**
     * The defaults -1 and null mean no per-item image or text, so the shared settings are used.
     */
    public ListItemTitleSubinfoBtnTypeDataInfo() {
    }

    public String title      = "";
    public String sub_info   = "";
    public int button_img_id = -1;
    public String button_text = null;
}
