/*
 * Lists the user's project folders in a paged single-column list and handles picking, creating,
 * renaming and deleting folders, and moving one work into a folder. onCreate builds a RecyclerView
 * whose adapter shares m_prj_list, then BuildProjectListUI sorts ProjectDirList and adds the first
 * page; later pages are appended when the adapter reports the end of the list. The static
 * action_type decides the mode: NORMAL_PROJECT shows the create and exit tools, and MIGRATE_WORK
 * shows only a message bar and turns a folder tap into a move of the work keyed by target_prefkey.
 * Most folder operations require the pro state and otherwise open NeedProDlg. Changes to stored
 * data run in BackgroundDoNow and end by restarting through MileNoStartActivity, while opening or
 * creating a folder finishes by starting RLTop.
 */
package com.MisaNo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.config.BackToAct;
import com.config.Def;
import com.config.MileNoConfig;
import com.config.PxUtil;
import com.data.ProjectDirInst;
import com.data.ProjectDirList;
import com.data.MileNoWorkInst;
import com.data.MileNoWorkList;
import com.data.ThumbDB;
import com.heatonhead.fingerart.pro.R;
import com.mileno.PxProgressDlg;
import com.mileno.maintop.NeedProDlg;
import com.mileno.maintop.PurchaseDlg;
import com.mileno.maintop.MileNoStartActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * setCurrentDirectory and showDirectoryPop take a position into ProjectDirList, the same index
 * used to build the cards, so card order must match ProjectDirList order as sorted at load time.
 */
public class ProjectListActivity extends Activity {
    /**
     * Set to the live instance in onCreate; getStaticCls only logs when none exists yet and then
     * returns null.
     */
    private static ProjectListActivity static_cls = null;
    /**
     * Filled from the default display in every onCreate; it stays null until the first one runs.
     */
    public static Point screen_size = null;
    /**
     * Page size for both list builders: the first load adds up to 12 cards, and each end-of-list
     * load appends up to 12 more.
     */
    public static final int ITEM_PER_PAGE = 12;

    /**
     * This class only reads action_type, so it must be set before launch, and it stays set for
     * later launches.
     */
    public static enum ACTION_TYPE { NORMAL_PROJECT, MIGRATE_WORK }
    /**
     * Result kind left in ret_type: NONE after back or exit, NEW after a folder was created, and
     * DIR after an existing folder was opened.
     */
    public enum RET_TYPE { NONE, NEW, DIR }
    public static RET_TYPE ret_type = RET_TYPE.NONE;
    public static String ret_dir_name = null;
    public static ACTION_TYPE action_type = ACTION_TYPE.NORMAL_PROJECT;
    /**
     * Preference key of the work being moved in MIGRATE_WORK mode; setCurrentDirectory passes it
     * as the first BackgroundDoNow argument, and migrateWorkInBackground requires it to be
     * non-empty.
     */
    public static String target_prefkey = null;

    /**
     * Backing list shared by reference with the adapter, so cards are added here and then
     * announced with notifyDataSetChanged; it only grows while the activity lives.
     */
    private List<ProjectCard> m_prj_list        = null;
    private ProjectCardAdapter m_adaptor        = null;
    private ThumbDB    m_thumb_db               = null;
    private PxProgressDlg   m_wait_progress_dlg = null;
    /**
     * Guards against overlapping page loads: the end-of-list listener clears it before starting
     * ReBuildProjectListUI, and the posted runnable sets it again once the page is appended.
     */
    private boolean m_load_data_finished        = false;
    /**
     * Start index for the next page, handed from the end-of-list listener to ReBuildProjectListUI
     * and reset to -1 once it is used.
     */
    private int m_list_target_position          = -1;
    /**
     * When true, setCurrentDirectory and showDirectoryPop ignore taps; it is reset to false in
     * onCreate and whenever the pro check fails.
     */
    private boolean is_no_touch_state           = false;

    private boolean is_ani_dir = false;

