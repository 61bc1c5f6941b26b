/*
 * Checks that Back on the top screen asks before quitting: No closes the question and leaves the
 * screen running, Yes exits with status 0 and finishes the screen. A SecurityManager catches
 * System.exit so the test can read the status and the JVM keeps running.
 */
package com.MisaNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;

import com.heatonhead.fingerart.pro.AppFlow;
import com.heatonhead.fingerart.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class ExitJobTest {

	/** Turns the app's System.exit into an exception that records the status, so the JVM lives on (Java 17 allows it). */
	@SuppressWarnings("removal")
	private static final class ExitTrap extends SecurityManager {
		Integer status = null;

		/**
		 * Every other permission is granted, so installing the trap blocks nothing but exit.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}

		@Override
		public void checkExit(int status) {
			// Throwing stops System.exit before the JVM halts; the status is kept for the
			// assertion.
			this.status = status;
			throw new SecurityException("exit " + status);
		}
	}

	@Before
	public void setUp() {
		AppFlow.freshProcess();
	}

	@After
	@SuppressWarnings("removal")
	public void tearDown() {
		System.setSecurityManager(null);
		AppFlow.freshProcess();
	}

	private static AlertDialog askToQuit(RLTop top) {
		// Only a key-down Back is sent; idling lets the screen show its question.
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppFlow.idle();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(top.getString(R.string.question_exit), shadowOf(question).getMessage().toString());
		return question;
	}

	@Test
	@SuppressWarnings("removal")
	public void backOnTheTopScreenAsksThenNoStaysAndYesQuits() {
		RLTop top = AppFlow.launch(false);

		AlertDialog question = askToQuit(top);
		question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppFlow.idle();
		assertFalse(question.isShowing());
		assertFalse(top.isFinishing());

		question = askToQuit(top);
		ExitTrap trap = new ExitTrap();
		System.setSecurityManager(trap);
		try {
			question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppFlow.idle();
			// Reached only if no exit happened; fail throws AssertionError, which the
			// SecurityException catch does not take.
			fail("the app did not exit");
		} catch (SecurityException e) {
			assertEquals(Integer.valueOf(0), trap.status);
		} finally {
			// Removed at once so the remaining assertions and tearDown run without the trap.
			System.setSecurityManager(null);
		}
		assertTrue(top.isFinishing());
	}
}
