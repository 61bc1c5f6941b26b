package com.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.MisaNo.RLTop;
import com.frame.project.MileNoFrameActivity;
import com.heatonhead.fingerart.pro.AppFlow;
import com.heatonhead.fingerart.pro.R;
import com.mileno.MileNoEditActivity;
import com.mileno.PxWorkBoard;
import com.mileno.SaveBmpDlg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void boardFitsTheDrawingAreaZoomStepsUndoAndGridLinesStayApart() {
		// a tall board in a wide area: its height sets the scale
		PxWorkBoard.createWorkBoard(16, 32);
		// In a 600 x 400 area, the width allows 600 / 16 = 37.5 and the height allows 400 / 32 =
		// 12.5. The smaller scale wins, which gives 200 x 400.
		MileNoConfig.calculateWorkBoardSize(600, 400);
		MileNoConfig.workboard_apply_scale = MileNoConfig.getWorkboardViewFitScaleToScreen();
		assertEquals(200f, MileNoConfig.getWorkBoardSize(0), 0.01f);
		assertEquals(400f, MileNoConfig.getWorkBoardSize(1), 0.01f);
		// big enough pixels get a grid line each
		assertEquals(12.5f, MileNoConfig.ChangeEnoughGridSize(), 0.001f);

		// one zoom step in, then one out, gives the scale back
		MileNoConfig.workboard_apply_scale = MileNoConfig.getScaleSize(true, 1.0f);
		// After one step in, each pixel is bigger than 12.5.
		assertTrue(MileNoConfig.getGridSize() > 12.5f);
		assertEquals(12.5f, MileNoConfig.getScaleSize(false, 1.0f), 0.001f);

		// pixels of 0.75 screen px: a line every 16 pixels, 12 px apart
		MileNoConfig.workboard_apply_scale = 0.75f;
		assertEquals(12f, MileNoConfig.ChangeEnoughGridSize(), 0.001f);

		// a view not laid out yet (the editor passes its width - 1) gives scale 1, not a negative one
		MileNoConfig.calculateWorkBoardSize(-1, -1);
		assertEquals(1f, MileNoConfig.getWorkboardViewFitScaleToScreen(), 0f);
	}

	@Test
	public void opacityPercentStaysIn1To100AndComesBackFromAPickedColoursAlpha() {
		// 100 percent is an alpha of 255. 0 and 101 are refused and leave the percent at 100.
		assertTrue(MileNoConfig.setColorOpacityPercent(100));
		assertEquals(255, MileNoConfig.getCurrentColorOpacity());
		assertFalse(MileNoConfig.setColorOpacityPercent(0));
		assertFalse(MileNoConfig.setColorOpacityPercent(101));
		assertEquals(100, MileNoConfig.getColorOpacityPercent());

		// a colour painted at p percent, picked again, sets p again
		for (int p = 1; p <= 100; p++) {
			assertTrue(MileNoConfig.setColorOpacityPercent(p));
			assertEquals(p, MileNoConfig.ColorToPercent(MileNoConfig.getCurrentColorOpacity()));
		}
		// a fully transparent pick still gives a percent that the setter takes
		assertEquals(1, MileNoConfig.ColorToPercent(0));
		// Restores 100 percent for whatever reads the static next.
		MileNoConfig.setColorOpacityPercent(100);
	}

	@Test
	public void firstRunLastSizeAndRunCounterOutliveARestart() {
		assertTrue(MileNoConfig.isFirstRun(app));
		// These three are stored on disk. restart() below clears only their in-memory copies.
		MileNoConfig.saveIsNotFirstRun(app);
		MileNoConfig.SaveLastSize(app, 48, 24);
		MileNoConfig.IncreaseRunCounter_SaveDisk(app);

		restart();
		// a save counts on from the stored count even in a run that never loaded it (the first start's)
		MileNoConfig.IncreaseRunCounter_SaveDisk(app);
		// 1 stored by the first run, plus this save.
		assertEquals(2, MileNoConfig.work_run_count);

		restart();
		// The load calls read back what the saves stored.
		MileNoConfig.loadRunCounter(app);
		MileNoConfig.LoadLastSize(app);
		assertFalse(MileNoConfig.isFirstRun(app));
		assertEquals(2, MileNoConfig.work_run_count);
		assertEquals(48, MileNoConfig.last_size[0]);
		assertEquals(24, MileNoConfig.last_size[1]);
	}

	@Test
	public void leavingTheEditorGoesBackToThePageThatOpenedIt() {
		// the top screen marks itself as the page, then opens a new canvas in the editor
		RLTop top = (RLTop) AppFlow.launch();
		top.createNewWorkBoard(Def.PROECT_TYPE.NORMAL_IMG, "back", 16, 16);
		Intent edit = AppFlow.nextStarted();
		MileNoEditActivity editor = AppFlow.start(edit);
		editor.goBackActivity();
		Intent back = AppFlow.nextStarted();
		assertEquals(RLTop.class.getName(), back.getComponent().getClassName());
		assertEquals(0x378, back.getIntExtra("ActID", -1));
		assertTrue(editor.isFinishing());

		// the frame project screen marks itself so when it starts
		BackToAct.setCurrentPage(app, BackToAct.PAGE.PROJECT_ANI_PAGE);
		BackToAct.setPrvPage(app, BackToAct.PAGE.PROJECT_ANI_PAGE);
		// Only create() is called here. The page settings made just above decide where back leads.
		editor = Robolectric.buildActivity(MileNoEditActivity.class, edit).create().get();
		editor.goBackActivity();
		assertEquals(MileNoFrameActivity.class.getName(), AppFlow.nextStarted().getComponent().getClassName());
	}

	@Test
	public void sizeFieldsRefuseEmptyAndNonNumericText() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SaveBmpDlg.size[0] = 32;
		SaveBmpDlg.size[1] = 32;
		SaveBmpDlg dlg = new SaveBmpDlg(activity, activity);
		EditText width = dlg.findViewById(R.id.resizedlg_w_edit_id);

		// Spaces around the number are allowed, so " 64 " reads as 64.
		width.setText(" 64 ");
		assertTrue(PxUtil.getItgFromString(dlg, R.id.resizedlg_w_edit_id));
		assertEquals(64, PxUtil.ret_itg_arr[0]);
		for (String bad : new String[] { "", "12a" }) {
			width.setText(bad);
			// Empty text and non-numeric text are both refused.
			assertFalse(bad, PxUtil.getItgFromString(dlg, R.id.resizedlg_w_edit_id));
		}
	}

	// the process ends: what is only in memory is gone
	private static void restart() {
		// Only statics are cleared. Shared preferences keep what was saved.
		MileNoConfig.work_run_count = 0;
		MileNoConfig.last_size[0] = 0;
		MileNoConfig.last_size[1] = 0;
	}
}
