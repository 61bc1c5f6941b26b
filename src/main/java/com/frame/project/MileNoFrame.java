/*
 * Pairs a work instance with a slot index and a float tick, and can render that instance's
 * thumbnail into a scaled bitmap kept in ani_bmp.
 */
package com.frame.project;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.config.PxUtil;
import com.data.MileNoWorkInst;

public class MileNoFrame {
	private int slot_idx = -1;
	private MileNoWorkInst inst = null;
	private float tick = 0f;

	public Bitmap ani_bmp = null;
	
	public String px_dot_work_inst_uid = null;
	
	public MileNoFrame(int layer_idx, float tick, MileNoWorkInst work) {
		slot_idx = layer_idx;
		inst = work;
		this.tick = tick;
	}

	public void setSlotIdx(int idx) {
		slot_idx = idx;
	}

	public int getSlotIdx() {
		return slot_idx;
	}

	public void setInst(MileNoWorkInst work) {
		inst = work;
	}

	public MileNoWorkInst getInst() {
		return inst;
	}

	/**
	 * The new value replaces the old tick outright; the log records both.
	 */
	public void setTick(float delta_time) {
		PxUtil.log("SET CUR : " + slot_idx + " > " + tick
				+ " to " + delta_time);
		this.tick = delta_time;
	}

	public float getTick() {
		return tick;
	}

	/**
	 * Returns false and leaves ani_bmp as it was when there is no instance or thumbnail; otherwise
	 * the whole thumbnail is stretched to scale_x by scale_y.
	 */
	public boolean makeAniBmp(final int scale_x, final int scale_y) {
		if (inst == null || inst.thumnail == null) {
			return false;
		}

		Bitmap bmp = Bitmap.createBitmap(scale_x, scale_y,
				Bitmap.Config.ARGB_8888);
		if (bmp == null) {
			return false;
		}

		Paint paint = new Paint();
		// With anti-aliasing and filtering off, scaling keeps hard pixel edges: a 16x16 thumbnail
		// drawn at 64x64 becomes 4x4 blocks.
		paint.setAntiAlias(false);
		paint.setFilterBitmap(false);

		Canvas canvas = new Canvas(bmp);
		canvas.drawBitmap(inst.thumnail, new Rect(0, 0, inst.thumnail.getWidth(),
				inst.thumnail.getHeight()), new Rect(0, 0, bmp.getWidth(),
				bmp.getHeight()), paint);

		ani_bmp = bmp;

		return true;
	}

}
