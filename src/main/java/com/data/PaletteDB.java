/*
 * Keeps an in-memory list of palettes: built-ins filled from the integer tables below, and user
 * palettes stored as JSON strings in the private SharedPreferences file "USER_PAL_".
 * initPaletteDBList must run first, because it creates the list. It appends the built-ins and then
 * calls loadUserPalette, which passes each stored string to parseJson through the m_try_json
 * fields. Callers then look palettes up by position or uid, and can copy one into the shared work
 * palette of MileNoWorkClipboard. saveUserPalette and deleteUserPalette only write or remove a
 * stored string and leave the in-memory list as it is.
 */
package com.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.config.PxUtil;
import com.mileno.result.MileNoResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//=======================================================================================================//
// For User palette
//=======================================================================================================//

public class PaletteDB
{
    /**
     * Written as the "version" tag of each saved palette; parseJson reads the tag back but only
     * logs it.
     */
    public final String CUR_VERSION = "v.10";

    public final String USER_PALETTE_PREF_KEY = "UPAL_DATA";

    // original palets
    private static final int pal_16[][] = {
            {0, 8060938, 1148160, 8225792, 1835137, 8257666, 2327167, 12632256, 8421504,
                    16121887, 2948864, 16383744, 4325631, 16515327, 5308413, 16777215},
            {0, 10329501, 16777215, 12461619, 14708619, 4799531, 10773538, 15436081, 16245355, 3098702, 4491546,
                    10735143, 1779250, 22404, 3252978, 11721967},
            {3348839, 6712689, 13421772, 7283762, 13051818, 5328960, 11116590, 14957592, 15906304, 1663280, 2785917,
                    3786403, 3814381, 10439932, 15959001, 15843999},
            {12694916, 9796696, 6904139, 5330245, 7634522, 12304529, 12241024, 8100745, 6258551, 7637410, 11380651,
                    9995421, 10776434, 15173494, 13601375, 14792278}
    };

    /**
     * Each row becomes one built-in palette in initPaletteDBList, added after the 16-color rows in
     * row order; the row's length sets how many entries are copied.
     */
    private static final int pal_64[][] = {
            {
                    0, 1052688, 2105376, 3158064, 4210752, 5263440, 6316128, 7368816, 8421504,
                    9474192, 10592673, 11711154, 12895428, 14211288, 15395562, 16777215, 3342336, 6684672, 10027008, 13369344,
                    16711680, 16724736, 16737792, 16750848, 16763904, 16776960, 14540032, 13421568, 10066176, 6710784, 4473856,
                    2236928, 13434675, 10092390, 6750105, 3407820, 65535, 52428, 39321, 26214, 17476, 8738, 52479, 39423, 26367,
                    17663, 8959, 255, 51, 102, 153, 204, 255, 3342591, 6684927, 10027263, 13369599, 16711935, 16742263,
                    16768477, 7829503, 14540287, 7864183, 14548957
            },
            {
                    0, 9934743, 255, 16711680, 4391167, 3473619, 6170578, 10813600, 11993148, 11863828, 10165262, 6438657,
                    1215488, 1015296, 814336, 1790063, 2697513, 13158600, 136, 8912896, 4556542, 4626429, 8933375, 14876896,
                    15073399, 16139803, 14971685, 11965696, 2082816, 1948416, 2340948, 3185318, 6776679, 16579836, 65280,
                    16776960, 6474750, 8886269, 11700223, 16614911, 16279215, 16288876, 16167002, 16172544, 12844288, 7070307,
                    7338920, 4845289, 14012367, 16777215, 33792, 8618752, 12119292, 13353727, 15057663, 16696063, 16108262,
                    16111809, 16443073, 16245141, 14613638, 12713093, 12645855, 5176059
            }
    };

