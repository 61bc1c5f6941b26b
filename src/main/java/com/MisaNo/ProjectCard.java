/*
 * Holds one project-list entry: a type plus either a directory or a work instance, set by
 * whichever constructor is used, and an optional thumbnail.
 */
package com.MisaNo;

import android.graphics.Bitmap;

import com.config.Def;
import com.data.ProjectDirInst;
import com.data.MileNoWorkInst;

public class ProjectCard {
	public Def.PROECT_TYPE project_type = Def.PROECT_TYPE.NORMAL_IMG;
	public MileNoWorkInst	work_inst 	= null;
	public ProjectDirInst	dir_inst	= null;
	public Bitmap			m_thumb		= null;
	
	ProjectCard( Def.PROECT_TYPE type ){
		project_type = type;
	}
	
	ProjectCard( ProjectDirInst dir_inst ){
		this.dir_inst = dir_inst;
		project_type = Def.PROECT_TYPE.DIRECTORY;		
	}

	ProjectCard( MileNoWorkInst inst ){
		work_inst = inst;
		project_type = Def.PROECT_TYPE.NORMAL_IMG;
	}
}
