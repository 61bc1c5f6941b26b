/*
 * Exercises the animation folder screens under Robolectric. Each test starts from a fresh process
 * with an animation folder Walk holding three solid 8x8 works a, b and c, acts through AppFlow
 * taps, long presses and dialogs, and reads the frame list back from ProjectDirList. One test
 * edits, plays and steps the frames on the main looper's clock; the other exports a GIF and checks
 * its frames and delays with ImageIO.
 */
package com.MisaNo;

import static com.heatonhead.fingerart.pro.AppFlow.card;
import static com.heatonhead.fingerart.pro.AppFlow.dialog;
import static com.heatonhead.fingerart.pro.AppFlow.follow;
import static com.heatonhead.fingerart.pro.AppFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.data.AnimateInst;
import com.data.ProjectDirList;
import com.heatonhead.fingerart.pro.AppFlow;
import com.heatonhead.fingerart.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

@RunWith(RobolectricTestRunner.class)
public class AnimationJobsTest {

	/**
	 * Opaque ARGB colours; ImageIO's getRGB also returns ARGB, so a decoded GIF pixel compares
	 * directly with these.
	 */
	private static final int RED = 0xFFFF0000;
	private static final int GREEN = 0xFF00FF00;
	private static final int BLUE = 0xFF0000FF;

	/**
	 * Each saved work becomes a frame of Walk with delay 1.0, as the first assertion of the first
	 * test shows.
	 */
	@Before
	public void setUp() {
		AppFlow.freshProcess();
		AppFlow.animationFolder("Walk");
		AppFlow.saveWork("a", 8, 8, RED);
		AppFlow.saveWork("b", 8, 8, GREEN);
		AppFlow.saveWork("c", 8, 8, BLUE);
	}

	@After
	public void tearDown() {
		AppFlow.freshProcess();
	}

	/** The frames of the open folder: each work's title and delay, in frame order. */
	private static String frames() {
		// A float delay prints with one decimal, so three default frames read "a1.0 b1.0 c1.0";
		// trim drops the trailing space.
		StringBuilder s = new StringBuilder();
		AnimateInst ani = ProjectDirList.current_dir.ani_frame_inst;
		for (int i = 0; i < ani.frameCount(); i++) {
			s.append(ani.getFrame(i).ptr_work_inst.title_name).append(ani.getFrame(i).delay_to_next_frame).append(' ');
		}
		return s.toString().trim();
	}

	/** Long-presses the work's card and taps the dialog's button; the top screen restarts with the change saved. */
	private static RLTop modify(RLTop top, String work, int button) {
		card(top, R.id.work_card_title, work).performLongClick();
		Dialog dlg = dialog();
		assertTrue(dlg instanceof AniWorkModifyDlg);
		tap(dlg, button);
		AppFlow.start(AppFlow.nextStarted());
		return follow();
	}

	private static String frameInfo(Dialog dlg) {
		return ((TextView) dlg.findViewById(R.id.frame_info_text_id)).getText().toString();
	}

