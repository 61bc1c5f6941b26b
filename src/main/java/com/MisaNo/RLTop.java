/*
 * Runs the main screen, which lists the works of the current project as cards in a paged grid and
 * sends the bottom-bar buttons to creating, importing, opening, modifying, playing and exporting
 * works. onCreate records the live instance in static_cls, opens the thumbnail database and builds
 * the empty grid, then starts BuildWorkListUI, which loads project and work data off the UI thread
 * and fills the first page. Later pages of ITEM_PER_PAGE cards are appended through
 * ReBuildWorkListUI when the adapter reports that the end of the list was reached. Slow steps
 * (opening a work, delete, rename or save, restore, GIF encoding, animation preparation and
 * pro-state checks) run as AsyncTasks that show and hide one progress dialog held in
 * m_wait_progress_dlg. Several actions end by starting another activity and finishing this one,
 * and the static helpers reach the live instance through static_cls, so onCreate must have run
 * before they are called.
 */
package com.MisaNo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.config.ActionPointManager;
import com.config.BackToAct;
import com.config.Def;
import com.config.MileNoConfig;
import com.config.PxUtil;
import com.data.AnimateInst;
import com.data.ProjectDirList;
import com.data.MileNoWorkClipboard;
import com.data.MileNoWorkInst;
import com.data.MileNoWorkList;
import com.data.PxPallete;
import com.data.ThumbDB;
import com.data.WorkSum;
import com.gif.AnimatedGIFWriter;
import com.heatonhead.fingerart.pro.R;
import com.evtatia.tools.EtcUtil;
import com.evtatia.tools.FileUtil;
import com.mileno.EditCustomPalette;
import com.mileno.OtherAppsDlg;
import com.mileno.MileNoEditActivity;
import com.mileno.PxProgressDlg;
import com.mileno.PxWorkBoard;
import com.mileno.maintop.HelpDlg;
import com.mileno.maintop.NeedProDlg;
import com.mileno.maintop.OnHeadOptionDlg;
import com.mileno.maintop.PurchaseDlg;
import com.mileno.maintop.MileNoStartActivity;
import com.mileno.maintop.Rating;
import com.mileno.maintop.RefAD;
import com.mileno.maintop.RefIAP;

import google.play.iap.pack.GoogleIAP;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

// main top Activity
public class RLTop extends AppCompatActivity {
    public static String m_update_work_key = null;
    /**
     * Filled with the default display size in pixels each time onCreate runs, and null until the
     * first onCreate.
     */
    public static Point screen_size = null;
    // Constance
    public static final int ITEM_PER_PAGE = 12;
    /**
     * Passed to the ThumbDB constructor in onCreate as the database schema version.
     */
    public static final int m_thumb_db_version = 4;
    // Variables
    private static RLTop static_cls = null;
    RecyclerView m_work_prj_view;
    /**
     * Cards backing the adapter. createListUI only appends to this list and never clears it, so
     * each new page lands after the cards already shown; createEx replaces it with a fresh empty
     * list.
     */
    private List<ProjectCard> m_prj_list = null;
    private WorkCardAdapter m_adaptor = null;
    /**
     * Gallery image held between receiveResultForGallery and createNewWorkBoard. destoryGalleryBMP
     * recycles it when the size dialog is cancelled, when the chosen size is invalid, or once it
     * has been copied onto the board.
     */
    private Bitmap m_from_gallery_bmp = null;
    /**
     * Paging gate. It is false while a list build is pending, so the end-reached listener cannot
     * start a second page load; it turns true when BuildWorkListUI finishes loading or when
     * ReBuildWorkListUI has appended its page.
     */
    private boolean m_load_data_finished = false;
    /**
     * Single progress dialog shared by every background task; showProgBar replaces it and
     * dismissProgBar nulls it.
     */
    private PxProgressDlg m_wait_progress_dlg = null;
    /**
     * Thumbnail and summary cache keyed by a work's pref key, shared with the card adapter and
     * with the static helpers getWorkFromDB and insertWorkToDB.
     */
    private ThumbDB m_thumb_db = null;
    /**
     * Start index of the next page to append. The end-reached listener sets it, and
     * ReBuildWorkListUI resets it to -1 after consuming it.
     */
    private int m_list_target_position = -1;
    /**
     * True while a work is being opened, so selectCard ignores further taps. goWorkBoard clears it
     * again only when loading fails, because on success this screen is finished.
     */
    private boolean is_no_touch_state = false;

    /**
     * Returns the instance recorded by the most recent onCreate. When none exists yet it logs and
     * still returns null, so callers must be able to cope with null.
     */
    public static RLTop getStaticCls() {
        if(static_cls==null) { PxUtil.log("[FATAL ERROR & CHECK THIS] null !"); }
        return static_cls;
    }

    /**
     * Builds a new W_W by W_H board, copies any pending gallery image onto it, creates the work
     * data and palette for the chosen type, then leaves for the editor. THREE_BYTE_IMG gets a
     * 256-colour palette and ONE_BYTE_IMG a 16-colour one, both on a board cleared to white, which
     * also paints over any copied image. Any other type gets a true-colour palette and keeps the
     * board as created or as filled from the image.
     */
    public void createNewWorkBoard(Def.PROECT_TYPE ptype, String W_TITLE, int W_W, int W_H) {
        // A zero or negative width or height aborts the whole creation and only releases the
        // gallery image.
        if(W_W<=0 || W_H<=0) {destoryGalleryBMP();return;}
        MileNoConfig.SaveLastSize(getApplicationContext(), W_W, W_H);
        MileNoWorkList.resetAll();
        PaletteSelectDlg.is_open_now= true;
        // W_Board Basic Create
        PxWorkBoard.createWorkBoard(W_W, W_H);
        // W_Board BMP set
        if(m_from_gallery_bmp!=null) {
            // The image has to be copied before destoryGalleryBMP recycles it; after this
            // m_from_gallery_bmp is null.
            PxWorkBoard.bmpToWork(m_from_gallery_bmp);
            destoryGalleryBMP();
        }
        // WorkData Basic Create
        MileNoWorkClipboard.work_title= W_TITLE;
        MileNoWorkClipboard.createNewWorkData();
        // WorkData Full Create
        if(ptype== Def.PROECT_TYPE.THREE_BYTE_IMG) {
            // Reset Board to White
            PxWorkBoard.clearWorkBoardToColor(0xFFFFFFFF);
            // make Paletee data
            MileNoWorkClipboard.makePaletteToWorkData(PxPallete.TYPE.COLOR_256);
            // Uses the palette object made by makePaletteToWorkData on the previous line, so these
            // two calls keep this order.
            MileNoWorkClipboard.work_data.palette.makeDefaultPaletteColor();
        } else if(ptype==Def.PROECT_TYPE.ONE_BYTE_IMG) {
            // Reset Board to White
            PxWorkBoard.clearWorkBoardToColor(0xFFFFFFFF);
            // make Paletee data
            MileNoWorkClipboard.makePaletteToWorkData(PxPallete.TYPE.COLOR_16);
            MileNoWorkClipboard.work_data.palette.makeDefaultPaletteColor();
        } else {
            // make Paletee data
            MileNoWorkClipboard.makeTrueColorPalette();
        }
        // go paint board activity
        goEditActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.actiivity_normal_main);
        // Set first because the static helpers and the BuildWorkListUI task started below reach
        // this activity through static_cls.
        static_cls = this;

        is_no_touch_state = false;
        // Reset on every creation; createNewWorkBoard sets it true just before leaving for the
        // editor.
        PaletteSelectDlg.is_open_now = false;
        // Opens the thumbnail cache with m_thumb_db_version; BuildWorkListUI later updates its
        // columns before any list is loaded.
        m_thumb_db = new ThumbDB(getApplicationContext(), null, m_thumb_db_version);
        if(m_thumb_db==null) { PxUtil.log("[FAILED] Create SQL database for bitmap fail..."); }

        // Gives the clipboard work data an application context, which outlives this activity.
        MileNoWorkClipboard.m_context = getApplicationContext();
        // Current and previous page are both recorded as the main top page.
        BackToAct.setCurrentPage(getApplicationContext(),BackToAct.PAGE.MAIN_TOP_PAGE);
        BackToAct.setPrvPage(getApplicationContext(),BackToAct.PAGE.MAIN_TOP_PAGE );
        OtherAppsDlg.activity = this;

        // Paging stays blocked and the work list is emptied until BuildWorkListUI has reloaded
        // everything.
        m_load_data_finished = false;
        MileNoWorkList.resetAll();

        // Captured here into the static screen_size; createEx reads the display size again on its
        // own.
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        screen_size = new Point();
        defaultDisplay.getSize(screen_size);

