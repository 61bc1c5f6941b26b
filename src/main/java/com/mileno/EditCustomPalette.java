/*
 * Keeps sixteen custom palette swatches and tracks one selected slot. Each swatch is an ARGB int
 * paired with a view that the constructor finds in the activity by id. Callers select a slot by
 * view id and set its color, and can fill the slots between the selected slot and another tapped
 * slot with a linear RGB blend. A color of 0 marks an empty slot everywhere. The whole palette is
 * saved to and loaded from SharedPreferences as JSON under a per-name key, and loading repaints
 * the swatch views as it goes.
 */
package com.mileno;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import com.config.PxUtil;
import com.heatonhead.fingerart.pro.R;
import com.mileno.result.MileNoResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditCustomPalette  {

	/**
	 * Key of the color array inside the saved JSON object.
	 */
	private static final String json_tag    = "cus_pal";

	Activity m_activity;

	//
	// List
	//
	public final int[] palette_id_arr  = {
		R.id.pxdotedit_color_custom0 ,  R.id.pxdotedit_color_custom1, R.id.pxdotedit_color_custom2,  R.id.pxdotedit_color_custom3,
		R.id.pxdotedit_color_custom4 ,  R.id.pxdotedit_color_custom5, R.id.pxdotedit_color_custom6,  R.id.pxdotedit_color_custom7,
		R.id.pxdotedit_color_custom8 ,  R.id.pxdotedit_color_custom9, R.id.pxdotedit_color_custom10,  R.id.pxdotedit_color_custom11,
		R.id.pxdotedit_color_custom12 ,  R.id.pxdotedit_color_custom13, R.id.pxdotedit_color_custom14,  R.id.pxdotedit_color_custom15,
	};
	/**
	 * Parallel arrays indexed like palette_id_arr; both are sized from it in the constructor, so
	 * every index valid there is valid here.
	 */
	private View[] palette_view = null;
	private int [] palette_color = null;
	/**
	 * Index of the selected slot, or -1 when none is selected; most methods below refuse to act
	 * while it is negative.
	 */
	private int _cur_idx = -1;

	//
	// CREATE
	//
	public EditCustomPalette(Activity activity) {
		PxUtil.log("[INFO] EditCustomPalette created.");
		this.m_activity = activity;

		if ( palette_color == null  ||  palette_view == null)
		{
			// All slots start empty (0); views are looked up in the activity, so its layout
			// holding these ids must already be set when this runs.
			palette_color = new int[palette_id_arr.length];
			palette_view = new View[palette_id_arr.length];
			for (int i = 0; i < palette_color.length; i++) {
				palette_color[i] = 0;
				palette_view[i] = (View) (m_activity.findViewById(palette_id_arr[i]));
			}
		}
	}

	/**
	 * True only when the selected slot holds a color and some other colored slot lies at least two
	 * positions away, so at least one slot sits between them for MakeGradientColors to fill; e.g.
	 * selected 5 with a colored slot at 7 gives true, while a colored neighbour at 4 or 6 alone
	 * gives false.
	 */
	public boolean IsEnableGradient()
	{
		if (_cur_idx < 0) {
			return false;
		}
		if (palette_color[_cur_idx] == 0) {
			return false;
		}
		for (int i = 0; i < palette_color.length; i++)
		{
			if  (palette_color[i] != 0  &&  Math.abs(i - _cur_idx) > 1 ) {
				return true;
			}
		}
		return false;
	}

	public void ShowTip()
	{
		Toast.makeText(m_activity.getBaseContext(), R.string.custom_palette_tip, Toast.LENGTH_LONG).show();
	}

	/**
	 * Linear search mapping a view id to its slot index, or -1 if the id is not in the list.
	 */
	public int ConvertIdToIdx(int cur_id)
	{
		for (int pi=0; pi < palette_id_arr.length; pi++)
		{
			if (palette_id_arr[pi] == cur_id)
			{ return pi; }
		}

		PxUtil.logError("[IMPOSSIBLE] ConvertIdToIdx <" + cur_id);
		return -1;
	}

	/**
	 * Same lookup as ConvertIdToIdx, but the result becomes the selection; an unknown id clears
	 * the selection and returns false.
	 */
	public boolean SetCurIdx(int cur_id)
	{
		for (int pi=0; pi < palette_id_arr.length; pi++)
		{
			if (palette_id_arr[pi] == cur_id)
			{
				_cur_idx = pi;
				return true;
			}
		}
		PxUtil.logError("[IMPOSSIBLE] SetCurIdx <" + cur_id);
		_cur_idx = -1;
		return false;
	}

	/**
	 * Inverse of SetCurIdx; gives -1 with a log entry when nothing is selected.
	 */
	public int GetCurId()
	{
		if (_cur_idx < 0)
		{
			PxUtil.logError("[CHECK] GetCurId <" + _cur_idx);
			return -1;
		}
		return palette_id_arr[_cur_idx];
	}

	/**
	 * Stores the color in the selected slot and paints its swatch at once; returns false and
	 * changes nothing when no slot is selected.
	 */
	public boolean SetCurColor(int cur_color)
	{
		if (_cur_idx < 0)
		{
			PxUtil.logError("[CHECK] SetCurColor <" + _cur_idx + ">================================!?!");
			return false;
		}
		if (palette_color == null)
		{
			PxUtil.logError("[CHECK] SetCurColor <palette_color == null" );
			return false;
		}
		palette_color[_cur_idx] = cur_color;
		palette_view[_cur_idx].setBackgroundColor(palette_color[_cur_idx]);
		return true;
	}

	/**
	 * Returns 0, the empty marker, when nothing is selected.
	 */
	public int GetCurColor()
	{
		if (_cur_idx < 0)
		{   return 0; }
		return  palette_color[_cur_idx];
	}

	/**
	 * Fills the slots strictly between the selected slot and the slot of cur_id, interpolating
	 * each RGB channel from the lower-index slot's color to the higher-index slot's. Both end
	 * slots and the selection stay unchanged, and it returns false when both are the same slot.
	 */
	public boolean MakeGradientColors(int cur_id)
	{
		int cur_idx = ConvertIdToIdx(cur_id);
		int min_idx;
		int dt_idx = Math.abs(cur_idx - _cur_idx);
		if (dt_idx <= 0)
		{  return false; }

		int max_idx = _cur_idx;
		if (max_idx < cur_idx)
		{
			min_idx = max_idx;
			max_idx = cur_idx;
		}
		else
		{
			min_idx = cur_idx;
		}

		float rd;
		float gd;
		float bd;

		// Example: selected slot 2 holds red (255,0,0) and cur_id maps to slot 6 holding blue
		// (0,0,255); dt_idx is 4, so slots 3, 4 and 5 get per 0.25, 0.5 and 0.75, and slot 3
		// becomes (191,0,63) after truncation.
		int first_color = palette_color[min_idx];
		int last_color = palette_color[max_idx];

		float rs = MileNoColor.getRFromColor(first_color);
		float gs = MileNoColor.getGFromColor(first_color);
		float bs = MileNoColor.getBFromColor(first_color);

		float re = MileNoColor.getRFromColor(last_color);
		float ge = MileNoColor.getGFromColor(last_color);
		float be = MileNoColor.getBFromColor(last_color);

		rd = re - rs;
		gd = ge - gs;
		bd = be - bs;

		float per;
		float r,g,b;
		float dt_idx_f = (float) dt_idx;
		for (int i = min_idx + 1; i < max_idx; i++)
		{
			per =  (i-min_idx) / dt_idx_f;
			r = rs + (rd * per);
			// Channels are capped at 255 and then truncated toward zero by the int casts below.
			if (r > 255) r = 255;
			g = gs + (gd * per);
			if (g > 255) g = 255;
			b = bs + (bd * per);
			if (b > 255) b = 255;
			// Alpha is always written as fully opaque, whatever the alpha of the two end colors.
			palette_color[i] = Color.argb(255, (int)r, (int)g, (int)b);
			palette_view[i].setBackgroundColor(palette_color[i]);
		}

		return true;
	}


	//
	// SAVE & LOAD
	//
	public boolean loadData(Context context, String file_name) {
		// Reads the entry keyed CUSTOM_PALETTE_TAG plus file_name from the PXDOTWORK_ preferences;
		// returns false for an empty name, a missing or empty entry, or JSON that fails to parse.
		if (file_name == null  ||  file_name.isEmpty())
			return false;
		file_name = CUSTOM_PALETTE_TAG  + file_name;
		SharedPreferences pref = context.getSharedPreferences(PXDOTWORK_, Activity.MODE_PRIVATE);
		if( !pref.contains(file_name) )
		{
			return false;
		}
		String json_str = pref.getString(file_name, "");
		if (json_str == null  ||  json_str.isEmpty() )
		{
			return false;
		}

		// jsonParse writes straight into the palette and its views, so on success the swatches
		// already show the loaded colors.
		if ( jsonParse(json_str) == false )
		{
			return false;
		}

		return true;
	}

	/**
	 * Writes the current palette under the same prefixed key that loadData reads; commit is
	 * synchronous and its result is returned.
	 */
	public boolean saveData(Context context, final String file_name)
	{
		if (file_name == null  ||  file_name.isEmpty())
			return false;

		String json_string = makeJson();
		if (json_string == null  ||  json_string.isEmpty())
		{
			PxUtil.log("EditCustomPalette:saveData   false #2: no data or free user");
			return false;
		}
		String save_file_name = CUSTOM_PALETTE_TAG + file_name;
		SharedPreferences  pref     = context.getSharedPreferences(PXDOTWORK_, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(save_file_name, json_string);
		boolean ret = editor.commit();
		return ret;
	}

	/**
	 * Result of deleteData: None when no name was given, otherwise whether the removal commit
	 * succeeded.
	 */
	public enum State
	{
		None,
		Failure,
		Success
	};
	public State deleteData(final Context ca, String file_name)
	{
		if (file_name == null  ||  file_name.isEmpty())
			return State.None;
		file_name  = CUSTOM_PALETTE_TAG + file_name;
		SharedPreferences  pref     = ca.getSharedPreferences(PXDOTWORK_, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(file_name);
		boolean ret = editor.commit();
		if(ret)
		{
			PxUtil.log("EditCustomPalette:deleteData   success!" );
			return State.Success;
		}
		else
		{
			PxUtil.log("EditCustomPalette:deleteData   failed..........!" );
			return State.Failure;
		}
	}

	/**
	 * Key prefix that keeps palette entries apart from other entries in the shared PXDOTWORK_
	 * preferences file.
	 */
	final private static String CUSTOM_PALETTE_TAG = "CP:";
	private static final String PXDOTWORK_ = "PXDOTWORK_";

	//
	// JSON
	//
	String makeJson()
	{
		// Produces a one-element JSON array wrapping an object whose json_tag field lists all
		// sixteen colors as signed ints, e.g. [{"cus_pal":[-65536,0,...]}] when slot 0 is opaque
		// red; the outer brackets come from string concatenation.
		if (palette_color == null)
		{ return null;}

		JSONArray      cur_json_array;
		JSONObject     root_json  = new JSONObject();


		try
		{
			cur_json_array = new JSONArray();
			for (int i = 0; i < palette_color.length; i++) { cur_json_array.put(palette_color[i]); }
			root_json.put(json_tag, cur_json_array);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}

		String json_string = "[" + root_json.toString() + "]";
		return  json_string;
	}

	/**
	 * Takes the first object of the outer array and copies its json_tag array into the slots in
	 * order, repainting each swatch. A missing or null json_tag leaves the palette as it was and
	 * still returns true, while a JSONException sets MileNoResult.result to JSON_PARSE and returns
	 * false.
	 */
	boolean jsonParse(final String json_string)
	{
		JSONObject     cur_json;
		JSONArray json_array = null;
		try
		{
			json_array = new JSONArray(json_string);
			cur_json = json_array.getJSONObject(0);
			json_array = null;  if (!cur_json.isNull(json_tag)) { json_array = cur_json.getJSONArray(json_tag); }
			if ( json_array != null )
			{
				for (int i = 0; i < json_array.length(); i++)
				{
					palette_color[i] = (Integer) (json_array.get(i));
					palette_view[i].setBackgroundColor(palette_color[i]);
				}
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
			PxUtil.log(e.toString());
			MileNoResult.result = MileNoResult.TYPE.JSON_PARSE;
			return false;
		}

		return true;
	}

};
