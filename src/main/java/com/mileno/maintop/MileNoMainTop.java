/*
 * Main launcher screen: it loads saved works and frame projects on a background task, then builds
 * a scrollable card list in code once the window has focus. Tapping a thumbnail opens that work in
 * the editor or opens a frame project; tapping a work title renames it; header buttons restore
 * backups, create works and import a gallery image. The static static_cls points at the latest
 * instance, so the static entry points and background tasks can reach it. The static
 * rename_inst/rename_btn and from_gallery_bmp carry data from dialog callbacks to the tasks and
 * the board setup. onCreate must set static_cls and start BuildWorkListUI; that task then sets
 * load_data_finished and triggers onWindowFocusChanged, which builds the list exactly once.
 */
package com.mileno.maintop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.config.BackToAct;
import com.config.Def;
import com.config.MileNoConfig;
import com.config.PxUtil;
import com.data.MileNoWorkClipboard;
import com.data.MileNoWorkInst;
import com.data.MileNoWorkList;
import com.frame.project.MileNoFrameActivity;
import com.frame.project.MileNoProject;
import com.frame.project.MileNoProjectList;
import com.heatonhead.fingerart.pro.R;
import com.evtatia.tools.EtcUtil;
import com.mileno.OtherAppsDlg;
import com.mileno.MileNoEditActivity;
import com.mileno.PxWorkBoard;