        // createEx has to run before the task below, because the task's UI step calls
        // createListUI, which uses the m_adaptor made by createEx.
        createEx(savedInstanceState);
        // The three null arguments are the unused parameters of the task.
        new BuildWorkListUI().execute(null, null, null);

        Intent intent = getIntent();
        // When the launching intent carries ActID 888, the rating or other-apps prompt is deferred
        // until onWindowFocusChanged sees this state with focus.
        int checkID = intent.getIntExtra("ActID", -1);
        if(checkID==888) {
            _create_environment_state = EnvState.CheckRating;
        }

        // NEW BUTTON
        Button button_more = (Button)findViewById(R.id.navigation_mores);
        // All seven bottom-bar and menu buttons share one listener that dispatches on the view id.
        button_more.setOnClickListener(m_low_bar_btn_listener);
        // SELECT pic FROM gallery
        Button gal_button = (Button)findViewById(R.id.navigation_from_gel);
        gal_button.setOnClickListener(m_low_bar_btn_listener);
        Button new_button = (Button)findViewById(R.id.navigation_new);
        new_button.setOnClickListener(m_low_bar_btn_listener);

        Button create_prj_btn = (Button)findViewById(R.id.create_project_btn);
        create_prj_btn.setOnClickListener(m_low_bar_btn_listener);

        Button create_ani_btn = (Button)findViewById(R.id.create_ani_btn);
        create_ani_btn.setOnClickListener(m_low_bar_btn_listener);

        Button show_ani_play_btn = (Button)findViewById(R.id.show_ani_play_btn);
        show_ani_play_btn.setOnClickListener(m_low_bar_btn_listener);

        Button encode_gif_btn= (Button)findViewById(R.id.encode_gif_btn);
        encode_gif_btn.setOnClickListener(m_low_bar_btn_listener);

        setActionPointManager();
        // IAP prochecking
        MileNoConfig.PRO_STATE cur_state = MileNoConfig.GetThisProVersion(this);
        // A stored YES or NO is applied at once to the rewarded-video state; any other stored
        // state starts a background wait for the purchase check to finish before deciding.
        switch(cur_state) {
            case YES:
                refreshAppState(MileNoConfig.PRO_STATE.YES);
                break;
            case NO:
                refreshAppState(MileNoConfig.PRO_STATE.NO);
                break;
            default:
                InappWaitForCertificationTop ift = new InappWaitForCertificationTop();
                ift.execute(null, null, null);
                break;
        }
    }

    // bottom bar buttons
    View.OnClickListener m_low_bar_btn_listener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each listed id maps to one action; a click from any other view does nothing.
            switch(v.getId())
            {
                // open head option dialog
                case R.id.navigation_mores:
                    onHeadOptionDlg();
                    break;
                // select picture from file and make new work board to draw
                case R.id.navigation_from_gel:
                    getFromGalleryImg();
                    break;
                // create work board blank
                case R.id.navigation_new:
                    showNewWorkBoardDlg(true);
                    break;
                case R.id.create_project_btn:
                    showNewProjectDlg();
                    break;
                case R.id.create_ani_btn:
                    showNewAniDlg();
                    break;
                case R.id.show_ani_play_btn:
                    tryPlayAnimation();
                    break;
                case R.id.encode_gif_btn:
                    exportGifToGallery();
                    break;


            }
        }
    };

    private void showNewProjectPop() {
    }

    /**
     * Deferred work for when the window gains focus. CheckRating makes onWindowFocusChanged show
     * the rating or other-apps prompt once and then fall back to None.
     */
    private enum EnvState {
        None,
        CheckRating
    }
    private EnvState _create_environment_state= EnvState.None;

    /**
     * Sets up the card grid. An animation directory gets one column with the play and GIF menu
     * visible; any other directory gets two columns with that menu hidden. It then creates the
     * empty card list and adapter and installs the end-reached listener that drives paging.
     */
    protected void createEx(Bundle savedInstanceState) {
        RecyclerView rv = (RecyclerView) findViewById(R.id.recycle_view);
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        int thirdHeight = point.y / 2;

        // Views shown or hidden together with the animation mode; ids absent from the layout are
        // skipped by the null checks below.
        int[] ani_play_menu_ = { R.id.ani_play_menu_layout, R.id.ani_play_menu_layout, R.id.encode_gif_btn };

        int column_count = 2;
        if(ProjectDirList.justCheckCurrentDirIsAni(this)==true) {
            for (int idx = 0; idx < ani_play_menu_.length; idx++) {
                View vv = findViewById(ani_play_menu_[idx]);
                if (vv != null) { vv.setVisibility(View.VISIBLE); }
            }
            column_count = 1;
        } else {
            for (int idx = 0; idx < ani_play_menu_.length; idx++) {
                View vv = findViewById(ani_play_menu_[idx]);
                if (vv != null) { vv.setVisibility(View.INVISIBLE); }
            }
        }

        // column_count is 1 or 2 depending on the branch above.
        GridLayoutManager glm = new GridLayoutManager(this, column_count);
        rv.setLayoutManager(glm);

        m_prj_list = new ArrayList<>();

        m_adaptor = new WorkCardAdapter(m_prj_list, m_thumb_db);
        rv.setAdapter(m_adaptor);

        // load the next page when the list end is reached
        m_adaptor.setOnReachedEndListener(new OnReachedEndListener() {
            @Override
            public void onReached(int position) {
                // A next page loads only when a directory is loaded, no load is in flight and the
                // reached card is not the last work. With 20 works, reaching position 11 starts a
                // page at index 12, while reaching position 19 does nothing.
                if(ProjectDirList.current_dir==null) { return; }
                if(m_load_data_finished==false) { return;}
                if(position+1 < ProjectDirList.current_dir.m_work_list.size()) {
                    // Cleared before the task starts so repeated end callbacks during the load are
                    // ignored.
                    m_load_data_finished= false;
                    m_list_target_position = position + 1;
                    ReBuildWorkListUI tempTask = new ReBuildWorkListUI();
                    tempTask.execute(null, null, null);
                }
            }
        });
    }

    /**
     * Item animator that declines every animation: each animate method returns false, the run and
     * end methods do nothing and isRunning always reports false, so changes appear without motion.
     */
    public class CoordAniClass extends RecyclerView.ItemAnimator {

        @Override
        public boolean animateDisappearance(RecyclerView.ViewHolder viewHolder, ItemHolderInfo preLayoutInfo, ItemHolderInfo postLayoutInfo) {
            return false;
        }

        @Override
        public boolean animateAppearance(RecyclerView.ViewHolder viewHolder, ItemHolderInfo preLayoutInfo, ItemHolderInfo postLayoutInfo) {
            return false;
        }

        @Override
        public boolean animatePersistence(RecyclerView.ViewHolder viewHolder, ItemHolderInfo preLayoutInfo, ItemHolderInfo postLayoutInfo) {
            return false;
        }

        @Override
        public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, ItemHolderInfo preLayoutInfo, ItemHolderInfo postLayoutInfo) {
            return false;
        }

        @Override
        public void runPendingAnimations() {
        }

        @Override
        public void endAnimation(RecyclerView.ViewHolder item) {
        }

        @Override
        public void endAnimations() {
        }

        @Override
        public boolean isRunning() {
            return false;
        }
    }

