/*
 * Keeps a static registry of tagged strings, each a StringInst with a tag, an optional numeric uid
 * and a text, in a list created on first write, plus one static text buffer. The add methods
 * register an entry only when its tag is new, while changeString overwrites an existing tag's text
 * or registers it. Both lookups scan the list in order and return the first match. The buffer
 * methods set, append to or substitute within string_buf, taking either a literal string or the
 * text stored under a tag or uid.
 */
package com.evtatia.overlay;

import com.evtatia.tools.log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringManager{

    /**
     * Stays null until the first add or change; both searches treat null as an empty list.
     */
    public static List<StringInst> list;

    public static String string_buf = "";

    public static void addString(String tag, int uid)
    {
        if(list==null) list = new ArrayList<StringInst>();

        // A repeated tag is ignored, so the first uid and text stay; uids are not checked for
        // duplicates, and searchStringInst(int) returns the earliest entry with a given uid.
        StringInst stringInst = searchStringInst(tag);
        if(stringInst!=null) return;

        StringInst inst = new StringInst(tag, uid);
        list.add(inst);
    }

    public static void addString(String tag, int uid, String str)
    {
        if(list==null) list = new ArrayList<StringInst>();

        StringInst stringInst = searchStringInst(tag);
        if(stringInst!=null) return;

        StringInst inst = new StringInst(tag, uid, str);
        list.add(inst);
    }

    public static void addString(String tag, String str)
    {
        StringInst stringInst = searchStringInst(tag);
        if(stringInst!=null) return;

        if(list==null) list = new ArrayList<StringInst>();
        StringInst inst = new StringInst(tag, str);
        list.add(inst);
    }

    /**
     * Unlike addString, a known tag has its text replaced in place and keeps its uid.
     */
    public static void changeString(String tag, String str)
    {
        StringInst str_inst = searchStringInst(tag);
        if(str_inst!=null)
        {
            str_inst.str = str;
            return;
        }

        if(list==null) list = new ArrayList<StringInst>();
        StringInst inst = new StringInst(tag, str);
        list.add(inst);
    }

    public static StringInst searchStringInst(String tag)
    {
        if(list!=null && list.size()>0)
        {
            for(int i=0; i<list.size(); i++)
            {
                StringInst stringInst = list.get(i);
                // Entries that are null or lack a tag are skipped; the tag argument itself must be
                // non-null once the list holds a tagged entry, or equals is called on null and
                // throws.
                if(stringInst!=null && stringInst.tag!=null)
                    if(tag.equals(stringInst.tag))
                        return stringInst;
            }
        }
        return null;
    }

    public static StringInst searchStringInst(int uid)
    {
        if(list!=null && list.size()>0)
        {
            for(int i=0; i<list.size(); i++)
            {
                StringInst stringInst = list.get(i);
                if(stringInst!=null)
                    if(stringInst.uid == uid)
                        return stringInst;
            }
        }
        return null;
    }

    public static void setStringBuf(boolean is_tag, String str_tag)
    {
        if(is_tag)
        {
            StringInst inst = searchStringInst(str_tag);
            // An unknown tag empties the buffer rather than leaving it as it was.
            if(inst==null)
                string_buf = "";
            else
                string_buf = inst.str;
        }
        else
        {
            string_buf = str_tag;
        }
    }

    public static void setStringBuf(int uid)
    {
        StringInst stringInst = searchStringInst(uid);
        if(stringInst==null) string_buf = "";
        else string_buf = stringInst.str;
    }

    public static void addStringBuf(boolean is_tag, String str)
    {
        if(is_tag)
        {
            StringInst stringInst = searchStringInst(str);
            // Unlike setStringBuf, an unknown tag leaves the buffer unchanged.
            if(stringInst!=null)
                string_buf += stringInst.str;
        }
        else
        {
            string_buf += str;
        }
    }

    public static void addStringBuf(int uid)
    {
        StringInst stringInst = searchStringInst(uid);
        if(stringInst!=null) string_buf += stringInst.str;
    }

    static public void changeStringBuf(boolean to_from_tag, String to_from_str, boolean change_tag, String change_str)
    {
        String from_str = to_from_str;
        if(to_from_tag)
        {
            StringInst stringInst = searchStringInst(to_from_str);
            if(stringInst!=null) from_str = stringInst.str;
            else from_str = "";
        }
        String to_str = change_str;
        if(change_tag)
        {
            StringInst stringInst = searchStringInst(change_str);
            if(stringInst!=null) to_str = stringInst.str;
            else to_str = "";
        }

        // Both sides are resolved first, and an unknown tag or empty text on either side makes the
        // call a no-op.
        if(to_str.length()>0 && from_str.length()>0)
        {
            log.Cat("changeStringBuf-before:"+string_buf+"["+from_str+","+to_str+"]");

            // Quoting makes both match and replacement literal and replaces every occurrence: with
            // buffer "a.b.c", from "." and to "$", the result is "a$b$c" instead of a regex match
            // on any character.
            string_buf = string_buf.replaceAll(Pattern.quote(from_str), Matcher.quoteReplacement(to_str));

            log.Cat("changeStringBuf-after:"+string_buf);
        }
    }

}