	@Test
	public void framesAreRemovedAddedMovedTimedPlayedAndStepped() {
		RLTop top = AppFlow.launch(true);
		assertEquals("a1.0 b1.0 c1.0", frames());

		// a frame removed, then added again
		top = modify(top, "c", R.id.pick_from_ani_btn);
		// pick_from_ani_btn removes c from the frames only; c stays a work in the folder, so its
		// card can still be long-pressed next.
		assertEquals("a1.0 b1.0", frames());
		card(top, R.id.work_card_title, "c").performLongClick();
		// For a work that is not a frame, the dialog shows the insert row; cancel closes it with
		// no change.
		assertEquals(View.VISIBLE, dialog().findViewById(R.id.insert_ani_frame_ly_id).getVisibility());
		dialog().findViewById(R.id.sel_dlg_cancel).performClick();
		top = modify(top, "c", R.id.insert_to_ani_btn);
		assertEquals("a1.0 b1.0 c1.0", frames());

		// moved: not above the first, down one; then its delay set
		card(top, R.id.work_card_title, "a").performLongClick();
		Dialog first = dialog();
		tap(first, R.id.up_to_frame_btn);
		// The first frame cannot move up: an alert says so and the frame dialog stays open, so it
		// is cancelled by hand.
		assertEquals(top.getString(R.string.cannot_frame_move), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(first.isShowing());
		first.findViewById(R.id.sel_dlg_cancel).performClick();
		top = modify(top, "a", R.id.down_to_frame_btn);
		// down_to_frame_btn swaps a with the next frame, giving b a c.
		assertEquals("b1.0 a1.0 c1.0", frames());
		card(top, R.id.work_card_title, "a").performLongClick();
		EditText delay = dialog().findViewById(R.id.delay_tick_edit_text);
		// A non-zero width shows the delay field is laid out, not hidden.
		assertTrue(delay.getWidth() > 0);
		delay.setText("0.5");
		tap(dialog(), R.id.set_to_delay_tick_btn);
		AppFlow.start(AppFlow.nextStarted());
		top = follow();
		assertEquals("b1.0 a0.5 c1.0", frames());
		// a lone dot is no number: the delay stays
		card(top, R.id.work_card_title, "a").performLongClick();
		((EditText) dialog().findViewById(R.id.delay_tick_edit_text)).setText(".");
		tap(dialog(), R.id.set_to_delay_tick_btn);
		// The set button still restarts the screen, so the restart is followed even though nothing
		// changed.
		AppFlow.start(AppFlow.nextStarted());
		top = follow();
		assertEquals("b1.0 a0.5 c1.0", frames());

		// play: the frames in turn, each for its delay, then the buttons come back
		tap(top, R.id.show_ani_play_btn);
		// The play dialog appears only after the tap's work runs, so the test waits for it;
		// runLooper then drains queued main-thread work before start is tapped.
		AppFlow.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AnimationPlayDlg, 5000);
		Dialog play = ShadowDialog.getLatestDialog();
		AppFlow.runLooper();
		tap(play, R.id.id_start_ani_btn_id);
		assertEquals(View.INVISIBLE, play.findViewById(R.id.ani_play_next_btn).getVisibility());
		assertEquals("1 / 3", frameInfo(play));
		// Order is b (1.0), a (0.5), c (1.0), and a delay d shows its frame for d × 1000 ms: b
		// holds through 999 ms and gives way at 1000; a then lasts 500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertEquals("1 / 3", frameInfo(play));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals("2 / 3", frameInfo(play));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("3 / 3", frameInfo(play));
		assertEquals(View.INVISIBLE, play.findViewById(R.id.ani_play_next_btn).getVisibility());
		// After c's 1000 ms the run ends and the step buttons come back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(View.VISIBLE, play.findViewById(R.id.ani_play_next_btn).getVisibility());

		// step on from the last frame shown: forward wraps to the first, back wraps to the last
		tap(play, R.id.ani_play_next_btn);
		// From 3 / 3, next wraps to 1 / 3; prv from 1 wraps to 3 / 3, then steps down to 2 / 3.
		assertEquals("1 / 3", frameInfo(play));
		tap(play, R.id.ani_play_prv_btn);
		assertEquals("3 / 3", frameInfo(play));
		tap(play, R.id.ani_play_prv_btn);
		assertEquals("2 / 3", frameInfo(play));
	}

	@Test
	public void theAnimationIsExportedAsAGifOfItsFramesAndDelays() throws Exception {
		// the second frame shown for a quarter second, as the frame dialog sets it
		ProjectDirList.current_dir.ani_frame_inst.getFrame(1).delay_to_next_frame = 0.25f;
		// Saving before launch makes the screen load the changed delay from storage.
		ProjectDirList.current_dir.saveData(RuntimeEnvironment.getApplication());
		RLTop top = AppFlow.launch(true);

		tap(top, R.id.encode_gif_btn);
		Dialog dlg = dialog();
		assertTrue(dlg instanceof ExportGifDlg);
		assertEquals("Walk", ((EditText) dlg.findViewById(R.id.gif_title_edit)).getText().toString());
		((EditText) dlg.findViewById(R.id.gif_title_edit)).setText("walk cycle");
		tap(dlg, R.id.gif_export_btn_id);
		// Export ends with an alert, awaited up to the given limit, whose message must be
		// save_success; the typed title becomes the file name.
		AppFlow.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		assertEquals(top.getString(R.string.save_success),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		File gif = new File(Environment.getExternalStorageDirectory(), "PixelArtPaintPro/png/walk cycle.gif");
		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
			reader.setInput(in);
			List<Integer> colors = new ArrayList<>();
			List<Integer> delays = new ArrayList<>();
			// getNumImages(true) scans the whole stream for the frame count; pixel (1, 1) lies
			// inside each 8x8 frame.
			for (int i = 0; i < reader.getNumImages(true); i++) {
				colors.add(reader.read(i).getRGB(1, 1));
				// The standard GIF image metadata tree keeps each frame's delay in its
				// GraphicControlExtension node, in hundredths of a second.
				IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
				IIOMetadataNode gce = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
				delays.add(Integer.parseInt(gce.getAttribute("delayTime")));
			}
			assertEquals(List.of(RED, GREEN, BLUE), colors);
			// Delays of 1.0, 0.25 and 1.0 seconds become 100, 25 and 100; the colours prove the
			// frame order a, b, c.
			assertEquals(List.of(100, 25, 100), delays);
		}
	}
}