    /**
     * These rows become the last built-in palettes; initPaletteDBList would still add a palette
     * for a null row but leave its colors unfilled.
     */
    private static final int pal_256[][] = {
            {
                    16711680, 15728640, 13959168, 12124160, 11796480, 10813440, 9830400,
                    8847360, 7864320, 6881280, 5898240, 4915200, 3932160, 2949120, 1966080, 983040, 16773360, 16765650,
                    16757940, 16750230, 16742520, 16734810, 16727100, 16719390, 16754040, 14784105, 13797210, 12810315,
                    11823405, 10836510, 9849615, 8862720, 16776960, 14803200, 13816320, 12829440, 11842560, 10855680, 9868800,
                    8881920, 7895040, 6908160, 5921280, 4934400, 3947520, 2960640, 1973760, 986880, 12844890, 11858055,
                    10871145, 9884250, 8897340, 7910430, 6923535, 5936640, 13828050, 11861940, 9895830, 7929675, 5963565,
                    4980510, 3997455, 3014400, 3014400, 2880000, 2745600, 2611200, 2411264, 2276864, 2142464, 2008064, 2004736,
                    1935872, 1867008, 1732608, 1598208, 1398272, 1198336, 998400, 14417404, 13562352, 12641507, 11720919,
                    10865610, 9945022, 9024177, 8103589, 7248280, 6327692, 5406847, 4486259, 3630950, 2710362, 1789517, 868672,
                    7453181, 6794224, 6069730, 5410772, 4686279, 4027321, 3302827, 2578333, 14341885, 12957949, 11508221,
                    10058749, 8609022, 7159550, 5709822, 4260095, 4260095, 4063475, 3801318, 3539161, 3342541, 3080384, 2818227,
                    2556071, 2359450, 2097293, 1835137, 1572980, 1376359, 1114203, 852046, 589889, 15783421, 14927857, 14072292,
                    13216728, 12295627, 11439807, 10584242, 9728678, 8807577, 7952013, 7096192, 6240628, 5319527, 4463963,
                    3608398, 2687041, 16504061, 16496381, 16488701, 16481021, 16407550, 16399870, 16392190, 16318719, 14549224,
                    13107409, 11600057, 10092705, 8650889, 7143537, 5636185, 4128833, 16443612, 16245203, 15981257, 15717312,
                    15518646, 15254701, 14990755, 14726810, 14528144, 14264199, 14000253, 13736308, 13537642, 13273697,
                    13009751, 12745549, 12390959, 11935277, 11479594, 11024167, 10568485, 10047266, 9591839, 9136157, 8680474,
                    8225047, 7703829, 7248146, 6792719, 6337037, 5881354, 5360391, 3525401, 4112154, 4698907, 5285405, 5872158,
                    6458912, 7045409, 7632163, 8218916, 8805414, 9392167, 9978921, 10565418, 11152172, 11738925, 12390959,
                    3525401, 3583537, 3707210, 3830883, 3889019, 4012692, 4136365, 4260038, 6357190, 7209649, 8062363, 8914822,
                    9767536, 10619995, 11472709, 12390959, 16579836, 16187210, 16324863, 16009049, 7340027, 6225731, 6763774,
                    5526612, 11053224, 10637831, 10879147, 10616849, 3254951, 1683200, 2621610, 0, 15790320, 14803425, 13816530,
                    12829635, 11842740, 10855845, 9868950, 8882055, 7895160, 6908265, 5921370, 4934475, 3947580, 2960685,
                    1973790, 986895
            },
            {
                    0, 2771028, 3752360, 2629717, 3606441, 4802389, 5390505, 5243817, 7274665, 4661077, 9437354, 11600043,
                    6954070, 9115479, 6964822, 11406169, 7106133, 4943445, 3042900, 3959465, 5532329, 6303229, 8006654, 7421610,
                    9906942, 12068094, 9452970, 11680426, 13828268, 9192792, 11485530, 13712988, 11561817, 9268567, 5149780,
                    3445843, 4231593, 6447869, 7432617, 8086013, 10051837, 9529769, 14163711, 16387583, 11757483, 13907628,
                    16134062, 16005471, 16082782, 13789532, 11637080, 9409366, 7246677, 3914323, 5673385, 7573673, 6589693,
                    8227838, 9605034, 12082687, 14179583, 16472575, 13919659, 16212909, 16093022, 13799771, 9550422, 7453268,
                    5487444, 7780521, 5945513, 4634793, 6796541, 8369149, 10128126, 12225022, 14321662, 11833259, 13995692,
                    16223149, 14071211, 16168542, 13940826, 11778391, 11909035, 9690709, 7659348, 5758802, 7986600, 6282920,
                    9746601, 7068413, 10269693, 12301310, 14332415, 16484095, 16299181, 16309596, 14081625, 14212011, 11918935,
                    12049578, 7929682, 9952681, 9952681, 8257448, 6619047, 7405565, 8641277, 10410493, 12442365, 16560383,
                    16777215, 16439981, 16449372, 16514988, 14221144, 12058454, 14352299, 9961301, 12255145, 10157993, 8847357,
                    10616829, 12582909, 14614527, 14473727, 16635903, 16243750, 16383780, 14015773, 14155545, 11853331,
                    11992844, 9895680, 7864064, 6029056, 4718336, 4915024, 4325200, 5439399, 4980647, 6356989, 5963772,
                    16092970, 16103208, 13875488, 11713046, 9484811, 9625351, 7593984, 5627904, 4186112, 4062976, 4382546,
                    3661650, 4972200, 4382376, 5561085, 6019837, 16017450, 13724451, 13734177, 11571992, 9278479, 7116038,
                    7322112, 5290752, 3586816, 3399680, 2734848, 3062354, 3979433, 5158141, 5682429, 5410045, 15925291,
                    15940395, 13713699, 11430939, 9203218, 6975241, 4747265, 4953344, 3118592, 2070016, 2462803, 3510697,
                    4885757, 4678653, 5202941, 16384255, 15925291, 13633060, 11420699, 9127699, 6899978, 2781184, 1339392,
                    1929043, 3173289, 5058301, 9896190, 12058878, 14156031, 16122029, 13697116, 15990879, 13631524, 11408668,
                    9051412, 4606211, 2443776, 1460308, 2900392, 4468733, 6226174, 7995646, 11993342, 14156031, 13828269,
                    16122029, 13697116, 15990879, 11337756, 9043988, 6823948, 4465669, 674304, 2754985, 4391165, 4980990,
                    6226174, 7995646, 9896190, 7274665, 9437354, 11600043, 9109592, 11403354, 6815757, 4456453, 2162690,
                    2303233, 206080, 1122389, 4391166, 2687145, 983124, 4915454, 3604649, 5243049, 2621524, 4653141, 6946902,
                    16384255
            }
    };

