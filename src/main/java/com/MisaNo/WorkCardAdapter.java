package com.MisaNo;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.data.AnimateInst;
import com.data.MileNoWorkInst;
import com.data.ProjectDirList;
import com.data.ThumbDB;
import com.data.WorkSum;
import com.heatonhead.fingerart.pro.R;

import java.util.List;

/**
 * Grid adapter for the work cards of the current folder; each item view's tag holds its position,
 * and the click handlers read it back. A tap opens the work, a long press shows its options.
 */
public class WorkCardAdapter extends RecyclerView.Adapter<WorkCardAdapter.ViewHolder> {
	private List<ProjectCard> m_list = null;
	private OnReachedEndListener on_reached_end_listener = null;

	/**
	 * db is not read: the list loader has already left each work's summary and thumbnail on it.
	 */
	public WorkCardAdapter(List<ProjectCard> list, ThumbDB db) {
		this.m_list = list;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View cv = LayoutInflater.from(parent.getContext()).inflate(R.layout.work_card_view, parent, false);
		// Animation folders list their frames in one column, other folders use two square
		// columns, as RLTop sets up the grid.
		GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) cv.getLayoutParams();
		// RLTop.screen_size must be set before the first card is made. On a 1080 x 1920 screen,
		// animation cards are 1080 x 480 and other cards are 540 x 540.
		if (isAniFolder()) {
			lp.width = RLTop.screen_size.x;
			lp.height = RLTop.screen_size.y / 4;
		} else {
			lp.width = RLTop.screen_size.x / 2;
			lp.height = lp.width;
		}
		cv.setLayoutParams(lp);
		ViewHolder vh = new ViewHolder(cv);

		vh.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tag is an Integer only after a bind, so a tap on an unbound view does
				// nothing.
				if (view.getTag() instanceof Integer) {
					RLTop.getStaticCls().selectCard((Integer) view.getTag(), false);
				}
			}
		});
		vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (view.getTag() instanceof Integer) {
					RLTop.getStaticCls().selectCard((Integer) view.getTag(), true);
				}
				// Consumes the long press, so no ordinary click follows it.
				return true;
			}
		});
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.m_card = m_list.get(position);
		// Set on every bind, because recycled views carry the tag of their earlier position.
		holder.itemView.setTag(position);
		holder.makeNow();

		// Every bind of the last position reports the end again, rebinds included. The listener
		// must be set before the first bind.
		if (position == m_list.size() - 1) {
			on_reached_end_listener.onReached(position);
		}
	}

	@Override
	public int getItemCount() {
		return m_list.size();
	}

	public void setOnReachedEndListener(OnReachedEndListener r_listener) {
		on_reached_end_listener = r_listener;
	}

	private static boolean isAniFolder() {
		// No current folder counts as a plain folder.
		return ProjectDirList.current_dir != null && ProjectDirList.current_dir.is_ani();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView m_thumb_view = null;
		public TextView m_title_text = null;
		public TextView m_info_text = null;
		public TextView m_frame_text = null;
		public ProjectCard m_card = null;

		public ViewHolder(View view) {
			super(view);
			m_thumb_view = (ImageView) view.findViewById(R.id.work_card_thumb);
			m_title_text = (TextView) view.findViewById(R.id.work_card_title);
			m_info_text = (TextView) view.findViewById(R.id.work_card_size);
			m_frame_text = (TextView) view.findViewById(R.id.work_card_frame_info);
		}

		public void makeNow() {
			MileNoWorkInst work = m_card.work_inst;
			// Everything is cleared first, since a recycled holder still shows the previous card.
			m_thumb_view.setImageDrawable(null);
			m_info_text.setText("");
			m_frame_text.setText("");
			m_title_text.setText(work.title_name);

			// RLTop drops the summary of a work it opens for drawing.
			WorkSum ws = work.m_work_sum;
			if (ws != null) {
				m_info_text.setText(ws.width + " x " + ws.height);
				if (ws.thumb_img != null) {
					// Pixel art is scaled up without smoothing.
					BitmapDrawable d = new BitmapDrawable(itemView.getResources(), ws.thumb_img);
					d.setFilterBitmap(false);
					m_thumb_view.setImageDrawable(d);
				}
			}

			// The first frame, number 0, is shown as 1. A work with no frame in the folder's list
			// shows no frame text.
			if (isAniFolder() && ProjectDirList.current_dir.ani_frame_inst != null) {
				AnimateInst.Frame frm = ProjectDirList.current_dir.ani_frame_inst.getFrame(work.uniq_id);
				if (frm != null) {
					m_frame_text.setText(itemView.getContext().getString(R.string.work_card_frame_info,
							frm.frame_number + 1, "" + frm.delay_to_next_frame));
				}
			}
		}
	}
}
