/*
 * Lets the user enter a new canvas width and height and pick one of nine anchor toggles, then
 * passes the size and the anchor index to the editing activity's resize task. The starting size
 * comes from the static size array, which must be set before construction. Its aspect ratio drives
 * the linked mode: while the link box is checked, editing the focused field rewrites the other
 * one. Saving checks both numbers, applies the board's min and max limits only when act is
 * RESIZE_TO_CANVAS, and leaves the dialog open on any failure.
 */
package com.mileno;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.config.PxUtil;
import com.heatonhead.fingerart.pro.R;

public class ResizeCanvasDlg extends Dialog implements View.OnClickListener {

  /**
   * Read once in the constructor for the initial field text and the ratio; this dialog never
   * writes it back.
   */
  public static int[] size = {0, 0};
  /**
   * Width divided by height of the starting size; it is static, so each new dialog overwrites it.
   */
  private static float ratio = 1.0f;


  public enum ACT {
    NONE,
    RESIZE_TO_CANVAS
  }

  /**
   * Chooses whether saveTo enforces the work board's size limits.
   */
  public static ACT act = ACT.NONE;

  /**
   * Each id is cast to Button for the click listener; CheckBox and ToggleButton both extend
   * Button, so the casts hold.
   */
  private int[] btn_id_arr = new int[]{
      R.id.recandlg_save_btn,
      R.id.recandlg_cancel_btn,
      R.id.recandlg_connect_wh_check_id,

      R.id.recandlg_position_rt_id,
      R.id.recandlg_position_t_id,
      R.id.recandlg_position_lt_id,
      R.id.recandlg_position_r_id,
      R.id.recandlg_position_m_id,
      R.id.recandlg_position_l_id,
      R.id.recandlg_position_rb_id,
      R.id.recandlg_position_b_id,
      R.id.recandlg_position_lb_id,
  };

  /**
   * Mirrors the link check box; checkedChange refreshes it before each use.
   */
  boolean rate_checked = true;
  /**
   * Order matters: getArrangeType returns the position within this array.
   */
  private int[] check_position_id_arr = new int[]{
      R.id.recandlg_position_rt_id,
      R.id.recandlg_position_t_id,
      R.id.recandlg_position_lt_id,
      R.id.recandlg_position_r_id,
      R.id.recandlg_position_m_id,
      R.id.recandlg_position_l_id,
      R.id.recandlg_position_rb_id,
      R.id.recandlg_position_b_id,
      R.id.recandlg_position_lb_id,
  };


  Activity m_activity = null;

  public ResizeCanvasDlg(Activity activity, Context context) {
    super(context);
    m_activity = activity;
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.px_dot_resize_canvas_layout);
    for (int i = 0; i < btn_id_arr.length; i++) {
      Button btn = (Button) findViewById(btn_id_arr[i]);
      btn.setOnClickListener(this);
    }