//--------------------------------------------------------------------
    // back key asks to exit
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens an exit confirmation instead of leaving; every other key returns false
        // without calling super, so this method handles no other keys.
        if(keyCode== KeyEvent.KEYCODE_BACK){
            showExitDlg();
            return true;
        }
        return false;
    }

    /**
     * Confirming releases the purchase helper, finishes all activities of this task and exits the
     * process; the negative button only closes the dialog.
     */
    private void showExitDlg() {
        AlertDialog.Builder alert = new AlertDialog.Builder(RLTop.this);
        alert.setTitle("");
        alert.setMessage(getString(R.string.question_exit));
        alert.setPositiveButton(getString(R.string.answer_exit_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                GoogleIAP.destroyIAPHelper();
                EtcUtil.finishAffinity(RLTop.this);
                System.exit(0);
            }
        });
        alert.setNegativeButton(getString(R.string.answer_exit_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        alert.show();
    }

    // check rating once the window has focus
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus loss only logs the pending state; nothing is shown until focus returns.
        if(hasFocus==false) {
            PxUtil.log("---------------onWindowFocusChanged: No Focus, _create_environment_state("+_create_environment_state);
            return ;
        }

        // Also reached from BuildWorkListUI, which calls this with true after the first page is
        // built, so a pending prompt appears even when focus arrived before the load finished.
        if(_create_environment_state==EnvState.CheckRating)
        {
            // Reset before showing so the prompt appears once per creation, although focus is
            // gained many times.
            _create_environment_state= EnvState.None;

            ShowRotate_AD_and_Rating();
        }
    }

    /**
     * Gallery picks go to receiveResultForGallery; every other request code is handed to the
     * purchase handler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PxUtil.log("[RLTop-onActivityResult]"+requestCode+", resultCode : "+ resultCode);
        if(requestCode == REQCODE_GALLERY) {
            receiveResultForGallery(requestCode, resultCode, data);
        } else {
            RefIAP.ActivityResult(requestCode, resultCode, data);
        }
    }

    // set Project Name
    private void setProjectName() {
        // Reads ProjectDirList.current_dir without a null check; it is called from
        // BuildWorkListUI's onPostExecute, after the directory has been loaded.
        TextView tv = (TextView)findViewById(R.id.project_name_tv);
        tv.setText(ProjectDirList.current_dir.getName());
        RelativeLayout ani_icon= (RelativeLayout)findViewById(R.id.is_ani_icon_for_rltop);
        if(ani_icon!=null) {
            if(ProjectDirList.current_dir.is_ani()) {
                ani_icon.setVisibility(View.VISIBLE);
            } else {
                ani_icon.setVisibility(View.INVISIBLE);
            }
        }
    }

    //newbie_layout
    private void refreshNewbieLayout() {
        // Shows the newbie panel when no works exist and, if MileNoConfig.work_run_count is below
        // 1, also opens the new-board dialog; when any work exists the panel is hidden.
        RelativeLayout v = (RelativeLayout)findViewById(R.id.main_activity_newbie);
        if(v==null) { return; }
        if(MileNoWorkList.workInstCount()>0) {
            v.setVisibility(View.INVISIBLE);
        } else {
            v.setVisibility(View.VISIBLE);

            // With a work_run_count of 0 the size dialog opens at once; from 1 upward the empty
            // screen only shows the panel.
            if(MileNoConfig.work_run_count < 1) {
                showNewWorkBoardDlg(true);
            }
        }
    }

    // show prog bar - strptr
    private void setMsgProgBar(final String str_msg) {
        // Retitles the open progress dialog, or creates one when none is held. Both paths post to
        // the UI thread, which lets restoreData call this from its background loop.
        if(m_wait_progress_dlg==null) {
            showProgBar(str_msg);
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_wait_progress_dlg.setTitle(str_msg);
            }
        });
    }

    // show prog bar (creater dlg)
    private void showProgBar(final String str_msg) {
        // Replaces any existing dialog so m_wait_progress_dlg holds at most one, and creates none
        // while the activity is finishing, when a new window could not be shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RLTop.this.dismissProgBar();
                // The dialog is not cancelable, so it stays until a task's onPostExecute or
                // onCancelled dismisses it.
                if(isFinishing()==false) {
                    m_wait_progress_dlg = new PxProgressDlg(RLTop.this, str_msg);
                    m_wait_progress_dlg.setCancelable(false);
                    m_wait_progress_dlg.show();
                }
            }
        });
    }

    // hide prog bar -- & dismissProgBar
    private void hideProgBar() {
        dismissProgBar();
    }

    // dismiss progress (hide dlg)
    private void dismissProgBar() {
        // Once the field is null, further calls do nothing, which lets every task call hideProgBar
        // on both its success and cancel paths.
        if(m_wait_progress_dlg!=null) {
            m_wait_progress_dlg.dismiss();
            m_wait_progress_dlg = null;
        }
    }


    // show our other apps page
    private boolean showOurOtherPage() {
        // Always returns true. The dialog is cancelable only below Lollipop.
        OtherAppsDlg myRef = new OtherAppsDlg(RLTop.this);
        if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
            myRef.setCancelable(false);
        } else {
            myRef.setCancelable(true);
        }
        myRef.show();
        return true;
    }

    // show Rotate AD and Rating dlg
    private void ShowRotate_AD_and_Rating() {
        // WhatKindofShowTime picks the prompt: 1 shows the rating list, 0 shows the other-apps
        // page, and any other value shows nothing.
        switch(Rating.WhatKindofShowTime(this)) {
            case 1:
                Rating.ShowRatingListDlg(this, this);
                break;
            case 0:
                showOurOtherPage();
                break;
        }
    }


    // ---> start here <--- manually add to list
    private void createListUI() {
        // Builds the first page: up to ITEM_PER_PAGE cards from the start of the current
        // directory's work list, appended to m_prj_list. With 5 works it adds 5 cards and with 30
        // it adds 12; an empty list or a missing directory adds nothing and skips the adapter
        // refresh.
        if(m_prj_list==null) {
            m_prj_list = new ArrayList<>();
        }

        if(ProjectDirList.current_dir==null) {
            PxUtil.logError(">>>>>>>>>>>>>>>> ProjectDirList.createListUI is nulll...........");
            return; }
        int cnt = ProjectDirList.current_dir.m_work_list.size();
        if(cnt<=0) { return; }
        if(cnt>ITEM_PER_PAGE) { cnt = ITEM_PER_PAGE; }

        ProjectCard[] prjs = new ProjectCard[cnt];
        for(int idx=0;idx<prjs.length;idx++) {
            prjs[idx] = new ProjectCard(ProjectDirList.current_dir.m_work_list.get(idx));
            m_prj_list.add(prjs[idx]);
        }

        m_adaptor.notifyDataSetChanged();
    }

    /**
     * Appends the page that starts at index. With 30 works and index 12, 30 is above 24, so 12
     * cards (12 to 23) are added; with index 24, 30 is not above 36, so cnt becomes 30 - 24 = 6.
     * An index at or past the end adds nothing.
     */
    private void createListUI(int index) {
        if(ProjectDirList.current_dir==null) {
            PxUtil.logError(">>>>>>>>>>>>>>>> ProjectDirList.createListUI index   is nulll...........");
            return;
        }
        int work_inst_count = ProjectDirList.current_dir.m_work_list.size();
        if(work_inst_count<=index) { return; }
        int cnt= work_inst_count; // total item count
        if(cnt>(index+ITEM_PER_PAGE)) { cnt = ITEM_PER_PAGE; }
        else { // if index not align ITEM_PER_PAGE, this is last page,
            cnt= work_inst_count-index;
        }

        ProjectCard[] prjs = new ProjectCard[cnt];

        for(int idx=0;idx<prjs.length; idx++) {
            int cur_work_index= index + idx;
            // Stops early if the work list became shorter than the count computed above.
            if(cur_work_index>=ProjectDirList.current_dir.m_work_list.size()) { break; }

            MileNoWorkInst w = ProjectDirList.current_dir.m_work_list.get(cur_work_index);
            if(w==null) { PxUtil.log("w is null"); }

            prjs[idx] = new ProjectCard(ProjectDirList.current_dir.m_work_list.get(cur_work_index));
            if(prjs[idx]==null) { break; }

            m_prj_list.add(prjs[idx]);
        }

        if(m_adaptor==null) {
            PxUtil.logError("adpator ius mull");
            return;
        }

        m_adaptor.notifyDataSetChanged();
    }

    // select from user picture file
    // the file recieved by onActivityResult will be create new Improvised Project
    private final static int REQCODE_GALLERY = 1024;

    // go to other-program select bitmap file
    private void getFromGalleryImg() {
        // Closes any progress dialog, then opens a chooser for any image type. The pick comes back
        // through onActivityResult with request code 1024, the value of REQCODE_GALLERY.
        hideProgBar();
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(photoPickerIntent, getString(R.string.select_image)),1024);
    }

    /**
     * Loads the picked image and proposes a board size of at most 600 pixels on the longer side,
     * then opens the new-board dialog prefilled with the file name and that size.
     */
    private void receiveResultForGallery(int requestCode, int resultCode, Intent data) {
        if(requestCode!= REQCODE_GALLERY) return;
        // A cancelled pick returns silently; any other result that is not OK shows an error alert.
        if(resultCode != Activity.RESULT_OK) {
            if(resultCode != Activity.RESULT_CANCELED) {
                PxUtil.alertDlg(this, getString(R.string.fail_get_from_gallery_file), getString(R.string.confirm_is_ok_str_id));
            }
            return;
        }

        String file_name = "";
        try {
            // The hint title is the last path segment of the content URI string; for example, a
            // URI ending in /media/42 gives 42.
            String segments = data.getData().toString();
            String[] parts = segments.split("/");
            file_name = parts[parts.length - 1];
            m_from_gallery_bmp = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
        } catch (Exception e) {
            e.printStackTrace();
            PxUtil.alertDlg(this, e.toString(), getString(R.string.confirm_is_ok_str_id));
            return;
        }

        if(m_from_gallery_bmp==null) {
            PxUtil.alertDlg(this, getString(R.string.fail_get_from_gallery_file), getString(R.string.confirm_is_ok_str_id));
            return;
        }

        // scale the longer side down to the max range
        int need_chk_value= m_from_gallery_bmp.getWidth();
        // need_chk_value ends as the longer side of the image.
        if(need_chk_value<m_from_gallery_bmp.getHeight()) {
            need_chk_value= m_from_gallery_bmp.getHeight();
        }

        final float MAX_USER_RANGE= 600.0f;
        // The negative value marks no scaling, since only positive ratios are applied below.
        float modify_ratio= -111.0f;
        if(need_chk_value>MAX_USER_RANGE) {
            modify_ratio= MAX_USER_RANGE/((float)need_chk_value);
        }

        // A 1200x800 image gives ratio 0.5 and so 600x400, while a 500x300 image keeps 500x300.
        // The int casts truncate, so 1000x333 becomes 600x199 because 333 times 0.6 is 199.8.
        float cal_need = m_from_gallery_bmp.getWidth();
        if(modify_ratio>0.0f) {
            cal_need *= modify_ratio;
        }
        int W_SIZE= (int)cal_need;
        cal_need = m_from_gallery_bmp.getHeight();
        if(modify_ratio>0.0f) {
            cal_need *= modify_ratio;
        }
        int H_SIZE= (int)cal_need;
        RLNewDlg myRef = new RLNewDlg(this, false);
        myRef.setHint(file_name, W_SIZE, H_SIZE);
        // Cancelling drops the loaded image; confirming passes the chosen type, title and size to
        // createNewWorkBoard, which copies the image onto the board.
        myRef.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                destoryGalleryBMP();
            }
        });
        myRef.callback = new RLNewDlg.CALLBACK() {
            @Override
            public void OnFinishDlg(RLNewDlg.RET_V ret) {
                createNewWorkBoard(ret.project_type, ret.title, ret.w, ret.h);
            }
        };
        myRef.show();
    }

    /**
     * recycle frees the pixel memory, and the field is nulled so that later calls do nothing and
     * createNewWorkBoard no longer sees the image.
     */
    private void destoryGalleryBMP() {
        if(m_from_gallery_bmp==null) { return; }
        m_from_gallery_bmp.recycle();
        m_from_gallery_bmp= null;
    }

    // When You push TOP_BUTOTn New work board
    private void showNewWorkBoardDlg(boolean is_newbie_state) {
        // Same dialog and callbacks as the gallery path, without size hints; the cancel hook still
        // releases any leftover gallery image.
        RLNewDlg myRef = new RLNewDlg(this, is_newbie_state);
        myRef.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                destoryGalleryBMP();
            }
        });
        myRef.callback = new RLNewDlg.CALLBACK() {
            @Override
            public void OnFinishDlg(RLNewDlg.RET_V ret) {
                createNewWorkBoard(ret.project_type, ret.title, ret.w, ret.h);
            }
        };
        myRef.show();
    }

    /**
     * Returns the named folder under the shared Pictures directory. mkdirs also returns false when
     * the folder already exists, so the log line can fire on later calls, and the File is returned
     * either way.
     */
    public File getAlbumStorageDir(String albumName) {
        // Get the directory for the user's public pictures directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), albumName);
        if (!file.mkdirs())
        {
            PxUtil.log("Directory not created");
        }
        return file;
    }

    /**
     * Same as above, under this app's own external files Pictures directory.
     */
    public File getAlbumStorageDir(Context context, String albumName) {
        // Get the directory for the app's private pictures directory.
        File file = new File(context.getExternalFilesDir(
                Environment.DIRECTORY_PICTURES), albumName);
        if (!file.mkdirs())
        {
            PxUtil.log("Directory not created");
        }
        return file;
    }

    /* Check ext. storage state */
    public boolean isExternalStorageWritable()
    {
        // Writable only in the fully mounted state.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Readable in the mounted state and also in the read-only mounted state.
     */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    // go to normal editing activity
    private void goEditActivity() {
        // Closes the progress dialog before finishing so it does not outlive this window, then
        // replaces this screen with the editor.
        hideProgBar();
        Intent intent = new Intent(getApplicationContext(), MileNoEditActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Starts a fresh copy of this activity and finishes the current one, which reruns onCreate and
     * reloads every list; BackupRestoreRun uses it after a restore.
     */
    private void restartRLTop() {
        hideProgBar();
        Intent intent = new Intent(getApplicationContext(), RLTop.class);
        startActivity(intent);
        finish();
    }

    // go to Startmain layer
    private void goStartActivity() {
        // Releases the animation frame bitmaps of the current directory before leaving, then
        // returns to the start screen.
        if(ProjectDirList.current_dir!=null && ProjectDirList.current_dir.is_ani() && ProjectDirList.current_dir.ani_frame_inst!=null) {
            ProjectDirList.current_dir.ani_frame_inst.releaseBmps();
        }

        hideProgBar();
        Intent intent = new Intent(getApplicationContext(),MileNoStartActivity.class);
        // The start screen receives ActID 890 in its intent.
        intent.putExtra("ActID", 890);
        startActivity(intent);
        finish();
    }


    /**
     * Short taps open the work for drawing and long taps open the modify dialog. Taps are dropped
     * when no directory is loaded or while a work is being opened.
     */
    public void selectCard(int which_card, boolean is_long_touch) {
        if(ProjectDirList.current_dir==null) { return; }
        if(is_no_touch_state==true) { return; }

        // which_card indexes the current directory's work list directly, the same order in which
        // createListUI appended the cards.
        MileNoWorkInst selected_inst = ProjectDirList.current_dir.m_work_list.get(which_card);
        if(selected_inst==null) {
            PxUtil.alertDlg(this, getString(R.string.cannot_open_this_Work_str_id)+"(#0)", getString(R.string.confirm_is_ok_str_id));
            return;
        }

        if(is_long_touch) {
            showModifyDlg(selected_inst);
        } else {
            // go to painting layer
            openForDraw(selected_inst);
        }
    }

    /**
     * Loads the chosen work onto the board in the background with the progress dialog up, and
     * opens the editor only when goWorkBoard returns true.
     */
    private class GoWorkBoardAsyncTask extends AsyncTask<MileNoWorkInst, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgBar(getString(R.string.wait_for_data_loading));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideProgBar();
            if(result==true) {
                goEditActivity();
            }
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            hideProgBar();
        }

        @Override
        protected Boolean doInBackground(MileNoWorkInst ... w_inst) {
            return goWorkBoard(w_inst[0]);
        }
    }

    /**
     * Blocks card taps before the task starts, so a second tap cannot start a second load.
     */
    private void openForDraw(MileNoWorkInst w_inst) {
        is_no_touch_state= true;
        GoWorkBoardAsyncTask tempTask = new GoWorkBoardAsyncTask();
        tempTask.execute(w_inst, null, null);
    }

    // Go Action // dumpToWorkBoard from selected inst
    private boolean goWorkBoard(MileNoWorkInst w_inst) {
        // Runs on the background thread. A failed dump re-enables taps, shows an alert and returns
        // false, so the editor is not opened.
        if( MileNoWorkList.dumpToWorkBoard(static_cls, w_inst)==false ) {
            is_no_touch_state= false;
            PxUtil.alertDlg(this, getString(R.string.cannot_open_this_Work_str_id)+"(#1)"
                    , getString(R.string.confirm_is_ok_str_id));
            return false;
        }
        // go editing layer
        {
            // Thumb DB deleting for selected work, //db thumbnail is working as throw way object
            {
                // On success the work's thumbnail row is deleted from the database and its
                // in-memory summary is nulled before the editor opens.
                m_thumb_db.deleteWork(w_inst.pref_key);
                w_inst.m_work_sum = null;  // this work is in use, so must destroy to get copy of this work
            }
        }

        return true;
    }

    // settings option dialog
    private void onHeadOptionDlg() {
        // Opens the settings dialog, which receives this activity twice in its constructor.
        OnHeadOptionDlg myRef= new OnHeadOptionDlg(this, this);
        myRef.show();
    }


    /**
     * Thumbnail cache lookup for other classes, keyed by the work's pref key.
     */
    public WorkSum getWorkFromDB(String op_pref_key) {
        return m_thumb_db.getWork(op_pref_key);
    }

    /**
     * Stores a work summary together with its thumbnail bytes in the cache.
     */
    public void insertWorkToDB(WorkSum ws, byte[] thumb) {
        m_thumb_db.insertWork(ws, thumb);
    }

    /**
     * Static entry to the purchase dialog; it needs onCreate to have set static_cls.
     */
    public static void staticGetProversionGo() {
        static_cls.getProversionPage();
    }

    /**
     * Shown by BackupRestoreRun when restoreData finds no backup folder or cannot list it.
     */
    private void backupDataNoExist() {
        PxUtil.alertDlg(this, getString(R.string.no_restore_backup_data_str_id), getString(R.string.confirm_is_ok_str_id));
    }

    /**
     * Copies each regular file in the backup folder into shared preferences, with the file name as
     * key and the content as a UTF-8 string. A missing folder is created and reported as no data,
     * as is an unlistable one.
     */
    private boolean restoreData() {
        PxUtil.log(":restoreData: "+ PxUtil.getBackupDir());
        File backup_root_folder= new File(PxUtil.getBackupDir());
        if(backup_root_folder.exists()==false) {
            backup_root_folder.mkdirs();
            PxUtil.log("RLTop:restoreData  <backup data not exsist #0>");
            return false;
        }

        File[] backup_files= backup_root_folder.listFiles();
        if(backup_files==null) {
            PxUtil.log("RLTop:restoreData  <backup data not exsist #1>");
            return false;
        }

        // Subdirectories are skipped; a file that cannot be opened or read is logged and skipped,
        // and the loop goes on.
        for(int idx=0;idx<backup_files.length;idx++) {
            File nxt_bf= backup_files[idx];
            if(nxt_bf.isDirectory()) {
                PxUtil.log("RLTop:restoreData  <"+nxt_bf.getName()+"> is directory!");
                continue;
            }

            // The count includes directories in the total; for example the third entry of ten
            // shows 3/10.
            setMsgProgBar(getString(R.string.wait_for_data_loading)+" "+(idx+1)+"/"+backup_files.length);

            PxUtil.log("RLTop:restoreData  <try backup : "+nxt_bf.getName()+">");
            try {
                // file_data length cauculate
                FileInputStream fs = new FileInputStream(nxt_bf);
                // First pass counts the bytes one read at a time to size the buffer, and the
                // second stream then reads the file into it.
                int chk = 0;
                int bs = 0;
                while(true) {
                    bs = fs.read();
                    if(bs<0) break;
                    chk++;
                }
                fs.close();
                // file read data
                FileInputStream fs2= new FileInputStream(nxt_bf);
                byte[] w_data = new byte[chk];
                bs = fs2.read(w_data, 0, w_data.length);
                fs2.close();
                // Backup to shared preference
                saveBackupData(nxt_bf.getName(), w_data);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                PxUtil.log("RLTop:restoreData   FileNotFoundException:"+e.toString());
                continue;
            } catch (IOException e) {
                e.printStackTrace();
                PxUtil.log("RLTop:restoreData   IOException:"+e.toString());
                continue;
            }
        }
        // Returns true once the folder was listed, even when every file was skipped.
        return true;
    }

    // backup and restore
    private boolean saveBackupData(String work_name, byte[]data_bytes) {
        // Stores data_bytes, decoded as UTF-8, under work_name in the PXDOTWORK_ preferences file
        // and returns the commit result. An empty name, empty data or a decode that yields no text
        // returns false without writing.
        PxUtil.log("RLTop:saveBackupData  "+work_name+" : "+ data_bytes.length);
        if(work_name==null||work_name.length()<=0 || data_bytes==null||data_bytes.length<=0) {
            PxUtil.log("RLTop:saveBackupData  return false #0");
            return false;
        }

        String utf_str= null;
        try {
            utf_str= new String(data_bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            PxUtil.log("RLTop:saveBackupData convert byte array to string fail.. #1");
            e.printStackTrace();
        }
        if(utf_str==null||utf_str.length()<=0) {
            PxUtil.log("RLTop:saveBackupData  can't make json string.. #2");
            return false;
        }

        // commit writes synchronously and reports success, which suits this background caller that
        // waits for the result.
        SharedPreferences sp= getApplicationContext().getSharedPreferences("PXDOTWORK_", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(work_name, utf_str);
        return editor.commit();
    }

    /**
     * Runs restoreData off the UI thread. No backup data shows a notice, and a finished restore
     * restarts this screen so the restored works are loaded from preferences.
     */
    private class BackupRestoreRun extends AsyncTask<String, String, RestoreResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgBar(getString(R.string.wait_for_data_loading));
        }

        @Override
        protected void onPostExecute(RestoreResult result) {
            super.onPostExecute(result);
            hideProgBar();

            switch(result) {
                case NO_BACKUP_DATA:
                    backupDataNoExist();
                    break;
                case FINISHED:
                    restartRLTop();
                    break;
                default:
                    PxUtil.log("RLTop:result = " + result);
                    break;
            }

        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            hideProgBar();
        }

        @Override
        protected RestoreResult doInBackground(String... args) {
            if(restoreData()==false) return RestoreResult.NO_BACKUP_DATA;
            PxUtil.log("MileNoMainTop:finished doInBackground");
            return RestoreResult.FINISHED;
        }
    }

    /**
     * Outcome of a restore, read by BackupRestoreRun.onPostExecute; any other value is only
     * logged.
     */
    enum RestoreResult {
        FINISHED,
        NO_BACKUP_DATA
    }

    /**
     * Confirming opens the purchase dialog through the static instance.
     */
    private void needProversionDlg(String comment) {
        NeedProDlg myRef= new NeedProDlg(this, comment);
        myRef.callback = new NeedProDlg.CALLBACK() {
            @Override
            public void OnConfirm() {
                static_cls.getProversionPage();
            }
        };
        myRef.show();
    }

    /**
     * Opens the purchase dialog; its confirm callback does nothing here.
     */
    private void getProversionPage() {
        PurchaseDlg myRef= new PurchaseDlg(this, this);
        myRef.callback = new PurchaseDlg.CALLBACK() {
            @Override
            public void OnConfirm() {
            }
        };
        myRef.show();
        return;
    }

    // help page
    private void showHelpPage() {
        HelpDlg myRef = new HelpDlg(this);
        myRef.show();
    }
    /**
     * Static entry to the help dialog; it needs onCreate to have set static_cls.
     */
    public static void staticShowHelpPage() { static_cls.showHelpPage(); }

    /**
     * Waits in the background until the purchase handler stops processing, then reads the pro
     * state. YES applies it, NO applies it and offers the purchase dialog, and any other result
     * offers only an exit.
     */
    private class InappWaitForCertification extends AsyncTask<String, String, MileNoConfig.PRO_STATE> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PxUtil.log("InappWaitForCertification--onPreExecute");
            showProgBar(getString(R.string.wait_for_certification));
        }

        @Override
        protected void onPostExecute(MileNoConfig.PRO_STATE cur_state) {
            super.onPostExecute(cur_state);
            PxUtil.log("InappWaitForCertification--onPostExecute result: " + cur_state);
            hideProgBar();
            switch(cur_state) {
                case YES:
                    refreshAppState(cur_state);
                    break;
                case NO:
                    refreshAppState(cur_state);
                    needProversionDlg(getString(R.string.pro_data_but_inapp));
                    break;
                default:
                    showExitBecauseofCertificationDlg();
                    break;
            }
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            PxUtil.log("InappWaitForCertification--onCancelled");
            hideProgBar();
        }

        @Override
        protected MileNoConfig.PRO_STATE doInBackground(String... args) {
            // Loops until RefIAP no longer reports processing; the pro state is read only after
            // that.
            while(RefIAP.IsProcessing()==true) {}
            return MileNoConfig.GetThisProVersion( getBaseContext() );
        }
    }

    /**
     * Same wait as InappWaitForCertification, started from onCreate when no stored YES or NO
     * exists. NO only applies the state, and any other result shows a plain error notice instead
     * of the exit dialog.
     */
    private class InappWaitForCertificationTop extends AsyncTask<String, String, MileNoConfig.PRO_STATE> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PxUtil.log("InappWaitForCertificationTop--onPreExecute");
            showProgBar(getString(R.string.wait_for_certification));
        }

        @Override
        protected void onPostExecute(MileNoConfig.PRO_STATE cur_state) {
            super.onPostExecute(cur_state);
            PxUtil.log("InappWaitForCertificationTop--onPostExecute result: " + cur_state);
            hideProgBar();
            switch(cur_state) {
                case YES:
                    refreshAppState(cur_state);
                    break;
                case NO:
                    refreshAppState(cur_state);
                    break;
                default:
                    showFailedCertificationDlg();
                    break;
            }
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            PxUtil.log("InappWaitForCertificationTop--onCancelled");
            hideProgBar();
        }

        @Override
        protected MileNoConfig.PRO_STATE doInBackground(String... args) {
            // Loops until RefIAP no longer reports processing before the state is read.
            while(RefIAP.IsProcessing()==true) {}
            return MileNoConfig.GetThisProVersion( getBaseContext() );
        }
    }

    /**
     * Only informs; OK closes the dialog and the screen stays usable.
     */
    private void showFailedCertificationDlg() {
        AlertDialog.Builder alert = new AlertDialog.Builder(RLTop.this);
        alert.setTitle("");
        alert.setMessage(getString(R.string.error_for_certification));
        alert.setPositiveButton(getString(R.string.confirm_is_ok_str_id), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        alert.show();
    }

    /**
     * The only button exits the app the same way as the exit dialog: purchase helper released,
     * task finished, process ended.
     */
    private void showExitBecauseofCertificationDlg() {
        AlertDialog.Builder alert = new AlertDialog.Builder(RLTop.this);
        alert.setTitle("");
        alert.setMessage(getString(R.string.pro_pack1_certification_required));
        alert.setPositiveButton(getString(R.string.answer_exit_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                GoogleIAP.destroyIAPHelper();
                EtcUtil.finishAffinity(RLTop.this);
                System.exit(0);
            }
        });
        alert.show();
    }


    // refresh rewarded video ad by pro state
    private void refreshAppState(MileNoConfig.PRO_STATE app_state) {
        // Pro users lose the rewarded video and non-pro users get one created; any other state
        // changes nothing.
        switch(app_state) {
            case YES:
                RefAD.DestoryRewardedVideo(this);
                break;
            case NO:
                RefAD.CreateRewardedVideo(this);
                break;
            default:
                break;
        }
    }

    // AD - rewarded video
    @Override
    public void onResume() {
        // The rewarded video is resumed and paused together with this activity.
        RefAD.ResumeRewardedVideo(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        RefAD.PauseRewardedVideo(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // AD - rewarded video
        RefAD.DestoryRewardedVideo(this);

        // Closing the dialog here keeps it from outliving this activity's window.
        hideProgBar();

        super.onDestroy();
    }


    /**
     * Initial load. In the background it updates the thumbnail table, loads the project and work
     * lists, sorts the works, assigns them to projects and loads the current directory; an
     * animation directory also gets its frames linked and renumbered, its list ordered and its
     * data saved. The first page is then built on the UI thread, and onPostExecute updates the
     * newbie panel, the project name and a toast with the directory name.
     */
    private class BuildWorkListUI extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgBar(getString(R.string.wait_for_data_loading));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result!= null) {PxUtil.log("result = " + result);}
            hideProgBar();
            refreshNewbieLayout();
            setProjectName();
            Toast toast = Toast.makeText(getBaseContext(), ProjectDirList.current_dir.getName(), Toast.LENGTH_LONG);
            toast.show();
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            PxUtil.log("onCancelled");
            hideProgBar();
        }

        @Override
        protected String doInBackground(String... args) {

            // Runs before the lists load and before the adapter, which holds this database, is
            // filled.
            m_thumb_db.checkAndUpdateColumns(); //update db layout

            // These run in sequence: works are loaded and sorted before searchAllWorkBelongTo
            // assigns them, and only then is the current directory loaded.
            ProjectDirList.tryGetProjectList(RLTop.static_cls);
            MileNoWorkList.loadSumUpWorkInstExceptClipboard(RLTop.static_cls);
            MileNoWorkList.sortNow();
            ProjectDirList.searchAllWorkBelongTo();
            ProjectDirList.loadCurrentDir(getApplicationContext());
            if(ProjectDirList.current_dir!=null&&ProjectDirList.current_dir.is_ani()==true) {
                ProjectDirList.current_dir.linkTmpAniframeToWork();
                if(ProjectDirList.current_dir.ani_frame_inst!=null) {
                    ProjectDirList.current_dir.ani_frame_inst.arrangeFrameNumberByList();
                }
                ProjectDirList.current_dir.arrangeListForAnimation();
                ProjectDirList.current_dir.saveData(getApplicationContext());
            }

            // Set before the UI step so the end-reached listener can page as soon as the first
            // cards appear.
            m_load_data_finished = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createListUI();
                    // Calls the focus handler directly so a pending CheckRating prompt shows once
                    // the first page is in place, even if focus was gained before the load ended.
                    onWindowFocusChanged(true);
                }
            });

            return null;
        }
    }

    /**
     * Appends the page at m_list_target_position. All of the work is posted to the UI thread,
     * because the card list and the RecyclerView adapter may only change there; the background
     * step only schedules it.
     */
    private class ReBuildWorkListUI extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgBar(getString(R.string.wait_for_data_loading));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result!= null) {PxUtil.log("result = " + result);}
            hideProgBar();

            refreshNewbieLayout();
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            hideProgBar();
        }

        @Override
        protected String doInBackground(String... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createListUI(m_list_target_position);
                    m_list_target_position = -1;
                    m_adaptor.notifyDataSetChanged();
                    // Paging reopens only after the append, so the next end-reached call sees the
                    // new cards.
                    m_load_data_finished = true;// reload after prog list
                }
            });
            return null;
        }
    }

    /**
     * Chooses what BackgroundDoing does. It is set just before each task starts and read both for
     * the progress text and in doInBackground.
     */
    private enum BACKGROUND_TYPE {
        UNKNDOWN,
        DELETE,
        RENAME,
        MIGRATE, // move to other project
        SAVE_AND_NEW_START
    }
    /**
     * Shared by all modify flows; the delete flow resets it to UNKNDOWN until the user confirms.
     */
    private BACKGROUND_TYPE task_background_doing= BACKGROUND_TYPE.UNKNDOWN;

    // MODIFY TASK //
    private class BackgroundDoing extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress text follows the operation in task_background_doing; UNKNDOWN and
            // MIGRATE show no dialog.
            if(task_background_doing==BACKGROUND_TYPE.DELETE) {
                showProgBar(getString(R.string.work_modify_delete));
            } else if(task_background_doing==BACKGROUND_TYPE.RENAME) {
                showProgBar(getString(R.string.work_modify_rename));
            } else if(task_background_doing==BACKGROUND_TYPE.MIGRATE) {
                showProgBar(getString(R.string.work_modify_migrate));
            } else if(task_background_doing==BACKGROUND_TYPE.SAVE_AND_NEW_START) {
                showProgBar(getString(R.string.wait_for_data_saving));
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result!= null) {PxUtil.log("result = " + result);}
            hideProgBar();

            // Every run, whether its operation succeeded or not, ends by going to the start
            // screen.
            goStartActivity();
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            hideProgBar();
        }

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the target pref key, or the directory key for a save, and a rename also
            // carries the new title in params[1]. A null or empty key skips the work but still
            // goes to the start screen.
            if(params[0]!=null&&params[0].length()>0) {
                if(task_background_doing==BACKGROUND_TYPE.DELETE) {
                    deleteCurWorkInBackground(params[0]);
                } else if(task_background_doing==BACKGROUND_TYPE.RENAME) {
                    reNameWorkInBackground(params[0], params[1]);
                } else if(task_background_doing==BACKGROUND_TYPE.MIGRATE) {
                } else if(task_background_doing==BACKGROUND_TYPE.SAVE_AND_NEW_START) {
                    saveProjectInBackground();
                }
            }
            return null;
        }
    }

    // pref key of the work to modify
    private String modify_target_prefkey = null;

    /**
     * Animation directories use the animation variant of the modify dialog, which also offers
     * save-and-new-start.
     */
    private void showModifyDlg(MileNoWorkInst selected_inst) {
        if( ProjectDirList.current_dir!=null&& ProjectDirList.current_dir.is_ani()) {
            showAniWorkModifyDlg(selected_inst);
        } else {
            showWorkModifyDlg(selected_inst);
        }
    }

    /**
     * Handles the chosen modification: delete asks for confirmation first, title opens the rename
     * input, migrate moves to the project list, and open-draw finds the work by key and opens it.
     */
    private void showWorkModifyDlg(MileNoWorkInst selected_inst) {
        WorkModifyDlg myRef = new WorkModifyDlg(RLTop.this, selected_inst);
        myRef.callback= new WorkModifyDlg.CALLBACK() {
            @Override
            public void OnFinishDlg(WorkModifyDlg.RET_V ret) {
                if(ret.modify_type== WorkModifyDlg.MODIFY_TYPE.DELETE) {
                    // The type is reset and the key kept in a field so the confirmation button can
                    // start the task later.
                    task_background_doing = BACKGROUND_TYPE.UNKNDOWN;
                    modify_target_prefkey = ret.target_prefkey;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder alert = new AlertDialog.Builder(RLTop.this);
                            alert.setTitle(getString(R.string.delete_this_image));
                            // The confirmation dialog is not cancelable; its positive button only
                            // closes it, and deletion is on the negative button.
                            alert.setMessage(getString(R.string.delete_confirm_str_id))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.cancel_msg_str_id), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which){}
                                    })
                                    .setNegativeButton(getString(R.string.goto_trash_clipwork), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which){
                                            // The type is set only on confirmation, right before
                                            // the new task reads it.
                                            task_background_doing = BACKGROUND_TYPE.DELETE;
                                            BackgroundDoing tempTask = new BackgroundDoing();
                                            tempTask.execute(modify_target_prefkey, null, null);
                                        }
                                    });
                            alert.show();
                        }
                    });
                } else if(ret.modify_type== WorkModifyDlg.MODIFY_TYPE.TITLE) {
                    showRenameInputPop(ret.target_prefkey);
                } else if(ret.modify_type== WorkModifyDlg.MODIFY_TYPE.MIGRATE) {
                    migrateWork(ret.target_prefkey);
                } else if(ret.modify_type== WorkModifyDlg.MODIFY_TYPE.OPEN_DRAW) {
                    // Looks the work up again by the returned key instead of using selected_inst;
                    // a key that matches no work is only logged.
                    MileNoWorkInst w= MileNoWorkList.searchByPrefKey(ret.target_prefkey);
                    if(w==null) { PxUtil.logError("try open as draw :: Can't search "+ret.target_prefkey); }
                    else { openForDraw(w); }
                }
            }
        };

        myRef.show();
    }

    /**
     * Same flow as showWorkModifyDlg, with the added SAVE_AND_NEW_START choice.
     */
    private void showAniWorkModifyDlg(MileNoWorkInst selected_inst) {
        AniWorkModifyDlg myRef = new AniWorkModifyDlg(RLTop.this, selected_inst);
        myRef.callback= new AniWorkModifyDlg.CALLBACK() {
            @Override
            public void OnFinishDlg(AniWorkModifyDlg.RET_V ret) {
                if(ret.ret_type== AniWorkModifyDlg.RET_TYPE.DELETE) {
                    task_background_doing = BACKGROUND_TYPE.UNKNDOWN;
                    modify_target_prefkey = ret.target_prefkey;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder alert = new AlertDialog.Builder(RLTop.this);
                            alert.setTitle(getString(R.string.delete_this_image));
                            alert.setMessage(getString(R.string.delete_confirm_str_id))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.cancel_msg_str_id), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which){}
                                    })
                                    .setNegativeButton(getString(R.string.goto_trash_clipwork), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which){
                                            task_background_doing = BACKGROUND_TYPE.DELETE;
                                            BackgroundDoing tempTask = new BackgroundDoing();
                                            tempTask.execute(modify_target_prefkey, null, null);
                                        }
                                    });
                            alert.show();
                        }
                    });
                } else if(ret.ret_type== AniWorkModifyDlg.RET_TYPE.TITLE) {
                    showRenameInputPop(ret.target_prefkey);
                } else if(ret.ret_type== AniWorkModifyDlg.RET_TYPE.MIGRATE) {
                    migrateWork(ret.target_prefkey);
                } else if(ret.ret_type== AniWorkModifyDlg.RET_TYPE.SAVE_AND_NEW_START) {
                    saveAndNewStart();
                } else if(ret.ret_type== AniWorkModifyDlg.RET_TYPE.OPEN_DRAW) {
                    MileNoWorkInst w= MileNoWorkList.searchByPrefKey(ret.target_prefkey);
                    if(w==null) { PxUtil.logError("try open as draw :: Can't search "+ret.target_prefkey); }
                    else { openForDraw(w); }
                }
            }
        };

        myRef.show();
    }

    /**
     * Saves the current directory's data in the background and then goes to the start screen, as
     * every BackgroundDoing run does.
     */
    private void saveAndNewStart() {
        if( ProjectDirList.current_dir==null) { return; }

        task_background_doing = BACKGROUND_TYPE.SAVE_AND_NEW_START;
        BackgroundDoing tempTask = new BackgroundDoing();
        // The directory key fills params[0], which doInBackground requires to be non-empty before
        // it saves.
        tempTask.execute(ProjectDirList.current_dir.getPrefKey(), null, null);
    }

    // delete work
    private boolean deleteCurWorkInBackground(String del_pref_key) {
        // Returns false when the key matches no work, and otherwise true only when deleteInst
        // reports Success.
        MileNoWorkInst w = MileNoWorkList.searchByPrefKey(del_pref_key);
        if (w == null) {
            PxUtil.log("       :: No Delete TARGET '" + del_pref_key + "'");
            return false;
        }

        // delete custom palette
        if(w.isIndexColor()==false) {
            // Works that are not index-colour also have a custom palette stored under their pref
            // key, which is deleted before the work itself.
            EditCustomPalette e = new EditCustomPalette(this);
            e.deleteData(getApplicationContext(), w.pref_key);
        }

        return w.deleteInst(this) == MileNoWorkInst.State.Success;
    }

    // rename inst
    private MileNoWorkInst target_rename_work_inst = null;

    private boolean showRenameInputPop(String target_key) {
        // Kept in a field for the dialog callback. A null result, when the key matches no work,
        // returns false and shows no dialog.
        target_rename_work_inst = MileNoWorkList.searchByPrefKey(target_key);
        if(target_rename_work_inst ==null) {
            PxUtil.log("       :: No rename TARGET '" + target_key + "'");
            return false;
        }

        CreateProjectDlg myRef = new CreateProjectDlg(RLTop.this, CreateProjectDlg.PURPOSE.RENAME_WORK, target_rename_work_inst.title_name);
        myRef.callback = new CreateProjectDlg.CALLBACK() {
            @Override
            public void OnFinishDlg(CreateProjectDlg.RET_V ret) {
                if(ret.is_cancel==false) {
                    PxUtil.log("try RENAME :: '" + target_rename_work_inst.title_name + "' to '" + ret.title+"'");
                    if(target_rename_work_inst ==null) {
                        PxUtil.log("can't search Target work");
                        Toast toast = Toast.makeText(getBaseContext(), "Can't search Target work", Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }

                    // A rename task starts only for a non-empty new title that differs from the
                    // current one, or when the current title is empty; an identical title is only
                    // logged.
                    if(ret.title!=null&&ret.title.length()>0) {
                        if(target_rename_work_inst.title_name==null||target_rename_work_inst.title_name.length()<=0 || target_rename_work_inst.title_name.equals(ret.title)==false) {
                            task_background_doing = BACKGROUND_TYPE.RENAME;
                            BackgroundDoing tempTask = new BackgroundDoing();
                            tempTask.execute(target_rename_work_inst.pref_key, ret.title, null);
                        } else {
                            PxUtil.log("SAME TITLE");
                            return;
                        }

                    }
                }
            }
        };
        myRef.show();

        return true;
    }

    private boolean reNameWorkInBackground(String rename_work_key, String trim_new_title) {
        // Loads the work's saved JSON, rewrites it with the new title and saves it, then releases
        // the parsed JSON and deletes the work's thumbnail row.
        MileNoWorkInst w = MileNoWorkList.searchByPrefKey(rename_work_key);
        if (w == null) {
            PxUtil.log("       :: No rename TARGET '" + rename_work_key + "'");
            return false;
        }

        // Load or parse failures are logged and shown as a toast, posted from this background
        // thread by showToastOnUiThread.
        if( w.loadJson(this, w.pref_key)==false ) {
            String err_msg= "Can't load SAVEDATA...'" + w.title_name + "', '" + w.pref_key + "'";
            PxUtil.logError(err_msg);
            PxUtil.showToastOnUiThread(this, err_msg);
            return false;
        }

        if( w.jsonParse_RenameAndSave(this, trim_new_title)==false ) {
            String err_msg= "Can't Parsing...'" + w.title_name + "', '" + w.pref_key + "'";
            PxUtil.logError(err_msg);
            PxUtil.showToastOnUiThread(this, err_msg);
            return false;
        }

        // clear json memory data
        w.m_try_json = null;

        // delete thumb data - > recreate after
        m_thumb_db.deleteWork(w.pref_key);
        return false;
    }

    // save Project Data In Background
    private boolean saveProjectInBackground() {
        // Without a current directory nothing is saved.
        if( ProjectDirList.current_dir==null) { return false; }

        ProjectDirList.current_dir.saveData(getApplicationContext());

        return  true;
    }

    // move to other project
    private void migrateWork(String migrate_work_pref_key) {
        // Hands the target key to ProjectListActivity through static fields, which are set before
        // it starts, then closes this screen.
        ProjectListActivity.action_type = ProjectListActivity.ACTION_TYPE.MIGRATE_WORK;
        ProjectListActivity.target_prefkey = migrate_work_pref_key;
        Intent intent = new Intent(getApplicationContext(),ProjectListActivity.class);
        startActivity(intent);
        finish();
        return;
    }


    // new project_lst to create project
    private void showNewProjectDlg() {
        // Opens the project list in normal mode with no target key and IS_ANI set to false, then
        // closes this screen.
        ProjectListActivity.action_type = ProjectListActivity.ACTION_TYPE.NORMAL_PROJECT;
        ProjectListActivity.target_prefkey = null;
        Intent intent = new Intent(getApplicationContext(),ProjectListActivity.class);
        intent.putExtra("IS_ANI", false);
        startActivity(intent);
        finish();
        return;
    }

    // new animation project_lst to create animation project
    private void showNewAniDlg() {
        showNewProjectDlg();
    }

    // ------ Action Point
    private ActionPointManager _ap_manager= null;
    /**
     * Reuses the process-wide manager if one exists; otherwise it creates one, publishes it in
     * ActionPointManager.static_this and loads it from disk, so the disk load happens only for a
     * new manager.
     */
    void setActionPointManager() {
        _ap_manager= ActionPointManager.static_this;
        if(_ap_manager==null) {
            _ap_manager= new ActionPointManager();
            ActionPointManager.static_this= _ap_manager;
            _ap_manager.LoadDisk(this);
        }
    }

    /**
     * Credits the reward through the live instance's action point manager, which
     * setActionPointManager prepared in onCreate.
     */
    public static void staticEarnRewardVideo(int id) {
        static_cls.earnRewardedVideo();
    }


    private void earnRewardedVideo() {
        _ap_manager.Earn_SaveRewardAP(this);
    }

    private boolean showAniDlg() {
        AnimationPlayDlg myRef = new AnimationPlayDlg(this);
        myRef.show();
        return true;
    }
    /**
     * Result of the last makeAniBmp, written in PrepareAniPlay's background step and read in its
     * onPostExecute.
     */
    private boolean _ready_for_ani_play= false;
    /**
     * Returns true only for an animation directory with at least one frame, after getBmps has been
     * called to prepare the frame bitmaps; every other case returns false without touching frames.
     */
    private boolean makeAniBmp() {
        if(ProjectDirList.current_dir!=null
                &&ProjectDirList.current_dir.is_ani()==true
                &&ProjectDirList.current_dir.ani_frame_inst!=null)
        {
            AnimateInst ani_frame_inst = ProjectDirList.current_dir.ani_frame_inst;
            if(ani_frame_inst.frameCount()<=0) { return false; }
            ani_frame_inst.getBmps();
            return true;
        } else {
            return false;
        }
    }

    // ================================== Export GIF
    private void exportGifToGallery() {
        // Returns at once when storage permission is not granted; onRequestPermissionsResult later
        // tells the user to retry or that permission is needed.
        if(PxUtil.IsStoragePermissionGranted(this)==false) { return; }

        if(ProjectDirList.current_dir==null||ProjectDirList.current_dir.is_ani()==false) {
            PxUtil.logError("Export gif fail. because directory is not for animation");
            return;
        }

        // The dialog opens only when the animation has frames; a confirmed non-empty title becomes
        // the GIF file's base name for makeAniGifTask.
        if(ProjectDirList.current_dir!=null
                &&ProjectDirList.current_dir.is_ani()==true
                &&ProjectDirList.current_dir.ani_frame_inst!=null
                &&ProjectDirList.current_dir.ani_frame_inst.frameCount()>0)
        {
            ExportGifDlg myRef = new ExportGifDlg(this, ProjectDirList.current_dir.getName());
            myRef.callback= new ExportGifDlg.CALLBACK() {
                @Override
                public void OnFinishDlg(ExportGifDlg.RET_V ret) {
                    if(ret.title!=null&&ret.title.length()>0) {
                        makeAniGifTask tempTask = new makeAniGifTask();
                        tempTask.execute(ret.title, null, null);
                    }
                }
            };
            myRef.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked: granted asks the user to retry the action, and denied
        // or empty results explain that permission is needed.
        if (grantResults.length>0&&grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            PxUtil.alertDlg(static_cls,  getString(R.string.need_retry), getString(R.string.confirm_is_ok_str_id));
        } else {
            PxUtil.alertDlg(static_cls,  getString(R.string.need_permission), getString(R.string.confirm_is_ok_str_id));
        }
    }

    /**
     * Message from the last encodeGif, shown by makeAniGifTask after its background step.
     */
    private String _encode_result_desc= null;
    /**
     * Writes the frames, in index order, into one GIF named fileBaseName.gif in a png folder under
     * external storage. On success the file is announced to the gallery; any exception stores a
     * failure text with the exception instead.
     */
    private void encodeGif(String fileBaseName) {
        AnimateInst ani_frame_inst = ProjectDirList.current_dir.ani_frame_inst;
        if( ani_frame_inst==null||ani_frame_inst.frameCount()<=0) {
            _encode_result_desc= "Can't find frame informations";
            return;
        }

        // The folder is created when missing before the output stream opens.
        String dir_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PixelArtPaintPro/png";
        File dir = new File(dir_path);

        if(!dir.exists()) {
            dir.mkdirs();
            PxUtil.log("[INFO] make dir > "+ dir_path);
        }

        String final_path= dir_path+"/"+fileBaseName+".gif";
        File final_file = new File( final_path );
        AnimatedGIFWriter writer = new AnimatedGIFWriter(true);
        try {
            FileOutputStream os = new FileOutputStream(final_file);
            writer.prepareForWrite(os, -1, -1);

            // Frame add
            for(int idx=0;idx< ani_frame_inst.frameCount();idx++) {
                AnimateInst.Frame f= ani_frame_inst.getFrame(idx);
                if(f==null) { continue; }
                // A frame whose bitmap is missing or recycled is reloaded from its work by pref
                // key; a frame that still has no usable bitmap is logged and skipped.
                if(f.bmp==null||f.bmp.isRecycled()) {
                    f.bmp = MileNoWorkList.getOnlyWorkInstBitmap(f.ptr_work_inst.pref_key);
                    if(f.bmp==null||f.bmp.isRecycled()) {
                        PxUtil.logError("create GIF bitmap fail '"+idx+" frame");
                        continue;
                    }
                }
                // delay_to_next_frame is multiplied by 1000 and truncated, so 0.25 gives 250 and
                // 0.0333 gives 33.
                writer.writeFrame(os, f.bmp, (int)(f.delay_to_next_frame*1000.0f));
            }

            writer.finishWrite(os);
            _encode_result_desc= ""+getString(R.string.save_success);

            // Runs after finishWrite, so the gallery sees the completed file.
            FileUtil.refreshGallery(RLTop.this, final_file);
        } catch(Exception e) {
            e.printStackTrace();
            _encode_result_desc= getString(R.string.fail_notice_str_id)+"\n"+e.toString();
            PxUtil.logError(_encode_result_desc);
            return;
        }
    }

    /**
     * Runs encodeGif off the UI thread for a non-empty base name, then closes the progress dialog
     * and shows _encode_result_desc in an alert.
     */
    private class makeAniGifTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgBar(getString(R.string.wait_for_export_to_gallery_str));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideProgBar();
            PxUtil.alertDlg(static_cls, _encode_result_desc, getString(R.string.confirm_is_ok_str_id));
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            hideProgBar();
        }

        @Override
        protected String doInBackground(String... params) {
            if(params[0]!=null&&params[0].length()>0) {
                encodeGif(params[0]);
            }
            return null;
        }
    }

    /**
     * Starts preparation only for an animation directory with at least one frame; otherwise
     * nothing happens.
     */
    private void tryPlayAnimation() {
        if(ProjectDirList.current_dir!=null
                &&ProjectDirList.current_dir.is_ani()==true
                &&ProjectDirList.current_dir.ani_frame_inst!=null
                &&ProjectDirList.current_dir.ani_frame_inst.frameCount()>0)
        {
            PrepareAniPlay tempTask = new PrepareAniPlay();
            tempTask.execute(null, null, null);
        }
    }

    /**
     * Prepares the frame bitmaps in the background and opens the play dialog only if makeAniBmp
     * succeeded.
     */
    private class PrepareAniPlay extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgBar(getString(R.string.prepare_str));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideProgBar();
            if(_ready_for_ani_play==true) {
                showAniDlg();
            }
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            hideProgBar();
        }

        @Override
        protected String doInBackground(String... params) {
            // Cleared first so a run that ends early never reuses an earlier true.
            _ready_for_ani_play= false;
            _ready_for_ani_play= makeAniBmp();
            return null;
        }
    }

}
