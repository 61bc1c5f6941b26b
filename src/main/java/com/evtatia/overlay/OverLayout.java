/*
 * Holds static state shared for drawing text overlays on top of an activity: the activity and
 * context, the screen size and scale factor, a counter for generating view ids, and the list of
 * OverlayText entries found by tag or id. m_activity must be set before setScreenHSize,
 * getGenViewId or the full addOverlayText overload run, since each uses it. setScreenHSize should
 * run before positioned text is added, because addOverlayText scales positions by m_size_f when
 * the entry is created. setText and setFontColor only store values on the matching entry, and
 * OverlayText.applyNow later pushes them to its view.
 */
package com.evtatia.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief static task.
 *
 */
public class OverLayout
{

    /**
     * Shared activity and context.
     *
     */
    public static Activity m_activity;
    public static Context  m_context;


    /**
     * Scale of screen.
     *
     */
    public static float m_screen_width  = 400;
    public static float m_screen_height = 800;
    /**
     * Pixels per design unit; stays 1 until setScreenHSize runs, so positions are taken as raw
     * pixels before that.
     */
    public static float m_size_f = 1;
    public static boolean m_is_get_overlay_screen_size = false;


    /**
     * Reads the display size and sets the scale against the given height.
     *
     */
    static public void setScreenHSize(float d) {

        DisplayMetrics dm = m_activity.getResources().getDisplayMetrics();
        m_screen_width   = dm.widthPixels;
        m_screen_height  = dm.heightPixels;
        m_is_get_overlay_screen_size = true;
        // Scale is screen height over design height; for example a display 1600 pixels tall with d
        // of 800 gives 2.0.
        m_size_f = (float)m_screen_height / (float)d;
    }



    /**
     * View control.
     *
     */
    public static int    m_final_src_id = 0x7F000000;        // boundary.
    /**
     * Scans up to 2000 ids upward from the counter and returns the first one no view in the
     * activity uses, or -1 if all are in use. The counter moves past every id tried, the returned
     * one included, so the next call starts after it.
     */
    static public int getGenViewId()
    {
        for( int i = 0; i < 2000; i++ )
        {
            int newid = m_final_src_id;
            m_final_src_id++;

            // find view.
            View v = m_activity.findViewById(newid);
            if( v == null )
                return newid;
        }
        return -1;
    }




    /**
     * Text Control---------------------------------------------
     *
     */
    public static List<OverlayText> text_overlay_list = null;

    /**
     * Unknown tags are ignored; the text is only stored on the entry until its applyNow runs.
     */
    static public void setText(String tag, String setting_string)
    {
        OverlayText overlay = searchOverlayText(tag);
        if( overlay == null )
            return;
        overlay.setString(setting_string);
    }

    /**
     * Only stores the color; it reaches the view on the next applyNow of that entry.
     */
    static public void setFontColor(String tag, int color)
    {
        OverlayText overlay = searchOverlayText(tag);
        if( overlay == null )
            return;
        overlay.setTextColor(color);
    }




    /**
     * Util.
     *
     */
    static public OverlayText searchOverlayText(String tag)
    {
        // Returns the first entry whose tag equals the given one; tag must be non-null once a
        // tagged entry exists, since equals is called on it.
        if( text_overlay_list == null || text_overlay_list.size() <= 0 )
            return null;

        for( int i = 0; i < text_overlay_list.size(); i++ )
        {
            OverlayText v = text_overlay_list.get(i);
            if( v == null )
                continue;
            if( v.m_tag == null )
                continue;

            // check.
            if( tag.equals(v.m_tag) )
                return v;
        }
        return null;
    }

    /**
     * Matches on the view id given by setLayoutInThread; entries built by the short addOverlayText
     * overload keep 0.
     */
    static public OverlayText searchOverlayText(int uid)
    {
        if( text_overlay_list == null || text_overlay_list.size() <= 0 )
            return null;

        for( int i = 0; i < text_overlay_list.size(); i++ )
        {
            OverlayText v = text_overlay_list.get(i);
            if( v == null )
                continue;

            // check.
            if( uid == v.m_uid )
                return v;
        }
        return null;
    }



    /**
     * Control show-hide add text function.
     *
     */
    static public OverlayText addOverlayText(String tag)
    {
        // A known tag returns its existing entry; a new entry here gets no layout, so its applyNow
        // does nothing until a view is built.
        if( text_overlay_list == null )
        {
            // alloc.
            text_overlay_list = new ArrayList<>();
        } else
        {
            OverlayText overlay_text = searchOverlayText(tag);
            if( overlay_text != null )
                return overlay_text;
        }

        // add.
        OverlayText add = new OverlayText();
        add.m_tag = tag;
        text_overlay_list.add(add);
        return add;
    }


    /**
     * Positions are in design units, scaled by m_size_f and truncated to int, for example
     * position_v 50 at scale 1.5 gives 75 pixels. An existing tag returns its entry with the new
     * settings ignored; if setLayoutInThread returns false, null comes back and nothing is added.
     */
    static public OverlayText addOverlayText(String tag, int flag,
                                             OverlayText.ADD_TYPE add_type, float font_width, float position_h,
                                             float position_v, float font_size)
    {
        if( text_overlay_list == null )
        {
            // alloc.
            text_overlay_list = new ArrayList<>();
        } else
        {
            OverlayText overlay_text = searchOverlayText(tag);
            if( overlay_text != null )
                return overlay_text;
        }

        // add.
        OverlayText add = new OverlayText();

        // set
        add.m_add_type     = add_type;
        add.m_tag          = tag;
        add.m_font_size    = font_size;
        // Initial text of the view; the first applyNow replaces it with the string stored by
        // setString.
        add.m_string       = "Heat on Head!";
        add.m_text_color   = Color.WHITE;
        add.m_position_v   = (int)(position_v * m_size_f);
        add.m_position_h   = (int)(position_h * m_size_f);

        // ok.
        if( add.setLayoutInThread() == false )
            return null;

        // add list.
        text_overlay_list.add(add);
        return add;
    }


}
