package com.MisaNo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.data.MileNoWorkClipboard;
import com.data.MileNoWorkInst;
import com.data.MileNoWorkList;
import com.heatonhead.fingerart.pro.R;
import com.mileno.MileNoEditActivity;
import com.mileno.PxProgressDlg;

/**
 * The editor comes here when it starts without a work, for example after the process was
 * killed. The autosaved work is checked; a sound one is put back on the board and the editor
 * reopens. Otherwise the user is told what is wrong, the autosave is dropped and the top screen
 * opens.
 */
public class VerificationClipboardJSonActivity extends Activity {
	/**
	 * Counts the editor's starts without a work; the editor clears it once it opens one. Past
	 * MAX_RETRY the work is not reopened again, which ends a loop between the two screens.
	 */
	public static int RE_COUNT = 0;
	private static final int MAX_RETRY = 1;

	private PxProgressDlg m_wait_progress_dlg = null;
	private MileNoWorkInst.JSonInvalidResult m_result = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loading and checking the work run off the UI thread. The task takes no parameters.
		new VerifyTask().execute(null, null, null);
	}

	private class VerifyTask extends AsyncTask<String, String, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			m_wait_progress_dlg = new PxProgressDlg(VerificationClipboardJSonActivity.this, getString(R.string.wait_for_data_loading));
			// Not cancelable, because the screen has nothing to show until the check ends.
			m_wait_progress_dlg.setCancelable(false);
			m_wait_progress_dlg.show();
		}

		/** True when the autosaved work is back on the board. */
		@Override
		protected Boolean doInBackground(String... params) {
			MileNoWorkInst inst = new MileNoWorkInst();
			if (inst.loadJson(getApplicationContext(), MileNoWorkClipboard.ON_WORKBOARD_KEY)) {
				m_result = inst.checkJSonInvalid();
			} else {
				// No stored work gives an empty result flagged as missing, so makeProblemText
				// gives only the no-work message.
				m_result = inst.new JSonInvalidResult();
				m_result.no_exist_json_string = true;
			}
			// With MAX_RETRY at 1, a second start without a work (RE_COUNT 2) stops the reopen
			// even for a sound work, and nothing is put on the board.
			if (m_result.hasCriticalProblem() || RE_COUNT > MAX_RETRY) {
				return false;
			}
			// If this fails after a clean check, the problem dialog still shows, with only the
			// damage message and the work's info.
			return MileNoWorkList.loadOnlyClipboardInst(getApplicationContext());
		}

		@Override
		protected void onPostExecute(Boolean opened) {
			super.onPostExecute(opened);
			if (m_wait_progress_dlg != null) {
				m_wait_progress_dlg.dismiss();
				m_wait_progress_dlg = null;
			}
			if (opened) {
				startActivity(new Intent(VerificationClipboardJSonActivity.this, MileNoEditActivity.class));
				finish();
			} else {
				showProblem();
			}
		}
	}

	private void showProblem() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(makeProblemText());
		// OK is the only way on, and it always drops the autosave.
		alert.setCancelable(false);
		alert.setPositiveButton(getString(R.string.confirm_is_ok_str_id), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dropAndGoTop();
			}
		});
		alert.show();
	}

	private String makeProblemText() {
		if (m_result.no_exist_json_string) {
			return getString(R.string.verify_no_work);
		}
		StringBuilder sb = new StringBuilder(getString(R.string.verify_work_damaged));
		if (!m_result.parsing_fail) {
			sb.append("\n\n").append(getString(R.string.verify_work_info,
					m_result.title, m_result.width, m_result.height, m_result.version_str));
		} else {
			sb.append("\n").append(getString(R.string.verify_parse_fail));
			if (m_result.error_desc_str != null) {
				sb.append(" (").append(m_result.error_desc_str).append(")");
			}
		}
		if (m_result.has_pixel_data_problem) {
			sb.append("\n").append(getString(R.string.verify_pixel_problem));
		}
		// A side outside 1..599 is reported even when the check did not flag it. This is skipped
		// when parsing failed.
		if (!m_result.parsing_fail && (m_result.has_size_problem
				|| m_result.width <= 0 || m_result.width >= 600 || m_result.height <= 0 || m_result.height >= 600)) {
			sb.append("\n").append(getString(R.string.verify_size_problem));
		}
		if (m_result.has_pallette_problem) {
			sb.append("\n").append(getString(R.string.verify_palette_problem));
		}
		return sb.toString();
	}

	private void dropAndGoTop() {
		MileNoWorkClipboard.dropCurrentWork(getApplicationContext());
		// Cleared so that the next start without a work gets its retry again.
		RE_COUNT = 0;
		startActivity(new Intent(this, RLTop.class));
		finish();
	}
}