    ////////////////////////////////////
    // for palette data User

    public class PALETTE_DATA extends PxPallete
    {
        /**
         * The constructor assigns this from its argument, so the TRUE_COLOR initializer lasts only
         * until the constructor body runs.
         */
        public PxPallete.TYPE    m_type = PxPallete.TYPE.TRUE_COLOR;
        /**
         * False for built-ins and true for palettes read from preferences; initPaletteDBList and
         * loadUserPalette set it after construction.
         */
        private boolean          m_is_user_data = false;
        private boolean          m_is_free      = true;

        /**
         * Key for searchPaletteSet; built-ins get ids like "16c_0", and user palettes get the
         * stored uid or one taken from the preferences key.
         */
        public String            m_uid            = null;
        public String            m_title          = null;


        /**
         * Inner non-static class, so each instance is created through a PaletteDB; colors are
         * filled afterwards through the inherited setColor(index, value).
         */
        public PALETTE_DATA( PxPallete.TYPE type, String uid, String title )
        {
            // For any type other than the three indexed sizes, m_palette stays null. totalColor,
            // setColor and getColor then throw NullPointerException.
            super( type );
            this.m_title = title;
            this.m_type = type;
            this.m_uid  = uid;
        }

        public boolean isFree()
        {
            return this.m_is_free;
        }


        /**
         * Counts the slots the base class allocated for the type, not how many were filled from a
         * table or JSON array.
         */
        public int totalColor()
        {
            return this.m_palette.length;
        }

        public boolean isUserData()
        {
            return this.m_is_user_data;
        }

        public void setIsUserData( boolean state )
        {
            this.m_is_user_data = state;
        }


    }


    // data value
    public static class COLOR
    {
        public int index = -1;
        public int r     = 0x00;
        public int g     = 0x00;
        public int b     = 0x00;
        public int a     = 0x00;
        /**
         * Packed ARGB value that make() rebuilds; code that assigns a, r, g or b directly must
         * call make() itself or c no longer matches the channels.
         */
        public int c     = 0x00;

