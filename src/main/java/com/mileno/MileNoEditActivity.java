package com.mileno;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.MisaNo.ColorEditor;
import com.config.Def;
import com.config.MileNoConfig;
import com.config.PxUtil;
import com.data.EditList;
import com.data.MileNoWorkClipboard;
import com.frame.project.CFillColorFaster;
import com.heatonhead.fingerart.pro.R;

/**
 * Editor screen for pixel-dot work. Every button, palette and long-press listener checks
 * isNoEditState() first, so no input reaches the board while that state holds.
 */
public class MileNoEditActivity extends Activity {
    /**
     * A static reference to the running editor, set elsewhere. It stays null until then, so
     * callers must check it before use.
     */
    public static MileNoEditActivity static_cls = null;
    /**
     * Request code for picking a layer image from the gallery. It must differ from every other
     * request code this activity uses, or results get routed to the wrong handler.
     */
    private static final int REQCODE_LAYER_FROM_GALLERY = 2099;
    private int resize_bmp_left;
    private int resize_bmp_top;
    /**
     * View ids handled by mClickListener. Each id here needs a matching case in its switch, or a
     * tap on that button does nothing.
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
    private final int[] long_btn_arr = {R.id.pxdotedit_topmenu_scale_up_btn_id};
    private View v_color_sample = null;
    private TextView tv_topmenu = null;
    private TextView tv_select_x = null;
    private TextView tv_select_y = null;
    private TextView tv_select_w = null;
    private TextView tv_select_h = null;
    private workBoard canvas_view = null;
    private PxProgressDlg m_wait_progress_dlg = null;
    /**
     * Current task, logged by every listener. NONE means nothing is running.
     */
    private TASK_ACT task_act = TASK_ACT.NONE;
    /**
     * Target width and height for a resize, as {w, h}. They are zero until a size is chosen.
     */
    private int[] resize_bmp_size = {0, 0};
    private int resize_canvas_arrange_type = 4;
    private boolean _show_work_board_grid_revert = false;
    private EditList edit_list = null;
    /**
     * Records whether a backup has already been taken, so it happens at most once.
     */
    private boolean _did_backup = false;
    private Bitmap m_from_gallery_bmp = null;
    public EditClipBoard edit_clip_board = null;
    public EditCustomPalette edit_custom_palette = null;
    public SelectRegion select_region = null;
    public DotBrush dot_brush = null;
    public DotEraser dot_eraser = null;
    public ShapeWork shape_work = null;
    private CheckBox shape_fill_chekck_box = null;
    private CheckBox shape_square_check_box = null;
    private EditText shape_round_size_edit = null;
    private boolean is_shape_fill = false;
    private LayerPreView layer_preview = null;
    private EnvState _create_environment_state = EnvState.MakeOnceWorboard;
    private long mLastShowToastTime_top;
    /**
     * Long presses return true even when ignored, which consumes the event so no click follows it.
     * The switch has no cases, so a long press only logs.
     */
    View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            PxUtil.log(" TASK_ACT_DRAW ::: Button.OnLongClickListener mLongClickListener :: " + String.valueOf(MileNoEditActivity.this.task_act));
            if (MileNoEditActivity.this.isNoEditState()) {
                return true;
            }
            switch (v.getId()) {
            }
            return true;
        }
    };
    /**
     * Central dispatcher for the editor buttons, keyed on the view id. Each case returns right
     * away, so only one action runs per tap.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PxUtil.log(" TASK_ACT_DRAW ::: Button.OnClickListener mClickListener :: " + String.valueOf(MileNoEditActivity.this.task_act));
            if (MileNoEditActivity.this.isNoEditState()) {
                return;
            }
            switch (v.getId()) {
                case R.id.back_preview:
                    MileNoEditActivity.this.framePreview(v.getId());
                    return;
                case R.id.back_preview_check_btn:
                    MileNoEditActivity.this.framePreviewCheckBtn(v.getId());
                    return;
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
                case R.id.opa_check_btn_id:
                    MileNoEditActivity.this.toggleOpacityCheckButton(((CheckBox) MileNoEditActivity.this.findViewById(R.id.opa_check_btn_id)).isChecked());
                    return;
                case R.id.pxdotedit_background_color_id:
                    MileNoEditActivity.this.changeBackgroundColor();
                    return;
                case R.id.pxdotedit_backto_topmenu_btn_id:
                    MileNoEditActivity.this.backToTop();
                    return;
                case R.id.pxdotedit_bottom_left_cancel_btn_id:
                    // The same bottom-left buttons serve crop, copy-source and paste-target
                    // selection. The current editor_mode decides which cancel runs, and any other
                    // mode ignores the tap.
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
                    // Confirm counterpart of the cancel above, chosen by editor_mode in the same
                    // order.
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
                case R.id.pxdotedit_brush_id:
                    // While erasing, the brush button opens the eraser settings instead of the
                    // brush dialog.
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
                case R.id.pxdotedit_color_picker_forground_color_id:
                    MileNoEditActivity.this.colorPickerBg(MileNoColor.getCurColor());
                    return;
                case R.id.pxdotedit_color_picker_lowright_cancel_id:
                    MileNoEditActivity.this.colorPickerCancel();
                    return;
                case R.id.pxdotedit_color_picker_lowright_select_id:
                    MileNoEditActivity.this.colorPickerOk();
                    return;
                // Colour 0 is fully transparent in ARGB.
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
                    // Copy needs the pro version. Otherwise the upgrade dialog gets a callback
                    // that starts the same copy flow, so both paths end in startToClipboard().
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
                    MileNoEditActivity.this.runColorEditor(ColorEditor.ACT.COLOR_PICKER_BTN_OF_TOP_MENU_BAR, MileNoColor.getCurColor(), -1);
                    return;
                case R.id.pxdotedit_paste_from_clipboard_id:
                    // An empty clipboard is reported before the pro check, so the upgrade dialog
                    // never appears when there is nothing to paste.
                    if (!MileNoEditActivity.this.edit_clip_board.DoesExitData()) {
                        MileNoEditActivity.this.showNeedClipboardData();
                        return;
                    } else if (MileNoConfig.GetThisProVersion(MileNoEditActivity.this.getBaseContext()) != MileNoConfig.PRO_STATE.YES) {
                        // As with copy, the callback runs the paste dialog once the pro feature is
                        // granted.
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
                    // Zoom steps by a factor of 3.0. The zoom-in case below uses the same factor,
                    // so in and out stay symmetric.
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
     * Long-pressing a custom palette slot opens the tool dialog only if SetCurIdx accepts the view
     * id. It returns true either way to consume the event.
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
     * A short tap selects that custom palette slot's colour.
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
    private int m_old_opa_progress = 100;
    private View _custom16_right_side = null;
    private int pp_page_num = 0;
    /**
     * Gradient stops for each palette page, indexed by pp_page_num. Page 0 runs from black through
     * grey to white, and the others run from a start colour through a hue to white. All three
     * arrays must keep the same length, seven, as the page count.
     */
    private int[] pp_page_start_color = {Color.argb(255, 0, 0, 0), Color.argb(255, 0, 0, 0), Color.argb(255, 255, 0, 0),
            Color.argb(255, 0, 0, 0), Color.argb(255, 0, 255, 0), Color.argb(255, 0, 0, 0), Color.argb(255, 0, 0, 255)};
    private int[] pp_page_middle_color = {Color.argb(255, 191, 191, 191), Color.argb(255, 255, 0, 0),
            Color.argb(255, 255, 255, 0), Color.argb(255, 0, 255, 0), Color.argb(255, 0, 255, 255),
            Color.argb(255, 0, 0, 255), Color.argb(255, 255, 0, 255)};
    private int[] pp_page_end_color = {Color.argb(255, 255, 255, 255), Color.argb(255, 255, 255, 255),
            Color.argb(255, 255, 255, 255), Color.argb(255, 255, 255, 255), Color.argb(255, 255, 255, 255),
            Color.argb(255, 255, 255, 255), Color.argb(255, 255, 255, 255)};
    private PaletteColorBtn _palette_btns = null;
    CFillColorFaster fill_color_faster = null;
    private Toast mLastToast_top = null;
    private boolean _show_tip_once_top_color = true;
    /**
     * Handles the top palette buttons. Their view ids double as the button index, 0 to
     * getButtonCount() - 1.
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
            // Ids outside the button range are ignored, so no other view can select a colour here.
            if (id >= 0 && id < MileNoEditActivity.this._palette_btns.getButtonCount()) {
                MileNoEditActivity.this._palette_btns.allReset();
                MileNoEditActivity.this._palette_btns.setSelectedColor(MileNoEditActivity.this.pp_page_num, id);
                // Picking the background colour is a one-shot sub-mode. It resets to None and the
                // tap sets the background instead of the drawing colour.
                if (MileNoConfig.editor_sub_mode == Def.EDWIN_SUB_MODE.Background_Color) {
                    MileNoConfig.editor_sub_mode = Def.EDWIN_SUB_MODE.None;
                    MileNoEditActivity.this.setBackgroundColorSampleView(MileNoColor.ConvertIndexToColor(id));
                } else {
                    if (MileNoWorkClipboard.work_data.isIndexColor()) {
                        // palette index across pages: page * buttons per page + button
                        MileNoColor.setCurColorIdx(id, MileNoEditActivity.this.pp_page_num * MileNoEditActivity.this._palette_btns.getButtonCount() + id);
                    } else {
                        // In true-colour work there is no palette index, so -1 is passed.
                        MileNoColor.setCurColorIdx(id, -1);
                    }
                    MileNoColor.save(MileNoEditActivity.this.getBaseContext());
                    MileNoEditActivity.this.changeCurrentColorSampleView();
                }
                if (!MileNoWorkClipboard.work_data.isIndexColor()) {
                    // On pages from 1 up, an unused true-colour page triggers AIPaletteSelect for
                    // buttons below 32. Page 0 and buttons 32 and up skip it.
                    if (!MileNoWorkClipboard.work_data.isUsedTrueColorPage(MileNoEditActivity.this.pp_page_num) && MileNoEditActivity.this.pp_page_num >= 1 && id < 32) {
                        MileNoEditActivity.this.AIPaletteSelect();
                    }
                    // Sets the stored opacity percent again so it is applied to the newly chosen
                    // colour.
                    MileNoConfig.setColorOpacityPercent(MileNoConfig.getColorOpacityPercent());
                }
                // Any palette pick switches the editor back to WORK mode.
                MileNoEditActivity.this.changeUIForSelectedMode(Def.EDWIN_MODE.WORK);
                // The editing tip shows at most once per activity instance, and only when this
                // palette colour can be edited.
                if (MileNoEditActivity.this._show_tip_once_top_color && MileNoEditActivity.this.IsEnableToEditThisColorOfPalette()) {
                    MileNoEditActivity.this._show_tip_once_top_color = false;
                    MileNoEditActivity.this.setTryToastTop(MileNoEditActivity.this.getString(R.string.edit_palette_tip));
                }
            }
        }
    };
    /**
     * Palette index being edited. -1 means none.
     */
    private int m_cur_edit_index_palette_idx = -1;

    public enum TASK_ACT {
        NONE,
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
        NO_SAVE_EXIT,
        LAYER_FROM_GALLERY
    }

    /**
     * Whether the work board still has to be built once (MakeOnceWorboard) or has already been
     * built (Already).
     */
    private enum EnvState {
        MakeOnceWorboard,
        Already
    }

    /**
     * Action to run after the pro-version dialog grants the feature.
     */
    interface CALLBACK_PROPACK_FEATURE {
        void process();
    }
}