import google.play.iap.pack.GoogleIAP;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class MileNoMainTop extends Activity {
    /**
     * Set to true the first time the list is built, so later focus changes do not append a second
     * copy of every row; onCreate resets it.
     */
    private boolean view_create_flag = false;
    /**
     * Latest instance, assigned in onCreate. Every static wrapper below dereferences it, so none
     * may run before the first onCreate, while it is still null.
     */
    private static MileNoMainTop static_cls;
    /**
     * At most one progress dialog is kept. It is only read or replaced inside runOnUiThread
     * blocks, so the background tasks never touch it directly.
     */
    private ProgressDialog wait_progress_dlg = null;

    /**
     * Written by BuildWorkListUI on its worker thread and read by onWindowFocusChanged; the list
     * is only built after this becomes true.
     */
    private boolean load_data_finished = false;

    /**
     * Shared with RenameSaveUI: rename() sets rename_inst before showing the dialog, and the OK
     * handler sets rename_btn just before starting the task that reads both.
     */
    private static Button rename_btn = null;
    private static MileNoWorkInst rename_inst = null;

    private static Bitmap from_gallery_bmp = null;
    /**
     * Request code passed to startActivityForResult for the image picker; onActivityResult checks
     * it first to route gallery results away from the purchase handler.
     */
    private static final int REQCODE_GALLERY = 1024;

    /**
     * View tags are a prefix plus a pref_key. mClickListener and rename() split the tag on ':' and
     * use the second piece, so "THUMB:abc" yields the key "abc".
     */
    private static final String THUMBNAIL_TAG = "THUMB:";
    private static final String FRAME_PROJECT_TAG = "FRAMEPRJ:";

    /**
     * Outcomes of BackupRestoreRun. onPostExecute shows a message only for NO_BACKUP_DATA and just
     * logs any other value.
     */
    enum RestoreResult {
        FINISHED,
        NO_BACKUP_DATA,
        ERROR;
    }

    /**
     * Prepares a fresh board of the given size and opens the editor. The lists are reset and the
     * board created before a pending gallery bitmap is drawn into it. Clipboard title and work
     * data are set up before the editor starts. The bitmap is recycled last, after bmpToWork and
     * the editor launch.
     */
    public static void staticGoWorkBoard(String cur_work_title, int set_width, int set_height) {
        MileNoWorkList.resetAll();
        PxWorkBoard.createWorkBoard(set_width, set_height);

        if(from_gallery_bmp != null)
            PxWorkBoard.bmpToWork(from_gallery_bmp);

        MileNoWorkClipboard.work_title = cur_work_title;
        MileNoWorkClipboard.createNewWorkData();

        // goWorkBoard starts the editor and finishes this instance.
        static_cls.goWorkBoard();

        if(from_gallery_bmp != null)
            finishBmpToWork();
    }

    /**
     * Returns null until the first onCreate has run.
     */
    public static MileNoMainTop getStaticCls() {
        return  static_cls;
    }

    /**
     * Thin static wrappers that forward to private methods of the current instance through
     * static_cls.
     */
    public static void staticNewCreateFrameProject(String project_title) {
        static_cls.newCreateFrameProject(project_title);
    }

    public static void staticRetoreBackupData() {
        static_cls.restoreDataQuestionPop();
    }

    public static void staticGetProversionGo() {
        static_cls.getProversionPage();
    }

    public static void staticGoProNeedDlg(String title) {
        static_cls.needProversionDlg(title);
    }

    /**
     * Shows the other-apps dialog as non-cancelable, so the back key does not dismiss it; the
     * return value is always true.
     */
    private boolean showOurOtherPage() {
        OtherAppsDlg oad = new OtherAppsDlg(this);
        oad.setCancelable(false);
        oad.show();
        PxUtil.log("showOurOtherPage: true");

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PxUtil.log("MileNoMainTop-onCreate-------");

        // The two creation dialogs read this static context, so it has to be set before any of
        // them is shown.
        CreateWorkDlg.context = getApplicationContext();
        CreateNewProjectDlg.context = getApplicationContext();

        // Records the main screen as both current and previous page in BackToAct.
        BackToAct.setCurrentPage(this.getApplicationContext(), BackToAct.PAGE.MAIN_TOP_PAGE);
        BackToAct.setPrvPage(this.getApplicationContext(), BackToAct.PAGE.MAIN_TOP_PAGE);

        OtherAppsDlg.activity = this;

        // A recreated activity starts with both flags false, so the list is rebuilt from the new
        // load.
        view_create_flag = false;
        load_data_finished = false;

        // Must come before BuildWorkListUI starts, because its doInBackground passes static_cls to
        // both loaders.
        MileNoMainTop.static_cls = this;

        // Empties the in-memory work list so the background load refills it from scratch.
        MileNoWorkList.resetAll();

        setContentView(R.layout.px_dot_main_top_layout_under_lolipop);

        // Loading runs off the UI thread; onPreExecute shows the loading dialog first and
        // onPostExecute hides it.
        BuildWorkListUI build_work_list_ui = new BuildWorkListUI();
        build_work_list_ui.execute(null, null, null);

        TextView app_info = (TextView)findViewById(R.id.pd_maintop_app_info_id);
        // Pro users see a pro label; everyone else sees the package version string.
        if(MileNoConfig.GetThisProVersion(this) == MileNoConfig.PRO_STATE.YES)
            app_info.setText(getString(R.string.is_pro_version));
        else
            app_info.setText(EtcUtil.GetPackageVersion(getApplicationContext()));


        // The restore, add and gallery header buttons share mClickListener and are handled by its
        // switch.
        Button btn = (Button)findViewById(R.id.pd_maintop_restore_btn_id);
        btn.setOnClickListener(mClickListener);
        btn = (Button)findViewById(R.id.pd_maintop_add_btn_id);
        btn.setOnClickListener(mClickListener);
        btn = (Button)findViewById(R.id.pd_maintop_from_gallery_btn_id);
        btn.setOnClickListener(mClickListener);

        btn = (Button)findViewById(R.id.pd_maintop_create_project_btn_id);
        btn.setOnClickListener(mClickListener);
        // The create-project button is wired but hidden; INVISIBLE still reserves its space in the
        // layout.
        btn.setVisibility(View.INVISIBLE);

        // An absent extra reads as -1, so ShowRotate_AD_and_Rating runs only when the launching
        // intent carries ActID 888.
        if(getIntent().getIntExtra("ActID", -1) == 888) {   // custom flag
            ShowRotate_AD_and_Rating();
        }
    }

    /**
     * Shared click handler. Known header button ids are dispatched by the switch. Any other view,
     * such as a thumbnail ImageButton, is treated as a card and resolved through its tag.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        boolean default_btn_flag = false;
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.pd_maintop_restore_btn_id :
                    onHeadOptionDlg();
                    break;

                case R.id.pd_maintop_add_btn_id :
                    startWorkBoard();
                    break;

                case R.id.pd_maintop_from_gallery_btn_id :
                    getFromGalleryImg();
                    break;

                case R.id.pd_maintop_create_project_btn_id :            // frame project
                    newProjectCreate();
                    break;

                default :
                    default_btn_flag = true;
                    break;
            }

            // Header buttons finish here; only card views go on to the tag lookup.
            if(default_btn_flag == false) {
                return;
            }

            // Views without a tag, or with an empty one, are ignored.
            String tag = (String)v.getTag();
            if(tag == null || tag.length() <= 0)
                return;

            // Projects are searched first, so a key found in both lists opens the frame project
            // instead of the work.
            String[] str_array = tag.split(":");
            MileNoProject pdj = MileNoProjectList.searchProject(str_array[1]);
            if(pdj != null) {
                loadStartFrameActivity(pdj);
                return;
            }

            // An unknown work key shows the "cannot open" alert tagged (#0).
            MileNoWorkInst pdwi = MileNoWorkList.searchByPrefKey(str_array[1]);
            if(pdwi == null) {
                PxUtil.alertDlg(MileNoMainTop.this
                        , getString(R.string.cannot_open_this_Work_str_id) + "(#0)", getString(R.string.confirm_is_ok_str_id));
                return;
            }

            // Works flagged pro open only when the app holds the pro version; otherwise a
            // certification alert is shown and nothing opens.
            if(pdwi.is_pro == true) {
                if(MileNoConfig.GetThisProVersion(MileNoMainTop.this.getBaseContext()) != MileNoConfig.PRO_STATE.YES) {
                    PxUtil.alertDlg(MileNoMainTop.this, getString(R.string.pro_pack1_certification_required), getString(R.string.confirm_is_ok_str_id));
                    return;
                }
            }

            // dumpToWorkBoard loads the work into the board; if that fails, the alert is tagged
            // (#1) and the editor is not started.
            if(MileNoWorkList.dumpToWorkBoard(MileNoMainTop.static_cls, pdwi) == false) {
                PxUtil.alertDlg(MileNoMainTop.this
                        , getString(R.string.cannot_open_this_Work_str_id) + "(#1)", getString(R.string.confirm_is_ok_str_id));
                return;
            }

            // Opens the editor and finishes this screen.
            goWorkBoard();
        }
    };

    /**
     * Finds the work from the tag key, refuses pro works without a pro license, then asks for a
     * new title. On OK, an empty or unchanged title shows an error. Otherwise the title is changed
     * in memory and RenameSaveUI writes it in the background.
     */
    private void rename(final Button btn, String tag) {
        String[] str_array = tag.split(":");

        // The instance is held in a static so the dialog callback and RenameSaveUI work on the
        // same object.
        MileNoMainTop.rename_inst = MileNoWorkList.searchByPrefKey(str_array[1]);
        if(MileNoMainTop.rename_inst == null) {
            PxUtil.alwaysLog("[IMPOSSIBLE] Where is data? " + tag);
            PxUtil.alertDlg(MileNoMainTop.static_cls
                    , getString(R.string.rename_fail_unknown_str_id), getString(R.string.confirm_is_ok_str_id));
            return;
        }

        if(MileNoMainTop.rename_inst.is_pro == true) {
            if(MileNoConfig.GetThisProVersion(MileNoMainTop.this) != MileNoConfig.PRO_STATE.YES) {
                PxUtil.alertDlg(MileNoMainTop.this, getString(R.string.pro_pack1_certification_required), getString(R.string.confirm_is_ok_str_id));
                return;
            }
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(MileNoMainTop.rename_inst.title_name);
        alert.setMessage(getString(R.string.save_as_dlg_info_str_id));

        final EditText input = new EditText(this);
        InputFilter[] FilterArray = new InputFilter[1];
        // LengthFilter caps the entered title at 24 characters; longer input is cut off.
        FilterArray[0] = new InputFilter.LengthFilter(24);
        input.setFilters(FilterArray);

        input.setSingleLine();
        alert.setView(input);

        alert.setPositiveButton(getString(R.string.confirm_is_ok_str_id), new  DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String filename = input.getText().toString();
                // Rejects an empty title or one equal to the current title; for example, retyping
                // "cat" for a work titled "cat" shows the failure alert.
                if(filename == null || filename.length() <= 0 || filename.equals(MileNoMainTop.rename_inst.title_name)) {
                    MileNoMainTop.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PxUtil.alertDlg(MileNoMainTop.static_cls
                                    , MileNoMainTop.this.getString(R.string.title_fail_str_id), MileNoMainTop.this.getString(R.string.confirm_is_ok_str_id));
                        }
                    });
                    return;
                }

                // The in-memory title changes before the save runs; the button text is only
                // updated after the background save succeeds.
                MileNoMainTop.rename_btn = btn;
                MileNoMainTop.rename_inst.title_name = filename;

                RenameSaveUI sud = new RenameSaveUI();
                sud.execute(filename, null, null);
            }
        });

        alert.setNegativeButton(getString(R.string.confirm_cancel_str_id), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs both on real focus changes and when BuildWorkListUI calls it directly. Whichever
        // comes later, focus or finished loading, builds the list, and only the first time.
        if(view_create_flag == false && load_data_finished == true) {
            view_create_flag = true;

            createWorkBtn_morden();
            // Colours the status bar after the list is added.
            viewResize();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PxUtil.log("[MainTop-onActivityResult]" + requestCode + ", resultCode : " + resultCode);

        if(requestCode == REQCODE_GALLERY) {
            receiveResultForGallery(requestCode, resultCode, data);
            return;
        }

        // Pass on the activity result to the helper for handling
        RefIAP.ActivityResult(requestCode, resultCode, data);
    }

    private void newProjectCreate() {
        new CreateNewProjectDlg(MileNoMainTop.this).show();
    }

    
    /**
     * Adds one row per frame project. Each row is a grey full-width strip holding a red card, with
     * white spacers above and below a middle band. The band holds an image button tagged FRAMEPRJ
     * plus a column showing the project's uniq_id and title. A null or empty project list adds
     * nothing.
     */
    private void addProjectListUI(LinearLayout ll, float client_h, float client_w, float work_thumbnail_w, float card_h) {
        PxUtil.log("addProjectListUI:---------------Bitmap.createBitmap");

        // Base background colour as R, G, B; the inner thumbnail box is darkened by
        // (int)(255*0.05) = 12, giving 243 per channel.
        int[] back = new int[3];

        back[0] = 0xff;
        back[1] = 0xff;
        back[2] = 0xff;

        // Height of the bottom spacer inside each card: 1.5 times card_h.
        float card_h_score = card_h * 1.5f;
        float ratio = 1.2f;

        float uid_w_rate = 0.14f;

        View v = findViewById(R.id.pd_maintop_sv_child_layout_id);
        // getWidth is 0 before layout; building from onWindowFocusChanged means the container has
        // normally been measured by then.
        float thumbnail_w = v.getWidth() *  0.45f;

        // Text size for the id line is 14% of the row height; with client_h 300 it is 42px, and
        // the title line, at 1.4 times that, is 58.8px.
        float uid_w = client_h * uid_w_rate;

        if(MileNoProjectList.list == null || MileNoProjectList.list.size() <= 0)
           return;

        for(int i=0; i<MileNoProjectList.list.size(); i++) {
            LinearLayout inner_LL = new LinearLayout(this);
            LinearLayout.LayoutParams layout_inner_LL = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int)client_h);

            layout_inner_LL.height = (int)client_h;
            inner_LL.setGravity(Gravity.CENTER);
            inner_LL.setBackgroundColor(0xFFEEEEEE);
            inner_LL.setOrientation(LinearLayout.HORIZONTAL);
            inner_LL.setLayoutParams(layout_inner_LL);

            LinearLayout card_ll = new LinearLayout(this);
            card_ll.setBackgroundColor(Color.argb(0xff, 250, 50, 70));

            layout_inner_LL = new LinearLayout.LayoutParams(
                    (int)client_w, (int)(client_h * 0.9f));

            card_ll.setOrientation(LinearLayout.VERTICAL);
            card_ll.setGravity(Gravity.CENTER_VERTICAL);
            card_ll.setLayoutParams(layout_inner_LL);

            // Card height is (int)(client_h*0.9), so client_h 300 gives 270 and card_h_adj 229.5.
            float card_h_adj = layout_inner_LL.height * 0.85f;
            PxUtil.log("card_h : " + card_h_adj);

            LinearLayout outer_ll = new LinearLayout(this);
            LinearLayout.LayoutParams layout_outer_ll = new LinearLayout.LayoutParams(0, (int)client_h);
            layout_outer_ll.width = 0;
            layout_outer_ll.weight = 1;

            outer_ll.setBackgroundColor(Color.argb(0xff, back[0], back[1], back[2]));
            outer_ll.setLayoutParams(layout_outer_ll);
            card_ll.addView(outer_ll);

            LinearLayout in_middle_ll = new LinearLayout(this);
            in_middle_ll.setBackgroundColor(Color.argb(0xff, back[0], back[1], back[2]));

            layout_outer_ll = new LinearLayout.LayoutParams(
                    (int)client_w, (int)client_h);

            in_middle_ll.setOrientation(LinearLayout.HORIZONTAL);
            in_middle_ll.setGravity(Gravity.CENTER_VERTICAL);
            in_middle_ll.setLayoutParams(layout_outer_ll);

            MileNoProject pdj = MileNoProjectList.list.get(i);

            // With a non-positive thumbnail width, nothing is added for this project: the row is
            // logged and skipped.
            if(work_thumbnail_w <= 0) {
                PxUtil.alwaysLog("MileNoMainTop:addProjectListUI : in_card_w <= 0");
            }
            else {
                LinearLayout in_card_ll = new LinearLayout(this);
                // Image height is 0.96 of card_h and its box is 1.2 times that; card_h 200 gives
                // 192 and a 230px box.
                float in_card_h = card_h * ratio * 0.8f;
                int layout_in_card_ll_w = (int) (thumbnail_w * 0.8f);
                int layout_in_card_ll_h = (int) (in_card_h * 1.2f);

                LinearLayout.LayoutParams layout_in_card_ll = new LinearLayout.LayoutParams(layout_in_card_ll_w, layout_in_card_ll_h);
                int darken = (int) (0xff * 0.05f);
                in_card_ll.setBackgroundColor(Color.argb(0xff
                        , Math.max(back[0] - darken, 0)
                        , Math.max(back[1] - darken, 0)
                        , Math.max(back[2] - darken, 0)));
                in_card_ll.setOrientation(LinearLayout.HORIZONTAL);
                in_card_ll.setGravity(Gravity.CENTER_VERTICAL);
                in_card_ll.setPadding(0, 0, 0, 0);

                layout_in_card_ll.setMargins(PxUtil.dpToPixel(this, 10), 0, 0, 0);
                in_card_ll.setLayoutParams(layout_in_card_ll);

                try {
                    ImageButton create_btn = new ImageButton(this);
                    LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams( layout_in_card_ll_w , (int)in_card_h);

                    String tag = FRAME_PROJECT_TAG + pdj.pref_key;

                    // The button bitmap is 80% of the given thumbnail width by 80% of the adjusted
                    // card height.
                    int out_w = (int) (work_thumbnail_w * 0.8f);
                    int out_h = (int) (card_h_adj * 0.8f);

                    Bitmap bmp = Bitmap.createBitmap(out_w, out_h, Bitmap.Config.ARGB_8888);
                    if(bmp != null) {
                        Bitmap bmp2 = Bitmap.createBitmap(out_w, out_h, Bitmap.Config.ARGB_8888);

                        Paint paint = new Paint();
                        paint.setAntiAlias(false);
                        paint.setFilterBitmap(false);

                        Canvas canvas = new Canvas(bmp2);

                        bmp2.eraseColor(Color.GREEN);

                        // 픽셀 처리
                        for(int x=0; x<bmp2.getWidth(); x++) {
                            for(int y=0; y<bmp2.getHeight(); y++) {
                                bmp2.setPixel(x, y, Color.BLUE);
                            }
                        }

                        create_btn.setImageBitmap(bmp2);
                        create_btn.setBackgroundColor(Color.TRANSPARENT);
                        bmp.recycle();
                    }

                    // The FRAMEPRJ tag makes mClickListener open this project through
                    // loadStartFrameActivity.
                    create_btn.setTag(tag);
                    create_btn.setLayoutParams(layout);
                    in_card_ll.addView(create_btn);

                    create_btn.setOnClickListener(mClickListener);
                } catch (Exception e) {
                    PxUtil.alwaysLog("MileNoMainTop:addProjectListUI : " + e.toString());
                }

                // Weight 1 with zero width makes the title column take whatever width the image
                // box leaves.
                LinearLayout in_title_ll = new LinearLayout(this);
                LinearLayout.LayoutParams layout_in_title_ll = new LinearLayout.LayoutParams(0, (int)in_card_h);

                layout_in_title_ll.width = 0;
                layout_in_title_ll.weight = 1;

                in_title_ll.setOrientation(LinearLayout.VERTICAL);
                in_title_ll.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                in_title_ll.setPadding(PxUtil.dpToPixel(this, 10), 0, 0, 0);
                in_title_ll.setLayoutParams(layout_in_title_ll);

                TextView uniqTV = new TextView(this);
                uniqTV.setText(pdj.uniq_id + "");
                uniqTV.setTextColor(0xFF909090);
                uniqTV.setGravity(Gravity.CENTER_HORIZONTAL);
                uniqTV.setPadding(0, 0, 0, 0);
                uniqTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, uid_w );
                uniqTV.setGravity(Gravity.LEFT);
                uniqTV.getPaint().setAntiAlias(true);
                LinearLayout.LayoutParams layout_uniqTV = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                uniqTV.setLayoutParams(layout_uniqTV);

                TextView titleTV = new TextView(this);
                titleTV.setText(pdj.title);
                titleTV.setTextColor(0xFF505055);
                titleTV.setTextColor(0xFF505050);
                titleTV.setGravity(Gravity.LEFT);
                titleTV.setPadding(0, 0, 0, 0);
                titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, uid_w * 1.4f );
                titleTV.getPaint().setAntiAlias(true);
                titleTV.setTypeface(null, Typeface.BOLD);
                LinearLayout.LayoutParams layout_titleTV = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                titleTV.setLayoutParams(layout_titleTV);

                in_title_ll.addView(uniqTV);
                in_title_ll.addView(titleTV);

                in_middle_ll.addView(in_card_ll);
                in_middle_ll.addView(in_title_ll);

                card_ll.addView(in_middle_ll);

                LinearLayout outer2_ll = new LinearLayout(this);
                LinearLayout.LayoutParams layout_outer2_ll = new LinearLayout.LayoutParams(0, (int)card_h_score);
                layout_outer2_ll.width = 0;
                layout_outer2_ll.weight = 1;

                outer2_ll.setBackgroundColor(Color.argb(0xff, back[0], back[1], back[2]));
                outer2_ll.setLayoutParams(layout_outer2_ll);
                card_ll.addView(outer2_ll);

                inner_LL.addView(card_ll);
                ll.addView(inner_LL);
            }
        }
    }

    private void addProjectListUI_CardView(LinearLayout ll, float client_h, float client_w, float work_thumbnail_w, float card_h) {
    }

    /**
     * Scales a drawable into a view_width by view_height bitmap, recycles the decoded source, and
     * wraps the result in a container twice as tall as the image. The image sits bottom-left,
     * padded by a quarter of its height on the left and bottom.
     */
    private LinearLayout addCategoryImage(int res_id, int view_width, int view_height) {
        LinearLayout ll = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        params.height = view_height * 2;

        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        ll.setLayoutParams(params);

        ImageView logo_img = new ImageView(this);
        Bitmap src = BitmapFactory.decodeResource(getApplicationContext().getResources(), res_id);
        Bitmap dst = Bitmap.createBitmap(view_width, view_height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // Anti-aliasing and bitmap filtering are off, so scaling samples the nearest pixel and
        // keeps hard pixel edges.
        paint.setAntiAlias(false);
        paint.setFilterBitmap(false);

        Canvas g = new Canvas(dst);
        g.drawBitmap(src
                , new Rect(0, 0, src.getWidth(), src.getHeight())
                , new Rect(0, 0, dst.getWidth(), dst.getHeight())
                , paint);

        src.recycle();
        logo_img.setImageBitmap(dst);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int ppp = (int)(view_height * 0.25f);
        logo_img.setPadding(ppp, 0, 0, ppp);
        logo_img.setLayoutParams(params2);

        ll.addView(logo_img);
        return  ll;
    }

    /**
     * Centered button drawn from the given drawable; a click goes to startWorkBoard, which also
     * discards any pending gallery bitmap.
     */
    private LinearLayout addNewButton(int res_id) {
        LinearLayout ll = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER);
        ll.setLayoutParams(params);

        Button new_btn = new Button(this);

        new_btn.setBackgroundResource(res_id);
        new_btn.setGravity(Gravity.CENTER);
        new_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWorkBoard();
            }
        });

        ll.addView(new_btn);
        return ll;
    }

    /**
     * Fixed-height row with black text sized at 40% of the row height, aligned bottom-left.
     */
    private LinearLayout addCategoryTextView(String name, int view_height) {
        LinearLayout ll = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, view_height);

        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        ll.setLayoutParams(params);

        TextView title_TV = new TextView(this);
        title_TV.setText(name);
        title_TV.setTextColor(0xFF000000);
        title_TV.setPadding(0, 0, 0, 4);
        title_TV.setTextSize(TypedValue.COMPLEX_UNIT_PX, view_height * 0.4f );
        title_TV.getPaint().setAntiAlias(true);
        title_TV.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams layout_titleTV = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        title_TV.setLayoutParams(layout_titleTV);

        ll.addView(title_TV);
        return  ll;
    }

    /**
     * Grid builder with two cards per row. It returns at once when there are no works. Card height
     * is a quarter of the screen height, raised to the configured minimum.
     */
    private void createWorkBtn() {
        int work_inst_count = MileNoWorkList.workInstCount();
        if(work_inst_count <= 0)
            return;

        PxUtil.log("createWorkBtn-----------------------Bitmap.createBitmap");
        DisplayMetrics dmetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dmetrics);

        float min_w = PxUtil.dpToPixel(this, Def.TOPMENU_CARD_SIZE[0]);
        float card_h = dmetrics.heightPixels * 0.25f;

        if(card_h < PxUtil.dpToPixel(this, Def.TOPMENU_CARD_SIZE[1])) {
            card_h = PxUtil.dpToPixel(this, Def.TOPMENU_CARD_SIZE[1]);
        }

        float client_h = card_h * 1.50f;

        float thumnail_h = card_h * 1.4f;
        float outer_frame_space  = PxUtil.dpToPixel(this, Def.TOPMENU_CARD_SIZE[1] * 0.0135f);
        float inner_btn_top_space = PxUtil.dpToPixel(this, Def.TOPMENU_CARD_SIZE[1] * 0.3f);

        PxUtil.dpToPixel(this, 2);

        View v = findViewById(R.id.pd_maintop_sv_child_layout_id);
        v.setBackgroundColor(Color.WHITE);
        LinearLayout ll = (LinearLayout)v;

        // Rows are the count divided by two, rounded up: five works give 2 full rows plus 1, so 3
        // rows; the last row's second cell stays empty.
        int card_count = work_inst_count / 2;
        int remain_card = work_inst_count % 2;

        int count = card_count;
        if(remain_card > 0)
            count++;

        // Each card is 45% of the list container's width.
        float thumnail_w = v.getWidth() *  0.45f;

        ll.addView(addCategoryTextView("Work dot", (int)client_h));

        // project list
        float client_w = dmetrics.widthPixels * 0.9f;
        // Text size for size and title lines: 8% of the thumbnail width.
        float title_w = thumnail_w * 0.08f;
        addProjectListUI(ll, client_h, client_w, min_w, card_h);

        ll.addView(addCategoryTextView("Work dot", (int)client_h));

        // work list
        int j = 0;
        for (int i = 0; i < count; i++) {
            LinearLayout inner_ll = new LinearLayout(this);
            LinearLayout.LayoutParams inner_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,(int) client_h);

            inner_ll.setOrientation(LinearLayout.HORIZONTAL);
            inner_ll.setLayoutParams(inner_params);

            for(int x=0; x<2; x++) {
                LinearLayout outer_ll = new LinearLayout(this);
                LinearLayout.LayoutParams outer_params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, (int) client_h);

                outer_params.width = 0;
                outer_params.weight = 1.0f;

                // Left cells align right and right cells align left, so each pair of cards meets
                // at the center; the margin goes on the side facing the other card.
                int odd_even = x % 2;
                if(odd_even == 0)
                    outer_ll.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                else
                    outer_ll.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

                outer_ll.setBackgroundColor(Color.WHITE);
                outer_ll.setOrientation(LinearLayout.VERTICAL);
                outer_ll.setLayoutParams(outer_params);

                // Past the last work, an empty weighted cell is added so the lone card keeps its
                // column width.
                if(j<work_inst_count)
                    ;
                else {
                    inner_ll.addView(outer_ll);
                    j++;
                    continue;
                }

                MileNoWorkInst pdwi = MileNoWorkList.getWorkInst(j);

                float h = card_h;

                // Image height follows the work's width/height ratio: a 32x16 work with card_h 200
                // gives h 400.
                if(pdwi.getSize(0) > 0 && pdwi.getSize(1) > 0) {
                    float ratio = (pdwi.getSize(0)) / (float)pdwi.getSize(1);
                    h = ratio * card_h;
                }

                if(h <= 0) {
                    PxUtil.alwaysLog("Card button layer fail...");
                    j++;
                    continue;
                }

                LinearLayout card_ll = new LinearLayout(this);
                int card_w2 = (int)thumnail_w;
                int card_h2 = (int)thumnail_h;

                LinearLayout.LayoutParams layout_card_ll = new LinearLayout.LayoutParams(
                        card_w2, card_h2);

                if(odd_even == 0)
                    layout_card_ll.setMargins(0, 0, (int)outer_frame_space, 0);
                else
                    layout_card_ll.setMargins((int)outer_frame_space, 0,  0, 0);

                card_ll.setBackgroundResource(R.drawable.round_box);

                card_ll.setOrientation(LinearLayout.VERTICAL);
                card_ll.setGravity(Gravity.CENTER_HORIZONTAL);
                card_ll.setLayoutParams(layout_card_ll);

                // The button is 0.75 of card_h tall and 0.75 of h wide.
                float hw = card_h * 0.75f;
                float bmp_w = h * 0.75f;

                try {
                    ImageButton button = new ImageButton(this);
                    LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams( (int)bmp_w , (int)hw);

                    String tag = THUMBNAIL_TAG + pdwi.pref_key;

                    // The thumbnail is scaled into the button bitmap with filtering off, and the
                    // source is recycled once drawn.
                    Bitmap bmp = pdwi.makeThumbnail();
                    if(bmp != null) {
                        int out_w = (int)bmp_w;
                        int out_h = (int)hw;

                        Bitmap bmp2 = Bitmap.createBitmap(out_w, out_h, Bitmap.Config.ARGB_8888);
                        Paint paint = new Paint();
                        paint.setAntiAlias(false);
                        paint.setFilterBitmap(false);
                        Canvas canvas = new Canvas(bmp2);
                        canvas.drawBitmap(bmp
                                , new Rect(0, 0, bmp.getWidth(), bmp.getHeight())
                                ,  new Rect(0, 0, bmp2.getWidth(), bmp2.getHeight())
                                , paint);

                        button.setImageBitmap(bmp2);
                        button.setBackgroundColor(Color.TRANSPARENT);
                        bmp.recycle();
                    }

                    layout.setMargins(0, (int)inner_btn_top_space, 0, 0);

                    button.setTag(tag);
                    button.setLayoutParams(layout);
                    card_ll.addView(button);

                    button.setOnClickListener(mClickListener);

                } catch (Exception e) {
                    PxUtil.alwaysLog("create work button : " + e.toString());
                }

                LinearLayout title_ll = new LinearLayout(this);
                LinearLayout.LayoutParams title_params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                title_params.height = 0;
                title_params.weight = 1.0f;

                title_ll.setBackgroundColor(0x50000000);
                title_ll.setOrientation(LinearLayout.VERTICAL);
                title_ll.setGravity(Gravity.CENTER | Gravity.BOTTOM);
                title_ll.setLayoutParams(title_params);

                TextView sizeTV = new TextView(this);
                String stxt = pdwi.getSize(0) + " x " + pdwi.getSize(1);
                sizeTV.setText(stxt);
                sizeTV.setTextColor(0xC0A0A0A0);
                sizeTV.setGravity(Gravity.CENTER_HORIZONTAL);
                sizeTV.setPadding(0, 0, 0, 4);
                sizeTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_w );
                sizeTV.getPaint().setAntiAlias(true);


                TextView titleTV = new TextView(this);
                titleTV.setText(pdwi.title_name);
                titleTV.setTextColor(0xFF505055);
                titleTV.setGravity(Gravity.CENTER | Gravity.BOTTOM);
                titleTV.setPadding(0, 0, 0, 10);
                titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_w );
                titleTV.getPaint().setAntiAlias(true);
                LinearLayout.LayoutParams layout_titleTV = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                titleTV.setLayoutParams(layout_titleTV);

                title_ll.addView(sizeTV);
                title_ll.addView(titleTV);

                card_ll.addView(title_ll);


                outer_ll.addView(card_ll);
                inner_ll.addView(outer_ll);

                pdwi.work_board = null;

                j++;
            }

            ll.addView(inner_ll);
        }
    }

    /**
     * Builds one work row as a 3x3 frame. Columns are 35, card_w-70 and 35 px wide; rows are 2,
     * card_h-4 and 2 px tall. The corner and edge cells use card drawables, and the center holds
     * the thumbnail and title. With card_w 972 and card_h 300, the center is 902x296, the
     * thumbnail 355 wide and the title 547 wide.
     */
    private LinearLayout addNormalWorkImageViewBtn(int pos, int card_w, int card_h) {
        LinearLayout ll = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.RIGHT);
        ll.setLayoutParams(params);

        MileNoWorkInst pdwi = MileNoWorkList.getWorkInst(pos);

        int thu_w = card_w - 70;

        LinearLayout ll2 = new LinearLayout(this);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(card_w, card_h);

        ll2.setOrientation(LinearLayout.HORIZONTAL);
        ll2.setGravity(Gravity.RIGHT);
        ll2.setLayoutParams(params2);

        // Column widths and row heights of the frame; the middle entries absorb all the remaining
        // space.
        int[] w = new int[]{35, thu_w, 35};
        int[] h = new int[]{2, card_h - 4, 2};

        // Indexed [row][col], while the loops below run columns outermost, so each ll3 is one
        // vertical column of three cells.
        int[][] resIds = new int[][]{
                { R.drawable.card_lt, R.drawable.card_mt, R.drawable.card_rt},
                { R.drawable.card_l, R.drawable.card_mm, R.drawable.card_r},
                { R.drawable.card_lb, R.drawable.card_mb, R.drawable.card_rb},
        };

        for(int i=0; i<3; i++) {
            LinearLayout ll3 = new LinearLayout(this);
            ll3.setBackgroundColor(Color.TRANSPARENT);
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(w[i], LinearLayout.LayoutParams.MATCH_PARENT);

            ll3.setOrientation(LinearLayout.VERTICAL);
            ll3.setGravity(Gravity.CENTER_VERTICAL);
            ll3.setLayoutParams(params3);

            for(int j=0; j<3; j++) {
                LinearLayout ll4 = new LinearLayout(this);
                if(resIds[j][i] == R.drawable.card_l) {
                    // The left-middle strip takes a solid colour cycled by position; position 7
                    // uses index 7 % 6 = 1.
                    int[] back_colors = { 0xFFC44236, 0xFFE49E1E, 0xFFADDA30, 0xFF18BDA3, 0xFF309ADE, 0xFF955BBB};
                    ll4.setBackgroundColor(back_colors[pos % back_colors.length]);
                }
                else
                    ll4.setBackgroundResource(resIds[j][i]);

                LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, h[j]);
                ll4.setOrientation(LinearLayout.HORIZONTAL);

                // Only the center cell holds content: a square thumbnail box 1.2 times the cell
                // height, drawn at 0.9 of that height, beside the title.
                if(j == 1 && i == 1) {      // center
                    int thumbnail_sq = (int)(h[j] * 1.2f);
                    LinearLayout work_ima_layout_ll = createThumnailBtn(pdwi, thumbnail_sq, LinearLayout.LayoutParams.MATCH_PARENT, thumbnail_sq, (int)(h[j] * 0.9f));
                    ll4.addView(work_ima_layout_ll);

                    int work_title_w = (int)(thu_w - thumbnail_sq);
                    LinearLayout work_title_layout_ll = createThumnailTitleBtn(pdwi, work_title_w, h[j]);
                    ll4.addView(work_title_layout_ll);
                }

                ll4.setLayoutParams(params4);
                ll3.addView(ll4);
            }

            ll2.addView(ll3);
        }

        ll.addView(ll2);

        return ll;
    }

    /**
     * Non-clickable title block: a small size line over a larger title. With client_h 296,
     * font_div is 88, size_div 61 and the size text (int)(61*0.7) = 42px.
     */
    private LinearLayout createThumnailTitleLayout(MileNoWorkInst pdwi, int client_w, int client_h) {
        LinearLayout work_title_layout_ll = new LinearLayout(this);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(client_w, client_h);

        work_title_layout_ll.setGravity(Gravity.CENTER);
        work_title_layout_ll.setVerticalGravity(Gravity.BOTTOM);
        work_title_layout_ll.setBackgroundColor(Color.WHITE);
        work_title_layout_ll.setOrientation(LinearLayout.VERTICAL);
        work_title_layout_ll.setLayoutParams(params2);

        final float w_percent = 0.05f;

        final int font_div = (int)(client_h * 0.30f);
        final int size_div = (int)(font_div * 0.70f);

        TextView sizeTV = new TextView(this);
        String tagStr = pdwi.getSize(0) + " x " + pdwi.getSize(1);

        // A pro work seen without the pro license shows a red purchase notice in place of its
        // dimensions.
        if(pdwi.is_pro == true && MileNoConfig.GetThisProVersion(MileNoMainTop.this) != MileNoConfig.PRO_STATE.YES) {
            tagStr = getString(R.string.pro_data_but_inapp);

            sizeTV.setTextColor(0xFFFF0000);
        }
        else {
            sizeTV.setTextColor(0xFFa0a0a0);
        }

        sizeTV.setText(tagStr);

        sizeTV.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        sizeTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(size_div * 0.7f));
        sizeTV.getPaint().setAntiAlias(true);
        sizeTV.setTypeface(null, Typeface.BOLD);

        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(client_w, size_div);
        sizeTV.setPadding((int)(client_w * w_percent), 0, 0, 0);
        sizeTV.setLayoutParams(params3);

        TextView titleTV = new TextView(this);
        titleTV.setText(pdwi.title_name);
        titleTV.setTextColor(0xFF505055);
        titleTV.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_div);
        titleTV.getPaint().setAntiAlias(true);
        titleTV.setTypeface(null, Typeface.BOLD);

        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(client_w, font_div);
        titleTV.setPadding((int)(client_w * w_percent), 0, 0, 0);
        titleTV.setLayoutParams(params4);

        work_title_layout_ll.addView(sizeTV);
        work_title_layout_ll.addView(titleTV);

        return  work_title_layout_ll;
    }

    /**
     * Same layout as createThumnailTitleLayout, but the title is a transparent Button. Its click
     * goes to rename() rather than mClickListener, and rename() later rewrites its text through
     * rename_btn.
     */
    private LinearLayout createThumnailTitleBtn(final MileNoWorkInst pdwi, int client_w, int client_h) {
        LinearLayout work_title_layout_ll = new LinearLayout(this);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(client_w, client_h);

        work_title_layout_ll.setVerticalGravity(Gravity.BOTTOM);
        work_title_layout_ll.setBackgroundColor(Color.TRANSPARENT);
        work_title_layout_ll.setOrientation(LinearLayout.VERTICAL);
        work_title_layout_ll.setLayoutParams(params2);

        final float w_percent = 0.05f;

        final int font_div = (int)(client_h * 0.30f);
        final int size_div = (int)(font_div * 0.70f);


        TextView sizeTV = new TextView(this);
        String tagStr = pdwi.getSize(0) + " x " + pdwi.getSize(1);

        if(pdwi.is_pro == true && MileNoConfig.GetThisProVersion(MileNoMainTop.this) != MileNoConfig.PRO_STATE.YES) {
            tagStr = getString(R.string.pro_data_but_inapp);

            sizeTV.setTextColor(0xFFFF0000);
        }
        else {
            sizeTV.setTextColor(0xFFa0a0a0);
        }

        sizeTV.setText(tagStr);

        sizeTV.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        sizeTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(size_div * 0.7f));
        sizeTV.getPaint().setAntiAlias(true);
        sizeTV.setTypeface(null, Typeface.BOLD);

        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(client_w, size_div);
        sizeTV.setPadding((int)(client_w * w_percent), 0, 0, 0);
        work_title_layout_ll.addView(sizeTV);
        sizeTV.setLayoutParams(params3);

        final Button btn = new Button(this);
        btn.setBackgroundColor(Color.TRANSPARENT);
        btn.setText(pdwi.title_name);
        btn.setTextColor(0xFF505055);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_div);
        btn.getPaint().setAntiAlias(true);
        btn.setTypeface(null, Typeface.BOLD);
        btn.setGravity(Gravity.LEFT | Gravity.BOTTOM);

        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(client_w, font_div);
        btn.setPadding((int)(client_w * w_percent), 0, 0, 0);
        btn.setLayoutParams(params4);

        // The same THUMB key as the thumbnail, so rename() finds the same work instance.
        btn.setTag(THUMBNAIL_TAG + pdwi.pref_key);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MileNoMainTop.this.rename(btn, (String) v.getTag());
            }
        });
        work_title_layout_ll.addView(btn);

        // These params are applied last and win: the button ends up MATCH_PARENT wide and
        // WRAP_CONTENT tall.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btn.setLayoutParams(params);

        return  work_title_layout_ll;
    }

    /**
     * Fits the work's aspect ratio inside view_w by view_h and draws its thumbnail at that size
     * into an ImageButton. The button itself keeps the full view size, and its click goes to
     * mClickListener through the THUMB tag. A work with no size gets an empty grey box.
     */
    private LinearLayout createThumnailBtn(final MileNoWorkInst pdwi, int client_w, int client_h, int view_w, int view_h) {
        LinearLayout work_ima_layout_ll = new LinearLayout(this);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(client_w, client_h);

        work_ima_layout_ll.setGravity(Gravity.CENTER);
        work_ima_layout_ll.setVerticalGravity(Gravity.CENTER);
        work_ima_layout_ll.setBackgroundColor(0xFFE0E0E0);
        work_ima_layout_ll.setOrientation(LinearLayout.VERTICAL);
        work_ima_layout_ll.setLayoutParams(params2);

        if(pdwi.getSize(0) <= 0 || pdwi.getSize(1) <= 0) {
            PxUtil.logError("createThumnailBtn()..failed!!!! zero size...");
            return work_ima_layout_ll;
        }

        int dst_w = pdwi.getSize(0);
        int dst_h = pdwi.getSize(1);

        if(dst_w < 1 || dst_h < 1) {
            PxUtil.logError("Data is zero size...: " + pdwi.title_name);
            return work_ima_layout_ll;         // zero size ? cannot open this file.
        }

        float w, h;
        w = view_w;
        h = view_h;

        // Wider-than-box works keep the full width, others keep the full height. With a 355x266
        // box, a 64x32 work (ratio 2 ≥ 1.33) becomes 355x177, and a 16x32 work becomes 133x266.
        float ratio = (float)dst_w / (float)dst_h;

        if(ratio >= (w/h)) {
            h = w / ratio;
        }
        else {
            w = h * ratio;
        }

        // Bitmap.createBitmap rejects a zero width or height, so a fit that truncates below one
        // pixel is refused here.
        if(w < 1.0f || h < 1.0f) {
            PxUtil.logError("Oops! It's very small size! " + pdwi.title_name);
            return work_ima_layout_ll;
        }

        try {
            final ImageButton button = new ImageButton(this);
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams( view_w , view_h);

            String tag = THUMBNAIL_TAG + pdwi.pref_key;

            Bitmap bmp = pdwi.makeThumbnail();
            if(bmp != null) {
                dst_w = (int)w;
                dst_h = (int)h;

                Bitmap bmp2 = Bitmap.createBitmap(dst_w, dst_h, Bitmap.Config.ARGB_8888);
                if(bmp2 != null) {
                    Paint paint = new Paint();
                    paint.setAntiAlias(false);
                    paint.setFilterBitmap(false);

                    Canvas canvas = new Canvas(bmp2);

                    // A background_color of 0 skips the fill, so transparent areas of the
                    // thumbnail stay transparent.
                    if(pdwi.background_color != 0)
                        canvas.drawColor(pdwi.background_color);

                    canvas.drawBitmap(bmp
                            , new Rect(0, 0, bmp.getWidth(), bmp.getHeight())
                            ,  new Rect(0, 0, bmp2.getWidth(), bmp2.getHeight())
                            , paint);

                    button.setImageBitmap(bmp2);
                    button.setBackgroundColor(Color.TRANSPARENT);
                }

                // Only the source thumbnail is recycled; the scaled copy stays on the button.
                bmp.recycle();
            }

            button.setTag(tag);
            button.setLayoutParams(layout);
            work_ima_layout_ll.addView(button);

            button.setOnClickListener(mClickListener);
        } catch (Exception e) {
            PxUtil.alwaysLog("create work button : " + e.toString());
        }

        return  work_ima_layout_ll;
    }

    /**
     * Builds the current list: the category image, a card per frame project, one row per work, and
     * a trailing "add" button.
     * The card height is 12% of the screen height, but never below the configured minimum.
     */
    private void createWorkBtn_morden() {
        int work_inst_count = MileNoWorkList.workInstCount();
        DisplayMetrics dmetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dmetrics);

        // 화면의 높이를 고려해서 크기를 결정한다.
        float card_h = dmetrics.heightPixels * 0.12f;

        if(card_h < PxUtil.dpToPixel(this, Def.TOPMENU_CARD_SIZE[1])) {
            card_h = PxUtil.dpToPixel(this, Def.TOPMENU_CARD_SIZE[1]);
        }

        // Screen height 2000 gives card_h 240 when above the minimum, client_h 360 and, from width
        // 1080, client_w 972.
        float client_h = card_h * 1.5f;
        float client_w = dmetrics.widthPixels * 0.9f;

        View v = findViewById(R.id.pd_maintop_sv_child_layout_id);
        v.setBackgroundColor(Color.WHITE);
        LinearLayout ll = (LinearLayout)v;

        // Every work gets its own row, unlike the two-per-row grid in createWorkBtn.
        int count = work_inst_count;

        // The category image is a quarter of the row height and seven times as wide: client_h 360
        // gives 90 by 630, in a 180px container.
        int category_h = (int)(client_h * 0.25f);
        LinearLayout img_ll;
        img_ll = addCategoryImage(R.drawable.image_category, (int)(category_h * 7.0f), category_h);
        ll.addView(img_ll);

        // project list
        addProjectListUI(ll, client_h, client_w, PxUtil.dpToPixel(this, Def.TOPMENU_CARD_SIZE[0]), card_h);

        // 데이터 리스트 그리기
        for (int i = 0; i < count; i++) {
            // Each row is built for list position i, which also picks its colour strip.
            LinearLayout inner_ll = addNormalWorkImageViewBtn(i, (int)client_w, (int)client_h);

            ll.addView(inner_ll);
        }

        // The add button comes last, below all works.
        LinearLayout ad_ll = addNewButton(R.drawable.add_plus_icon);
        ll.addView(ad_ll);
    }

    /**
     * Resolves the theme's actionBarSize into pixels; returns 0 when the theme does not define it.
     */
    public int getActionBarHeight() {
        int actionBarHeight = 0;

        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        return actionBarHeight;
    }

    /**
     * Looks up the platform status_bar_height dimension; returns 0 when the resource id is not
     * found. tryGetStatusBarHeight uses the same lookup.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * On API 19 and up, makes the status bar translucent and sizes the given placeholder view to
     * the status bar height and colour. The view then shows through as the bar colour. Older
     * versions do nothing.
     */
    public void setStatusBarColor(View statusBar, int color){
        if(Build.VERSION.SDK_INT >= 19){
            Window w = getWindow();

            if (w != null) {
                w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            if (statusBar != null) {
                int actionbar_h = getActionBarHeight();
                int statusbar_h = getStatusBarHeight();

                ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
                layoutParams.height = statusbar_h;
                statusBar.setBackgroundColor(color);
            }
        }
    }

    public int tryGetStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            result = getResources().getDimensionPixelSize(resourceId);

        return result;
    }

    /**
     * Lollipop and up colour the status bar directly, after clearing the translucent flag; KitKat
     * uses the placeholder view instead; earlier versions keep the default bar.
     */
    private void viewResize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if(window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(0xFF0C7DAF);
            }

            return;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarColor(findViewById(R.id.statusBarBackground_maintop), 0xFF0C7DAF);
        }
    }

    private void ShowRotate_AD_and_Rating() {
    }

    /**
     * Dropping the pending gallery bitmap first keeps a plain new work from being filled with a
     * previously picked image.
     */
    private void startWorkBoard() {
        finishBmpToWork();
        new CreateWorkDlg(MileNoMainTop.this).show();
    }

    /**
     * This screen is finished, so coming back later creates a new instance that reloads the list.
     */
    public void goWorkBoard() {
        startActivity(new Intent(this, MileNoEditActivity.class));
        MileNoMainTop.this.finish();
    }

    /**
     * Shows the rename progress dialog for the duration of the background save and hides it on
     * completion or cancel.
     */
    private class RenameSaveUI extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgBar(getString(R.string.wait_for_data_rename));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result != null)
                PxUtil.log("result = " + result);

            hiddenProgBar();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            hiddenProgBar();
        }

        @Override
        protected String doInBackground(String... params) {
            // Only the stored title is rewritten: saveData would write the editor board's pixels.
            if(rename_inst.loadJson(getApplicationContext(), rename_inst.pref_key) == false
                    || rename_inst.jsonParse_RenameAndSave(getApplicationContext(), rename_inst.title_name) == false)
                return null;

            if(rename_btn == null)
                return null;

            // View text can only change on the UI thread, so the update is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rename_btn.setText(rename_inst.title_name);
                }
            });

            return null;
        }
    }

    /**
     * Loads works and frame projects off the UI thread while a loading dialog is shown.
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
            if(result != null)
                PxUtil.log("result = " + result);

            hiddenProgBar();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            hiddenProgBar();
        }

        @Override
        protected String doInBackground(String... params) {
            // Both loaders receive static_cls as their context, so onCreate must assign it before
            // execute.
            MileNoWorkList.loadWorkInstExceptClipboard(MileNoMainTop.static_cls);
            MileNoProjectList.loadProjectAll(MileNoMainTop.static_cls);      // 프레임 프로젝트 로드.

            // Set before posting, so the onWindowFocusChanged check below passes.
            load_data_finished = true;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Called directly because the window may already have focus when loading ends;
                    // no further focus change would arrive to build the list.
                    onWindowFocusChanged(true);
                }
            });

            return null;
        }
    }

    /**
     * Callable from any thread because it posts to the UI thread; an existing dialog is dismissed
     * before the new indeterminate one is shown.
     */
    public void showProgBar(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(wait_progress_dlg != null) {
                    wait_progress_dlg.dismiss();
                    wait_progress_dlg = null;
                }

                wait_progress_dlg = ProgressDialog.show(MileNoMainTop.this, "", msg, true);
            }
        });
    }

    /**
     * Does nothing when no dialog is showing, so it can be called more than once.
     */
    public void hiddenProgBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(wait_progress_dlg != null) {
                    wait_progress_dlg.dismiss();
                    wait_progress_dlg = null;
                }
            }
        });
    }

    private void getFromGalleryImg() {
        gotoGallery();
    }

    /**
     * Opens an image picker on external media; the result comes back to onActivityResult under
     * REQCODE_GALLERY.
     */
    private void gotoGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQCODE_GALLERY);
    }

    /**
     * Decodes the picked image, keeps it in from_gallery_bmp and opens the creation dialog
     * prefilled with a name and size. Errors show an alert, a cancel does nothing, and any other
     * result code shows a failure alert.
     */
    private void receiveResultForGallery(int requestCode, int resultCode, Intent data) {
        if(requestCode != REQCODE_GALLERY)
            return;

        if(resultCode == RESULT_OK) {
            String filename = null;
            String err_str = null;

            Bitmap bm = null;
            try {
                String disk_filename = data.getData().toString();
                String[] str_array = disk_filename.split("/");

                filename = str_array[str_array.length - 1];

                bm = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                // The bitmap is kept in a static until staticGoWorkBoard uses and recycles it. If
                // the dialog is cancelled, it is released when a plain new work is started.
                from_gallery_bmp = bm;
            } catch (Exception e) {
                e.printStackTrace();
                err_str = e.toString();
            }

            // The exception text is shown to the user as-is.
            if(err_str != null) {
                PxUtil.alertDlg(this, err_str, getString(R.string.confirm_is_ok_str_id));
                return;
            }

            if(bm == null) {
                PxUtil.alertDlg(this, getString(R.string.fail_get_from_gallery_file), getString(R.string.confirm_is_ok_str_id));
                return;
            }

            CreateWorkDlg create_dlg = new CreateWorkDlg(MileNoMainTop.this);

            int set_work_width = bm.getWidth();
            int set_work_height = bm.getHeight();

            // -111 marks "no scaling". The longer side is capped at 600 while keeping the aspect:
            // 1200x800 becomes 600x400, 300x900 becomes 200x600, and 500x400 stays unchanged.
            float ratio = -111;
            if(set_work_width >= set_work_height) {
                if(set_work_width > 600)
                    ratio = 600.0f / (float)set_work_width;
            }
            else {
                if(set_work_height > 600)
                    ratio = 600.0f / (float)set_work_height;
            }

            if(ratio > 0) {
                // Multiplying an int by a float truncates: 1000x333 at ratio 0.6 gives 600x199.
                set_work_width *= ratio;
                set_work_height *= ratio;
            }

            // Prefills the dialog; the bitmap itself stays in from_gallery_bmp for
            // staticGoWorkBoard.
            create_dlg.setHint(filename, set_work_width, set_work_height);

            create_dlg.show();
        }
        else if (resultCode == RESULT_CANCELED) {
        }
        else {
            PxUtil.alertDlg(this, getString(R.string.fail_get_from_gallery_file), getString(R.string.confirm_is_ok_str_id));
            return;
        }
    }

    /**
     * Does nothing when no bitmap is pending; otherwise frees it and clears the field.
     */
    private static void finishBmpToWork() {
        if(from_gallery_bmp == null)
            return;

        from_gallery_bmp.recycle();
        from_gallery_bmp = null;
    }

    /**
     * Asks for confirmation first; only OK starts BackupRestoreRun, and Cancel does nothing.
     */
    private void restoreDataQuestionPop() {
        PxUtil.alertDlg(this
                , getString(R.string.restore_backup_caution_str_id)
                , getString(R.string.confirm_is_ok_str_id)
                , getString(R.string.confirm_cancel_str_id), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BackupRestoreRun restore_run = new BackupRestoreRun();
                        restore_run.execute(null, null, null);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel
                    }
                }
        );
    }

    /**
     * Copies backup files into preferences in the background, then restarts this screen so the
     * list reloads from the restored data.
     */
    private class BackupRestoreRun extends AsyncTask<String, String, RestoreResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgBar(getString(R.string.wait_for_data_loading));
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            hiddenProgBar();
        }

        @Override
        protected RestoreResult doInBackground(String... params) {
            // restoreData returns false only when the backup folder is missing or cannot be
            // listed.
            if(restoreData() == false)
                return RestoreResult.NO_BACKUP_DATA;

            // Starts a new main screen and finishes this one, so the new instance's loader reads
            // the restored preferences.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hiddenProgBar();

                    Intent intent = new Intent(MileNoMainTop.static_cls, MileNoMainTop.class);
                    startActivity(intent);
                    MileNoMainTop.this.finish();
                }
            });

            PxUtil.log("MileNoMainTop:finished doInBackground");

            return RestoreResult.FINISHED;
        }

        @Override
        protected void onPostExecute(RestoreResult result) {
            super.onPostExecute(result);

            // The dialog may already be gone after the restart; hiddenProgBar ignores that case.
            hiddenProgBar();

            switch (result) {
                case NO_BACKUP_DATA:
                    backupDataNoExist();
                    break;
                default:
                    PxUtil.log("MileNoMainTop:result = " + result);
                    break;
            }
        }
    }

    private void backupDataNoExist() {
        PxUtil.alertDlg(this, getString(R.string.no_restore_backup_data_str_id), getString(R.string.confirm_is_ok_str_id));
    }

    /**
     * Creates the backup folder and returns false if it was missing. Otherwise each non-directory
     * file is read whole and stored in preferences under its file name. Per-file read errors are
     * logged and skipped, and the result is true even if no file was restored.
     */
    private boolean restoreData() {
        PxUtil.log("MileNoMainTop:restoreData: " + PxUtil.getBackupDir());

        File backup_dir = new File(PxUtil.getBackupDir());
        if(! backup_dir.exists()) {
            backup_dir.mkdirs();
            PxUtil.log("MileNoMainTop:restoreData  <backup data not exsist #0>");
            return false;
        }

        File[] f = backup_dir.listFiles();
        if(f == null) {
            PxUtil.log("MileNoMainTop:restoreData  <backup data not exsist #1>");
            return false;
        }

        for(File file : f) {
            if(file.isDirectory()) {
                PxUtil.log("MileNoMainTop:restoreData  <" + file.getName() + "> is directory!");
                continue;
            }
            PxUtil.log("MileNoMainTop:restoreData  <try backup : " + file.getName() + ">");

            try {
                FileInputStream fis = new FileInputStream(file);

                // The first pass counts bytes one read at a time to size the array; a second
                // stream then reads the content into it.
                int size = 0;
                while(fis.read() >= 0) {
                    ++size;
                }

                fis.close();

                byte[] json_data = null;
                fis = new FileInputStream(file);
                json_data = new byte[size];
                fis.read(json_data, 0, json_data.length);
                fis.close();

                saveBackupData(file.getName(), json_data);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                PxUtil.log("MileNoMainTop:restoreData   FileNotFoundException:" + e.toString());
            } catch (IOException e) {
                e.printStackTrace();
                PxUtil.log("MileNoMainTop:restoreData   IOException:" + e.toString());
            }
        }

        return true;
    }

    /**
     * Decodes the bytes as UTF-8 and stores them as a string under the file name in the
     * "PXDOTWORK_" preferences. Empty input or an empty decoded string returns false; otherwise
     * the result of commit() is returned.
     */
    private boolean saveBackupData(String path, byte[] data) {

        PxUtil.log("MileNoMainTop:saveBackupData  " + path + " : " + data.length);

        if(path == null || path.length() <= 0 || data == null || data.length <= 0) {
            PxUtil.log("MileNoMainTop:saveBackupData  return false #0");
            return false;
        }

        String json_string = null;

        try {
            json_string = new String(data, "UTF-8");       // byte array to string
        } catch (UnsupportedEncodingException e1) {
            PxUtil.log("MileNoMainTop:saveBackupData convert byte array to string fail.. #1");
            e1.printStackTrace();
        }

        if(json_string == null || json_string.length() <= 0) {
            PxUtil.log("MileNoMainTop:saveBackupData  can't make json string.. #2");
            return false;
        }

        SharedPreferences mSharedImage = getApplicationContext().getSharedPreferences("PXDOTWORK_", Context.MODE_PRIVATE);
        SharedPreferences.Editor mImageEd = mSharedImage.edit();

        mImageEd.putString(path, json_string);
        // commit() writes synchronously and returns whether the write succeeded.
        return mImageEd.commit();
    }

    // start project edit activity...
    private void newCreateFrameProject(String project_title) {
        // Records the frame project page in BackToAct, then hands title and new_flag to
        // MileNoFrameActivity through its static fields, which must be set before startActivity.
        BackToAct.setCurrentPage(this.getApplicationContext(), BackToAct.PAGE.PROJECT_ANI_PAGE);
        BackToAct.setPrvPage(this.getApplicationContext(), BackToAct.PAGE.PROJECT_ANI_PAGE);

        MileNoFrameActivity.project_title = project_title;
        MileNoFrameActivity.new_flag = true;

        startActivity(new Intent(MileNoMainTop.this, MileNoFrameActivity.class));
        MileNoMainTop.this.finish();
    }

    /**
     * Opens an existing project: same page bookkeeping, with new_flag false and the project object
     * handed over through the static field.
     */
    private void loadStartFrameActivity(MileNoProject pdj) {
        BackToAct.setCurrentPage(this.getApplicationContext(), BackToAct.PAGE.PROJECT_ANI_PAGE);
        BackToAct.setPrvPage(this.getApplicationContext(), BackToAct.PAGE.PROJECT_ANI_PAGE);

        MileNoFrameActivity.project_title = pdj.title;
        MileNoFrameActivity.new_flag = false;
        MileNoFrameActivity.project = pdj;

        startActivity(new Intent(MileNoMainTop.this, MileNoFrameActivity.class));
        MileNoMainTop.this.finish();
    }

    /**
     * Opened by the restore header button; this activity is passed as both constructor arguments.
     */
    private void onHeadOptionDlg() {
        OnHeadOptionDlg dlg = new OnHeadOptionDlg(this, this);
        dlg.show();
    }

    /**
     * Only the first entry of grantResults is checked: granted asks the user to retry the action,
     * denied explains that the permission is needed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            PxUtil.alertDlg((Activity)static_cls, getString(R.string.need_retry), getString(R.string.confirm_is_ok_str_id));
        }
        else{
            PxUtil.alertDlg((Activity)static_cls, getString(R.string.need_permission), getString(R.string.confirm_is_ok_str_id));
        }
    }

    /**
     * Opens the purchase dialog for the pro version.
     */
    private void getProversionPage() {
        new PurchaseDlg(this, this).show();
    }

    private void  needProversionDlg(String title) {
    }

    private void showHelpPage() {
        new HelpDlg(this).show();
    }

    /**
     * Static entry to the help dialog through static_cls.
     */
    public static void staticShowHelpPage() {
        static_cls.showHelpPage();
    }

    /**
     * Back is consumed and asks before exiting. Any other key returns false without calling
     * super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showExitDlg();
                return true;
        }

        return false;
    }

    /**
     * Yes tears down the purchase helper, finishes the activity and ends the process; No only
     * closes the dialog.
     */
    private void showExitDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(getString(R.string.question_exit));

        builder.setPositiveButton(getString(R.string.answer_exit_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // System.exit ends the process at once, so the helper is destroyed before that
                // call.
                GoogleIAP.destroyIAPHelper();
                finish();
                System.exit(0);
            }
        });

        builder.setNegativeButton(getString(R.string.answer_exit_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }
}
