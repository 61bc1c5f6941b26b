/*
 * Pairs a tag and a uid with a resource id, one entry in ResManager's list.
 */
package com.evtatia.overlay;

public class ResInst
{

    public ResInst(String _name, int _uid, int _res_id)
    {
        tag = _name;
        uid = _uid;
        res_id = _res_id;
    }

    public String tag    = "";
    public int    uid    = -1;
    public int    res_id = -1;
}
