/*
 * Records one undoable edit. It is either a series of Pxs groups, each holding a start point, a
 * colour and the pixels changed with their new and old colours, or an action marker such as SHIFT
 * with its layer flags and offsets. beginPxs and beginErase open a group, and addPixel appends to
 * the last one. getFirst/getNext and getLast/getPrv share one cursor.
 */
package com.data;

import com.config.Def;

import java.util.ArrayList;
import java.util.List;

public class EditInst {
	public class PX_COORD {
		public int color;
		public int old_color;
		public int x;
		public int y;
	}
	/**
	 * is_fill is accepted but not stored; check_x, check_y and check_color are what
	 * isSameWithLastAdded compares.
	 */
	public class Pxs {
		public 	int check_x;
		public 	int check_y;
		public 	int check_color;
		public 	List<PX_COORD> pixel_list = null;

		public Pxs(int x, int y, int color, boolean is_fill) {
			this.check_x = x;
			this.check_y = y;
			this.check_color = color;
		
			pixel_list = new ArrayList<PX_COORD> ();		// ちょっとした前処置
		}
		public void addPx(int x, int y, int color, int old_color) {
			PX_COORD px = new PX_COORD();
			px.x = x;
			px.y = y;
			px.old_color = old_color;
			px.color = color;
			pixel_list.add(px);
		}
		public void clearAll() {
			if (pixel_list != null) {
				pixel_list.clear();
				pixel_list = null;
			}
		}
	}
	
	public int m_layer_num = -1;
	/**
	 * One cursor serves both directions, so mixing getNext and getPrv continues from wherever the
	 * last call left it.
	 */
	private int search_key = 0;
	private List<Pxs> list = null;
	private Def.EDIT_ACTION act = Def.EDIT_ACTION.None;
	
	// totalPixelが何か変更してるはずだけど、ここではそれを保持しないし、undo時にここでtotalに反映させるように作っていない。
	public boolean[] shifted_layer = null;
	public int	shifted_pixel_x = 0;
	public int  shifted_pixel_y = 0;
	
	public EditInst(int current_layer_num) {
		m_layer_num = current_layer_num;
		list = new ArrayList<Pxs>();
		act = Def.EDIT_ACTION.None;
	}
	/**
	 * Action-only record: list stays null, so totalPx is 0 and getFirst and getLast return null.
	 */
	public EditInst(Def.EDIT_ACTION act) {
		this.act = act;				// あくまで、EditのActionアクションを制御するものなので、listなどを構築したりしない
	}
	public int totalPx() {
		if (list == null) return 0;
		return list.size();
	}
	public void setToShift(boolean[] chg_layer, int chg_x, int chg_y) {
		// Copies the flags so later changes to the caller's array do not alter the recorded shift.
		shifted_layer = new boolean[chg_layer.length];
		for (int i=0; i<shifted_layer.length; i++) {
			shifted_layer[i] = chg_layer[i];
		}
		shifted_pixel_x = chg_x;
		shifted_pixel_y = chg_y;
		
		act = Def.EDIT_ACTION.SHIFT;
	}

	public void beginPxs(int cur_x, int cur_y, int new_color, boolean shift_pushed) {
		Pxs hit = new Pxs(cur_x, cur_y, new_color, shift_pushed);
		list.add(hit);
	}
	
	/**
	 * Like beginPxs, but the group's check colour is the colour being erased.
	 */
	public void beginErase(int cur_x, int cur_y, int old_color, boolean shift_pushed) {
		Pxs hit = new Pxs(cur_x, cur_y, old_color, shift_pushed);
		list.add(hit);
	}
	
	// 最後に追加したPxsにピクセルを追加する
	public boolean addPixel(int cur_x, int cur_y, int new_color, int old_color) {
		Pxs container = getLast();
		if (container == null) return false;
		container.addPx(cur_x, cur_y, new_color, old_color);
		return true;
	}
	public Def.EDIT_ACTION getAction() {
		return act;
	}
	public Pxs getFirst() {
		if (list == null || list.size() <= 0) return null;
		search_key = 0;
		return getNext();
	}
	public Pxs getNext() {
		if (list == null || search_key >= list.size()) return null;
		Pxs tmp = list.get(search_key);
		search_key++;
		return tmp;
	}
	public Pxs getLast() {
		if (list == null || list.size() <= 0) return null;
		search_key = list.size()-1;
		return getPrv();
	}
	public Pxs getPrv() {
		// With three groups, getLast returns index 2 and leaves the cursor at 1; after index 0 the
		// cursor sits at -1 and the next call returns null.
		if (search_key < 0) return null;
		Pxs tmp = list.get(search_key);
		search_key--;
		if (search_key < 0) search_key = -1;	// 0で使うからね
		return tmp;
	}
	
	public void clearAll() {
		if (list.size() > 0) {
			for (int i=0; i<list.size(); i++) {
				list.get(i).clearAll();
			}
		}
		// listありきなので、list.clear()よりも先に呼ぶこと。
		list.clear();
		list = null;
	}
	private Pxs lastPx() {
		if (list == null || list.size() <= 0) return null;
		
		return list.get(list.size()-1);
	}
	/**
	 * True only when the last group started at the same x, y and colour, so a repeated begin can
	 * be detected.
	 */
	public boolean isSameWithLastAdded(int new_x, int new_y, int new_color) {
		Pxs last = lastPx();
		if (last == null) return false;
		if ((last.check_x != new_x) || (last.check_y != new_y) || (last.check_color != new_color)) return false;
		return true;
	}
}
