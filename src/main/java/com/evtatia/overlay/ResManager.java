/*
 * Keeps a static list of ResInst entries that are unique by tag and by uid, with lookup by either
 * key.
 */
package com.evtatia.overlay;

import java.util.ArrayList;
import java.util.List;

public class ResManager
{
    public static List<ResInst> list = null;

    /**
     * Returns 0 when added, 1 if the tag is already listed and 2 if the uid is; the tag is checked
     * first, so with tag a and uid 5 listed, adding a with 9 gives 1 and b with 5 gives 2.
     */
    static public int addInst(String tag, int uid, int res_id)
    {
        if( list == null )
            list = new ArrayList<>();

        // find tag.
        ResInst found = searchInst(tag);
        if( found != null )
            return 1;

        // find uid.
        found = searchInst(uid);
        if( found != null )
            return 2;

        // add.
        ResInst info = new ResInst(tag, uid, res_id);
        list.add(info);
        return 0;
    }

    static public ResInst searchInst(String tag)
    {
        // Returns the first match; tag must be non-null once any entry with a tag exists, since
        // equals is called on it.
        if( list == null || list.size() <= 0 )
            return null;

        for( int i = 0; i < list.size(); i++ )
        {
            ResInst v = list.get(i);
            if( v == null )
                continue;
            if( v.tag == null )
                continue;

            // check.
            if( tag.equals(v.tag) )
                return v;
        }
        return null;
    }

    static public ResInst searchInst(int uid)
    {
        if( list == null || list.size() <= 0 )
            return null;

        for( int i = 0; i < list.size(); i++ )
        {
            ResInst v = list.get(i);
            if( v == null )
                continue;

            // check.
            if( uid == v.uid )
                return v;
        }
        return null;
    }
}
