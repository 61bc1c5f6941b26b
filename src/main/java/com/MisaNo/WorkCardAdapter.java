package com.MisaNo;

import android.content.Context;
import android.graphics.Bitmap;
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

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Grid adapter for the work cards of the current folder; each item view's tag holds its position,
 * and the click handlers read it back. A tap opens the work, a long press shows its options.
 */
public class WorkCardAdapter extends RecyclerView.Adapter<WorkCardAdapter.ViewHolder> {
	private List<ProjectCard> m_list = null;
	private int m_thumb_size_w = 1;
	private int m_thumb_size_h = 1;
	private ThumbDB m_thumb_db = null;
	public OnReachedEndListener on_reached_end_listener = null;

	public WorkCardAdapter(List<ProjectCard> list, ThumbDB db) {
		this.m_list = list;
		m_thumb_db = db;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View cv = LayoutInflater.from(parent.getContext()).inflate(R.layout.work_card_view, parent, false);
		// Animation folders list their frames in one column, other folders use two square
		// columns, as RLTop sets up the grid.
		GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) cv.getLayoutParams();
		if (isAniFolder()) {
			lp.width = RLTop.screen_size.x;
			lp.height = RLTop.screen_size.y / 4;
		} else {
			lp.width = RLTop.screen_size.x / 2;
			lp.height = lp.width;
		}
		m_thumb_size_w = lp.width;
		m_thumb_size_h = lp.height;
		cv.setLayoutParams(lp);
		ViewHolder vh = new ViewHolder(cv);

		vh.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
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
		holder.makeNow(m_thumb_size_w, m_thumb_size_h, m_thumb_db);

		if (position == m_list.size() - 1 && on_reached_end_listener != null) {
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

		public void makeNow(final int thumb_w, final int thumb_h, final ThumbDB db) {
			MileNoWorkInst work = m_card.work_inst;
			m_thumb_view.setImageDrawable(null);
			m_frame_text.setText("");
			if (work == null) {
				m_title_text.setText("");
				m_info_text.setText("");
				return;
			}
			m_title_text.setText(work.title_name);

			WorkSum ws = getWorkSum(work, thumb_w, thumb_h, db);
			if (ws != null) {
				m_info_text.setText(ws.width + " x " + ws.height);
				if (ws.thumb_img != null) {
					// Pixel art is scaled up without smoothing.
					BitmapDrawable d = new BitmapDrawable(itemView.getResources(), ws.thumb_img);
					d.setFilterBitmap(false);
					m_thumb_view.setImageDrawable(d);
				}
			} else {
				m_info_text.setText("");
			}

			if (isAniFolder() && ProjectDirList.current_dir.ani_frame_inst != null) {
				AnimateInst.Frame frm = ProjectDirList.current_dir.ani_frame_inst.getFrame(work.uniq_id);
				if (frm != null) {
					m_frame_text.setText(itemView.getContext().getString(R.string.work_card_frame_info,
							frm.frame_number + 1, "" + frm.delay_to_next_frame));
				}
			}
		}

		/**
		 * The summary that the list loader left on the work, else the cached one, else one made
		 * from the stored work and cached. A work opened for drawing lost both, so it is rebuilt
		 * here. Returns null when the work cannot be read.
		 */
		private WorkSum getWorkSum(MileNoWorkInst work, int thumb_w, int thumb_h, ThumbDB db) {
			if (work.m_work_sum != null && work.m_work_sum.thumb_img != null) {
				return work.m_work_sum;
			}
			if (db != null && work.pref_key != null) {
				WorkSum ws = db.getWork(work.pref_key);
				if (ws != null && ws.thumb_img != null) {
					work.m_work_sum = ws;
					return ws;
				}
			}
			return makeWorkSum(itemView.getContext(), work, thumb_w, thumb_h, db);
		}

		private WorkSum makeWorkSum(Context ctx, MileNoWorkInst work, int thumb_w, int thumb_h, ThumbDB db) {
			if (work.pref_key == null || !work.loadJson(ctx, work.pref_key) || !work.jsonParse(true)) {
				return null;
			}
			WorkSum ws = new WorkSum();
			ws.pref_key = work.pref_key;
			ws.unique_id = (work.uniq_id == null) ? "" : work.uniq_id;
			ws.title = (work.title_name == null) ? "" : work.title_name;
			ws.width = work.getSize(0);
			ws.height = work.getSize(1);
			ws.belong_to = work.belong_to_id;
			ws.is_pro_data = work.is_pro;
			ws.work_type = WorkSum.WORK_TYPE.IMAGE;
			if (work.palette == null) {
				ws.image_type = WorkSum.IMAGE_TYPE.TRUE_COLOR;
			} else if (work.palette.m_palette.length <= 16) {
				ws.image_type = WorkSum.IMAGE_TYPE.INDEX_16;
			} else {
				ws.image_type = WorkSum.IMAGE_TYPE.INDEX_256;
			}
			ws.thumb_img = work.makeThumbBySize(thumb_w, thumb_h);
			// Only the summary stays in memory, as after the list loader.
			work.makeToSummingUp();
			if (ws.thumb_img == null) {
				return ws;
			}
			if (db != null) {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				ws.thumb_img.compress(Bitmap.CompressFormat.PNG, 100, os);
				db.insertWork(ws, os.toByteArray());
			}
			work.m_work_sum = ws;
			return ws;
		}
	}
}