        /**
         * Alpha comes before red, in the same order as Color.argb, and c is computed at once so a
         * new COLOR is consistent.
         */
        public COLOR( int index, int a, int r, int g, int b )
        {
            this.index = index;
            this.a = a;
            this.r = r;
            this.g = g;
            this.b = b;

            make();
        }

        public void setColor( int a, int r, int g, int b )
        {
            this.a = a;
            this.r = r;
            this.g = g;
            this.b = b;

            make();
        }

        /**
         * Takes an RGB value and forces full opacity, ignoring bits above 0xFFFFFF. Example:
         * 0x123456 gives r 0x12, g 0x34, b 0x56 and c 0xFF123456.
         */
        public void setColor( int c )
        {
            this.a = 0xff;
            this.r = (c & 0xff0000) >> 16;
            this.g = (c & 0xFF00) >> 8;
            this.b = (c & 0x00FF);
            make();
        }

        public boolean isSame( int r, int g, int b )
        {
            return (this.r == r && this.g == g && this.b == b);
        }
        public boolean isSame( int a, int r, int g, int b )
        {
            return (this.a == a && this.r == r && this.g == g && this.b == b);
        }
        /**
         * Compares only the low 24 bits, so alpha is ignored: a COLOR whose c is 0x80123456
         * matches 0x123456.
         */
        public boolean isSame( int c )
        {
            return ((this.c & 0xffffff) == (c & 0xffffff));
        }

        public void make()
        {
            // Color.argb puts alpha in the top byte, then red, green and blue, so each channel is
            // expected in 0 to 255.
            this.c = Color.argb( this.a, this.r, this.g, this.b );
        }

        public int makeRGBColor()
        {
            // Returns the 0xRRGGBB form without alpha, the same layout that setColor(int) reads
            // and makeColorArr produces.
            return this.r << 16 | this.g << 8 | this.b;
        }

    }



    // working vals
    public List<PALETTE_DATA> m_palette_list = null;


    //=========================================//
    // Constructor
    //=========================================//
    public PaletteDB()
    {
    }

    //=========================================//
    // tests...
    //=========================================//
    private void makeByCode()
    {
        // Builds two 8-step gradients and appends each entry as six-digit hex to a local string.
        int color[] = makeColorArr( 8, 0x35, 0xcb, 0x19, 0x41, 0, 0xc6 );
        String str = "";
        for ( int i=0; i < color.length; i++ )
        {
            str += String.format( "0x%06x ,   ", color[i] );
        }

        str += "   ::   ";
        int color2[] = makeColorArr( 8, 0x61, 0, 0xc6, 0xbd, 0x12, 0x2f );
        for ( int i=0; i < color2.length; i++ )
        {
            str += String.format( "0x%06x ,   ", color2[i] );
        }

    }


    //=========================================//
    // Util
    //=========================================//
    public static String generateUID()
    {
        // Based on the millisecond clock, so two calls within one millisecond return the same id;
        // saveUserPalette adds its own "UPAL_" prefix to whatever uid it receives.
        return "UPAL_" + System.currentTimeMillis();
    }

