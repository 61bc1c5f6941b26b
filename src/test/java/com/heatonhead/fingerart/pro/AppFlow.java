package com.heatonhead.fingerart.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mileno.maintop.MileNoStartActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Drives the app's screens as Android would: starts an activity, runs its looper and worker threads, follows the activity it starts. */
public final class AppFlow {

	private AppFlow() {
	}

	/** Runs the main looper (its clock moved on by the given time) until the condition holds; worker threads run meanwhile. */
	public static boolean runUntil(BooleanSupplier done, long timeout_ms) {
		long end = System.currentTimeMillis() + timeout_ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	public static void runLooper() {
		runUntil(() -> false, 300);
	}

	/** The intent of the next activity started, waited for. */
	public static Intent nextStarted() {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] found = new Intent[1];
		runUntil(() -> (found[0] = shadowOf(app).getNextStartedActivity()) != null, 20000);
		return found[0];
	}

	/** Starts the activity that the intent names, through its whole start (create, start, resume, visible). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> ctl = Robolectric.buildActivity(cls, intent).setup();
			runLooper();
			return ctl.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Launches the app from its launcher activity and returns the screen that it goes on to. */
	public static Activity launch() {
		start(new Intent(RuntimeEnvironment.getApplication(), MileNoStartActivity.class));
		return start(nextStarted());
	}
}
