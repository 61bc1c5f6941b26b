/*
 * Keeps an undo/redo history of up to MAX EditInst records, with current_act_idx marking the
 * latest applied one. A pixel edit is built in cur_edit between newBegin or newBeginErase and
 * endEdit, while actionEdit records a non-pixel action in one step. Both commit paths drop entries
 * above current_act_idx, append the new record, trim the oldest entry beyond MAX and move the
 * index to the new last entry.
 */
package com.data;

import com.config.Def;
import com.config.PxUtil;

import java.util.ArrayList;
import java.util.List;

public class EditList {
	/**
	 * With 12 entries stored, committing a 13th removes index 0, so that edit can no longer be
	 * undone.
	 */
	private int						MAX = 12;
	private List<EditInst> 			list = new ArrayList<EditInst>();
	private EditInst				cur_edit = null;
	/**
	 * -1 means nothing to undo; otherwise it is the entry undoEdit returns next.
	 */
	private int						current_act_idx = -1;
	
	public EditList() {
		resetAll();
	}
	public void resetAll() {
		cur_edit = null;
		current_act_idx = -1;
		list.clear();
	}
	
	public boolean isEdittingNow() {
		if (cur_edit == null) return false;
		else return true;
	}


	public void newBegin(int clayer, int x, int y, int new_color, boolean is_filling) {
		// Replaces any unfinished cur_edit without committing it.
		cur_edit = new EditInst(clayer);
		cur_edit.beginPxs(x, y, new_color, is_filling);
	}
	public boolean addEdit(int x, int y, int new_color, boolean is_filling) {
		if (cur_edit == null) return false;
		cur_edit.beginPxs(x, y, new_color, is_filling);
		return true;
	}
	public void newBeginErase(int clayer, int x, int y, int old_color, boolean is_filling) {
		cur_edit = new EditInst(clayer);
		cur_edit.beginErase(x, y, old_color, is_filling);
	}
	public boolean addErase(int x, int y, int old_color, boolean is_filling) {
		if (cur_edit == null) return false;
		cur_edit.beginErase(x, y, old_color, is_filling);
		return true;
	}
	public boolean add_Unconditionally(int x, int y, int new_color, int old_color) {
		if (cur_edit == null) return false;
		
		cur_edit.addPixel(x, y, new_color, old_color);
		return true;
	}
	/**
	 * Requires an open edit, since cur_edit is dereferenced directly.
	 */
	public boolean isSameWork(int x, int y, int new_color) {
		return cur_edit.isSameWithLastAdded(x, y, new_color);
	}
	/**
	 * addPixel's result is ignored, so true here only means an edit is open.
	 */
	public boolean add(int x, int y, int new_color, int old_color) {
		if (cur_edit == null) return false;
		
		cur_edit.addPixel(x, y, new_color, old_color);
		return true;
	}
	// cur_edit becomes null
	public boolean endEdit() {
		if (cur_edit == null) {
			PxUtil.logWarning("[INFO] current edit not set..");	// これは、編集の範囲外でペイント動作が実行されたことを教えている
			return false;
		}
		
		// listは（追加された順番という意味で）並んでいると助かる
		int		del_idx = list.size()-1;
		// Entries above the index were undone and are discarded; e.g. with 5 entries and index 2,
		// indices 4 then 3 are removed. At -1 everything was undone, so the list is cleared.
		if (current_act_idx < 0) {
			list.clear();
		} else {
			if (current_act_idx < del_idx) {
				while (del_idx > current_act_idx) {
					list.remove(del_idx);
					del_idx--;
				}
			}
		}
		
		list.add(cur_edit);
		if (list.size() > MAX) {
			PxUtil.log("[INFO] EditList:endEdit : remove one!");
			list.remove(0);
		}
		current_act_idx = list.size()-1;
		cur_edit = null;
		
		return true;
	}

	public boolean actionEdit_Shift(boolean[] chg_layer, int chg_x, int chg_y) {
		if ( !actionEdit(Def.EDIT_ACTION.SHIFT) ) return false;
		// actionEdit leaves current_act_idx on the SHIFT record it just appended, so the shift
		// data lands there.
		list.get(current_act_idx).setToShift(chg_layer, chg_x, chg_y);
		
		return true;
	}
	public boolean actionEdit(Def.EDIT_ACTION t_action) {
		// Fails instead of committing an open pixel edit.
		if (cur_edit != null) {
			PxUtil.logError("[FATAL ERROR] current edit should be null!");
			return false;
		}

		// listは（追加された順番という意味で）並んでいると助かる
		int		del_idx = list.size()-1;
		if (current_act_idx < 0) {
			list.clear();
		} else {
			if (current_act_idx < del_idx) {
				while (del_idx > current_act_idx) {
					list.remove(del_idx);
					del_idx--;
				}
			}
		}
		
		cur_edit = new EditInst(t_action);
		list.add(cur_edit);
		if (list.size() > MAX) {
			PxUtil.log("[INFO] EditList:endEdit : remove one!");
			list.remove(0);
		}
		current_act_idx = list.size()-1;
		cur_edit = null;
		
		return true;
	}
	public EditInst getCurrentEdit() {
		// Clearing cur_edit means endEdit will no longer commit the returned edit.
		EditInst rtn = cur_edit;
		cur_edit = null;
		return rtn;
	}
	public EditInst undoEdit() {
		if (current_act_idx < 0) return null;
		
		PxUtil.log("[INFO] EditList:undo index : " + current_act_idx);
		// E.g. with index 2, returns entry 2 and leaves index 1, so redoEdit then returns entry 2
		// again.
		EditInst tmp = list.get(current_act_idx);
		current_act_idx--;
		return tmp;
	}
	public EditInst redoEdit() {
		// Nothing to redo when the index already points at the last entry.
		if (current_act_idx >= list.size()-1) return null;
		current_act_idx++;
		PxUtil.log("[INFO] EditList:redoEdit index : " + current_act_idx);
		return list.get(current_act_idx);
	}
}
