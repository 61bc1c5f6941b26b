package com.config;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shared helpers: logging, alert dialogs and toasts, dp conversion, dialog field access, the storage
 * permission check, the backup folder and new preference keys.
 */
public class PxUtil {

	private static final String TAG = "PxDot";

	private static final int REQUEST_STORAGE_PERMISSION = 1;

	/** Filled by getItgFromString; [0] holds the last parsed value. */
	public static int[] ret_itg_arr = new int[1];

	/**
	 * Shared by both key kinds, so a work key and a project key never get the same number.
	 */
	private static long last_key_time = 0;

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	public static void logWarning(String msg) {
		Log.w(TAG, msg);
	}

	public static void logError(String msg) {
		Log.e(TAG, msg);
	}

	public static void alwaysLog(String msg) {
		Log.i(TAG, msg);
	}

	/** One-button alert. */
	public static void alertDlg(final Activity activity, final String msg, final String ok_text) {
		alertDlg(activity, null, msg, ok_text, null, null, null);
	}

	public static void alertDlg(final Activity activity, final String msg, final String ok_text, final String cancel_text,
			final DialogInterface.OnClickListener on_ok, final DialogInterface.OnClickListener on_cancel) {
		alertDlg(activity, null, msg, ok_text, cancel_text, on_ok, on_cancel);
	}

	/** Some callers run on worker threads, so the dialog is built on the UI thread. */
	public static void alertDlg(final Activity activity, final String title, final String msg, final String ok_text,
			final String cancel_text, final DialogInterface.OnClickListener on_ok,
			final DialogInterface.OnClickListener on_cancel) {
		if (activity == null) {
			logError("alertDlg: no activity for \"" + msg + "\"");
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The activity may have begun finishing before this runs, and a dialog cannot be
				// shown on it then.
				if (activity.isFinishing()) {
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				if (title != null) {
					builder.setTitle(title);
				}
				builder.setMessage(msg);
				// A null listener still closes the dialog when the button is pressed.
				builder.setPositiveButton(ok_text, on_ok);
				if (cancel_text != null) {
					builder.setNegativeButton(cancel_text, on_cancel);
				}
				builder.show();
			}
		});
	}

	/** A long toast, shown on the UI thread for callers on worker threads. */
	public static void showToastOnUiThread(final Activity activity, final String msg) {
		// activity must not be null; unlike alertDlg, this method does not check it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity.getBaseContext(), msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	public static int dpToPixel(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel. 140 dp at density 2.625 is 367.5, which gives
		// 368.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Parses the integer in an EditText of the dialog into ret_itg_arr[0]; false when empty or not a number. */
	public static boolean getItgFromString(Dialog dlg, int edit_id) {
		EditText edit = (EditText) dlg.findViewById(edit_id);
		// Surrounding spaces are accepted. Empty text, other characters or a value outside the int
		// range fail to parse, and ret_itg_arr[0] then keeps its old value.
		String text = edit.getText().toString().trim();
		try {
			ret_itg_arr[0] = Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	public static void setStringToResource(Dialog dlg, int view_id, String text) {
		((TextView) dlg.findViewById(view_id)).setText(text);
	}

	/**
	 * True when the app may write to external storage. Otherwise the permission is requested
	 * (the activity's onRequestPermissionsResult tells the user to retry) and false is returned.
	 */
	public static boolean IsStoragePermissionGranted(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// Before Android 6 the permission is granted at install.
			return true;
		}
		// From Android 11, for apps targeting it, this permission grants nothing and is never given.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
				&& activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R) {
			return true;
		}
		if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		// The answer arrives later, so this call returns false even if the user then grants it.
		activity.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				REQUEST_STORAGE_PERMISSION);
		return false;
	}

	/** Folder whose files are restored as works: file name = work key, content = work JSON. */
	public static String getBackupDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/PixelArtPaintPro/backup";
	}

	public static String createNewPrefKey() {
		return "PXWORK_" + nextKeyTime();
	}

	public static String createNewFrameProjectPrefKey() {
		return "PXPRJ_" + nextKeyTime();
	}

	// current time in ms, but never the same value twice, so two keys made in one ms differ
	private static synchronized long nextKeyTime() {
		long now = System.currentTimeMillis();
		// Within one run, two keys made in millisecond 1000 get 1000 and 1001, and a clock that
		// goes back still gives rising values. synchronized, so two threads never get the same
		// value.
		if (now <= last_key_time) {
			now = last_key_time + 1;
		}
		last_key_time = now;
		return now;
	}
}
