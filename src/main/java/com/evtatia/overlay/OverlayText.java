/*
 * Describes one text overlay: where it sits on the screen, its initial text, color and size, and
 * the TextView built for it. setLayoutInThread takes a view id from OverLayout and queues
 * setLayout on the UI thread, which adds a full-screen RelativeLayout over the activity content
 * with the positioned TextView inside. The setters only record values, and applyNow later copies
 * visibility, text and color to the view on the UI thread. Runnables posted from the same thread
 * run in order, so an applyNow queued after setLayoutInThread finds the view built.
 */
package com.evtatia.overlay;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class OverlayText
{
    public enum ADD_TYPE {
        CENTER,
        BOTTOM_CENTER,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        MIDDLE_LEFT ,
        MIDDLE_RIGHT,
        TOP_LEFT,
        TOP_RIGHT,
        TOP_CENTER
    };

    /**
     * Setting data.
     *
     */
    public View        m_view = null;
    public String      m_tag  = null;
    public ADD_TYPE    m_add_type  = ADD_TYPE.CENTER;
    /**
     * Applied only when above zero, in sp through setTextSize; -1 keeps the default size.
     */
    public float       m_font_size = -1;
    public String      m_string = "";
    public int         m_text_color = Color.WHITE;
    /**
     * Id of the wrapping layout, taken from OverLayout.getGenViewId.
     */
    public int         m_uid = 0;
    /**
     * Offsets in pixels; corner types use them as margins from the aligned edges, centered types
     * as padding whose side depends on the sign.
     */
    public int         m_position_v = 0;
    public int         m_position_h = 0;


    /**
     * Control callback set values.
     *
     */
    private boolean m_view_set = false;
    /**
     * Text used by applyNow; it replaces m_string on the view, so applyNow without an earlier
     * setString leaves the view empty.
     */
    private String  m_str_set  = "";



    /**
     * Callback set values.
     *
     */
    public void setString(String s)
    {
        m_str_set = s;
    }

    public void setVisible(boolean v)
    {
        m_view_set = v;
    }

    public void setTextColor(int v)
    {
        m_text_color = v;
    }


    /**
     * Alpha goes into the top byte and rgb is OR-ed below it; for example a of 0x80 with rgb
     * 0x00FF00 gives 0x8000FF00. rgb must fit in 24 bits, as any higher bits mix into the alpha.
     */
    public void setTextColor(int a, int rgb)
    {
        // set.
        m_text_color  = a << 24;
        m_text_color |= rgb;
    }

    /**
     * setting.
     *
     */
    public void applyNow()
    {
        // ui function.
        OverLayout.m_activity.runOnUiThread(new Runnable() {

            @Override
            public void run()
            {
                // Returns quietly while the layout has not been built.
                if( m_view == null )
                    return;

                // visible.
                if( m_view_set )
                    m_view.setVisibility(View.VISIBLE);
                else
                    m_view.setVisibility(View.INVISIBLE);

                // string.
                TextView text = (TextView)m_view;
                // The cast holds because setLayout stores a TextView in m_view.
                text.setText(m_str_set);

                // color.
                text.setTextColor(m_text_color);

                // re-draw.
                m_view.invalidate();
            }
        });
    }



    /**
     * @brief Allocates a view id and builds the layout on the UI thread.
     *
     */
    public boolean setLayoutInThread()
    {
        // Only the id is taken here; the views are built later on the UI thread, so m_view stays
        // null until that runnable runs.
        m_uid = OverLayout.getGenViewId();
        if( m_uid == 0 )
            return false;

        // ui function.
        OverLayout.m_activity.runOnUiThread(new Runnable() {

            @Override
            public void run()
            {
                // set layout.
                OverlayText.this.setLayout();
            }
        });

        return true;
    }



    /**
     * @brief Adds a full-screen layout holding the text view positioned by m_add_type.
     *
     */
    public boolean setLayout()
    {
        // Must run on the UI thread, since it creates views and adds them to the activity.
        RelativeLayout relativeLayout = new RelativeLayout(OverLayout.m_activity);
        int type_layoutparam = RelativeLayout.LayoutParams.MATCH_PARENT;
        RelativeLayout.LayoutParams parentParam = new RelativeLayout.LayoutParams(type_layoutparam, type_layoutparam);
        relativeLayout.setId(m_uid); // view new uid.
        relativeLayout.setLayoutParams(parentParam);

        // get text.
        TextView textView = new TextView(OverLayout.m_activity);
        textView.setText( m_string );

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Defaults are top and right, so each branch below overrides only the axis it changes, and
        // TOP_RIGHT sets just its margins.
        int ModeV = RelativeLayout.ALIGN_PARENT_TOP;
        int ModeH = RelativeLayout.ALIGN_PARENT_RIGHT;

        if( m_add_type != ADD_TYPE.CENTER )
        {
            if( m_add_type == ADD_TYPE.BOTTOM_CENTER )
            {
                // Centered horizontally, the signed offset turns into padding on one side:
                // positive pads the left, negative pads the right, for example -30 gives left 0
                // and right 30.
                int left = m_position_h >= 0 ? m_position_h : 0;
                int right = -m_position_h >= 0 ? -m_position_h : 0;
                textView.setPadding(left, 0, right, m_position_v);
                ModeV = RelativeLayout.ALIGN_PARENT_BOTTOM;
                ModeH = RelativeLayout.CENTER_HORIZONTAL;
            }
            else
                if( m_add_type == ADD_TYPE.BOTTOM_LEFT )
                {
                    // Corner types use margins from the aligned parent edges; BOTTOM_LEFT with h
                    // 20 and v 40 sits 20 pixels from the left and 40 from the bottom.
                    params.setMargins(m_position_h, 0, 0, m_position_v);
                    ModeV = RelativeLayout.ALIGN_PARENT_BOTTOM;
                    ModeH = RelativeLayout.ALIGN_PARENT_LEFT;
                } else
                    if( m_add_type == ADD_TYPE.BOTTOM_RIGHT )
                    {
                        params.setMargins(0, 0, m_position_h, m_position_v);
                        ModeV = RelativeLayout.ALIGN_PARENT_BOTTOM;
                    } else
                        if( m_add_type == ADD_TYPE.MIDDLE_LEFT )
                        {
                            // Centered vertically, a positive vertical offset becomes top padding
                            // and a negative one bottom padding.
                            int top = m_position_v >= 0 ? m_position_v : 0;
                            int bottom = -m_position_v >= 0 ? -m_position_v : 0;
                            textView.setPadding(m_position_h, top, 0, bottom );
                            ModeV = RelativeLayout.CENTER_VERTICAL;
                            ModeH = RelativeLayout.ALIGN_PARENT_LEFT;
                        } else
                            if( m_add_type == ADD_TYPE.MIDDLE_RIGHT )
                            {
                                int top = m_position_v >= 0 ? m_position_v : 0;
                                int bottom = -m_position_v >= 0 ? -m_position_v : 0;
                                textView.setPadding(0, top, m_position_h, bottom );
                                ModeV = RelativeLayout.CENTER_VERTICAL;
                            } else
                                if( m_add_type == ADD_TYPE.TOP_LEFT )
                                {
                                    params.setMargins(m_position_h, m_position_v, 0, 0);
                                    ModeH = RelativeLayout.ALIGN_PARENT_LEFT;
                                } else
                                    if( m_add_type == ADD_TYPE.TOP_RIGHT )
                                    {
                                        params.setMargins(0, m_position_v, m_position_h, 0);
                                    }else
                                        if( m_add_type == ADD_TYPE.TOP_CENTER )
                                        {
                                            int left = m_position_h >= 0 ? m_position_h : 0;
                                            int right = -m_position_h >= 0 ? -m_position_h : 0;
                                            textView.setPadding(left, m_position_v, right, 0);
                                            ModeH = RelativeLayout.CENTER_HORIZONTAL;
                                        }
                                        else
                                        {
                                            ModeV = RelativeLayout.CENTER_VERTICAL;
                                            ModeH = RelativeLayout.CENTER_HORIZONTAL;
                                        }
        }
        else
        {
            // CENTER pads on both axes by sign; h of 10 and v of -20 give left 10, top 0, right 0
            // and bottom 20.
            int left   =  m_position_h >= 0 ? m_position_h : 0;
            int top    =  m_position_v >= 0 ? m_position_v : 0;
            int right  = -m_position_h >= 0 ? -m_position_h : 0;
            int bottom = -m_position_v >= 0 ? -m_position_v : 0;
            textView.setPadding(left, top, right, bottom);
            ModeV = RelativeLayout.CENTER_VERTICAL;
            ModeH = RelativeLayout.CENTER_HORIZONTAL;
        }


        // The layout's id is passed as the rule value; these parent-relative rules only need it to
        // be nonzero.
        params.addRule(ModeH, relativeLayout.getId());
        params.addRule(ModeV, relativeLayout.getId());

        if( m_font_size > 0.0f )
            textView.setTextSize( m_font_size );
        textView.setTextColor(m_text_color);
        textView.setLayoutParams(params);

        relativeLayout.addView(textView);

        // addContentView puts the layout over the activity's existing content, which makes the
        // text an overlay, and parentParam makes it fill the content area.
        OverLayout.m_activity.addContentView(relativeLayout, parentParam);

        // view.
        m_view = textView;

        return true;
    }

}
