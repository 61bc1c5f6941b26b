/*
 * Feeds ProjectCard entries into a RecyclerView grid, one full-width row per directory. Each new
 * row records its size and gets click and long-click handlers. Binding tags the row with its list
 * position, and the handlers parse that tag back to an int and pass it to ProjectListActivity,
 * which either switches to that directory or shows its popup. Binding the last position calls the
 * registered OnReachedEndListener, so setOnReachedEndListener must be called before that row is
 * bound.
 */
package com.MisaNo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.data.ProjectDirList;
import com.data.ThumbDB;
import com.heatonhead.fingerart.pro.R;

import java.util.List;

public class ProjectCardAdapter extends RecyclerView.Adapter<ProjectCardAdapter.ViewHolder> {
	private List<ProjectCard> m_list = null;
	private int m_thumb_size_w = 1;
	private int m_thumb_size_h = 1;
	private ThumbDB m_thumb_db = null;
	public ViewHolder m_view_holder = null;
	public OnReachedEndListener on_reached_end_listener = null;
	
    public ProjectCardAdapter(List<ProjectCard> list , ThumbDB db ) {
        this.m_list = list;
        m_thumb_db = db;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // create a new view
        View cv = LayoutInflater.from(parent.getContext()).inflate(R.layout.project_dir_card_view, parent, false);
        // The cast holds only when the RecyclerView uses a GridLayoutManager, because the inflater
        // takes these params from the parent.
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) cv.getLayoutParams();
        // Each row is the full screen width and one eighth of its height. For example, 1080x1920
        // gives 1080x240, and that size is also stored for makeNow.
        lp.width = ProjectListActivity.screen_size.x / 1;
        lp.height = ProjectListActivity.screen_size.y / 8;
    	m_thumb_size_w = lp.width ;
    	m_thumb_size_h = lp.height ;
        cv.setLayoutParams(lp);
        ViewHolder vh = new ViewHolder(cv);
    	m_view_holder = vh;

        vh.itemView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 if ( view.getTag() != null ) {
                    Object tag_obj = view.getTag(); //Tagで設定してあるものを取得
                    // The tag is the Integer set in onBindViewHolder. It is turned into text and
                    // parsed back, and any failure is silently ignored.
                    String id_str = ( "" + tag_obj );
                    try{
                    	int id = Integer.parseInt( id_str );
						ProjectListActivity.getStaticCls().setCurrentDirectory( id );
                    }catch( Exception e ){
                    }
                 }
             }
        });

        vh.itemView.setOnLongClickListener( new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
                 if ( view.getTag() != null ) {
                    Object tag_obj = view.getTag(); //Tagで設定してあるものを取得
                    String id_str = ( "" + tag_obj );
                    try{
                    	int id = Integer.parseInt( id_str );
						ProjectListActivity.getStaticCls().showDirectoryPop( id );
                    }catch( Exception e ){
                    }
                 }
                 // Returning true consumes the long press so no click follows it.
                 return(true);
			}
        });

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.m_card = m_list.get(position);
        // The position becomes the tag the click handlers read.
        holder.m_view.setTag(position);
        holder.makeNow( m_thumb_size_w , m_thumb_size_h , m_thumb_db );

        // Fires every time the last row is bound, including rebinds after scrolling away and back.
        if ( position == m_list.size() - 1 ) {
        	on_reached_end_listener.onReached( position );
        }
    }

    @Override
    public int getItemCount() {
        return m_list.size();
    }

    public void setOnReachedEndListener(OnReachedEndListener r_listener) {
    	on_reached_end_listener = r_listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView m_info_text = null;
        public ProjectCard m_card = null;
        public View m_view = null; 
        
        public ViewHolder(View view) {
            super(view);
            m_view = view;
            m_info_text = ( TextView )m_view.findViewById( R.id.project_info_text );
        }
        
        /**
         * Shows the directory name, toggles the animation and project icons, and marks the row
         * when its directory equals ProjectDirList.current_dir. A card without dir_inst gets an
         * error text and returns before any icon is touched.
         */
        public void makeNow( final int thumb_w,final int thumb_h , final ThumbDB db ){
        	if ( m_card.dir_inst == null ) {
        		m_info_text.setText( "Somthing is wrong.." );
        		return;
        	}
        	
        	m_info_text.setText( m_card.dir_inst.getName() );

    	    if ( m_card.dir_inst.is_ani() ) {
    	    	m_view.findViewById( R.id.id_ani_icon ).setVisibility( View.VISIBLE );
    	    	m_view.findViewById( R.id.id_project_icon ).setVisibility( View.INVISIBLE );
    	    } else {
    	    	m_view.findViewById( R.id.id_ani_icon ).setVisibility( View.INVISIBLE );
    	    	m_view.findViewById( R.id.id_project_icon ).setVisibility( View.VISIBLE );
    	    }
    	    
        	if( m_card != null && m_card.dir_inst != null && ProjectDirList.current_dir != null ){
				if( m_card.dir_inst.equals( ProjectDirList.current_dir ) ){
					m_view.findViewById( R.id.id_current_project_icon ).setVisibility( View.VISIBLE );
				}else{
					m_view.findViewById( R.id.id_current_project_icon ).setVisibility( View.INVISIBLE );
				}
        	}else{
    	    	m_view.findViewById( R.id.id_current_project_icon ).setVisibility( View.INVISIBLE );
        	}
        }
    }

}
