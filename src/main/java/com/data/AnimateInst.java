/*
 * Holds an ordered list of animation frames, each with a delay to the next frame, an optional link
 * to a MileNoWorkInst and a runtime bitmap, capped at MAX_FRAME. addFrame creates linked frames
 * through setLinkFrameWithMileNoWorkInst, and tmpAddFrame creates placeholder frames keyed by
 * tmp_uniq_id. Both update the delay instead of adding when the id is already present.
 * frame_number records each frame's intended position: pickupFrame renumbers it from list order,
 * and moveFrame swaps numbers and then sorts. getBmps fills bitmaps lazily, while releaseBmps and
 * pickupFrame recycle them.
 */
package com.data;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AnimateInst {
	/**
	 * Result of addFrame and tmpAddFrame; UPDATED means a frame with the same id only had its
	 * delay overwritten and nothing was added.
	 */
	public enum RETURN_RESULT {SUCCESS, UPDATED, LIST_IS_NULL, OVER_THAN_MAX_FRAME, FAIL_ADD_FRAME};
	public class Frame {
		public int 				frame_number 	= -1;		// starts with 0 to length-1
		/**
		 * Set only by tmpAddFrame so tmpFrameIndex can find a frame whose ptr_work_inst is still
		 * null.
		 */
		public String			tmp_uniq_id 	= null;
		/**
		 * Its uniq_id is what getFrame(String) and frameIndex match on, and its pref_key is what
		 * getBmps loads the bitmap by.
		 */
		public MileNoWorkInst	ptr_work_inst	= null;
		public float			delay_to_next_frame = 0;
		
		// runtime use only	
		public Bitmap			bmp				= null;
		public AnimateInst		p_root_ani_inst = null;
	}

	/**
	 * addFrame compares the list size to this, so a 31st frame is refused; tmpAddFrame compares
	 * the requested frame_index instead.
	 */
	public final	int	MAX_FRAME = 30;											// ---- set up values
	public	 		ArrayList<Frame>frame_list = null;								// ---- set up values
	public AnimateInst() {
		frame_list = new ArrayList<Frame> ();
	}
	
	public int frameCount() {
		if (frame_list == null) return 0;
		return frame_list.size();
	}
	public Frame getFrame(int index) {
		if (index < 0 || index >= frameCount()) {
			return null;
		}
		return frame_list.get(index);
	}
	
	/**
	 * Linear search for the first frame whose linked work instance has this uniq_id; placeholder
	 * frames never match, and a null or empty id returns null without searching.
	 */
	public Frame getFrame(String uniq_id) {
		if (uniq_id == null || uniq_id.length()<=0) return null;
		if (frameCount() <= 0) return null;
		Frame ret = null;
		for (int i=0; i<frame_list.size(); i++) {
			ret = frame_list.get(i);
			if ((ret != null)
				&& (ret.ptr_work_inst != null)
				&& (ret.ptr_work_inst.uniq_id != null)
				&& (ret.ptr_work_inst.uniq_id.length() > 0)
				&&	ret.ptr_work_inst.uniq_id.equals(uniq_id)) {
				return ret;
			}
		}
		return null;
	}
	
	
	
	// rebuild frame_number by list. not rearranging list.
	public void arrangeFrameNumberByList() {
		// Renumbers entries 0..size-1 in current order; e.g. after removing index 1 of four
		// frames, the remaining three become 0, 1, 2.
		if (frame_list.size() <= 0) return;
		
		for (int i=0; i<frame_list.size(); i++) {
			frame_list.get(i).frame_number = i;
		}
	}
	/**
	 * Same match as getFrame(String), but returns the list position or -1; both add methods use it
	 * to detect duplicates.
	 */
	public int frameIndex(String uniq_id) {
		if (uniq_id == null || uniq_id.length()<=0) return -1;
		if (frameCount() <= 0) return -1;
		Frame ret = null;
		for (int i=0; i<frame_list.size(); i++) {
			ret = frame_list.get(i);
			if ((ret != null)
				&& (ret.ptr_work_inst != null)
				&& (ret.ptr_work_inst.uniq_id != null)
				&& (ret.ptr_work_inst.uniq_id.length() > 0)
				&&	ret.ptr_work_inst.uniq_id.equals(uniq_id)) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * The capacity check runs before the duplicate check, so with 30 frames even an existing id
	 * returns OVER_THAN_MAX_FRAME instead of UPDATED. new_inst must be non-null, since its uniq_id
	 * is read directly.
	 */
	public RETURN_RESULT addFrame(MileNoWorkInst new_inst, float sec_to_next_frame) {
		if (frame_list == null) frame_list = new ArrayList<Frame> ();
		if (frame_list == null) return RETURN_RESULT.LIST_IS_NULL;
		if (frame_list.size() >= MAX_FRAME) return RETURN_RESULT.OVER_THAN_MAX_FRAME;
		// 同じnew_instが同じ親が同じuniq_idを持っているかチェック
		// ・もし同じなら、フレームにdelay使用時間を更新
		int 	dup_idx = frameIndex(new_inst.uniq_id);
		if (dup_idx >= 0) {
			getFrame(dup_idx).delay_to_next_frame = sec_to_next_frame;
			return RETURN_RESULT.UPDATED;
		}
		Frame	new_frame = new Frame();
		new_frame.delay_to_next_frame = sec_to_next_frame;
		new_frame.frame_number = frame_list.size();	// beginning with 0 to count size -1
		setLinkFrameWithMileNoWorkInst(new_frame, new_inst);
		
		if (!frame_list.add(new_frame)) return RETURN_RESULT.FAIL_ADD_FRAME;
		else								return RETURN_RESULT.SUCCESS;
	}
	/**
	 * Placeholder frames are appended in call order, but they keep the caller's frame_index;
	 * arrangeListByFrameIndex sorts them by it.
	 */
	public RETURN_RESULT tmpAddFrame(String tmp_uniq_id, int frame_index, float sec_to_next_frame) {
		if (frame_list == null) frame_list = new ArrayList<Frame> ();
		if (frame_list == null) return RETURN_RESULT.LIST_IS_NULL;
		if (frame_index >= MAX_FRAME) return RETURN_RESULT.OVER_THAN_MAX_FRAME;
		// もしtmp_uniq_idと同じものがすでに登録されている場合、フレームにdelay使用時間を更新
		int 	dup_idx = frameIndex(tmp_uniq_id);
		// Falls back to placeholder ids, so repeating a tmp_uniq_id updates the delay instead of
		// adding a frame.
		if (dup_idx < 0) dup_idx = tmpFrameIndex(tmp_uniq_id);
		if (dup_idx >= 0) {
			getFrame(dup_idx).delay_to_next_frame = sec_to_next_frame;
			return RETURN_RESULT.UPDATED;
		}

		Frame	new_frame = new Frame();
		new_frame.tmp_uniq_id = tmp_uniq_id;
		new_frame.ptr_work_inst = null;		// this will set null on purpose
		new_frame.delay_to_next_frame = sec_to_next_frame;
		new_frame.p_root_ani_inst = this;
		new_frame.frame_number = frame_index;
		
		if (!frame_list.add(new_frame)) return RETURN_RESULT.FAIL_ADD_FRAME;
		else							return RETURN_RESULT.SUCCESS;
	}
	private int tmpFrameIndex(String tmp_uniq_id) {
		if (tmp_uniq_id == null || tmp_uniq_id.length()<=0) return -1;
		for (int i=0; i<frame_list.size(); i++) {
			Frame f = frame_list.get(i);
			if (f != null && tmp_uniq_id.equals(f.tmp_uniq_id)) return i;
		}
		return -1;
	}
	// MileNoWorkInstをAnimationFrameと双方向にLinkさせる。
	public void setLinkFrameWithMileNoWorkInst(Frame p_ani_frame, MileNoWorkInst ptr_work_inst) {
		if (p_ani_frame == null) return;

		// The work instance's p_ani_frame is set to point back only when it is non-null, so either
		// side can reach the other.
		p_ani_frame.ptr_work_inst = ptr_work_inst;
		p_ani_frame.p_root_ani_inst = this;
		if (p_ani_frame.ptr_work_inst != null)
			p_ani_frame.ptr_work_inst.p_ani_frame = p_ani_frame;		
	}
	/**
	 * Shared by all instances; arrangeListByFrameIndex sorts by ascending frame_number with it.
	 */
	public static Comparator<Frame> FrameNumber = new Comparator<Frame>() {
		@Override
		public int compare(Frame x, Frame y) {
			/** flow: (x-y) wants to return INT, if x > y then plus, equals then 0, x < y ->minus */  
			return x.frame_number - y.frame_number;		// beginning with 0
		}
	};
	public void arrangeListByFrameIndex() {
		if (frame_list.size() <= 0) return;
		
		// TODO:とりあえずサイズも小さいからSortはなんでも使っていいよね・・
		Collections.sort(frame_list, FrameNumber);
	}
	/**
	 * Skips placeholder frames, which have no work instance, and keeps any live bitmap so repeated
	 * calls do not reload it.
	 */
	public void getBmps() {
		if (frame_list == null || frame_list.size() <= 0) return;

		Frame dot;
		for (int i=0; i<frame_list.size(); i++) {
			dot = frame_list.get(i);
			if ((dot == null) || (dot.ptr_work_inst == null)) continue;

			if ((dot.bmp == null) || (dot.bmp.isRecycled())) {
				if (dot.bmp != null) dot.bmp = null;
				dot.bmp = 	MileNoWorkList.getOnlyWorkInstBitmap(dot.ptr_work_inst.pref_key);
			}
		}
	}
	/**
	 * Frames stay in the list; only their bitmaps are released, so a later getBmps reloads them.
	 */
	public void releaseBmps() {
		if (frame_list != null && frame_list.size() > 0) {
			for (int i=0; i<frame_list.size(); i++) {
				Frame frame = frame_list.get(i);
				if (frame == null) continue;
				
				if (frame.bmp != null) {
					if (!frame.bmp.isRecycled()) frame.bmp.recycle();
					frame.bmp = null;
				}
			}
		}
	}
	// TODO: ちゃんと動作チェックしておくこと!特に上(down)側に上行こうとした時
	public boolean moveFrame(int orig_frame_index, int move_number_after_float) {
		if (orig_frame_index < 0 || orig_frame_index >= frameCount()) return false;
		
		Frame orig = frame_list.get(orig_frame_index);
		if (orig == null) return false;
		// The target is looked up by list position orig.frame_number + offset, and then the two
		// frame_numbers are swapped and the list is sorted. E.g. moving index 1 by +1 swaps
		// numbers 1 and 2 and exchanges the entries. Out of range returns false with no change.
		int	alternative_idx = orig.frame_number + move_number_after_float;
		if (alternative_idx < 0 || alternative_idx >= frameCount()) return false;
		Frame alternative = frame_list.get(alternative_idx);
		if (alternative == null) return false;

		// only re-allocate frame_Number
		int	alternative_frame_number = alternative.frame_number;
		alternative.frame_number = orig.frame_number;
		orig.frame_number = alternative_frame_number;
		arrangeListByFrameIndex();

		return true;
	}
	// TODO:int@listにしておくんだったな、、？len,getなどは早いが、removeは処理が大きい;
	public boolean pickupFrame(int frame_index) {
		if (frame_index < 0 || frame_index >= frameCount()) return false;
		
		// The frame is removed and the rest renumbered before its bitmap is recycled.
		Frame pickup = frame_list.get(frame_index);
		frame_list.remove(frame_index);
		arrangeFrameNumberByList();

		// まずは、削除したPxDotWorkInstのframeのBitmapのrecycleなどを行う
		if (pickup != null) {
			if (pickup.bmp != null && !pickup.bmp.isRecycled()) {
				pickup.bmp.recycle();
				pickup.bmp = null;
			}
		}
		
		return true;
	}
}
