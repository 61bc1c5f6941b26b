/*
 * Pairs a tag and uid with a string, given directly or read from the activity's string resources.
 */
package com.evtatia.overlay;

import com.evtatia.tools.log;

public class StringInst
{
    public StringInst(String _name, String s)
    {
        tag  = _name;
        // This form takes no resource id, so uid is 0.
        uid = 0;
        str = s;
    }

    // string info.
    public String tag = "";
    public int uid = 0;
    public String str = "";


    // constructor.
    public StringInst(String _name, int _uid)
    {
        // If OverLayout.m_activity is not set, the failure is logged and str stays empty;
        // otherwise uid must name an existing string resource, or getString throws.
        tag = _name;
        uid = _uid;

        // get context string.
        if( OverLayout.m_activity == null )
        {
            log.Cat("[FATAL ERROR] OverLayout.m_activity == null");
            return;
        }
        str = OverLayout.m_activity.getString(uid);
    }

    // constructor.
    public StringInst(String _name, int _uid, String string)
    {
        tag = _name;
        uid = _uid;
        str = string;
    }
}
