/*
 * Shows the start layout as a logo screen, then sends the user to either the top screen or the
 * edit screen, finishing itself either way. On a first run it marks the app as run, waits 3
 * seconds, sets up in-app billing and analytics, then checks the pro state. Otherwise
 * LoadClipboardAsyncTask does the fuller setup off the UI thread and records in _clipboard_result
 * whether clipboard work was found, then checks the pro state. When that state is neither YES nor
 * NO, InappWaitForCertificationStart waits for billing to finish and checks again, falling back to
 * a dialog.
 */
package com.mileno.maintop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.MisaNo.RLTop;
import com.config.MileNoConfig;
import com.config.PxUtil;
import com.data.MileNoWorkList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.heatonhead.fingerart.pro.R;
import com.mileno.MileNoEditActivity;
import com.mileno.PxProgressDlg;

/** @brief 시작 탑처럼보이게만 하는 LOGO용 */
public class MileNoStartActivity extends Activity {

    /**
     * The one progress dialog this screen shows at a time; dismissProgBar nulls it after
     * dismissing, so a second dismiss call does nothing.
     */
    private PxProgressDlg m_wait_progress_dlg = null;

    /**
     * Read by goToNextActivity; only LoadClipboardAsyncTask overwrites it, so the first-run path
     * always ends on the top screen.
     */
    private LoadClipboardResult _clipboard_result = LoadClipboardResult.GO_TO_TOP;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_layout);

        // The flag is saved before the delay, so the next launch takes the else branch even if
        // this one is left before the 3 seconds pass.
        if ( MileNoConfig.isFirstRun(this) ) {
            MileNoConfig.saveIsNotFirstRun(this);
            // The Handler is created on the UI thread in onCreate, so the Runnable runs there 3000
            // ms later, while the logo layout stays visible.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    firstSettingNewbie();
                    checkInapp();
                }
            }, 3000);
        } else {
            // doInBackground ignores its params, so the three nulls carry nothing.
            new LoadClipboardAsyncTask().execute(null, null, null);
        }
    }

    /**
     * Used only on the first-run path; unlike firstSettingOnce it loads no run counter, last size
     * or rating state.
     */
    private void firstSettingNewbie() {
        RefIAP.InitIAP(this);
        FirebaseAnalytics.getInstance(this);
    }

    /**
     * Runs on the background thread from LoadClipboardAsyncTask.doInBackground, before the
     * clipboard check.
     */
    private void firstSettingOnce() {
        RefIAP.InitIAP(this);
        FirebaseAnalytics.getInstance(this);

        MileNoConfig.loadRunCounter(this);
        MileNoConfig.LoadLastSize(this);
        Rating.Load(this, true);
    }

    /**
     * YES and NO lead to the same next screen; any other state means billing has no answer yet, so
     * the wait task takes over.
     */
    private void checkInapp() {

        switch (MileNoConfig.GetThisProVersion(this)) {

            case YES:
                goToNextActivity();
                break;

            case NO:
                goToNextActivity();
                break;

            default:
                new InappWaitForCertificationStart().execute(null, null, null);
                break;
        }
    }

    /**
     * Reached when the pro state is still undecided after waiting; confirming still moves on with
     * goToNextActivity, so the user is not held on this screen.
     */
    private void showFailedCertificationDlg() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);

        dlg.setTitle("");
        dlg.setMessage(getString(R.string.error_for_certification));
        // ----------------------- button ----------------------------
        String button_str = getString(R.string.confirm_is_ok_str_id);
        dlg.setPositiveButton(button_str, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                goToNextActivity();
            }
        });
        dlg.show();
    }

    private void goTopActivity() {
        hideProgBar();
        startActivity(new Intent(this, RLTop.class));
        finish();
    }

    private void goEditActivity() {
        hideProgBar();

        startActivity(new Intent(this, MileNoEditActivity.class));
        finish();
    }

    /**
     * The default branch only logs, so the activity would stay open on the logo with no further
     * step.
     */
    private void goToNextActivity() {
        switch (_clipboard_result) {

            case GO_TO_TOP:
                goTopActivity();
                break;

            case GO_TO_EDIT:
                goEditActivity();
                break;

            default:
                PxUtil.logError("[FATAL ERROR] goToNextActivity failed!!!!!!!!!!!!!!!!!!!!!!");
        }
    }

    /**
     * Goes through runOnUiThread so it can be called from any thread; an older dialog is dismissed
     * first, and none is shown once the activity is finishing.
     */
    private void showProgBar(final String str_msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                dismissProgBar();
                if (!isFinishing()) {
                    m_wait_progress_dlg = new PxProgressDlg(MileNoStartActivity.this, str_msg);
                    m_wait_progress_dlg.setCancelable(false);
                    m_wait_progress_dlg.show();
                }
            }
        });
    }

    private void hideProgBar() {
        dismissProgBar();
    }

    private void dismissProgBar() {
        if (m_wait_progress_dlg != null) {
            m_wait_progress_dlg.dismiss();
            m_wait_progress_dlg = null;
        }
    }

    enum LoadClipboardResult {
        GO_TO_TOP,
        GO_TO_EDIT
    }

    /**
     * Its result decides between the edit and top screens, and its onPostExecute starts the pro
     * check.
     */
    private class LoadClipboardAsyncTask extends AsyncTask<String, String, LoadClipboardResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgBar(getString(R.string.wait_for_data_loading));
        }

        @Override
        protected void onPostExecute(LoadClipboardResult result) {
            super.onPostExecute(result);
            hideProgBar();
            // Must be stored before checkInapp, since checkInapp may call goToNextActivity at
            // once, which reads this field.
            _clipboard_result = result;
            checkInapp();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideProgBar();
        }

        @Override
        protected LoadClipboardResult doInBackground(String... params) {

            firstSettingOnce();
            // A true result means clipboard work was loaded, so the edit screen opens instead of
            // the top screen.
            if (MileNoWorkList.loadOnlyClipboardInst(getApplicationContext())) {
                return LoadClipboardResult.GO_TO_EDIT;
            }
            return LoadClipboardResult.GO_TO_TOP;
        }
    }

    /**
     * Its result feeds the same YES/NO switch as checkInapp, but any other result goes to the
     * failure dialog instead of waiting again.
     */
    private class InappWaitForCertificationStart extends AsyncTask<String, String, MileNoConfig.PRO_STATE> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PxUtil.log("InappWaitForCertificationStart--onPreExecute");
            // 프로그레스바를 생성합니다.
            showProgBar(getString(R.string.wait_for_certification));
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            PxUtil.log("InappWaitForCertificationStart--onCancelled");
            // 프로그레스바를 닫습니다.
            hideProgBar();
        }

        @Override
        protected MileNoConfig.PRO_STATE doInBackground(String... params) {

            // Polls with no delay and returns only once RefIAP reports it is no longer processing.
            while (RefIAP.IsProcessing()) {
                // 기다립시다......
            }

            return MileNoConfig.GetThisProVersion(getBaseContext());
        }

        @Override
        protected void onPostExecute(MileNoConfig.PRO_STATE result) {
            super.onPostExecute(result);

            PxUtil.log("InappWaitForCertificationStart--onPostExecute result: " + result);
            hideProgBar();

            // YES and NO both continue to the next screen; any other state shows the
            // certification-failure dialog.
            switch (result) {

                case YES:
                    goToNextActivity();
                    break;

                case NO:
                    goToNextActivity();
                    break;

                default:
                    showFailedCertificationDlg();
                    break;
            }
        }
    }

}
