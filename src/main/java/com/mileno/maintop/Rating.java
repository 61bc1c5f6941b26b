/*
 * Keeps a static show counter and the recorded rated version, both loaded from the "MILENO_RATING"
 * preferences by Load. WhatKindofShowTime maps the counter and the pro state to a prompt code, and
 * IncreaseCount_Save advances and saves the counter. ShowRatingListDlg builds a three-button
 * dialog whose answers go to process, which records the current package version on OK or NO and
 * also opens the store page on OK. Load must run before WhatKindofShowTime, or the counter starts
 * at 0 and the rated flag stays false.
 */
package com.mileno.maintop;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;

import com.config.MileNoConfig;
import com.config.PxUtil;
import com.heatonhead.fingerart.pro.R;
import com.evtatia.list.Topbar;
import com.evtatia.list.type.button.ButtonTypeDataInfo;
import com.evtatia.list.type.button.ListItemButtonTypePopDlg;
import com.evtatia.tools.EtcUtil;
import com.mileno.OtherAppsDlg;

import java.util.ArrayList;

/**
 * Decides which prompt to show on a given count: rating, other apps, an ad, or nothing. The count
 * and the rated version are kept in the "MILENO_RATING" preferences.
 */
public class Rating {

    /**
     * Return codes of WhatKindofShowTime; OtherApps and Rating_2 also serve as indices into _did.
     */
    public final static int Nothing = -1;
    public final static int OtherApps = 0;
    public final static int Rating_2 = 1;
    public final static int AD = 2;

    /**
     * Answer indices passed from the dialog's clickedButton to process; back and cancel are mapped
     * to REVIEW_RATING_LATER.
     */
    static final int REVIEW_RATING_OK = 0;
    static final int REVIEW_RATING_NO = 1;
    static final int REVIEW_RATING_LATER = 2;

    /**
     * A non-empty value means the user answered OK or NO; it is what stops ShowRatingListDlg from
     * showing again.
     */
    static String _recorded_version = "";
    static int _show_count = 0;
    // 0 = other apps already shown, 1 = already rated
    static boolean[] _did = new boolean[]{false, false, false};

    /**
     * Holds the open rating dialog; a button click nulls it, while back and cancel leave it for
     * the next ShowRatingListDlg to dismiss.
     */
    static ListItemButtonTypePopDlg rating_dlg = null;

    /**
     * Loads the version first, so _did[Rating_2] is set before any WhatKindofShowTime call.
     */
    public static void Load(Context in_context, boolean isRealContext) {

        loadVersion(in_context);
        loadCount(in_context);
    }

    static void loadCount(Context in_context) {
        SharedPreferences settings = in_context.getSharedPreferences("MILENO_RATING", 0);
        _show_count = settings.getInt("MILENO_RATING_NUM", 0);
        // A negative stored value is clamped to 0 in memory only; the stored value is left as is.
        if (_show_count < 0) {
            _show_count = 0;
        }

        PxUtil.log("[rating] loadCount > " + _show_count);
    }

    /**
     * Example for a non-pro user who has not rated: count 0 or 30 gives Rating_2, count 4 gives
     * Nothing, count 3 ((3/3)%2 = 1) gives OtherApps, and count 6 ((6/3)%2 = 0) gives AD. An
     * unknown pro state or a null context gives Nothing before any of this.
     */
    public static int WhatKindofShowTime(Context in_context) {

        if (in_context == null
                || MileNoConfig.GetThisProVersion(in_context) == MileNoConfig.PRO_STATE.Unknown) {
            PxUtil.log("[rating] I don't know this user is pro or not! so do nothing! _show_count<" + _show_count);
            return Nothing;
        }

        // Checked before the pro test, so pro users also get the rating prompt on every 30th
        // count.
        if ((_show_count % 30) == 0 && !_did[Rating_2]) {
            return Rating_2;
        }

        if (MileNoConfig.GetThisProVersion(in_context) == MileNoConfig.PRO_STATE.YES) {
            String dbg = "This user is pro! No AD, No OtherApps!";
            PxUtil.log(dbg);
            showToastDebug(in_context, "[rating] " + dbg + "\n_show_count<" + _show_count);
            return Nothing;
        }

        if (_show_count % 3 > 0) {
            return Nothing;
        }

        // Refreshed from disk on each multiple of 3; once it is true, every such count gives AD.
        _did[OtherApps] = OtherAppsDlg.IsAlreadyFromDisk(in_context);

        if (_did[OtherApps]) {
            return AD;
        }

        // On multiples of 3, odd multiples (3, 9, 15...) give OtherApps and even ones (0, 6,
        // 12...) give AD.
        if ((_show_count / 3) % 2 > 0) {
            return OtherApps;
        }
        else {
            return AD;
        }
    }