    //=========================================//
    // INIT
    //=========================================//
    public boolean initPaletteDBList( Context context )
    {
        PALETTE_DATA buf = null;
        // Replaces any earlier list, so calling this again drops user palettes added before and
        // reloads them from preferences.
        this.m_palette_list = new ArrayList<PALETTE_DATA>();
        for ( int i=0; i < this.pal_16.length; i++ )
        {
            // Ids put the row number in hex and titles put it in decimal; row 3 gives "16c_3" and
            // "16 color #3".
            buf = new PALETTE_DATA( PxPallete.TYPE.COLOR_16, String.format( "16c_%X", i ), "16 color #" + i );
            buf.setIsUserData( false );
            for ( int j=0; j < this.pal_16[i].length; j++ )
            {
                buf.setColor( j, this.pal_16[i][j] );
            }
            this.m_palette_list.add( buf );
        }

        for ( int i=0; i < this.pal_64.length; i++ )
        {
            buf = new PALETTE_DATA( PxPallete.TYPE.COLOR_64, String.format( "64c_%X", i ), "64 color #" + i );
            buf.setIsUserData( false );
            for ( int j=0; j < this.pal_64[i].length; j++ )
            {
                buf.setColor( j, this.pal_64[i][j] );
            }
            this.m_palette_list.add( buf );
        }
        
        for ( int i=0; i < this.pal_256.length; i++ )
        {
            buf = new PALETTE_DATA( PxPallete.TYPE.COLOR_256, String.format( "256c_%X", i ), "256 color #" + i );
            buf.setIsUserData( false );
            if ( this.pal_256[i] != null )
            {
                for ( int j=0; j < this.pal_256[i].length; j++ )
                {
                    buf.setColor( j, this.pal_256[i][j] );
                }
            }
            this.m_palette_list.add( buf );
        }

        // load user color palette
        loadUserPalette( context );

        // Returns true even when loadUserPalette stops on a bad entry. With these tables the
        // built-ins sit at positions 0 to 3 (16 colors), 4 to 5 (64) and 6 to 7 (256), and user
        // palettes follow from 8.
        return true;
    }

    //=========================================//
    // default palette
    //=========================================//
    public PALETTE_DATA getDafaultDB()
    {
        // Position 0 holds the first 16-color table; this throws if initPaletteDBList has not run,
        // because the list is still null.
        return this.m_palette_list.get( 0 );
    }

    //=========================================//
    // search palette by uid
    //=========================================//
    public PALETTE_DATA searchPaletteSet( String uid )
    {
        // Linear scan that returns the first match, so a user palette whose uid equals a built-in
        // id is never returned here; null when nothing matches.
        for ( int i=0; i < this.m_palette_list.size(); i++ )
        {
            if ( this.m_palette_list.get( i ).m_uid.equals( uid ) )
            {
                return this.m_palette_list.get( i );
            }
        }
        return null;
    }

    //=========================================//
    // getPallete
    //=========================================//
    public PALETTE_DATA getPaletteDB( int idx )
    {
        // Out-of-range positions return null instead of throwing.
        if ( idx >= 0 && idx < this.m_palette_list.size() )
        {
            return this.m_palette_list.get( idx );
        }
        return null;
    }

    //=========================================//
    // set palette color to current work color
    //=========================================//
    public boolean setToWorkPalette( int idx )
    {
        if ( idx >= 0 && idx < this.m_palette_list.size() )
        {
            // Only indexed-color work data has a palette to receive colors; returning false here
            // leaves the work data unchanged.
            if( MileNoWorkClipboard.work_data.isIndexColor() == false )
                return false;
            
            PALETTE_DATA cur_pal = this.m_palette_list.get( idx );
            // Copies each entry's packed value to the same slot. A shorter source leaves the
            // remaining work entries as they were; a longer one is cut off after logging.
            for ( int j=0; j < cur_pal.m_palette.length; j++ )
            {
                // stop at the end of the work palette
                if ( j >= MileNoWorkClipboard.work_data.palette.m_palette.length )
                {
                    PxUtil.logError( "[CHEC THIS] setToWorkPalette : over than current work palette length, " + j + "/" + MileNoWorkClipboard.work_data.palette.m_palette.length );
                    break;
                }
                MileNoWorkClipboard.work_data.palette.m_palette[j].setColor( cur_pal.m_palette[j].c );
            }
            cur_pal = null;
            return true;
        }
        return false;
    }



    //=====================================================================================================//
    // JSON FORMAT
    //=====================================================================================================//
    private final int JT_VERSION = 0;
    /**
     * Positions in json_tag; makeUserPaletteJson and parseJson both index through these, so the
     * writer and the reader use the same key names.
     */
    private final int JT_TITLE   = 1;
    private final int JT_UID     = 2;
    private final int JT_COLORS  = 3;

    static final String[] json_tag = {"version", "title", "uid", "colors" };


