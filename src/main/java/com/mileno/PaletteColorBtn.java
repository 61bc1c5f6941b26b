/*
 * Holds a fixed-size array of palette buttons, each pairing a CheckBox with its colour and slot.
 * Remembers the last selected page and slot so the check mark can be restored when that page is
 * shown again. createBtn must fill a slot before its check state can change.
 */
package com.mileno;

import android.widget.CheckBox;

public class PaletteColorBtn {

  public final int OUTLINE_DESELECTED_COLOR = 0xFF656A6D;
  public final int OUTLINE_SELECTED_COLOR = 0xFFFFFFFF;

  private Btn[] btns = null;
  private int _page_num = -1;
  private int _idx_in_page_num = -1;

  public class Btn {

    public int idx = -1;
    public CheckBox btn = null;
    public int btn_color = 0;

    public Btn(int idx, int color, CheckBox btn) {
      this.idx = idx;
      this.btn = btn;
      this.btn_color = color;
    }

    public void setColor(int color) {
      this.btn_color = color;
    }

  }

  public PaletteColorBtn(int btn_num) {
    btns = new Btn[btn_num];
  }

  public int getButtonCount() {
    return btns.length;
  }

  public Btn getBtn(int idx) {
    return btns[idx];
  }

  public void createBtn(int idx, int color, CheckBox btn) {

    btns[idx] = new Btn(idx, color, btn);
  }

  public void setSelectedColor(int _page_num, int _idx) {
    // Invalid input keeps the previous selection.
    if (_idx < 0 || _idx >= btns.length || _page_num < 0) {
      return;
    }
    this._page_num = _page_num;
    _idx_in_page_num = _idx;
    setBtsCheck(_idx_in_page_num, true);
  }

  public void tryRepiarSelect(int iPageNum) {
    // Before any selection the saved page is -1, so no valid page matches and nothing is checked.
    if (_page_num != iPageNum) {
      return;
    }
    setBtsCheck(_idx_in_page_num, true);
  }

  public void allReset() {
    for (int i = 0; i < btns.length; i++) {
      setBtsCheck(i, false);
    }
  }

  public void setBtsCheck(int idx, boolean bCheck) {
    // Empty slots and slots without a CheckBox are skipped; idx itself must still be in range.
    if (btns[idx] == null || btns[idx].btn == null) {
      return;
    }
    btns[idx].btn.setChecked(bCheck);
  }

}
