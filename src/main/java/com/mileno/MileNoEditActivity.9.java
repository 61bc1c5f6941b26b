package com.mileno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;
import com.config.ActionPointManager;
import com.config.Def;
import com.config.MileNoConfig;
import com.config.PxUtil;
import com.data.EditList;
import com.data.MileNoWorkClipboard;
import com.data.MileNoWorkInst;
import com.heatonhead.fingerart.pro.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MileNoEditActivity extends Activity {
    //--------------------------------------------------------
    static public MileNoEditActivity static_cls = null;

    //--------------------------------------------------------
    public static int truePaletteColorPageCount() { return 4; }

    //--------------------------------------------------------
    //! 非同期タスク、処理　一覧
    public enum TASK_ACT {
        NONE, LOAD, SAVE,
        DELETE_EXIT, SAVE_EXIT, SAVE_AS_EXIT,
        SAVE_BMP, SAVE_RESIZE_BMP, SAVE_AND_SHARE_BMP,
        RESIZE_WORK, RESIZE_CANVAS, CROP_CANVAS,
        SAVE_PALETTE, DELETE_PALETTE,NO_SAVE_EXIT,
        LAYER_FROM_GALLERY
    }

    //-------------------
    private workBoard canvas_view = null;
    private TASK_ACT task_act = TASK_ACT.NONE;
    private EditList edit_list = null;

    //-------------------
    public ShapeWork shape_work = null;


    //-------------------
    private LayerPreView layer_preview = null;
    private int shift_x_move = 0;
    private int shift_y_move = 0;
    private int shift_unit_size = 1;


    private int frame_target_layer_number = -1; //!< 0:背景 1:立ち絵, -1:設定なし
    private int frame_target_frame_number = -1; // テーブルでの保存先位置（0..n）

    //-------------------
    private ActionPointManager _ap_manager = null;
    /**
     * ActionPointManager is shared through its static field. The first activity to get here
     * creates it and loads it from disk, and later calls reuse it without reloading.
     */
    void setActionPointManager(){
        _ap_manager = ActionPointManager.static_this;
        if( _ap_manager == null ) {
            _ap_manager = new ActionPointManager();
            ActionPointManager.static_this = _ap_manager;
            _ap_manager.LoadDisk( this );
        }
    }

    //--------------------------------------------------------
    public static void staticEarnRewardVideo(int i) {
        // This goes through static_cls, so it throws if no instance has been stored there.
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
        // A shape is only committed once it has reached the ADJUST step and ShapeWork reports it
        // complete. Otherwise the call does nothing.
        if (shape_work.step() != ShapeWork.WORK_STEP.ADJUST) {
            return;
        }
        if (!shape_work.isPerfectState()) {
            return;
        }

        int cw = PxWorkBoard.getBoardSize(0);
        int ch = PxWorkBoard.getBoardSize(1);
        // Every non-zero pixel of the shape bitmap is drawn onto the board, so index 0 counts as
        // transparent. The whole board is scanned, so the cost grows with cw*ch.
        for (int y = 0; y < ch; y++) {
            for (int x = 0; x < cw; x++) {
                int color_index = canvas_view.getShapeBmpPixel(x, y);
                if (color_index != 0) {
                    canvas_view.drawPixel(x, y);
                }
            }
        }
        // endEdit closes the pixel writes above into one edit-list entry.
        edit_list.endEdit();

        canvas_view.invalidate();
        PxUtil.log("=========  settleShapeNow ============= c");

        layer_preview.refreshLayer(PxWorkBoard.GetCurrentLayerIndex());
    }

    //--------------------------------------------------------
    //! 対象レイヤーを選択してからシフトモードへ移る
    private void ImageShift() {
        final ActionLayerSelect aa = new ActionLayerSelect(this);
        aa.callback = new ActionLayerSelect.CALLBACK() {
            @Override
            public void OnFinishDlg(ActionLayerSelect.RET_V ret_v) {
                if ( ! ret_v.is_ok ) {
                    return;
                }

                // Shift mode needs at least one target layer. With no layer ticked, the user gets
                // a toast and the mode stays as it is.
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

                // Offsets left over from an earlier shift are cleared before the work bitmap is
                // built from the board.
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
        showMiddleToolbar( true );
        changeUIForSelectedMode(Def.EDWIN_MODE.WORK);
    }
    // --------------------------------------------------------
    private void okShift() {
        // settleShift writes into the board and the edit list. cancelShift skips it, so the
        // shifted preview bitmap is simply dropped.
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
            // Java's % keeps the sign of the dividend, so a negative offset is lifted by one board
            // size first; e.g. cw=32, shift_x_move=-5 gives (-5+32)%32 = 27, the same wrap as
            // moving 5 left. Only one addition is made, so this relies on checkShiftArea having
            // kept the value above -cw.
            shift_x_move = (shift_x_move + cw) % cw;
        }
        if (shift_y_move < 0) {
            shift_y_move = (shift_y_move + ch) % ch;
        }
        // Every layer flagged in selected_layer_for_action is shifted by the same offset, not just
        // the current one.
        for (int i = 0; i < MileNoConfig.selected_layer_for_action.length; ++i) {
            if (MileNoConfig.selected_layer_for_action[i]) {
                PxWorkBoard.shiftNow(i, shift_x_move, shift_y_move);
            }
        }

        canvas_view.syncWithBoardOnlyMainBmp();
        canvas_view.invalidate();
        // The edit is recorded with the positive, wrapped offsets that were really applied, so
        // replaying it gives the same result.
        edit_list.actionEdit_Shift(MileNoConfig.selected_layer_for_action, shift_x_move, shift_y_move);

        layer_preview.refreshAll();
    }
    private void moveShift(int resource_id) {
        EditText comp = (EditText) findViewById(R.id.layer_shift_control_step_tv);
        if (comp != null) {
            String str = comp.getText().toString();
            if (str == null || str.length() <= 0) {
            } else {
                // parseInt throws NumberFormatException on non-digit text or on a value beyond int
                // range, and nothing here catches it. An empty field leaves shift_unit_size at its
                // last value.
                int num = Integer.parseInt(str);
                // A zero or negative step would make the buttons do nothing or move the wrong way,
                // so it is forced to 1 and written back into the field.
                if( num <= 0 ) {
                    num = 1;
                    comp.setText( "" + num );
                }
                shift_unit_size = num;
            }
        }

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
        // The offset is wrapped before the work bitmap is rebuilt, so makeShiftClipboardBmp only
        // ever sees an offset within one board size.
        checkShiftArea();

        //! ワーク用bitmapのリビルド
        canvas_view.makeShiftClipboardBmp();

        if (canvas_view != null) {
            canvas_view.invalidate();
        }
    }

    private void checkShiftArea() {
        int cw = PxWorkBoard.getBoardSize(0);
        int ch = PxWorkBoard.getBoardSize(1);

        // Positive offsets fold into 0..cw-1, e.g. cw=32 and 35 give 3. A shift of exactly cw
        // gives 0, since a full turn is no shift.
        if (shift_x_move >= cw) {
            shift_x_move = shift_x_move % cw;
        } else if (shift_x_move < 0) {
            // This adds whole multiples of cw and keeps the sign: cw=32, shift_x_move=-40 gives
            // -40 + (40/32)*32 = -8. The result stays in -(cw-1)..0, so the negative offset is
            // kept for the live preview and only settleShift turns it positive.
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
        if( ! PxUtil.IsStoragePermissionGranted( this ) ) {
            return;
        }

        int layer_number = 0;
        if( resource_id == R.id.back_preview ) { layer_number = 0; }
        else if( resource_id == R.id.front_preview ) { layer_number = 1; }
        frame_target_layer_number = layer_number;
        // The frame number is cleared before the dialog opens. Only the GALLERY and EMPTY_FRAME
        // results set it again.
        frame_target_frame_number = -1;

        SelectFrameViewFromDlg dlg = new SelectFrameViewFromDlg( this, this, layer_number );
        SelectFrameViewFromDlg.callback = new SelectFrameViewFromDlg.CALLBACK() {
            @Override
            public void OnFinishDlg( SelectFrameViewFromDlg.RET ret, int tbl_no, int layer_number ) {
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
                frame_target_layer_number = layer_number;
                MileNoWorkInst.RefLayer ref_layer = null;
                // Any layer number other than 0 is treated as the front layer (1).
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
        // LAYER_FROM_GALLERY is held while the chooser is open. receiveResultForGallery sets it
        // back to NONE whatever the result.
        task_act = TASK_ACT.LAYER_FROM_GALLERY;
        hideProgBar();
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 2099 must match the case in receiveResultForGallery, or the picked image is
        // ignored.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), 2099);
    }
    private void receiveResultForGallery( int requestCode, int resultCode, Intent data) {
        task_act = TASK_ACT.NONE;
        switch(requestCode) {
            case 2099:
                switch (resultCode) {
                    case RESULT_OK:
                        try {
                            // The file path is tried first. When it resolves to an empty string,
                            // refImageFromGallery falls back to nothing, because its URI branch
                            // needs img_path to be null.
                            String m_from_gallery_path = getRealPathFromURI(getApplicationContext(), data.getData());
                            refImageFromGallery( true, frame_target_layer_number, m_from_gallery_path, data.getData() );
                        } catch (Exception e) {
                            PxUtil.log("receiveResultForGallery Exception : " + e.toString());
                        }
                        break;
                    case RESULT_CANCELED:
                        break;
                    default:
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

        // For document URIs the id has the form "type:id", and only the part after the colon is
        // used as the MediaStore _ID. Any other form leaves ret null, so the direct query below is
        // tried.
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

                // If the query failed, cursor is still null and this lookup is skipped, so the
                // direct query gets a turn.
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

    private Bitmap m_from_gallery_bmp = null;
    private void refImageFromGallery(boolean restore_misson, int layer_number, String img_path, Uri uri ) {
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
                    // A failure to close returns before the null check, so no error dialog is
                    // shown and the bitmap is not used.
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The URI is only read when no path was given at all. That is why restored entries, which
        // pass only a path, never reach this branch.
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
        int resize_max = 600; // 表示の最大サイズ
        // Images over 600 on either side are scaled by the larger ratio, which keeps the aspect
        // ratio. For example, 1200x900 gives scale 2 and 600x450. The clamps below only cover
        // float rounding.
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

            Bitmap sc = Bitmap.createScaledBitmap(m_from_gallery_bmp, dstWidth, dstHeight, false);
            // The full-size decode is freed right away once the scaled copy exists, so two large
            // bitmaps are not kept.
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
        // If the data has no reference layer yet, makeRefLayer creates one. The freshly created
        // entry is then set up with the defaults below.
        if( ref_layer == null ) {
            //! 自動作成
            MileNoWorkClipboard.work_data.makeRefLayer();
            ref_layer = MileNoWorkClipboard.work_data.getRefLayer(layer_number);
            nr_start = true;
        }
        // On a fresh load from the gallery, the defaults are always written: shown, fully opaque
        // (255), and the path remembered. When restoring from saved data, the stored values are
        // kept.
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
            // The check box follows the stored is_show, so a restored hidden layer stays unticked.
            chk.setChecked( ref_bmp.ref_ptr.is_show );
        }

        // Ownership of the bitmap passes to ref_bmp. The field is cleared so that
        // destoryGalleryBMP cannot recycle a bitmap that is still on show.
        ref_bmp.ref_bmp = m_from_gallery_bmp;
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
        if( MileNoWorkClipboard.work_data == null ) { return; }

        if( MileNoWorkClipboard.work_data.ref_layers == null ) { return; }
        boolean is_ref = false;
        // Reference settings live in the work data. After a load, each entry with a non-empty path
        // is decoded again, and a failure on one layer does not stop the others.
        for( int i = 0; i < MileNoWorkClipboard.work_data.ref_layers.length; ++i ) {
            if( MileNoWorkClipboard.work_data.ref_layers[i] == null ) { continue; }
            if( MileNoWorkClipboard.work_data.ref_layers[i].img_path != null ) {
                if( MileNoWorkClipboard.work_data.ref_layers[i].img_path.length() > 0 ) {
                    try {
                        // Passing false keeps the saved opacity and visibility instead of
                        // resetting them.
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
        workBoard.RefBmp ref_bmp = null;
        MileNoWorkInst.RefLayer ref_layer = null;
        // The target is taken from frame_target_layer_number, not from the parameter. Any value
        // other than 0 or 1 leaves both references null, so only the redraw happens.
        if (frame_target_layer_number == 0 ) {
            ref_bmp = canvas_view.ref_back;
            ref_layer = MileNoWorkClipboard.work_data.getRefLayer(0 );
        } else if (frame_target_layer_number == 1 ) {
            ref_bmp = canvas_view.ref_front;
            ref_layer = MileNoWorkClipboard.work_data.getRefLayer(1 );
        }

        // 参照レイヤーの内容を解除
        if (ref_layer != null) {
            // The path is cleared so that loadRefImage will not bring this image back on the next
            // load.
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
}