    public String makeUserPaletteJson( String uid, String title, int[] colors )
    {
        // Missing colors or title yield null, which saveUserPalette treats as failure; uid is not
        // checked.
        if ( colors == null || colors.length <= 0 || title == null || title.length() <= 0 )
            return null;

        JSONObject pal_data = new JSONObject();

        //@formatter:off
        try
        {
            pal_data.put( this.json_tag[this.JT_VERSION], this.CUR_VERSION );
            pal_data.put( this.json_tag[this.JT_TITLE], title );
            // A null uid leaves the "uid" tag out, and parseJson then takes the uid from the
            // preferences key instead.
            pal_data.put( this.json_tag[this.JT_UID], uid );
            JSONArray color_data = new JSONArray();
            for ( int i=0; i < colors.length; i++ )
            {
                color_data.put( colors[i] );
            }
            pal_data.put( this.json_tag[this.JT_COLORS], color_data );

        }
        catch ( JSONException e )
        {
            e.printStackTrace();
            return null;
        }
        //@formatter:on

        String str = pal_data.toString();

        PxUtil.log( "makeUserPaletteJson -> JSon ::::::::  " + str );

        // Wraps the object in a one-element JSON array, the shape parseJson expects when it reads
        // element 0.
        return "[" + str + "]";
    }

