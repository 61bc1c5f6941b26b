/*
 * Runs the pixel-art editor for the work held in MileNoWorkClipboard.work_data. Listeners set
 * MileNoConfig.editor_mode through changeUIForSelectedMode, and the inner workBoard view uses that
 * mode to send each touch to drawing, erasing, filling, colour picking, rectangle selection, shape
 * or shift code. That code edits PxWorkBoard and records undo steps in edit_list. After pixel
 * changes the view rebuilds its cached board_bmp from the layers and redraws. Slow jobs such as
 * the first build, saves, exports, resizes and palette files are chosen by task_act and run by
 * BuildDataForWorkTask. While task_act is not NONE every listener ignores input, and static entry
 * points reach the live editor through static_cls.
 */
package com.mileno;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import com.MisaNo.ColorEditor;
import com.MisaNo.PaletteSelectDlg;
import com.MisaNo.RLTop;
import com.MisaNo.SelectUserPaletteForSaveDlg;
import com.MisaNo.VerificationClipboardJSonActivity;
import com.config.ActionPointManager;
import com.config.BackToAct;
import com.config.Def;
import com.config.MileNoConfig;
import com.config.PinchAction;
import com.config.PxUtil;
import com.data.EditInst;
import com.data.EditList;
import com.data.MileNoWorkClipboard;
import com.data.MileNoWorkInst;
import com.data.PaletteDB;
import com.data.ProjectDirList;
import com.data.PxPallete;
import com.data.PxTrueColorPalette;
import com.evtatia.tools.EtcUtil;
import com.evtatia.tools.FileUtil;
import com.evtatia.tools.ImagePostToSNS;
import com.evtatia.tools.log;
import com.frame.project.CFillColorFaster;
import com.frame.project.MileNoFrameActivity;
import com.heatonhead.fingerart.pro.R;
import com.mileno.maintop.AP_NeedProDlg;
import com.mileno.maintop.MileNoStartActivity;
import com.mileno.maintop.NeedProDlg;
import com.mileno.maintop.PurchaseDlg;
import com.mileno.maintop.Rating;
import com.mileno.maintop.RefAD;
import com.mileno.maintop.RefIAP;
import com.mileno.maintop.RefUtility;
import google.play.iap.pack.GoogleIAP;

/**
 * Editor screen for one work held in MileNoWorkClipboard.work_data; onCreate sends the user to
 * VerificationClipboardJSonActivity when that data is null.
 */
/**
 * Editor screen for the dot-art work board. Mode switches, layer clearing and layer merging all go
 * through here, and each one resets the edit history so undo cannot reach state from before the
 * change.
 */
// basic finish activity: BACK &Finish event with data sync, Data Delete, Data NO-SAVE EXIT
public class MileNoEditActivity extends Activity {
	/**
	 * Set in onCreate and never cleared here; the static helpers below dereference it, so they
	 * must only run after an instance has been created.
	 */
    // for sub class UI reference
    public static MileNoEditActivity static_cls = null;
    /**
     * Request code for the gallery picker. getLayerFromGallery, onActivityResult and
     * receiveResultForGallery all use the literal 2099, so these values must stay equal for a
     * picked image to reach refImageFromGallery.
     */
    private static final int REQCODE_LAYER_FROM_GALLERY = 2099;
    /**
     * Left and top board pixel of the crop rectangle, together with the next field.
     * curWorkCanvasCropTask writes them on the UI thread just before the crop task starts, and
     * cropCanvasCurWorkInBackground reads them on the worker thread.
     */
    private int resize_bmp_left;
    private int resize_bmp_top;
    /**
     * onCreate gives every id here mClickListener through a cast to Button, so each id must name a
     * Button or a subclass, such as the opacity check box, that exists in the layout; otherwise
     * onCreate throws. The two shape check boxes are left out because they may be absent, and
     * onCreate wires them separately after a null test.
     */
    private final int[] btn_arr = {R.id.pxdotedit_backto_topmenu_btn_id, R.id.pxdotedit_topmenu_scale_up_btn_id,
            R.id.pxdotedit_topmenu_scale_down_btn_id, R.id.pxdotedit_lowleft_preview_scale_up_btn_id,
            R.id.pxdotedit_lowleft_preview_scale_down_btn_id, R.id.pxdotedit_move_btn_id,
            R.id.pxdotedit_fill_color_btn_id, R.id.pxdotedit_eraser_id, R.id.pxdotedit_color_sample_id,
            R.id.pxdotedit_flip_h_btn_id, R.id.pxdotedit_flip_v_btn_id, R.id.pxdotedit_side_toolbar_id,
            R.id.pxdotedit_center_object_btn_id, R.id.pxdotedit_mirror_btn_id, R.id.pxdotedit_toggle_preview_btn_id,
            R.id.pxdotedit_toggle_work_grid_btn_id, R.id.pxdotedit_color_picker_lowright_cancel_id,
            R.id.pxdotedit_color_picker_lowright_select_id, R.id.pxdotedit_color_pick_from_board_id,
            R.id.pxdotedit_color_picker_transparent_id, R.id.pxdotedit_color_picker_forground_color_id,
            R.id.pxdotedit_color_next_btn_id, R.id.pxdotedit_color_prv_btn_id, R.id.pxdotedit_undo_btn_id,
            R.id.pxdotedit_redo_btn_id, R.id.pxdotedit_open_color_picker_btn_id, R.id.pxdotedit_background_color_id,
            R.id.pxdotedit_toggle_custom_palette_btn_id, R.id.pxdotedit_clear_all_id, R.id.pxdotedit_crop_id,
            R.id.pxdotedit_copy_to_clipboard_id, R.id.pxdotedit_paste_from_clipboard_id,
            R.id.pxdotedit_bottom_left_ok_btn_id, R.id.pxdotedit_bottom_left_cancel_btn_id, R.id.pxdotedit_brush_id,
            R.id.opa_check_btn_id, R.id.pxdotedit_shape, R.id.pxdotedit_rectangle_draw, R.id.pxdotedit_circle_draw,
            R.id.pxdotedit_triangle_draw, R.id.pxdotedit_line_draw, R.id.pxdotedit_polygon_draw,
            R.id.pxdotedit_shape_cancel_btn_id, R.id.pxdotedit_shape_settle_btn_id, R.id.run_layer_pop_btn,
            R.id.pxdotedit_img_shift_btn, R.id.layer_shif_cancel_btn, R.id.layer_shif_ok_btn,
            R.id.layer_shift_control_right_btn, R.id.layer_shift_control_left_btn, R.id.layer_shift_control_up_btn,
            R.id.layer_shift_control_down_btn, R.id.back_preview, R.id.front_preview, R.id.back_preview_check_btn,
            R.id.frontpreview_check_btn};
    /**
     * Only the top-menu zoom-in button is listed for long presses.
     */
    // long click
    private final int[] long_btn_arr = {R.id.pxdotedit_topmenu_scale_up_btn_id};
    /**
     * Colour sample swatch. changeCurrentColorSampleView looks it up on its first call and reuses
     * it afterwards.
     */
    private View v_color_sample = null;
    /**
     * Title text of the top menu, looked up once in onCreate.
     */
    private TextView tv_topmenu = null;
    /**
     * Read-outs for the selection's x, y, width and height in board pixels. Crop and clipboard
     * touch handlers fill them when a finger lifts, and each mode start clears them.
     */
    private TextView tv_select_x = null;
    private TextView tv_select_y = null;
    private TextView tv_select_w = null;
    private TextView tv_select_h = null;
    //-------------------
    private workBoard canvas_view = null;
    /**
     * At most one progress dialog exists at a time: showProgBar dismisses the current one before
     * it creates another, and dismissProgBar nulls the field after dismissing.
     */
    private PxProgressDlg m_wait_progress_dlg = null;
    /**
     * Current task, logged by every listener. NONE means nothing is running.
     */
    // current background task action
    private TASK_ACT task_act = TASK_ACT.NONE;
    /**
     * Target width and height in board pixels, shared by resized PNG export, image resize, canvas
     * resize and crop. Each starter writes both entries right before it executes its task, and the
     * background step reads them, so only one of these tasks may run at a time.
     */
    private int[] resize_bmp_size = {0, 0};
    /**
     * Arrangement code passed on to PxWorkBoard.resizeCanvas. saveWorkCanvasResizeTask overwrites
     * it before every canvas resize, so the starting value is only a default.
     */
    private int resize_canvas_arrange_type = 4;
    /**
     * True when CROP or a clipboard mode turned the work grid on only for the selection. The next
     * switch to WORK turns the grid off again and clears this flag, so a grid the user had
     * switched on stays as it was.
     */
    private boolean _show_work_board_grid_revert = false;
    // for Undo / Redo / History operation
	////////////////////////////////////////////////////////////////////////
	//
	// 保有するライブラリオブジェクト
	//
	////////////////////////////////////////////////////////////////////////
	//------[ ITEM FOR STATUS VALUE & DATA ]---------------------------------------------------------------------------------------
    private EditList edit_list = null;
    /**
     * Limits backgroundSave to one save per stay in the background: onPause and onStop both call
     * it, and the second call sees the flag. onResume clears it, and the certification exit dialog
     * sets it so that nothing is saved while the process ends.
     */
    private boolean _did_backup = false;
    /**
     * Bitmap decoded from the gallery. It is held only while refImageFromGallery scales it and
     * hands it to a RefBmp, and it is nulled once the RefBmp owns it.
     */
    private Bitmap m_from_gallery_bmp = null;
	/**
	 * クリップボード関係の作業構造体.
	 */
    public EditClipBoard edit_clip_board = null;
    // for custom palette
    public EditCustomPalette edit_custom_palette = null;
	/**
	 * 範囲選択領域構造体.
	 */
    public SelectRegion select_region = null;
    /**
     * Brush shared through DotBrush.static_this, so its type and size carry over when the activity
     * is created again; resetAllView decides whether to reuse it.
     */
    public DotBrush dot_brush = null;
    /**
     * Eraser shared in the same way through DotEraser.static_this.
     */
    public DotEraser dot_eraser = null;
    /**
     * Shape tool state. onCreate creates it fresh, and the shape touch and draw code reads it.
     */
    public ShapeWork shape_work = null;
    /**
     * Null when the layout lacks the check box; every use tests for null first.
     */
    private CheckBox shape_fill_chekck_box = null;
    private CheckBox shape_square_check_box = null;
    /**
     * Corner radius input for rounded rectangles. drawShapeRect parses it only on API 21 and
     * above, and setToShape shows it only for RECTANGLE.
     */
    private EditText shape_round_size_edit = null;
    /**
     * Fill flag read by the rectangle, circle, triangle and polygon renderers. changedFillShape
     * copies it from the check box, and setToShape resets it through the box for each new shape.
     */
    private boolean is_shape_fill = false;
    // for edit layer preview
    private LayerPreView layer_preview = null;
    /**
     * Makes sure the work board is built only on the first focus gain: onWindowFocusChanged flips
     * it to Already before it starts the load task. selectedPaletteSet also reads it to tell
     * whether the palette buttons exist yet.
     */
    private EnvState _create_environment_state = EnvState.MakeOnceWorboard;
    /**
     * Elapsed-realtime stamp of the last top toast that was shown; setTryToastTop drops any
     * request that comes within 1000 ms of it.
     */
    private long mLastShowToastTime_top;
    /**
     * Long-press handler for the ids in long_btn_arr. Every path returns true, so a long press on
     * a registered button is consumed and the click listener does not also run for it.
     */
    View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            PxUtil.log(" TASK_ACT_DRAW ::: Button.OnLongClickListener mLongClickListener :: " + String.valueOf(MileNoEditActivity.this.task_act));
            // Ignored while a background task runs, as in every listener here.
            if (MileNoEditActivity.this.isNoEditState()) {
                return true;
            }
            switch (v.getId()) {
            }
            return true;
        }
    };
    /**
     * Click handler for btn_arr and the two shape check boxes. It dispatches on the view id, every
     * case returns at once, and clicks are dropped while task_act is not NONE.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PxUtil.log(" TASK_ACT_DRAW ::: Button.OnClickListener mClickListener :: " + String.valueOf(MileNoEditActivity.this.task_act));
            if (MileNoEditActivity.this.isNoEditState()) {
                return;
            }
            switch (v.getId()) {
                // The back and front preview buttons open the reference image dialog for slot 0
                // and slot 1; their check boxes switch whether the loaded image is shown.
                case R.id.back_preview:
                    MileNoEditActivity.this.framePreview(v.getId());
                    return;
                case R.id.back_preview_check_btn:
                    MileNoEditActivity.this.framePreviewCheckBtn(v.getId());
                    return;
                // Fill check box: its new checked state is copied into is_shape_fill and the board
                // is redrawn so the shape preview follows.
                case R.id.filled_shape_check:
                    MileNoEditActivity.this.changedFillShape(true);
                    return;
                case R.id.front_preview:
                    MileNoEditActivity.this.framePreview(v.getId());
                    return;
                case R.id.frontpreview_check_btn:
                    MileNoEditActivity.this.framePreviewCheckBtn(v.getId());
                    return;
                case R.id.layer_shif_cancel_btn:
                    MileNoEditActivity.this.cancelShift();
                    return;
                case R.id.layer_shif_ok_btn:
                    MileNoEditActivity.this.okShift();
                    return;
                case R.id.layer_shift_control_down_btn:
                case R.id.layer_shift_control_left_btn:
                case R.id.layer_shift_control_right_btn:
                case R.id.layer_shift_control_up_btn:
                    MileNoEditActivity.this.moveShift(v.getId());
                    return;
                // The check box has already toggled by the time onClick runs, so isChecked gives
                // the new state.
                case R.id.opa_check_btn_id:
                    MileNoEditActivity.this.toggleOpacityCheckButton(((CheckBox) MileNoEditActivity.this.findViewById(R.id.opa_check_btn_id)).isChecked());
                    return;
                // Enters COLOR_PICKER with the Background_Color sub-mode, so the picked colour
                // becomes the background.
                case R.id.pxdotedit_background_color_id:
                    MileNoEditActivity.this.changeBackgroundColor();
                    return;
                case R.id.pxdotedit_backto_topmenu_btn_id:
                    MileNoEditActivity.this.backToTop();
                    return;
                case R.id.pxdotedit_bottom_left_cancel_btn_id:
                    // The bottom-left cancel and OK buttons are shared by crop and both clipboard
                    // steps, so the current editor mode decides which handler runs. In any other
                    // mode the press does nothing.
                    if (MileNoConfig.editor_mode == Def.EDWIN_MODE.CROP) {
                        MileNoEditActivity.this.cancelCrop();
                        return;
                    } else if (MileNoConfig.editor_mode == Def.EDWIN_MODE.SET_CLIP_SRC_RECT) {
                        MileNoEditActivity.this.cancelCopyToClibboard();
                        return;
                    } else if (MileNoConfig.editor_mode == Def.EDWIN_MODE.SET_CLIP_TAR_RECT) {
                        MileNoEditActivity.this.cancelPasteToClipboard();
                        return;
                    } else {
                        return;
                    }
                case R.id.pxdotedit_bottom_left_ok_btn_id:
                    if (MileNoConfig.editor_mode == Def.EDWIN_MODE.CROP) {
                        MileNoEditActivity.this.tryToCrop();
                        return;
                    } else if (MileNoConfig.editor_mode == Def.EDWIN_MODE.SET_CLIP_SRC_RECT) {
                        MileNoEditActivity.this.CopyToClibboardNow();
                        return;
                    } else if (MileNoConfig.editor_mode == Def.EDWIN_MODE.SET_CLIP_TAR_RECT) {
                        MileNoEditActivity.this.PasteFromClipboardNow();
                        return;
                    } else {
                        return;
                    }
                // The brush button opens the eraser dialog while erasing and the brush dialog in
                // every other mode.
                case R.id.pxdotedit_brush_id:
                    if (MileNoConfig.editor_mode == Def.EDWIN_MODE.ERASE) {
                        MileNoEditActivity.this.changeEraserDlg();
                        return;
                    } else {
                        MileNoEditActivity.this.selectBrushDlg();
                        return;
                    }
                case R.id.pxdotedit_center_object_btn_id:
                    MileNoEditActivity.this.centerToObject();
                    return;
                case R.id.pxdotedit_circle_draw:
                    MileNoEditActivity.this.setToShape(ShapeWork.SHAPE.CIRCLE);
                    return;
                case R.id.pxdotedit_clear_all_id:
                    MileNoEditActivity.this.clearAllWorkBoard();
                    return;
                case R.id.pxdotedit_color_next_btn_id:
                    MileNoEditActivity.this.goNextPallete();
                    return;
                case R.id.pxdotedit_color_pick_from_board_id:
                    MileNoEditActivity.this.selectSpoide();
                    return;
                // In the background picker this button takes the current drawing colour as the
                // background colour.
                case R.id.pxdotedit_color_picker_forground_color_id:
                    MileNoEditActivity.this.colorPickerBg(MileNoColor.getCurColor());
                    return;
                case R.id.pxdotedit_color_picker_lowright_cancel_id:
                    MileNoEditActivity.this.colorPickerCancel();
                    return;
                case R.id.pxdotedit_color_picker_lowright_select_id:
                    MileNoEditActivity.this.colorPickerOk();
                    return;
                // 0 is fully transparent ARGB. drawWorkBoard treats a background of 0 as no
                // background and shows the checker base under the pixels instead.
                case R.id.pxdotedit_color_picker_transparent_id:
                    MileNoEditActivity.this.colorPickerBg(0);
                    return;
                case R.id.pxdotedit_color_prv_btn_id:
                    MileNoEditActivity.this.goPrvPallete();
                    return;
                case R.id.pxdotedit_color_sample_id:
                    MileNoEditActivity.this.selectWork();
                    return;
                case R.id.pxdotedit_copy_to_clipboard_id:
                    // Free users go through AP_needProversionDlg with a cost of one action point,
                    // and the callback runs startToClipboard only if the dialog lets the feature
                    // go ahead. Pro users start at once.
                    if (MileNoConfig.GetThisProVersion(MileNoEditActivity.this.getBaseContext()) != MileNoConfig.PRO_STATE.YES) {
                        MileNoEditActivity.this.AP_needProversionDlg(MileNoEditActivity.this.getString(R.string.pro_copy_to_clipboard), 1, new CALLBACK_PROPACK_FEATURE() {
                            @Override
                            public void process() {
                                MileNoEditActivity.this.startToClipboard();
                            }
                        });
                        return;
                    } else {
                        MileNoEditActivity.this.startToClipboard();
                        return;
                    }
                case R.id.pxdotedit_crop_id:
                    MileNoEditActivity.this.startToCrop();
                    return;
                case R.id.pxdotedit_eraser_id:
                    MileNoEditActivity.this.selectEraser();
                    return;
                case R.id.pxdotedit_fill_color_btn_id:
                    MileNoEditActivity.this.selectfillColor();
                    return;
                case R.id.pxdotedit_flip_h_btn_id:
                    MileNoEditActivity.this.flipCanvasHorizontal();
                    return;
                case R.id.pxdotedit_flip_v_btn_id:
                    MileNoEditActivity.this.flipCanvasVertical();
                    return;
                case R.id.pxdotedit_img_shift_btn:
                    MileNoEditActivity.this.ImageShift();
                    return;
                case R.id.pxdotedit_line_draw:
                    MileNoEditActivity.this.setToShape(ShapeWork.SHAPE.LINE);
                    return;
                case R.id.pxdotedit_lowleft_preview_scale_down_btn_id:
                    MileNoEditActivity.this.editPreviewScale(false);
                    return;
                case R.id.pxdotedit_lowleft_preview_scale_up_btn_id:
                    MileNoEditActivity.this.editPreviewScale(true);
                    return;
                case R.id.pxdotedit_mirror_btn_id:
                    MileNoEditActivity.this.toggleWorkMirror();
                    return;
                case R.id.pxdotedit_move_btn_id:
                    MileNoEditActivity.this.selectMove();
                    return;
                case R.id.pxdotedit_open_color_picker_btn_id:
                    // Opens the colour editor seeded with the current colour; -1 means no palette
                    // button is being edited, so the result only changes the drawing colour.
                    MileNoEditActivity.this.runColorEditor(ColorEditor.ACT.COLOR_PICKER_BTN_OF_TOP_MENU_BAR, MileNoColor.getCurColor(), -1);
                    return;
                case R.id.pxdotedit_paste_from_clipboard_id:
                    // Pasting first needs clipboard data. Only when data exists does the pro or
                    // action-point check run, so an empty clipboard never costs points.
                    if (!MileNoEditActivity.this.edit_clip_board.DoesExitData()) {
                        MileNoEditActivity.this.showNeedClipboardData();
                        return;
                    } else if (MileNoConfig.GetThisProVersion(MileNoEditActivity.this.getBaseContext()) != MileNoConfig.PRO_STATE.YES) {
                        MileNoEditActivity.this.AP_needProversionDlg(MileNoEditActivity.this.getString(R.string.pro_paste_from_clipboard), 1, new CALLBACK_PROPACK_FEATURE() {
                            @Override
                            public void process() {
                                MileNoEditActivity.this.tryPasteDlg();
                            }
                        });
                        return;
                    } else {
                        MileNoEditActivity.this.tryPasteDlg();
                        return;
                    }
                case R.id.pxdotedit_polygon_draw:
                    MileNoEditActivity.this.setToShape(ShapeWork.SHAPE.POLYGON);
                    return;
                case R.id.pxdotedit_rectangle_draw:
                    MileNoEditActivity.this.setToShape(ShapeWork.SHAPE.RECTANGLE);
                    return;
                case R.id.pxdotedit_redo_btn_id:
                    MileNoEditActivity.this.redoRun();
                    return;
                case R.id.pxdotedit_shape:
                    MileNoEditActivity.this.toggleShapeBarVisible();
                    return;
                case R.id.pxdotedit_shape_cancel_btn_id:
                    MileNoEditActivity.this.cancelShape();
                    return;
                case R.id.pxdotedit_shape_settle_btn_id:
                    MileNoEditActivity.this.settleShape();
                    return;
                case R.id.pxdotedit_side_toolbar_id:
                    MileNoEditActivity.this.toggleSideBarVisible();
                    return;
                case R.id.pxdotedit_toggle_custom_palette_btn_id:
                    MileNoEditActivity.this.toggleCustomPaletteVisible();
                    return;
                case R.id.pxdotedit_toggle_preview_btn_id:
                    MileNoEditActivity.this.togglePreview();
                    return;
                case R.id.pxdotedit_toggle_work_grid_btn_id:
                    MileNoEditActivity.this.toggleWorkGrid();
                    return;
                case R.id.pxdotedit_topmenu_scale_down_btn_id:
                    // The top menu zoom steps by 3.0, while pinch zoom on the board steps by 1.0.
                    MileNoEditActivity.this.editViewScale(false, 3.0f);
                    return;
                case R.id.pxdotedit_topmenu_scale_up_btn_id:
                    MileNoEditActivity.this.editViewScale(true, 3.0f);
                    return;
                case R.id.pxdotedit_triangle_draw:
                    MileNoEditActivity.this.setToShape(ShapeWork.SHAPE.TRIANGLE);
                    return;
                case R.id.pxdotedit_undo_btn_id:
                    MileNoEditActivity.this.undoRun();
                    return;
                case R.id.run_layer_pop_btn:
                    // Opens the layer dialog for the layer currently being edited.
                    MileNoEditActivity.this.showEditLayerDlg(PxWorkBoard.GetCurrentLayerIndex());
                    return;
                case R.id.square_shape_check:
                    MileNoEditActivity.this.changedSquareShape(true);
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Long press on a custom palette slot. When SetCurIdx accepts the view id, the tool dialog
     * opens for that slot. It always returns true, so no click follows the press.
     */
    View.OnLongClickListener custom_palette_long_listener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (MileNoEditActivity.this.isNoEditState()) {
                return true;
            }
            if (MileNoEditActivity.this.edit_custom_palette.SetCurIdx(v.getId())) {
                MileNoEditActivity.this.showToolDlg();
            }
            return true;
        }
    };
    /**
     * Short tap on a custom palette slot, handled by selectCustomPaletteColor; it is ignored while
     * a task runs.
     */
    View.OnClickListener custom_palette_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (MileNoEditActivity.this.isNoEditState()) {
                return;
            }
            MileNoEditActivity.this.selectCustomPaletteColor(v.getId());
        }
    };
    /**
     * Last opacity slider position, in percent. It starts fully opaque.
     */
    // for seek bar
    private int m_old_opa_progress = 100;
    /**
     * Right-side custom palette container, looked up lazily by showCustomPalette.
     */
    private View _custom16_right_side = null;
    ///////////////////////////////////////////////////////////////////////////////
    private int pp_page_num = 0;
    /**
     * Gradient stops for each palette page, indexed by pp_page_num. Page 0 runs from black through
     * grey to white, and the others run from a start colour through a hue to white. All three
     * arrays must keep the same length, seven, as the page count.
     */
	// gradient start / middle / end colors of each palette page (indexed by page number - 1)
    private int[] pp_page_start_color = {Color.argb(255, 0, 0, 0), Color.argb(255, 0, 0, 0), Color.argb(255, 255, 0, 0),
            Color.argb(255, 0, 0, 0), Color.argb(255, 0, 255, 0), Color.argb(255, 0, 0, 0), Color.argb(255, 0, 0, 255)};
    /**
     * trueColorPrvPallete and trueColorNextPallete count pages as the start array's length plus
     * one, so seven entries give pages 0 to 7. Page 0 comes from the user palette, and
     * setPaletteForPro reads entry pp_page_num − 1 of all three arrays for the other pages.
     */
    private int[] pp_page_middle_color = {Color.argb(255, 191, 191, 191), Color.argb(255, 255, 0, 0),
            Color.argb(255, 255, 255, 0), Color.argb(255, 0, 255, 0), Color.argb(255, 0, 255, 255),
            Color.argb(255, 0, 0, 255), Color.argb(255, 255, 0, 255)};
    /**
     * Every end stop is white, so every generated page ends in white.
     */
    private int[] pp_page_end_color = {Color.argb(255, 255, 255, 255), Color.argb(255, 255, 255, 255),
            Color.argb(255, 255, 255, 255), Color.argb(255, 255, 255, 255), Color.argb(255, 255, 255, 255),
            Color.argb(255, 255, 255, 255), Color.argb(255, 255, 255, 255)};
	// 사용자 색상
    private PaletteColorBtn _palette_btns = null;
	// =======================================================
	// 
	//		フィル
	//
	// =======================================================
    CFillColorFaster fill_color_faster = null;
    /**
     * Last top toast. It is cancelled before a new one is shown, so top toasts never stack.
     */
    private Toast mLastToast_top = null;
    /**
     * The edit-palette tip shows at most once per activity instance, on the first top-palette tap
     * where the page can be edited.
     */
    private boolean _show_tip_once_top_color = true;
    /**
     * Tap on a top palette button. makeTopColorButtons sets each button's id to its index on the
     * page, so the id serves both to mark the selection and to look up the colour.
     */
    View.OnClickListener top_color_button_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PxUtil.log("---------[ top_color_button_listener ]-------" + v.getId());
            PxUtil.log(" TASK_ACT_DRAW ::: Button.OnClickListener top_color_button_listener :: " + String.valueOf(MileNoEditActivity.this.task_act));
            if (MileNoEditActivity.this.isNoEditState()) {
                return;
            }
            int id = v.getId();
            // Ignores views whose id lies outside the button range.
            if (id >= 0 && id < MileNoEditActivity.this._palette_btns.getButtonCount()) {
                MileNoEditActivity.this._palette_btns.allReset();
                MileNoEditActivity.this._palette_btns.setSelectedColor(MileNoEditActivity.this.pp_page_num, id);
                // In the background sub-mode the tapped colour becomes the background and the
                // sub-mode ends. Otherwise it becomes the drawing colour.
                if (MileNoConfig.editor_sub_mode == Def.EDWIN_SUB_MODE.Background_Color) {
                    MileNoConfig.editor_sub_mode = Def.EDWIN_SUB_MODE.None;
                    MileNoEditActivity.this.setBackgroundColorSampleView(MileNoColor.ConvertIndexToColor(id));
                } else {
                    // For index works the global palette index is page × buttons per page +
                    // button; with 64 buttons, page 2 button 5 gives 133.
                    if (MileNoWorkClipboard.work_data.isIndexColor()) {
                        // palette index across pages: page * buttons per page + button
                        MileNoColor.setCurColorIdx(id, MileNoEditActivity.this.pp_page_num * MileNoEditActivity.this._palette_btns.getButtonCount() + id);
                    } else {
                        // True colour works keep no global index, so -1 is stored.
                        MileNoColor.setCurColorIdx(id, -1);
                    }
                    // Saved at once so that the chosen colour survives leaving the editor.
                    MileNoColor.save(MileNoEditActivity.this.getBaseContext());
                    MileNoEditActivity.this.changeCurrentColorSampleView();
                }
                if (!MileNoWorkClipboard.work_data.isIndexColor()) {
                    // On a true colour page from 1 up that the work has not used yet, tapping one
                    // of the first 32 buttons rebuilds the page through AIPaletteSelect around the
                    // new colour.
                    if (!MileNoWorkClipboard.work_data.isUsedTrueColorPage(MileNoEditActivity.this.pp_page_num) && MileNoEditActivity.this.pp_page_num >= 1 && id < 32) {
                        MileNoEditActivity.this.AIPaletteSelect();
                    }
                    MileNoConfig.setColorOpacityPercent(MileNoConfig.getColorOpacityPercent());
                }
                // Every palette tap ends in WORK mode, so it also leaves eraser, fill or picker
                // modes.
                MileNoEditActivity.this.changeUIForSelectedMode(Def.EDWIN_MODE.WORK);
                if (MileNoEditActivity.this._show_tip_once_top_color && MileNoEditActivity.this.IsEnableToEditThisColorOfPalette()) {
                    MileNoEditActivity.this._show_tip_once_top_color = false;
                    MileNoEditActivity.this.setTryToastTop(MileNoEditActivity.this.getString(R.string.edit_palette_tip));
                }
            }
        }
    };
    /**
     * Page-relative index of the top palette button whose colour is being edited, or -1. The long
     * press sets it. colorPickerOk, setColorByColorEditor and spoideOk use it, set it back to -1,
     * and treat a negative value as an error that changes nothing.
     */
    private int m_cur_edit_index_palette_idx = -1;

    /**
     * Chosen background action for BuildDataForWorkTask; it is set before the task starts and
     * reset to NONE when a save or delete fails.
     */
    //--------------------------------------------------------
    //! 非同期タスク、処理　一覧
    public enum TASK_ACT {
        NONE,
        /**
         * Set by onWindowFocusChanged; BuildDataForWorkTask then posts makeWorkInBackground.
         */
        LOAD,
        SAVE,
        DELETE_EXIT,
        SAVE_EXIT,
        SAVE_AS_EXIT,
        SAVE_BMP,
        SAVE_RESIZE_BMP,
        SAVE_AND_SHARE_BMP,
        RESIZE_WORK,
        RESIZE_CANVAS,
        CROP_CANVAS,
        SAVE_PALETTE,
        DELETE_PALETTE,
        /**
         * Set while the no-save exit runs. BuildDataForWorkTask never handles it; it only keeps
         * input blocked through isNoEditState.
         */
        NO_SAVE_EXIT,
        /**
         * Set while the gallery picker is open and cleared by receiveResultForGallery; like
         * NO_SAVE_EXIT it only blocks input.
         */
        LAYER_FROM_GALLERY
    }

    /**
     * Whether the work board still has to be built once (MakeOnceWorboard) or has already been
     * built (Already).
     */
	//------[ define ]-------------------------------------------------
    private enum EnvState {
        MakeOnceWorboard,
        Already
    }

	/**
	 * Action run after the user gets the pro feature from the pro-version dialog.
	 */
    // callback run once a pro feature is allowed
    interface CALLBACK_PROPACK_FEATURE {
        /**
         * Runs the gated feature once access comes from the purchase state or from action points.
         */
        void process();
    }
	
	/**
	 * Static entry used by the export size dialog. It relies on static_cls pointing at the live
	 * editor.
	 */
	static public void saveBmpWithSize(int w, int h)
	{	
		static_cls.saveResizeBmpTaskRun(w, h);
	}
	
	static public void gotoBackActivity()
	{
		static_cls.goBackActivity();
	}
	/**
	 * Static entry for deleting a user palette. deletePaletteNow looks the value up as a uid,
	 * whatever the parameter name says.
	 */
	static public void deletePalette(String pref_name)
	{
		static_cls.deletePaletteNow(pref_name);
	}
	
	/**
	 * Leaves the editor. Any progress dialog is dismissed first because the activity is about to
	 * finish, then bitmaps and history are freed and Rating's save count goes up.
	 */
	public void goBackActivity()
	{
    	if (m_wait_progress_dlg != null)
    	{
    		m_wait_progress_dlg.dismiss();
    		m_wait_progress_dlg = null;
    	}
    	releaseMemory();
    	Rating.IncreaseCount_Save(this);
    		  
	    // The return target comes from the page recorded by BackToAct. For any other value no
	    // activity is started and this one keeps running.
	    if (BackToAct.getPrvPage(this) == BackToAct.PAGE.MAIN_TOP_PAGE)
	    {
	    	Intent act_reult = new Intent(this, RLTop.class);
	    	// Same extra key and value as gotoStartActivity and goVerificationJSonActivity send.
	    	final int ACT_ID = 0x378;
			act_reult.putExtra("ActID", ACT_ID);
			startActivity(act_reult);
			finish();
	    }	
	    else if (BackToAct.getPrvPage(this) == BackToAct.PAGE.PROJECT_ANI_PAGE)
	    {
					Intent act_reult = new Intent(this, MileNoFrameActivity.class);
					startActivity(act_reult);
					finish();
	    }	    
	}
	/**
	 * Frees the board memory, then opens the start screen and finishes this one.
	 */
	public void gotoStartActivity()
	{
		releaseMemory();
		Intent act_reult = new Intent(this, MileNoStartActivity.class);
		final int ACT_ID = 0x378;
		act_reult.putExtra("ActID", ACT_ID);
		startActivity(act_reult);
		finish();
	}
    /**
     * Any task other than NONE counts as busy. Every listener and workBoard.onTouchEvent checks
     * this before acting, so one task at a time holds the shared fields.
     */
    public boolean isNoEditState() { return task_act != TASK_ACT.NONE; }
    
    /**
     * Long press on a top palette button opens the colour editor for that slot, but only when the
     * current page can be edited.
     */
    View.OnLongClickListener top_color_button_long_listener = new View.OnLongClickListener() 
    {
        public boolean onLongClick(View v) 
        {
        	PxUtil.log(" TASK_ACT_DRAW ::: Button.OnLongClickListener top_color_button_long_listener:: " + String.valueOf(task_act));
		    if (isNoEditState() == true) 
		    {
		    	return true;
		    }	        	
		    int id = v.getId();
		    if (id >= 0 && id < _palette_btns.getButtonCount())
		    {
		    	if (IsEnableToEditThisColorOfPalette() == false)
		    	{
		    		setTryToast(getString(R.string.donot_change_pal_color), true);
		    		// A refused edit shows a toast and returns false, so the press is left
		    		// unconsumed.
		    		return false;
		    	}
		    	else
		    	{
		    		// Remembered so that the colour editor's result knows which slot to change.
		    		m_cur_edit_index_palette_idx = id;
		    		int color;
		    		// True colour works have no palette object, so the colour comes from the
		    		// work's true colour page. Index works read the global index page × button
		    		// count + slot.
		    		if (MileNoWorkClipboard.work_data.palette == null)
		    			color = MileNoWorkClipboard.work_data.getColorFromTrueColorInPalette(pp_page_num, m_cur_edit_index_palette_idx);
		    		else
		    			color = MileNoWorkClipboard.work_data.palette.getColor(
		    					pp_page_num * _palette_btns.getButtonCount() + m_cur_edit_index_palette_idx);	
		    		// The slot's current colour and its button index go to the colour editor; the
		    		// result comes back through finishColorEditor and setColorByColorEditor.
		    		runColorEditor(ColorEditor.ACT.TOP_PALETTE_COLOR, color, id);		    		
		    	}
		    }
	        return true;      
        }
    };
    // the layer    
    int[] layer_view_chk_ids =
    {
    		R.id.layer_view_check_btn_0,
    		R.id.layer_view_check_btn_1,
    		R.id.layer_view_check_btn_2,
    };
    /**
     * ImageView ids of the three layer previews, indexed by layer number; getLayerNumByViewId maps
     * a click back to that number.
     */
    int[] layer_active_btn_ids =
    {
    		R.id.layer_preview_0,
    		R.id.layer_preview_1,
    		R.id.layer_preview_2,
    };
     
    /**
     * Visibility check box of a layer. Layer 0 is free, while layers above it need pro or action
     * points.
     */
    View.OnClickListener m_layer_checkbtn_listener = new Button.OnClickListener() { 
    	public void onClick(View v) {
			if (isNoEditState()) {
				return;
			}
			final int click_layer = getLayerNumByCheckBtnId(v.getId());
			if (click_layer > 0) {
				if (MileNoConfig.GetThisProVersion(getBaseContext()) == MileNoConfig.PRO_STATE.YES) {
				} else {
					// The toggle is undone at once, so the box shows the old state while the
					// dialog is open. process() toggles it back before checkLayerSee runs, and
					// that happens only if the dialog lets the action go ahead.
					final CheckBox this_check_btn = (CheckBox) v;
					revertCheckBtn(this_check_btn);
					AP_needProversionDlg(getString(R.string.layer_show_hide),
							1,
							new CALLBACK_PROPACK_FEATURE() {
								public void process() {
									revertCheckBtn(this_check_btn);
									checkLayerSee(click_layer);
								} 
							});
					return;
				}
			}
			// Layer 0, or a pro user: applied at once.
			checkLayerSee(click_layer);
		}
    };
    /**
     * Tap on a layer preview selects that layer for editing, under the same pro rule as the check
     * boxes.
     */
    View.OnClickListener m_layer_imageview_listener = new Button.OnClickListener() { 
    	public void onClick(View v) {
			if (isNoEditState()) {
				return;
			}
			final int click_layer = getLayerNumByViewId(v.getId());
			if (click_layer > 0) {
				if (MileNoConfig.GetThisProVersion(getBaseContext()) == MileNoConfig.PRO_STATE.YES) {
				} else {
					AP_needProversionDlg(getString(R.string.select_layer),
							1,
							new CALLBACK_PROPACK_FEATURE() {
								public void process() {
									selectLayer(click_layer);
								} 
							});
					return;
				}
			}
			selectLayer(click_layer);
		}
    };
    
    /**
     * Title and uid of the user palette being saved or overwritten, written on the UI thread just
     * before the palette task starts and read by its background step. deletePaletteNow reuses the
     * uid field for deletion.
     */
    private String 	m_try_save_title 	= null;
    private String 	m_try_save_uid 		= null;
	/**
	 * Shape tool bar, looked up lazily by the show and hide helpers.
	 */
	private View _shape_layout = null;
	/**
	 * Pending shift of the selected layers in board pixels, together with the next field.
	 * moveShift changes them, checkShiftArea bounds them, and makeShiftClipboardBmp and
	 * settleShift wrap negative values into range.
	 */
	private int shift_x_move = 0;
	private int shift_y_move = 0;
	/**
	 * Pixels moved per arrow press, read from the step field; values below 1 become 1.
	 */
	private int shift_unit_size = 1;
    //!< 0:背景 1:立ち絵, -1:設定なし
	private int frame_target_layer_number = -1;
    // テーブルでの保存先位置（0..n）
	private int frame_target_frame_number = -1;
    // for A.P. manager
	private ActionPointManager _ap_manager = null;
	
	/**
	 * Called from BuildDataForWorkTask.doInBackground but posts all its work to the UI thread,
	 * since it adds views and reads laid-out sizes. The worker thread returns as soon as the post
	 * is made.
	 */
	private void makeWorkInBackground()
	{		
		this.runOnUiThread(new Runnable()
		{
	    	  public void run()
	    	  {
					// The board view must exist before loadRefImage, which attaches reference
					// bitmaps to it.
					createWorkBoard();
					// Builds the palette buttons; their row height depends on the laid-out
					// container.
					makeTopColorButtons();
					refreshCurrentColor();
					setBackgroundColorSampleView(MileNoWorkClipboard.work_data.background_color);
		      	   	loadRefImage();	      	   	
	    	  }
	    });		
	}
	
	/**
	 * Resolves the theme's action bar size into pixels; returns 0 when the theme lacks the
	 * attribute.
	 */
	public int getActionBarHeight() {
	    int actionBarHeight = 0;
	    TypedValue tv = new TypedValue();
	    if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
	        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
	    return actionBarHeight;
	}

	/**
	 * Reads the platform status bar height dimen by name and returns 0 when it is not found.
	 */
	public int getStatusBarHeight() {
	    int statusBarHeight = 0;
	    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if (resourceId > 0)
	        statusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
	    return statusBarHeight;
	}

	/**
	 * On KitKat and above, makes the status bar translucent and sizes the placeholder view to the
	 * bar height in the given colour, so the bar looks coloured.
	 */
	public void setStatusBarColor(View statusBar,int color){
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        Window w = getWindow();
	        w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        int actionBarHeight = getActionBarHeight();
	        int statusBarHeight = getStatusBarHeight();
	        statusBar.getLayoutParams().height = statusBarHeight;
	        statusBar.setBackgroundColor(color);
	    }
	}

	/**
	 * Swaps the top menus with a single text line. text_id is only read when hiding, so callers
	 * pass 0 when showing.
	 */
	public void showMainToolBar(boolean show, int text_id)
	{
		if (show)
		{
			findViewById(R.id.pxdotedit_topmenu_layout_id).setVisibility(View.VISIBLE);
			findViewById(R.id.pxdotedit_colormenu_layout_id).setVisibility(View.VISIBLE);
			findViewById(R.id.top_text_line_layout).setVisibility(View.INVISIBLE);
		}
		else
		{
			findViewById(R.id.pxdotedit_topmenu_layout_id).setVisibility(View.INVISIBLE);
			findViewById(R.id.pxdotedit_colormenu_layout_id).setVisibility(View.INVISIBLE);
			findViewById(R.id.top_text_line_layout).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.top_text_line_test_id)).setText(text_id);
		}
	}

	/**
	 * Shows or hides the middle window; it is hidden while crop, clipboard, picker, shape or shift
	 * controls take its place.
	 */
	public void showMiddleToolbar(boolean show)
	{
		if (show)
			findViewById(R.id.pxedit_middle_window).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.pxedit_middle_window).setVisibility(View.INVISIBLE);
	}

	public int tryGetStatusBarHeight() {
	    int statusBarHeight = 0;
	    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if (resourceId > 0)
	        statusBarHeight = getResources().getDimensionPixelSize(resourceId);
	    return statusBarHeight;
	}

	/**
	 * Lollipop and above colour the window's status bar directly. KitKat uses the translucent bar
	 * with the placeholder view, and older versions only colour the placeholder if the layout has
	 * one.
	 */
	private void statusBarSetting()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(0xFF404040);
        }
		else
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final int col = 0xFF404040;
			setStatusBarColor(findViewById(R.id.statusBarBackground_editor), col);
        }
		else
		{
			View bdv = findViewById(R.id.statusBarBackground_editor);
			if (bdv != null)
				bdv.setBackgroundColor(0xFF505050);
		}  
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.px_dot_edit_layout_banner);
        // Runs after setContentView because the KitKat path looks up the placeholder view.
        statusBarSetting();
        
        // Published first so that static helpers and dialogs created below can reach this
        // instance.
        static_cls = this;
        
        // A new instance has not saved anything yet.
        _did_backup = false;
        
      	// The clipboard keeps the application context, which outlives this activity.
      	MileNoWorkClipboard.m_context = getApplicationContext();
      	this.canvas_view = null;
        // Pinch state is static, so it is created and reset here to drop anything left by an
        // earlier editor.
        PinchAction.createNow();
        
        shape_work = new ShapeWork();        
        shape_work.resetAll();
        PinchAction.resetAll();
        {
        	int i;
        	Button b;
        	// Each cast and setOnClickListener throws if an id is missing from the layout.
        	for (i = 0; i < btn_arr.length; ++i)
        	{
        		b = (Button)findViewById(btn_arr[i]);
        		b.setOnClickListener(mClickListener);
        	}
        	for (i = 0; i < long_btn_arr.length; ++i)
        	{
        		b = (Button)findViewById(long_btn_arr[i]);
        		b.setOnLongClickListener(mLongClickListener);
        	}
        }
        //////////////////////////////////////////////////////////////////////
        if (MileNoWorkClipboard.work_data == null)
        {
        	// There is no work to edit, so the user is sent to the verification screen instead.
        	PxUtil.logError("[THINKING] MileNoEditActivity-onCreate-------------------MileNoWorkClipboard.work_data == null");
        	// Counts arrivals without data in a row; it goes back to 0 once data is present.
        	VerificationClipboardJSonActivity.RE_COUNT++;
    		goVerificationJSonActivity();
        	// Returns before any view setup, so none of the code below runs on this path.
        	return;
        }
        VerificationClipboardJSonActivity.RE_COUNT = 0;
        // A custom palette exists only for true colour works. For index works edit_custom_palette
        // stays null, so later users test isIndexColor or null first.
        if (MileNoWorkClipboard.work_data.isIndexColor() == false)
        {        	
        	createCustomPalette();
     		edit_custom_palette.loadData(this, MileNoWorkClipboard.work_data.pref_key);
        }
		// Applies the saved visibility; index works are forced hidden inside showCustomPalette.
		showCustomPalette(MileNoConfig.show_custom_palette); 
        
		// Brings the slider in line with the stored opacity and installs its listener.
		setOpacity();
        
		// Restores the current colour saved by MileNoColor.save.
		MileNoColor.load(this);
        // Each editor instance starts with an empty undo history and a new selection region.
        this.edit_list = new EditList();
    	this.select_region = new SelectRegion();
        // The clipboard is shared through EditClipBoard.static_this, so copied pixels survive
        // leaving the editor and opening it again.
        this.edit_clip_board = EditClipBoard.static_this;
        if (this.edit_clip_board == null)
        {
        	this.edit_clip_board = new EditClipBoard();
        	EditClipBoard.static_this = this.edit_clip_board;
        }
        //////////////////////////////////////////////////////////////////////
        tv_topmenu = (TextView)findViewById(R.id.pxdotedit_topmenu_text);
        tv_select_x = (TextView)findViewById(R.id.select_x_id);
        tv_select_y = (TextView)findViewById(R.id.select_y_id);
        tv_select_w = (TextView)findViewById(R.id.select_width_id);
        tv_select_h = (TextView)findViewById(R.id.select_height_id);
                
		// Starts with no forced grid, no rectangle box and no shape window, and with both toolbars
		// shown.
		_show_work_board_grid_revert = false;
		this.showRectSetBox(false);
		this.showShapeWindow(false);
		showMainToolBar(true,0);
		showMiddleToolbar(true);
		
		// Sets up brush and eraser, then applies the current mode to the UI.
		resetAllView();
		// disabled for index color works
		((Button)findViewById(R.id.pxdotedit_open_color_picker_btn_id)).setEnabled(!MileNoWorkClipboard.work_data.isIndexColor());
		((Button)findViewById(R.id.pxdotedit_toggle_custom_palette_btn_id)).setEnabled(!MileNoWorkClipboard.work_data.isIndexColor());

		Button color_prv_btn = (Button)findViewById(R.id.pxdotedit_color_prv_btn_id);
		Button color_next_btn = (Button)findViewById(R.id.pxdotedit_color_next_btn_id);
		// Page buttons stay enabled unless the work is index colour with exactly 16 colours, which
		// fits on one page.
		if (MileNoWorkClipboard.work_data.isIndexColor() == false ||
			MileNoWorkClipboard.work_data.palette.m_palette.length != 16)
		{
			color_prv_btn.setEnabled(true);
			color_next_btn.setEnabled(true);
		}
		else
		{
			color_prv_btn.setEnabled(false);
			color_next_btn.setEnabled(false);
		}
				
		// Opacity applies only to true colour works.
		if (MileNoWorkClipboard.work_data.isIndexColor())
			allOpacityToolbarInvisible();
		else
			toggleOpacityCheckButton(((CheckBox) findViewById(R.id.opa_check_btn_id)).isChecked());
		hideShapeBarVisible();
		
		// The shape check boxes are not in btn_arr, so they are wired here, each only if present.
		shape_fill_chekck_box = (CheckBox)findViewById(R.id.filled_shape_check);
		if (shape_fill_chekck_box != null)
			shape_fill_chekck_box.setOnClickListener(mClickListener);
		shape_square_check_box = (CheckBox)findViewById(R.id.square_shape_check);
		if (shape_square_check_box != null)
			shape_square_check_box.setOnClickListener(mClickListener);
		
		shape_round_size_edit = (EditText)findViewById(R.id.shape_conner_round_r_edit);
		
	 	////////////////////////// LAYER //////////////////////////
		layer_preview = new LayerPreView(getApplicationContext());
		// Binds each layer number to its preview image and visibility box.
		layer_preview.setLayer(0, 	(ImageView)findViewById(R.id.layer_preview_0), 	(CheckBox)findViewById(R.id.layer_view_check_btn_0));
		layer_preview.setLayer(1, 	(ImageView)findViewById(R.id.layer_preview_1), 	(CheckBox)findViewById(R.id.layer_view_check_btn_1));
		layer_preview.setLayer(2, 	(ImageView)findViewById(R.id.layer_preview_2), 	(CheckBox)findViewById(R.id.layer_view_check_btn_2));				
		layer_preview.setCheckBox(0, (CheckBox)findViewById(R.id.layer_view_check_btn_0), 	R.id.layer_view_check_btn_0);
		layer_preview.setCheckBox(1, (CheckBox)findViewById(R.id.layer_view_check_btn_1), 	R.id.layer_view_check_btn_1);
		layer_preview.setCheckBox(2, (CheckBox)findViewById(R.id.layer_view_check_btn_2), 	R.id.layer_view_check_btn_2);
		
		// Also makes layer 0 the current layer.
		initLayerRadioBtn();				
		// Shape handle radii scale with the screen width.
		calcaulateShapeCheckR();		
		
		// The action point manager must exist before any pro check below can open
		// AP_needProversionDlg.
		setActionPointManager();
	      
		// A work flagged pro: a confirmed pro user goes on, a confirmed free user gets the pro
		// dialog, and an undecided state waits for purchase verification in
		// InappWaitForCertification.
		if (MileNoWorkClipboard.work_data.is_pro == true)	
		{
			switch (MileNoConfig.GetThisProVersion(this))
			{
				case YES:
					refreshAppState(MileNoConfig.PRO_STATE.YES);
					break;
				case NO:	
					needProversionDlg(getString(R.string.pro_data_but_inapp));   
					break;
				default:
					new InappWaitForCertification().execute(null,null,null);
					break;
			}
		}
		else
		{
			// A free work: ads are set up for free users, and an undecided state only opens the
			// palette dialog if one was requested.
			switch (MileNoConfig.GetThisProVersion(this))
			{
				case YES:
					refreshAppState(MileNoConfig.PRO_STATE.YES);
					break;
				case NO:
					refreshAppState(MileNoConfig.PRO_STATE.NO);
					break;
				default:
					PxUtil.log("This image is free, but unknown user...");
					showPaletteForNewCanvas();
					break;
			}						
		}				        
    }    

	/**
	 * Used when there is no work data: any progress dialog is hidden and the verification screen
	 * takes over.
	 */
	private void goVerificationJSonActivity()
	{
		hideProgBar();
		Intent act_reult = new Intent(this, VerificationClipboardJSonActivity.class);
		final int ACT_ID = 0x378;
		act_reult.putExtra("ActID", ACT_ID);
		startActivity(act_reult);
		finish();
	}
    
	/**
	 * Free users get a banner and a rewarded video, and pro users have the rewarded video torn
	 * down. Both then open the palette dialog if one was requested.
	 */
	private void refreshAppState(MileNoConfig.PRO_STATE is_pro)
	{    	
		PxUtil.log("[Edit-refreshAppState]");    	
		switch (is_pro)
		{
			case NO : 				
				RefAD.CreateBanner(this);
				RefAD.CreateRewardedVideo(this);
				break;
			case YES :
				RefAD.DestoryRewardedVideo(this);
				break;
			default:
				break;
		}
		
		showPaletteForNewCanvas();
	}
	
	/**
	 * PaletteSelectDlg.is_open_now, set elsewhere, asks for the palette dialog. It is cleared
	 * before opening so the request is served once, and the dialog cannot be cancelled. While the
	 * flag is set, onWindowFocusChanged holds back building the board.
	 */
	private void showPaletteForNewCanvas()
	{
		if (PaletteSelectDlg.is_open_now == true)
		{
			PaletteSelectDlg.is_open_now = false;
			openSelectPaletteDlg(false);
		}	    		
	}
    
	/**
	 * Handle radii as fractions of the screen width: 7.5% for selection and 1.25% for lattice
	 * points, so a 1080-pixel-wide screen gives 81 and 13.5.
	 */
	void calcaulateShapeCheckR() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (shape_work != null)
			ShapeWork.setSelecR(dm.widthPixels * 0.075f);
		ShapeWork.setLatticePointR(dm.widthPixels * 0.0125f);
	}
    
	/**
	 * View sizes are known only after layout, so the board is built on the first focus gain rather
	 * than in onCreate.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		PxUtil.log("---------------onWindowFocusChanged: hasFocus("+hasFocus+") _create_environment_state(" + _create_environment_state);
		if (hasFocus == false)
			return;
		// While the palette dialog is pending, building waits for a later focus change.
		if (PaletteSelectDlg.is_open_now == true)
		{
			PxUtil.log("---------------onWindowFocusChanged: hasFocus("+hasFocus+")  We need showPaletteForNewCanvas!!!, _create_environment_state(" + _create_environment_state);
			return;
		}
		if (_create_environment_state == EnvState.MakeOnceWorboard)
		{
	    	// Flipped before the task starts so later focus changes never rebuild.
	    	_create_environment_state = EnvState.Already;
	        
	        // Blocks all input until the load task ends.
	        this.task_act = TASK_ACT.LOAD;
	        
	        new BuildDataForWorkTask().execute(null,null,null);
		}
	}
	
	/**
	 * Recomputes shape radii in case the screen changed, and allows the next pause to save again.
	 */
	@Override
	public void onResume() {
		RefAD.ResumeRewardedVideo(this);
		super.onResume();
		calcaulateShapeCheckR();
		_did_backup = false;
		
		PxUtil.log("try>>>>>>>>> MileNoEditActivity-onResume--> _did_backup reset!");
	}
	@Override
	protected void onPause() {
		RefAD.PauseRewardedVideo(this);
		super.onPause();
		PxUtil.log("try>>>>>>>>> MileNoEditActivity-OnPause-->");
		// Saves on pause. backgroundSave's flag makes the call in onStop do nothing unless a
		// resume came in between.
		backgroundSave();
	}
	@Override
	protected void onStop() {
		super.onStop();
		PxUtil.log("try>>>>>>>>> MileNoEditActivity-onStop-->");
		backgroundSave();
	}
	/**
	 * Tears down ads and any progress dialog before the activity goes.
	 */
	@Override
	protected void onDestroy() {
		RefAD.DestoryRewardedVideo(this);
		RefAD.DestoryBanner();
		hideProgBar();
		super.onDestroy();			
	}
    /**
     * Saves the work board when the activity leaves the foreground, at most once until the next
     * resume.
     */
    void backgroundSave()  {
    	
    	if (_did_backup == true)
		{
			PxUtil.log("backgroundSave---already saved...  so do nothing!");
    		return;
		}
		
		MileNoWorkClipboard.SaveResult work_board_result = 
        		MileNoWorkClipboard.saveWorkBoardNow(getApplicationContext());
		// The custom palette is saved only when the board save succeeded, the work is true colour
		// and a palette object exists.
		if ((work_board_result == MileNoWorkClipboard.SaveResult.Succeeded)
				&& MileNoWorkClipboard.work_data.isIndexColor() == false
				&& edit_custom_palette != null)
		{			
			edit_custom_palette.saveData(getApplicationContext(), MileNoWorkClipboard.work_data.pref_key);
		}		
		// Only a failed save leaves the flag clear. DoNothing also counts as done, so the next
		// call is skipped.
		if (work_board_result != MileNoWorkClipboard.SaveResult.Failed)
			_did_backup = true;			
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		PxUtil.log("[Edit-onActivityResult]" + requestCode + ", resultCode : " + resultCode + ":: R.OK-1");
		// The gallery request is handled here; every other result belongs to the in-app purchase
		// flow in RefIAP.
		switch (requestCode)
		{
			case 2099:
				receiveResultForGallery(requestCode, resultCode, data);
				break;			
			default:
				RefIAP.ActivityResult(requestCode, resultCode, data);
				break;
		}
	}
	
	/**
	 * Central mode switch. It stores the new mode, shows, hides and highlights each panel for it,
	 * and redraws the board at the end. The preview scale controls end up visible only in WORK,
	 * ERASE, FILL_COLOR and GRADIENT, because each other mode clears is_preivew_update.
	 */
	private void changeUIForSelectedMode(Def.EDWIN_MODE i_edit_mode) { 
		MileNoConfig.editor_mode = i_edit_mode;
		
		PxUtil.log("changeUIForSelectedMode [" + MileNoConfig.editor_mode + ", sub[" + MileNoConfig.editor_sub_mode);
		
		boolean 	is_preivew_update = false;
		
		// In the picker with a sub-mode, the top bar shows a text line in place of its buttons.
		if(MileNoConfig.editor_mode == Def.EDWIN_MODE.COLOR_PICKER &&
			MileNoConfig.editor_sub_mode != Def.EDWIN_SUB_MODE.None) {
			
			findViewById(R.id.pxdotedit_topmenu_content_layout_id).setVisibility(View.INVISIBLE);
			findViewById(R.id.pxdotedit_topmenu_text_layout_id).setVisibility(View.VISIBLE);
		} else { 
			findViewById(R.id.pxdotedit_topmenu_content_layout_id).setVisibility(View.VISIBLE);
			findViewById(R.id.pxdotedit_topmenu_text_layout_id).setVisibility(View.INVISIBLE);
		}
		
		if(MileNoConfig.editor_mode == Def.EDWIN_MODE.COLOR_PICKER) { 
			findViewById(R.id.pxdotedit_color_picker_lowright_layout_id).setVisibility(View.VISIBLE);
	
			findViewById(R.id.pxdotedit_lowleft_layout_id).setVisibility(View.INVISIBLE);
			findViewById(R.id.pxdotedit_lowright_layout_id).setVisibility(View.INVISIBLE);
			
			hideShapeBarVisible();
			showSideToolbar(false);
			
			// The background sub-mode shows the foreground swatch and the transparent option and
			// keeps undo and side toolbars; the other sub-modes hide them.
			if(MileNoConfig.editor_sub_mode == Def.EDWIN_SUB_MODE.Background_Color) {
				findViewById(R.id.pxdotedit_open_color_picker_from_layout_board_id).setBackgroundColor(0);
				
				findViewById(R.id.pxdotedit_color_picker_background_layout_id).setVisibility(View.VISIBLE);

				findViewById(R.id.pxdotedit_color_picker_forground_color_id).setBackgroundColor(
					MileNoColor.getCurColor() );

				findViewById(R.id.pxdotedit_color_picker_transparent_layout_id).
					setVisibility(View.VISIBLE); 

			} else { 
				findViewById(R.id.pxdotedit_open_color_picker_from_layout_board_id).setBackgroundColor(0xFFF0F0FF);
				
				findViewById(R.id.pxdotedit_color_picker_background_layout_id).setVisibility(View.INVISIBLE);
				
				findViewById(R.id.pxdotedit_color_picker_transparent_layout_id).setVisibility(View.INVISIBLE);
				
				findViewById(R.id.pxdotedot_undo_redo_layout_id).setVisibility(View.INVISIBLE);
				findViewById(R.id.pxdotedit_side_toolbar_id).setVisibility(View.INVISIBLE);
			}
			
			// The pick cube bitmap exists only while the picker is shown. It is created on entry
			// and destroyed on exit, and both calls ignore repeats.
			if(canvas_view != null) canvas_view.createPickCube();
		} else { 
			findViewById(R.id.pxdotedit_open_color_picker_from_layout_board_id).setBackgroundColor(0);

			findViewById(R.id.pxdotedit_color_picker_lowright_layout_id).setVisibility(View.INVISIBLE);
			
			// Gradient mode hides both lower panels so the user taps the custom palette.
			if(MileNoConfig.editor_mode == Def.EDWIN_MODE.GRADIENT) { 
				findViewById(R.id.pxdotedit_lowleft_layout_id).setVisibility(View.INVISIBLE);
				findViewById(R.id.pxdotedit_lowright_layout_id).setVisibility(View.INVISIBLE);
				
				
				hideShapeBarVisible();
			} else { 
				findViewById(R.id.pxdotedit_lowleft_layout_id).setVisibility(View.VISIBLE);
				findViewById(R.id.pxdotedit_lowright_layout_id).setVisibility(View.VISIBLE);
			}
			
			findViewById(R.id.pxdotedot_undo_redo_layout_id).setVisibility(View.VISIBLE);
			findViewById(R.id.pxdotedit_side_toolbar_id).setVisibility(View.VISIBLE);
			
			if(canvas_view != null) canvas_view.destroyPickCube();
			
			is_preivew_update = true;
		}
		
		if(MileNoConfig.editor_mode == Def.EDWIN_MODE.WORK) { 
			// Turns off a grid that a selection mode forced on.
			if(_show_work_board_grid_revert) { 
				_show_work_board_grid_revert = false;
				setWorkGrid(false);
			}
			
			// Restores the side toolbar to the user's saved choice.
			showSideToolbar(MileNoConfig.show_side_toolbar); 
			findViewById(R.id.pxdotedot_color_sample_layout_id).setBackgroundColor(0xFFF0F0FF);
			hideShapeBarVisible();
			
			if(MileNoWorkClipboard.work_data.isIndexColor() == true) { 
				allOpacityToolbarInvisible(); 
			} else { 
				toggleOpacityCheckButton(((CheckBox)findViewById(R.id.opa_check_btn_id)).isChecked()); 
			}
		} else { 
			findViewById(R.id.pxdotedot_color_sample_layout_id).setBackgroundColor(0);
			// Opacity controls stay only in WORK, handled above, and FILL_COLOR.
			if(MileNoConfig.editor_mode != Def.EDWIN_MODE.FILL_COLOR) { 
				allOpacityToolbarInvisible(); 
			}
		}
		
		if(MileNoConfig.editor_mode == Def.EDWIN_MODE.ERASE) { 
			findViewById(R.id.pxdotedot_eraser_layout_id).setBackgroundColor(0xFFF0F0FF);
			hideShapeBarVisible();
		} else { 
			findViewById(R.id.pxdotedot_eraser_layout_id).setBackgroundColor(0);
		}
		
		
		if(MileNoConfig.editor_mode == Def.EDWIN_MODE.SPOIDE) { 
			findViewById(R.id.pxdotedit_color_pick_from_layout_board_id).setBackgroundColor(0xFFF0F0FF);
			hideShapeBarVisible();
			is_preivew_update = false;
		} else { 
			findViewById(R.id.pxdotedit_color_pick_from_layout_board_id).setBackgroundColor(0);
		}
		
		if(MileNoConfig.editor_mode == Def.EDWIN_MODE.MOVE) { 
			findViewById(R.id.pxdotedot_move_btn_layout_id).setBackgroundColor(0xFFF0F0FF);
			hideShapeBarVisible();
			is_preivew_update = false;
		} else { 
			findViewById(R.id.pxdotedot_move_btn_layout_id).setBackgroundColor(0);
		}
		
		if(MileNoConfig.editor_mode == Def.EDWIN_MODE.FILL_COLOR) { 
			findViewById(R.id.pxdotedot_fill_color_btn_layout_id).setBackgroundColor(0xFFF0F0FF);
			hideShapeBarVisible();
		} else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.CROP) { 
			findViewById(R.id.pxdotedit_lowleft_layout_id).setVisibility(View.INVISIBLE);
			findViewById(R.id.pxdotedit_lowright_layout_id).setVisibility(View.INVISIBLE);
			
			hideShapeBarVisible();
		
	
			
			// Limits the crop region to the whole board.
			select_region.SetTypeLimit(0, 0, PxWorkBoard.getBoardSize(0), PxWorkBoard.getBoardSize(1));
			hideSelectTextXY();
			hideSelectTextWH();
			showRectSetBox(true);
			// Forces the grid on for precise selection and remembers to turn it off again.
			if(MileNoConfig.show_work_board_grid == false) { 
				_show_work_board_grid_revert	= true;
				setWorkGrid(true);
			}

			is_preivew_update = false;
		} else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.SET_CLIP_SRC_RECT) { 
			findViewById(R.id.pxdotedit_lowleft_layout_id).setVisibility(View.INVISIBLE);
			findViewById(R.id.pxdotedit_lowright_layout_id).setVisibility(View.INVISIBLE);
			
			hideShapeBarVisible();
			
			// Starts the copy selection covering the whole board.
			edit_clip_board.newStartPoint(0, 
											0, 
											PxWorkBoard.getBoardSize(0), 
											PxWorkBoard.getBoardSize(1));
			hideSelectTextXY();
			hideSelectTextWH();
			showRectSetBox(true);
			
			if(MileNoConfig.show_work_board_grid == false) { 
				_show_work_board_grid_revert	= true;
				setWorkGrid(true);
			}

			is_preivew_update = false;
			
		} else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.SET_CLIP_TAR_RECT) { 
			findViewById(R.id.pxdotedit_lowleft_layout_id).setVisibility(View.INVISIBLE);
			findViewById(R.id.pxdotedit_lowright_layout_id).setVisibility(View.INVISIBLE);
			
			hideShapeBarVisible();
			
			// Waits for the first touch that places the paste target.
			edit_clip_board.setStep(EditClipBoard.STEP.TAR_NEW_START);
			
			hideSelectTextXY(); 
			hideSelectTextWH();
			showRectSetBox(true);
			if(MileNoConfig.show_work_board_grid == false) { 
				_show_work_board_grid_revert	= true;
				setWorkGrid(true);
			}

			is_preivew_update = false;
		} else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.SHAPE) { 
			findViewById(R.id.pxdotedit_lowleft_layout_id).setVisibility(View.INVISIBLE);
			findViewById(R.id.pxdotedit_lowright_layout_id).setVisibility(View.INVISIBLE);
			
			hideShapeBarVisible();
			
			showSideToolbar(false); 
			showCustomPalette(false); 
			showShapeWindow(true);	
			
			is_preivew_update = false;
		} else { 
			findViewById(R.id.pxdotedot_fill_color_btn_layout_id).setBackgroundColor(0);
		}
		
		// 位移模式
		if(MileNoConfig.editor_mode == Def.EDWIN_MODE.SHIFT) { 
			findViewById(R.id.pxdotedit_lowleft_layout_id).setVisibility(View.INVISIBLE);
			findViewById(R.id.pxdotedit_lowright_layout_id).setVisibility(View.INVISIBLE);
			
			showMainToolBar(false, R.string.shift_now);
			showMiddleToolbar(false);
			showSideToolbar(false); 
			showCustomPalette(false); 
			findViewById(R.id.layer_shift_control_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.layer_shift_lowbase_layout).setVisibility(View.VISIBLE);
			
			// The step field's cover button is hidden in every mode.
			Button btn = (Button)findViewById(R.id.layer_shift_control_step_tv_cover_btn);
			if(btn != null) btn.setVisibility(View.INVISIBLE);
	
			is_preivew_update = false;
		} else {
			Button btn = (Button)findViewById(R.id.layer_shift_control_step_tv_cover_btn);
			if(btn != null) btn.setVisibility(View.INVISIBLE);
			findViewById(R.id.layer_shift_control_layout).setVisibility(View.INVISIBLE);
			findViewById(R.id.layer_shift_lowbase_layout).setVisibility(View.INVISIBLE);
		}
		

		// Shows the preview scale controls only in modes that keep is_preivew_update set.
		if(is_preivew_update) { 
			findViewById(R.id.pxdotedit_preview_scale_layout).setVisibility(View.VISIBLE);
		} else { 
			findViewById(R.id.pxdotedit_preview_scale_layout).setVisibility(View.INVISIBLE);
		}
			
		if(canvas_view != null) canvas_view.invalidate();
	}
	
	/**
	 * Read-outs show board pixel values as plain text.
	 */
	private void showSelectTextXY(int x, int y) { 
		tv_select_x.setText("" + x);
		tv_select_y.setText("" + y);
	} 
	
	private void hideSelectTextXY() { 
		tv_select_x.setText(""); 
		tv_select_y.setText("");	 
	}
	
	private void showSelectTextWH(int w, int h) { 
		tv_select_w.setText("" + w); 
		tv_select_h.setText("" + h);
	} 
	
	private void hideSelectTextWH() { 
		tv_select_w.setText(""); 
		tv_select_h.setText("");  
	}

	/**
	 * Posted to the UI thread because callers include worker code. Any old dialog is dismissed
	 * first, and nothing is shown once the activity is finishing.
	 */
	private void showProgBar(final int in_msg_id) { 
		runOnUiThread(new Runnable() { 
			@Override
			public void run() {
				dismissProgBar();
				if(isFinishing()) return;
				m_wait_progress_dlg = new PxProgressDlg(MileNoEditActivity.this, getString(in_msg_id));
				// Back cannot dismiss it; hideProgBar or onPostExecute must.
				m_wait_progress_dlg.setCancelable(false);
				m_wait_progress_dlg.show();
			}
		});  
	}
	
	private void hideProgBar() { 
		dismissProgBar();
	}
	
	private void dismissProgBar() { 
		if(m_wait_progress_dlg != null)	{
			m_wait_progress_dlg.dismiss();
			m_wait_progress_dlg = null; 
		}
	}
	
	/**
	 * Brush and eraser are reused from their static instances when present; fresh ones start as
	 * one-pixel DOT_RECT.
	 */
	private void resetAllView() { 

		dot_brush = DotBrush.static_this;
		if(dot_brush == null) {
			dot_brush = new DotBrush();
			DotBrush.static_this = dot_brush; 
			changeBrushType_n_Size_n_Color(DotBrush.TYPE.DOT_RECT, 1);
		} else { 
			// For index colour works whose eraser type is CIRCLE the brush is rebuilt as
			// DOT_CIRCLE at its size. Otherwise its type and size are reapplied, which also gives
			// it the current colour.
			if(MileNoWorkClipboard.work_data.isIndexColor() && DotEraser.GetCurretType() == DotEraser.TYPE.CIRCLE) {
				changeBrushType_n_Size_n_Color(DotBrush.TYPE.DOT_CIRCLE, DotBrush.curBrushSize());
			} else { 
				changeBrushType_n_Size_n_Color(DotBrush.curBrushType(), DotBrush.curBrushSize());
			}
		} 

		dot_eraser = DotEraser.static_this;
		if(dot_eraser == null) {
			dot_eraser = new DotEraser();
			DotEraser.static_this = dot_eraser; 
			changeEraserType_n_Size(DotEraser.TYPE.DOT_RECT, 1);
		} else { 
			// An index colour work gets a DOT_CIRCLE eraser in place of a CIRCLE one.
			if(MileNoWorkClipboard.work_data.isIndexColor() && DotEraser.GetCurretType() == DotEraser.TYPE.CIRCLE) {
				changeEraserType_n_Size(DotEraser.TYPE.DOT_CIRCLE, DotEraser.GetCurSize());
			}
		} 
		// changeUIForSelectedMode then applies whatever mode the reset leaves in MileNoConfig.
		MileNoConfig.resetAll(); 
		changeUIForSelectedMode(MileNoConfig.editor_mode);
	}
	
	private void showSideToolbar(boolean show) {  
		final View v = findViewById(R.id.pxdotedit_sidebar_layout_id);
		
		if(show == true) { 
			v.setVisibility(View.VISIBLE);
			
			MileNoWorkClipboard.work_data.isIndexColor();
			// 貼圖
			Button btn = (Button)findViewById(R.id.pxdotedit_paste_from_clipboard_id);
			// The paste icon shows whether the clipboard holds data each time the bar is shown.
			if(edit_clip_board.DoesExitData()) { 
				btn.setBackgroundResource(R.drawable.paste_icon);
			} else { 
				btn.setBackgroundResource(R.drawable.paste_icon_disable);
			}
		} else { 
			v.setVisibility(View.INVISIBLE);
		}
		

		
	}
	
	
	/**
	 * Hides the opacity check row, the slider and the info text together.
	 */
	private void allOpacityToolbarInvisible() {
		findViewById(R.id.pxdotedit_color_opa_check_layout_id).setVisibility(View.INVISIBLE); 
		findViewById(R.id.pxdotedit_opacity_seekbar).setVisibility(View.INVISIBLE);
		findViewById(R.id.pxdotedit_opacity_info).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Checked shows the slider and restores the last slider value; unchecked shows the info text
	 * and forces 100%. A slider left at 40 paints at 100% when unchecked and at 40% again when
	 * checked.
	 */
	private void toggleOpacityCheckButton(boolean new_state) { 
		PxUtil.log("toggleOpacityCheckButton: " + new_state + " , m_old_opa_progress <" + m_old_opa_progress);
		
		// 控制第一行
		findViewById(R.id.pxdotedit_color_opa_check_layout_id).setVisibility(View.VISIBLE); 
		
		//設定第二行 
		if(new_state == true) { 
			findViewById(R.id.pxdotedit_opacity_seekbar).setVisibility(View.VISIBLE);
			findViewById(R.id.pxdotedit_opacity_info).setVisibility(View.INVISIBLE);
			MileNoConfig.setColorOpacityPercent(m_old_opa_progress);
		} else { 
			findViewById(R.id.pxdotedit_opacity_seekbar).setVisibility(View.INVISIBLE);
			findViewById(R.id.pxdotedit_opacity_info).setVisibility(View.VISIBLE);
			MileNoConfig.setColorOpacityPercent(100);
		}
	}
	
	/**
	 * Index works never show the custom palette. The palette and the side toolbar share the right
	 * edge, so showing the palette switches the toolbar off through its toggle.
	 */
	private void showCustomPalette(boolean new_state) { 
		PxUtil.log("showCustomPalette: " + new_state); 
		if(MileNoWorkClipboard.work_data.isIndexColor()) { 
			new_state = false;
		}
		
		if(_custom16_right_side == null) { 
			_custom16_right_side = findViewById(R.id.pxdotedit_custom_palette_layout_id);
		}
		
		if(new_state == true) {  
			_custom16_right_side.setVisibility(View.VISIBLE);
			
			if(MileNoConfig.show_side_toolbar == true) { 
				toggleSideBarVisible();
			}
		} else { 
			_custom16_right_side.setVisibility(View.INVISIBLE);
		}
	}
	
	private void showRectSetBox(boolean show) { 
		if(show) { 
			findViewById(R.id.pxdotedit_rect_setwin_id).setVisibility(View.VISIBLE);
		} else { 
			findViewById(R.id.pxdotedit_rect_setwin_id).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Toggles are kept in MileNoConfig, so they survive mode changes.
	 */
	private void toggleSideBarVisible() { 
		MileNoConfig.show_side_toolbar = !MileNoConfig.show_side_toolbar;
		showSideToolbar(MileNoConfig.show_side_toolbar);
	}
	
	private void toggleCustomPaletteVisible() { 
		MileNoConfig.show_custom_palette = !MileNoConfig.show_custom_palette;
		showCustomPalette(MileNoConfig.show_custom_palette);
	}

	
	/**
	 * Sub-mode None makes the picked colour the drawing colour rather than a palette slot's
	 * colour.
	 */
	private void selectSpoide() {
		MileNoConfig.editor_sub_mode = Def.EDWIN_SUB_MODE.None; 
		
		changeUIForSelectedMode(Def.EDWIN_MODE.SPOIDE);
	}
	
	/**
	 * Asks first, then clears every layer, rebuilds the board and refreshes all previews.
	 */
	private void clearAllWorkBoard() { 
		PxUtil.alertDlg(MileNoEditActivity.this,
						getString(R.string.clear_working_image), 
						getString(R.string.alert_clear_workboard_str_id), 
						getString(R.string.confirm_is_ok_str_id), 
						getString(R.string.confirm_cancel_str_id), 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The history is emptied before any pixel changes.
								edit_list.resetAll();
								// True colour layers are cleared with 0 and index layers with -1;
								// the board rebuild renders negative indices as transparent.
								if(MileNoWorkClipboard.work_data.isIndexColor() == false) {
									PxWorkBoard.clearWorkBoard(0);
								} else {
									PxWorkBoard.clearWorkBoardByIndex(-1);
								}
								
								PxUtil.log("=========  syncWithBoardOnlyMainBmp ============= AAA");
								canvas_view.syncWithBoardOnlyMainBmp();
								canvas_view.invalidate();
								layer_preview.refreshAll(); 
							}
						},
						new DialogInterface.OnClickListener() { 
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}
							);
	}
	
	private void clearSelectedLayer(final boolean[] selected_layers) { 
		PxUtil.alertDlg(MileNoEditActivity.this,
				getString(R.string.clear_working_image), 
				getString(R.string.alert_clear_workboard_str_id), 
				getString(R.string.confirm_is_ok_str_id), 
				getString(R.string.confirm_cancel_str_id), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss(); 
						edit_list.resetAll();
						if(MileNoWorkClipboard.work_data.isIndexColor() == false) {
							PxWorkBoard.clearWorkBoard(0, selected_layers);
						} else { 
							PxWorkBoard.clearWorkBoardByIndex(-1, selected_layers);
						}
						
						PxUtil.log("=========  syncWithBoardOnlyMainBmp ============= b");
						canvas_view.syncWithBoardOnlyMainBmp();
						canvas_view.invalidate(); 
					}
				},
				new DialogInterface.OnClickListener() { 
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}
					);
	} 

	/**
	 * Clearing one layer needs pro or one action point.
	 */
	private void tryToClearSelectedLayer(final int selected_layer) { 
		if(MileNoConfig.GetThisProVersion(MileNoEditActivity.this) != MileNoConfig.PRO_STATE.YES) {  
			AP_needProversionDlg(
					getString(R.string.clear_layer),
										1,
										new CALLBACK_PROPACK_FEATURE() {
											@Override
											public void process() {

												clearSelectedLayer(selected_layer); 
											}
										});
			return;
		}
		
		clearSelectedLayer(selected_layer);
	}
	
	/**
	 * Clears one layer after confirmation and refreshes only that layer's preview.
	 */
	private void clearSelectedLayer(final int selected_layer) { 
		PxUtil.alertDlg(MileNoEditActivity.this,
				getString(R.string.clear_this_layer), 
				getString(R.string.alert_clear_workboard_str_id), 
				getString(R.string.confirm_is_ok_str_id), 
				getString(R.string.confirm_cancel_str_id), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss(); 
						edit_list.resetAll();
						if(MileNoWorkClipboard.work_data.isIndexColor() == false) {
							PxWorkBoard.clearWorkBoard(0, selected_layer);
						} else { 
							PxWorkBoard.clearWorkBoardByIndex(-1, selected_layer);
						} 
						
						PxUtil.log("=========  syncWithBoardOnlyMainBmp ============= c");
						canvas_view.syncWithBoardOnlyMainBmp();
						canvas_view.invalidate();
						layer_preview.refreshLayer(selected_layer); 
						
						// Pairs with the ReserveAP made when the dialog let the feature go ahead.
						_ap_manager.Decrease_ReserveAP_Now(getBaseContext());
					}
				},
				new DialogInterface.OnClickListener() { 
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}
					);
	}

	/**
	 * Merge down needs pro or one action point.
	 */
	private void tryToMergeDownLayer(final int selected_layer) { 
		if(MileNoConfig.GetThisProVersion(MileNoEditActivity.this) != MileNoConfig.PRO_STATE.YES) {  
			AP_needProversionDlg(
					getString(R.string.merge_down),
										1,
										new CALLBACK_PROPACK_FEATURE() {
											@Override
											public void process() {

												mergeDownLayer(selected_layer); 
											}
										});
			return;
		}
		
		
		mergeDownLayer(selected_layer);
	}

	
	/**
	 * Merges the layer into the one below with the index or the true colour routine.
	 */
	private void mergeDownLayer(final int selected_layer) {
		boolean isMergeOK = false;
		
		if(MileNoWorkClipboard.work_data.isIndexColor() == false) {
			isMergeOK = PxWorkBoard.mergeDown(selected_layer);
		} else { 
			isMergeOK = PxWorkBoard.mergeDownByIndex(selected_layer);
		}
		
		if(isMergeOK == true) { 
			edit_list.resetAll(); 
			// Layer UI and previews refresh on the UI thread, and the reserved point is charged
			// only when the merge changed something.
			runOnUiThread(new Runnable() { 
				@Override
				public void run() {
					refreshChangeLayerWithUI();
					layer_preview.refreshAll(); 
				}});
			
			
			_ap_manager.Decrease_ReserveAP_Now(getBaseContext());
		} else { 
			// Nothing to merge: the user is told and nothing is charged.
			PxUtil.alertDlg(MileNoEditActivity.this,
					getString(R.string.merge_nothing), 
					getString(R.string.confirm_is_ok_str_id) 
						);
		}
	}

    /**
     * Merging the visible layers needs pro or one action point.
     */
    private void tryToMergeVisibleLayer(final int selected_layer)
    {
        if( MileNoConfig.GetThisProVersion(this) != MileNoConfig.PRO_STATE.YES )
        {
            AP_needProversionDlg(getString(R.string.merge_visible), 1,
                new CALLBACK_PROPACK_FEATURE()
                {
                    @Override
                    public void process()
                    {
                        mergeVisibleLayer(selected_layer);
                    }
                });
        }
        else
            mergeVisibleLayer(selected_layer);
    }
    /**
     * Same flow as mergeDownLayer, using the visible-layer merge.
     */
    private void mergeVisibleLayer(final int selected_layer)
    {
        boolean success;

        if( MileNoWorkClipboard.work_data.isIndexColor() )
            success = PxWorkBoard.mergeVisibleByIndex(selected_layer);
        else
            success = PxWorkBoard.mergeVisible(selected_layer);

        if(success)
        {
            edit_list.resetAll();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshChangeLayerWithUI();
                    layer_preview.refreshAll();
                }
            });
            _ap_manager.Decrease_ReserveAP_Now(getBaseContext());
        }
        else
        {
            PxUtil.alertDlg(MileNoEditActivity.this,
                getString(R.string.merge_nothing), getString(R.string.confirm_is_ok_str_id));
        }

        return;
    }
    private void tryToMergeAllLayer(final int selected_layer)
    {
        if( MileNoConfig.GetThisProVersion(this) != MileNoConfig.PRO_STATE.YES )
        {
            AP_needProversionDlg(getString(R.string.merge_all), 1,
                new CALLBACK_PROPACK_FEATURE()
                {
                    @Override
                    public void process()
                    {
                        mergeAllLayer(selected_layer);
                    }
                });
        }
        else
            mergeAllLayer(selected_layer);
    }
    /**
     * Merges every layer. There is no success result here, so the history reset, refresh and
     * charge always follow.
     */
    private void mergeAllLayer(final int selected_layer)
    {
        if( MileNoWorkClipboard.work_data.isIndexColor() )
            PxWorkBoard.mergeAllByIndex(selected_layer);
        else
            PxWorkBoard.mergeAll(selected_layer);

        edit_list.resetAll();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshChangeLayerWithUI();
                layer_preview.refreshAll();
            }
        });
        _ap_manager.Decrease_ReserveAP_Now(getBaseContext());
    }

    /**
     * Moving a layer up needs pro or one action point.
     */
    private void tryToMoveUpLayer(final int selected_layer)
    {
        if( MileNoConfig.GetThisProVersion(this) != MileNoConfig.PRO_STATE.YES )
        {
            AP_needProversionDlg(getString(R.string.move_up_layer), 1,
                new CALLBACK_PROPACK_FEATURE()
                {
                    @Override
                    public void process()
                    {
                        moveupLayer(selected_layer);
                    }
                });
        }
        else
            moveupLayer(selected_layer);
    }
    /**
     * On success the layer order changed, so visibility and the active mark are read again from
     * PxWorkBoard.
     */
    private void moveupLayer(final int selected_layer)
    {
        if( PxWorkBoard.moveUpLayer(selected_layer) )
        {
            edit_list.resetAll();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshChangeLayerWithUI();
                    layer_preview.refreshAll();
                }
            });
            _ap_manager.Decrease_ReserveAP_Now(getBaseContext());
        }
        else
        {
            PxUtil.alertDlg(MileNoEditActivity.this,
                getString(R.string.move_up_nothing), getString(R.string.confirm_is_ok_str_id));
        }

        return;
    }

    /**
     * Moving a layer down needs pro or one action point.
     */
    private void tryToMoveDownLayer(final int selected_layer)
    {
        if( MileNoConfig.GetThisProVersion(this) != MileNoConfig.PRO_STATE.YES )
        {
            AP_needProversionDlg(getString(R.string.move_down_layer), 1,
                new CALLBACK_PROPACK_FEATURE()
                {
                    @Override
                    public void process()
                    {
                        movedownLayer(selected_layer);
                    }
                });
        }
        else
            movedownLayer(selected_layer);
    }
    /**
     * Counterpart of moveupLayer for the downward move.
     */
    private void movedownLayer(final int selected_layer)
    {
        if( PxWorkBoard.moveDownLayer(selected_layer) )
        {
            edit_list.resetAll();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshChangeLayerWithUI();
                    layer_preview.refreshAll();
                }
            });
            _ap_manager.Decrease_ReserveAP_Now(getBaseContext());
        }
        else
        {
            PxUtil.alertDlg(MileNoEditActivity.this,
                getString(R.string.move_down_nothing), getString(R.string.confirm_is_ok_str_id));
        }

        return;
    }

    // for horizontal flip ( RIGHT <-> LEFT )
    private void flipCanvasHorizontal()
    {
        // Flips the layers in PxWorkBoard, then rebuilds board_bmp from them.
        PxWorkBoard.flipCanvasHorizontal();
        PxUtil.log("=========  syncWithBoardOnlyMainBmp ============= d");
        canvas_view.syncWithBoardOnlyMainBmp();
        canvas_view.invalidate();

        // for Undo & Redo
        edit_list.actionEdit(Def.EDIT_ACTION.FLIP_CANVAS_HORIZONTAL);
        // Every layer changed, so all previews refresh.
        layer_preview.refreshAll();
    }

    private void flipCanvasVertical()
    {
        // Vertical flip, recorded in history as one action like the horizontal one.
        PxWorkBoard.flipCanvasVertical();
        PxUtil.log("=========  syncWithBoardOnlyMainBmp ============= e");
        canvas_view.syncWithBoardOnlyMainBmp();
        canvas_view.invalidate();

        // for Undo & Redo
        edit_list.actionEdit(Def.EDIT_ACTION.FLIP_CANVAS_VERTICAL);
        layer_preview.refreshAll();
    }

    /**
     * Reverts the edit at the cursor without moving the cursor. It runs when a second finger
     * starts a pinch, so pixels the first finger laid just before are taken back.
     */
    private void undo_and_removeRun()
    {
        EditInst edit_inst;

        edit_inst = edit_list.getCurrentEdit();
        if( edit_inst == null )
        {
            setUndoRedoUI();
            return;
        }

        // undoWork says how much to redraw: Need_Invalidate means board_bmp is already right, and
        // Neee_Sync_and_Invalidate means it must be rebuilt first.
        PxWorkBoard.resultWork status = PxWorkBoard.undoWork(edit_inst, canvas_view.board_bmp);
        if( status == PxWorkBoard.resultWork.Need_Invalidate )
            canvas_view.invalidate();
        else
        if( status == PxWorkBoard.resultWork.Neee_Sync_and_Invalidate )
        {
            PxUtil.log("=========  syncWithBoardOnlyMainBmp ============= f");
            canvas_view.syncWithBoardOnlyMainBmp();
            canvas_view.invalidate();
        }

        return;
    }

    /**
     * Steps the history back one edit and repaints as undoWork requests.
     */
    private void undoRun()
    {
        PxWorkBoard.resultWork status;
        EditInst edit_inst;

        // null means there is nothing left to undo.
        edit_inst = edit_list.undoEdit();
        if( edit_inst == null )
        {
            setUndoRedoUI();
            return;
        }

        status = PxWorkBoard.undoWork(edit_inst, canvas_view.board_bmp);
        if( status == PxWorkBoard.resultWork.Need_Invalidate )
            canvas_view.invalidate();
        else
        if( status == PxWorkBoard.resultWork.Neee_Sync_and_Invalidate )
        {
            PxUtil.log("=========  syncWithBoardOnlyMainBmp ============= g");
            canvas_view.syncWithBoardOnlyMainBmp();
            canvas_view.invalidate();
        }

        layer_preview.refreshAll();
    }

    /**
     * Steps the history forward one edit, in the same way as undoRun.
     */
    private void redoRun()
    {
        EditInst edit_inst;

        edit_inst = edit_list.redoEdit();
        if( edit_inst == null )
        {
            // nothing for redo
            setUndoRedoUI();
            PxUtil.log("MileNoEditActivity:redoRun  not exist edit inst for redoRun" );
            return;
        }

        PxWorkBoard.resultWork status = PxWorkBoard.redoWork(edit_inst, canvas_view.board_bmp);
        if( status == PxWorkBoard.resultWork.Need_Invalidate )
            canvas_view.invalidate();
        else
        if( status == PxWorkBoard.resultWork.Neee_Sync_and_Invalidate )
        {
            PxUtil.log("=========  syncWithBoardOnlyMainBmp ============= h");
            canvas_view.syncWithBoardOnlyMainBmp();
            canvas_view.invalidate();
        }

        layer_preview.refreshAll();
    }

    /**
     * Brings the slider in line with the stored opacity, then listens for changes.
     */
    private void setOpacity()
    {
        setCurrentColorOpacity(true);

        SeekBar opa_seek = (SeekBar)findViewById(R.id.pxdotedit_opacity_bar);
        opa_seek.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar p_seekBar, int progress, boolean formUser)
            {
                PxUtil.log("MileNoEditActivity:setOpacity:onProgressChanged " + progress );
                // When the setter refuses the value, the slider snaps back to the stored percent.
                if(MileNoConfig.setColorOpacityPercent(progress) == false)
                    p_seekBar.setProgress(MileNoConfig.getColorOpacityPercent());

                // to avoid change check box when user uses color picker
                m_old_opa_progress = MileNoConfig.getColorOpacityPercent();

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setCurrentColorOpacity(false);
                    }
                });
            }
            @Override
            public void onStartTrackingTouch(SeekBar p_seekBar)
            {
                // 터치를 시작할 때
            }
            @Override
            public void onStopTrackingTouch(SeekBar p_seekBar)
            {
                // 터치가 끝났을 때
            }
        });
    }
    /**
     * With the flag set, the slider follows the stored opacity and a value other than 100 checks
     * the opacity box automatically. The percent label always updates and turns red below 10.
     */
    private void setCurrentColorOpacity(boolean update_opa_seek_bar)
    {
        if( update_opa_seek_bar == true)
        {
            SeekBar opa_seek = (SeekBar) findViewById(R.id.pxdotedit_opacity_bar);
            PxUtil.log("setCurrentColorOpacity: " + MileNoConfig.getColorOpacityPercent());
            opa_seek.setProgress(MileNoConfig.getColorOpacityPercent());

            // to track seek bar value only manual changing case
            m_old_opa_progress = MileNoConfig.getColorOpacityPercent();

            // to check automatically when custom color set
            CheckBox check = (CheckBox)findViewById(R.id.opa_check_btn_id);
            // Ticks the box only when needed, so a user who unchecked it at 100% is not
            // overridden.
            if( (m_old_opa_progress != 100) && (check.isChecked() == false) )
            {
                check.setChecked( true );
                toggleOpacityCheckButton(true);
            }
        }
        TextView opa_text = (TextView)findViewById(R.id.pxdotedit_opa_text_id);
        opa_text.setText("" + MileNoConfig.getColorOpacityPercent());
        if( MileNoConfig.getColorOpacityPercent() < 10 )
            opa_text.setTextColor(Color.RED);
        else
            opa_text.setTextColor(Color.WHITE);
    }
    /**
     * Converts an 8-bit alpha into the percent MileNoConfig stores, then updates the controls.
     */
    private void changeCurrentColorOpacity(int opacity_color)
    {
        PxUtil.log("changeCurrentColorOpacity: " + opacity_color);
        MileNoConfig.setColorOpacityPercent( MileNoConfig.ColorToPercent(opacity_color) );
        setCurrentColorOpacity(true);
    }

    // for AI check circle button
    private void AIPaletteSelect()
    {
        // Builds palette colours around the current colour, then repaints the buttons from
        // MileNoColor.
        MileNoColor.setAIPalette(MileNoColor.getCurColor());
        syncTopColorButtonsByMileNoColor();
    }

    // for change title input
    public void ShowSaveAsAlertDlg()
    {
        // Save-as prompt titled with the current work name.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(MileNoWorkClipboard.work_data.title_name);
        alert.setMessage(getString(R.string.save_as_dlg_info_str_id));

        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        // Titles are limited to 24 characters.
        final InputFilter lenger_filter = new InputFilter.LengthFilter(24);
        input.setFilters(new InputFilter[]{lenger_filter});
        input.setSingleLine();
        alert.setView(input);

        alert.setPositiveButton(getString(R.string.confirm_is_ok_str_id), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                final String new_title = input.getText().toString();
                // An empty title, or one equal to the current title, is refused with a message and
                // no task starts.
                if( new_title == null
                    || new_title.isEmpty()
                    || new_title.equals(MileNoWorkClipboard.work_data.title_name)
                )
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            PxUtil.alertDlg(MileNoEditActivity.static_cls, getString(R.string.title_fail_str_id), getString(R.string.confirm_is_ok_str_id));
                        }
                    });
                    return;
                }

                // set build work data TASK
                task_act = TASK_ACT.SAVE_AS_EXIT;
                // The new title reaches saveAsAndExitInBackground as params[0].
                BuildDataForWorkTask task = new BuildDataForWorkTask();
                task.execute(new String[] {new_title, null, null});

                return;
            }
        });
        alert.setNegativeButton(getString(R.string.confirm_cancel_str_id), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {}
        });

        alert.show();

        return;
    }
    private String saveAsAndExitInBackground(String save_as_name)
    {
        // change work data title
        MileNoWorkClipboard.work_title = save_as_name;

        PxUtil.log("saveAsWork> " + MileNoWorkClipboard.work_title);
        // A new unique id makes the save a separate work rather than an overwrite of the old one.
        MileNoWorkClipboard.work_data.uniq_id = PxUtil.createNewPrefKey();
        MileNoWorkClipboard.work_data.title_name = MileNoWorkClipboard.work_title;

        MileNoWorkClipboard.SaveResult status = MileNoWorkClipboard.saveNow(getApplicationContext());

        switch(status)
        {
            // Failure and DoNothing return a message for onPostExecute to show, and the editor
            // stays open.
            case Failed:
                task_act = TASK_ACT.NONE;
                return new String(getString(R.string.save_as_fail_unknown_str_id));

            case DoNothing:
                task_act = TASK_ACT.NONE;
                return new String(getString(R.string.no_data_to_save));

            case Succeeded:
            {
                if( MileNoWorkClipboard.work_data.isIndexColor() == false )
                {
                    // save custom palette
                    if( edit_custom_palette != null )
                        edit_custom_palette.saveData(getApplicationContext(), MileNoWorkClipboard.work_data.pref_key);
                }

                // After a successful save the board and the held work are dropped before leaving,
                // so the editor needs fresh data next time.
                PxWorkBoard.resetAll();
                MileNoWorkClipboard.dropCurrentWork(getApplicationContext());

                gotoBackActivity();

                // null tells onPostExecute not to show an alert.
                return null;
            }

            default:
                PxUtil.logError("[NEED] coding: saveAs <" + status);
        }

        task_act = TASK_ACT.NONE;
        return new String("[NEED] saveAs :" + status);
    }

    // for delete
    public void showDeleteAlertDlg()
    {
        // Deleting asks first; only OK starts the delete task.
        PxUtil.alertDlg( MileNoEditActivity.static_cls,
            getString(R.string.delete_confirm_str_id), getString(R.string.confirm_is_ok_str_id), getString(R.string.confirm_cancel_str_id),
            // delete work
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    deleteWorkTask();
                    dialog.dismiss();
                }
            },
            // cancel
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            }
        );

        return;
    }
    private void deleteWorkTask()
    {
        // Starts the delete-and-exit task on the worker thread.
        task_act = TASK_ACT.DELETE_EXIT;
        BuildDataForWorkTask task = new BuildDataForWorkTask();
        task.execute(new String[] {null,null,null});

        return;
    }
    /**
     * Deletes the custom palette data first, then the work. If deleting the work fails, the
     * palette data is already gone and a message is returned.
     */
    private String deleteCurWorkInBackground()
    {
        // delete custom palette data
        if( MileNoWorkClipboard.work_data.isIndexColor() == false )
        {
            if( edit_custom_palette != null )
                edit_custom_palette.deleteData(getApplicationContext(), MileNoWorkClipboard.work_data.pref_key);
        }

        if(MileNoWorkClipboard.deleteCurWork(MileNoEditActivity.static_cls) == true)
        {
            PxWorkBoard.resetAll();

            gotoBackActivity();

            return null;
        }

        task_act = TASK_ACT.NONE;
        return new String(getString(R.string.delete_work_inst_fail_str_id));
    }

    // backgound color change
    private void changeBackgroundColor()
    {
        // Seeds the picker with the current background colour before switching modes.
        ColorPicker.SetCurrentSelectedColor(MileNoConfig.background_color, false);
        showMainToolBar(false, R.string.background_color_text);
        showMiddleToolbar(false);
        showCustomPalette(false);

        MileNoConfig.editor_sub_mode = Def.EDWIN_SUB_MODE.Background_Color;
        changeUIForSelectedMode(Def.EDWIN_MODE.COLOR_PICKER);
    }
    private void runColorPicker()
    {
        // Seeds the picker with the drawing colour.
        ColorPicker.SetCurrentSelectedColor(MileNoColor.getCurColor(), false);

        showCustomPalette(false);

        MileNoConfig.editor_sub_mode = Def.EDWIN_SUB_MODE.None;
        changeUIForSelectedMode(Def.EDWIN_MODE.COLOR_PICKER);
    }
    /**
     * Leaves the picker without applying anything, restoring the palette and WORK mode.
     */
    private void colorPickerCancel()
    {
        // set default mode UI
        showCustomPalette(MileNoConfig.show_custom_palette);

        MileNoConfig.editor_sub_mode = Def.EDWIN_SUB_MODE.None;
        selectWork();

        return;
    }
    /**
     * Sets the background to the given colour, then leaves the picker.
     */
    private void colorPickerBg(int selected_color)
    {
        // set default mode UI
        showCustomPalette(MileNoConfig.show_custom_palette);
        setBackgroundColorSampleView(selected_color);

        MileNoConfig.editor_sub_mode = Def.EDWIN_SUB_MODE.None;
        selectWork();

        return;
    }
    /**
     * Applies the picker's colour according to the sub-mode, then always restores the palette and
     * returns to WORK with no sub-mode.
     */
    private void colorPickerOk()
    {
        PxUtil.log( "---------[ colorPickerOk ]-------[" + m_cur_edit_index_palette_idx );

        switch(MileNoConfig.editor_sub_mode)
        {
            case None:
                    // A colour from the picker is no palette entry, so both indices are cleared.
                    MileNoColor.setCurColorIdx(-1,-1);
                    MileNoColor.setCurColor( ColorPicker.GetCurrentSelectedColor() );
                    MileNoColor.save( this );
                    changeCurrentColorSampleView();
                break;

            case Background_Color:
                    setBackgroundColorSampleView( ColorPicker.GetCurrentSelectedColor() );
                break;

            // Also writes the colour into the selected custom palette slot.
            case Right_Palette_Bar:
                    MileNoColor.setCurColorIdx( -1, -1 );
                    MileNoColor.setCurColor( ColorPicker.GetCurrentSelectedColor() );

                MileNoColor.save( this );
                changeCurrentColorSampleView();

                edit_custom_palette.SetCurColor(MileNoColor.getCurColor());
                break;

            case Top_Palette_Color:
                // Needs the slot set by the long press; without it nothing changes.
                if(m_cur_edit_index_palette_idx < 0)
                {
                    log.Error("colorPickerOk: This situation should not be happened!");
                    break;
                }

                MileNoColor.setCurColor( ColorPicker.GetCurrentSelectedColor() );
                MileNoColor.save( this );
                changeCurrentColorSampleView();

                // Index works change the shared palette entry, true colour works the page slot.
                if( MileNoWorkClipboard.work_data.isIndexColor() )
                    setIndexPaletteColor(m_cur_edit_index_palette_idx, MileNoColor.getCurColor());
                else
                    setTrueColorPaletteColor(m_cur_edit_index_palette_idx, MileNoColor.getCurColor());

                m_cur_edit_index_palette_idx = -1;
                break;

            default:
                PxUtil.logError("[NEED] coding: colorPickerOk <" + MileNoConfig.editor_sub_mode );
        }

        // set default mode UI
        showCustomPalette( MileNoConfig.show_custom_palette );

        MileNoConfig.editor_sub_mode = Def.EDWIN_SUB_MODE.None;
        selectWork();

        return;
    }

    // work board
    private void togglePreview()
    {
        // Preview visibility; the board redraw applies it.
        MileNoConfig.show_preview = MileNoConfig.show_preview == false;
        canvas_view.invalidate();

        return;
    }

    private void toggleWorkGrid()
    {
        MileNoConfig.show_work_board_grid = MileNoConfig.show_work_board_grid == false;
        canvas_view.invalidate();

        return;
    }
    /**
     * Sets the flag only; the caller redraws, as changeUIForSelectedMode does at its end.
     */
    private void setWorkGrid(boolean set_grid_on_off)
    {
        MileNoConfig.show_work_board_grid = set_grid_on_off;
        PxUtil.log("setWorkGrid <" + MileNoConfig.show_work_board_grid);

        return;
    }

    private void toggleWorkMirror()
    {
        // Mirror mode makes drawing and erasing also hit the horizontally mirrored pixel and draws
        // the centre line.
        MileNoConfig.show_work_horizontal_mirror = MileNoConfig.show_work_horizontal_mirror == false;
        canvas_view.invalidate();

        return;
    }

    /**
     * Frees the undo history and the board bitmaps, then suggests a garbage collection.
     */
    private void releaseMemory()
    {
        if(edit_list != null)
            edit_list.resetAll();

        finishCanvasNow();
        System.gc();
    }

    //#################################################################################
    //
    //           User Input Permission Check
    //
    //#################################################################################

    // override the Activity method
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult)
    {

        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        // The action that asked for permission does not resume by itself: a grant asks the user to
        // try again, and a refusal says permission is needed.
        if( grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED )
        {
            PxUtil.alertDlg(MileNoEditActivity.static_cls,
                    getString(R.string.need_retry), getString(R.string.confirm_is_ok_str_id));
        }
        else
        {
            PxUtil.alertDlg(MileNoEditActivity.static_cls,
                    getString(R.string.need_permission), getString(R.string.confirm_is_ok_str_id));
        }

        return;
    }

    //#################################################################################
    //
    //           Save Data
    //
    //#################################################################################

    public void saveAndExitTask()
    {
        // Starts the save-and-exit task.
        task_act = TASK_ACT.SAVE_EXIT;
        BuildDataForWorkTask task = new BuildDataForWorkTask();
        task.execute(new String[] {null, null, null});
    }
    private String saveAndExitInBackground()
    {
        MileNoWorkClipboard.SaveResult status = MileNoWorkClipboard.saveNow(getApplicationContext());

        // In an animation project directory the work is also offered to the project as a frame.
        if( ProjectDirList.current_dir != null )
        {
            if ( ProjectDirList.current_dir.is_ani() )
                ProjectDirList.current_dir.tryAddFrame(MileNoWorkClipboard.work_data, getApplicationContext());
        }

        switch(status)
        {
            // On failure task_act is cleared and a message is returned for onPostExecute to show;
            // the editor stays open.
            case Failed:
                task_act = TASK_ACT.NONE;
                return new String(getString(R.string.unknown_save_fail_info_str_id));

            case DoNothing:
                task_act = TASK_ACT.NONE;
                return new String(getString(R.string.no_data_to_save));

            case Succeeded:
            {
                if( MileNoWorkClipboard.work_data.isIndexColor() == false )
                {
                    // save custom palette
                    if( edit_custom_palette != null )
                        edit_custom_palette.saveData(getApplicationContext(), MileNoWorkClipboard.work_data.pref_key);
                }

                PxWorkBoard.resetAll();
                MileNoWorkClipboard.dropCurrentWork(getApplicationContext());

                gotoBackActivity();

                return null;
            }

            default:
                PxUtil.logError("[NEED] coding: save < " + status);
        }

        task_act = TASK_ACT.NONE;
        return new String("[NEED] save :" + status);
    }

	public void ShowNoSaveAlertDlg()
	{
		String mesg = getString(R.string.not_save_exit_info_str_id);
		String ok_str = getString(R.string.confirm_is_ok_str_id);
		String cancel_str = getString(R.string.confirm_cancel_str_id);

		PxUtil.alertDlg(this, mesg
				, ok_str, cancel_str
				, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog,
							int which)
					{
						// Marks the exit as running, so input stays blocked while the activity
						// finishes.
						task_act = TASK_ACT.NO_SAVE_EXIT;
						dialog.dismiss();
						
						// Drops the board and the held work without saving, then leaves.
						PxWorkBoard.resetAll();
						MileNoWorkClipboard.dropCurrentWork(getApplicationContext());
						MileNoEditActivity.gotoBackActivity();
					}
				}
				, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog,
							int which)
					{
						dialog.dismiss();
					}
				});
	}

	public void postResizeBmpTask()
	{
		// Without storage permission nothing happens here.
		if (PxUtil.IsStoragePermissionGranted(this)==false)
		{
			return;
		}
		
		// The share helper gets this activity as both activity and context.
		ImagePostToSNS.activity = this;
		ImagePostToSNS.context = this;
		
		task_act = TASK_ACT.SAVE_AND_SHARE_BMP;
		
		new BuildDataForWorkTask().execute(null,null,null);		
	}

	private String save_n_shareBmpInBackground()
	{
		// Fixed share folder on external storage. Its old files are deleted first, so only the new
		// images remain.
		final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PixelArtPaintPro/share";
		PxUtil.log("[INFO] Files or folders are deleted : " + FileUtil.deleteFiles(path,false));
		task_act = TASK_ACT.NONE;
		
		// Creates the no-media marker in the folder; failure stops the share with a message.
		if (FileUtil.createNoMediaFile(path)==false)
		{
			return getString(R.string.fail_notice_str_id);
		}
		
		// Both paths are cleared first, so a size that fails to save leaves its path empty.
		ImagePostToSNS.SetPath(ImagePostToSNS.ShareType.Instargram, "");
		ImagePostToSNS.SetPath(ImagePostToSNS.ShareType.Twitter, "");
		
		// Each share type has its own target size, and the time stamp keeps file names unique.
		int success_save_cnt=0;
		
		int w = ImagePostToSNS.GetWidth(ImagePostToSNS.ShareType.Instargram);
		int h = ImagePostToSNS.GetHeight(ImagePostToSNS.ShareType.Instargram);
		
		String file_name = System.currentTimeMillis()+"Instagram_last.png";
		if (this.canvas_view.saveToPngForShare(path, file_name, MileNoConfig.background_color, w, h))
		{
			ImagePostToSNS.SetPath(ImagePostToSNS.ShareType.Instargram, path + "/" + file_name );
			success_save_cnt++;
		}
		else
		{
			PxUtil.log("Save instaram size bmp fail..");
		}

		w = ImagePostToSNS.GetWidth(ImagePostToSNS.ShareType.Twitter);
		h = ImagePostToSNS.GetHeight(ImagePostToSNS.ShareType.Twitter);
		
		file_name = System.currentTimeMillis()+"twitter_last.png";
		if (this.canvas_view.saveToPngForShare(path, file_name, MileNoConfig.background_color, w, h))
		{
			ImagePostToSNS.SetPath(ImagePostToSNS.ShareType.Twitter, path + "/" + file_name );
			success_save_cnt++;
		}
		else
		{
			PxUtil.log("Save Twitter size bmp fail..");
		}
		
		// Sharing goes ahead when at least one of the two images was written.
		if (success_save_cnt>0)
		{
			RefUtility.PostToSNS(MileNoEditActivity.static_cls, this.getApplicationContext());
			return null;
		}
		else
		{
			return getString(R.string.fail_notice_str_id);
		}
	}
	
	public void ShowExportToDlg()
	{
		if (PxUtil.IsStoragePermissionGranted(this)==false)
		{
			return;
		}
		
		// Pro users pick an export size. Others confirm an export at the work's own size into the
		// png folder under the work title.
		if (MileNoConfig.GetThisProVersion(this)==MileNoConfig.PRO_STATE.YES)
		{
			// The dialog reads these static fields when it is built, so they are set first.
			SaveBmpDlg.title = getString(R.string.export_image_title);
			SaveBmpDlg.act = SaveBmpDlg.ACT.RESIZE_TO_PNG;
			SaveBmpDlg.size[0]=MileNoWorkClipboard.work_data.getSize(0);
			SaveBmpDlg.size[1]=MileNoWorkClipboard.work_data.getSize(1);
			
			SaveBmpDlg savebmpdlg = new SaveBmpDlg(MileNoEditActivity.this, MileNoEditActivity.this);
			savebmpdlg.show();
		}
		else
		{		
			String question = getString(R.string.save_png_question_str_id)
					        + "\nPixelArtPaintPro/png/" + MileNoWorkClipboard.work_data.title_name + ".png";
			PxUtil.alertDlg(MileNoEditActivity.static_cls, question
					, getString(R.string.confirm_is_ok_str_id), getString(R.string.confirm_cancel_str_id)
					, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							MileNoEditActivity.this.saveBmpTask();
						}
					}
					, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
		}
	}

	private void saveBmpTask()
	{
		task_act = TASK_ACT.SAVE_BMP;
		new BuildDataForWorkTask().execute(null,null,null);
	}
	
	/**
	 * Writes the work at its own size under its title.
	 */
	private String saveBmpInBackground()
	{
		String err = this.canvas_view.saveToPng(MileNoWorkClipboard.work_data.getSize(0)
				, MileNoWorkClipboard.work_data.getSize(1)
				, MileNoWorkClipboard.work_data.title_name + ".png"
				, MileNoConfig.background_color);
		
		// saveToPng returns null on success; an empty string also counts as success.
		if (err != null && err.length()!=0)
		{
			task_act = TASK_ACT.NONE;
			
			return err;
		}

		task_act = TASK_ACT.NONE;
		
		return getString(R.string.save_png_success_str_id);
	}
	/**
	 * Starts an export at the given size; the size dialog reaches it through saveBmpWithSize.
	 */
	private void saveResizeBmpTaskRun(int w,int h)
	{
		task_act = TASK_ACT.SAVE_RESIZE_BMP;
		
		resize_bmp_size[0]=w;
		resize_bmp_size[1]=h;
		
		new BuildDataForWorkTask().execute(null,null,null);
	}
	
	/**
	 * Same as saveBmpInBackground, but at the stored size.
	 */
	private String saveResizeBmpInBackground()
	{

		String err = this.canvas_view.saveToPng(resize_bmp_size[0],resize_bmp_size[1]
				, MileNoWorkClipboard.work_data.title_name + ".png"
				, MileNoConfig.background_color);
		if (err != null && err.length()!=0)
		{			
			task_act = TASK_ACT.NONE;			
			return err;
		}
		
		task_act = TASK_ACT.NONE;
		
		return getString(R.string.save_png_success_str_id);
	}

	
	//---------------------------------------------------
	//                  Resize work
	//---------------------------------------------------
	
	public void tryToResizeWorkDlg()
	{
        // Resizing the image needs pro or one action point; onPostExecute charges the point after
        // a success.
        if (MileNoConfig.GetThisProVersion(this)!=MileNoConfig.PRO_STATE.YES)
        {
        	AP_needProversionDlg(getString(R.string.pro_resize_image),1,new CALLBACK_PROPACK_FEATURE()
        			{
				public void process()
				{
					showSaveBmgDlg();
				}
        			});
        	
			return;
        }
        
        showSaveBmgDlg();
	}
	
	/**
	 * Sets the dialog's static title, action and starting size, which it reads when built.
	 */
	private void showSaveBmgDlg()
	{
		SaveBmpDlg.title = getString(R.string.image_resize_title);
		SaveBmpDlg.act = SaveBmpDlg.ACT.RESIZE_TO_WORK;
		SaveBmpDlg.size[0]=MileNoWorkClipboard.work_data.getSize(0);
		SaveBmpDlg.size[1]=MileNoWorkClipboard.work_data.getSize(1);
		
		SaveBmpDlg savebmpdlg = new SaveBmpDlg(MileNoEditActivity.this, MileNoEditActivity.this);
		savebmpdlg.show();
	}	
	
	/**
	 * Stores the target size and starts the resize task.
	 */
	public void resizeWorkTask(int w, int h)
	{		
		PxUtil.log("resizeWork : "+w+", "+h);
		task_act = TASK_ACT.RESIZE_WORK;
		resize_bmp_size[0]=w;
		resize_bmp_size[1]=h;

		new BuildDataForWorkTask().execute(null,null,null);//AsyncTask
	}
	
	private String resizeImageCurWorkInBackground()
	{
		PxWorkBoard.ImageResult r = PxWorkBoard.resizeImage(resize_bmp_size[0], resize_bmp_size[1]);
		
		switch (r)
        {
            // On success the history is emptied, and the view rebuild runs on the UI thread
            // because it replaces bitmaps and reads view sizes.
            case SUCCESS:
            {
            	edit_list.resetAll();

				MileNoEditActivity.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						MileNoEditActivity.this.setResizedWorkBoard();
						MileNoEditActivity.this.centerToObject();
					}
				});

                return null;
            }
            // SMALL_SIZE and SAME_REGION map to their own messages; any other result is a general
            // failure.
            case SMALL_SIZE:
                return getString(R.string.small_select_region);
            case SAME_REGION:
				return getString(R.string.input_diff_value);
            default:
        	{
				return getString(R.string.fail_notice_str_id);
			}
		}
	}
	
	
	//---------------------------------------------------
	//                 Resize canvas
	//---------------------------------------------------
	
	public void tryToResizeCanvas()
	{
        // Resizing the canvas needs pro or one action point.
        if (MileNoConfig.GetThisProVersion(this)!=MileNoConfig.PRO_STATE.YES)
        {
        	AP_needProversionDlg(getString(R.string.pro_resize_canvas), 1, new CALLBACK_PROPACK_FEATURE()
        			{
				public void process()
				{
					showResizeCanvasDlg();
				}
        			});
        	
			return;
        }
        showResizeCanvasDlg();
		
	}
	
	/**
	 * Sets the dialog's static action and current size before building it.
	 */
	private void showResizeCanvasDlg()
	{
		ResizeCanvasDlg.act = ResizeCanvasDlg.ACT.RESIZE_TO_CANVAS;
		ResizeCanvasDlg.size[0]=MileNoWorkClipboard.work_data.getSize(0);
		ResizeCanvasDlg.size[1]=MileNoWorkClipboard.work_data.getSize(1);
		
		
		ResizeCanvasDlg resizecanvasdlg = new ResizeCanvasDlg(MileNoEditActivity.this, MileNoEditActivity.this);
		resizecanvasdlg.show();
	}
	
	/**
	 * Stores size and arrangement, then starts the canvas resize task.
	 */
	public void saveWorkCanvasResizeTask(int w, int h, int arrange_type)
	{
		PxUtil.log("saveWorkCanvasResizeTask : "+w+", "+h+" :: " + arrange_type);
		task_act = TASK_ACT.RESIZE_CANVAS;
		resize_bmp_size[0]=w;
		resize_bmp_size[1]=h;
		resize_canvas_arrange_type=arrange_type;
		
		new BuildDataForWorkTask().execute(null,null,null);		
	}

	private String resizeCanvasCurWorkInBackground()
	{		
		// Unlike image resize, canvas resize also passes the stored arrangement code.
		PxWorkBoard.ImageResult r = PxWorkBoard.resizeCanvas(resize_bmp_size[0], resize_bmp_size[1], resize_canvas_arrange_type);
		switch (r)
        {
            case SUCCESS:
            {
            	edit_list.resetAll();

				MileNoEditActivity.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						MileNoEditActivity.this.setResizedWorkBoard();
						MileNoEditActivity.this.centerToObject();
					}
				});
                return null;
            }
            case SMALL_SIZE:
                return getString(R.string.small_select_region);
            case SAME_REGION:
				return getString(R.string.input_diff_value);
            default:
        	{
				return getString(R.string.fail_notice_str_id);
			}
		}
	}
	
	
	//---------------------------------------------------
	//                 Crop canvas
	//---------------------------------------------------
	private void curWorkCanvasCropTask(int x, int y, int w, int h)
	{
		// Stores the region and starts the crop task.
		task_act = TASK_ACT.CROP_CANVAS;
		
		resize_bmp_left=x;
		resize_bmp_top=y;
		
		resize_bmp_size[0]=w;
		resize_bmp_size[1]=h;
		
		new BuildDataForWorkTask().execute(null,null,null);
	}
	
	private String cropCanvasCurWorkInBackground()
	{
		PxWorkBoard.ImageResult r = PxWorkBoard.cropCanvas(resize_bmp_left,resize_bmp_top,resize_bmp_size[0], resize_bmp_size[1]);
		
		switch (r)
        {
            case SUCCESS:
            {
            	edit_list.resetAll();

				MileNoEditActivity.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// On success crop mode ends and the board is rebuilt at the new size.
						MileNoEditActivity.this.showRectSetBox(false);
						MileNoEditActivity.this.selectWork();
						MileNoEditActivity.this.setResizedWorkBoard();
						MileNoEditActivity.this.centerToObject();
					}
				});

                return null;
            }
            // Failure paths clear task_act here as well; onPostExecute shows the message.
            case SMALL_SIZE:
        	{
        		task_act = TASK_ACT.NONE;
				return getString(R.string.small_select_region);
			}
            case SAME_REGION:
			{
				task_act = TASK_ACT.NONE;
				return getString(R.string.input_diff_value);
			}
            default:
        	{
        		task_act = TASK_ACT.NONE;
				return getString(R.string.fail_notice_str_id);
			}
		}
	}
	
	
	private void backToTop()
	{
        // Back from the top menu opens the dialog that chooses between saving and leaving.
        SaveAndToTopInEdit ad = new SaveAndToTopInEdit(this);
        ad.show();
  		
	}
	
	
	// ---------------------------------
	//                 Color brush
	
	private void setBackgroundColorSampleView(int color)
	{
		// Stored globally: drawWorkBoard, previewNow and PNG export read it, and 0 means no
		// background.
		MileNoConfig.background_color = color;
		
		View cs = findViewById(R.id.pxdotedit_background_color_id);
		if (cs!=null)
		{
			cs.setBackgroundColor(MileNoConfig.background_color);
		}
		else
		{
			PxUtil.logError("Where is 'pxdotedit_background_color_id' ???"+color);
		}
	}
	
	//---------------------------------------------------
	// Palette & Color Set
	
	private void refreshCurrentColor()
	{
		// Index works: the stored palette index decides the colour. A black entry, or an index out
		// of range, falls back to slot 0, index 0.
		if (MileNoWorkClipboard.work_data.isIndexColor())
		{
			int idx = MileNoColor.getRealIndexOfPalette();
			if (idx >= 0 && idx < MileNoWorkClipboard.work_data.palette.m_palette.length)
			{
				int c = MileNoWorkClipboard.work_data.palette.getColor(idx);
				if (c != Color.BLACK)
				{
					MileNoColor.setCurColor(c);
				}
				else
				{
					MileNoColor.setCurColorIdx(0,0);
				}
			}
			else
			{
				MileNoColor.setCurColorIdx(0,0);
			}
		}
		else
		{
			// True colour: a black current colour falls back to slot 0 with no global index; any
			// other colour is set again.
			if (MileNoColor.getCurColor() != Color.BLACK)
			{
				MileNoColor.setCurColor(MileNoColor.getCurColor());
			}
			else
			{
				MileNoColor.setCurColorIdx(0,-1);
			}
		}
		changeCurrentColorSampleView();
	}
	
	/**
	 * Repaints the swatch and rebuilds the brush colour with the current opacity, so every colour
	 * change must pass through here to affect painting.
	 */
	private void changeCurrentColorSampleView()
	{
		if (v_color_sample == null)
		{
			v_color_sample = findViewById(R.id.pxdotedit_color_sample_id);
		}
		v_color_sample.setBackgroundColor(MileNoColor.getCurColor());

		DotBrush.setColorBrush(MileNoConfig.getCurrentColorOpacity(), MileNoColor.getCurColor());
	}
			
	
	// fills the first 24 slots with one ramp, the next 8 with another and clears the rest
	private void colorPageSet(int c0,int c1,int c2,int c3,int c4,int c5,int c6,int c7, int c8)
	{
		// Fixed 32-slot page: slots 0–23 take the start and middle colours, 24–31 the middle and
		// end colours, and 32–63 are zeroed. For page 1 that is black with 191-grey, then that
		// grey with white.
		int MAX = 32;
		int mid = (MAX-8);
		PxUtil.log("MAX : "+MAX+",  mid : "+mid);
		MileNoColor.setColor(0,mid,c0,c1,c2,c3,c4,c5);
		MileNoColor.setColor(mid,MAX-mid,c3,c4,c5,c6,c7,c8);
		MileNoColor.setColor(MAX,MAX,0,0,0,0,0,0);
		syncTopColorButtonsByMileNoColor();
	}
	public void refreshColorBtns()
	{
		// Goes back to page 0, fills the buttons from the work's palette and checks the current
		// colour again.
		pp_page_num = 0;
		
		if (MileNoWorkClipboard.work_data.isIndexColor()==false)
		{
			applyTrueColorTopButtonSet();
		}
		else
		{
			applyIndexColorTopButtonSet();
		}
		refreshCurrentColor();
	}
	
	/**
	 * Clears the selection mark, moves one page back, then lets the buttons mark a selection on
	 * the new page again.
	 */
	private void goPrvPallete()
	{
		_palette_btns.allReset();
		
		if (MileNoWorkClipboard.work_data.isIndexColor()) indexColorPrvPalette();
		else trueColorPrvPallete();

		_palette_btns.tryRepiarSelect(pp_page_num);
	}
	private void goNextPallete()
	{
		_palette_btns.allReset();
		
		if (MileNoWorkClipboard.work_data.isIndexColor()) indexColorNextPalette();
		else trueColorNextPallete();

		_palette_btns.tryRepiarSelect(pp_page_num);
	}
	private void indexColorPrvPalette()
	{
		// A palette that fits on one page has nothing to page through.
		if (MileNoWorkClipboard.work_data.palette.m_palette.length <= _palette_btns.getButtonCount())
		{
			return;
		}
		
		// Pages = colours / buttons rounded up: 256 colours on 64 buttons give 4, and 100 colours
		// give 2.
		int page_cnt = MileNoWorkClipboard.work_data.palette.m_palette.length / _palette_btns.getButtonCount();
		if ((MileNoWorkClipboard.work_data.palette.m_palette.length % _palette_btns.getButtonCount()) > 0)		
		{
			page_cnt+=1;
		}
		
		// Adding page_cnt before subtracting keeps the value non-negative, so page 0 wraps to the
		// last page: (0 + 4 − 1) % 4 = 3.
		pp_page_num = ((pp_page_num+page_cnt)-1) % page_cnt;
		
		applyIndexColorTopButtonSet();
	}
	private void indexColorNextPalette()
	{
		if (MileNoWorkClipboard.work_data.palette.m_palette.length <= _palette_btns.getButtonCount())
		{
			return;
		}

		int page_cnt = MileNoWorkClipboard.work_data.palette.m_palette.length / _palette_btns.getButtonCount();
		if ((MileNoWorkClipboard.work_data.palette.m_palette.length % _palette_btns.getButtonCount()) > 0)
		{
			page_cnt+=1;
		}
		
		// Forward wrap: (3 + 1) % 4 = 0.
		pp_page_num = (pp_page_num+1) % page_cnt;
		
		applyIndexColorTopButtonSet();
	}
	
	/**
	 * Paints button i with palette entry page × buttons + i and copies it into MileNoColor; the
	 * loop stops where the last page runs out.
	 */
	private void applyIndexColorTopButtonSet()
	{
		if (_palette_btns == null)
		{
			PxUtil.logWarning("[CHECK THIS] I want to know really when this situation is happened!>>> m_color_btns==null");
			return;
		}
		
		for (int i = 0; i<_palette_btns.getButtonCount(); i++)
		{				
			int palette_idx = (pp_page_num*_palette_btns.getButtonCount()) + i; 
			
			// the last page may hold fewer colors than there are buttons
			if (palette_idx >= MileNoWorkClipboard.work_data.palette.m_palette.length)
			{
				break;
			}
			
			int c = MileNoWorkClipboard.work_data.palette.m_palette[palette_idx].c;						
			PaletteColorBtn.Btn pc = _palette_btns.getBtn(i);
			
			if (pc==null || pc.btn==null)
			{
				PxUtil.log("applyIndexColorTopButtonSet > button is null : #"+i);
				continue;
			}
			
			
			MileNoColor.setPaletteColor(i, c);
			pc.btn.setBackgroundColor(c);
		}
	}
	
	
	private void trueColorPrvPallete()
	{	
		// Seven gradient entries plus the user palette page make 8 pages, so going back from 0
		// gives 7.
		int page_cnt = pp_page_start_color.length + 1;
		pp_page_num = ((pp_page_num+page_cnt)-1) % page_cnt;
		// A page the work has already used is drawn from the work's own set; otherwise page 0
		// falls back to MileNoConfig.user_palette and other pages to setPaletteForPro().
		if (MileNoWorkClipboard.work_data.m_true_color_palette_set != null
				&& MileNoWorkClipboard.work_data.m_true_color_palette_set.isPageUsed(pp_page_num))
		{
			applyTrueColorTopButtonSet();
		}
		else
		{
			if (pp_page_num == 0)
			{
				// Page 0 with neither a used set nor a user palette leaves the buttons as they
				// were.
				if (MileNoConfig.user_palette != null)
				{
					for (int i = 0; i < MileNoColor.getMaxColor(); i++)
					{
						MileNoColor.setPaletteColor(i,MileNoConfig.user_palette[i]);
						PaletteColorBtn.Btn pc = _palette_btns.getBtn(i);

						if (pc==null || pc.btn==null)
						{
							PxUtil.log("trueColorPrvPallete > button is null : #"+i);
							continue;
						}

						pc.btn.setBackgroundColor(MileNoColor.getPaletteColor(i));
					}
				}
			}
			else
			{
				setPaletteForPro();
			}
		}
	}
	
	
	private void trueColorNextPallete()
	{
		// Forward wrap over the same 8 pages.
		int page_cnt = pp_page_start_color.length + 1;
		pp_page_num = (pp_page_num+1) % page_cnt;
		if (MileNoWorkClipboard.work_data.m_true_color_palette_set != null
				&& MileNoWorkClipboard.work_data.m_true_color_palette_set.isPageUsed(pp_page_num))
		{
			applyTrueColorTopButtonSet();
		}
		else
		{
			if (pp_page_num == 0)
			{
				if (MileNoConfig.user_palette!= null)
				{
					for (int i = 0; i < MileNoColor.getMaxColor(); i++)
					{
						MileNoColor.setPaletteColor(i,MileNoConfig.user_palette[i]);
						PaletteColorBtn.Btn pc = _palette_btns.getBtn(i);

						if (pc==null || pc.btn==null)
						{
							PxUtil.log("trueColorNextPallete > button is null : #"+i);
							continue;
						}

						pc.btn.setBackgroundColor(MileNoColor.getPaletteColor(i));
					}				
				}
			}
			else
			{
				setPaletteForPro();
			}
		}	
	}
	
	/**
	 * Fills the buttons from the work's own colours for the current page. It returns false when
	 * that page is unused or the buttons do not exist, so callers can fall back.
	 */
	private boolean applyTrueColorTopButtonSet()
		{
		if (_palette_btns == null)
			{
			PxUtil.logWarning("[CHECK THIS] I want to know really when this situation is happened!>>> m_color_btns==null");
			return false;
			}
		PxTrueColorPalette palette_set = MileNoWorkClipboard.work_data.m_true_color_palette_set;
		if (!palette_set.isPageUsed(pp_page_num))
			return false;
		// Stops at the smaller of button count and the page's colour count; any remaining buttons
		// keep their old colours.
		for (int index = 0; index < _palette_btns.getButtonCount()
				&& palette_set.palette_pages[pp_page_num].colorCount() > index; index++)
			{
			int color = palette_set.palette_pages[pp_page_num].getColor(index);
			MileNoColor.setPaletteColor(index, color);
			PaletteColorBtn.Btn palette_btn = _palette_btns.getBtn(index);
			if (palette_btn != null && palette_btn.btn != null)
				palette_btn.btn.setBackgroundColor(color);
			else
				PxUtil.log("applyTrueColorTopButtonSet > button is null : #" + index);
			}
		return true;
		}
	
	private void setPaletteForPro()
		{
		// Works without the 256-colour table build the page from the gradient stops of entry
		// pp_page_num − 1.
		if (!MileNoWorkClipboard.work_data.isTruePaletteFor256ColorTable())
			{
			colorPageSet(MileNoColor.getRFromColor(pp_page_start_color[pp_page_num - 1]),
					MileNoColor.getGFromColor(pp_page_start_color[pp_page_num - 1]),
					MileNoColor.getBFromColor(pp_page_start_color[pp_page_num - 1]),
					MileNoColor.getRFromColor(pp_page_middle_color[pp_page_num - 1]),
					MileNoColor.getGFromColor(pp_page_middle_color[pp_page_num - 1]),
					MileNoColor.getBFromColor(pp_page_middle_color[pp_page_num - 1]),
					MileNoColor.getRFromColor(pp_page_end_color[pp_page_num - 1]),
					MileNoColor.getGFromColor(pp_page_end_color[pp_page_num - 1]),
					MileNoColor.getBFromColor(pp_page_end_color[pp_page_num - 1]));
			}
		else
			{
			// With the 256-colour table, pages 4 to 7 get fixed blocks starting at slots 0, 7, 16
			// and 23 (24 on page 7), and where blocks overlap the later call wins. Pages 1 to 3
			// keep their earlier colours in slots 0–31.
			if (pp_page_num == 4)
				{
				MileNoColor.setColor(0, 8, 0, 0, 0, 255, 0, 0);
				MileNoColor.setColor(7, 9, 255, 0, 0, 255, 255, 255);
				MileNoColor.setColor(16, 8, 255, 0, 0, 255, 255, 0);
				MileNoColor.setColor(23, 9, 255, 255, 0, 255, 255, 255);
				}
			else if (pp_page_num == 5)
				{
				MileNoColor.setColor(0, 8, 255, 255, 0, 0, 255, 0);
				MileNoColor.setColor(7, 9, 0, 255, 0, 0, 0, 0);
				MileNoColor.setColor(16, 8, 255, 255, 255, 0, 255, 0);
				MileNoColor.setColor(23, 9, 0, 255, 0, 0, 255, 255);
				}
			else if (pp_page_num == 6)
				{
				MileNoColor.setColor(0, 8, 255, 255, 255, 0, 255, 255);
				MileNoColor.setColor(7, 9, 0, 255, 255, 0, 0, 0);
				MileNoColor.setColor(16, 8, 0, 255, 255, 0, 0, 255);
				MileNoColor.setColor(23, 9, 0, 0, 255, 255, 255, 255);
				}
			else if (pp_page_num == 7)
				{
				MileNoColor.setColor(0, 8, 255, 255, 255, 255, 0, 255);
				MileNoColor.setColor(7, 9, 255, 0, 255, 0, 0, 0);
				MileNoColor.setColor(16, 8, 255, 0, 255, 255, 0, 0);
				MileNoColor.setColor(24, 8, 0, 0, 255, 0, 0, 0);
				}
			// Slots 32–63 are zeroed on every page of this branch.
			MileNoColor.setColor(32, 32, 0, 0, 0, 0, 0, 0);
			// The buttons must be repainted from MileNoColor after it changes, or they keep showing
			// the previous page.
			syncTopColorButtonsByMileNoColor();
			}
		}
	
	// builds the default palette: gray, red, green and blue ramps followed by seven hue ranges
	private void colorSet(int step, int max_color)
		{
		// Default palette for a true colour work. With step 8 and 64 colours the grey, red, green
		// and blue ramps take slots 0–31, hue_step is (64 − 32) / 7 = 4, the six hue ramps start
		// at 32, 36, …, 52, and the last ramp fills 56–63.
		MileNoColor.setMaxColor(max_color);
		MileNoColor.setColor(0, step, 0, 0, 0, 255, 255, 255);
		MileNoColor.setColor(step * 1, step, 32, 0, 0, 255, 0, 0);
		MileNoColor.setColor(step * 2, step, 0, 32, 0, 0, 255, 0);
		int blue_start = step * 3;
		MileNoColor.setColor(blue_start, step, 0, 0, 32, 0, 0, 255);
		int hue_start = blue_start + step;
		int hue_step = (max_color - hue_start) / 7;
		MileNoColor.setColor(hue_start + hue_step * 0, hue_step, 255, 255, 70, 255, 50, 50);
		MileNoColor.setColor(hue_start + hue_step * 1, hue_step, 255, 70, 70, 255, 50, 255);
		MileNoColor.setColor(hue_start + hue_step * 2, hue_step, 255, 70, 255, 50, 50, 255);
		MileNoColor.setColor(hue_start + hue_step * 3, hue_step, 70, 70, 255, 50, 255, 255);
		MileNoColor.setColor(hue_start + hue_step * 4, hue_step, 70, 255, 255, 50, 255, 50);
		MileNoColor.setColor(hue_start + hue_step * 5, hue_step, 70, 255, 70, 255, 255, 50);
		int last_start = hue_start + hue_step * 6;
		MileNoColor.setColor(last_start, max_color - last_start, 255, 241, 222, 207, 164, 103);
		// The default also becomes the user palette, which page 0 shows later.
		for (int index = 0; index < MileNoColor.getMaxColor(); index++)
			MileNoConfig.setUserPalette(index, MileNoColor.getPaletteColor(index));
		}
	
	private void colorSetByPxPalette(int max_color)
		{
		// Copies the index palette, stopping at the smaller of max_color and the palette size.
		MileNoColor.setMaxColor(max_color);
		int count = Math.min(max_color, MileNoWorkClipboard.work_data.palette.m_palette.length);
		for (int index = 0; index < count; index++)
			MileNoColor.setPaletteColor(index, MileNoWorkClipboard.work_data.palette.m_palette[index].c);
		}
	
	private void colorSetByTrueColor(int max_color)
		{
		// Only page 0 of the true colour set is copied; other pages load when the user pages to
		// them.
		MileNoColor.setMaxColor(max_color);
		PxTrueColorPalette palette_set = MileNoWorkClipboard.work_data.m_true_color_palette_set;
		int count = Math.min(max_color, palette_set.palette_pages[0].colorCount());
		for (int index = 0; index < count; index++)
			MileNoColor.setPaletteColor(index, palette_set.palette_pages[0].getColor(index));
		}
	
	private void syncTopColorButtonsByMileNoColor()
		{
		// Repaints every button from MileNoColor, logging missing buttons rather than failing.
		for (int index = 0; index < MileNoColor.getMaxColor(); index++)
			{
			PaletteColorBtn.Btn palette_btn = _palette_btns.getBtn(index);
			if (palette_btn != null && palette_btn.btn != null)
				palette_btn.btn.setBackgroundColor(MileNoColor.getPaletteColor(index));
			else
				PxUtil.log("syncTopColorButtonsByMileNoColor > button is null : #" + index);
			}
		}
	
	private void makeTopColorButtons()
		{
		// Builds the palette buttons as a grid. 64 colours become 4 rows of 16; a 16-colour index
		// palette becomes 2 rows of 8 with larger selection marks.
		boolean index_color = MileNoWorkClipboard.work_data.isIndexColor();
		int half_columns = 8;
		int color_count = 64;
		if (index_color)
			{
			if (MileNoWorkClipboard.work_data.palette.m_palette.length == 16)
				{
				half_columns = 4;
				color_count = 16;
				}
			colorSetByPxPalette(color_count);
			}
		else if (MileNoWorkClipboard.work_data.m_true_color_palette_set != null
				&& MileNoWorkClipboard.work_data.m_true_color_palette_set.getPageCount() > 0)
			{
			// A true colour work with saved pages starts from its page 0; otherwise the default
			// palette is built.
			colorSetByTrueColor(64);
			}
		else
			{
			colorSet(8, 64);
			}
		View view = findViewById(R.id.pxdotedit_color_picker_layout_id);
		LinearLayout layout = (LinearLayout) view;
		int columns = half_columns * 2;
		int rows = MileNoColor.getMaxColor() / columns;
		view.getWidth();
		// Row height comes from the laid-out container, so this must run after layout, which
		// onWindowFocusChanged ensures.
		int row_height = view.getHeight() / rows;
		view.getWidth();
		_palette_btns = new PaletteColorBtn(rows * columns);
		int btn_index = 0;
		for (int row = 0; row < rows; row++)
			{
			LinearLayout row_layout = new LinearLayout(this);
			LinearLayout.LayoutParams row_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, row_height);
			row_layout.setOrientation(LinearLayout.HORIZONTAL);
			row_layout.setPadding(0, 0, 0, 0);
			row_layout.setBackgroundColor(-10130835);
			row_layout.setLayoutParams(row_params);
			for (int column = 0; column < columns; column++)
				{
				CheckBox box = new CheckBox(this);
				if (MileNoWorkClipboard.work_data.isIndexColor()
						&& MileNoWorkClipboard.work_data.palette.m_palette.length == 16)
					box.setButtonDrawable(R.drawable.color_pal_sel_large);
				else
					box.setButtonDrawable(R.drawable.color_pal_sel);
				_palette_btns.createBtn(btn_index, 0, box);
				LinearLayout.LayoutParams box_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
				box_params.gravity = Gravity.CENTER;
				box_params.setMargins(2, 2, 2, 2);
				box.setBackgroundColor(MileNoColor.getPaletteColor(btn_index));
				box.setLayoutParams(box_params);
				row_layout.addView(box);
				// the button id is its palette index
				box.setId(btn_index);
				box.setOnClickListener(top_color_button_listener);
				box.setOnLongClickListener(top_color_button_long_listener);
				btn_index++;
				}
			layout.addView(row_layout);
			}
		}
	
	private void workBoardScroll()
		{
		// Scrolls the board by the pinch drag: each direction component is held to [−1, 1] and
		// scaled by result_value. A direction of (2, −0.5) with value 10 moves by (10, −5).
		float start_x = MileNoConfig.work_board_start_screen[0];
		float start_y = MileNoConfig.work_board_start_screen[1];
		float dir_x = PinchAction.result_normal[0];
		float dir_y = PinchAction.result_normal[1];
		if (dir_x > 1.0F)
			dir_x = 1.0F;
		else if (dir_x < -1.0F)
			dir_x = -1.0F;
		if (dir_y > 1.0F)
			dir_y = 1.0F;
		else if (dir_y < -1.0F)
			dir_y = -1.0F;
		MileNoConfig.work_board_start_screen[0] = start_x + dir_x * PinchAction.result_value;
		MileNoConfig.work_board_start_screen[1] = start_y + dir_y * PinchAction.result_value;
		checkOutOfBoundWork();
		}
	
	// keeps at least part of the board inside the middle 30%..70% of the screen
	private void checkOutOfBoundWork()
		{
		// Keeps part of the board inside the middle band. On a 1000-pixel-wide screen the band is
		// 300–700: a board whose right edge sits at 250 is moved so it ends at 300, and one
		// starting at 750 is moved to start at 700.
		float left = MileNoConfig.work_board_start_screen[0];
		float top = MileNoConfig.work_board_start_screen[1];
		float right = MileNoConfig.work_board_start_screen[0] + MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(0);
		float bottom = MileNoConfig.work_board_start_screen[1] + MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(1);
		float min_x = MileNoConfig.screen_size[0] * 0.3F;
		float min_y = MileNoConfig.screen_size[1] * 0.3F;
		float max_x = MileNoConfig.screen_size[0] * 0.7F;
		float max_y = MileNoConfig.screen_size[1] * 0.7F;
		if (right < min_x)
			MileNoConfig.work_board_start_screen[0] = min_x - MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(0);
		else if (left > max_x)
			MileNoConfig.work_board_start_screen[0] = max_x;
		if (bottom < min_y)
			MileNoConfig.work_board_start_screen[1] = min_y - MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(1);
		else if (top > max_y)
			MileNoConfig.work_board_start_screen[1] = max_y;
		}
	
	private void centerToObject()
		{
		// Resets the zoom to fit the screen and puts the board's top-left at the view origin.
		MileNoConfig.workboard_apply_scale = MileNoConfig.getWorkboardViewFitScaleToScreen();
		// The drag sampling distance follows the grid size at the new scale.
		DotLineArray.SetCheckDistance(MileNoConfig.getGridSize());
		MileNoConfig.work_board_start_screen[0] = 0.0F;
		MileNoConfig.work_board_start_screen[1] = 0.0F;
		if (canvas_view != null)
			canvas_view.invalidate();
		}
	
	// scales the board around the center of the work view
	private void editViewScale(boolean increase, float amount)
		{
		// Keeps the board point under the view centre fixed while zooming. With centre 500, start
		// 100 and scale 10 that point is 40; at scale 20 the start becomes 500 − 800 = −300.
		float center_x = MileNoConfig.work_view[0] * 0.5F;
		float center_y = MileNoConfig.work_view[1] * 0.5F;
		float board_x = (center_x - MileNoConfig.work_board_start_screen[0]) / MileNoConfig.workboard_apply_scale;
		float board_y = (center_y - MileNoConfig.work_board_start_screen[1]) / MileNoConfig.workboard_apply_scale;
		MileNoConfig.workboard_apply_scale = MileNoConfig.getScaleSize(increase, amount);
		// Scale is held to 0.1–140.
		if (MileNoConfig.workboard_apply_scale > 140.0F)
			MileNoConfig.workboard_apply_scale = 140.0F;
		else if (MileNoConfig.workboard_apply_scale < 0.1F)
			MileNoConfig.workboard_apply_scale = 0.1F;
		DotLineArray.SetCheckDistance(MileNoConfig.getGridSize());
		MileNoConfig.work_board_start_screen[0] = MileNoConfig.work_view[0] * 0.5F
				- board_x * MileNoConfig.workboard_apply_scale;
		MileNoConfig.work_board_start_screen[1] = MileNoConfig.work_view[1] * 0.5F
				- board_y * MileNoConfig.workboard_apply_scale;
		calcaulateShapeCheckR();
		checkOutOfBoundWork();
		if (canvas_view != null)
			canvas_view.invalidate();
		}
	
	public void setPreviewScale(float width, float height)
		{
		// Current preview size in pixels at the present scales.
		float preview_height = PxWorkBoard.getBoardSize(1) * MileNoConfig.preview_scale * MileNoConfig.preview_apply_scale;
		float preview_height_px = PxUtil.dpToPixel(static_cls, preview_height);
		float preview_width = PxWorkBoard.getBoardSize(0) * MileNoConfig.preview_scale * MileNoConfig.preview_apply_scale;
		float preview_width_px = PxUtil.dpToPixel(static_cls, preview_width);
		// Rescales so the board's longer side spans 30% of the view: a 200-pixel-high preview at
		// scale 1 in a 1000-pixel-high view becomes scale 1.5.
		if (PxWorkBoard.getBoardSize(1) >= PxWorkBoard.getBoardSize(0))
			MileNoConfig.preview_scale = height * 0.3F * MileNoConfig.preview_scale / preview_height_px;
		else
			MileNoConfig.preview_scale = width * 0.3F * MileNoConfig.preview_scale / preview_width_px;
		}
	
	private void editPreviewScale(boolean increase)
		{
		// Changing the preview size also shows the preview.
		MileNoConfig.show_preview = true;
		// Steps of 0.1, held to 0.1–10.
		if (increase)
			MileNoConfig.preview_apply_scale += 0.1F;
		else
			MileNoConfig.preview_apply_scale -= 0.1F;
		if (MileNoConfig.preview_apply_scale > 10.0F)
			MileNoConfig.preview_apply_scale = 10.0F;
		else if (MileNoConfig.preview_apply_scale < 0.1F)
			MileNoConfig.preview_apply_scale = 0.1F;
		if (canvas_view != null)
			canvas_view.invalidate();
		}
	
	private void selectfillColor()
		{
		changeUIForSelectedMode(Def.EDWIN_MODE.FILL_COLOR);
		}
	
	private void selectMove()
		{
		changeUIForSelectedMode(Def.EDWIN_MODE.MOVE);
		}
	
	private void selectEraser()
		{
		changeUIForSelectedMode(Def.EDWIN_MODE.ERASE);
		}
	
	private void selectWork()
		{
		// Restores both toolbars hidden by crop, clipboard, picker and shape modes before entering
		// WORK.
		showMainToolBar(true, 0);
		showMiddleToolbar(true);
		changeUIForSelectedMode(Def.EDWIN_MODE.WORK);
		}
	
	private void createWorkBoard()
		{
		// Builds the board view and sizes everything from its container; the load task calls it
		// once, after layout.
		workBoard board = new workBoard(this);
		View view = findViewById(R.id.pxdotedit_work_board_layout_id);
		((LinearLayout) view).addView(board);
		// The board size and preview use one pixel less than the container on each axis.
		int width = view.getWidth() - 1;
		int height = view.getHeight() - 1;
		MileNoConfig.calculateWorkBoardSize(width, height);
		MileNoConfig.work_view[0] = view.getWidth();
		MileNoConfig.work_view[1] = view.getHeight();
		setPreviewScale(width, height);
		MileNoConfig.workboard_apply_scale = MileNoConfig.getWorkboardViewFitScaleToScreen();
		DotLineArray.SetCheckDistance(MileNoConfig.getGridSize());
		if (canvas_view != null)
			{
			PxUtil.logError("[INFO] createWorkBoard> canvas_view != null.....    screen size : " + view.getWidth()
					+ ", " + view.getHeight());
			}
		// Assigned before syncWithBoard, which creates board_bmp at the board size.
		canvas_view = board;
		canvas_view.syncWithBoard();
		// The colour picker ring bitmap is made once here.
		canvas_view.createColorPicker();
		PxUtil.log("createWorkBoard> screen size : " + view.getWidth() + ", " + view.getHeight() + ", scale("
				+ MileNoConfig.workboard_apply_scale);
		}
	
	private void setResizedWorkBoard()
		{
		// After resize or crop the old bitmaps have the wrong size. They are recycled and nulled,
		// so syncWithBoard makes a new board_bmp and the next draw rebuilds the checker base.
		canvas_view.destroyShapeBmp();
		if (canvas_view.board_bmp != null)
			{
			canvas_view.board_bmp.recycle();
			canvas_view.board_bmp = null;
			}
		if (canvas_view.base_bmp != null)
			{
			canvas_view.base_bmp.recycle();
			canvas_view.base_bmp = null;
			}
		View view = findViewById(R.id.pxdotedit_work_board_layout_id);
		int width = view.getWidth() - 1;
		int height = view.getHeight() - 1;
		MileNoConfig.calculateWorkBoardSize(width, height);
		MileNoConfig.work_view[0] = view.getWidth();
		MileNoConfig.work_view[1] = view.getHeight();
		setPreviewScale(width, height);
		MileNoConfig.workboard_apply_scale = MileNoConfig.getWorkboardViewFitScaleToScreen();
		DotLineArray.SetCheckDistance(MileNoConfig.getGridSize());
		canvas_view.syncWithBoard();
		// Layer previews recompute their geometry for the new size.
		layer_preview.makeCalculateInfo();
		layer_preview.refreshAll();
		PxUtil.log("setResizedWorkBoard> screen size : " + view.getWidth() + ", " + view.getHeight() + ", scale("
				+ MileNoConfig.workboard_apply_scale);
		}
	
	private void finishCanvasNow()
		{
		if (canvas_view == null)
			return;
		canvas_view.releaseRefBmp();
		// Set before recycling, so onDraw stops touching the bitmaps.
		canvas_view.now_finish_flag = true;
		canvas_view.destroyShapeBmp();
		if (canvas_view.board_bmp != null)
			{
			canvas_view.board_bmp.recycle();
			canvas_view.board_bmp = null;
			}
		if (canvas_view.base_bmp != null)
			{
			canvas_view.base_bmp.recycle();
			canvas_view.base_bmp = null;
			}
		canvas_view.destroyColorPicker();
		}
	
	// paints every pixel marked by the fill task, then releases the fill data
	private void fillNowFaster()
		{
		// Index works paint the palette index, true colour works the real colour.
		int color = MileNoWorkClipboard.work_data.isIndexColor() ? MileNoColor.getRealIndexOfPalette()
				: MileNoColor.getRealColor();
		int fill_count = 0;
		for (int y = 0; y < fill_color_faster.size[1]; y++)
			{
			for (int x = 0; x < fill_color_faster.size[0]; x++)
				{
				// A non-null entry marks a pixel the fill reached.
				if (fill_color_faster.direction_checked[x][y] != null)
					{
					canvas_view.fillPixel(x, y, color);
					fill_count++;
					}
				}
			}
		// Closes the edit opened by paintBucket, so the whole fill undoes as one step.
		edit_list.endEdit();
		// Dropping the fill data also ends any FillTask loop still checking it.
		fill_color_faster.direction_checked = null;
		fill_color_faster = null;
		// The progress dialog shown by paintBucket ends here.
		hideProgBar();
		System.gc();
		canvas_view.invalidate();
		PxUtil.log("Total fill count '" + fill_count + "'");
		}
	
	private void runFillTask()
		{
		new FillTask().execute(new String[] { null, null, null });
		}
	
	private void selectBrushDlg()
		{
		SelectBrushDlg dlg = new SelectBrushDlg(this, DotBrush.curBrushType(), DotBrush.curBrushSize());
		dlg.setCancelable(false);
		SelectBrushDlg.callback = new SelectBrushDlg.CALLBACK()
			{
			@Override
			public void OnFinishDlg(DotBrush.TYPE type, int size)
				{
				// UNKNOWN means the dialog closed without a choice, and the brush stays as it was.
				if (type != DotBrush.TYPE.UNKNOWN)
					MileNoEditActivity.this.changeBrushType_n_Size_n_Color(type, size);
				}
			};
		dlg.show();
		}
	
	private void changeBrushType_n_Size_n_Color(DotBrush.TYPE type, int size)
		{
		// The brush is rebuilt, then given the current colour and opacity.
		DotBrush.MakeBrush(type, size);
		DotBrush.setColorBrush(MileNoConfig.getCurrentColorOpacity(), MileNoColor.getCurColor());
		}


	/**
	 * 지우개
	 */
	private void changeEraserDlg()
	{
		ChangeEraserDlg dlg = new ChangeEraserDlg(this,
				DotEraser.GetCurretType(), DotEraser.GetCurSize());
		dlg.setCancelable(false);
		ChangeEraserDlg.callback = new ChangeEraserDlg.CALLBACK()
		{
			@Override
			public void OnFinishDlg(DotEraser.TYPE in_type, int in_size)
			{
				// UNKNOWN means no choice was made.
				if( in_type != DotEraser.TYPE.UNKNOWN )
					changeEraserType_n_Size(in_type, in_size);
			}
		};
		dlg.show();
	}

	private void changeEraserType_n_Size(DotEraser.TYPE in_type, int in_size)
	{
		DotEraser.MakeEraser(in_type, in_size);
	}

	/**
	 * Pro버전으로 업그레이드 알림
	 */
	private void needProversionDlg(String in_msg)
	{
		// Confirm opens the purchase dialog.
		NeedProDlg dlg = new NeedProDlg(this, in_msg);
		NeedProDlg.callback = new NeedProDlg.CALLBACK()
		{
			@Override
			public void OnConfirm()
			{
				static_cls.getProversionPage();
			}
		};
		dlg.show();
	}

	private void AP_needProversionDlg(String in_msg, final int in_need_ap, final CALLBACK_PROPACK_FEATURE in_callback_propack_function)
	{
		// Offers purchase, paying with saved action points, or going ahead on reserved points. The
		// callback is a static field, so only the dialog shown last receives it.
		AP_NeedProDlg dlg = new AP_NeedProDlg(this, this, in_msg, in_need_ap);
		AP_NeedProDlg.callback = new AP_NeedProDlg.CALLBACK()
		{
			@Override
			public void OnConfirm()
			{
				static_cls.getProversionPage();
			}

			@Override
			public void OnDecreaseAP_N_UseFeature()
			{
				// Spends saved points now; the feature runs only if the points were there.
				if(true==_ap_manager.Decrease_SaveAP(MileNoEditActivity.this, in_need_ap))
				{
					if( in_callback_propack_function != null )
						in_callback_propack_function.process();
				}
			}

			@Override
			public void OnGoAhead()
			{
				PxUtil.log("AP_NeedProDlg-OnGoAhead");
				// Reserves the points and runs the feature; the action later charges the
				// reservation through Decrease_ReserveAP_Now when it succeeds.
				_ap_manager.ReserveAP(in_need_ap);
				if( in_callback_propack_function != null )
					in_callback_propack_function.process();
			}
		};
		dlg.show();
	}

	/**
	 * 프로버전 구매 페이지로 이동
	 */
	private void getProversionPage()
	{
		// Opens the purchase dialog with a confirm callback that does nothing.
		PurchaseDlg dlg = new PurchaseDlg(this, this);
		PurchaseDlg.CALLBACK callback = new PurchaseDlg.CALLBACK()
		{
			@Override
			public void OnConfirm()
			{
			}
		};
		PurchaseDlg.callback = callback;
		dlg.show();
	}

	/**
	 * 일정 시간 이후에 Toast를 사용했는지 판단하기 위해
	 * @param in_message
     */
	private void setTryToastTop(final String in_message)
	{
		// Toasts within one second of the last one shown are dropped: after one shown at 5000 ms,
		// a call at 5600 ms is ignored and one at 6100 ms is shown.
		final long showToastTime = SystemClock.elapsedRealtime();
		if (showToastTime - mLastShowToastTime_top < 1000L)
		{
			return;
		}

		if (mLastToast_top != null)
		{
			mLastToast_top.cancel();
		}

		runOnUiThread(new Runnable()
		{
			public void run()
			{
				mLastToast_top = Toast.makeText(getBaseContext(), in_message, Toast.LENGTH_LONG);
				mLastToast_top.setGravity(Gravity.TOP, 0, 0);
				mLastToast_top.show();
				// The stamp is taken when the toast actually shows, on the UI thread.
				mLastShowToastTime_top = showToastTime;
			}
		});
	}

	/**
	 * 일정 시간 이후에 Toast를 사용했는지 판단하기 위해
	 */
	private void setTryToast(final String in_message, boolean in_Thread)
	{
		// in_Thread posts to the UI thread for callers that may run off it; otherwise the toast
		// shows directly.
		if( in_Thread == true )
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					Toast.makeText(getBaseContext(), in_message, Toast.LENGTH_LONG).show();
				}
			});
		}
		else
		{
			Toast.makeText(getBaseContext(), in_message, Toast.LENGTH_LONG).show();
		}
	}

	private void startToCrop()
	{
		// Hides the toolbars and custom palette, then enters CROP.
		showSideToolbar(false);
		showCustomPalette(false);
		showMainToolBar(false, R.string.crop);
		showMiddleToolbar(false);
		changeUIForSelectedMode(Def.EDWIN_MODE.CROP);
	}

	private void tryToCrop()
	{
		// Crop needs a region of at least 8 by 8 pixels, and the user is warned that it cannot be
		// undone.
		if( false == select_region.IsEnableRegion(8, 8) )
		{
			PxUtil.alertDlg(static_cls, getString(R.string.small_select_region)
					, getString(R.string.confirm_is_ok_str_id));
			return;
		}

		PxUtil.alertDlg(this, getString(R.string.crop_title), getString(R.string.unable_undo)
				, getString(R.string.confirm_is_ok_str_id), getString(R.string.confirm_cancel_str_id)
				, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// Region origin and size in board pixels.
						curWorkCanvasCropTask( select_region.sx, select_region.sy
								, select_region.w, select_region.h );
					}
				}
				, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
	}

	private void cancelCrop()
	{
		showRectSetBox(false);
		selectWork();
	}

	/**
	 * 클립보드 관련
	 */
	private void startToClipboard()
	{
		showSideToolbar(false);
		showCustomPalette(false);
		showMainToolBar(false, R.string.copy_to_clipboard);
		showMiddleToolbar(false);
		changeUIForSelectedMode(Def.EDWIN_MODE.SET_CLIP_SRC_RECT);

		// During selection the board shows only the current layer, which is what gets copied; the
		// copy and cancel paths bring back the full composite.
		canvas_view.syncJustCurrentLayerOnlyMainBmp();
	}

	private void CopyToClibboardNow()
	{
		// A region that cannot be copied gets a message and costs nothing.
		if( false == edit_clip_board.IsEnableToCopy() )
		{
			PxUtil.alertDlg(this, getString(R.string.copy_to_clipboard)
					, getString(R.string.confirm_is_ok_str_id));
			return;
		}
		// Charges the reserved point; false means not enough points, and nothing is copied.
		if( false == _ap_manager.Decrease_ReserveAP_Now(this) )
		{
			PxUtil.alertDlg(this, getString(R.string.not_enough_ap)
					, getString(R.string.confirm_is_ok_str_id));
			return;
		}

		// Copies, builds the clipboard preview bitmap, then brings back all layers on the board.
		edit_clip_board.nowCopyToClipbaord();
		canvas_view.setClipbardBmp();
		showRectSetBox(false);

		PxUtil.log("=========  syncWithBoardOnlyMainBmp ============= BBB");
		canvas_view.syncWithBoardOnlyMainBmp();
		selectWork();
	}

	private void cancelCopyToClibboard()
	{
		// Cancel brings back the full composite that startToClipboard replaced.
		showRectSetBox(false);

		PxUtil.log("=========  syncWithBoardOnlyMainBmp ============= CCC");
		canvas_view.syncWithBoardOnlyMainBmp();
		selectWork();
	}

	private void pasteFromClipboard()
	{
		changeUIForSelectedMode(Def.EDWIN_MODE.SET_CLIP_TAR_RECT);   // 위치를 선택하기 위해
	}

	private void PasteFromClipboardNow()
	{
		// The paste target must be valid before any point is charged.
		if( false == edit_clip_board.IsEnableToPasteNow() )
		{
			PxUtil.alertDlg(this, getString(R.string.paste_to_target)
					, getString(R.string.confirm_is_ok_str_id));
			return;
		}
		if( false == _ap_manager.Decrease_ReserveAP_Now(this) )
		{
			PxUtil.alertDlg(this, getString(R.string.not_enough_ap)
					, getString(R.string.confirm_is_ok_str_id));
			return;
		}

		// Passing edit_list makes the paste undoable.
		edit_clip_board.pasteToWorkBoard(edit_list);
		// Goes back to COPYED so the same data can be pasted again.
		edit_clip_board.setStep(EditClipBoard.STEP.COPYED);
		showRectSetBox(false);
		selectWork();

		PxUtil.log("=========  syncWithBoardOnlyMainBmp ============= 1");
		canvas_view.syncWithBoardOnlyMainBmp();
		canvas_view.invalidate();
		// Only the current layer's preview changes.
		layer_preview.refreshLayer(PxWorkBoard.GetCurrentLayerIndex());
	}

	private void showNeedClipboardData()
	{
		PxUtil.alertDlg(this, getString(R.string.need_clipboard_data)
				, getString(R.string.confirm_is_ok_str_id));
	}

	/**
	 * 붙이기 방식 선택 다이얼로그
	 */
	private void tryPasteDlg()
	{
		// Hides the toolbars and asks how to paste; cancelling, or a negative type, returns to
		// WORK.
		showSideToolbar(false);
		showCustomPalette(false);
		showMainToolBar(false, R.string.paste_to_target);
		showMiddleToolbar(false);

		SelectPasteCBTypeDlg dlg = new SelectPasteCBTypeDlg(this);
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				cancelPasteToTarget();
			}
		});
		SelectPasteCBTypeDlg.callback = new SelectPasteCBTypeDlg.CALLBACK()
		{
			@Override
			public void OnFinishDlg(int in_paste_type)
			{
				// Stored even when negative.
				edit_clip_board.paste_type = in_paste_type;
				if( in_paste_type >= 0 )
					pasteFromClipboard();
				else
					cancelPasteToTarget();
			}
		};
		dlg.show();
	}

	private void cancelPasteToClipboard()
	{
		PxUtil.log("cancelPasteToClipboard---------[" + MileNoConfig.editor_mode);
		showRectSetBox(false);
		selectWork();
	}

	private void cancelPasteToTarget()
	{
		PxUtil.log("cancelPasteToTarget---------[" + MileNoConfig.editor_mode);
		showRectSetBox(false);
		selectWork();
	}

	private void cancelGradient()
	{
		selectWork();
	}
    
	@Override
	public boolean onKeyDown(int in_key_code, KeyEvent in_key_event)
	{
		// Back cancels the current sub-task when one is active and otherwise opens the save or
		// leave dialog. Returning true stops the system from finishing the activity.
		switch (in_key_code)
		{
			case KeyEvent.KEYCODE_BACK:
				PxUtil.log("KEYCODE_BACK---------["+MileNoConfig.editor_mode+"] "+task_act);

				switch (MileNoConfig.editor_mode)
				{
                    case COLOR_PICKER:
                        colorPickerCancel();
                        break;

					case CROP:
						cancelCrop();
						break;

					case SHAPE:
						cancelShape();
						break;

					case SET_CLIP_TAR_RECT: // 붙이기 선택한 상태
						cancelPasteToTarget();
						break;

					case SET_CLIP_SRC_RECT: // 복사 영역 선택한 상태
						cancelCopyToClibboard();
						break;

					case GRADIENT: // 그라디언트 실행 상태
						cancelGradient();
						break;

					default:
						backToTop();
						break;
				}
				return true;

			default:
				// Other keys get the default handling.
				return false;
		}
	}

	// *********************** Custom palette 부분 **********************

	private void createCustomPalette()
	{
		// Reuses an existing palette object and wires tap and long press on each slot; each slot
		// id must exist in the layout.
		if (edit_custom_palette == null)
			edit_custom_palette = new EditCustomPalette(this);

		Button palette_btn;
		for (int i = 0; i < edit_custom_palette.palette_id_arr.length; i++)
		{
			palette_btn = (Button) findViewById(edit_custom_palette.palette_id_arr[i]);
			palette_btn.setOnClickListener(custom_palette_listener);
			palette_btn.setOnLongClickListener(custom_palette_long_listener);
		}
	}

	/**
	 *  color tool 선택 다이얼로그
	 */
	private void showToolDlg()
	{
		// Gradient is offered only when the palette allows it.
		SelectToolDlg dlg = new SelectToolDlg(this, edit_custom_palette.IsEnableGradient() );
		SelectToolDlg.callback = new SelectToolDlg.CALLBACK()
		{
			@Override
			public void OnFinishDlg(int in_sel_idx)
			{
				selectCustomPaletteTool(in_sel_idx);
			}
		};
		dlg.show();
	}

	private void selectCustomPaletteTool(int in_tool_id)
	{
		PxUtil.log("selectCustomPaletteTool---------[" + in_tool_id);
		// 0 edits the slot in the colour picker, 1 picks its colour from the board, and 2 starts
		// gradient mode.
		switch (in_tool_id)
		{
			case 0:
				_palette_btns.allReset();
				showMainToolBar(false, R.string.custom_palette);
				showMiddleToolbar(false);
				showCustomPalette(false);
				MileNoConfig.editor_sub_mode = Def.EDWIN_SUB_MODE.Right_Palette_Bar;
				changeUIForSelectedMode(Def.EDWIN_MODE.COLOR_PICKER);
				break;

			case 1:
				_palette_btns.allReset();
				MileNoConfig.editor_sub_mode = Def.EDWIN_SUB_MODE.Right_Palette_Bar;
				changeUIForSelectedMode(Def.EDWIN_MODE.SPOIDE);
				break;

			case 2:  // set gradient
				showSideToolbar(false);
				showMainToolBar(false, R.string.gradient_tip);
				showMiddleToolbar(false);
				changeUIForSelectedMode(Def.EDWIN_MODE.GRADIENT);
				break;
		}
	}

	private void selectCustomPaletteColor(int in_btnId)
	{
		// In gradient mode the tapped slot goes to MakeGradientColors, then WORK resumes.
		if( MileNoConfig.editor_mode == Def.EDWIN_MODE.GRADIENT )
		{
			edit_custom_palette.MakeGradientColors(in_btnId);
			selectWork();
			return;
		}

		// Ids that SetCurIdx refuses are ignored.
		if (false == edit_custom_palette.SetCurIdx(in_btnId) )
			return;


		// An empty slot (0) shows a tip instead of being selected.
		if (edit_custom_palette.GetCurColor() == 0)
		{
			edit_custom_palette.ShowTip();
			return;
		}

		_palette_btns.allReset();
		// A custom palette colour is no top palette entry, so both indices are cleared.
		MileNoColor.setCurColorIdx(-1, -1);
		MileNoColor.setCurColor(edit_custom_palette.GetCurColor());
		MileNoColor.save(this);
		changeCurrentColorSampleView();

		selectWork();
	}

	// ************************ 컬러 팔레트 부분 ********************************************

	//********************* Palette 변경 관련 함수


	private boolean IsEnableToEditThisColorOfPalette()
	{
		// Index palettes are always editable; true colour pages only once the work has used them.
		if (MileNoWorkClipboard.work_data.isIndexColor() == true || MileNoWorkClipboard.work_data.isUsedTrueColorPage(pp_page_num))
			return true;

		return false;
	}

	private void setIndexPaletteColor(int btn_id, int color)
	{
		// 인덱스 컬러
		int index = pp_page_num * _palette_btns.getButtonCount() + btn_id;

		// Changing an index palette entry recolours every pixel that uses it, so the whole board
		// is rebuilt. The global index is page × buttons + slot: page 2, slot 3 on 64 buttons is
		// 131.
		PaletteColorBtn.Btn b = _palette_btns.getBtn(btn_id);
		if (b != null && b.btn != null)
		{
			b.btn.setBackgroundColor(color);
			MileNoColor.setPaletteColor(btn_id, color);

			MileNoColor.setCurColorIdx(btn_id, index);
			MileNoColor.save(this);
			changeCurrentColorSampleView();

			int a = MileNoColor.getAlpha(color);
			int r = MileNoColor.getRFromColor(color);
			int g = MileNoColor.getGFromColor(color);
			int bl = MileNoColor.getBFromColor(color);
			// The entry stores alpha and RGB separately.
			MileNoWorkClipboard.work_data.palette.setColor(index, a, r, g, bl);
			canvas_view.syncWithBoard();
		}
		else
		{
			PxUtil.log("setIndexPaletteColor : can't search button idx of " + btn_id);
		}
	}

	/**
	 * 트루 컬러인 경우 컬러 팔레트 색상 변경 실행
	 */
	private void setTrueColorPaletteColor(int btn_id, int color)
	{
		// 트루 컬러는 알파를 안씀
		if (MileNoWorkClipboard.work_data.m_true_color_palette_set.setColor(pp_page_num, btn_id, (0xFF000000 | color)) == false)
		{
			// A refused page or slot is only logged.
			PxUtil.log("setTrueColorPaletteColor set page : " + pp_page_num + " ,   set index : " + btn_id);
			return;
		}

		// True colour pixels hold colours, not indices, so the board is not rebuilt; only the
		// button and the current colour change.
		PaletteColorBtn.Btn b = _palette_btns.getBtn(btn_id);
		if (b != null && b.btn != null)
		{
			b.btn.setBackgroundColor(color);
			MileNoColor.setPaletteColor(btn_id, color);

			MileNoColor.setCurColorIdx(btn_id, -1);
			MileNoColor.save(this);
			changeCurrentColorSampleView();
		}
		else
		{
			PxUtil.log("setTrueColorPaletteColor : can't search button idx of " + btn_id);
		}
	}

	private String getLayerName(int _selected_layer)
	{
		String layer_name = null;
		// Names exist for layers 0–2; any other index returns null.
		switch( _selected_layer )
		{
			case 0:
				layer_name = getString(R.string.layer_name_0);
				break;
			case 1:
				layer_name = getString(R.string.layer_name_1);
				break;
			case 2:
				layer_name = getString(R.string.layer_name_2);
				break;
			default:
				PxUtil.logError("[NEED] coding : "+ _selected_layer);
		}
		return layer_name;
	}


	//******************************* 레이어 관련 ****



	private void initLayerRadioBtn()
	{
		{
			// Editing always starts on layer 0.
			PxWorkBoard.changeCurrentLayer(0);
			for (int v=0; v<3; ++v)
			{
				CheckBox chkbtn = (CheckBox) findViewById(layer_view_chk_ids[v]);
				chkbtn.setOnClickListener(m_layer_checkbtn_listener);
				layer_preview.setLayerEnable(v, true);
				// Each box starts from the preview's visibility state.
				chkbtn.setChecked(layer_preview.isVisibleLayer(v));
				ImageView imgbtn = ( ImageView)findViewById(layer_active_btn_ids[v]);
				imgbtn.setOnClickListener(m_layer_imageview_listener);
			}

			int _active_layer = PxWorkBoard.GetCurrentLayerIndex();
			layer_preview.setActiveLayer(_active_layer);
			PxUtil.log("initLayerRadioBtn>>>>>>>>>> layer_preview.setActiveLayer ("+_active_layer);
		}
	}

	private void setLayerRadioToCurState()
	{
		// Marks the active layer only when it is visible.
		int _active_layer = PxWorkBoard.GetCurrentLayerIndex();
		for( int _index =0; _index < PxWorkBoard.layer_list.size(); _index++)
		{
			if(PxWorkBoard.layer_list.get(_index).is_view && _index == _active_layer ) // 보여지는지 체크
			{
				layer_preview.setActiveLayer(_active_layer);
				PxUtil.log("setLayerRadioToCurState>>>>>>>>>> layer_preview.setActiveLayer ("+_active_layer);
				break;
			}
		}
	}

	private void setLayerCheckToCurState()
	{
		for( int _index =0; _index < PxWorkBoard.layer_list.size(); _index++)
		{
			layer_preview.setViewTo(_index, PxWorkBoard.layer_list.get(_index).is_view);
		}
	}


	private int getLayerNumByCheckBtnId( int id )
	{
		// -1 for an id that is no layer check box.
		for( int i=0; i < layer_view_chk_ids.length; ++i )
		{
			if( layer_view_chk_ids[i] == id )
				return i;
		}

		return -1;
	}

	private int getLayerNumByViewId( int id )
	{
		for( int i=0; i < layer_active_btn_ids.length; ++i )
		{
			if( layer_active_btn_ids[i] == id )
				return i;
		}

		return -1;
	}

	private void revertCheckBtn( CheckBox chkbox )
	{
		if( chkbox.isChecked() )
			chkbox.setChecked( false );
		else
			chkbox.setChecked( true );
	}

	private void selectLayer( int layer_num )
	{
		// Switching to a layer also makes it visible. For layers above 0 the reserved point is
		// charged after the switch.
		if( PxWorkBoard.changeCurrentLayer( layer_num ) )
		{
			if(layer_num > 0 && _ap_manager.Decrease_ReserveAP_Now(this) == false)
			{
				PxUtil.alertDlg(this, getString(R.string.not_enough_ap)
						, getString(R.string.confirm_is_ok_str_id));
				return;
			}
			layer_preview.setActiveLayer( layer_num );
			PxWorkBoard.layer_list.get( layer_num ).is_view = true;
			layer_preview.setViewTo( layer_num, true );
			canvas_view.syncWithBoardOnlyMainBmp();
			canvas_view.invalidate();
		}
		else
		{
			// When the switch is refused, the preview and visibility are still updated.
			layer_preview.setActiveLayer( layer_num );
			PxWorkBoard.layer_list.get( layer_num ).is_view = true;
			canvas_view.syncWithBoardOnlyMainBmp(); // not selectable -> not changed
			canvas_view.invalidate();
		}
	}

	private void refreshChangeLayerWithRadioUI()
	{
		setLayerRadioToCurState();
		PxUtil.log("=========  syncWithBoardOnlyMainBmp ============= 3");
		canvas_view.syncWithBoardOnlyMainBmp();
		canvas_view.invalidate();
	}

	private void refreshChangeLayerWithUI()
	{
		setLayerCheckToCurState();
		setLayerRadioToCurState();
		PxUtil.log("=========  syncWithBoardOnlyMainBmp ============= 4");
		canvas_view.syncWithBoardOnlyMainBmp();
		canvas_view.invalidate();
	}

	private void showEditLayerDlg(int selected_layer)
	{
		// Each dialog result runs the matching pro-gated layer action on the layer the dialog
		// reports.
		EditLayerDlg dlg = new EditLayerDlg(this, selected_layer, getLayerName(selected_layer));
		EditLayerDlg.CALLBACK callback = new EditLayerDlg.CALLBACK()
		{
			@Override
			public void OnFinishDlg(EditLayerDlg.RET_V ret_v)
			{
				switch (ret_v.act)
				{
					case ERASE_THIS:
						tryToClearSelectedLayer( ret_v.selected_layer );
						break;
					case MERGE_DOWN:
						tryToMergeDownLayer( ret_v.selected_layer );
						break;
					case MERGE_VISIBLE:
						tryToMergeVisibleLayer( ret_v.selected_layer );
						break;
					case MERGE_ALL:
						tryToMergeAllLayer( ret_v.selected_layer );
						break;
					case MOVE_UP:
						tryToMoveUpLayer( ret_v.selected_layer );
						break;
					case MOVE_DOWN:
						tryToMoveDownLayer( ret_v.selected_layer );
						break;
				}
			}
		};
		EditLayerDlg.callback = callback;
		dlg.show();
	}

	public void openSelectPaletteDlg(boolean in_cancelable) {
		// Project type: true colour is NORMAL_IMG, index with 16 colours ONE_BYTE_IMG, and other
		// index works THREE_BYTE_IMG.
		Def.PROECT_TYPE ppt = !MileNoWorkClipboard.work_data.isIndexColor() ? Def.PROECT_TYPE.NORMAL_IMG : (MileNoWorkClipboard.work_data.palette.m_palette.length == 16 ? Def.PROECT_TYPE.ONE_BYTE_IMG : Def.PROECT_TYPE.THREE_BYTE_IMG);
		PaletteSelectDlg dlg = new PaletteSelectDlg(this, ppt, in_cancelable);
		// Full width, content height.
		WindowManager.LayoutParams lpw = dlg.getWindow().getAttributes();
		lpw.width = WindowManager.LayoutParams.MATCH_PARENT;
		lpw.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dlg.getWindow().setAttributes(lpw);
		dlg.setCancelable(in_cancelable);
		dlg.show();
	}
	
	private boolean setTrueColorPalette(int in_idx) {
		// TRUE_COLOR entries are refused; COLOR_256 palettes use the 256-colour setter, and the
		// rest fill page 0 directly.
		PaletteDB.PALETTE_DATA pal = MileNoWorkClipboard.m_palette_db.m_palette_list.get(in_idx);
		if (pal.m_type == PxPallete.TYPE.TRUE_COLOR) {
			PxUtil.log("return false---------[ setTrueColorPalette ]-------(" + in_idx + ") " + pal.m_type);
			return false;
		}
		if (pal.m_type == PxPallete.TYPE.COLOR_256) {
			PxUtil.log("---------[ setTrueColorPalette ]-------(" + in_idx + ") " + pal.m_type);
			return MileNoWorkClipboard.work_data.setTrueColorPalette256(0, pal);
		}
		else {
			PxUtil.log("---------[ setTrueColorPalette ]-------(" + in_idx + ") " + pal.m_type);
			return MileNoWorkClipboard.work_data.setTrueColorPalette(0, pal);
		}
	}
	
	public void selectedPaletteSet(int in_idx) {
		PxUtil.log("---------[ selectedPaletteSet ]-------(" + in_idx + ") " + this._create_environment_state);
		// Index works copy the palette into the work; true colour works fill page 0.
		if (MileNoWorkClipboard.work_data.isIndexColor()) {
			boolean setting_ret = MileNoWorkClipboard.m_palette_db.setToWorkPalette(in_idx);
			if (!setting_ret) {
				this.setTryToast(this.getString(R.string.setting_palette_failed), true);
				return;
			}
		} else {
			boolean setting_ret = setTrueColorPalette(in_idx);
			if (!setting_ret) {
				this.setTryToast(this.getString(R.string.setting_palette_failed), true);
				return;
			}
		}
		
		// Before the board exists only the data changes, and makeWorkInBackground builds the
		// buttons from it later. Afterwards the buttons refresh, and index works rebuild the board
		// because pixel colours come from the palette.
		if (this._create_environment_state == EnvState.Already) {
			this.refreshColorBtns();
			
			if (MileNoWorkClipboard.work_data.isIndexColor()) {
				this.canvas_view.syncWithBoard();
			}
		}
		this.layer_preview.refreshAll();
	}
	
	public void tryToSaveUserPalette() {
		// Saving a user palette needs pro or one action point; onPostExecute charges the point
		// after a success.
		if (MileNoConfig.GetThisProVersion(this) != MileNoConfig.PRO_STATE.YES) {
			AP_needProversionDlg(getString(R.string.save_user_pal_pro), 1, new CALLBACK_PROPACK_FEATURE() {
				@Override
				public void process() {
					showSaveUserPaletteDlg();
				}
			});
			return;
		}
		
		showSaveUserPaletteDlg();
	}
	
	private void showSaveUserPaletteDlg() {
		Def.PROECT_TYPE ppt = !MileNoWorkClipboard.work_data.isIndexColor() ? Def.PROECT_TYPE.NORMAL_IMG : (MileNoWorkClipboard.work_data.palette.m_palette.length == 16 ? Def.PROECT_TYPE.ONE_BYTE_IMG : Def.PROECT_TYPE.THREE_BYTE_IMG);
		// The palette list is built before the dialog shows it.
		MileNoWorkClipboard.makePaletteDB();
		SelectUserPaletteForSaveDlg dlg = new SelectUserPaletteForSaveDlg(this, ppt, true);
		WindowManager.LayoutParams lpw = dlg.getWindow().getAttributes();
		lpw.width = WindowManager.LayoutParams.MATCH_PARENT;
		lpw.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dlg.getWindow().setAttributes(lpw);
		dlg.setCancelable(false);
		dlg.show();
	}
	
	public void ShowSaveAsPaletteDlg() {
		SaveAsPaletteDlg dlg = new SaveAsPaletteDlg(this);
		dlg.setCancelable(false);
		dlg.show();
	}
	
	public void saveCurrentPaletteAsNew(String in_title) {
		// A new uid makes a new palette entry rather than an overwrite.
		this.task_act = TASK_ACT.SAVE_PALETTE;
		m_try_save_title = in_title;
		m_try_save_uid = PaletteDB.generateUID();
		/* background 처리. */
		new BuildDataForWorkTask().execute(new String[]{null, null, null});
	}
	
	private String savePaletteRunInBackground() {
		/**
		 * 현재의 MileNoWorkClipboard.work_data 의 palette 에서 먼저 컬러 데이터를 얻는다.
		 * palette 가 null 이면 m_true_color_palette_set 에서 컬러 데이터를 얻는다.
		 */
		int total_c;
		int[] m_color = null;
		// Index works copy their palette in order.
		if (MileNoWorkClipboard.work_data.palette != null) {
			if (MileNoWorkClipboard.work_data.palette.m_palette == null) {
				PxUtil.log("savePaletteRun Fail #1");
				return this.getString(R.string.save_fail);
			}
			m_color = new int[MileNoWorkClipboard.work_data.palette.colorCount()];
			for (int i = 0; i < m_color.length; i++) {
				m_color[i] = MileNoWorkClipboard.work_data.palette.getColor(i);
			}
		}
		else if (MileNoWorkClipboard.work_data.m_true_color_palette_set != null) {
			// True colour works join their pages in order, capped at the total count: pages of 32
			// and 16 colours give 48 entries.
			total_c = MileNoWorkClipboard.work_data.m_true_color_palette_set.getTotalColorCount();
			if (total_c <= 0) {
				PxUtil.log("savePaletteRun Fail #2");
				return this.getString(R.string.save_fail);
			}
			m_color = new int[total_c];
			int cur_idx = 0;
			for (int page = 0; page < MileNoWorkClipboard.work_data.m_true_color_palette_set.getPageCount(); page++) {
				int total_c_per_page = MileNoWorkClipboard.work_data.m_true_color_palette_set.getColorCountInPage(page);
				PxUtil.log("PAGE : " + page + " ,   total_color : " + total_c_per_page);
				if (total_c_per_page > 0) {
					for (int i = 0; i < total_c_per_page; i++) {
						m_color[cur_idx] = MileNoWorkClipboard.work_data.getColorFromTrueColorInPalette(page, i);
						cur_idx++;
						if (cur_idx >= total_c) {
							break;
						}
					}
					if (cur_idx >= total_c) {
						break;
					}
				}
			}
		}
		
		// An empty colour list counts as failure.
		if (m_color == null || m_color.length <= 0) {
			PxUtil.log("savePaletteRun Fail #10");
			return this.getString(R.string.save_fail);
		}
		PxUtil.log("savePaletteRun Total color is '"+m_color.length+"'");
		
		// Returns null on success, so onPostExecute charges the point and shows success.
		if (MileNoWorkClipboard.m_palette_db.saveUserPalette(this.getApplicationContext(), this.m_try_save_uid,
				this.m_try_save_title, m_color) == false) {
			PxUtil.log("savePaletteRun Fail #11");
			return this.getString(R.string.save_fail);
		}
		
		PxUtil.log("Save User Palette success! : " + m_try_save_uid + ", " + m_try_save_title + "  total color : " + m_color.length);
		return null;
	}
	
	public void OverwriteUserPalette(String in_uid) {
		// Only user palettes can be overwritten; built-in ones get a failure toast.
		PaletteDB.PALETTE_DATA the_palette = MileNoWorkClipboard.m_palette_db.searchPaletteSet(in_uid);
		if (the_palette == null || the_palette.isUserData() == false) {
			PxUtil.log("overwrite fail..   UID : " + in_uid + " ,  title : " + (the_palette != null ? the_palette.m_title : null));
			this.setTryToast(this.getString(R.string.save_fail), true);
			return;
		}
		
		this.task_act = TASK_ACT.SAVE_PALETTE;
		// The existing title and uid are reused, so the save targets the same entry.
		m_try_save_title = the_palette.m_title;
		m_try_save_uid = the_palette.m_uid;
		new BuildDataForWorkTask().execute(new String[]{null, null, null});
	}
	
	private void deletePaletteNow(String in_uid) { 
		PaletteDB.PALETTE_DATA the_palette = MileNoWorkClipboard.m_palette_db.searchPaletteSet(in_uid);
		// Only user palettes can be deleted.
		if (the_palette == null || the_palette.isUserData() == false) {
			PxUtil.log("overwrite fail..   UID : " + in_uid + " ,  title : " + (the_palette != null ? the_palette.m_title : null));
			this.setTryToast(this.getString(R.string.save_fail), true);
			return;
		}
		// The uid field is shared with palette saving.
		m_try_save_uid = in_uid;
		this.task_act = TASK_ACT.DELETE_PALETTE;
		new BuildDataForWorkTask().execute(new String[]{null, null, null});
	}
	
	private String deletePaletteRunInBackground() {
		if (MileNoWorkClipboard.m_palette_db.deleteUserPalette(this.getApplicationContext(), this.m_try_save_uid) == true) {
			return null;
		}
		return this.getString(R.string.delete_palette_failed);
	}

	// With UI operation
	private boolean checkLayerSee(int in_layer_idx) {
		// Toggles the layer in the preview first, then builds the full visibility array from it.
		layer_preview.toggleViewVisible(in_layer_idx);
		
		final int active_layer = layer_preview.getActiveLayer();
		
		// Entries beyond the preview's layer count stay visible.
		boolean[] in_see_layers = {true, true, true};
		int visible_layer_count = 0;
		for (int i = 0; i < layer_preview.getLayerCount(); i++) {
			in_see_layers[i] = layer_preview.isVisibleLayer(i);
			if (in_see_layers[i]) {
				visible_layer_count += 1;
			}
		}
		
		// 모든 레이어를 끌 수는 없다.
		if (visible_layer_count <= 0) {
			// At least one layer must stay visible: the toggle is undone and a toast explains why.
			layer_preview.setViewTo(in_layer_idx, true);
			in_see_layers[in_layer_idx] = true;
			setTryToast(getString(R.string.just_one_see_layer), true);
			return false;
		} // ActionPoint 감소
		else if (in_layer_idx > 0) {
			// Toggling a layer above 0 charges the reserved point; without points nothing changes
			// in PxWorkBoard.
			if (this._ap_manager.Decrease_ReserveAP_Now(this) == false) {
				PxUtil.alertDlg(this, getString(R.string.not_enough_ap), getString(R.string.confirm_is_ok_str_id));
				return false;
			}
		}

		// Applies the visibility and chooses the active layer.
		runLayerOption(active_layer, in_see_layers);
		return true;
	}
	
	private void runLayerOption(int in_active_layer, final boolean[] in_see_layers) {
		PxUtil.log(" runLayerOption :: active_layer (" + in_active_layer + ")  in_see_layers(" + in_see_layers[0] + ", " + in_see_layers[1] + ", " + in_see_layers[2]);
		
		// Does nothing when the active layer is unchanged and no visibility differs; any
		// difference rewrites every layer's flag.
		int need_update = 0;
		
		if (PxWorkBoard.GetCurrentLayerIndex() == in_active_layer) { // 현재 선택되어 있는 레이어라면, 보이기 상태가 바뀐 레이어가 있는지 확인
			for (int i = 0; i < 3; i++) {
				PxWorkBoard.LAYER layer = PxWorkBoard.layer_list.get(i);
				if (layer.is_view != in_see_layers[i]) {
					need_update = 1;
					break;
				}
			}
		} else {
			need_update = 1;
		}
		
		if (need_update == 0) {
			return;
		}
		
		for (int i = 0; i < PxWorkBoard.layer_list.size(); i++) {
			PxWorkBoard.layer_list.get(i).is_view = in_see_layers[i];
		}
		
		// 현재 레이어부터 찾으면서, 보이는 상태인지 확인한다.
		if (PxWorkBoard.layer_list.get(in_active_layer).is_view) {
			// A visible active layer stays current.
			PxWorkBoard.changeCurrentLayer(in_active_layer);
			this.refreshChangeLayerWithRadioUI();
			return;
		}
	
		// Otherwise the highest visible layer becomes current: with active layer 2 hidden and
		// layers 0 and 1 visible, layer 1 is chosen.
		for (int i = PxWorkBoard.layer_list.size() - 1; i >= 0; i--) { // 거꾸로 도배
			PxWorkBoard.LAYER layer = PxWorkBoard.layer_list.get(i);
			layer.is_view = in_see_layers[i];
			if (layer.is_view) { // 레이어가 보이는 상태면 선택한다.
				PxWorkBoard.changeCurrentLayer(i);
				this.refreshChangeLayerWithRadioUI();
				return;
			}
		}
	
	}
	
	public static void executeSpoide() {
		// Static bridge from the colour editor into picking a palette colour from the board.
		static_cls.runSpoideToEditTopPaletteColor();
	}
	
	public static void executeColorPicker(ColorEditor.RET_V in_val) {
		// Static bridge that opens the picker the colour editor asked for.
		switch (in_val.act) {
		case COLOR_PICKER_BTN_OF_TOP_MENU_BAR: static_cls.runColorPicker(); break;
		case TOP_PALETTE_COLOR: static_cls.runColorPickerToEditTopPaletteColor(); break;
		default:  log.Error("[NEED] executeColorPicker: coding (" + in_val.act); break;
		}
	}
	
	public static void finishColorEditor(ColorEditor.RET_V in_val) {
		static_cls.setColorByColorEditor(in_val);
	}
	
	private void runSpoideToEditTopPaletteColor() {
		// Top_Palette_Color makes spoideOk write the picked colour into the slot being edited.
		MileNoConfig.editor_sub_mode = Def.EDWIN_SUB_MODE.Top_Palette_Color;
		changeUIForSelectedMode(Def.EDWIN_MODE.SPOIDE);
		PxUtil.log("---------[ runSpoideToEditTopPaletteColor ]-------(" + MileNoConfig.editor_mode + ") " + MileNoConfig.editor_sub_mode);
	}
	
	private void runColorPickerToEditTopPaletteColor() {
		// Hides toolbars and custom palette, then opens the picker for the slot being edited.
		showMainToolBar(false, R.string.change_palette_one_color);
		showCustomPalette(false);
		showMiddleToolbar(false);
		MileNoConfig.editor_sub_mode = Def.EDWIN_SUB_MODE.Top_Palette_Color;
		changeUIForSelectedMode(Def.EDWIN_MODE.COLOR_PICKER);
	}
	
	private void setColorByColorEditor(ColorEditor.RET_V in_ret_v) {
		// Marks the slot on the current page.
		this._palette_btns.allReset();
		this._palette_btns.setSelectedColor(this.pp_page_num, in_ret_v.idx_in_page);
		
		switch (in_ret_v.act) {
		case COLOR_PICKER_BTN_OF_TOP_MENU_BAR:
			MileNoColor.setCurColorIdx(-1, -1);
			MileNoColor.setCurColor(in_ret_v.color);
			MileNoColor.save(this);
			// The picked colour's alpha sets the opacity.
			changeCurrentColorOpacity(Color.alpha(in_ret_v.color));
			changeCurrentColorSampleView();
			canvas_view.invalidate();
			break;
		case TOP_PALETTE_COLOR:
			// Needs the slot from the long press.
			if (this.m_cur_edit_index_palette_idx < 0) {
				log.Error("colorPickerOk: This situation should not be happened!");
				return;
			}
			MileNoColor.setCurColor(in_ret_v.color);
			MileNoColor.save(this);
			changeCurrentColorSampleView();
			if (MileNoWorkClipboard.work_data.isIndexColor()) {
				setIndexPaletteColor(this.m_cur_edit_index_palette_idx, MileNoColor.getCurColor());
			}
			else {
				setTrueColorPaletteColor(this.m_cur_edit_index_palette_idx, MileNoColor.getCurColor());
			}
			this.m_cur_edit_index_palette_idx = -1;
			canvas_view.invalidate();
			break;
		default:
			log.Error("[NEED] setColorByColorEditor: coding (" + in_ret_v.act);
			break;
		}
	}
	
	private void runColorEditor(ColorEditor.ACT in_act, int in_pp_page, int in_idx) {
		// Full width, content height, not cancellable.
		ColorEditor dlg = new ColorEditor(this, in_act, in_pp_page, in_idx);
		WindowManager.LayoutParams lpw = dlg.getWindow().getAttributes();
		lpw.width = WindowManager.LayoutParams.MATCH_PARENT;
		lpw.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dlg.getWindow().setAttributes(lpw);
		dlg.setCancelable(false);
		dlg.show();
	}
	
	private void showExitBecauseofCertificationDlg() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setTitle("");
		alt_bld.setMessage(this.getString(R.string.pro_pack1_certification_required));

		alt_bld.setPositiveButton(getString(R.string.answer_exit_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Stops onPause and onStop from saving while the process exits.
				_did_backup = true;
				GoogleIAP.destroyIAPHelper();
				EtcUtil.finishAffinity(MileNoEditActivity.this);
				System.exit(0);
			}
		});

		alt_bld.show();
	}
	
	private void cancelShape() {
		this.showShapeWindow(false);
		this.showCustomPalette(MileNoConfig.show_custom_palette);
		selectWork();
	}
	
	private void settleShape() {
		// The shape is painted before its window closes.
		settleShapeNow();
		this.showShapeWindow(false);
		this.showCustomPalette(MileNoConfig.show_custom_palette);
		selectWork();
	}
	
	private void changedFillShape(boolean in_redraw) {
		if (this.shape_fill_chekck_box != null) {
			this.is_shape_fill = this.shape_fill_chekck_box.isChecked();
		}
		if (in_redraw) {
			this.canvas_view.invalidate();
		}
	}
	
	private void changedSquareShape(boolean in_redraw) {
		if (this.shape_square_check_box != null) {
			// Square constraint from the check box.
			this.shape_work.setToSquare(this.shape_square_check_box.isChecked());
		}
		if (in_redraw) {
			this.canvas_view.invalidate();
		}
	}
	private void hideShapeBarVisible() {
		if (this._shape_layout == null) {
			this._shape_layout = findViewById(R.id.pxdotedit_shape_layout_id);
		}
		this._shape_layout.setVisibility(View.INVISIBLE);
	}
	
	@SuppressWarnings("unused")
	private void toggleShapeBarVisible() {
		if (this._shape_layout == null) {
			this._shape_layout = findViewById(R.id.pxdotedit_shape_layout_id);
		}
		if (this._shape_layout.getVisibility() == View.VISIBLE) {
			this._shape_layout.setVisibility(View.INVISIBLE);
		}
		else {
			this._shape_layout.setVisibility(View.VISIBLE);
		}
	}
	
	private void setToShape(ShapeWork.SHAPE in_shape) {
		if (this.shape_fill_chekck_box != null) {
			// Both check boxes are reset for every new shape.
			this.shape_fill_chekck_box.setChecked(false);
		}
		
		if (this.shape_square_check_box != null) {
			this.shape_square_check_box.setChecked(false);
			this.shape_work.setToSquare(false);
		}
		
		this.shape_work.setTo(in_shape);
		MileNoConfig.editor_sub_mode = Def.EDWIN_SUB_MODE.None;
		changeUIForSelectedMode(Def.EDWIN_MODE.SHAPE);
		// Labels the option rows per shape; a blank text leaves a row without a label.
		if (in_shape == ShapeWork.SHAPE.POLYGON) {
			setShapeText(1, this.getString(R.string.shape_fill));
			setShapeText(10, " ");
			setShapeText(2, " ");
		}
		else if (in_shape == ShapeWork.SHAPE.TRIANGLE) {
			setShapeText(1, this.getString(R.string.shape_fill));
			setShapeText(10, " ");
			setShapeText(2, " ");
		}
		else if (in_shape == ShapeWork.SHAPE.RECTANGLE) {
			setShapeText(1, this.getString(R.string.shape_fill));
			setShapeText(10, this.getString(R.string.shape_is_square));
			setShapeText(2, this.getString(R.string.shape_round));
		}
		else if (in_shape == ShapeWork.SHAPE.CIRCLE) {
			setShapeText(1, this.getString(R.string.shape_fill));
			setShapeText(10, this.getString(R.string.shape_is_square));
			setShapeText(2, " ");
		}
		else if (in_shape == ShapeWork.SHAPE.LINE) {
			setShapeText(1, "");
			setShapeText(10, " ");
			setShapeText(2, " ");
		}
		else {
			setShapeText(1, " ");
			setShapeText(10, " ");
			setShapeText(2, " ");
		}
		
		// Corner radius only for rectangles.
		if (this.shape_round_size_edit != null) {
			if (in_shape == ShapeWork.SHAPE.RECTANGLE) {
				this.shape_round_size_edit.setVisibility(View.VISIBLE);
			}
			else {
				this.shape_round_size_edit.setVisibility(View.INVISIBLE);
			}
		}
		
		if (this.shape_fill_chekck_box != null) { // LINE mode doesn't need this check box.
			if (in_shape == ShapeWork.SHAPE.LINE) {
				this.shape_fill_chekck_box.setVisibility(View.INVISIBLE);
			}
			else {
				this.shape_fill_chekck_box.setVisibility(View.VISIBLE);
				changedFillShape(false);
			}
		}
		
		if (this.shape_square_check_box != null) { // Just 'Rectangle' and 'Circle'
			if (in_shape == ShapeWork.SHAPE.RECTANGLE || in_shape == ShapeWork.SHAPE.CIRCLE) {
				this.shape_square_check_box.setVisibility(View.VISIBLE);
				changedFillShape(false);
				changedSquareShape(false);
			}
			else {
				this.shape_square_check_box.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void setShapeText(int in_line_num, String in_text) {
		TextView tv = null;
		// Keys 1, 10 and 2 name the first row, its second part and the second row; other keys do
		// nothing.
		switch (in_line_num) {
		case 1:
			tv = (TextView) findViewById(R.id.pxdotedit_shape_text_line_1);
			break;
		case 10:
			tv = (TextView) findViewById(R.id.pxdotedit_shape_text_line_1_1);
			break;
		case 2:
			tv = (TextView) findViewById(R.id.pxdotedit_shape_text_line_2);
			break;
		}

		if (tv == null) {
			return;
		}
		tv.setText(in_text);
	}

    //--------------------------------------------------------
    public static int truePaletteColorPageCount() { return 4; }
    void setActionPointManager(){
        // Shared through a static so points persist across editor instances; the disk load happens
        // only on first creation.
        _ap_manager = ActionPointManager.static_this;
        if( _ap_manager == null ) {
            _ap_manager = new ActionPointManager();
            ActionPointManager.static_this = _ap_manager;
            _ap_manager.LoadDisk( this );
        }
    }

    //--------------------------------------------------------
    public static void staticEarnRewardVideo(int i) {
        // Static entry for the rewarded-video reward; it needs the live editor.
        static_cls.earnRewardedVideo();
    }

    private void earnRewardedVideo() {
        _ap_manager.Earn_SaveRewardAP(this);
    }

    //--------------------------------------------------------
    private void setUndoRedoUI() {}

    //--------------------------------------------------------
    //! 形ウィンドウの表示切替
    private void showShapeWindow(boolean is_show) {
        // Shape window, with a top title naming the current shape.
        if (is_show) {
            findViewById(R.id.pxdotedit_shape_window_id).setVisibility(View.VISIBLE);
            if (shape_work.workShape() == ShapeWork.SHAPE.LINE) {
                showMainToolBar(false, R.string.shape_name_line);
                showMiddleToolbar(false);
            } else if (shape_work.workShape() == ShapeWork.SHAPE.RECTANGLE) {
                showMainToolBar(false, R.string.shape_name_rect);
                showMiddleToolbar(false);
            } else if (shape_work.workShape() == ShapeWork.SHAPE.CIRCLE) {
                showMainToolBar(false, R.string.shape_name_circle);
                showMiddleToolbar(false);
            } else if (shape_work.workShape() == ShapeWork.SHAPE.TRIANGLE) {
                showMainToolBar(false, R.string.shape_name_triangle);
                showMiddleToolbar(false);
            } else if (shape_work.workShape() == ShapeWork.SHAPE.POLYGON) {
                showMainToolBar(false, R.string.shape_name_polygon);
                showMiddleToolbar(false);
            }
        } else {
            findViewById(R.id.pxdotedit_shape_window_id).setVisibility(View.INVISIBLE);
            showMainToolBar(true, 0);
            showMiddleToolbar(true);
        }
    }

    //--------------------------------------------------------
    private void resetShift() {
        shift_x_move = 0;
        shift_y_move = 0;
    }

    // --------------------------------------------------------
    //! 決めた形の描画
    private void settleShapeNow() {
        // Only a complete shape in the ADJUST step is painted.
        if (shape_work.step() != ShapeWork.WORK_STEP.ADJUST) {
            return;
        }
        if (!shape_work.isPerfectState()) {
            return;
        }

        int cw = PxWorkBoard.getBoardSize(0);
        int ch = PxWorkBoard.getBoardSize(1);
        // Every non-transparent pixel of the shape bitmap is painted with the current brush
        // through drawPixel, so the whole shape joins one edit that endEdit closes.
        for (int y = 0; y < ch; y++) {
            for (int x = 0; x < cw; x++) {
                int color_index = canvas_view.getShapeBmpPixel(x, y);
                if (color_index != 0) {
                    canvas_view.drawPixel(x, y);
                }
            }
        }
        edit_list.endEdit();

        canvas_view.invalidate();
        PxUtil.log("=========  settleShapeNow ============= c");

        layer_preview.refreshLayer(PxWorkBoard.GetCurrentLayerIndex());
    }

    //--------------------------------------------------------
    //! 対象レイヤーを選択してからシフトモードへ移る
    private void ImageShift() {
        // First asks which layers to shift.
        final ActionLayerSelect aa = new ActionLayerSelect(this);
        aa.callback = new ActionLayerSelect.CALLBACK() {
            @Override
            public void OnFinishDlg(ActionLayerSelect.RET_V ret_v) {
                if ( ! ret_v.is_ok ) {
                    return;
                }

                // At least one layer must be selected.
                boolean is_selected = false;
                for (int i = 0; i < MileNoConfig.selected_layer_for_action.length; ++i) {
                    if (MileNoConfig.selected_layer_for_action[i]) {
                        is_selected = true;
                        break;
                    }
                }
                if (!is_selected) {
                    Toast toast = Toast.makeText(getBaseContext(), getString(R.string.no_layer_selected), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                // Starts with no offset and a preview bitmap of the layers.
                resetShift();

                //! ワーク用bitmapの生成
                canvas_view.setShiftClipbardBmp();

                //! mode変更
                changeUIForSelectedMode(Def.EDWIN_MODE.SHIFT);

                //! コントロール系のUI変更
                EditText comp = (EditText) findViewById(R.id.layer_shift_control_step_tv);
                if (comp != null) {
                    comp.setText("" + shift_unit_size);
                }

                if (canvas_view != null) {
                    canvas_view.invalidate();
                }
            }
        };
        aa.show();
    }


    private void cancelShift() {
        //! mode変更
        showMainToolBar( true, 0 );
        // Only the preview bitmap moved, so cancelling leaves the layers unchanged.
        showMiddleToolbar( true );
        changeUIForSelectedMode(Def.EDWIN_MODE.WORK);
    }
    // --------------------------------------------------------
    private void okShift() {
        // Applies the offset, then returns to WORK.
        settleShift();

        //! mode変更
        showMainToolBar( true, 0 );
        showMiddleToolbar( true );
        changeUIForSelectedMode(Def.EDWIN_MODE.WORK);
    }
    private void settleShift() {
        int cw = PxWorkBoard.getBoardSize(0);
        int ch = PxWorkBoard.getBoardSize(1);
        //! マイナス値を補正
        if (shift_x_move < 0) {
            // Wraps negative offsets: with width 32, −5 becomes 27.
            shift_x_move = (shift_x_move + cw) % cw;
        }
        if (shift_y_move < 0) {
            shift_y_move = (shift_y_move + ch) % ch;
        }
        for (int i = 0; i < MileNoConfig.selected_layer_for_action.length; ++i) {
            if (MileNoConfig.selected_layer_for_action[i]) {
                // Each selected layer moves by the same offset.
                PxWorkBoard.shiftNow(i, shift_x_move, shift_y_move);
            }
        }

        canvas_view.syncWithBoardOnlyMainBmp();
        canvas_view.invalidate();
        // The shift is recorded as one action with its layers and offsets.
        edit_list.actionEdit_Shift(MileNoConfig.selected_layer_for_action, shift_x_move, shift_y_move);

        layer_preview.refreshAll();
    }
    private void moveShift(int resource_id) {
        // The step comes from the text field. An empty field keeps the previous step, and a value
        // below 1 becomes 1.
        EditText comp = (EditText) findViewById(R.id.layer_shift_control_step_tv);
        if (comp != null) {
            String str = comp.getText().toString();
            if (str == null || str.length() <= 0) {
            } else {
                int num = Integer.parseInt(str);
                if( num <= 0 ) {
                    num = 1;
                    comp.setText( "" + num );
                }
                shift_unit_size = num;
            }
        }

        // Up and left subtract, down and right add.
        switch (resource_id) {
            case R.id.layer_shift_control_up_btn:
                shift_y_move -= shift_unit_size;
                break;
            case R.id.layer_shift_control_down_btn:
                shift_y_move += shift_unit_size;
                break;
            case R.id.layer_shift_control_left_btn:
                shift_x_move -= shift_unit_size;
                break;
            case R.id.layer_shift_control_right_btn:
                shift_x_move += shift_unit_size;
                break;
            default:
                return;
        }
        // Bounds the offset, then rebuilds the preview at the new position.
        checkShiftArea();

        //! ワーク用bitmapのリビルド
        canvas_view.makeShiftClipboardBmp();

        if (canvas_view != null) {
            canvas_view.invalidate();
        }
    }

    private void checkShiftArea() {
        // Offsets of a full width or more wrap by modulo. Negative ones get whole widths added,
        // which keeps them in (−width, 0]: with width 32, −70 becomes −6. The readers wrap any
        // negative value left.
        int cw = PxWorkBoard.getBoardSize(0);
        int ch = PxWorkBoard.getBoardSize(1);

        if (shift_x_move >= cw) {
            shift_x_move = shift_x_move % cw;
        } else if (shift_x_move < 0) {
            shift_x_move += (( Math.abs( shift_x_move ) / cw ) * cw); // ループでマイナスの限界に来た場合
        }
        if (shift_y_move >= ch) {
            shift_y_move = shift_y_move % ch;
        } else if (shift_y_move < 0) {
            shift_y_move += (( Math.abs( shift_y_move ) / ch ) * ch);
        }
    }

    //--------------------------------------------------------
    private void framePreview(int resource_id) {
        // The reference image dialog needs storage permission.
        if( ! PxUtil.IsStoragePermissionGranted( this ) ) {
            return;
        }

        int layer_number = 0;
        if( resource_id == R.id.back_preview ) { layer_number = 0; }
        else if( resource_id == R.id.front_preview ) { layer_number = 1; }
        // Back (0) or front (1) slot; the table number starts at -1.
        frame_target_layer_number = layer_number;
        frame_target_frame_number = -1;

        SelectFrameViewFromDlg dlg = new SelectFrameViewFromDlg( this, this, layer_number );
        SelectFrameViewFromDlg.callback = new SelectFrameViewFromDlg.CALLBACK() {
            @Override
            public void OnFinishDlg( SelectFrameViewFromDlg.RET ret, int tbl_no, int layer_number ) {
                // GALLERY loads a picture into the slot, EMPTY_FRAME clears it.
                if( ret == SelectFrameViewFromDlg.RET.GALLERY ) {
                    frame_target_layer_number = layer_number;
                    frame_target_frame_number = tbl_no;
                    getLayerFromGallery();
                } else if( ret == SelectFrameViewFromDlg.RET.EMPTY_FRAME ) {
                    frame_target_layer_number = layer_number;
                    frame_target_frame_number = tbl_no;
                    emptyLayerFrame( frame_target_layer_number );
                }
            }
            @Override
            public void OnFinishDlgForOpa( SelectFrameViewFromDlg.RET ret, int layer_number, int opa ) {
                // Opacity change for the slot; it redraws only if the slot exists.
                frame_target_layer_number = layer_number;
                MileNoWorkInst.RefLayer ref_layer = null;
                if( frame_target_layer_number == 0 ) {
                    ref_layer = MileNoWorkClipboard.work_data.getRefLayer(0 );
                } else {
                    ref_layer = MileNoWorkClipboard.work_data.getRefLayer(1 );
                }
                if( ref_layer != null) {
                    ref_layer.opa = opa;
                    canvas_view.invalidate();
                }
            }
        };
        dlg.show();
    }

    //--------------------------------------------------------
	//! ギャラリー呼び出し
    private void getLayerFromGallery() {
        // Blocks input until the picker returns.
        task_act = TASK_ACT.LAYER_FROM_GALLERY;
        hideProgBar();
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Uses request code 2099.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), 2099);
    }
    private void receiveResultForGallery( int requestCode, int resultCode, Intent data) {
        // Input is allowed again whatever the result.
        task_act = TASK_ACT.NONE;
        switch(requestCode) {
            case 2099:
                switch (resultCode) {
                    case RESULT_OK:
                        try {
                            // Resolves a file path; restore mode resets the slot's show flag,
                            // opacity and path.
                            String m_from_gallery_path = getRealPathFromURI(getApplicationContext(), data.getData());
                            refImageFromGallery( true, frame_target_layer_number, m_from_gallery_path, data.getData() );
                        } catch (Exception e) {
                            PxUtil.log("receiveResultForGallery Exception : " + e.toString());
                        }
                        break;
                    case RESULT_CANCELED:
                        break;
                    default:
                        // Results other than OK and cancel get a message.
                        PxUtil.alertDlg(this, getString(R.string.fail_get_from_gallery_file), getString(R.string.confirm_is_ok_str_id));
                        break;
                }
                break;
            default:
                break;
        }
    }

    //---------------------------------------------
    private String getRealPathFromURI(Context context, Uri uri) {
        String ret ;

        // On API 19 and above a document URI's id has the form type:number; the number is looked
        // up in MediaStore to find a file path.
        if (Build.VERSION.SDK_INT >= 19
                && DocumentsContract.isDocumentUri(context, uri)) {
            ret = null;
            String wk_id = DocumentsContract.getDocumentId(uri);
            String[] split = wk_id.split(":");
            if (split.length == 2) {
                String id = split[1];
                String column = MediaStore.Images.Media.DATA;
                String[] projection = {column};
                String selection = MediaStore.Images.Media._ID + "=?";
                String[] selectionArgs = {id};
                Cursor cursor = null;
                try{
                    cursor = context.getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            selection,
                            selectionArgs,
                            null);
                } catch(Exception e){
                    PxUtil.log(e.toString());
                    PxUtil.alertDlg(this, getString(R.string.need_permission), getString(R.string.confirm_is_ok_str_id));
                }

                // No match leaves ret null, which triggers the query below.
                if (cursor != null) {
                    int index = cursor.getColumnIndex(projection[0]);
                    if (cursor.moveToFirst()) {
                        ret = cursor.getString(index);
                    }
                    cursor.close();
                }
            }

        } else {
            ret = null;
        }

        // 取得できなかった場合はURIから直接問い合わせる
        if (ret == null && Build.VERSION.SDK_INT >= 11) {
            // Otherwise queries the URI itself for its data column; any failure returns an empty
            // string.
            String column = MediaStore.Images.Media.DATA;
            String[] projection = {column};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                ret = cursor.getString(index);
            } catch (Exception ex) {
                PxUtil.log("getRealPathFromURI Exception : " + ex.toString());
                ret = "";
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return ret;

    }

    /**
     * ギャラリーから読み込んだ画像を表示設定する
     *
     * filepath か uri の一方が与えられる。
     * restore_misson == TRUEの時はfilepathのみ
     * @param restore_misson   // 復元
     * @param layer_number
     * @param img_path
     * @param uri
     */

    private void refImageFromGallery(boolean restore_misson, int layer_number, String img_path, Uri uri ) {
        // Decodes from the path when one is given, or from the URI when there is no path; a null
        // bitmap shows an error.
        m_from_gallery_bmp = null;

        // 画像読み込み
        if( img_path != null && img_path.length() > 0 ) {
            File f = new File(img_path);
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                //画像を読み込む.
                m_from_gallery_bmp = BitmapFactory.decodeStream(fis);
                //FileInputStreamをクローズする.
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        if( m_from_gallery_bmp == null && img_path == null && uri != null ) {
            try {
                m_from_gallery_bmp = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
            } catch (Exception e) {
                e.printStackTrace();
                PxUtil.alertDlg( this, e.toString(), getString(R.string.confirm_is_ok_str_id) );
                return;
            }
        }

        if( m_from_gallery_bmp == null ) {
            PxUtil.alertDlg( this, getString(R.string.ref_img_get_fail) + "(" + layer_number + ")", getString(R.string.confirm_is_ok_str_id) );
            return;
        }

        // サイズチェック
        int ww = m_from_gallery_bmp.getWidth();
        int hh = m_from_gallery_bmp.getHeight();
        // Images larger than 600 pixels on a side are scaled down keeping their aspect: 1200 × 800
        // gives scale 2 and 600 × 400.
        int resize_max = 600; // 表示の最大サイズ
        if (ww > resize_max || hh > resize_max) {
            float cw = ( float )ww;
            float ch = ( float )hh;

            // 縮小後の大きさを決める
            float scale = 1.f;
            float w_scale = cw / ( float )resize_max;
            float h_scale = ch / ( float )resize_max;
            if( w_scale >= h_scale ) { scale = w_scale; }
            else { scale = h_scale; }


            // 最大サイズを超えたら切る
            int dstWidth = (int) (cw / scale);
            int dstHeight = (int) (ch / scale);
            if( dstWidth > resize_max ) { dstWidth = resize_max; }
            if( dstHeight > resize_max ) { dstHeight = resize_max; }

            // Scaling without filtering keeps hard pixel edges; the original is recycled.
            Bitmap sc = Bitmap.createScaledBitmap(m_from_gallery_bmp, dstWidth, dstHeight, false);
            m_from_gallery_bmp.recycle();
            m_from_gallery_bmp = null;
            m_from_gallery_bmp = sc;
        }

        //! レイヤーへ描画領域を確保
        workBoard.RefBmp ref_bmp = canvas_view.createRefBmp( layer_number );
        if( ref_bmp == null ) {
            PxUtil.alertDlg( this, getString(R.string.ref_img_get_fail) + "(#01:"+layer_number+")", getString(R.string.confirm_is_ok_str_id) );
            return;
        }
        //! データ側の節を取得
        MileNoWorkInst.RefLayer ref_layer = MileNoWorkClipboard.work_data.getRefLayer(layer_number);
        boolean nr_start = false;
        // Creates the data-side reference layers when missing and treats the slot as new.
        if( ref_layer == null ) {
            //! 自動作成
            MileNoWorkClipboard.work_data.makeRefLayer();
            ref_layer = MileNoWorkClipboard.work_data.getRefLayer(layer_number);
            nr_start = true;
        }
        // Restore mode also resets the slot's fields.
        if( restore_misson ) {
            nr_start = true;
        }
        //! データ側の節へ
        ref_bmp.ref_ptr = ref_layer;

        //
        int layer_chk_id = 0;
        if( layer_number == 0 ) {
            layer_chk_id = R.id.back_preview_check_btn;
        } else {
            layer_chk_id = R.id.frontpreview_check_btn;
        }

        //! 親データの参照が取れたので、通常の処理
        if( nr_start && ref_bmp.ref_ptr != null) {
            ref_bmp.ref_ptr.is_show = true;
            ref_bmp.ref_ptr.opa = 255;
            ref_bmp.ref_ptr.img_path = img_path;
            ref_bmp.ref_ptr.is_from_gallery = true;
        }

        // チェックボックスに反映
        CheckBox chk = ( CheckBox )findViewById( layer_chk_id );
        if( chk != null ) {
            chk.setChecked( ref_bmp.ref_ptr.is_show );
        }

        // Ownership passes to the RefBmp, and the field is cleared so nothing else recycles it.
        ref_bmp.ref_bmp = m_from_gallery_bmp;
        // Fit factor first, then the screen rectangle that uses it.
        ref_bmp.calculateF();
        ref_bmp.calculateConner();
        m_from_gallery_bmp = null;
        if( canvas_view != null ) {
            canvas_view.invalidate();
        }
    }

    /**
     * レイヤー参照プレビューのチェックBOXを押した時のイベントパス
     * @param check_id
     */
    private void framePreviewCheckBtn(int check_id) {
        // Copies the check box state into the slot's show flag and redraws.
        CheckBox chk = ( CheckBox )findViewById( check_id );
        if( chk == null || canvas_view == null ) { return; }

        if( check_id == R.id.back_preview_check_btn ) {
            if( canvas_view.ref_back != null ) {
                if( canvas_view.ref_back.ref_ptr != null ) {
                    canvas_view.ref_back.ref_ptr.is_show = chk.isChecked();
                }
            }
        } else if( check_id == R.id.frontpreview_check_btn ) {
            if( canvas_view.ref_front != null ) {
                if( canvas_view.ref_front.ref_ptr != null ) {
                    canvas_view.ref_front.ref_ptr.is_show = chk.isChecked();
                }
            }
        }

        if( canvas_view != null ) {
            canvas_view.invalidate();
        }
    }

    /**
     * レイヤーの参照設定はデータ側に持つ。
     * そのためLoadされた時、データ側内の参照画像をリロードする。
     */
    private void loadRefImage() {
        // Reference images live in the work data, so they are loaded again when the board is
        // built.
        if( MileNoWorkClipboard.work_data == null ) { return; }

        if( MileNoWorkClipboard.work_data.ref_layers == null ) { return; }
        boolean is_ref = false;
        for( int i = 0; i < MileNoWorkClipboard.work_data.ref_layers.length; ++i ) {
            if( MileNoWorkClipboard.work_data.ref_layers[i] == null ) { continue; }
            if( MileNoWorkClipboard.work_data.ref_layers[i].img_path != null ) {
                if( MileNoWorkClipboard.work_data.ref_layers[i].img_path.length() > 0 ) {
                    try {
                        // restore false keeps the stored opacity and show state.
                        refImageFromGallery(false, i, MileNoWorkClipboard.work_data.ref_layers[i].img_path, null );
                        is_ref = true;
                    } catch( Exception e ) {
                        PxUtil.log("loadRefImage : " + e.toString() );
                    }
                }
            }
        }
        if( is_ref == true ) {
            if( canvas_view != null ) {
                canvas_view.invalidate();
            }
        }
    }

    //--------------------------------------------------------
    //!< ギャラリーから読み込んだBMPの解放
    private void destoryGalleryBMP() {
        if( m_from_gallery_bmp == null ) { return; }
        m_from_gallery_bmp.recycle();
        m_from_gallery_bmp = null;
    }


    /**
     * 参照画像枠を空にする
     * @param layer_type_no 0:back 1:front
     */
    private void emptyLayerFrame( int layer_type_no ) {
        // The slot comes from frame_target_layer_number.
        workBoard.RefBmp ref_bmp = null;
        MileNoWorkInst.RefLayer ref_layer = null;
        if (frame_target_layer_number == 0 ) {
            ref_bmp = canvas_view.ref_back;
            ref_layer = MileNoWorkClipboard.work_data.getRefLayer(0 );
        } else if (frame_target_layer_number == 1 ) {
            ref_bmp = canvas_view.ref_front;
            ref_layer = MileNoWorkClipboard.work_data.getRefLayer(1 );
        }

        // 参照レイヤーの内容を解除
        if (ref_layer != null) {
            // Clears the stored path, hides the slot, then frees its bitmap.
            ref_layer.img_path = null;
            ref_layer.is_show = false;
        }
        //! 参照画像の解放
        if (ref_bmp != null) {
            ref_bmp.releaseBmitmap();
        }
        if (canvas_view != null) {
            canvas_view.invalidate();
        }
    }
	
	
	// 課金の認証が終わるのを待ってから、プロ版の状態を反映する
	private class InappWaitForCertification extends AsyncTask<String, String, MileNoConfig.PRO_STATE> {
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			PxUtil.log("InappWaitForCertification--onPreExecute");
			// A blocking dialog stays up while the purchase state is checked.
			MileNoEditActivity.this.showProgBar(R.string.wait_for_certification);
		}
		@Override
		protected void onCancelled(){
			super.onCancelled();
			PxUtil.log("InappWaitForCertification--onCancelled");
			MileNoEditActivity.this.hideProgBar();
		}
		@Override
		protected MileNoConfig.PRO_STATE doInBackground(String... params) {
			// The worker waits until RefIAP reports it has finished, then reads the pro state.
			while(RefIAP.IsProcessing()) {}
			return MileNoConfig.GetThisProVersion(MileNoEditActivity.this.getBaseContext());
		}
		@Override
		protected void onPostExecute(MileNoConfig.PRO_STATE state) {
			super.onPostExecute(state);
			PxUtil.log("InappWaitForCertification--onPostExecute result: " + state);
			MileNoEditActivity.this.hideProgBar();
			// YES goes on, NO shows the pro dialog, and anything else forces the exit dialog.
			switch (state) {
			case YES:
				MileNoEditActivity.this.refreshAppState(state);
				break;
			case NO:
				needProversionDlg(getString(R.string.pro_data_but_inapp));
				break;
			default:
				MileNoEditActivity.this.showExitBecauseofCertificationDlg();
				break;
			}
		}
	}
	
	private class FillTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null)
			{
				PxUtil.log("result = " + result);
			}
			
		}
		@Override
		protected void onCancelled(){
			super.onCancelled();
		}
		@Override
		protected String doInBackground(String... params) {
	        //heavy processing
			while(true)
			{
				// Stops when the fill data was dropped while running.
				if(MileNoEditActivity.static_cls.fill_color_faster==null)break;		// タスク中にやられたらキャンセルする

				// runFrame returns true once the fill is done; the loop keeps calling it until
				// then.
				boolean ret=MileNoEditActivity.static_cls.fill_color_faster.runFrame();
	        	if(ret==true)
	        	{
	        		PxUtil.log("!!!!!!!!  run fill frame is finished Fast Aync !!!!!!!!!");
	        		
	        		
	        		// メインスレッドのrunし直す
	        		Runnable runnable = new Runnable() {
	        	        @Override
	        	        public void run() {
	        	        	// Painting touches views and bitmaps, so it runs on the UI thread.
	        	        	MileNoEditActivity.static_cls.fillNowFaster();
	        	        	
	        	    		layer_preview.refreshLayer(PxWorkBoard.GetCurrentLayerIndex());
	        	        }
	        	    };
	        	    MileNoEditActivity.this.runOnUiThread(runnable);

					break;	// 最後までやった
	        	}
			}
			
			//result
			return null;
		}
    }
    

	/**
	 * 作業中ボードの描画を行うビュー.
	 */
	//------[ PROTECTED CLASSES ]-----------------------------------------------------------------------------------------------
	protected class workBoard extends View {
		
		// -----------------------------------------------
		// 
		//			メンバ変数
		//
		// -----------------------------------------------
		
		private Paint m_paint = null;

        // color picker value
		private Bitmap cube_bmp=null;						// 1ドット描画用矩形
		/**
		 * Hue ring bitmap built by createColorPicker.
		 */
		private Bitmap picker_bmp=null;
        // bitmap for background of canvas. It used when we put a color
		private Bitmap base_bmp=null;
        // draw this board_bmp to canvas
        // display value and working...(ROI, paste, ...)
		private Bitmap board_bmp=null;
        // draw something to this board.
		private Canvas board_canvas=null;
		
		
		// -----------------------------------------------
		// 
		//			コンストラクタ
		//
		// -----------------------------------------------
		
		public workBoard(Context context) {
			super(context);
			
			// ****************************************
			// 描画関連
			// ****************************************
			
			// ペイントツール作成
			m_paint = new Paint();
			// No anti-aliasing or filtering, so pixels stay crisp when scaled.
			m_paint.setAntiAlias(false);
			m_paint.setFilterBitmap(false);				// 拡大の時にぼけないようにするため
		}

		
		// 参照レイヤBitmapを作る・捨てるにはこのオブジェクトを通して行う
		
		public RefBmp ref_back=null;
		/**
		 * Reference image slots: ref_back is drawn under the board, ref_front over it.
		 */
		public RefBmp ref_front = null;
		
		// 新しい参照画像のためのref_bmpを作る
		public RefBmp createRefBmp(int ref_mode)
		{
			// 0 is the back slot and any other value the front; an existing bitmap is recycled
			// first.
			if(ref_mode == 0)
			{
				// 既にあるなら、一旦Recycleした上でnullにする
				if(ref_back!=null)
				{
					if(ref_back.ref_bmp!=null)
					{
						if(!ref_back.ref_bmp.isRecycled())
							ref_back.ref_bmp.recycle();
					}
					ref_back=null;
				}
				
				ref_back=new RefBmp(0);
				return ref_back;
			}
			else
			{
				// 既にあるなら、一旦Recycleする
				if(ref_front!=null)
				{
					if(ref_front.ref_bmp!=null)
					{
						if(!ref_front.ref_bmp.isRecycled())
							ref_front.ref_bmp.recycle();
					}
				}
				
				ref_front=new RefBmp(1);
				return ref_front;
			}
		}
		
		/**
		 * Recycles both slot bitmaps but keeps the slot objects.
		 */
		public void releaseRefBmp()
		{
			if(ref_back!=null)
			{
				if(ref_back.ref_bmp!=null)
				{
					if(!ref_back.ref_bmp.isRecycled())
						ref_back.ref_bmp.recycle();
				}
			}
			if(ref_front!=null)
			{
				if(ref_front.ref_bmp!=null)
				{
					if(!ref_front.ref_bmp.isRecycled())
						ref_front.ref_bmp.recycle();
				}
			}
		}
		
		
		/**
		 * Set by finishCanvasNow; onDraw returns at once while it is true.
		 */
		public boolean now_finish_flag=false;
		
		
		// -----------------------------------------------
		// 
		//			タッチイベント
		//
		// -----------------------------------------------

		private boolean do_update_pick_center_cube=false;
		
		@Override
		public boolean onTouchEvent(MotionEvent me) {
			
			// While a task runs, touches are swallowed.
			if(MileNoEditActivity.this.isNoEditState())return true;

			
			// Routes by editor mode; modes without a branch log and consume the touch.
			if (MileNoConfig.editor_mode == Def.EDWIN_MODE.WORK || MileNoConfig.editor_mode == Def.EDWIN_MODE.ERASE){
				return editTouchRun(me);
			}
			else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.FILL_COLOR){
				return doFillColor(me);
			}
			else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.COLOR_PICKER){
				return colorPickerTouchRun(me);
			}
			else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.SPOIDE){
				return doSpoide(me);
			}
			else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.MOVE){
				return moveTouchRun(me);
			}
			else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.CROP){
				return cropRun(me);
			}
			else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.SET_CLIP_SRC_RECT){
				return copyClipboardSrcRun(me);
			}
			else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.SET_CLIP_TAR_RECT){
				return copyClipboardTarRun(me);
			}
			else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.SHAPE){
				return shapeRun(me);
			}
			else{
				PxUtil.logError("[NEED] coding: What is mode? " + MileNoConfig.editor_mode);
			}			

			return true;
		}
		
		/**
		 * Move mode: every touch is a pinch. PinchAction decides between drag and zoom; drag
		 * scrolls the board, and zoom beyond 4 units steps the scale by 1.0.
		 */
		boolean moveTouchRun(MotionEvent me)
		{
			int cmd = me.getAction() & MotionEvent.ACTION_MASK;
			
			switch (cmd) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN: {
				PinchAction.act = PinchAction.ACT.PINCH;
				for (int i = 0; i < me.getPointerCount(); i++) {
					PinchAction.inputStart(me.getPointerId(i), me.getX(i), me.getY(i));
				}
			} break;
			
			case MotionEvent.ACTION_MOVE: {
				if (PinchAction.act == PinchAction.ACT.PINCH) {
					int num = 0;
					for (int i = 0; i < me.getPointerCount(); i++) {
						final float x = me.getX(i);
						final float y = me.getY(i);
						final int idx = PinchAction.searchInStart(me.getPointerId(i));
						if (idx >= 0) {
							PinchAction.setCoord(idx, x, y);
							num++;
						}
					}
					if (num > 0) {
						PinchAction.pinchAction(num);
					}
				} 
				else if (PinchAction.act == PinchAction.ACT.PINCH_DRAG) {
					int num = 0;
					for (int i = 0; i < me.getPointerCount(); i++) {
						final float x = me.getX(i);
						final float y = me.getY(i);
						final int idx = PinchAction.searchInStart(me.getPointerId(i));
						if (idx >= 0) {
							PinchAction.setCoord(idx, x, y);
							num++;
						}
					}
					if (num > 0) {    // ２つのPointerがある事を確認しなくても良い
						
						PinchAction.dragAction(num);
						workBoardScroll();
					}
				} else if (PinchAction.act == PinchAction.ACT.PINCH_ZOOM) {
					int num = 0;
					for (int i = 0; i < me.getPointerCount(); i++) {
						final float x = me.getX(i);
						final float y = me.getY(i);
						final int idx = PinchAction.searchInStart(me.getPointerId(i));
						if (idx >= 0) {
							PinchAction.setCoord(idx, x, y);
							num++;
						}
					}
					if (num > 0) {
						PinchAction.zoomAction();
						// Zoom changes only beyond a threshold of 4, one step per move event.
						if(Math.abs(PinchAction.result_value) > 4.0f)
						{
							if(PinchAction.result_value < 0)
							{
								editViewScale(false, 1.0f);	// 小さくした
							}
							else
							{
								editViewScale(true, 1.0f);
							}
						}
					}
					break;
				}
			}
				break;
			
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP: {
				// Lifting a finger resets the pinch.
				PinchAction.resetAll();
			}
				break;
			}
			
			invalidate(); 							// 画面リフレッシュをリクエスト
			
			return true;
		}
		
		/**
		 * Drawing and erasing. One finger paints along its path; a second finger takes back the
		 * stroke and becomes a pinch, and the edit closes when a finger lifts.
		 */
		public boolean editTouchRun(MotionEvent me)
		{
			int cmd = me.getAction() & MotionEvent.ACTION_MASK;
			switch (cmd){
			case MotionEvent.ACTION_DOWN: 
				PinchAction.act = PinchAction.ACT.NONE;
				// Starts line sampling at the touch point.
				DotLineArray.startPosition(me.getX(), me.getY());
				break;
			case MotionEvent.ACTION_UP: {
				if (PinchAction.act == PinchAction.ACT.NONE) {
					// A tap without any pinch paints on release.
					setPixel(me.getX(), me.getY());
				}
				// Closes the current edit so the stroke undoes as one step.
				edit_list.endEdit();
				PxUtil.log("=========  MotionEvent.ACTION_POINTER_UP ============= c");
				PinchAction.resetAll();
				layer_preview.refreshLayer(PxWorkBoard.GetCurrentLayerIndex());
			} break;
			case MotionEvent.ACTION_POINTER_DOWN: {
				if (PinchAction.act == PinchAction.ACT.NONE) {
					// The first pinch finger takes back the partial stroke.
					undo_and_removeRun();
				}
				PinchAction.act = PinchAction.ACT.PINCH;
				for (int i = 0; i < me.getPointerCount(); i++) {
					PinchAction.inputStart(me.getPointerId(i), me.getX(i), me.getY(i));
				}
			} break;
			case MotionEvent.ACTION_MOVE: {
				if (PinchAction.act == PinchAction.ACT.NONE) {
					// Paints the segment from the last sample to here.
					setDragPixel(me.getX(), me.getY());
				}
				else if (PinchAction.act == PinchAction.ACT.PINCH) {
					int num = 0;
					for (int i = 0; i < me.getPointerCount(); i++) {
						final float x = me.getX(i);
						final float y = me.getY(i);
						final int idx = PinchAction.searchInStart(me.getPointerId(i));
						if (idx >= 0) {
							PinchAction.setCoord(idx, x, y);
							num++;
						}
					}
					if (num > 0) {
						PinchAction.pinchAction(num);
					}
				} 
				else if (PinchAction.act == PinchAction.ACT.PINCH_DRAG) {
					int num = 0;
					for (int i = 0; i < me.getPointerCount(); i++) {
						final float x = me.getX(i);
						final float y = me.getY(i);
						final int idx = PinchAction.searchInStart(me.getPointerId(i));
						if (idx >= 0) {
							PinchAction.setCoord(idx, x, y);
							num++;
						}
					}
					if (num > 0) {    // ２つのPointerがある事を確認しなくても良い
						
						PinchAction.dragAction(num);
						workBoardScroll();
					}
				} else if (PinchAction.act == PinchAction.ACT.PINCH_ZOOM) {
					int num = 0;
					for (int i = 0; i < me.getPointerCount(); i++) {
						final float x = me.getX(i);
						final float y = me.getY(i);
						final int idx = PinchAction.searchInStart(me.getPointerId(i));
						if (idx >= 0) {
							PinchAction.setCoord(idx, x, y);
							num++;
						}
					}
					if (num > 0) {
						PinchAction.zoomAction();
						if(Math.abs(PinchAction.result_value) > 4.0f)
						{
							if(PinchAction.result_value < 0)
							{
								editViewScale(false, 1.0f);	// 小さくした
							}
							else
							{
								editViewScale(true, 1.0f);
							}
						}
					}
					break;
				}
			} break;
			case MotionEvent.ACTION_POINTER_UP: {
				PxUtil.log("=========  MotionEvent.ACTION_POINTER_UP ============= c");
				PinchAction.resetAll();
				// The preview refreshes when any non-last finger lifts.
				layer_preview.refreshLayer(PxWorkBoard.GetCurrentLayerIndex());
			} break;
			default:
				break;
			}
			
			invalidate(); 							// 画面リフレッシュをリクエスト
			
			return true;
		}
		
		boolean colorPickerTouchRun(MotionEvent me)
		{
			int cmd = me.getAction() & MotionEvent.ACTION_MASK;

			switch (cmd){
			case MotionEvent.ACTION_DOWN:
				// Picks a colour on touch and while dragging.
				getColorForColorPicker(me.getX(), me.getY());
				break;
			case MotionEvent.ACTION_UP: 
				break;					
				
			case MotionEvent.ACTION_MOVE:
				getColorForColorPicker(me.getX(), me.getY());
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				break;
			}
			
			
			invalidate(); 							// 画面リフレッシュをリクエスト
			
			return true;
		}
		
		boolean doSpoide(MotionEvent me)
		{
			int cmd = me.getAction() & MotionEvent.ACTION_MASK;

			switch (cmd){
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP: 
			case MotionEvent.ACTION_POINTER_UP:
				// Picks on release, so the user can aim first.
				spoideOk(getColorFromBoard(me.getX(), me.getY()));
				break;					
				
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_MOVE:
				break;
			}
			
			return true;
		}
		
		private void showSpoideTip()
		{
			setTryToast(getString(R.string.spoide_tip), true);
		}
		
		
		boolean doFillColor(MotionEvent me)
		{
			// spoideと同じ手順で、選択したピクセルを元に塗りつぶしルーチンを実行する
			
			int cmd = me.getAction() & MotionEvent.ACTION_MASK;

			switch (cmd){
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP: 
			case MotionEvent.ACTION_POINTER_UP:
				// Starts the fill on release and returns to WORK at once; the fill finishes in the
				// background.
				paintBucket(me.getX(), me.getY());
				
				selectWork();
				
				break;					
				
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_MOVE:
				break;
			}
			
			return true;
		}
		
		boolean cropRun(MotionEvent me)
		{
			int px,py;
			
			int cmd = me.getAction() & MotionEvent.ACTION_MASK;

			switch (cmd)
			{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// Touch down starts the region, move drags it, and release ends it and shows its
				// numbers.
				px=getImagePixelCoordX(me.getX());
				py=getImagePixelCoordY(me.getY());
				if(select_region.setBeginPoint(px,py))invalidate();
				break;
			case MotionEvent.ACTION_UP: 
			case MotionEvent.ACTION_POINTER_UP:
				px=getImagePixelCoordX(me.getX());
				py=getImagePixelCoordY(me.getY());
				if(select_region.setEndPoint(px,py))
				{
					showSelectTextXY(select_region.sx,select_region.sy);
					showSelectTextWH(select_region.w,select_region.h);
					invalidate();		// 表示内容に変更があったので、更新
				}	
				break;					
				
			case MotionEvent.ACTION_MOVE:
				px=getImagePixelCoordX(me.getX());
				py=getImagePixelCoordY(me.getY());
				if(select_region.setDragPoint(px,py))invalidate();
				break;
			}
			
			return true;
		}
		
		boolean copyClipboardSrcRun(MotionEvent me)
		{
			int px,py;
			
			int cmd = me.getAction() & MotionEvent.ACTION_MASK;

			switch (cmd)
			{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// Same pattern for the copy source rectangle.
				px=getImagePixelCoordX(me.getX());
				py=getImagePixelCoordY(me.getY());
				if(edit_clip_board.setBeginPoint(px,py))invalidate();
				break;
			case MotionEvent.ACTION_UP: 
			case MotionEvent.ACTION_POINTER_UP:
				px=getImagePixelCoordX(me.getX());
				py=getImagePixelCoordY(me.getY());
				if(edit_clip_board.setEndPoint(px,py))
				{
					showSelectTextXY(edit_clip_board.sx,edit_clip_board.sy);
					showSelectTextWH(edit_clip_board.w,edit_clip_board.h);
					invalidate();		// 表示内容に変更があったので、更新
				}	
				break;					
				
			case MotionEvent.ACTION_MOVE:
				px=getImagePixelCoordX(me.getX());
				py=getImagePixelCoordY(me.getY());
				if(edit_clip_board.setDragPoint(px,py))invalidate();
				break;
			}
			
			return true;
		}
		
		// -----------------------------------
		// 图形模式
		// -----------------------------------
		
		// 作業データを反映させるbitmap.
		private Bitmap clipbard_rect_bmp=null;		
		
		/**
		 * 図形描画用のビットマップ.
		 */
		private Bitmap shape_bmp=null;
		/**
		 * Canvas that draws into shape_bmp; both are created together.
		 */
		private Canvas shape_canvas=null;
		
		void destroyShapeBmp()
		{
			// イメージが無いならパス
			if(shape_bmp==null)return;
			
			// イメージを開放
			shape_bmp.recycle();
			shape_bmp=null;
		}
		
		int getShapeBmpPixel(int x,int y)
		{
			// イメージが無いならパス
			if(shape_bmp==null)return 0;
			
			// Reads outside the bitmap return 0, so they count as no shape pixel.
			if(x<0 || x>=shape_bmp.getWidth() || y<0 || y>=shape_bmp.getHeight())return 0;
			
			return shape_bmp.getPixel(x,y);
		}
		
		boolean shapeRun(MotionEvent me)
		{
			int px,py;
			
			int cmd = me.getAction() & MotionEvent.ACTION_MASK;

			switch (cmd)
			{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				px=getImagePixelCoordX(me.getX());
				py=getImagePixelCoordY(me.getY());
				// Shape handlers get both board pixel and screen coordinates.
				if(shape_work.setWork(px, py, me.getX(), me.getY()))invalidate();
				break;
			case MotionEvent.ACTION_UP: 
			case MotionEvent.ACTION_POINTER_UP:
				px=getImagePixelCoordX(me.getX());
				py=getImagePixelCoordY(me.getY());
				if(shape_work.popWork(px, py, me.getX(), me.getY()))invalidate();
				break;					
				
			case MotionEvent.ACTION_MOVE:
				px=getImagePixelCoordX(me.getX());
				py=getImagePixelCoordY(me.getY());
				if(shape_work.dragWork(px, py, me.getX(), me.getY()))invalidate();
				break;
			}
			
			return true;
		}

        private void drawShapeLine(Canvas canvas) {

            // Nothing is drawn before the first point is placed.
            if (shape_work.step() == ShapeWork.WORK_STEP.NONE) {
                return;
            }

            float grid = MileNoConfig.getGridSize();

            m_paint.setStyle(Style.STROKE);
            m_paint.setColor(MileNoColor.getCurColor());
            m_paint.setStrokeWidth(1.0f);
            m_paint.setAntiAlias(false);
            m_paint.setFilterBitmap(false);

            // The shape is drawn at one board pixel per bitmap pixel, then scaled over the board.
            if (shape_bmp == null) {
                shape_bmp = Bitmap.createBitmap(PxWorkBoard.getBoardSize(0), PxWorkBoard.getBoardSize(1), Bitmap.Config.ARGB_8888);
                shape_canvas = new Canvas(shape_bmp);
            }

            // Cleared on every draw so only the current shape remains.
            shape_bmp.eraseColor(0);
            shape_canvas.drawLine(shape_work.ret_point[0].x, shape_work.ret_point[0].y,
                    shape_work.ret_point[1].x, shape_work.ret_point[1].y, m_paint);

            // The end pixel is set explicitly so the line always includes its end point.
            if (shape_work.ret_point[1].x >= 0 && shape_work.ret_point[1].x < shape_bmp.getWidth() &&
                    shape_work.ret_point[1].y >= 0 && shape_work.ret_point[1].y < shape_bmp.getHeight()) {
                shape_bmp.setPixel(shape_work.ret_point[1].x, shape_work.ret_point[1].y, MileNoColor.getCurColor());
            }

            float destLeft = MileNoConfig.work_board_start_screen[0];
            float destTop = MileNoConfig.work_board_start_screen[1];
            float destRight = destLeft + MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(0);
            float destBottom = destTop + MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(1);
            Rect src_rect = new Rect(0, 0, shape_bmp.getWidth(), shape_bmp.getHeight());
            Rect dest_rect = new Rect((int)destLeft, (int)destTop, (int)destRight, (int)destBottom);
            canvas.drawBitmap(shape_bmp, src_rect, dest_rect, m_paint);

            // Inverts RGB and keeps alpha, so the guide stands out against the shape's own colour.
            ColorMatrix inver_matrix = new ColorMatrix(new float[] { -1, 0, 0, 0, 255,
                    0, -1, 0, 0, 255,
                    0, 0, -1, 0, 255,
                    0, 0, 0, 1, 0 });
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(inver_matrix);
            m_paint.setColorFilter(colorFilter);

            float left = MileNoConfig.work_board_start_screen[0];
            float top = MileNoConfig.work_board_start_screen[1];

            float right = MileNoConfig.work_board_start_screen[0];
            float bottom = MileNoConfig.work_board_start_screen[1];

            left   += shape_work.ret_point[0].x * grid;
            top    += shape_work.ret_point[0].y * grid;
            right  += shape_work.ret_point[1].x * grid;
            bottom += shape_work.ret_point[1].y * grid;

            // Half a grid cell puts the guide on pixel centres.
            float off = grid * 0.5f;

            left += off;
            top  += off;
            right += off;
            bottom += off;

            Path path = new Path();
            path.moveTo(left, top);
            path.lineTo(right, bottom);
            canvas.drawPath(path, m_paint);
            path.reset();

            // Each handle is a white disk 1.5 times the lattice radius with an inverted-colour
            // disk inside.
            m_paint.setStrokeWidth(10.0f);
            m_paint.setColorFilter(null);
            m_paint.setStyle(Style.FILL);
            m_paint.setColor(0xffffffff);
            float d = ShapeWork.lattice_point_r * 1.5f;
            canvas.drawCircle(left, top, d, m_paint);
            canvas.drawCircle(right, bottom, d, m_paint);
            m_paint.setColor(MileNoColor.getCurColor());
            m_paint.setColorFilter(colorFilter);
            canvas.drawCircle(left, top, ShapeWork.lattice_point_r, m_paint);
            canvas.drawCircle(right, bottom, ShapeWork.lattice_point_r, m_paint);

            m_paint.setColorFilter(null);
        }

        private void drawShapeRect(Canvas canvas) {
            if (shape_work.step() == ShapeWork.WORK_STEP.NONE) {
                return;
            }

            float grid = MileNoConfig.getGridSize();

            // Corners 0 and 3 are opposite; filling adds one so the last row and column are
            // included.
            float left = shape_work.ret_point[0].x;
            float top = shape_work.ret_point[0].y;
            float right = shape_work.ret_point[3].x;
            float bottom = shape_work.ret_point[3].y;

            if (is_shape_fill) {
                m_paint.setStyle(Style.FILL);
                m_paint.setColor(MileNoColor.getCurColor());
                right += 1;
                bottom += 1;
            }
            else {
                m_paint.setStyle(Style.STROKE);
                m_paint.setColor(MileNoColor.getCurColor());
                m_paint.setStrokeWidth(1.0f);
            }

            m_paint.setAntiAlias(false);
            m_paint.setFilterBitmap(false);

            if (shape_bmp == null) {
                shape_bmp = Bitmap.createBitmap(PxWorkBoard.getBoardSize(0), PxWorkBoard.getBoardSize(1), Bitmap.Config.ARGB_8888);
                shape_canvas = new Canvas(shape_bmp);
            }

            shape_bmp.eraseColor(0);

            // Rounded corners need API 21; the radius comes from the text field, and only positive
            // values round.
            int round_size = 0;
            if(Build.VERSION.SDK_INT>=21) {
                String round_size_str = shape_round_size_edit.getText().toString();
                if (round_size_str != null && round_size_str.length() > 0) {
                    round_size = Integer.parseInt(round_size_str);
                }
            }
            else {
                round_size = -1;
            }

            if(Build.VERSION.SDK_INT>=21 && round_size > 0) {
                shape_canvas.drawRoundRect(left, top, right, bottom, (float) round_size, (float) round_size, m_paint);
            }
            else {
                shape_canvas.drawRect(left, top, right, bottom, m_paint);
            }

            // Draw stroke for selection
            m_paint.setStyle(Style.STROKE);
            m_paint.setColor(MileNoColor.getCurColor());
            m_paint.setStrokeWidth(1.0f);

            float destLeft = MileNoConfig.work_board_start_screen[0];
            float destTop = MileNoConfig.work_board_start_screen[1];
            float destRight = destLeft + MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(0);
            float destBottom = destTop + MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(1);
            Rect src_rect = new Rect(0, 0, shape_bmp.getWidth(), shape_bmp.getHeight());
            Rect dest_rect = new Rect((int)destLeft, (int)destTop, (int)destRight, (int)destBottom);
            canvas.drawBitmap(shape_bmp, src_rect, dest_rect, m_paint);

            ColorMatrix inver_matrix = new ColorMatrix(new float[] { -1, 0, 0, 0, 255,
                    0, -1, 0, 0, 255,
                    0, 0, -1, 0, 255,
                    0, 0, 0, 1, 0 });
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(inver_matrix);
            m_paint.setColorFilter(colorFilter);

            float off = grid * 0.5f;
            float[] work_area_left = new float[] {
                    MileNoConfig.work_board_start_screen[0],
                    MileNoConfig.work_board_start_screen[0],
                    MileNoConfig.work_board_start_screen[0],
                    MileNoConfig.work_board_start_screen[0]
            };

            float[] work_area_top = new float[] {
                    MileNoConfig.work_board_start_screen[1],
                    MileNoConfig.work_board_start_screen[1],
                    MileNoConfig.work_board_start_screen[1],
                    MileNoConfig.work_board_start_screen[1]
            };

            // Screen position of each corner, moved to pixel centres.
            for(int i = 0 ; i < 4; i++) {
                work_area_left[i] += off;
                work_area_top[i] += off;

                work_area_left[i] += shape_work.ret_point[i].x * grid;
                work_area_top[i] += shape_work.ret_point[i].y * grid;
            }

            // Outline through the corner points 0, 1, 3, 2
            Path lpath = new Path();
            lpath.moveTo(work_area_left[0], work_area_top[0]);
            lpath.lineTo(work_area_left[1], work_area_top[1]);
            lpath.lineTo(work_area_left[3], work_area_top[3]);
            lpath.lineTo(work_area_left[2], work_area_top[2]);
            lpath.lineTo(work_area_left[0], work_area_top[0]);
            canvas.drawPath(lpath, m_paint);
            lpath.reset();

            m_paint.setStyle(Style.FILL);
            m_paint.setColorFilter(null);
            m_paint.setColor(0xffffffff);
            float d = ShapeWork.lattice_point_r * 1.5f;
            m_paint.setStrokeWidth(10.0f);

            for(int i = 0 ; i < 4; i++) {
                canvas.drawCircle(work_area_left[i], work_area_top[i], d, m_paint);
            }

            m_paint.setColor(MileNoColor.getCurColor());
            m_paint.setColorFilter(colorFilter);

            for(int i = 0 ; i < 4; i++) {
                canvas.drawCircle(work_area_left[i], work_area_top[i], ShapeWork.lattice_point_r, m_paint);
            }

            m_paint.setColorFilter(null);
        }

        private void drawShapeCircle(Canvas canvas) {
            if (shape_work.step() == ShapeWork.WORK_STEP.NONE) {
                return;
            }

            float grid = MileNoConfig.getGridSize();

            if (is_shape_fill) {
                m_paint.setStyle(Style.FILL);
                m_paint.setColor(MileNoColor.getCurColor());
            }
            else {
                m_paint.setStyle(Style.STROKE);
                m_paint.setColor(MileNoColor.getCurColor());
                m_paint.setStrokeWidth(1.0f);
            }

            m_paint.setAntiAlias(false);
            m_paint.setFilterBitmap(false);

            if (shape_bmp == null) {
                shape_bmp = Bitmap.createBitmap(PxWorkBoard.getBoardSize(0), PxWorkBoard.getBoardSize(1), Bitmap.Config.ARGB_8888);
                shape_canvas = new Canvas(shape_bmp);
            }

            shape_bmp.eraseColor(0);
            // API 21 draws an oval in the corner box; older versions draw a circle from the width
            // and the centre.
            if(Build.VERSION.SDK_INT>=21) {
                shape_canvas.drawOval(shape_work.ret_point[0].x,
                        shape_work.ret_point[0].y,
                        shape_work.ret_point[3].x,
                        shape_work.ret_point[3].y, m_paint);
            }
            else {

                float cr = shape_work.rectWith() * 0.5f + 1;
                shape_work.rectHeight();
                float x = shape_work.centerOfCircleX();
                float y = shape_work.centerOfCircleY();
                shape_canvas.drawCircle(x, y, cr, m_paint);
            }

            // Draw stroke for selection
            m_paint.setStyle(Style.STROKE);
            m_paint.setColor(MileNoColor.getCurColor());
            m_paint.setStrokeWidth(1.0f);

            float destLeft = MileNoConfig.work_board_start_screen[0];
            float destTop = MileNoConfig.work_board_start_screen[1];
            float destRight = destLeft + MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(0);
            float destBottom = destTop + MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(1);
            Rect src_rect = new Rect(0, 0, shape_bmp.getWidth(), shape_bmp.getHeight());
            Rect dest_rect = new Rect((int)destLeft, (int)destTop, (int)destRight, (int)destBottom);
            canvas.drawBitmap(shape_bmp, src_rect, dest_rect, m_paint);

            ColorMatrix inver_matrix = new ColorMatrix(new float[] { -1, 0, 0, 0, 255,
                    0, -1, 0, 0, 255,
                    0, 0, -1, 0, 255,
                    0, 0, 0, 1, 0 });
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(inver_matrix);
            m_paint.setColorFilter(colorFilter);

            float off = grid * 0.5f;
            float[] work_area_left = new float[] {
                    MileNoConfig.work_board_start_screen[0],
                    MileNoConfig.work_board_start_screen[0],
                    MileNoConfig.work_board_start_screen[0],
                    MileNoConfig.work_board_start_screen[0]
            };

            float[] work_area_top = new float[] {
                    MileNoConfig.work_board_start_screen[1],
                    MileNoConfig.work_board_start_screen[1],
                    MileNoConfig.work_board_start_screen[1],
                    MileNoConfig.work_board_start_screen[1]
            };

            for(int i = 0 ; i < 4; i++) {
                work_area_left[i] += off;
                work_area_top[i] += off;

                work_area_left[i] += shape_work.ret_point[i].x * grid;
                work_area_top[i] += shape_work.ret_point[i].y * grid;
            }

            Path lpath = new Path();
            lpath.moveTo(work_area_left[0], work_area_top[0]);
            lpath.lineTo(work_area_left[1], work_area_top[1]);
            lpath.lineTo(work_area_left[3], work_area_top[3]);
            lpath.lineTo(work_area_left[2], work_area_top[2]);
            lpath.lineTo(work_area_left[0], work_area_top[0]);
            canvas.drawPath(lpath, m_paint);
            lpath.reset();

            m_paint.setStyle(Style.FILL);
            m_paint.setColorFilter(null);
            m_paint.setColor(0xffffffff);
            m_paint.setStrokeWidth(10.0f);

            float d = ShapeWork.lattice_point_r * 1.5f;
            for(int i = 0 ; i < 4; i++) {
                canvas.drawCircle(work_area_left[i], work_area_top[i], d, m_paint);
            }

            m_paint.setColor(MileNoColor.getCurColor());
            m_paint.setColorFilter(colorFilter);

            for(int i = 0 ; i < 4; i++) {
                canvas.drawCircle(work_area_left[i], work_area_top[i], ShapeWork.lattice_point_r, m_paint);
            }

            m_paint.setColorFilter(null);
        }
		
		/**
		 * 三角形の図形を描画する.
		 * @param canvas
		 */
		private void drawShapeTriangle( Canvas canvas ) {
			if ( shape_work.step() == ShapeWork.WORK_STEP.NONE ) {
				return;
			}
			
			float view_grid_size = MileNoConfig.getGridSize();

			if( is_shape_fill ) {
				m_paint.setStyle(Paint.Style.FILL);
				m_paint.setColor(MileNoColor.getCurColor());
			}else{
				m_paint.setStyle(Paint.Style.STROKE);
				m_paint.setColor(MileNoColor.getCurColor());
				m_paint.setStrokeWidth(1);
			}

			
			m_paint.setAntiAlias(false);
			m_paint.setFilterBitmap(false);
			
			
			if( shape_bmp == null) {
				shape_bmp = Bitmap.createBitmap( PxWorkBoard.getBoardSize(0), PxWorkBoard.getBoardSize(1), Bitmap.Config.ARGB_8888);
				shape_canvas = new Canvas(shape_bmp);
			}
			shape_bmp.eraseColor(Color.TRANSPARENT);

			// Filled triangles use a closed path; outlines draw the three edges.
			if( is_shape_fill ) {
				Path path = new Path();
				path.moveTo( shape_work.ret_point[0].x, shape_work.ret_point[0].y );
				path.lineTo( shape_work.ret_point[1].x, shape_work.ret_point[1].y );
				path.lineTo( shape_work.ret_point[2].x, shape_work.ret_point[2].y );
				path.lineTo( shape_work.ret_point[0].x, shape_work.ret_point[0].y );
				path.setFillType(Path.FillType.EVEN_ODD);
				shape_canvas.drawPath(path, m_paint);
			}else{
				 shape_canvas.drawLine( shape_work.ret_point[0].x, shape_work.ret_point[0].y,
					 	    shape_work.ret_point[1].x, shape_work.ret_point[1].y, m_paint );
				 shape_canvas.drawLine( shape_work.ret_point[0].x, shape_work.ret_point[0].y,
						 	shape_work.ret_point[2].x, shape_work.ret_point[2].y, m_paint );
				 shape_canvas.drawLine( shape_work.ret_point[1].x, shape_work.ret_point[1].y,
							shape_work.ret_point[2].x, shape_work.ret_point[2].y, m_paint );
				

			}

			m_paint.setStyle(Paint.Style.STROKE);
			m_paint.setStrokeWidth(1);

			float x = MileNoConfig.work_board_start_screen[0];
			float y = MileNoConfig.work_board_start_screen[1];
			float left = x;
			float top = y;
			float right = left + (MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(0));
			float bottom = top + (MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(1));
			
			Rect r0 = new Rect( 0, 0, shape_bmp.getWidth(), shape_bmp.getHeight() );
			Rect r1 = new Rect( (int)left, (int)top, (int)right, (int)bottom );
			canvas.drawBitmap( shape_bmp, r0, r1, m_paint );

			float mv_pnt[][] = new float[3][2];

			
			float color_matrix[] = { -1,0,0,0,255f, // red
					0,-1,0,0,255f, // green
					0,0,-1,0,255f, // blue
					0,0,0,1,0 // alpha
			};
			ColorMatrix matrix = new ColorMatrix(color_matrix);
			m_paint.setColorFilter(new ColorMatrixColorFilter(matrix));
			
			
			// 編集カーソルを描画する.
			{
				// Screen positions of the three vertices at pixel centres.
				for( int idx = 0; idx < mv_pnt.length; idx++ ) {
					mv_pnt[idx][0] = MileNoConfig.work_board_start_screen[0]; 
					mv_pnt[idx][1] = MileNoConfig.work_board_start_screen[1];
					
					mv_pnt[idx][0] += (view_grid_size * 0.5f) + (view_grid_size * shape_work.ret_point[idx].x);
					mv_pnt[idx][1] += (view_grid_size * 0.5f) + (view_grid_size * shape_work.ret_point[idx].y);

				}
				
				{
					Path path = new Path();
					path.moveTo( mv_pnt[0][0], mv_pnt[0][1] );
					path.lineTo( mv_pnt[1][0], mv_pnt[1][1] );
					path.lineTo( mv_pnt[2][0], mv_pnt[2][1] );
					path.lineTo( mv_pnt[0][0], mv_pnt[0][1] );
					canvas.drawPath( path, m_paint );
					path.reset();
				}

				m_paint.setStyle(Paint.Style.FILL);
				m_paint.setColorFilter(null);
				m_paint.setColor(Color.WHITE);
				m_paint.setStrokeWidth(10);
				float clp_r = ShapeWork.lattice_point_r * 1.5f;
				for( int idx = 0; idx < mv_pnt.length; idx++ ) {
					canvas.drawCircle( mv_pnt[idx][0], mv_pnt[idx][1], clp_r, m_paint );
				}
				m_paint.setColor(MileNoColor.getCurColor());
				m_paint.setColorFilter(new ColorMatrixColorFilter(matrix));
				for( int idx = 0; idx < mv_pnt.length; idx++ ) {
					canvas.drawCircle( mv_pnt[idx][0], mv_pnt[idx][1], ShapeWork.lattice_point_r, m_paint );
				}
				m_paint.setColorFilter(null);
			}
		}
		
		private void drawShapePolygon( Canvas canvas ) {
			PxUtil.log("TATET : " + shape_work.step().toString() + " / " + shape_work.getLastWorkedIdx() );
			if ( shape_work.step() == ShapeWork.WORK_STEP.NONE ) {
				return;
			}
			
			float view_grid_size = MileNoConfig.getGridSize();

			if( is_shape_fill && shape_work.isClosePolygon() ) {
				m_paint.setStyle(Paint.Style.FILL);
				m_paint.setColor(MileNoColor.getCurColor());
			}else{
				m_paint.setStyle(Paint.Style.STROKE);
				m_paint.setColor(MileNoColor.getCurColor());
				m_paint.setStrokeWidth(1);
			}

			
			m_paint.setAntiAlias(false);
			m_paint.setFilterBitmap(false);
			
			
			if( shape_bmp == null) {
				shape_bmp = Bitmap.createBitmap( PxWorkBoard.getBoardSize(0), PxWorkBoard.getBoardSize(1), Bitmap.Config.ARGB_8888);
				shape_canvas = new Canvas(shape_bmp);
			}
			shape_bmp.eraseColor(Color.TRANSPARENT);


			// Placed vertices = last index + 1: a last index of 3 means 4 vertices.
			int skipLength = shape_work.getLastWorkedIdx(); 
			if( skipLength > 0 ) {
				skipLength++;
				// Filling needs a closed polygon.
				if( is_shape_fill && shape_work.isClosePolygon() ) {
					Path path = new Path();
					path.moveTo( shape_work.ret_point[0].x, shape_work.ret_point[0].y );
					for( int pathIdx = 1; pathIdx < skipLength; pathIdx++ ) {
						path.lineTo( shape_work.ret_point[pathIdx].x, shape_work.ret_point[pathIdx].y );
					}
					path.lineTo( shape_work.ret_point[0].x, shape_work.ret_point[0].y );
					path.setFillType(Path.FillType.EVEN_ODD);
					shape_canvas.drawPath(path, m_paint);
				}else{
					// Draws edge by edge; an open polygon stops at the last vertex, and a closed
					// one joins it back to the first.
					for( int pathIdx = 0; pathIdx < skipLength; ) {
						int idx0 = pathIdx;
						int idx1 = pathIdx + 1;
						
						if( idx1 >= skipLength ) {
							if( shape_work.isClosePolygon() ) {
								idx1 = 0;
							}else{
								break;
							}
						}
						shape_canvas.drawLine( shape_work.ret_point[idx0].x, shape_work.ret_point[idx0].y,
								    shape_work.ret_point[idx1].x, shape_work.ret_point[idx1].y, m_paint );

						pathIdx++;
					}
					
				}
			}
			
			m_paint.setStyle(Paint.Style.STROKE);
			m_paint.setStrokeWidth(1);

			float x = MileNoConfig.work_board_start_screen[0];
			float y = MileNoConfig.work_board_start_screen[1];
			float left = x;
			float top = y;
			float right = left + (MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(0));
			float bottom = top + (MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(1));
			
			Rect r0 = new Rect( 0, 0, shape_bmp.getWidth(), shape_bmp.getHeight() );
			Rect r1 = new Rect( (int)left, (int)top, (int)right, (int)bottom );
			canvas.drawBitmap( shape_bmp, r0, r1, m_paint );

			float color_matrix[] = { -1,0,0,0,255f, // red
					0,-1,0,0,255f, // green
					0,0,-1,0,255f, // blue
					0,0,0,1,0 // alpha
			};
			ColorMatrix matrix = new ColorMatrix(color_matrix);
			m_paint.setColorFilter(new ColorMatrixColorFilter(matrix));
			
			// 編集カーソルを描画する.
			float mv_pnt[][] = new float[shape_work.ret_point.length][2];
			{
				for( int idx = 0; idx < mv_pnt.length; idx++ ) {
					mv_pnt[idx][0] = MileNoConfig.work_board_start_screen[0]; 
					mv_pnt[idx][1] = MileNoConfig.work_board_start_screen[1];
					
					mv_pnt[idx][0] += (view_grid_size * 0.5f) + (view_grid_size * shape_work.ret_point[idx].x);
					mv_pnt[idx][1] += (view_grid_size * 0.5f) + (view_grid_size * shape_work.ret_point[idx].y);

				}
				
				{
					Path path = new Path();
					if( skipLength > 0 ) {
						path.moveTo( mv_pnt[0][0], mv_pnt[0][1] );
						for( int mv = 1; mv < skipLength; mv++ ) {
							if( mv == skipLength-1 ) {
								m_paint.setColorFilter(null);
							}
							path.lineTo( mv_pnt[mv][0], mv_pnt[mv][1] );
						}
						if( shape_work.isClosePolygon() ) {
							path.lineTo( mv_pnt[0][0], mv_pnt[0][1] );
						}
					}
					m_paint.setColorFilter(new ColorMatrixColorFilter(matrix));
					
					canvas.drawPath( path, m_paint );
					path.reset();
				}

				m_paint.setStyle(Paint.Style.FILL);
				m_paint.setColorFilter(null);
				m_paint.setColor(Color.WHITE);
				m_paint.setStrokeWidth(10);
				
				{
					float clp_r = ShapeWork.lattice_point_r * 1.5f;
					
					// The newest vertex gets a handle 1.5 times larger.
					if( shape_work.getLastWorkedIdx() >= 0 ){
						final int len = shape_work.getLastWorkedIdx()+1;
						for( int idx = 0; idx < len; idx++ ) {
							if( idx == len-1 ) {
								canvas.drawCircle( mv_pnt[idx][0], mv_pnt[idx][1], clp_r * 1.5f, m_paint );
							}else{
								canvas.drawCircle( mv_pnt[idx][0], mv_pnt[idx][1], clp_r, m_paint );
							}
						}
					}
				}
				m_paint.setColor(MileNoColor.getCurColor());
				m_paint.setColorFilter(new ColorMatrixColorFilter(matrix));
				if( shape_work.getLastWorkedIdx() >= 0 ){
					final int len = shape_work.getLastWorkedIdx()+1;
					for( int idx = 0; idx < len; idx++ ) {
						if( idx == len-1 ) {
							canvas.drawCircle( mv_pnt[idx][0], mv_pnt[idx][1], ShapeWork.lattice_point_r * 1.5f, m_paint );
						}else{
							canvas.drawCircle( mv_pnt[idx][0], mv_pnt[idx][1], ShapeWork.lattice_point_r, m_paint );
						}
					}
				}
				m_paint.setColorFilter(null);
			}
		}
		
		private void drawSelectRect( Canvas canvas, float sx, float sy, float ex, float ey, int color,
			boolean is_erase_area ) {
			Path path = new Path();
			path.moveTo(sx, sy);
			path.lineTo(ex, sy);

			path.moveTo(ex, sy);
			path.lineTo(ex, ey);

			path.moveTo(ex, ey);
			path.lineTo(sx, ey);

			path.moveTo(sx, ey);
			path.lineTo(sx, sy);

			m_paint.setStyle(Paint.Style.STROKE);
			m_paint.setColor(color);
			m_paint.setStrokeWidth(10);
			canvas.drawPath(path, m_paint);
			path.reset();

			// 選択領域以外を半透明の黒で塗る
			if (is_erase_area && Build.VERSION.SDK_INT >= 17
				&& canvas.isHardwareAccelerated()) {
				// On hardware-accelerated canvases from API 17, the area outside the rectangle is
				// darkened.
				canvas.clipRect( sx, sy, ex, ey, Region.Op.DIFFERENCE );
				canvas.drawColor(0x66000000);
			}
		}

		private void drawCropRect(Canvas canvas) {
			// Board pixel edges scaled to screen.
			float left = MileNoConfig.work_board_start_screen[0]
					+ (select_region.sx * MileNoConfig.getGridSize());
			float top = MileNoConfig.work_board_start_screen[1]
					+ (select_region.sy * MileNoConfig.getGridSize());
			float right = MileNoConfig.work_board_start_screen[0]
					+ (select_region.ex * MileNoConfig.getGridSize());
			float bottom = MileNoConfig.work_board_start_screen[1]
					+ (select_region.ey * MileNoConfig.getGridSize());

			drawSelectRect(canvas, left, top, right, bottom, 0xffff00ff, true);
		}

		private void makeShiftClipboardBmp() {
			final int worksize_x = PxWorkBoard.getBoardSize(0);
			final int worksize_y = PxWorkBoard.getBoardSize(1);
			
			// Reused between steps; each rebuild clears it.
			if (clipbard_rect_bmp == null) {
				clipbard_rect_bmp = Bitmap.createBitmap(worksize_x, worksize_y, Bitmap.Config.ARGB_8888);
			}
			
			clipbard_rect_bmp.eraseColor(Color.TRANSPARENT);

			{
				// Wraps negative offsets in place: with width 32, −5 becomes 27.
				if( shift_x_move < 0 ) {
					shift_x_move = (shift_x_move+worksize_x)%worksize_x;
				}
				if( shift_y_move < 0 ) {
					shift_y_move = (shift_y_move+worksize_y)%worksize_y;
				}
				
				for (int x = 0; x < worksize_x; x++) {
					
					// Reads back from the shifted source: with width 32 and offset 5, destination
					// 0 reads source 27.
					final int px = (worksize_x - shift_x_move + worksize_x + x)%worksize_x;
					for (int y = 0; y < worksize_y; y++) {
						final int py = (worksize_y - shift_y_move + worksize_y + y)%worksize_y;
						
						// Layers are drawn in order with setPixel, so later layers replace earlier
						// ones rather than blend; unselected layers stay in place.
						for (int layer = 0; layer < MileNoConfig.selected_layer_for_action.length; layer++) {
							int pix = 0x0;
							if( MileNoConfig.selected_layer_for_action[layer] ) {
								pix = PxWorkBoard.getLayerPixel(layer, px, py);
							}else{
								pix = PxWorkBoard.getLayerPixel(layer, x, y);
							}
							// True colour layers skip 0; index layers skip negatives and map the
							// rest through the palette.
							if ( MileNoWorkClipboard.work_data.isIndexColor() == false ) {
								if (pix!=0x0) {
									clipbard_rect_bmp.setPixel(x, y, pix);
								}
							} else {
								if( pix < 0 ) {
									continue;
								}
								pix = MileNoWorkClipboard.work_data.palette.getColor(pix);
								clipbard_rect_bmp.setPixel(x, y, pix );
							}
						}
					}
				}
			}
		}

		/**
		 * レイヤーをまとめたシフト用のクリップボートを作成する.
		 */
		private void setShiftClipbardBmp() {
			destroyClipbardRectBmp();
			this.makeShiftClipboardBmp();
		}

		private void drawShift( Canvas canvas ) {
			if( clipbard_rect_bmp == null ) {
				return;
			}
			{
				m_paint.setAntiAlias(false);
				m_paint.setFilterBitmap(false);
				{
					// 作業エリア以外をグレーにするための描画領域情報.
					m_paint.setStyle(Paint.Style.FILL);
					// The shift view replaces the normal board drawing.
					m_paint.setColor(MileNoConfig.WORKBOARD_BACK_COLOR);
					canvas.drawRect(0.0f, 0.0f,
							MileNoConfig.screen_size[0], MileNoConfig.screen_size[1], m_paint);
				}
				float l = MileNoConfig.work_board_start_screen[0];
				float t = MileNoConfig.work_board_start_screen[1];
				float r = l + (MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(0));
				float b = t + (MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(1));
				{
					// 背景色が設定されている場合は描画を行う.
					if( MileNoConfig.background_color != 0
						&& MileNoConfig.editor_mode != Def.EDWIN_MODE.SPOIDE ) {
						m_paint.setColor(MileNoConfig.background_color);
						canvas.drawRect(l, t, r, b, m_paint);
					}else{
						if( this.clipbard_rect_bmp == null ) {
							m_paint.setColor(MileNoConfig.WORKBOARD_BACK_GREY_COLOR);
							canvas.drawRect(l, t, r, b, m_paint);
						}else{
							Rect r0 = new Rect(0, 0, this.clipbard_rect_bmp.getWidth(), this.clipbard_rect_bmp.getHeight() );
							Rect r1 = new Rect( (int)l, (int)t, (int)r, (int)b );
							m_paint.setAntiAlias(false);
							m_paint.setFilterBitmap(false);
							canvas.drawBitmap( this.clipbard_rect_bmp, r0, r1, m_paint );
						}
					}
				}

				{
					// The shifted composite is drawn over the board area.
					Rect r0 = new Rect(0, 0, clipbard_rect_bmp.getWidth(), clipbard_rect_bmp.getHeight() );
					Rect r1 = new Rect( (int)l, (int)t, (int)r, (int)b );
					m_paint.setAntiAlias(false);
					m_paint.setFilterBitmap(false);
					canvas.drawBitmap( clipbard_rect_bmp, r0, r1, m_paint );
					
				}
			}
		}
		/**
		 * クリップボートの囲みを描画する.
		 * @param canvas
		 */
		private void drawClipboardRect(Canvas canvas) {
			// The frame appears only after the user has started selecting.
			if( EditClipBoard.step == EditClipBoard.STEP.NONE
				|| EditClipBoard.step == EditClipBoard.STEP.NEW_START ) {
				return;
			}
			{
				float l = MileNoConfig.work_board_start_screen[0]
						+ (edit_clip_board.sx * MileNoConfig.getGridSize());
				float t = MileNoConfig.work_board_start_screen[1]
						+ (edit_clip_board.sy * MileNoConfig.getGridSize());
				float r = MileNoConfig.work_board_start_screen[0]
						+ (edit_clip_board.ex * MileNoConfig.getGridSize());
				float b = MileNoConfig.work_board_start_screen[1]
						+ (edit_clip_board.ey * MileNoConfig.getGridSize());

				drawSelectRect(canvas, l, t, r, b, 0xffff0000, true);
			}
		}
		
		private void makeClipboardBmp() {
			if ( edit_clip_board == null
					|| edit_clip_board.data == null ) {
				return;
			}
			
			destroyShapeBmp();
			// Sized from the clipboard when created; setClipbardBmp destroys it first, so a new
			// copy gets the new size.
			if (clipbard_rect_bmp == null) {
				clipbard_rect_bmp = Bitmap.createBitmap(edit_clip_board.w,
						edit_clip_board.h, Bitmap.Config.ARGB_8888);
			}
			clipbard_rect_bmp.eraseColor(Color.TRANSPARENT);
			for (int y = 0; y < edit_clip_board.h; y++) {
				for (int x = 0; x < edit_clip_board.w; x++) {
					int pix = edit_clip_board.getClipboardPixel(x, y);
					clipbard_rect_bmp.setPixel(x, y, pix );
				}
			}
		}

		/**
		 * 作業クリップボードのデータを元に、ビットマップデータを作成する.
		 */
		private void setClipbardBmp() {
			destroyClipbardRectBmp();
			this.makeClipboardBmp();
		}

    public void destroyClipbardRectBmp()
    {
        if(clipbard_rect_bmp == null) return;
        clipbard_rect_bmp.recycle();
        clipbard_rect_bmp = null;
    }
    private void drawClipboardTarRect(Canvas canvas)
    {
        // No target yet, so there is nothing to draw.
        if(EditClipBoard.step == EditClipBoard.STEP.NONE) return;
        if(EditClipBoard.step == EditClipBoard.STEP.TAR_NEW_START) return;
        float x1 = MileNoConfig.work_board_start_screen[0];
        float y1 = MileNoConfig.work_board_start_screen[1];
        float x2 = MileNoConfig.work_board_start_screen[0];
        float y2 = MileNoConfig.work_board_start_screen[1];

        float grid_size = MileNoConfig.getGridSize();
        // Target rectangle in board pixels scaled to screen.
        x1 += grid_size*edit_clip_board.tsx;
        y1 += grid_size*edit_clip_board.tsy;
        x2 += grid_size*(edit_clip_board.tex);
        y2 += grid_size*(edit_clip_board.tey);


        if(clipbard_rect_bmp != null && edit_clip_board != null)
        {
            Rect src_bmp_rect = new Rect(0, 0, clipbard_rect_bmp.getWidth(), clipbard_rect_bmp.getHeight());
            Rect dst_bmp_rect = new Rect((int)x1, (int)y1, (int)x2, (int)y2);
            // Clipboard content is drawn scaled into the target, then framed in blue.
            canvas.drawBitmap(clipbard_rect_bmp, src_bmp_rect,dst_bmp_rect, m_paint);
        }
        drawSelectRect(canvas, x1, y1, x2,y2, Color.BLUE, true);
    }

    boolean copyClipboardTarRun(MotionEvent event)
    {
        // Every touch phase moves the target's centre to the finger; release also shows its
        // position and size.
        int mask = event.getAction() & MotionEvent.ACTION_MASK;

        switch(mask)
        {
            case MotionEvent.ACTION_DOWN:
            {

                int index_x = getImagePixelCoordX(event.getX());
                int index_y = getImagePixelCoordY(event.getY());
                if(edit_clip_board.setTarCenterPoint(index_x, index_y))
                {
                    invalidate();
                }
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                int index_x = getImagePixelCoordX(event.getX());
                int index_y = getImagePixelCoordY(event.getY());
                if(edit_clip_board.setTarCenterPoint(index_x, index_y))
                {
                    invalidate();
                }

            }
            break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            {

                int index_x = getImagePixelCoordX(event.getX());
                int index_y = getImagePixelCoordY(event.getY());


                if(edit_clip_board.setTarCenterPoint(index_x, index_y))
                {
                    showSelectTextXY(edit_clip_board.tsx, edit_clip_board.tsy);
                    showSelectTextWH(edit_clip_board.tw, edit_clip_board.th);

                    invalidate();
                }
            }
            break;


            case MotionEvent.ACTION_MOVE: {
                int index_x = getImagePixelCoordX(event.getX());
                int index_y = getImagePixelCoordY(event.getY());
                if(edit_clip_board.setTarCenterPoint(index_x, index_y))
                {
                    invalidate();
                }
            }
            break;
            default:
            break;
        }
        return true;
    }
    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn after finishCanvasNow.
        if(now_finish_flag) return;

        if(PxWorkBoard.workBoardPtr() == null)
        {
            PxUtil.log("workBoard.onDraw> workboard is null");
            return;
        }
        // The picker replaces the board entirely.
        if(MileNoConfig.editor_mode == Def.EDWIN_MODE.COLOR_PICKER)
        {
            canvas.drawColor(0xFF444444); // ARGB
            drawColorPicker(canvas);
            drawUserPickPoint(canvas);
            drawPickCube(canvas);
        }
        else
        {

            // Board, grid and mirror line come first, then the current mode's overlay.
            drawWorkBoard(canvas);
            drawWorkBoardGrid(canvas);
            drawWorkBoardMirror(canvas);
            if(MileNoConfig.editor_mode == Def.EDWIN_MODE.WORK || MileNoConfig.editor_mode == Def.EDWIN_MODE.ERASE)
            {
                previewNow(canvas);
            }
            else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.CROP)
            {
                drawCropRect(canvas);
            }
            else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.SET_CLIP_SRC_RECT)
            {
                drawClipboardRect(canvas);
            }
            else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.SET_CLIP_TAR_RECT)
            {
                drawClipboardTarRect(canvas);
            }
            else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.SHAPE)
            {
                if(shape_work.workShape() == ShapeWork.SHAPE.LINE)
                {
                    drawShapeLine(canvas);
                }
                else if(shape_work.workShape() == ShapeWork.SHAPE.RECTANGLE)
                {
                    drawShapeRect(canvas);
                }
                else if(shape_work.workShape() == ShapeWork.SHAPE.CIRCLE)
                {
                    drawShapeCircle(canvas);
                }
                else if(shape_work.workShape() == ShapeWork.SHAPE.TRIANGLE)
                {
                    drawShapeTriangle(canvas);
                }
                else if(shape_work.workShape() == ShapeWork.SHAPE.POLYGON)
                {
                    drawShapePolygon(canvas);
                }

            }
            else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.SHIFT)
            {
                drawShift(canvas);
            }


        }
    }

    private int getImagePixelCoordX(float x)
    {
        int out;
        float grid_size = MileNoConfig.getGridSize();
        // a grid size of (almost) zero is treated as one screen pixel per image pixel
        if(grid_size < Float.MIN_NORMAL)
        {
            out = (int)(x-MileNoConfig.work_board_start_screen[0]);
        }
        else
        {
            // Screen to board pixel: start 100, grid 10 and a touch at 157 give 5. The cast
            // truncates toward zero, so a touch less than one cell left of the board still gives
            // 0.
            out = (int)((float)(x-MileNoConfig.work_board_start_screen[0])/grid_size);
        }

        return out;
    }
    private int getImagePixelCoordY(float y)
    {
        int out;
        float grid_size = MileNoConfig.getGridSize();
        if(grid_size < Float.MIN_NORMAL)
        {
            out = (int)(y-MileNoConfig.work_board_start_screen[1]);
        }
        else
        {
            out = (int)((float)(y-MileNoConfig.work_board_start_screen[1])/grid_size);
        }
        return out;
    }

    private void erasePixel(int pos_x, int pos_y)
    {
        // The first pixel opens an erase edit; later calls skip a repeat of the same pixel and add
        // to the edit.
        if(!edit_list.isEdittingNow())
        {
            edit_list.newBeginErase(PxWorkBoard.GetCurrentLayerIndex(), pos_x, pos_y, 0, MileNoConfig.show_work_horizontal_mirror);
        }
        else
        {
            if(edit_list.isSameWork(pos_x, pos_y, 0)) return;
            edit_list.addErase(pos_x, pos_y, 0, MileNoConfig.show_work_horizontal_mirror);
        }

        // Nothing more happens when the eraser does not apply there.
        if(!PxWorkBoard.setEraseBrush(pos_x, pos_y)) return;

        // Records each brush cell's new and old colour for undo, centred on the touch.
        for(int y=0; y<DotEraser.GetCurSize();y++)
        {
            for(int x=0; x<DotEraser.GetCurSize();x++)
            {
                int blended = DotEraser.lastBlendedPoint(x, y);
                int old_color = DotEraser.lastOldColors(x,y);
                int x_index = pos_x+x-DotEraser.centerX();
                int y_index = pos_y+y-DotEraser.centerY();
                edit_list.add(x_index,y_index, blended, old_color);
            }
        }
        // Repaints the brush area of board_bmp from the layers.
        setBoardBmpBrush(pos_x, pos_y, DotEraser.GetCurSize(), DotEraser.centerX(), DotEraser.centerY());

        if(MileNoConfig.show_work_horizontal_mirror)
        {
            // The mirrored pixel is handled unless it is the touch pixel itself.
            int mirror_x = PxWorkBoard.ConvertPixelToMirror(0, pos_x);
            if(pos_x != mirror_x)
            {
                if(!PxWorkBoard.setMirrorEraseBrush(mirror_x, pos_y)) return;
                for(int y=0; y<DotEraser.GetCurSize();y++)
                {
                    for(int x=0; x<DotEraser.GetCurSize();x++)
                    {
                        int blended = DotEraser.lastBlendedPoint(x, y);
                        int old_color = DotEraser.lastOldColors(x,y);
                        int mirror_x_index = mirror_x-x+DotEraser.centerX();
                        int y_index = pos_y+y-DotEraser.centerY();
                        edit_list.add(mirror_x_index,y_index, blended, old_color);
                    }
                }
                setBoardMirrorBmpBrush(mirror_x, pos_y, DotEraser.GetCurSize(), DotEraser.centerX(), DotEraser.centerY());
            }
        }
    }
    private void drawPixel(int pos_x, int pos_y)
    {
        if(!edit_list.isEdittingNow())
        {
            if(!MileNoWorkClipboard.work_data.isIndexColor())
                edit_list.newBegin(PxWorkBoard.GetCurrentLayerIndex(), pos_x, pos_y, MileNoColor.getCurColor(), MileNoConfig.show_work_horizontal_mirror);
            else
            {
                int palette_idx = MileNoColor.getRealIndexOfPalette();
                edit_list.newBegin(PxWorkBoard.GetCurrentLayerIndex(), pos_x, pos_y, palette_idx, MileNoConfig.show_work_horizontal_mirror);
            }
        }
        else
        {
            if(!MileNoWorkClipboard.work_data.isIndexColor())
            {
                if(edit_list.isSameWork(pos_x, pos_y, MileNoColor.getCurColor())) return;
                edit_list.addEdit(pos_x, pos_y, MileNoColor.getCurColor(), MileNoConfig.show_work_horizontal_mirror);
            }
            else
            {
                if(edit_list.isSameWork(pos_x, pos_y, MileNoColor.getRealIndexOfPalette())) return;
                edit_list.addEdit(pos_x, pos_y, MileNoColor.getRealIndexOfPalette(), MileNoConfig.show_work_horizontal_mirror);
            }
        }

        if(!PxWorkBoard.setDotBrush(pos_x, pos_y)) return;



        for(int y=0; y<DotBrush.curBrushSize();y++)
        {
            for(int x=0; x<DotBrush.curBrushSize();x++)
            {
                int blended = DotBrush.lastBlendedPoint(x, y);
                int old_color = DotBrush.lastOldColors(x,y);
                int x_index = (int)pos_x+x-DotBrush.centerX();
                int y_index = (int)pos_y+y-DotBrush.centerY();
                edit_list.add(x_index,y_index, blended, old_color);
            }
        }
        setBoardBmpBrush(pos_x, pos_y, DotBrush.curBrushSize(), DotBrush.centerX(), DotBrush.centerY());
        if(MileNoConfig.show_work_horizontal_mirror)
        {
            int mirror_x = PxWorkBoard.ConvertPixelToMirror(0, pos_x);
            if(pos_x != mirror_x)
            {
                if(!PxWorkBoard.setMirrorDotBrush(mirror_x, pos_y)) return;
                for(int y=0; y<DotBrush.curBrushSize();y++)
                {
                    for(int x=0; x<DotBrush.curBrushSize();x++)
                    {
                        int blended = DotBrush.lastBlendedPoint(x, y);
                        int old_color = DotBrush.lastOldColors(x,y);
                        int mirror_x_index = (int)mirror_x-x+DotBrush.centerX();
                        int y_index = (int)pos_y+y-DotBrush.centerY();
                        edit_list.add(mirror_x_index,y_index, blended, old_color);
                    }
                }
                setBoardMirrorBmpBrush(mirror_x, pos_y, DotBrush.curBrushSize(), DotBrush.centerX(), DotBrush.centerY());
            }
        }
    }

    private void setPixel(float pos_x, float pos_y)
    {
        int out_x = 0;
        int out_y = 0;
        float grid_size = MileNoConfig.getGridSize();
        if(grid_size < Float.MIN_NORMAL)
        {
            out_x = (int)(pos_x-MileNoConfig.work_board_start_screen[0]);
            out_y = (int)(pos_y-MileNoConfig.work_board_start_screen[1]);
        }
        else
        {
            out_x = (int)((float)(pos_x-MileNoConfig.work_board_start_screen[0])/grid_size);
            out_y = (int)((float)(pos_y-MileNoConfig.work_board_start_screen[1])/grid_size);
        }

        if(MileNoConfig.editor_mode == Def.EDWIN_MODE.ERASE)
        {
            erasePixel(out_x,out_y);
        }
        else
        {
            drawPixel(out_x,out_y);
        }


    }

    private void setDragPixel(float pos_x, float pos_y)
    {

        DotLineArray.finishPosition(pos_x, pos_y);
        if(!DotLineArray.calculateNow())
        {
            setPixel(pos_x, pos_y);
            return;
        }
        int i=0;
        int prev_x = -111110;
        int prev_y = -111110;
        float grid_size = MileNoConfig.getGridSize();
        for(;i<DotLineArray.check_count; i++)
        {
            float fx = DotLineArray.getXIndex(i);
            float fy = DotLineArray.getYIndex(i);
            int x = 0;
            int y = 0;
            if (grid_size < Float.MIN_NORMAL) {
                x = (int) (fx - MileNoConfig.work_board_start_screen[0]);
                y = (int) (fy - MileNoConfig.work_board_start_screen[1]);
            } else {
                x = (int) ((float) (fx - MileNoConfig.work_board_start_screen[0]) / grid_size);
                y = (int) ((float) (fy - MileNoConfig.work_board_start_screen[1]) / grid_size);
            }

            // skip consecutive points that fall on the same image pixel
            if(i != 0 && prev_x == x && prev_y == y) continue;

            if(MileNoConfig.editor_mode == Def.EDWIN_MODE.ERASE)
            {
                erasePixel(x,y);
            }
            else
            {
                drawPixel(x,y);
            }
            prev_x = x;
            prev_y = y;
        }
        DotLineArray.finishForNextWork();
    }


    public boolean setBoardBmpPixel(int x, int y, int color)
    {
        if(x < 0 || x >= board_bmp.getWidth()) return false;
        if(y < 0 || y >= board_bmp.getHeight()) return false;
        board_bmp.setPixel(x,y,color);
        return true;
    }

    public void setBoardBmpBrush(int start_x, int start_y, int brush_size, int center_x, int center_y)
    {
        for(int y=0; y<brush_size; y++)
        {
            for(int x=0; x<brush_size; x++)
            {
                int x_index = start_x+x-center_x;
                int y_index = start_y+y-center_y;
                if(x_index < 0 || x_index >= board_bmp.getWidth()) continue;
                if(y_index < 0 || y_index >= board_bmp.getHeight()) continue;
                if(!MileNoWorkClipboard.work_data.isIndexColor())
                {
                    int c = PxWorkBoard.getLayerPixelByView(x_index, y_index);
                    board_bmp.setPixel(x_index, y_index, c);
                }
                else
                {
                    int index = PxWorkBoard.getLayerPixelByViewByIndex(x_index, y_index);
                    int c = 0;
                    if(index >= 0) c = MileNoWorkClipboard.work_data.palette.getColor(index);
                    board_bmp.setPixel(x_index, y_index, c);
                }
            }
        }
    }
    public void setBoardMirrorBmpBrush(int mirror_start_x, int start_y, int brush_size, int center_x, int center_y)
    {
        for(int y=0; y<brush_size; y++)
        {
            for(int x=0; x<brush_size; x++)
            {
                int x_index = mirror_start_x-x+center_x;
                int y_index = start_y+y-center_y;
                if(x_index < 0 || x_index >= board_bmp.getWidth()) continue;
                if(y_index < 0 || y_index >= board_bmp.getHeight()) continue;
                if(!MileNoWorkClipboard.work_data.isIndexColor())
                {
                    int c = PxWorkBoard.getLayerPixelByView(x_index, y_index);
                    board_bmp.setPixel(x_index, y_index, c);
                }
                else
                {
                    int index = PxWorkBoard.getLayerPixelByViewByIndex(x_index, y_index);
                    int c = 0;
                    if(index >= 0) c = MileNoWorkClipboard.work_data.palette.getColor(index);
                    board_bmp.setPixel(x_index, y_index, c);
                }
            }
        }
    }


    private void drawWorkBoardMirror(Canvas canvas)
    {
        if(!MileNoConfig.show_work_horizontal_mirror) return;
        if(MileNoConfig.getWorkBoardSize(1) < 10.f) return;
        float start_x = 0;
        float start_y = 0;
        float end_x = 0;
        float end_y = 0;


        start_x = MileNoConfig.work_board_start_screen[0]+(float)PxWorkBoard.getBoardSize(0) * 0.5f * MileNoConfig.getGridSize();
        start_y = MileNoConfig.work_board_start_screen[1];
        start_y -= 7;

        end_x = start_x;
        end_y = start_y + 14 + MileNoConfig.getWorkBoardSize(1);

        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setColor(MileNoConfig.work_board_mirror_out_color);
        m_paint.setStrokeWidth(MileNoConfig.work_borad_mirror_stroke_width+2);
        canvas.drawLine(start_x, start_y, end_x, end_y, m_paint);
        m_paint.setColor(MileNoConfig.work_board_mirror_in_color);
        m_paint.setStrokeWidth(MileNoConfig.work_borad_mirror_stroke_width);
        canvas.drawLine(start_x, start_y, end_x, end_y, m_paint);
    }
    private void drawWorkBoardGrid(Canvas canvas)
    {
        if(!MileNoConfig.show_work_board_grid) return;
        float grid_size = MileNoConfig.ChangeEnoughGridSize();
        if(grid_size < Float.MIN_NORMAL)
        {
            PxUtil.log("grid size is very small value > " + grid_size);
            return;
        }


        float start_x = 0;
        float start_y = 0;
        float end_x = 0;
        float end_y = 0;

        // clip the grid to the visible screen area
        start_x = MileNoConfig.work_board_start_screen[0];
        end_x = start_x + MileNoConfig.getWorkBoardSize(0);

        if(start_x < 0) start_x = 0;
        if(end_x > MileNoConfig.screen_size[0]) end_x = MileNoConfig.screen_size[0];

        start_y = MileNoConfig.work_board_start_screen[1];
        end_y = start_y + MileNoConfig.getWorkBoardSize(1);


        if(start_y < 0) start_y = 0.f;
        if(end_y > MileNoConfig.screen_size[1]) end_y = MileNoConfig.screen_size[1];


        int start_x_index = (int)((float)(start_x-MileNoConfig.work_board_start_screen[0]) / grid_size);
        int start_y_index = (int)((float)(start_y-MileNoConfig.work_board_start_screen[1]) / grid_size);
        int end_x_index = (int)((float)(end_x-MileNoConfig.work_board_start_screen[0]) / grid_size);
        int end_y_index = (int)((float)(end_y-MileNoConfig.work_board_start_screen[1]) / grid_size);


        Path colorPath = new Path();

        for(int inx=start_x_index; inx <= end_x_index;inx++)
        {
            float screen_x = (float)(inx) * grid_size + MileNoConfig.work_board_start_screen[0];
            colorPath.moveTo(screen_x, start_y);
            colorPath.lineTo(screen_x, end_y);
        }
        for(int inx=start_y_index; inx <= end_y_index;inx++)
        {
            float screen_y = (float)(inx) * grid_size + MileNoConfig.work_board_start_screen[1];
            colorPath.moveTo(start_x, screen_y);
            colorPath.lineTo(end_x, screen_y);
        }


        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setColor(MileNoConfig.work_board_grid_color);
        m_paint.setStrokeWidth(1);
        canvas.drawPath(colorPath,m_paint);
        colorPath.reset();

    }
        
        private void drawWorkBoard(Canvas canvas)
        {
            createBaseBmp();
            
            //---------------------------------------------------------------------
            // 1. draw all background, we can display bound of board
            //---------------------------------------------------------------------
            m_paint.setAntiAlias(false);
            m_paint.setFilterBitmap(false);
            m_paint.setStyle(Paint.Style.FILL);
            m_paint.setColor(MileNoConfig.WORKBOARD_BACK_COLOR);
            canvas.drawRect(0, 0, MileNoConfig.screen_size[0], MileNoConfig.screen_size[1], m_paint);
            //------------------------------------------------------------------------


            //----------------------------------------------------
            // 2. draw base board
            //----------------------------------------------------
            float dx        = MileNoConfig.work_board_start_screen[0];
            float dy        = MileNoConfig.work_board_start_screen[1];
            float dw        = MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(0);
            float dh        = MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(1);
            
            if (MileNoConfig.background_color == 0 || MileNoConfig.editor_mode == Def.EDWIN_MODE.SPOIDE)
            {
                if (base_bmp == null)
                {
                    m_paint.setColor(MileNoConfig.WORKBOARD_BACK_GREY_COLOR);
                    canvas.drawRect(dx, dy, dx + dw, dy + dh, m_paint);
                }
                else
                {
                    Rect srcRect  = new Rect(0,0,base_bmp.getWidth(), base_bmp.getHeight());
                    Rect destRect = new Rect((int) dx, (int) dy, (int)(dx+dw), (int)(dy+dh));
                    
                    m_paint.setAntiAlias(false);
                    m_paint.setFilterBitmap(false);
                    canvas.drawBitmap(base_bmp, srcRect, destRect, m_paint);
                }
            }
            else 
            {
                m_paint.setColor(MileNoConfig.background_color);
                canvas.drawRect(dx, dy, dx + dw, dy + dh, m_paint);
            }
            //---------------------------------------------------------    
            
            
            //-------------------------------------------------------------------
            // 3. draw board_bmp to canvas
            //-------------------------------------------------------------------
            Rect srcRect  = new Rect(0,0,board_bmp.getWidth(), board_bmp.getHeight());
            Rect destRect = new Rect((int) dx, (int) dy, (int)(dx+dw), (int)(dy+dh));
            
            m_paint.setAntiAlias(false);
            m_paint.setFilterBitmap(false);
            
            //----------------------------------------------------------------
            // 4. put reference image back
            //----------------------------------------------------------------
            if (ref_back != null && ref_back.ref_bmp != null && ref_back.ref_ptr != null && ref_back.ref_ptr.is_show)
            {
                m_paint.setAlpha(ref_back.ref_ptr.opa);
                ref_back.calculateConner();
                ref_back.draw(canvas, m_paint);
            }
            
            
            m_paint.setAlpha(255);
            canvas.drawBitmap(board_bmp, srcRect, destRect, m_paint);


            //----------------------------------------------------------------
            // 5. show reference images
            //----------------------------------------------------------------
            if (ref_front != null && ref_front.ref_bmp != null && ref_front.ref_ptr != null && ref_front.ref_ptr.is_show)
            {
                m_paint.setAlpha(ref_front.ref_ptr.opa);
                ref_front.calculateConner();
                ref_front.draw(canvas, m_paint);
            }
            //-----------------------------------------------------------------
            
            
        }
        
        public void syncWithBoard()
        {
            if (board_bmp == null)
            {
                board_bmp = Bitmap.createBitmap(PxWorkBoard.getBoardSize(0), PxWorkBoard.getBoardSize(1), Bitmap.Config.ARGB_8888);
                board_canvas = new Canvas(board_bmp);
                
                PxUtil.log("################## syncWithBoard ##################");
            }
            
            PxUtil.log("=========  syncWithBoardOnlyMainBmp =============");
            syncWithBoardOnlyMainBmp();
        }
        
        public void syncWithBoardOnlyMainBmp()
        {
            if (!MileNoWorkClipboard.work_data.isIndexColor())
            {
                for (int y = 0 ; y < PxWorkBoard.getBoardSize(1); y ++)
                    for (int x = 0 ; x < PxWorkBoard.getBoardSize(0); x ++)
                        board_bmp.setPixel(x,y,PxWorkBoard.getLayerPixelByView(x,y));
            }
            else
            {
                for (int y = 0 ; y < PxWorkBoard.getBoardSize(1); y ++)
                {
                    for (int x = 0 ; x < PxWorkBoard.getBoardSize(0); x ++)
                    {
                        int color = 0;
                        int color_idx = PxWorkBoard.getLayerPixelByViewByIndex(x,y);
                        if (color_idx >= 0 && color_idx < MileNoWorkClipboard.work_data.palette.m_palette.length)
                            color = MileNoWorkClipboard.work_data.palette.m_palette[color_idx].c;
                            
                        board_bmp.setPixel(x, y, color);
                    }
                }
            }
        }

        public void syncJustCurrentLayerOnlyMainBmp()
        {
            if (!MileNoWorkClipboard.work_data.isIndexColor())
            {
                for (int y = 0 ; y < PxWorkBoard.getBoardSize(1); y ++)
                    for (int x = 0 ; x < PxWorkBoard.getBoardSize(0); x ++)
                        board_bmp.setPixel(x,y,PxWorkBoard.getLayerPixelJustCurrentLayer(x,y));
            }
            else 
            {
                for (int y = 0 ; y < PxWorkBoard.getBoardSize(1); y ++)
                {
                    for (int x = 0 ; x < PxWorkBoard.getBoardSize(0); x ++)
                    {
                        int color = 0;
                        int color_idx = PxWorkBoard.getLayerPixelJustCurrentLayerByIndex(x,y);
                        if (color_idx >= 0 && color_idx < MileNoWorkClipboard.work_data.palette.m_palette.length)
                            color = MileNoWorkClipboard.work_data.palette.m_palette[color_idx].c;
                            
                        board_bmp.setPixel(x, y, color);
                    }
                }
            }

        }
        
        private void createBaseBmp()
        {
            if (base_bmp != null)
                return ;
            
            PxUtil.log("createBaseBmp------------------------------------------------");
            MileNoConfig.guide_grid_size[0] = 2;
            MileNoConfig.guide_grid_size[1] = 2;
            
            int base_bmp_w = (int)(PxWorkBoard.getBoardSize(0) * MileNoConfig.guide_grid_size[0]);
            int base_bmp_h = (int)(PxWorkBoard.getBoardSize(1) * MileNoConfig.guide_grid_size[1]);
            
            base_bmp = Bitmap.createBitmap(base_bmp_w, base_bmp_h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(base_bmp);
                
            int back_color  = MileNoConfig.WORKBOARD_BACK_COLOR;
            int grid_color   = MileNoConfig.WORKBOARD_BACKGRID_COLOR;
            
            //---------------------------
            // init base bmp
            //---------------------------
            m_paint.setStyle(Paint.Style.FILL);
            
            // first clear back
            m_paint.setColor(back_color);
            
            canvas.drawRect(0,0,base_bmp_w, base_bmp_h, m_paint);
            
            for (int y = 0 ; y < PxWorkBoard.getBoardSize(1); y ++)
            {
                for (int x = 0 ; x < PxWorkBoard.getBoardSize(0); x ++)
                {
                    float drawx = x * MileNoConfig.guide_grid_size[0];
                    float drawy = y * MileNoConfig.guide_grid_size[1];
                    
                    {
                        m_paint.setColor(grid_color);
                        
                        // top right
                        canvas.drawRect(drawx + 1, drawy  , drawx + 2, drawy + 1, m_paint);
                        // bottom left
                        canvas.drawRect(drawx  , drawy + 1, drawx + 1, drawy + 2, m_paint);
                    }
                }
            }
        }
        
        private void previewNow(Canvas canvas)
        {
            if (!MileNoConfig.show_preview)
            {
                return ;
            }
            
            float preview_width  = PxWorkBoard.getBoardSize(0) *  MileNoConfig.preview_scale * MileNoConfig.preview_apply_scale;
            float preview_height = PxWorkBoard.getBoardSize(1) *  MileNoConfig.preview_scale * MileNoConfig.preview_apply_scale;
        
            preview_width  = PxUtil.dpToPixel(static_cls, preview_width);
            preview_height = PxUtil.dpToPixel(static_cls, preview_height);
            
            // 1. adjust start x
            float start_x = 0;
            if (MileNoConfig.preview_position_type == Def.PREVIEW_TYPE.RIGHT_BOTTOM)
                start_x = MileNoConfig.work_view[0] - preview_width - 5 - 1;
            
            // 2. show preview                                                
            Rect srcRect  = new Rect(0,0,board_bmp.getWidth(), board_bmp.getHeight());
            Rect destRect = new Rect((int) start_x, 0, (int)(start_x + preview_width), (int)(0 + preview_height));
                    
            
            // 2-1. make it
            m_paint.setStyle(Paint.Style.FILL);
            
            if (MileNoConfig.background_color != 0)
                m_paint.setColor(MileNoConfig.background_color);
            else
                m_paint.setColor(MileNoConfig.PREVIEW_BASE_COLOR);
            
            canvas.drawRect(destRect, m_paint);
            
            // 2-2. draw bmp
            m_paint.setAntiAlias(false);
            m_paint.setFilterBitmap(false);
            
            canvas.drawBitmap(board_bmp, srcRect, destRect, m_paint);
            
            // 2-3. draw bound
            m_paint.setStyle(Paint.Style.STROKE);
            m_paint.setColor(MileNoConfig.PREVIEW_BASE_BOUND_COLOR);
            m_paint.setStrokeWidth(1);
            canvas.drawRect(destRect, m_paint);
        }
        
        //-----------------------------------------------------------------------
        // 1. Color Picker
        //-----------------------------------------------------------------------
        double bearing(double x1, double y1, double x2, double y2)
        {
            double bearing = Math.atan2( ( x1 - x2),( y2 - y1 ) );

            bearing = Math.toDegrees(bearing);

            // convert to compass bearing by tranposing 
            bearing = ( 360 - bearing ) % 360;

            return (bearing);
        }
        
        private void getColorForColorPicker(float tx, float ty)
        {
            // update the hue from the round picker, then pick from the cube picker.
            updateColorForRoundPicker(tx, ty);
            if (!updateColorForCubePicker(tx, ty))
                ColorPicker.SetCurrentSelectedColor(ColorPicker.colors[ColorPicker.current_ridx], true);
        }
        
        private boolean updateColorForRoundPicker(float tx, float ty)
        {
            // check if it insides picker round area with touch point
            float distX     = tx - ColorPicker.color_picker_center[0];
            float distY     = ty - ColorPicker.color_picker_center[1];
            float distance  = (float) Math.sqrt(distX * distX + distY * distY);
            
            if (distance - 2 >= ColorPicker.color_picker_main_outer_r ||
                distance + 2 <= ColorPicker.color_picker_main_inner_r)
            {
                // not inside area
                return false;
            }
            
            // get bearing angle
            double angle    = (float) bearing(-tx, ty, -ColorPicker.color_picker_center[0], ColorPicker.color_picker_center[1]);
            
            // angle to color index
            int newRidx     = (int) angle + 270;
            while (newRidx < 0 || newRidx >= 360)
            {
                if (newRidx < 0)
                    newRidx += 360;
                else 
                    newRidx -= 360;
            }
            
            // check position
            ColorPicker.user_pick_position[0] = (int) tx;
            ColorPicker.user_pick_position[1] = (int) ty;
            
            if (ColorPicker.current_ridx == newRidx)
            {
                // it makes same value. no changes
                return true;
            }
            
            ColorPicker.current_ridx        = newRidx;
            ColorPicker.setCubePickerColor(ColorPicker.colors[ColorPicker.current_ridx]);
            do_update_pick_center_cube = true;
            
            return true;
        }
        
        private boolean updateColorForCubePicker(float tx, float ty)
        {
            // 1. find color 
            // 2. otherwise use the last picked position of the cube
            if (!ColorPicker.getCubePickerColor(tx, ty))
            {
                if (!ColorPicker.getCubePickerColor(ColorPicker.cube_select_picked_position[0], ColorPicker.cube_select_picked_position[1]))
                    return false;
            }
            else 
            {
                // save this position to pick value.
                ColorPicker.cube_select_picked_position[0] = tx;
                ColorPicker.cube_select_picked_position[1] = ty;
            }
            
            ColorPicker.SetCurrentSelectedColor(ColorPicker.cube_get_color, true);
        
            return true;
        }
        
        public void createColorPicker()
        {
            if (picker_bmp != null)
                return ;
            
            float  outer_r      = ColorPicker.color_picker_main_outer_r;
            float  inner_r      = ColorPicker.color_picker_main_inner_r;
            
            int dia = (int)outer_r;
            picker_bmp = Bitmap.createBitmap(dia * 2, dia * 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(picker_bmp);
            
            int r = 0,g = 0,b = 0;
            float ratio ; 
            
            m_paint.setStyle(Paint.Style.FILL);
            for (int angle = 0; angle < 360; angle++) {
            	
            	ratio = (angle%60)/60.0f;        	
            	if (ratio > 1.0f) ratio = 1.0f;	
            	if ((angle >= 0) && (angle < 60)) {r=(int)(255*(1-ratio));g=255;b=0;}
            	else if ((angle >= 60) && (angle < 120)) { b=(int)(255*ratio);r=0;g=255;}
            	else if ((angle >= 120) && (angle < 180)) {g=(int)(255*(1-ratio));r=0;b=255;}
            	else if ((angle >= 180) && (angle < 240)) {r=(int)(255*ratio);g=0;b=255;}
            	else if ((angle >= 240) && (angle < 300)) {b=(int)(255*(1-ratio));r=255;g=0;}
            	else if ((angle  >= 300) && (angle < 360)) {g=(int)(255*ratio);r=255;b=0;}
            	
            	ColorPicker.colors[angle] = Color.argb(255, r, g, b);
            	
            	m_paint.setColor(Color.argb(255, r, g, b));
            	m_paint.setAntiAlias(false);
            	canvas.drawArc(new RectF(0, 0, outer_r * 2, outer_r * 2), angle, 1, true, m_paint);
            	
            }
            
            m_paint.setColor(Color.DKGRAY);
            
            canvas                                                 .                                                    drawArc(new RectF(
                    outer_r - inner_r, 
                    outer_r - inner_r, 
                    outer_r + inner_r, 
                    outer_r + inner_r), 0, 360, true, m_paint);
        }
        
        public void destroyColorPicker()
        {
            if (picker_bmp == null)
                return ;
            
            picker_bmp.recycle();
            picker_bmp = null;
        }
        
        private void drawColorPicker(Canvas canvas)
        {
            if (picker_bmp == null)
                return ;
            
            float center_x = ColorPicker.color_picker_center[0];
            float center_y = ColorPicker.color_picker_center[1];
            float outer_r  = ColorPicker.color_picker_main_outer_r;
            float inner_r  = ColorPicker.color_picker_main_inner_r;
            
            m_paint.setStyle(Paint.Style.FILL);
            
            canvas.drawBitmap(picker_bmp, center_x - outer_r, center_y - outer_r, null);
            
            // current color swatch at the top left corner of the picker
            m_paint.setColor(ColorPicker.GetCurrentSelectedColor());
            canvas.drawRect(center_x - outer_r, 
                    center_y - outer_r, 
                    center_x - outer_r + outer_r - inner_r, 
                    center_y - outer_r + outer_r - inner_r, 
                    m_paint);
        }
        
        private void drawUserPickPoint(Canvas canvas)
        {
            if (ColorPicker.user_pick_position[0] == 0 
                && ColorPicker.user_pick_position[1] == 0)
            {
                return ;
            }
            
            m_paint.setColor(Color.WHITE);
            m_paint.setStyle(Paint.Style.STROKE);
            m_paint.setStrokeWidth(3);
            
            float dist_x = ColorPicker.user_pick_position[0] - ColorPicker.color_picker_center[0];
            float dist_y = ColorPicker.user_pick_position[1] - ColorPicker.color_picker_center[1];
            float dist = (float) Math.sqrt(dist_x * dist_x + dist_y * dist_y);
            
            // middle of the ring between inner and outer radius
            float radius = ColorPicker.color_picker_main_inner_r 
                           + (ColorPicker.color_picker_main_outer_r - ColorPicker.color_picker_main_inner_r) * 0.5f;
            float pos_x = ColorPicker.color_picker_center[0] + dist_x / dist * radius;
            float pos_y = ColorPicker.color_picker_center[1] + dist_y / dist * radius;
                
            canvas.drawCircle(pos_x, pos_y, 0.1f * ColorPicker.color_picker_main_inner_r, m_paint);
        }
        
        public void createPickCube()
        {
            if (cube_bmp != null)
            {
                // imposible. do nothing
                return ;
            }
        
            // create cube_bmp
            cube_bmp = Bitmap.createBitmap((int) ColorPicker.cube_axis_length * 2, (int) ColorPicker.cube_axis_length * 2, Bitmap.Config.ARGB_8888);
            
            updatePickCube();
        }
        
        public void destroyPickCube()
        {
            if (cube_bmp == null)
            {
                // impossible, do nothing
                return ;
            }
            
            cube_bmp.recycle();
            cube_bmp = null;
        }
        
        private boolean updatePickCube()
        {
            if (cube_bmp == null)
                return false;
        
            
            // make color value into bmp.
            int len = (int) ColorPicker.cube_axis_length * 2;
            
            for (int y = 0 ; y < len; y ++)
                for (int x = 0 ; x < len; x ++)
                {
                    if (ColorPicker.getCubePickerColor(x + ColorPicker.color_picker_center[0] - ColorPicker.cube_axis_length, 
                            y + ColorPicker.color_picker_center[1] - ColorPicker.cube_axis_length))
                        cube_bmp.setPixel(x, y, ColorPicker.cube_get_color);
                }
          return true ;
        }
        
        private void drawPickCube(Canvas canvas)
        {
            if (cube_bmp == null)
            {
                PxUtil.logError ("[IMPOSSIBLE] It's impossible!");
                return ;
            }
            
            // update changed cube.
            if (do_update_pick_center_cube)
            {
                do_update_pick_center_cube = false;
                updatePickCube();
            }
            
            int len = (int) ColorPicker.cube_axis_length;
            
            canvas.drawBitmap(cube_bmp, 
                              ColorPicker.color_picker_center[0] - len, 
                              ColorPicker.color_picker_center[1] - len, 
                              null);
            
            // draw pick position point .
            if (ColorPicker.cube_select_picked_position[0] < -19999)
                return ;
            
            m_paint.setColor(Color.WHITE);
            m_paint.setStyle(Paint.Style.STROKE);
            m_paint.setStrokeWidth(3);
            
            canvas.drawCircle(ColorPicker.cube_select_picked_position[0], 
                    ColorPicker.cube_select_picked_position[1], 
                    0.1f * ColorPicker.color_picker_main_inner_r, m_paint);
        }
        //-----------------------------------------------------------------------------
        
        private int getColorFromBoard(float tx, float ty)
        {
        	int pos_x = 0, pos_y = 0;
        	
            float grid_size = MileNoConfig.getGridSize();
        	
        	if (grid_size < Float.MIN_NORMAL)
            {
                // impossible to pick at boardd
                PxUtil.logError("grid size is very small value > " + grid_size);
                pos_x = (int) (tx - MileNoConfig.work_board_start_screen[0]);
                pos_y = (int) (ty - MileNoConfig.work_board_start_screen[1]);
            }
            else 
            {
                pos_x = (int) ( (tx - MileNoConfig.work_board_start_screen[0]) / grid_size);
                pos_y = (int) ( (ty - MileNoConfig.work_board_start_screen[1]) / grid_size);
            }
        	
        	
        	
        	int result = 0;
        	if (!MileNoWorkClipboard.work_data.isIndexColor())
        	{
        	    result = PxWorkBoard.getLayerPixelByView(pos_x, pos_y);
        	}
        	else 
        	{
        	    result = PxWorkBoard.getLayerPixelByViewByIndex(pos_x, pos_y);
        	}
        	
        	return result;
        }
		
		/**
		 * 블랜딩을 반영해서 픽셀을 변경합니다.
		 * 
		 * @param x
		 * @param y
		 * @param color
		 */
		private void fillPixel(int x, int y, int color ) {
			
			//-------[ 현재 상태 저장 ]--------------------------
			if ( edit_list.add_Unconditionally(x, y, color, PxWorkBoard.getPixel(x, y)) == false ) {
				return;
			}
			// -------[ 변경 작업 ]---------------------------------------------------------------
			if ( !MileNoWorkClipboard.work_data.isIndexColor() ) {
				
				if ( PxWorkBoard.setBlendPixel(x, y, color) == false ) {
					return;
				}
				
				int _c = PxWorkBoard.getLayerPixelByView(x, y);
				setBoardBmpPixel(x, y, _c);
				
			} else {
				
				if ( PxWorkBoard.setPixelToIndex(x, y, color) == false ) {
					return;
				}
				
				int _c = PxWorkBoard.getLayerPixelByViewByIndex(x, y);
				if ( _c >= 0 ) 
					_c = MileNoWorkClipboard.work_data.palette.getColor(_c);
				else
					_c = 0;
				setBoardBmpPixel(x, y, _c);
				
			}
		}
		
		public void drawRefLayer(int selectedRef, int alpha) {}
		
		/**
		 * Spoide 성공
		 * @param spoide_color
		 */
		private void spoideOk( int spoide_color ) {
			
			PxUtil.log("---------[ doSpoide ]-------editor_sub_mode (" + MileNoConfig.editor_sub_mode + ")   spoide_color ("+spoide_color);
			
			if ( MileNoWorkClipboard.work_data.isIndexColor() ) {
				if ( spoide_color < 0 || spoide_color >= 256 ) {
					showSpoideTip();
				} else {
					if ( MileNoConfig.editor_sub_mode == Def.EDWIN_SUB_MODE.Top_Palette_Color && m_cur_edit_index_palette_idx < 0 ) {
						log.Error("spoideOk: This situation should not be happened! Top_Palette_Color "+MileNoConfig.editor_sub_mode);
						MileNoConfig.editor_sub_mode = Def.EDWIN_SUB_MODE.None;
						selectWork();
						return;
					}
					
					int _color = MileNoWorkClipboard.work_data.palette.getColor(spoide_color);
					MileNoColor.setCurColor( _color );
					changeCurrentColorOpacity(Color.alpha(_color));
					MileNoColor.setRealIndexOfPalette(spoide_color); // 값 셋팅시 팔렛어 인덱스도 지정해줍니다.
					MileNoColor.save( getBaseContext() );
					changeCurrentColorSampleView();
					
					// spoide_color 로 세팅할때, 팔렛어 변경일때 색상 적용처리.
					if ( MileNoConfig.editor_sub_mode == Def.EDWIN_SUB_MODE.Top_Palette_Color ) {
						setIndexPaletteColor(m_cur_edit_index_palette_idx, MileNoColor.getCurColor());
						m_cur_edit_index_palette_idx = -1;
					}
					
					invalidate();
				}
			} else {
				if ( spoide_color == 0 ) { 
					showSpoideTip();
				} else {
					
					if ( MileNoConfig.editor_sub_mode == Def.EDWIN_SUB_MODE.Top_Palette_Color ) {
						
						if ( m_cur_edit_index_palette_idx < 0 ) {
							log.Error("spoideOk: This situation should not be happened! Top_Palette_Color "+MileNoConfig.editor_sub_mode);
							MileNoConfig.editor_sub_mode = Def.EDWIN_SUB_MODE.None;
							selectWork();
							return;
						}
					} else {
						MileNoColor.setCurColorIdx(-1, -1);
					}
					
					MileNoColor.setCurColor( spoide_color );
					changeCurrentColorOpacity(Color.alpha(spoide_color));
					MileNoColor.save( getBaseContext() );
					changeCurrentColorSampleView();
					
					// spoide_color 로 세팅할때, 팔렛어 변경일때 색상 적용처리.
					if ( MileNoConfig.editor_sub_mode == Def.EDWIN_SUB_MODE.Top_Palette_Color ) {
						setTrueColorPaletteColor(m_cur_edit_index_palette_idx, MileNoColor.getCurColor());
						m_cur_edit_index_palette_idx = -1;
					} else if ( MileNoConfig.editor_sub_mode == Def.EDWIN_SUB_MODE.Right_Palette_Bar  ) { 
						edit_custom_palette.SetCurColor( spoide_color | 0xFF000000);
					}
					
					invalidate();
				}
			}
			
			MileNoConfig.editor_sub_mode = Def.EDWIN_SUB_MODE.None;
			selectWork();
		}
		
		/**
		 * 주어진 사이즈로 현재 작업중인 작업물을 PNG (ARGB) 이미지 파일로 저장합니다.
		 * 
		 * @param out_width
		 * @param out_height
		 * @param save_full_path
		 * @param transparent_color
		 * @return null = success, String = fail.
		 */
		public  String saveToPng(int out_width, int out_height, String save_full_path, int transparent_color ) {
			
			if ( board_bmp == null ) 
				return getString(R.string.no_board_bmp);
			
			
			String _tmp_error_msg = null;
			
			Canvas 	_canvas = null;
			Paint 	_paint = null;
			
			Bitmap _board_bmp = null;
			
			try {
				_board_bmp = Bitmap.createBitmap(out_width, out_height, Bitmap.Config.ARGB_8888);
			} catch ( Exception e ) {
				return getString(R.string.save_failed_null);
			} catch ( OutOfMemoryError e2) {
				return getString(R.string.save_failed_smaller_size);
			}
			_paint = new Paint();
			_paint.setAntiAlias(false);
			_paint.setFilterBitmap(false);
			_canvas = new Canvas(_board_bmp);
			_canvas.drawColor(transparent_color);
			_canvas.drawBitmap(board_bmp, 
								new Rect(0,0, board_bmp.getWidth(),board_bmp.getHeight()), 
												new Rect(0,0, _board_bmp.getWidth(),_board_bmp.getHeight()), 
											_paint);
			
			{
				String store_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PixelArtPaintPro/png";
				File _fp = new File(store_dir);
				if (_fp.exists() == false) {
					_fp.mkdirs();
				}

				String file1 = store_dir + "/" + save_full_path;
				
				/**
				 * 갤러리에의 sdcard 데이터가 저장되는 시간차를 해결하기 위한 tmp save 처리
				 */
				//----[ try save with bmp role ]-----------------------
				File _file = new File(file1 + ".tmp");
				FileOutputStream fos;
				try {
					fos = new FileOutputStream(_file);
					_board_bmp.compress(Bitmap.CompressFormat.PNG, 0, fos);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					_board_bmp.recycle();
					return getString(R.string.save_png_fail_str_id);
				}
				
				//---[ Close fstream with crash ]----------------------------
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					_board_bmp.recycle();
					return getString(R.string.save_png_fail_str_id);
				}
				
				_board_bmp.recycle();
				
				/**
				 * 갤러리 반영을 위해 파일명 변경..
				 */
				File _file_final = new File(file1);
				if ( _file.renameTo(_file_final) == false ) {
					return getString(R.string.save_png_fail_str_id);
				}
				
				//-----[ 갤러리 등록 ]-------------------------------------------------
				FileUtil.refreshGallery(MileNoEditActivity.this, _file_final);
			}
			
			return _tmp_error_msg;
		}
		
		/**
		 * 현재 보드 비트맵을 그대로 PNG 파일로 저장하고 갤러리에 등록합니다.
		 * 
		 * @param file_name
		 * @return
		 */
		public  boolean saveToPng(String file_name) {
			if ( board_bmp == null ) {
				return false;
			}
			
			String file0 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PixelArtPaintPro/png";
			File _fp = new File(file0);
			if (_fp.exists() == false) {
				_fp.mkdirs();
			}
			
			String file1 = file0 + "/" + file_name;
			File _file = new File(file1);

			FileOutputStream fos;
			try {
				fos = new FileOutputStream(_file);
				board_bmp.compress(Bitmap.CompressFormat.PNG, 0, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				PxUtil.logError("bitmap save fail.... " + e.toString());
				return false;
			}
			//---[ Close fstream with crash ]-----
			try {
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				PxUtil.logError("filestream fail.... " + e.toString());
				return false;
			}
			
			//-----[ 갤러리 등록 ]-------------------------------------------------
			PxUtil.log("[INFO] refreshGallery-1> " + file1);
			FileUtil.refreshGallery(MileNoEditActivity.this, _file);
			
			
			return true;
			
		}
		
		/**
		 * 주어진 크기의 이미지 가운데에 작업물을 비율에 맞게 그려 PNG 파일로 저장합니다. 배경은 흰색입니다.
		 * 
		 * @param store_dir
		 * @param file_name
		 * @param transparent_color
		 * @param limit_width
		 * @param limit_height
		 * @return
		 */
		public boolean saveToPngForShare(String store_dir, String file_name, int transparent_color, int limit_width, int limit_height) {
			if ( board_bmp == null ) {
				return false;
			}
			
			int myWidth = board_bmp.getWidth();
			int myHeight = board_bmp.getHeight();
			
			if ( myWidth < 1 || myHeight < 1 ) {
				PxUtil.logError("saveToPngForShare.. zero size...");
				return false;
			}
			
			float _out_width = (float)limit_width;
			float _out_height = (float) limit_height;
			
			float 	_picture_width = 0;
			float	_picture_height = 0;
			
			float my_ratio = (float)myWidth / (float)myHeight;
			float limit_ratio = _out_width / _out_height;
			if ( my_ratio >= limit_ratio ) {
				_picture_width = _out_width;
				_picture_height = _picture_width / my_ratio;
			} else {
				_picture_height = _out_height;
				_picture_width = _picture_height * my_ratio; 
			}
			
			if ( _picture_width < 1 || _picture_height < 1 ) {
				PxUtil.logError("Oops! It's very small size!");
				return false;
			}
			
			PxUtil.log("saveToPngForShare:"+file_name+" > "+_picture_width+", "+_picture_height+ ", color("+transparent_color);
			
			
			Bitmap _board_bmp = null;

			_board_bmp = Bitmap.createBitmap((int)limit_width, (int)limit_height,Bitmap.Config.ARGB_8888);
			//---[ 브러시 준비 ]------------------------------------------
			
			m_paint.setStyle(Paint.Style.FILL);
			m_paint.setAntiAlias(false);
			m_paint.setFilterBitmap(false);

			//---[ 캔버스에서 그리기 ]--------------------------------------
			Canvas _canvas = new Canvas(_board_bmp);
			_canvas.drawColor(Color.WHITE);
			Rect _dst = new Rect();
			_dst.left 	= (_board_bmp.getWidth() - (int)_picture_width) / 2;
			_dst.top 	= (_board_bmp.getHeight() - (int)_picture_height) / 2;
			_dst.right = _dst.left + (int)_picture_width;
			_dst.bottom = _dst.top + (int)_picture_height;
			_canvas.drawBitmap(board_bmp, new Rect(0,0,board_bmp.getWidth(), board_bmp.getHeight()), _dst, m_paint);
			//-----[ 파일생성 ]---------------------------------------------
			
			File _fp = new File(store_dir);
			if (_fp.exists() == false) {
				_fp.mkdirs();
			}

			String file1 = store_dir + "/" + file_name;

			FileOutputStream fos;
			try {
				fos = new FileOutputStream(new File(file1));
				_board_bmp.compress(Bitmap.CompressFormat.PNG, 0, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				PxUtil.logError("bitmap save fail.... " + e.toString());
				_board_bmp.recycle();
				return false;
			}
			//---[ Close fstream with crash ]-----
			try {
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				PxUtil.logError("filestream fail.... " + e.toString());
				_board_bmp.recycle();
				return false;
			}
	
			_board_bmp.recycle();
			
			return true;
		}
		
		/**
		 * 주어진 x,y 부터 시작한 동일 색상 위치에 전체적으로 fill칩니다. fill_proc 은 따로 생성된 DLL 형태로 결과물만 구함.
		 * @param defSX
		 * @param defSY
		 */
		private void paintBucket(float defSX, float defSY) {
			
			float gird_size = MileNoConfig.getGridSize();
			int px = 0;
			int py = 0;

			// 그리드 크기가 사실상 0이면 화면 좌표를 그대로 픽셀 좌표로 사용
			if (gird_size < 1.1754944e-38F) {
				px = (int) (defSX - MileNoConfig.work_board_start_screen[0]);
				py = (int) (defSY - MileNoConfig.work_board_start_screen[1]);
			} else {
				px = (int) ((defSX - MileNoConfig.work_board_start_screen[0]) / gird_size);
				py = (int) ((defSY - MileNoConfig.work_board_start_screen[1]) / gird_size);
			}

			if (px < 0 || px >= PxWorkBoard.getBoardSize(0)) {
				return;
			}

			if (py < 0 || py >= PxWorkBoard.getBoardSize(1)) {
				return;
			}
			
			int _cur_pixel = PxWorkBoard.getPixel(px, py);
			
			//---[ Log Data ...]-------------------------------------------
			showProgBar(R.string.filling_color_text);
			edit_list.newBegin(PxWorkBoard.GetCurrentLayerIndex(), px, py, _cur_pixel, false);

			fill_color_faster = new CFillColorFaster(
					PxWorkBoard.getBoardSize(0), PxWorkBoard.getBoardSize(1), px, py, _cur_pixel);
			runFillTask();
		
		}
		
		public class RefBmp {
			private Rect 	m_src_rect;
			private Rect 	m_tar_rect;
			public	int 	type = -1;
			public	Bitmap  ref_bmp = null;
			public  float	apply_f = 1.0f;
			public  MileNoWorkInst.RefLayer ref_ptr = null;
			
			
			public  RefBmp(int in_type) {
				type = in_type;
			}
			
			public  void draw(Canvas canvas, Paint _paint) {
				canvas.drawBitmap(ref_bmp, m_src_rect, m_tar_rect,_paint);
			}
			
			public   void releaseBmitmap() {
				if ( ref_bmp != null && ref_bmp.isRecycled() == false  ) {
					ref_bmp.recycle();
					ref_bmp = null;
				}
			}
			
			public  void calculateF() {
				
				if ( ref_bmp == null )
					return;
				
				float _f1 = (float)board_bmp.getWidth() / (float)ref_bmp.getWidth();
				float _f2 = (float)board_bmp.getHeight() / (float)ref_bmp.getHeight();
				
				if ( _f1 <= _f2 )
					apply_f = _f1;
				else
					apply_f = _f2;
			}
			
			public  void calculateConner() {
				
				if ( ref_bmp == null )
					return;
				
				
				// 좌우, 하단 가득차 있는 상태에서 적용할 bmp 사이즈만큼 보드 중앙에 위치 시켜본다.
				float _pad = 0;
				float _all_width = MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(0);
				float _all_height = MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(1);
				float _bmp_width = (float)MileNoConfig.getGridSize() * ref_bmp.getWidth() * apply_f;
				float _bmp_height = (float)MileNoConfig.getGridSize() * ref_bmp.getHeight() * apply_f;
				
				_pad = _all_width * 0.5f - _bmp_width * 0.5f;
				float _sx = MileNoConfig.work_board_start_screen[0]+ _pad;
				_pad = _all_height * 0.5f - _bmp_height * 0.5f; 
				float _sy = MileNoConfig.work_board_start_screen[1]+ _pad;
				
				m_tar_rect = new Rect((int)_sx,(int)_sy, (int)(_sx+_bmp_width),(int)(_sy+_bmp_height));
				m_src_rect = new Rect(0,0,ref_bmp.getWidth(), ref_bmp.getHeight());
			}
		}
	}
	//------------------------------------------------------------------
	
	
	//------[ INTERNAL CLASS FOR MODULE ]---------------------------------------------------------------------
	
	/**
	 * proc_bar start(show) / end(dismiss) process..
	 */
	private class BuildDataForWorkTask  extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
	        super.onPreExecute();
	        
	        int msg_id = 0;
	        if ( task_act == TASK_ACT.LOAD ) 
	        	msg_id = R.string.wait_for_data_loading;
	        else if ( task_act == TASK_ACT.SAVE_EXIT || task_act == TASK_ACT.SAVE_AS_EXIT || task_act == TASK_ACT.SAVE_BMP || task_act == TASK_ACT.SAVE_RESIZE_BMP || task_act == TASK_ACT.SAVE_AND_SHARE_BMP ) 
	        	msg_id = R.string.wait_for_data_saving;
	        else if ( task_act == TASK_ACT.DELETE_EXIT )
	        	msg_id = R.string.wait_for_data_delete;
	        else if ( task_act == TASK_ACT.RESIZE_WORK || task_act == TASK_ACT.RESIZE_CANVAS || task_act == TASK_ACT.CROP_CANVAS )
	        	msg_id = R.string.changing_str_id;
	        else if ( task_act == TASK_ACT.SAVE_PALETTE )
	        	msg_id = R.string.save_palette;
	        else if ( task_act == TASK_ACT.DELETE_PALETTE )
	        	msg_id = R.string.delete_user_palette;
	        else {
	        	PxUtil.logError("[NEED] coding!  BuildDataForWorkTask> onPreExecute : "+task_act);
	        }
	        
	        showProgBar(msg_id);
		}
		@Override
		protected void onCancelled() {
	        super.onCancelled();
	        PxUtil.log("BuildDataForWorkTask: "+task_act+" Cancelled!");
		}
		@Override
		protected String doInBackground(String... params) {
			if ( task_act == TASK_ACT.LOAD ) 
				makeWorkInBackground();
			else if ( task_act == TASK_ACT.SAVE_EXIT ) {
				return saveAndExitInBackground();
			}
			else if ( task_act == TASK_ACT.SAVE_AS_EXIT ) {
				return saveAsAndExitInBackground( params[0] );
			}
			else if ( task_act == TASK_ACT.SAVE_BMP ) {
				return saveBmpInBackground();
			}
			else if ( task_act == TASK_ACT.SAVE_RESIZE_BMP ) {
				return saveResizeBmpInBackground();
			}
			else if ( task_act == TASK_ACT.SAVE_AND_SHARE_BMP) {
				return save_n_shareBmpInBackground();
			}
			else if ( task_act == TASK_ACT.RESIZE_WORK ) {
				return resizeImageCurWorkInBackground();
			}
			else if ( task_act == TASK_ACT.RESIZE_CANVAS ) {
				return  resizeCanvasCurWorkInBackground();
			}
			else if ( task_act == TASK_ACT.CROP_CANVAS ) {
				return  cropCanvasCurWorkInBackground();
			}
			else if ( task_act == TASK_ACT.DELETE_EXIT ) {
				return deleteCurWorkInBackground();
			}
			else if ( task_act == TASK_ACT.SAVE_PALETTE ) {
				return savePaletteRunInBackground();
			}
			else if ( task_act == TASK_ACT.DELETE_PALETTE ) {
				return deletePaletteRunInBackground();
			}
			else {
				PxUtil.log("BuildDataForWorkTask> doInBackground : "+task_act);
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        hideProgBar(); // without this statement = can''t dismiss proc progress!!
	        PxUtil.log("BuildDataForWorkTask-onPostExecute> "+task_act+" : "+result);
	        
	        switch ( task_act ) {
	        case SAVE_PALETTE:
	        {
	        	if ( result != null ) {
	        		PxUtil.alertDlg(static_cls, result, getString(R.string.confirm_is_ok_str_id));
	        	} else {
	        		_ap_manager.Decrease_ReserveAP_Now(getBaseContext()); // 액션포인트 차감 처리.
					setTryToast(getString(R.string.save_success), true);
	        	}
				
	        }
	        break;
	        case DELETE_PALETTE:
	        {
	        	if ( result != null ) {
	        		PxUtil.alertDlg(MileNoEditActivity.static_cls, result, getString(R.string.confirm_is_ok_str_id));
	        	} else {
	        		_ap_manager.Decrease_ReserveAP_Now(getBaseContext()); // 액션포인트 차감 처리.
					setTryToast(getString(R.string.delete_palette_success), true);
	        	}
	        }
	        break;
	        case RESIZE_WORK:
	        case RESIZE_CANVAS:
	        {
	        	if ( result != null ) {
	        		PxUtil.alertDlg(MileNoEditActivity.static_cls, result, getString(R.string.confirm_is_ok_str_id));
	        	} else {
	        		_ap_manager.Decrease_ReserveAP_Now(getBaseContext()); // 액션포인트 차감 처리.
	        	}
	        }
	        break;
	        default:
	        	if ( result != null ) {
	        		PxUtil.alertDlg(MileNoEditActivity.static_cls, result, getString(R.string.confirm_is_ok_str_id));
				}
	        	break;
	        }
	        
	    	task_act = TASK_ACT.NONE;
			
		}
	}
}