    EditText w = (EditText) findViewById(R.id.recandlg_w_edit_id);
    w.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {


      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Also fires when code calls setText, which is why changedWidth and changedHeight check
        // focus first.
        changedWidth();
      }
    });
    EditText h = (EditText) findViewById(R.id.recandlg_h_edit_id);
    h.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        changedHeight();
      }
    });
    // size must hold the current dimensions here; for 300 by 200 the ratio is 1.5.
    ratio = (size[0] * 1.0f) / (size[1] * 1.0f);

    setSizeText();
    // Picks up the check box's initial state from the layout.
    checkedChange();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {

      case R.id.recandlg_save_btn: {
        okBtn();
        break;
      }

      case R.id.recandlg_cancel_btn: {
        closeDlg();
        break;
      }

      case R.id.recandlg_connect_wh_check_id: {
        // Reading the box first means that switching the link on at once recomputes the height
        // from the current width.
        checkedChange();
        if (rate_checked) {
          setNoFocusWidth();
        }
        break;
      }

      case R.id.recandlg_position_rt_id:
      case R.id.recandlg_position_t_id:
      case R.id.recandlg_position_lt_id:
      case R.id.recandlg_position_r_id:
      case R.id.recandlg_position_m_id:
      case R.id.recandlg_position_l_id:
      case R.id.recandlg_position_rb_id:
      case R.id.recandlg_position_b_id:
      case R.id.recandlg_position_lb_id: {
        changePosition(v.getId());
        break;
      }

      default: {
        break;
      }

    }
  }

  private void closeDlg() {
    dismiss();
  }

  private void okBtn() {
    if (saveTo() == false) {
      return;
    }
    closeDlg();
  }

  /**
   * Both parses report through the same ret_itg_arr[0] slot, so each value is read right after its
   * own call.
   */
  private boolean saveTo() {
    boolean error = false;
    int w = 0;
    int h = 0;

    if (PxUtil.getItgFromString(this, R.id.recandlg_w_edit_id) == false) {
      error = true;
    } else {
      w = PxUtil.ret_itg_arr[0];
    }

    if (PxUtil.getItgFromString(this, R.id.recandlg_h_edit_id) == false) {
      error = true;
    } else {
      h = PxUtil.ret_itg_arr[0];
    }

    // A failed parse leaves the value at 0, so this test also catches it; both kinds of error
    // share the generic alert below.
    if (w <= 0 || h <= 0) {
      error = true;
    } else {

      // Limit errors show their own alert and return at once, so the generic alert is skipped.
      if (act == ResizeCanvasDlg.ACT.RESIZE_TO_CANVAS) {
        if (w > PxWorkBoard.MAX_WIDTH) {
          PxUtil.alertDlg(
              m_activity,
              m_activity.getString(R.string.need_work_size),
              m_activity.getString(R.string.confirm_is_ok_str_id)
          );
          return false;
        }
        if (h > PxWorkBoard.MAX_HEIGHT) {
          PxUtil.alertDlg(
              m_activity,
              m_activity.getString(R.string.need_work_size),
              m_activity.getString(R.string.confirm_is_ok_str_id)
          );
          return false;
        }
        if (w < PxWorkBoard.MIN_WIDTH) {
          PxUtil.alertDlg(
              m_activity,
              m_activity.getString(R.string.need_work_size),
              m_activity.getString(R.string.confirm_is_ok_str_id)
          );
          return false;
        }
        if (h < PxWorkBoard.MIN_HEIGHT) {
          PxUtil.alertDlg(
              m_activity,
              m_activity.getString(R.string.need_work_size),
              m_activity.getString(R.string.confirm_is_ok_str_id)
          );
          return false;
        }
      }

    }

    if (error) {
      PxUtil.alertDlg(
          MileNoEditActivity.static_cls,
          MileNoEditActivity.static_cls.getString(R.string.size_fail_str_id),
          MileNoEditActivity.static_cls.getString(R.string.confirm_is_ok_str_id)
      );
      return false;
    }

    // Only a size that passed every check reaches the resize task, and okBtn closes the dialog
    // only after this returns true.
    saveToWork(w, h, getArrangeType());

    return true;
  }

  private void saveToWork(int w, int h, int arrange_type) {
    MileNoEditActivity.static_cls.saveWorkCanvasResizeTask(w, h, arrange_type);
  }

  private void setSizeText() {
    EditText w = (EditText) findViewById(R.id.recandlg_w_edit_id);
    w.setText("" + size[0]);
    EditText h = (EditText) findViewById(R.id.recandlg_h_edit_id);
    h.setText("" + size[1]);
  }


  private boolean checkedChange() {
    CheckBox rate = (CheckBox) findViewById(R.id.recandlg_connect_wh_check_id);
    rate_checked = rate.isChecked();
    return rate_checked;
  }

  private void setNoFocusWidth() {
    if (PxUtil.getItgFromString(this, R.id.recandlg_w_edit_id) == false) {
      return;
    }
    int new_w = PxUtil.ret_itg_arr[0];
    if (new_w <= 0) {
      return;
    }

    // Height follows width through the ratio, truncated: width 100 with ratio 1.5 gives height 66.
    int new_h = (int) (new_w / ratio);
    PxUtil.setStringToResource(this, R.id.recandlg_h_edit_id, "" + new_h);
  }

  private void changedWidth() {
    EditText ew = (EditText) findViewById(R.id.recandlg_w_edit_id);
    // Only the field the user is typing in drives the other one, so writing the height here does
    // not start changedHeight in return.
    if (ew.isFocused() == false) {
      return;
    }
    if (checkedChange() == false) {
      return;
    }

    if (PxUtil.getItgFromString(this, R.id.recandlg_w_edit_id) == false) {
      return;
    }
    int new_w = PxUtil.ret_itg_arr[0];
    if (new_w <= 0) {
      return;
    }

    int new_h = (int) (new_w / ratio);
    PxUtil.setStringToResource(this, R.id.recandlg_h_edit_id, "" + new_h);
  }

  private void changedHeight() {

    EditText eh = (EditText) findViewById(R.id.recandlg_h_edit_id);
    if (eh.isFocused() == false) {
      return;
    }
    if (checkedChange() == false) {
      return;
    }

    if (PxUtil.getItgFromString(this, R.id.recandlg_h_edit_id) == false) {
      return;
    }
    int new_h = PxUtil.ret_itg_arr[0];
    if (new_h <= 0) {
      return;
    }

    // Width is height times ratio, truncated: height 40 with ratio 1.5 gives width 60.
    int new_w = (int) (new_h * ratio);
    PxUtil.setStringToResource(this, R.id.recandlg_w_edit_id, "" + new_w);
  }

  /**
   * Works as a radio group: it checks the tapped toggle and clears the other eight, and it
   * re-checks the tapped one if the tap had just cleared it.
   */
  private void changePosition(int id) {
    for (int i = 0; i < check_position_id_arr.length; i++) {
      ToggleButton tb = (ToggleButton) findViewById(check_position_id_arr[i]);
      tb.setChecked(id == check_position_id_arr[i]);
    }
  }


  /**
   * Returns the index of the first checked toggle; when none is checked it falls back to the entry
   * at index 4.
   */
  private int getArrangeType() {
    for (int i = 0; i < check_position_id_arr.length; i++) {
      ToggleButton tb = (ToggleButton) findViewById(check_position_id_arr[i]);
      if (tb.isChecked()) {
        return i;
      }
    }
    return 4;
  }


}
