package com.mileno;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.InputFilter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import com.config.ActionPointManager;
import com.config.Def;
import com.config.MileNoConfig;
import com.config.PxUtil;
import com.data.EditInst;
import com.data.EditList;
import com.data.ProjectDirList;
import com.data.MileNoWorkClipboard;
import com.heatonhead.fingerart.pro.R;
import com.evtatia.tools.log;

// basic finish activity: BACK &Finish event with data sync, Data Delete, Data NO-SAVE EXIT
public class MileNoEditActivity extends Activity
{
    // for sub class UI reference
    public static MileNoEditActivity static_cls = null;

    // callback run once a pro feature is allowed
    interface CALLBACK_PROPACK_FEATURE
    {
        void process();
    };

    private workBoard canvas_view = null;

    // current background task action
    private TASK_ACT task_act = TASK_ACT.NONE;

    // for Undo / Redo / History operation
    private EditList edit_list = null;

    // for custom palette
    public EditCustomPalette edit_custom_palette = null;

    // for edit layer preview
    private LayerPreView layer_preview = null;

    // for seek bar
    private int m_old_opa_progress = 100;
    private int m_cur_edit_index_palette_idx = -1;

    // for A.P. manager
    private ActionPointManager _ap_manager = null;

    /**
     * Non-pro users go through the action-point dialog, which runs the merge through the callback;
     * pro users merge at once. The three layer methods below follow the same pattern.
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
    private void mergeVisibleLayer(final int selected_layer)
    {
        boolean success;

        if( MileNoWorkClipboard.work_data.isIndexColor() )
            success = PxWorkBoard.mergeVisibleByIndex(selected_layer);
        else
            success = PxWorkBoard.mergeVisible(selected_layer);

        if(success)
        {
            // Merging changes the layer structure, so the undo history is cleared rather than
            // recorded; old entries would no longer match the layers.
            edit_list.resetAll();
            // UI refresh is posted to the UI thread because the merge may be called from the
            // dialog callback off that thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshChangeLayerWithUI();
                    layer_preview.refreshAll();
                }
            });
            // Reserved action points are used up only on success; when nothing was merged the
            // alert is shown and no point is spent.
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
    private void mergeAllLayer(final int selected_layer)
    {
        if( MileNoWorkClipboard.work_data.isIndexColor() )
            PxWorkBoard.mergeAllByIndex(selected_layer);
        else
            PxWorkBoard.mergeAll(selected_layer);

        // Merge-all has no failure result, so history is always cleared and an action point always
        // spent, even when there was only one layer.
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
    private void moveupLayer(final int selected_layer)
    {
        // A false result means the layer cannot move, for example it is already the top one;
        // history and points are then left unchanged.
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
    private void movedownLayer(final int selected_layer)
    {
        // Same as moving up: only a real move clears history and spends a point.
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
        PxWorkBoard.flipCanvasHorizontal();
        PxUtil.log("=========  syncWithBoardOnlyMainBmp ============= d");
        // The flip changes board data only, so the view's main bitmap must be resynced before
        // invalidate or the old image is drawn.
        canvas_view.syncWithBoardOnlyMainBmp();
        canvas_view.invalidate();

        // for Undo & Redo
        edit_list.actionEdit(Def.EDIT_ACTION.FLIP_CANVAS_HORIZONTAL);
        layer_preview.refreshAll();
    }

    private void flipCanvasVertical()
    {
        PxWorkBoard.flipCanvasVertical();
        PxUtil.log("=========  syncWithBoardOnlyMainBmp ============= e");
        canvas_view.syncWithBoardOnlyMainBmp();
        canvas_view.invalidate();

        // for Undo & Redo
        edit_list.actionEdit(Def.EDIT_ACTION.FLIP_CANVAS_VERTICAL);
        layer_preview.refreshAll();
    }

    private void undo_and_removeRun()
    {
        EditInst edit_inst;

        // Unlike undoRun this undoes the current edit without moving the edit list's position and
        // without refreshing the layer previews.
        edit_inst = edit_list.getCurrentEdit();
        if( edit_inst == null )
        {
            setUndoRedoUI();
            return;
        }

        // undoWork tells how much to redraw: a plain invalidate, or a resync of the main bitmap
        // first; any other result redraws nothing.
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

    private void undoRun()
    {
        PxWorkBoard.resultWork status;
        EditInst edit_inst;

        // A null result means there is nothing left to undo; only the undo/redo buttons are
        // refreshed.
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
                // A rejected value snaps the bar back to the stored percent, which calls this
                // listener again with a valid value.
                if(MileNoConfig.setColorOpacityPercent(progress) == false)
                    setProgress(MileNoConfig.getColorOpacityPercent());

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
            // Any opacity under 100 turns the opacity check box on automatically; it is never
            // turned off here.
            if( (m_old_opa_progress != 100) && (check.isChecked() == false) )
            {
                check.setChecked( true );
                toggleOpacityCheckButton(true);
            }
        }
        TextView opa_text = (TextView)findViewById(R.id.pxdotedit_opa_text_id);
        opa_text.setText("" + MileNoConfig.getColorOpacityPercent());
        // Values under 10 percent are shown in red as a warning that strokes will barely show.
        if( MileNoConfig.getColorOpacityPercent() < 10 )
            opa_text.setTextColor(Color.RED);
        else
            opa_text.setTextColor(Color.WHITE);
    }
    private void changeCurrentColorOpacity(int opacity_color)
    {
        PxUtil.log("changeCurrentColorOpacity: " + opacity_color);
        // The color's alpha is turned into a percent and then pushed to the seek bar and the text.
        MileNoConfig.setColorOpacityPercent( MileNoConfig.ColorToPercent(opacity_color) );
        setCurrentColorOpacity(true);
    }

    // for AI check circle button
    private void AIPaletteSelect()
    {
        MileNoColor.setAIPalette(MileNoColor.getCurColor());
        syncTopColorButtonsByMileNoColor();
    }

    // for change title input
    public void ShowSaveAsAlertDlg()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(MileNoWorkClipboard.work_data.title_name);
        alert.setMessage(getString(R.string.save_as_dlg_info_str_id));

        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        // Titles are capped at 24 characters by the input filter, so longer input is cut while
        // typing rather than rejected on OK.
        final InputFilter lenger_filter = new InputFilter.LengthFilter(24);
        input.setFilters(new InputFilter[]{lenger_filter});
        input.setSingleLine();
        alert.setView(input);

        alert.setPositiveButton(getString(R.string.confirm_is_ok_str_id), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                final String new_title = input.getText().toString();
                // An empty title, or one equal to the current title, is refused with an alert and
                // no task starts; a save-as must produce a differently named copy.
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
        // A fresh preference key is made before saving, so the copy is stored as a new work
        // instead of overwriting the one it came from.
        MileNoWorkClipboard.work_data.uniq_id = PxUtil.createNewPrefKey();
        MileNoWorkClipboard.work_data.title_name = MileNoWorkClipboard.work_title;

        MileNoWorkClipboard.SaveResult status = MileNoWorkClipboard.saveNow(getApplicationContext());

        switch(status)
        {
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

                // Board and clipboard are cleared only after a successful save and after the
                // custom palette is written under the work's pref_key, since the palette save
                // still reads work_data.
                PxWorkBoard.resetAll();
                MileNoWorkClipboard.dropCurrentWork(getApplicationContext());

                // On success null is returned so the caller shows no message; every failure path
                // resets task_act to NONE and returns the text to show.
                gotoBackActivity();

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
        task_act = TASK_ACT.DELETE_EXIT;
        BuildDataForWorkTask task = new BuildDataForWorkTask();
        task.execute(new String[] {null,null,null});

        return;
    }
    private String deleteCurWorkInBackground()
    {
        // delete custom palette data
        if( MileNoWorkClipboard.work_data.isIndexColor() == false )
        {
            if( edit_custom_palette != null )
                edit_custom_palette.deleteData(getApplicationContext(), MileNoWorkClipboard.work_data.pref_key);
        }

        // Palette data is deleted before the work itself, while work_data still holds the pref_key
        // it is stored under; it stays deleted even if removing the work then fails.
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
        ColorPicker.SetCurrentSelectedColor(MileNoConfig.background_color, false);
        showMainToolBar(false, R.string.background_color_text);
        showMiddleToolbar(false);
        showCustomPalette(false);

        MileNoConfig.editor_sub_mode = Def.EDWIN_SUB_MODE.Background_Color;
        changeUIForSelectedMode(Def.EDWIN_MODE.COLOR_PICKER);
    }
    private void runColorPicker()
    {
        ColorPicker.SetCurrentSelectedColor(MileNoColor.getCurColor(), false);

        showCustomPalette(false);

        MileNoConfig.editor_sub_mode = Def.EDWIN_SUB_MODE.None;
        changeUIForSelectedMode(Def.EDWIN_MODE.COLOR_PICKER);
    }
    private void colorPickerCancel()
    {
        // set default mode UI
        showCustomPalette(MileNoConfig.show_custom_palette);

        MileNoConfig.editor_sub_mode = Def.EDWIN_SUB_MODE.None;
        selectWork();

        return;
    }
    private void colorPickerBg(int selected_color)
    {
        // set default mode UI
        showCustomPalette(MileNoConfig.show_custom_palette);
        setBackgroundColorSampleView(selected_color);

        MileNoConfig.editor_sub_mode = Def.EDWIN_SUB_MODE.None;
        selectWork();

        return;
    }
    private void colorPickerOk()
    {
        PxUtil.log( "---------[ colorPickerOk ]-------[" + m_cur_edit_index_palette_idx );

        switch(MileNoConfig.editor_sub_mode)
        {
            case None:
                    // Indices -1,-1 mark the color as custom rather than taken from a palette
                    // slot.
                    MileNoColor.setCurColorIdx(-1,-1);
                    MileNoColor.setCurColor( ColorPicker.GetCurrentSelectedColor() );
                    MileNoColor.save( this );
                    changeCurrentColorSampleView();
                break;

            case Background_Color:
                    setBackgroundColorSampleView( ColorPicker.GetCurrentSelectedColor() );
                break;

            case Right_Palette_Bar:
                    MileNoColor.setCurColorIdx( -1, -1 );
                    MileNoColor.setCurColor( ColorPicker.GetCurrentSelectedColor() );

                MileNoColor.save( this );
                changeCurrentColorSampleView();

                edit_custom_palette.SetCurColor(MileNoColor.getCurColor());
                break;

            case Top_Palette_Color:
                // Top palette editing needs the slot index recorded when the picker opened;
                // without it the color is not applied.
                if(m_cur_edit_index_palette_idx < 0)
                {
                    log.Error("colorPickerOk: This situation should not be happened!");
                    break;
                }

                MileNoColor.setCurColor( ColorPicker.GetCurrentSelectedColor() );
                MileNoColor.save( this );
                changeCurrentColorSampleView();

                if( MileNoWorkClipboard.work_data.isIndexColor() )
                    setIndexPaletteColor(m_cur_edit_index_palette_idx, MileNoColor.getCurColor());
                else
                    setTrueColorPaletteColor(m_cur_edit_index_palette_idx, MileNoColor.getCurColor());

                // The slot index is reset so a later picker session cannot write into the same
                // slot again.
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
        // Toggles and redraws; the same pattern is used for the grid and mirror toggles.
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
    private void setWorkGrid(boolean set_grid_on_off)
    {
        // Unlike the toggles this does not invalidate; the caller must redraw.
        MileNoConfig.show_work_board_grid = set_grid_on_off;
        PxUtil.log("setWorkGrid <" + MileNoConfig.show_work_board_grid);

        return;
    }

    private void toggleWorkMirror()
    {
        MileNoConfig.show_work_horizontal_mirror = MileNoConfig.show_work_horizontal_mirror == false;
        canvas_view.invalidate();

        return;
    }

    /**
     * History is cleared before the canvas is finished so no edit entry keeps a bitmap alive; the
     * gc call is only a hint.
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
        // Only the first permission's result is checked; when granted, the user is asked to repeat
        // the action, since the request interrupted it.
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
        task_act = TASK_ACT.SAVE_EXIT;
        BuildDataForWorkTask task = new BuildDataForWorkTask();
        task.execute(new String[] {null, null, null});
    }
    private String saveAndExitInBackground()
    {
        MileNoWorkClipboard.SaveResult status = MileNoWorkClipboard.saveNow(getApplicationContext());

        // The frame is offered to an animation directory whatever the save status, so it happens
        // even when saveNow failed or did nothing.
        if( ProjectDirList.current_dir != null )
        {
            if ( ProjectDirList.current_dir.is_ani() )
                ProjectDirList.current_dir.tryAddFrame(MileNoWorkClipboard.work_data, getApplicationContext());
        }

        switch(status)
        {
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

    /**
     * Chosen background action for BuildDataForWorkTask; it is set before the task starts and
     * reset to NONE when a save or delete fails.
     */
    public enum TASK_ACT
    {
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
    };
}
