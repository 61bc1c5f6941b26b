/*
 * Holds one frame-animation project, which has up to MAX_FRAME frame slots plus a title, an id and
 * a version, and keeps it as JSON text in the "PXDOTPRJ_" SharedPreferences file. makeJson turns
 * the header and every slot that has a work instance into JSON, and saveData stores that text
 * under pref_key or under the fixed "PXPRJ_ON_WORKBOARD" key. loadData only reads the stored text
 * into prj_json. jsonParse rebuilds the header and slots from such text, but its frames carry only
 * the work-instance uid. The static context must be set before saveData, loadData or deleteOnWork
 * runs, because they call it directly.
 */
package com.frame.project;

import android.content.Context;
import android.content.SharedPreferences;

import com.config.PxUtil;
import com.data.MileNoWorkInst;
import com.mileno.AppVersion;
import com.mileno.result.MileNoResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MileNoProject
{
	/**
	 * Sizes the slot array and bounds addFrame(float, MileNoWorkInst) and getFinalIdx.
	 */
	public static final int MAX_FRAME = 30;

	
    /**
     * newCreate and jsonParse both make this equal to uniq_id, and saveData uses it as the storage
     * key when ignore_pref is false.
     */
    public String pref_key = null;  // THis is key of preference(plist)
    public String title = null;
    public String uniq_id = null;
    public String version = null;
    /**
     * Raw stored JSON, filled by loadData and by MileNoProjectList.loadProjectAll, and set back to
     * null once jsonParse succeeds.
     */
    public String prj_json = null;
    
	/**
	 * Slot i holds the frame at position i, and null marks an empty slot; gaps are possible
	 * because the indexed addFrame overloads and jsonParse write any slot.
	 */
	private MileNoFrame list[] = new MileNoFrame[MAX_FRAME];
	

	/**
	 * Empties every slot but keeps the same array.
	 */
	public void resetAll() 
	{
		for(int i=0;i<list.length;i++)
			list[i] = null;
	}
	
	
	/**
	 * Shared by all projects and used for every SharedPreferences access in this class.
	 */
	public static Context context = null;
	
	public void newCreate(Context c,String title){
		this.title = title;
		// The fresh key is also copied to uniq_id below, so the saved id and the storage key
		// match.
		pref_key = PxUtil.createNewFrameProjectPrefKey();
	
		resetAll();
		uniq_id = pref_key;
		
	}
	
	public int getFinalIdx() 
	{
		// Scans down from MAX_FRAME - 1 and returns the index of the last filled slot, or -1 when
		// every slot is empty.
		for(int i= MAX_FRAME - 1;i>=0;i--){
			if(list[i] != null){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Gaps before the last filled slot are never reused: with only slots 0 and 5 filled,
	 * getFinalIdx gives 5 and the frame goes to slot 6.
	 */
	public int addFrame(float tick,MileNoWorkInst inst) 
	{
		// The frame is stored in the slot after the one getFinalIdx returns; -1 is passed back
		// when the last slot is already filled.
		int insert_idx = getFinalIdx() + 1;
		if(insert_idx >= MAX_FRAME) return -1;
		
		MileNoFrame frame = new MileNoFrame(insert_idx,tick,inst);
		
		list[insert_idx] = frame;
		
		return insert_idx;
	}
	/**
	 * Both indexed overloads overwrite the slot as is; an index outside 0..29 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void addFrame(int index,float tick,MileNoWorkInst inst) {
		
		MileNoFrame frame = new MileNoFrame(index,tick,inst);
		list[index] = frame;
	}
	public void addFrame(int index,MileNoFrame frame){
		list[index]=frame;
	}
	
	public MileNoFrame searchFrameByIdx(int index) 
	{
		if(list == null || index >= list.length || index < 0)
			return null;
		
		return list[index];
	}
	
	/**
	 * Returns the capacity (30 while the array exists), not the number of filled slots;
	 * getFinalIdx gives the last filled one.
	 */
	public int totalFrame() 
	{
		if(list == null) return 0;
		return list.length;
	}
	
	/*
	 * This information is in preference. you must before set context  
	 */
	public final static int PT_TITLE = 0;
	public final static int PT_VERSION = 1;
	public final static int PT_UNIQUE_ID = 2;
	public final static int PT_FRAME_JSON = 3;
	public final static int PT_FRAME_UNIQUE_ID = 4;
	public final static int PT_FRAME_TICK= 5;
	public final static int PT_FRAME_IDX = 6;
	
	/**
	 * Indexed by the PT_* constants: entries 0 to 3 are keys of the top-level object, and entries
	 * 4 to 6 are keys inside each element of the "frame" array.
	 */
	public final static String json_tag[] = {		
		"title",
		"version",
		"uniq_id",
		"frame",
		"frame_uid",
		"frame_tick",
		"frame_idx",
	};

	        
	/**
	 * Sets a null title to "" as a side effect. The version comes from AppVersion, not from the
	 * version field. Tick and slot index are written as strings, which jsonParse's getDouble and
	 * getInt still accept because org.json converts numeric strings. Returns null if a put fails.
	 */
	String makeJson(){

		if(title == null || title.isEmpty() ){
			  title = "";
		}
		int i;
		JSONObject jobj = new JSONObject();
		try {
			jobj.put(json_tag[0],title);
			jobj.put(json_tag[PT_VERSION],AppVersion.getFrameProjectVersion());
			jobj.put(json_tag[PT_UNIQUE_ID],uniq_id);
			
			JSONArray arr = new JSONArray();
			for(i=0;i<list.length;i++){
				if(list[i] == null || list[i].getInst() == null)continue;
				
				JSONObject frame = new JSONObject();
				frame.put(json_tag[PT_FRAME_UNIQUE_ID], list[i].getInst().uniq_id);
				frame.put(json_tag[PT_FRAME_TICK],""+list[i].getTick());
				frame.put(json_tag[PT_FRAME_IDX],""+list[i].getSlotIdx());
				arr.put(frame);
			}
			
			jobj.put(json_tag[PT_FRAME_JSON],arr);
		} catch (JSONException e) {
			e.printStackTrace();
			PxUtil.log("MileNoProject:makeJson JSONException! : " + e.toString());
			return null;

		}
	
		// The one-element array wrapper matches jsonParse, which reads only element 0.
		return "[" + jobj.toString() + "]";
	}

	/**
	 * Returns false when makeJson produced nothing; otherwise returns the result of commit.
	 */
	public  boolean saveData(boolean ignore_pref) 
	{
		String yourJSONString = makeJson();
		if(yourJSONString == null || yourJSONString.isEmpty() ) return false;
	
		String key = null;
		if( ignore_pref == true) key = "PXPRJ_ON_WORKBOARD";
		else key = pref_key;
		
		SharedPreferences settings = context.getSharedPreferences("PXDOTPRJ_", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = settings.edit();
		
		e.putString(key, yourJSONString);
		PxUtil.log("MileNoProject:saveData '" + key + "' finished");
		
		return e.commit();
	}
	
	/*
	 * load in preference : 프로젝트.
	 */
	public boolean loadData(String prj_key) 
	{
		SharedPreferences settings = context.getSharedPreferences("PXDOTPRJ_", Context.MODE_PRIVATE);
		if(settings.contains(prj_key) == false)
		{
			PxUtil.log("MileNoProject:loadData no contains key");
			return false;
		}
		
		if(list == null) 
		{
			list = new MileNoFrame[MAX_FRAME];
			resetAll();
		}
		
		// Only stores the text; a caller must pass prj_json to jsonParse to fill the slots.
		prj_json = settings.getString(prj_key, "");
		if(prj_json == null || prj_json.length() <= 0)
		{
			PxUtil.log("MileNoProject:loadData no json..");
			if(prj_json == null ) PxUtil.log("MileNoProject:loadData json is null");
			
			return false;
		}
		
		PxUtil.log("MileNoProject:loadData " + prj_key + " , " + prj_json);
		
		return true;
	}
	
	/**
	 * Removes only the work-in-progress entry and does nothing when that entry is absent.
	 */
	public static void deleteOnWork()
	{
		SharedPreferences settings = context.getSharedPreferences("PXDOTPRJ_", Context.MODE_PRIVATE);
		if(settings.contains("PXPRJ_ON_WORKBOARD") == false)
		{
			return ;
		}
		
		SharedPreferences.Editor e = settings.edit();
		e.remove("PXPRJ_ON_WORKBOARD");
		e.commit();
	}
	
	/**
	 * Header values go into locals and reach the fields only after the whole parse succeeds.
	 * Slots, however, are written as each frame is read, so a failure partway leaves the earlier
	 * frames in place. Slots not named in the JSON keep their old contents.
	 */
	public boolean jsonParse(String jsonf) 
	{
		JSONArray jarray = null;
		JSONObject jobj = null;
		
		String frame_uid = null;
		int frame_idx = -1;
		float tick = 0;
		
		String _title = "";
		String _version = "";
		String _uniq_id = "";
		
		PxUtil.log("MileNoProject:jsonParse :<" + jsonf + ">");
		
		try {
			jarray = new JSONArray(jsonf);
			
			jobj = jarray.getJSONObject(0);
            if(jobj.isNull(json_tag[PT_TITLE]) == false)
            	_title = jobj.getString(json_tag[PT_TITLE]);
            
            if(jobj.isNull(json_tag[PT_VERSION]) == false)
            	_version = jobj.getString(json_tag[PT_VERSION]);
            
            if(jobj.isNull(json_tag[PT_UNIQUE_ID]) == false)
            	_uniq_id = jobj.getString(json_tag[PT_UNIQUE_ID]);
            
            JSONArray frames = jobj.getJSONArray(json_tag[3]);
            for(int i=0;i<frames.length();i++)
            {
	            JSONObject frame_node = (JSONObject) frames.get(i);
	            
	            if(frame_node != null)
	            {
	            	if(frame_node.isNull(json_tag[PT_FRAME_UNIQUE_ID]) == false)
	            		frame_uid = frame_node.getString(json_tag[PT_FRAME_UNIQUE_ID]);
	            	
	            	if(frame_node.isNull(json_tag[PT_FRAME_TICK]) == false)
	            		tick = (float)frame_node.getDouble(json_tag[PT_FRAME_TICK]);
	            	
	            	if(frame_node.isNull(json_tag[PT_FRAME_IDX]) == false)
	            		frame_idx = frame_node.getInt(json_tag[PT_FRAME_IDX]);
	            
	            	PxUtil.log("MileNoProject:jsonParse "
	            			+ " index : " + frame_idx
	            			+ "   frame : " + frame_uid
	            			+ "   tick : " + tick
	            			);
	            	
	            	// The frame has no work instance, only its uid, so makeJson skips it until an
	            	// instance is attached.
	            	MileNoFrame t_f = new MileNoFrame(frame_idx, tick, null);
	            	t_f.px_dot_work_inst_uid = frame_uid;
	            	t_f.setTick(tick);
	            	
	            	if(frame_idx < 0){
	            		PxUtil.log("MileNoProject:jsonParse frame slot index is under '0'");
	            	}else{
	            		list[frame_idx] = t_f;
	            	}
	            	
	            	// Reset so that a key missing from the next frame does not inherit this
	            	// frame's value.
	            	frame_uid = null;
	            	frame_idx = -1;
	            	tick = 0;
	            }
            }
		} catch (JSONException e) {
			e.printStackTrace();
			PxUtil.log(e.toString());
			// Records the failure in MileNoResult's shared static result for callers that check
			// it.
			MileNoResult.result = MileNoResult.TYPE.JSON_PARSE;
			
			return false;
	    }
		
		title = _title;
		uniq_id = _uniq_id;
		version = _version;
		// Keeps the storage key equal to the parsed id, matching what newCreate sets up.
		pref_key = uniq_id;
		
		PxUtil.log("MileNoProject:jsonParse "
				+ " title:" + title 
				+ ", uniq_id:" + uniq_id 
				+ ", version:" + version
				);
		
		prj_json = null;
		
		return true;
	}
}