    /**
     * Gives other classes the running instance; the pro dialog callback also reaches it through
     * static_cls rather than this.
     */
    public static ProjectListActivity getStaticCls() {
        if( static_cls== null ) { PxUtil.log("[FATAL ERROR & CHECK THIS] null !"); }
        return static_cls;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        is_no_touch_state = false;
		setContentView(R.layout.top_project_dlg_layout);
        // Clears the result left by an earlier visit before anything here can set a new one.
        ret_type = RET_TYPE.NONE;
        ret_dir_name = null;
        // Published before the loaders and dialogs start, so callbacks that reach the activity
        // through static_cls see this instance.
        static_cls = this;
        m_thumb_db = new ThumbDB(getApplicationContext(), null, 4);
        if(m_thumb_db == null) {
            PxUtil.log("[FAILED] Create SQL database for bitmap fail...");
        }

        Intent intent = getIntent();
        // IS_ANI is optional; without it is_ani_dir is false.
        if(intent.hasExtra("IS_ANI")) {
            Bundle __b = intent.getExtras();
            is_ani_dir = __b.getBoolean("IS_ANI");
        }
        else {
            is_ani_dir = false;
        }

        Display display = getWindowManager().getDefaultDisplay();
        screen_size = new Point();
        display.getSize(screen_size);
        // createEx must run before BuildProjectListUI, because the loader's UI runnable adds cards
        // to m_prj_list and calls m_adaptor, both created there.
        createEx(savedInstanceState);
        new BuildProjectListUI().execute(null, null, null);

        final View msg_bar  = findViewById(R.id.list_dlg_low_bottom_messagebar);
        final View tool_layout  = findViewById(R.id.list_dlg_low_bottom_tool_ly);

        // Normal mode hides the message bar and wires exit and the two create buttons; every other
        // mode hides the tool bar, and only MIGRATE_WORK gets its message text and exit button.
        if(action_type == ACTION_TYPE.NORMAL_PROJECT) {
            msg_bar.setVisibility(View.INVISIBLE);

            Button btn = (Button)findViewById(R.id.top_prjdlg_exit_btn);
            btn.setOnClickListener(m_low_bar_btn_listener);
            btn = (Button)findViewById(R.id.top_prj_create_btn);
            btn.setOnClickListener(m_low_bar_btn_listener);
            btn = (Button)findViewById(R.id.top_ani_create_btn);
            btn.setOnClickListener(m_low_bar_btn_listener);

            final View migrate_btns = findViewById(R.id.list_dlg_low_bottom_messagebar);
        }
        else {
            tool_layout.setVisibility(View.INVISIBLE);

            TextView lowmessage_tv = (TextView)findViewById(R.id.lowmessage_tv);

            if(action_type == ACTION_TYPE.MIGRATE_WORK) {
                // The message text is set only when that view exists in the layout.
                if(lowmessage_tv != null)
                    lowmessage_tv.setText(getString(R.string.work_modify_migrate));

                Button btn = (Button) findViewById(R.id.no_migrate_prjdlg_exit_btn);
                btn.setOnClickListener(m_low_bar_btn_listener);
            }
        }

        // Records this screen as both the current and the previous page in BackToAct on every
        // create.
        BackToAct.setCurrentPage(getApplicationContext(), BackToAct.PAGE.PROJECT_DIR_PAGE );
        BackToAct.setPrvPage(getApplicationContext(), BackToAct.PAGE.PROJECT_DIR_PAGE );
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the exit buttons and is consumed; any other key returns false without
        // calling the superclass handler.
        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
            backToTop();
            return true;
        }
        return false;
    }

    /**
     * Shared by all bar buttons and switched on view id; both exit ids lead to backToTop.
     */
    View.OnClickListener m_low_bar_btn_listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch(v.getId()) {
            case R.id.top_prjdlg_exit_btn:
            case R.id.no_migrate_prjdlg_exit_btn:
                backToTop();
                break;
            case R.id.top_prj_create_btn:
                createNewProject();
                break;
            case R.id.top_ani_create_btn:
                createNewAni();
                break;
            }
        }
    };

    /**
     * Returns with no result: ret_type is NONE, RLTop is started, and this activity finishes so it
     * does not stay behind RLTop.
     */
    private void backToTop() {
        ret_type = RET_TYPE.NONE;
        Intent intent = new Intent(ProjectListActivity.this, RLTop.class);
        startActivity(intent);
        finish();
    }

    private void createNewAni() {
        // Without PRO_STATE.YES the create dialog is never shown, and the user gets NeedProDlg
        // instead.
        if( MileNoConfig.GetThisProVersion(getBaseContext()) != MileNoConfig.PRO_STATE.YES ) {
            needProversionDlg( getString(R.string.project_create) );
            return;
        }
        // The result arrives through the callback; a cancelled dialog does nothing, and anything
        // else goes to finishCreateNewAni.
        CreateAniDlg dlg = new CreateAniDlg(this, CreateAniDlg.PURPOSE.CREATE_ANI, null);
        dlg.callback =  new CreateAniDlg.CALLBACK() {
            public void OnFinishDlg(final CreateAniDlg.RET_V retv) {
                if (retv.is_cancel == false)
                    finishCreateNewAni(retv);
            }
        };
        dlg.show();
    }

    private void finishCreateNewAni(CreateAniDlg.RET_V retv) {
        // A missing result, an empty title or any type other than GIF_ANI is rejected with the
        // same failure toast.
        if( retv == null || retv.title == null || retv.title.length() <= 0 ||
                retv.project_type != Def.PROECT_TYPE.GIF_ANI) {
            Toast.makeText(getBaseContext(), getString(R.string.title_fail_str_id), Toast.LENGTH_LONG).show();
            return;
        }

        // Folder names must be unique: a title that matches an existing folder is refused before
        // anything is created.
        ProjectDirInst exist_dir = ProjectDirList.searchDirByName(retv.title);
        if( exist_dir != null ) {
            Toast.makeText(getBaseContext(), getString(R.string.already_title), Toast.LENGTH_LONG).show();
            return;
        }

        // Creates the folder and adds it to ProjectDirList; null means creation failed and nothing
        // else changes.
        ProjectDirInst inst = ProjectDirList.createNewProjectDirAndAdd(retv.title);
        if( inst == null ) {
            Toast.makeText(getBaseContext(), getString(R.string.title_fail_str_id), Toast.LENGTH_LONG).show();
            return;
        }

        if( retv.project_type == Def.PROECT_TYPE.GIF_ANI ) {
            inst.setDirType(ProjectDirInst.DIR_TYPE.IS_ANI);
        }

        // Order matters: the type is set before saveData so that it is stored, and the folder
        // becomes current before RLTop starts with ret_type NEW.
        inst.saveData(this);
        ProjectDirList.setCurrentDir(getApplicationContext(), inst);
        ret_type = RET_TYPE.NEW;
        Intent intent = new Intent(ProjectListActivity.this, RLTop.class);
        startActivity(intent);
        finish();
    }


    /**
     * Same flow as createNewAni, but it uses the folder dialog in CREATE_DIRECTORY mode and
     * finishCreateNewProject as the handler.
     */
    private void createNewProject() {
        if( MileNoConfig.GetThisProVersion(getBaseContext()) != MileNoConfig.PRO_STATE.YES ) {
            needProversionDlg( getString(R.string.project_create) );
            return;
        }
        CreateProjectDlg dlg = new CreateProjectDlg(this, CreateProjectDlg.PURPOSE.CREATE_DIRECTORY, null);
        dlg.callback =  new CreateProjectDlg.CALLBACK() {
            public void OnFinishDlg(final CreateProjectDlg.RET_V retv) {
                if (retv.is_cancel == false)
                    finishCreateNewProject(retv);
            }
        };
        dlg.show();
    }

    private void finishCreateNewProject(CreateProjectDlg.RET_V retv) {
        // Only a DIRECTORY result with a non-empty title passes; the rest mirrors
        // finishCreateNewAni, including the duplicate-name check and the switch to RLTop.
        if( retv == null || retv.title == null || retv.title.length() <= 0 ||
                retv.project_type != Def.PROECT_TYPE.DIRECTORY) {
            Toast.makeText(getBaseContext(), getString(R.string.title_fail_str_id), Toast.LENGTH_LONG).show();
            return;
        }

        ProjectDirInst exist_dir = ProjectDirList.searchDirByName(retv.title);
        if( exist_dir != null ) {
            Toast.makeText(getBaseContext(), getString(R.string.already_title), Toast.LENGTH_LONG).show();
            return;
        }

        ProjectDirInst inst = ProjectDirList.createNewProjectDirAndAdd(retv.title);
        if( inst == null ) {
            Toast.makeText(getBaseContext(), getString(R.string.title_fail_str_id), Toast.LENGTH_LONG).show();
            return;
        }

        if( retv.project_type == Def.PROECT_TYPE.GIF_ANI ) {
            inst.setDirType(ProjectDirInst.DIR_TYPE.IS_ANI);
        }

        inst.saveData(this);
        ProjectDirList.setCurrentDir(getApplicationContext(), inst);
        ret_type = RET_TYPE.NEW;
        Intent intent = new Intent(ProjectListActivity.this, RLTop.class);
        startActivity(intent);
        finish();
    }

    protected void createEx(Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recycle_view);
        // One span, so the grid shows one card per row.
        int N = 1;
        recyclerView.setLayoutManager(
                new GridLayoutManager(this, N));

        m_prj_list = new ArrayList<>();

        // The adapter holds m_prj_list and the thumbnail database; cards added to the list later
        // appear after notifyDataSetChanged.
        m_adaptor = new ProjectCardAdapter(m_prj_list, m_thumb_db);
        recyclerView.setAdapter(m_adaptor);
        m_adaptor.setOnReachedEndListener(new OnReachedEndListener() {
            @Override
            public void onReached(int position) {
                PxUtil.log("Recahced -------------------------   :    " + position + " / " + ProjectDirList.dirInstCount());
                // End-of-list reports are ignored while a page is still loading, so one position
                // cannot start two loads.
                if( !m_load_data_finished ) return;
                // Loads the next page only if items remain past position. With 30 folders,
                // position 11 starts at 12 and adds 12 to 23, and position 23 starts at 24 and
                // adds 24 to 29. At position 29 the test 30 < 30 is false, so loading stops.
                if( position+1 < ProjectDirList.dirInstCount() ) {
                    PxUtil.log("Recahced -------------------------   TTT");
                    m_load_data_finished = false;
                    m_list_target_position = position + 1;
                    new ReBuildProjectListUI().execute(null, null, null);
                }
            }
        });
    }

    /**
     * Appends one page starting at m_list_target_position while a progress dialog is shown.
     */
    private class ReBuildProjectListUI extends AsyncTask<String,String,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgBar(getString(R.string.wait_for_data_loading));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result!=null) {
                PxUtil.log("result = " + result);
            }

            hideProgBar();

            PxUtil.log("RLTop > ReBuildWorkListUI-onPostExecute");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideProgBar();
        }

        @Override
        protected String doInBackground(String... params) {
            // The work is posted to the UI thread because it touches the adapter and its list;
            // doInBackground only hands it over and returns at once.
            ProjectListActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createListUI(m_list_target_position);
                    // Resets the index and reopens loading only after the page is appended, which
                    // lets the next end-of-list report start another page.
                    m_list_target_position = -1;
                    m_adaptor.notifyDataSetChanged();
                    m_load_data_finished = true;
                }
            });
            return null;
        }
    }

    /**
     * First load: it sorts ProjectDirList off the UI thread, then adds the first page on the UI
     * thread.
     */
    private class BuildProjectListUI extends AsyncTask<String,String,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgBar(getString(R.string.wait_for_data_loading));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result!=null) {
                PxUtil.log("result = " + result);
            }
            hideProgBar();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            PxUtil.log("onCancelled");
            hideProgBar();
        }

        @Override
        protected String doInBackground(String... params) {
            // Set before the first page exists, so end-of-list reports are accepted from the
            // start.
            m_load_data_finished = true;
            // Sorting comes first because card i is built from ProjectDirList index i, and taps
            // map back through the same index.
            ProjectDirList.sortNow();
            ProjectListActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createListUI();
                    // Invoked directly after the first page is built, as if the window had gained
                    // focus.
                    ProjectListActivity.this.onWindowFocusChanged(true);
                }
            });
            return null;
        }
    }

    /**
     * Posted to the UI thread so AsyncTask callbacks and other threads can call it; at most one
     * dialog exists because any earlier one is dismissed first.
     */
    private void showProgBar( final String str_msg ) {
        ProjectListActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                dismissProgBar();
                // A finishing activity gets no new dialog.
                if(isFinishing()) return;
                m_wait_progress_dlg = new PxProgressDlg(ProjectListActivity.this, str_msg);
                // Not cancelable, so the user cannot dismiss it while the load or change runs.
                m_wait_progress_dlg.setCancelable(false);
                m_wait_progress_dlg.show();
            }
        });
    }

    private void hideProgBar( ) {
        dismissProgBar();
    }

    /**
     * Dismisses the dialog and drops the reference, so a second call does nothing.
     */
    private void dismissProgBar() {
        if( m_wait_progress_dlg != null ) {
            m_wait_progress_dlg.dismiss();
            m_wait_progress_dlg = null;
        }
    }

    private void goStartActivity() {
        Intent intent = new Intent(ProjectListActivity.this, MileNoStartActivity.class);
        // Fixed ActID extra read by MileNoStartActivity; every background change ends by restarting
        // through it.
        intent.putExtra( "ActID", 890 );
        startActivity(intent);
        finish();
    }

    /**
     * Adds the first page, cards for indexes 0 up to min(count, 12) - 1. With 5 folders it adds 5
     * cards; with 0 it adds nothing and the list stays empty.
     */
    private void createListUI() {
        if(m_prj_list == null) {
            m_prj_list = new ArrayList<>();
        }

        int dir_cnt = ProjectDirList.dirInstCount();

        if( dir_cnt <= 0 ) return;

        ProjectCard[] contents = new ProjectCard[ dir_cnt > ITEM_PER_PAGE ? ITEM_PER_PAGE : dir_cnt ];
        for(int i = 0 ; i < contents.length; i++) {
            ProjectDirInst d = ProjectDirList.getProjectDirInst( i );
            contents[i] = new ProjectCard(d);
            m_prj_list.add(contents[i]);
        }
        m_adaptor.notifyDataSetChanged();
    }

    /**
     * Adds up to 12 cards from start_idx. With 30 folders and start 24, idx_cnt is 6 because 30 is
     * not greater than 36, so indexes 24 to 29 are added; a start at or past the count adds
     * nothing.
     */
    private void createListUI(int start_idx) {
        int dir_cnt = ProjectDirList.dirInstCount();
        PxUtil.log("Total dir list : " + dir_cnt +", start_idx : " + start_idx);

        if( dir_cnt <= start_idx ) return;

        int idx_cnt = dir_cnt > start_idx + ITEM_PER_PAGE ? ITEM_PER_PAGE : (dir_cnt - start_idx);
        ProjectCard[] contents = new ProjectCard[ idx_cnt ];
        PxUtil.log("IDXCNT : " + idx_cnt);
        for(int i = 0 ; i < contents.length; i++) {
            final int tmp_cnt = i + start_idx;
            // The count is rechecked on each step, so the loop stops if the count drops to the
            // current index.
            if( tmp_cnt >= ProjectDirList.dirInstCount() ) break;

            if( ProjectDirList.getProjectDirInst( tmp_cnt ) == null )
                PxUtil.log("d is null");

            contents[i] = new ProjectCard(ProjectDirList.getProjectDirInst( tmp_cnt ));
            if(contents[i] == null) break;
            m_prj_list.add(contents[i]);
        }
        if(m_adaptor == null) {
            PxUtil.log("adpator ius mull");
        }
        m_adaptor.notifyDataSetChanged();
    }

    /**
     * Shows the message and, on confirm, opens the purchase dialog through the static instance.
     */
    private void needProversionDlg(final String msg) {
        NeedProDlg dlg = new NeedProDlg(this, msg);
        dlg.callback =  new NeedProDlg.CALLBACK() {
            public void OnConfirm() {
                static_cls.getProversionPage();
            }
        };
        dlg.show();

    }

    private void getProversionPage() {
        // The purchase dialog's confirm callback does nothing here.
        PurchaseDlg dlg = new PurchaseDlg(this, this);
        dlg.callback =  new PurchaseDlg.CALLBACK() {
            public void OnConfirm() {
            }
        };
        dlg.show();
    }


    /**
     * Called with a list position. In MIGRATE_WORK mode it moves the work keyed by target_prefkey
     * into the tapped folder; otherwise it opens that folder.
     */
    public void setCurrentDirectory( int target_position ) {
        if(is_no_touch_state) return;

        if(action_type == ACTION_TYPE.MIGRATE_WORK) {
            // A position with no folder shows an error tagged #0 and stops.
            ProjectDirInst target_dir = ProjectDirList.getProjectDirInst(target_position);
            if( target_dir == null ) {
                PxUtil.alertDlg(this, getString(R.string.open_dir_fail) + "(#0)", getString(R.string.confirm_is_ok_str_id));
                return;
            }

            // The pro check comes after the folder lookup, so a missing folder reports its error
            // even without pro.
            if( MileNoConfig.GetThisProVersion(getBaseContext()) != MileNoConfig.PRO_STATE.YES ) {
                is_no_touch_state = false;
                needProversionDlg( getString(R.string.project_open) );
                return;
            }

            // Migrate to target_dir
            PxUtil.log("Migrate to " + target_dir.getName());
            // The first argument is the work's key and the second the destination folder's key, in
            // the order migrateWorkInBackground expects.
            new BackgroundDoNow().execute(target_prefkey, target_dir.getPrefKey(), null);
        }
        else {
            ProjectDirInst target_dir = ProjectDirList.getProjectDirInst(target_position);
            if( target_dir == null ) {
                PxUtil.alertDlg(this, getString(R.string.open_dir_fail) + "(#1)", getString(R.string.confirm_is_ok_str_id));
                return;
            }

            if( MileNoConfig.GetThisProVersion(getBaseContext()) != MileNoConfig.PRO_STATE.YES ) {
                is_no_touch_state = false;
                needProversionDlg( getString(R.string.project_open) );
                return;
            }

            // Makes the tapped folder current and returns to RLTop with ret_type DIR.
            ProjectDirList.setCurrentDir(getApplicationContext(), target_dir);
            ret_type = RET_TYPE.DIR;
            Intent intent = new Intent(ProjectListActivity.this, RLTop.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Runs on the BackgroundDoNow worker thread. It loads the work's saved JSON, rewrites and
     * saves it into the folder __to, then removes the work's thumbnail entry. The caller discards
     * the boolean, so failures show only as logs and toasts posted to the UI thread.
     */
    private boolean migrateWorkInBackground(String __from, String __to) {
        if( target_prefkey  == null || target_prefkey.length() <= 0 ) {
            PxUtil.log( "migrateWorkInBackground :: no assigned target name" );
            return false;
        }

        PxUtil.log( "migrateWorkInBackground :: try rename TARGET '" + __from  + "' migrate to '" + __to + "'" );
        MileNoWorkInst target_inst = MileNoWorkList.searchByPrefKey(__from);

        if( target_inst == null ) {
            PxUtil.log( "       :: No rename TARGET '" + __from + "'" );
            return false;
        }

        // Loading must succeed before migrating, since jsonParse_MigrateAndSave works on the
        // loaded data.
        if( false == target_inst.loadJson(this, target_inst.pref_key) ) {
            String msg = "Can't load SAVEDATA...'" + target_inst.title_name + "', '" + target_inst.pref_key + "'";
            PxUtil.logError(msg);
            PxUtil.showToastOnUiThread(this, msg);
            return false;
        }

        // migrate
        if( false == target_inst.jsonParse_MigrateAndSave( this, __to ) ) {
            String msg = "Can't Parsing...'" + target_inst.title_name + "', '" + target_inst.pref_key + "'";
            PxUtil.logError(msg);
            PxUtil.showToastOnUiThread(this, msg);
            return false;
        }

        // Releases the loaded JSON held on the instance, then deletes the work's row from the
        // thumbnail database by its key.
        target_inst.m_try_json = null;
        m_thumb_db.deleteWork(target_inst.pref_key);
        return false;
    }

    /**
     * Opens the rename and delete menu for a folder; it is unavailable in MIGRATE_WORK mode and
     * without pro.
     */
    public void showDirectoryPop(int target_position) {
        if(is_no_touch_state) return;
        if(action_type == ACTION_TYPE.MIGRATE_WORK) return;

        final ProjectDirInst target_dir = ProjectDirList.getProjectDirInst(target_position);
        if( target_dir == null ) {
            PxUtil.alertDlg(this, getString(R.string.open_dir_fail) + "(#1)", getString(R.string.confirm_is_ok_str_id));
            return;
        }

        if( MileNoConfig.GetThisProVersion(getBaseContext()) != MileNoConfig.PRO_STATE.YES ) {
            is_no_touch_state = false;
            needProversionDlg( getString(R.string.project_title) );
            return;
        }

        showModifyDlg(target_dir);
    }

    /**
     * Selects which change BackgroundDoNow performs outside MIGRATE_WORK mode; UNKNOWN makes it do
     * nothing.
     */
    private enum BACKGROUND_TASK { UNKNOWN, DELETE, RENAME }
    private BACKGROUND_TASK background_task = BACKGROUND_TASK.UNKNOWN;
    /**
     * Key of the folder chosen for deletion, kept in a field so the confirm button's listener can
     * read it later.
     */
    private String modify_target_prefkey = null;
    /**
     * Folder being renamed, set by showRenameInputPop and read by its dialog callback.
     */
    private ProjectDirInst target_dir_inst = null;

    /**
     * Each branch of the callback looks the folder up again by key, so a folder that no longer
     * exists is refused like the home folder.
     */
    private void showModifyDlg(ProjectDirInst targetdir) {
        PxUtil.log("showModifyDlg ?  " + targetdir.getName() + ", " + targetdir.getPrefKey());
        ProjectModifyDlg dlg = new ProjectModifyDlg(this, targetdir);
        dlg.callback =  new ProjectModifyDlg.CALLBACK() {
            public void OnFinishDlg(final ProjectModifyDlg.RET_V retv) {
                final String tmp_target_prefkey = retv.target_prefkey;

                if(retv.modify_type == ProjectModifyDlg.MODIFY_TYPE.DELETE) {
                    // Reset so that nothing runs unless the user confirms below.
                    background_task = BACKGROUND_TASK.UNKNOWN;
                    ProjectDirInst target_dir = ProjectDirList.searchDirByPrefkey( tmp_target_prefkey );
                    // The home folder and unknown keys get a notice and nothing else.
                    if( target_dir == null || target_dir.is_home() == true ) {
                        // Can NOT delete HOME folder
                        runOnUiThread(new Runnable() {
                            public void run() {
                                final AlertDialog.Builder alertDialog;
                                alertDialog = new AlertDialog.Builder(ProjectListActivity.this);
                                alertDialog.setTitle("!");
                                alertDialog.setMessage(getString(R.string.cannot_delete_home))
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.confirm_is_ok_str_id), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // nothing to do
                                            }
                                        });
                                alertDialog.show();
                            }
                        });

                        return;
                    }

                    modify_target_prefkey = tmp_target_prefkey;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            final AlertDialog.Builder alertDialog;
                            alertDialog = new AlertDialog.Builder(ProjectListActivity.this);
                            alertDialog.setTitle(getString(R.string.project_delete));
                            // The positive button carries the cancel label and does nothing; the
                            // negative button is the one that starts deletion.
                            alertDialog.setMessage(getString(R.string.delete_project_power_confirm))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.cancel_msg_str_id), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.goto_trash_clipwork), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The task type must be set before execute, because
                                            // onPreExecute and doInBackground both read it.
                                            background_task = BACKGROUND_TASK.DELETE;
                                            new BackgroundDoNow().execute(modify_target_prefkey, null, null);
                                        }
                                    });
                            alertDialog.show();
                        }
                    });
                }
                else if(retv.modify_type == ProjectModifyDlg.MODIFY_TYPE.TITLE) {
                    // Same home-folder guard as for delete, after which the rename input dialog
                    // takes over.
                    background_task = BACKGROUND_TASK.UNKNOWN;
                    ProjectDirInst target_dir = ProjectDirList.searchDirByPrefkey( tmp_target_prefkey );
                    if( target_dir == null || target_dir.is_home() == true ) {
                        // Can NOT rename HOME folder
                        runOnUiThread(new Runnable() {
                            public void run() {
                                final AlertDialog.Builder alertDialog;
                                alertDialog = new AlertDialog.Builder(ProjectListActivity.this);
                                alertDialog.setTitle("!");
                                alertDialog.setMessage(getString(R.string.cannot_rename_home))
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.confirm_is_ok_str_id), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // nothing to do
                                            }
                                        });
                                alertDialog.show();
                            }
                        });

                        return;
                    }

                    showRenameInputPop(tmp_target_prefkey);
                }
            }
        };
        dlg.show();
    }


    /**
     * Runs on the BackgroundDoNow worker thread. It deletes every work in the folder and then the
     * folder itself, and clears the current folder if it was this one.
     */
    private void deleteProject(String target_prefkey) {
        if(target_prefkey == null) return;
        if(target_prefkey.length() <= 0) return;

        ProjectDirInst target_dir = ProjectDirList.searchDirByPrefkey( target_prefkey );
        if( target_dir == null || target_dir.is_home() == true ) {
            PxUtil.alertDlg(this, getString(R.string.open_dir_fail) + "(#1)", getString(R.string.confirm_is_ok_str_id));
            return;
        }

        // Worked out before anything is deleted, by comparing preference keys with the current
        // folder.
        boolean is_delete_current_dir = false;
        ProjectDirInst current_dir = ProjectDirList.current_dir;
        if( current_dir != null && ProjectDirList.current_dir.getPrefKey() != null) {
            if (ProjectDirList.current_dir.getPrefKey().equals(target_prefkey)) {
                is_delete_current_dir = true;
            }
        }

        // Delete Works and its work-folder
        if( target_dir.m_work_list != null && target_dir.m_work_list.size() > 0 ) {
            // Each work is first taken out of MileNoWorkList and then deleted, so the global list
            // keeps no deleted entry.
            for( int i = 0 ; i < target_dir.m_work_list.size() ; i++ ) {
                MileNoWorkInst work_inst = target_dir.m_work_list.get(i);
                if( work_inst != null ) {
                    MileNoWorkList.pickFromList(work_inst.pref_key);
                    work_inst.deleteInst(this);
                }
            }

            // Empties the folder's own list once its works are gone.
            target_dir.m_work_list.clear();
        }

        // The folder leaves ProjectDirList before its stored data is removed.
        ProjectDirList.pickFromListByPrefkey(target_dir.getPrefKey());
        target_dir.deleteDirInst(this);

        if( is_delete_current_dir == true ) {
            // Once the current folder is deleted, no folder is current.
            ProjectDirList.setCurrentDir(this, null);
        }
    }

    /**
     * For a missing or home folder it returns false without a dialog; otherwise it shows the
     * rename dialog prefilled with the current name and returns true.
     */
    private boolean showRenameInputPop(String __prefkey) {
        target_dir_inst = ProjectDirList.searchDirByPrefkey(__prefkey);
        if( target_dir_inst  == null || target_dir_inst.is_home() == true ) {
            PxUtil.log("       :: No showRenameInputPop TARGET '" + __prefkey + "'");
            return false;
        }

        CreateProjectDlg dlg = new CreateProjectDlg(this,
                CreateProjectDlg.PURPOSE.RENAME_WORK,
                target_dir_inst.getName());
        dlg.callback =  new CreateProjectDlg.CALLBACK() {
            public void OnFinishDlg(final CreateProjectDlg.RET_V retv) {
                // Cancel and an empty title end silently.
                if(retv.is_cancel == false) {
                    if( target_dir_inst == null ) {
                        PxUtil.log("can't search Target work");
                        Toast.makeText(getBaseContext(), "Can't search Target work", Toast.LENGTH_LONG).show();
                        return;
                    }

                    if(retv.title != null && retv.title.length() > 0) {
                        if( target_dir_inst.getName() != null && target_dir_inst.getName().length() > 0 ) {
                            // A title equal to the current name is a no-op, so no background task
                            // or restart happens.
                            if( target_dir_inst.getName().equals(retv.title) ) {
                                // No change
                                PxUtil.log("SAME TITLE");
                                return;
                            }
                        }

                        // A title already used by another folder is refused with a toast, matching
                        // the create paths.
                        ProjectDirInst exist_dir = ProjectDirList.searchDirByName(retv.title);
                        if( exist_dir != null ) {
                            Toast.makeText(getBaseContext(), getString(R.string.already_title), Toast.LENGTH_LONG).show();
                            return;
                        }

                        // do rename in background
                        background_task = BACKGROUND_TASK.RENAME;
                        // Passes the folder key and the new title; BackgroundDoNow then ends by
                        // restarting through MileNoStartActivity.
                        new BackgroundDoNow().execute(target_dir_inst.getPrefKey(), retv.title, null);
                    }
                }
            }
        };
        dlg.show();

        return true;
    }


    /**
     * Runs on the worker thread and rechecks the inputs and the home guard on its own, apart from
     * the dialog's checks.
     */
    private void renameProject(String from, String to) {
        if( from  == null || from.length() <= 0 || to == null || to.length() <= 0 ) {
            return;
        }

        ProjectDirInst target_dir = ProjectDirList.searchDirByPrefkey( from );
        if( target_dir == null || target_dir.is_home()==true ) {
            PxUtil.log( "       :: No renameProject TARGET '" + from  + "'" );
            return;
        }

        // Renames and saves when the stored name is empty or differs from the new one; an equal
        // name is left alone.
        if( target_dir.getName() == null || target_dir.getName().length() <= 0  ||
                target_dir.getName().equals(to) == false) {
            target_dir.setName(to);
            target_dir.saveData(this);
        }
        else {
            PxUtil.log( "       :: No renameProject TARGET '" + from  + "'" );
            return;
        }
    }

    /**
     * Runs migrate, delete or rename, picked by action_type first and then background_task. It
     * always finishes by restarting through MileNoStartActivity.
     */
    private class BackgroundDoNow extends AsyncTask<String,String,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the same order of checks as doInBackground, so the progress message matches the
            // work that runs.
            if(action_type == ACTION_TYPE.MIGRATE_WORK)
                showProgBar(getString(R.string.work_modify_migrate));
            else if(background_task == BACKGROUND_TASK.DELETE)
                showProgBar(getString(R.string.wait_for_data_delete));
            else if(background_task == BACKGROUND_TASK.RENAME)
                showProgBar(getString(R.string.wait_for_data_rename));
            else
                showProgBar("...");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result!=null) {
                PxUtil.log("result = " + result);
            }
            hideProgBar();
            // The restart happens only after completion; a cancelled task just hides the dialog.
            goStartActivity();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideProgBar();
        }

        @Override
        protected String doInBackground(String... params) {
            // An empty first key skips all work, but onPostExecute still restarts.
            if(params[0] == null || params[0].length() <= 0) return null;

            // action_type is checked before background_task, so in MIGRATE_WORK mode a leftover
            // task type is ignored.
            if(action_type == ACTION_TYPE.MIGRATE_WORK) {
                migrateWorkInBackground(params[0], params[1]);
            }
            else if(background_task == BACKGROUND_TASK.DELETE) {
                deleteProject(params[0]);
            }
            else if(background_task == BACKGROUND_TASK.RENAME) {
                renameProject(params[0], params[1]);
            }

            return null;
        }
    }
}
