/*
 * Holds one work's metadata and thumbnail image as public fields, with two enums that map their
 * constants to the integers stored in the database. getValue gives the stored number and fromValue
 * maps it back, while getIsPro and setIsPro convert the pro flag to and from 0 or 1.
 */
package com.data;

import android.graphics.Bitmap;

public class WorkSum
{
	public enum WORK_TYPE
	{
		UNKNOWN(0),
		IMAGE(1),
		ANI(2);

		private final int value;

		WORK_TYPE(int value)
		{
		    this.value=value;
		}
		
		/**
		 * Scans every constant for a matching number; an unmatched number such as 7 gives null,
		 * not UNKNOWN.
		 */
		static WORK_TYPE fromValue(int v)
		{
		    for(WORK_TYPE e: values())
		    {
		        if(e.value==v)
		        {
		            return e;
		        }
		    }
		    return null;
		}
		
		/**
		 * @return the value
		 */
		public int getValue()
		{
		    return value;
		}
	}

	public boolean is_pro_data = false;
	public int getIsPro()
	{
		if( is_pro_data == false )
			return 0;
		
		return 1;
	}
	/**
	 * Any non-zero value sets the flag, so a stored 2 reads back through getIsPro as 1.
	 */
	public void setIsPro(int value)
	{
		if( value == 0 )
			is_pro_data = false;
		else
			is_pro_data = true;
	}
	
	public WORK_TYPE work_type = WORK_TYPE.UNKNOWN; 
	public enum IMAGE_TYPE
	{
		UNKNOWN(0),
		TRUE_COLOR(1),
		INDEX_256(2),
		INDEX_16(3);

		private final int value;

		IMAGE_TYPE(int value)
		{
		    this.value=value;
		}
		
		/**
		 * Same lookup as WORK_TYPE.fromValue: 0 to 3 map to constants, and any other number gives
		 * null.
		 */
		static IMAGE_TYPE fromValue(int v)
		{
		    for(IMAGE_TYPE e: values())
		    {
		        if(e.value==v)
		        {
		            return e;
		        }
		    }
		    return null;
		}

		/**
		 * @return the value
		 */
		public int getValue()
		{
		    return value;
		}
	}
	public IMAGE_TYPE image_type = IMAGE_TYPE.UNKNOWN; 
	
	public String pref_key = null;
	public String unique_id = null;
	public String title = null;
	
	public int width = 0;
	public int height = 0;
	public String belong_to = null;
	
	public Bitmap thumb_img = null;
}