    // save in phone
    public boolean saveUserPalette( Context context, String uid, String title, int[] color_arr )
    {
        // The same uid gives the same key, so saving again overwrites the earlier palette;
        // deleteUserPalette builds its key the same way.
        String key = "UPAL_" + uid;
        String json = makeUserPaletteJson( uid, title, color_arr );
        if ( json == null || json.isEmpty() )
        {
            PxUtil.log( "PaletteDB : saveUserPalette   false #2" );
            return false;
        }

        ////////////////////////////////////
        // save SharedPreferences
        SharedPreferences data_pref = context.getSharedPreferences( "USER_PAL_", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = data_pref.edit();
        editor.putString( key, json );
        // commit writes synchronously and reports success; the in-memory list is not updated, so
        // the palette appears only after the next load.
        return editor.commit();
    }


    // save values
    private String m_try_json_key = null;
    /**
     * parseJson takes no arguments and reads these two fields, so they must be set right before
     * each call; afterwards they keep the last entry read.
     */
    private String m_try_json     = null;
    // load from phone
    public boolean loadUserPalette( Context context )
    {
        // Load json string.
        SharedPreferences data_pref = context.getSharedPreferences( "USER_PAL_", Context.MODE_PRIVATE );
        // Every entry in the file is read, so any key stored there is treated as a palette.
        Map<String, ?> datas = data_pref.getAll();

        // serach datas
        for ( Map.Entry<String, ?> entry : datas.entrySet() )
        {
            String key = entry.getKey();
            if ( key == null )
                continue;

            this.m_try_json_key = key;
            this.m_try_json = ((String) entry.getValue()).toString();

            PALETTE_DATA buf = parseJson();
            if ( buf == null )
            {
                PxUtil.log( ">>>>>>>>>>>>>>>>>> loadUserPalette ------------------------error? (" + key );
                // Stops at the first entry that fails to parse; palettes already appended stay in
                // the list, and later entries are not read.
                return false;
            }
            buf.setIsUserData( true );
            // Appends without checking uids, so calling this twice without initPaletteDBList lists
            // each user palette twice.
            this.m_palette_list.add( buf );
        }
        return true;
    }

    public PALETTE_DATA parseJson()
    {
        // Null input returns null without setting MileNoResult.
        if ( this.m_try_json == null )
            return null;

        String version = null;
        String title = null;
        String uid = null;
        PxPallete.TYPE type = PxPallete.TYPE.TRUE_COLOR;

        //@formatter:off
        try
        {
            JSONArray arr = new JSONArray( this.m_try_json );
            JSONObject js_data = arr.getJSONObject( 0 );

            // get tags
            if ( ! js_data.isNull( this.json_tag[this.JT_VERSION] ) )
                version = js_data.getString( this.json_tag[this.JT_VERSION] );
            if ( ! js_data.isNull( this.json_tag[this.JT_TITLE] ) )
                title = js_data.getString( this.json_tag[this.JT_TITLE] );
            if ( js_data.isNull( this.json_tag[this.JT_UID] ) )
            {
                // -> get key to get uid
                String sp_key[] = this.m_try_json_key.split( "_" ); // (UPAL_1234567890)
                // Without a stored uid, the key must split on "_" into exactly two parts, so
                // "UPAL_1234567890" gives "1234567890"; a key with more underscores fails here.
                if ( sp_key == null || sp_key.length != 2  )
                {
                    PxUtil.log( "parse json : can't get 'uid' ... fail, " + "     version : " + version + ", title : " + title + "" );
                    return null;
                }
                uid = sp_key[1];
            }
            else
                uid = js_data.getString( this.json_tag[this.JT_UID] );

            PxUtil.log( "parse json : " + "version : " + version + ", uid : " + uid + ", title : " + title );

            // colors
            if ( js_data.isNull( this.json_tag[this.JT_COLORS] ) )
            {
                PxUtil.log( "Fail> Can't get color data, parse json : " + "version : " + version + ", uid : " + uid + ", title : " + title );
                return null;
            }


            // check data size to make palette type
            JSONArray color_arr = js_data.getJSONArray( this.json_tag[this.JT_COLORS] );
            // Picks the smallest indexed size that holds every entry: 10 colors give COLOR_16, 20
            // give COLOR_64, 200 give COLOR_256, and more than 256 fail. An empty array also gives
            // COLOR_16.
            if ( color_arr.length() <= 16 )
            {
                type = PxPallete.TYPE.COLOR_16;
            }
            else if ( color_arr.length() <= 64 )
            {
                type = PxPallete.TYPE.COLOR_64;
            }
            else if ( color_arr.length() <= 256 )
            {
                type = PxPallete.TYPE.COLOR_256;
            }
            else
            {
                PxUtil.log( "Fail> Can't create True color data, parse json : " + "version : " + version + ", uid : " + uid + ", title : " + title );
                return null;
            }


            // make palette color
            PALETTE_DATA buf = new PALETTE_DATA( type, uid, title );
            // Entry i goes to slot i, so slots beyond the array's length keep whatever the base
            // class set.
            JSONArray arr_color = js_data.getJSONArray( this.json_tag[this.JT_COLORS] );
            for ( int i=0; i < arr_color.length(); i++ )
            {
                buf.setColor( i, (Integer) arr_color.get( i ) );
            }

            return buf;
        }
        catch ( JSONException e )
        {
            e.printStackTrace();

            PxUtil.log( e.toString() );

            // A parse failure is also reported through the shared MileNoResult state, not only
            // through the null return.
            MileNoResult.result = MileNoResult.TYPE.JSON_PARSE;

            return null;
        }
        //@formatter:on
    }

    /**
     * Removes only the stored string; the matching entry stays in m_palette_list until the list is
     * rebuilt.
     */
    public boolean deleteUserPalette( Context context, String uid )
    {

        SharedPreferences data_pref = context.getSharedPreferences( "USER_PAL_", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = data_pref.edit();
        String key = "UPAL_" + uid;
        editor.remove( key );
        return editor.commit();
    }




    /**
     * Builds a linear gradient of cnt packed 0xRRGGBB values from the first color to the second.
     * Each channel steps by (end − start) / (cnt − 1), computed in float.
     */
    public int[] makeColorArr( int cnt, int c0r, int c0g, int c0b, int c1r, int c1g, int c1b )
    {
        int[] out = new int[cnt];
        float cnt_r = cnt - 1;
        float step_r = (c1r - c0r) / cnt_r;
        float step_g = (c1g - c0g) / cnt_r;
        float step_b = (c1b - c0b) / cnt_r;

        float t;
        int r, g, b;

        for ( int i=0; i < cnt; i++ )
        {
            t = (float) i + 0.f;

            // The int cast truncates toward zero, so a step of 2.5 at i = 3 adds 7, not 7.5.
            // Example from makeByCode: red 0x35 (53) to 0x19 (25) over 8 entries steps by −4.0, so
            // entry 3 gets red 41.
            r = c0r + (int) (t * step_r);
            g = c0g + (int) (t * step_g);
            b = c0b + (int) (t * step_b);
            // Forces the last entry to the end color so truncation cannot leave it short; the test
            // holds only for i = cnt − 1.
            if ( i >= cnt_r )
            {
                r = c1r;
                g = c1g;
                b = c1b;
            }
            out[i] = r << 16 | g << 8 | b;
        }

        return out;
    }


}
