/*
 * Shows an AlertDialog built from the static title, msg, yes and cancel strings. Each view call
 * stores the given callbacks and runs them when a button is pressed. Set the strings before
 * calling view.
 */
package com.evtatia.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class QuickAlterDlg {
    public static String msg = "";
    public static String title = "";
    public static String yes = "";        /// 확인
    public static String cancel = "";     /// 취소

    public interface CALLBACK_OK {
        void ok_func();
    }

    public interface CALLBACK_CANCEL {
        void cancel_func();
    }

    /**
     * Overwritten by each view call and read at click time, so a later view call also changes what
     * an earlier open dialog's buttons run.
     */
    private static CALLBACK_OK ok_func;
    private static CALLBACK_CANCEL cancel_func;

    private static AlertDialog.Builder dlg = null;

    public static void view(Activity parent, boolean cancel_able,
                            CALLBACK_OK ok_callback,
                            CALLBACK_CANCEL cancel_callback) {
        ok_func = ok_callback;
        cancel_func = cancel_callback;
        dlg = new AlertDialog.Builder(parent);
        dlg.setTitle(title);
        dlg.setMessage(msg);
        dlg.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (ok_func != null) ok_func.ok_func();
            }
        });
        // A negative button is added only when a cancel callback is passed.
        if (cancel_callback != null)
            dlg.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (cancel_func != null) cancel_func.cancel_func();
                }
            });
        // When cancel_able is false, the back key does not close the dialog.
        dlg.setCancelable(cancel_able);
        dlg.show();
    }
}