    /**
     * The in-memory count rises even when commit fails; the return value only reports whether it
     * was saved.
     */
    public static boolean IncreaseCount_Save(Context in_context) {
        ++_show_count;
        PxUtil.log("[rating] IncreaseCount_Save > " + _show_count);
        SharedPreferences settings = in_context.getSharedPreferences("MILENO_RATING", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("MILENO_RATING_NUM", _show_count);
        return editor.commit();
    }

    /**
     * Returns false without showing anything once a version is recorded, and true after the dialog
     * is built.
     */
    public static boolean ShowRatingListDlg(final Activity in_activity, final Context in_context) {

        if (_recorded_version != null && !_recorded_version.isEmpty()) {
            _did[Rating_2] = true;
            PxUtil.log("[ALREADY] rating!!!!  so  return false!");
            return false;
        }

        // A dialog left open by a back or cancel answer is dismissed here before a new one is
        // made.
        if (rating_dlg != null) {
            PxUtil.log("[STRANGE] Why do this process?  It's only safe code.");
            rating_dlg.dismiss();
            rating_dlg = null;
        }

        Topbar topbar_inst = new Topbar();
        topbar_inst.theme = 0;
        topbar_inst.cur_type = Topbar.Type.Image;
        topbar_inst.button_image_id = R.mipmap.new_ci_spr;

        topbar_inst.title = in_activity.getResources().getString(R.string.rating_question);
        topbar_inst.title_color = Color.WHITE;

        rating_dlg = ListItemButtonTypePopDlg.startDlg(in_activity, in_context
                , topbar_inst, new ListItemButtonTypePopDlg.CALLBACK() {
                    @Override
                    public void subBtn() {
                        // nothing~
                    }

                    @Override
                    public void backBtn() {
                        PxUtil.log("showRatingListDlg-backBtn");
                        // back은 '나중에'와 같은 것으로 처리
                        process(in_activity, in_context, REVIEW_RATING_LATER);
                    }

                    @Override
                    public void OnCancel() {
                        PxUtil.log("showRatingListDlg-Cancel");
                        // 취소는 '나중에'와 같은 것으로 처리
                        process(in_activity, in_context, REVIEW_RATING_LATER);
                    }

                    @Override
                    public void clickedButton(int button_index) {
                        PxUtil.log("showRatingListDlg-clickedButton!!!!!!!!!!!!!!!!!!!!!! " + button_index);
                        process(in_activity, in_context, button_index);
                        // Runs after process, so a store page opened for OK is already requested
                        // when the dialog closes.
                        rating_dlg.dismiss();
                        rating_dlg = null;
                    }

                    @Override
                    public void clickItem(int item_idx) {
                        // nothing~
                    }
                });

        rating_dlg.dlg_background_drawable = R.drawable.edit_back_to_top_dlg_window;
        rating_dlg.nlist.divider_color = Color.TRANSPARENT;
        rating_dlg.nlist.background_color = Color.TRANSPARENT;
        rating_dlg.nlist.list_color = Color.TRANSPARENT;
        rating_dlg.nlist.btn_background_drawable = R.drawable.round_button;
        rating_dlg.nlist.btn_text_color = Color.WHITE;

        rating_dlg.nlist.title_gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;

        rating_dlg.list_data = new ArrayList<>();

        for (int i = 0; i < 3; ++i) {
            ButtonTypeDataInfo info = new ButtonTypeDataInfo();

            // three consecutive answer strings, in the order of the REVIEW_RATING_* indices
            info.button_text = in_activity.getResources().getString(2131624183 + i);

            rating_dlg.list_data.add(info);
        }

        rating_dlg.createItemList(rating_dlg);

        return true;
    }

    /**
     * OK and NO both record the version, so the prompt never returns. LATER records nothing, so
     * the prompt can come back at the next multiple of 30.
     */
    static void process(Activity in_activity, Context in_context, int in_idx) {

        switch (in_idx) {

            case REVIEW_RATING_OK:
                recordThisVersion(in_context);
                RefUtility.ShowLinkedPage(in_activity, "market://details?id=com.heatonhead.fingerart.pro");
                break;

            case REVIEW_RATING_NO:
                recordThisVersion(in_context);
                break;

            case REVIEW_RATING_LATER:
                // 나중에~
                break;

            default:
                PxUtil.log("[NEED] process : " + in_idx + " < coding...");
        }
    }

    /**
     * Returns false and leaves memory untouched when the package version is empty or the commit
     * fails; memory changes only after a successful commit.
     */
    static boolean recordThisVersion(Context in_context) {
        String ver = EtcUtil.GetPackageVersion(in_context);
        if (ver == null || ver.isEmpty()) {
            return false;
        }

        SharedPreferences settings = in_context.getSharedPreferences("MILENO_RATING", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("MILENO_RATING_VER", ver);

        if (editor.commit()) {
            _recorded_version = ver;
            _did[Rating_2] = true;
            return true;
        }

        return false;
    }

    /**
     * Reads preferences only while the in-memory version is empty, so a version set by
     * recordThisVersion is kept.
     */
    static void loadVersion(Context in_context) {
        if (_recorded_version == null || _recorded_version.isEmpty()) {
            SharedPreferences settings = in_context.getSharedPreferences("MILENO_RATING", 0);
            _recorded_version = settings.getString("MILENO_RATING_VER", "");
            PxUtil.log("[rating] done version : " + _recorded_version);
        }

        if (_recorded_version != null && !_recorded_version.isEmpty()) {
            _did[Rating_2] = true;
        }
    }


    static private void showToastDebug(Context in_context, String in_str) {
    }
}
