/*
 * Static registry that loads every entry of the "PXDOTPRJ_" preferences file as a parsed
 * MileNoProject. loadProjectAll must run first, because it sets context and creates list;
 * searchProject returns null while list is null. The "PXPRJ_ON_WORKBOARD" entry goes to on_work
 * instead of list.
 */
package com.frame.project;

import android.content.Context;
import android.content.SharedPreferences;

import com.config.PxUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MileNoProjectList
{
	
	/* static field */
	public static List<MileNoProject> list = null;
	public static MileNoProject on_work = null;
	
	public static Context context = null;

	
	public static MileNoProject searchProject(String uniq_id) 
	{
		MileNoProject prj = null;
		int i;
		
		if(list == null) return null;
		for(i=0;i<list.size();i++)
		{
			prj = list.get(i);
			PxUtil.log("[[["+ prj.uniq_id+", " + uniq_id);
			// Matches on the uniq_id read from the JSON; a null argument throws once list has
			// entries.
			if(prj != null && uniq_id.equals(prj.uniq_id))
				return prj;
		}
		
		return null;
	}

	
	public static boolean loadProjectAll(Context c) 
	{
		MileNoProjectList.context = c;
		
		MileNoProject prj;
		String key = null;
		
		SharedPreferences settings = context.getSharedPreferences("PXDOTPRJ_", Context.MODE_PRIVATE);
		list = new ArrayList<MileNoProject>();
		
		Map<String,String> all = (Map<String, String>) settings.getAll();
		for(Map.Entry<String,String> entry : all.entrySet())
		{
			key = entry.getKey();
			String v = entry.getValue().toString();
			
			if(key == null){
				continue;
			}
			
			prj = new MileNoProject();
			prj.pref_key = key;
			if("PXPRJ_ON_WORKBOARD".equals(prj.pref_key))
			{
				on_work = prj;
				PxUtil.log("on works");
			}
			else
			{
				list.add(prj);	
				PxUtil.log("on list");
			}
			
			// The jsonParse result is not checked, so an entry that cannot be parsed still stays
			// in list with its header fields unset.
			prj.prj_json = v;
			prj.jsonParse(prj.prj_json);
		}
		
		PxUtil.log("MileNoProjectList:loadProjectAll - "
				+ "size : " + all.size() 
				+ ", list(" + MileNoProjectList.list.size()
				);
		
		return true;
	}
}
