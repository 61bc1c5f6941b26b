/*
 * Drives frame projects through the older top screen as a user would, by tapping real views,
 * taking the intent each screen starts and starting it with AppFlow.start. It checks that creating
 * a project needs a title, that a saved work can be added as a frame through the picker, and that
 * the saved project reopens with that frame. It also checks that a new work made from the project
 * opens in the editor and returns as its frame. startFrames waits for the frame screen's loading
 * dialog to close, and native graphics mode gives real bitmaps whose pixels assertRedLowerRight
 * reads.
 */
package com.frame.project;

import static com.heatonhead.fingerart.pro.AppFlow.find;
import static com.heatonhead.fingerart.pro.AppFlow.mainTop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.data.MileNoWorkClipboard;
import com.heatonhead.fingerart.pro.AppFlow;
import com.heatonhead.fingerart.pro.R;
import com.mileno.MileNoEditActivity;
import com.mileno.maintop.MileNoMainTop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Frame projects, made on the older top screen: their screen, frames from saved works, new works. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameProjectJobsTest {

	@Test
	public void createsAProjectWithATitleAndOpensItsScreen() {
		AppFlow.launch();
		MileNoMainTop top = mainTop();
		top.findViewById(R.id.pd_maintop_create_project_btn_id).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();

		// With no title typed, Create shows the need-title alert and starts no activity.
		dlg.findViewById(R.id.ppnt_dlg_create_btn_id).performClick();
		AppFlow.runLooper();
		assertEquals(top.getString(R.string.new_work_create_need_title_str_id), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		((EditText) dlg.findViewById(R.id.ppnt_work_title_id)).setText("Walk");
		dlg.findViewById(R.id.ppnt_dlg_create_btn_id).performClick();
		// Once a title is typed, Create starts the frame screen; the title appears in its view and
		// in the static project.
		MileNoFrameActivity frames = startFrames(AppFlow.nextStarted());
		assertEquals("Walk", ((TextView) frames.findViewById(R.id.frame_prj_title)).getText().toString());
		assertEquals("Walk", MileNoFrameActivity.project.title);
	}

	@Test
	public void addsAFrameFromASavedWorkAndTheSavedProjectComesBackWithIt() {
		AppFlow.launch();
		// This is 200 by 200, red only from (100,100) to the corner, so its thumbnails are red in
		// the lower right quarter only.
		String key = AppFlow.saveWork("Big", 200, 200, Color.RED, 100, 100).pref_key;
		MileNoFrameActivity frames = createProject("Run");
		frames.findViewById(R.id.frame_prj_add_frame_btn).performClick();

		Activity picker = AppFlow.start(AppFlow.nextStarted());
		// The picker tags each thumbnail "THUM:" plus the work's pref_key.
		ImageButton thumb = find(picker, ImageButton.class, "THUM:" + key);
		assertRedLowerRight(thumb);
		thumb.performClick();
		picker.findViewById(R.id.sfv_select_this_btn_id).performClick();

		frames = startFrames(AppFlow.nextStarted());
		// Frame buttons are tagged with their Integer index, so the first frame is found with tag
		// 0.
		assertRedLowerRight(find(frames, ImageButton.class, 0));
		frames.findViewById(R.id.frame_prj_save_btn).performClick();
		// The key is read before going back, since the top screen's project button is tagged
		// "FRAMEPRJ:" plus this key.
		String project_key = MileNoFrameActivity.project.pref_key;
		frames.findViewById(R.id.frame_prj_back_btn).performClick();

		MileNoMainTop top = mainTop(AppFlow.nextStarted());
		find(top, ImageButton.class, "FRAMEPRJ:" + project_key).performClick();
		frames = startFrames(AppFlow.nextStarted());
		assertEquals("Run", MileNoFrameActivity.project.title);
		// The reopened project's frame 0 points to the same stored work.
		assertEquals(key, MileNoFrameActivity.project.searchFrameByIdx(0).getInst().pref_key);
		assertRedLowerRight(find(frames, ImageButton.class, 0));
	}

	@Test
	public void aNewWorkMadeInTheProjectOpensInTheEditorAndComesBackAsItsFrame() {
		AppFlow.launch();
		MileNoFrameActivity frames = createProject("Jump");
		frames.findViewById(R.id.frame_prj_new_work_btn).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.pxnw_work_title_id)).setText("Step");
		dlg.findViewById(R.id.pixel_size_64).performClick();
		dlg.findViewById(R.id.pxnw_dlg_create_btn_id).performClick();

		Activity editor = AppFlow.start(AppFlow.nextStarted());
		assertTrue(editor instanceof MileNoEditActivity);
		// The 64 size button gives the new work a size of 64 at getSize(0).
		assertEquals(64, MileNoWorkClipboard.work_data.getSize(0));
		editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back opens the editor's dialog, and save-and-to-top-menu saves the work and starts the
		// frame screen rather than the top screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.pdbtop_save_and_to_topmenu_btn_id).performClick();

		Intent back = AppFlow.nextStarted();
		assertEquals(MileNoFrameActivity.class.getName(), back.getComponent().getClassName());
		startFrames(back);
		assertEquals("Jump", MileNoFrameActivity.project.title);
		// The new work is the project's first frame.
		assertEquals("Step", MileNoFrameActivity.project.searchFrameByIdx(0).getInst().title_name);
	}

	/** From the top screen: the frame-project button, a title, and the frame screen that opens. */
	private static MileNoFrameActivity createProject(String title) {
		MileNoMainTop top = mainTop();
		top.findViewById(R.id.pd_maintop_create_project_btn_id).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.ppnt_work_title_id)).setText(title);
		dlg.findViewById(R.id.ppnt_dlg_create_btn_id).performClick();
		return startFrames(AppFlow.nextStarted());
	}

	/** The frame screen, once its frames are loaded. */
	private static MileNoFrameActivity startFrames(Intent intent) {
		MileNoFrameActivity frames = AppFlow.start(intent);
		// The latest dialog is captured right after the start, and the frames count as loaded once
		// it closes; the assertion fails after 10 seconds.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(AppFlow.runUntil(() -> !loading.isShowing(), 10000));
		return frames;
	}

	/** The saved work is red in its lower right quarter only. */
	private static void assertRedLowerRight(ImageButton button) {
		Bitmap bmp = ((BitmapDrawable) button.getDrawable()).getBitmap();
		// (w-2, h-2) lies in the red quarter and (1,1) in the part left unpainted, whatever size
		// the thumbnail is.
		assertEquals(Color.RED, bmp.getPixel(bmp.getWidth() - 2, bmp.getHeight() - 2));
		assertTrue(Color.RED != bmp.getPixel(1, 1));
	}
}
