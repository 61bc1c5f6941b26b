/*
 * Checks how stored works, folders and action points behave when saved and loaded again, using
 * Robolectric without any screens. A saved work must reopen with its layers, palette and
 * background. The autosave must leave the stored work as it was until the work is dropped. Saving
 * under a new uniq_id must make a second work, and folders and animation frames must link up again
 * after a reload. Each test starts and ends with AppFlow.freshProcess, and the clipboard is given
 * the application context before anything is saved.
 */
package com.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.config.ActionPointManager;
import com.config.MileNoConfig;
import com.config.PxUtil;
import com.heatonhead.fingerart.pro.AppFlow;
import com.mileno.EditCustomPalette;
import com.mileno.PxWorkBoard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

	/**
	 * Opaque ARGB colours, far apart, so a pixel shows which save it came from.
	 */
	private static final int RED = 0xFFFF0000;
	private static final int BLUE = 0xFF0000FF;

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Robolectric keeps statics between tests, so work_data, current_dir and the config flags
		// are set back to a new process's values.
		AppFlow.freshProcess();
		// The clipboard saves and loads through this static context, so it must be set before
		// newCanvas, saveNow or open.
		MileNoWorkClipboard.m_context = ctx;
	}

	@After
	public void tearDown() {
		AppFlow.freshProcess();
	}

	/** A new canvas of the type, as the top screen makes it for the editor. */
	private static MileNoWorkInst newCanvas(String title, PxPallete.TYPE type) {
		// The board is 8 by 10, and boardLayers copies the 8 entries of each layer's data, one for
		// each x.
		PxWorkBoard.createWorkBoard(8, 10);
		MileNoWorkClipboard.work_title = title;
		// createNewWorkData reads work_title, so the title is set first.
		MileNoWorkClipboard.createNewWorkData();
		// A true-colour canvas gets its palette set from makeTrueColorPalette; an index canvas is
		// cleared to white and then gets a palette of its type with default colours.
		if (type == PxPallete.TYPE.TRUE_COLOR) {
			MileNoWorkClipboard.makeTrueColorPalette();
		} else {
			PxWorkBoard.clearWorkBoardToColor(0xFFFFFFFF);
			MileNoWorkClipboard.makePaletteToWorkData(type);
			MileNoWorkClipboard.work_data.palette.makeDefaultPaletteColor();
		}
		return MileNoWorkClipboard.work_data;
	}

	/**
	 * Deep copies of the first three layers, cloned entry by entry, so resetAll and the reopen
	 * cannot change the snapshot that Arrays.deepEquals compares.
	 */
	private static int[][][] boardLayers() {
		int[][][] layers = new int[3][][];
		for (int i = 0; i < 3; i++) {
			layers[i] = new int[8][];
			for (int x = 0; x < 8; x++) {
				layers[i][x] = PxWorkBoard.layer_list.get(i).data[x].clone();
			}
		}
		return layers;
	}

	private static int[] colors(PxPallete pal) {
		int[] c = new int[pal.colorCount()];
		for (int i = 0; i < c.length; i++) {
			c[i] = pal.getColor(i);
		}
		return c;
	}

	/** Lists the stored works and opens one on the board, as the top screen does. */
	private boolean open(String pref_key) {
		// The list is read from storage first; the result is dumpToWorkBoard's, which the tests
		// expect to be true.
		MileNoWorkList.loadWorkInstExceptClipboard(ctx);
		return MileNoWorkList.dumpToWorkBoard(ctx, MileNoWorkList.searchByPrefKey(pref_key));
	}

	private List<String> titles(List<MileNoWorkInst> works) {
		List<String> t = new ArrayList<>();
		for (MileNoWorkInst w : works) {
			t.add(w.title_name);
		}
		return t;
	}

	@Test
	public void aSavedWorkOpensAgainWithItsLayersPaletteAndBackground() {
		// Runs once with a 16-colour index palette and once with true colour, so both ways of
		// storing pixels are tested.
		for (PxPallete.TYPE type : new PxPallete.TYPE[] { PxPallete.TYPE.COLOR_16, PxPallete.TYPE.TRUE_COLOR }) {
			MileNoWorkInst work = newCanvas("w " + type, type);
			boolean index = type != PxPallete.TYPE.TRUE_COLOR;
			// Index pixels hold palette indices below 16, while true-colour pixels hold ARGB
			// values, one of them half transparent (alpha 0x80).
			int[] dots = index ? new int[] { 3, 9, 15 } : new int[] { 0xFF112233, 0x80445566, 0xFFABCDEF };
			for (int layer = 0; layer < 3; layer++) {
				// Layer n gets dots[n] at (n, n+1) and dots[2-n] at (7, 9), the far corner; for
				// layer 0 that puts dots[0] at (0,1) and dots[2] at (7,9), so no two layers are
				// alike.
				PxWorkBoard.setLayerPixel(layer, layer, layer + 1, dots[layer]);
				PxWorkBoard.setLayerPixel(layer, 7, 9, dots[2 - layer]);
			}
			PxPallete pal = work.palette;
			if (!index) {
				// A 16-entry page 0 is made and filled with 0x101010*i, so entry 3 is 0x303030;
				// entry 9 is then changed below.
				work.m_true_color_palette_set.createEmptyPage(0, 16);
				pal = work.m_true_color_palette_set.palette_pages[0];
				for (int i = 0; i < 16; i++) {
					pal.setColor(i, 0x101010 * i);
				}
			}
			// Entry 9 is changed so the palette differs from a new canvas's defaults.
			pal.setColor(9, 0x13579B);
			// The background is a global config value; the reopened work must carry it.
			MileNoConfig.background_color = 0xFF336699;
			assertEquals(MileNoWorkClipboard.SaveResult.Succeeded, MileNoWorkClipboard.saveNow(ctx));
			// The snapshots are taken before resetAll and dropCurrentWork clear the board and
			// clipboard, so the reopen has only storage to rebuild from.
			int[][][] layers = boardLayers();
			int[] palette = colors(pal);
			PxWorkBoard.resetAll();
			MileNoWorkClipboard.dropCurrentWork(ctx);

			assertTrue(open(work.pref_key));
			MileNoWorkInst back = MileNoWorkClipboard.work_data;
			assertEquals("w " + type, back.title_name);
			assertEquals(index, back.isIndexColor());
			assertTrue(type + " layers", Arrays.deepEquals(layers, boardLayers()));
			assertTrue(Arrays.equals(palette, colors(index ? back.palette : back.m_true_color_palette_set.palette_pages[0])));
			assertEquals(0xFF336699, back.background_color);
		}
	}

	@Test
	public void theAutosaveLeavesTheSavedWorkAloneUntilDroppedAndTheListSkipsIt() {
		MileNoWorkInst saved = AppFlow.saveWork("one", 8, 8, RED);
		assertTrue(open(saved.pref_key));
		PxWorkBoard.setPixel(0, 0, BLUE);

		// the editor goes to the background
		assertEquals(MileNoWorkClipboard.SaveResult.Succeeded, MileNoWorkClipboard.saveWorkBoardNow(ctx));
		Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
		// The custom palette is saved under the same key, and the list still shows one work.
		assertTrue(new EditCustomPalette(editor).saveData(ctx, saved.pref_key));
		MileNoWorkList.loadWorkInstExceptClipboard(ctx);
		// loadWorkInstExceptClipboard leaves the autosaved copy out, so there is one work, not
		// two.
		assertEquals(1, MileNoWorkList.workInstCount());
		assertEquals("one", MileNoWorkList.getWorkInst(0).title_name);
		assertEquals(RED, MileNoWorkList.getWorkInst(0).getPixel(0, 0));

		// the next start reopens it, as the work it was
		PxWorkBoard.resetAll();
		// With work_data null, as in a new process, loadOnlyClipboardInst must restore the work
		// from storage, blue pixel and all.
		MileNoWorkClipboard.work_data = null;
		assertTrue(MileNoWorkList.loadOnlyClipboardInst(ctx));
		assertEquals(saved.pref_key, MileNoWorkClipboard.work_data.pref_key);
		assertEquals(BLUE, PxWorkBoard.getLayerPixel(0, 0, 0));

		// leaving without saving drops it
		MileNoWorkClipboard.dropCurrentWork(ctx);
		assertFalse(MileNoWorkList.loadOnlyClipboardInst(ctx));
		assertTrue(open(saved.pref_key));
		assertEquals(RED, PxWorkBoard.getLayerPixel(0, 0, 0));
	}

	@Test
	public void saveKeepsTheWorkAndSaveAsMakesASecondOne() {
		MileNoWorkInst saved = AppFlow.saveWork("one", 8, 8, RED);
		assertTrue(open(saved.pref_key));
		PxWorkBoard.setPixel(0, 0, BLUE);
		// Saving with the same uniq_id writes over the stored work and keeps its pref_key.
		assertEquals(MileNoWorkClipboard.SaveResult.Succeeded, MileNoWorkClipboard.saveNow(ctx));
		assertEquals(saved.pref_key, MileNoWorkClipboard.work_data.pref_key);

		// save as, as the editor does it
		PxWorkBoard.setPixel(0, 0, RED);
		// A new uniq_id makes the next saveNow store a second work under a new pref_key, while the
		// first stays blue.
		MileNoWorkClipboard.work_data.uniq_id = PxUtil.createNewPrefKey();
		MileNoWorkClipboard.work_data.title_name = "two";
		assertEquals(MileNoWorkClipboard.SaveResult.Succeeded, MileNoWorkClipboard.saveNow(ctx));
		String copy = MileNoWorkClipboard.work_data.pref_key;
		assertNotEquals(saved.pref_key, copy);
		MileNoWorkClipboard.dropCurrentWork(ctx);

		MileNoWorkList.loadWorkInstExceptClipboard(ctx);
		MileNoWorkList.sortNow();
		assertEquals(2, MileNoWorkList.workInstCount());
		assertEquals("one", MileNoWorkList.searchByPrefKey(saved.pref_key).title_name);
		assertEquals(BLUE, MileNoWorkList.searchByPrefKey(saved.pref_key).getPixel(0, 0));
		assertEquals("two", MileNoWorkList.searchByPrefKey(copy).title_name);
		assertEquals(RED, MileNoWorkList.searchByPrefKey(copy).getPixel(0, 0));
	}

	@Test
	public void worksListByFolderAndAnimationFramesLinkBackAfterAReload() {
		ProjectDirList.tryGetProjectList(ctx);
		ProjectDirInst plain = ProjectDirList.createNewProjectDirAndAdd("plain");
		plain.saveData(ctx);
		// animationFolder makes "ani" current, so each saveWork that follows adds its work as the
		// folder's last frame: f1, f2, f3.
		ProjectDirInst ani = AppFlow.animationFolder("ani");
		AppFlow.saveWork("f1", 8, 8, RED);
		MileNoWorkInst gone = AppFlow.saveWork("f2", 8, 8, RED);
		AppFlow.saveWork("f3", 8, 8, RED);
		// The expected final order, f3 then f1, fits moving frame 2 back by 2 and then frame 1 on
		// by 1: [f1,f2,f3] becomes [f3,f1,f2] and then [f3,f2,f1], and with f2 deleted only f3 and
		// f1 remain.
		ani.ani_frame_inst.moveFrame(2, -2);
		ani.ani_frame_inst.moveFrame(1, 1);
		ani.saveData(ctx);
		ProjectDirList.setCurrentDir(ctx, plain);
		AppFlow.saveWork("p1", 8, 8, RED);
		// With no current folder, h1 is listed under HOME.
		ProjectDirList.setCurrentDir(ctx, null);
		AppFlow.saveWork("h1", 8, 8, RED);
		// f2 is deleted after the folder was saved, so its frame must be dropped on reload.
		gone.deleteInst(ctx);

		// loaded again, as the top screen loads its lists
		ProjectDirList.tryGetProjectList(ctx);
		MileNoWorkList.loadWorkInstExceptClipboard(ctx);
		MileNoWorkList.sortNow();
		ProjectDirList.searchAllWorkBelongTo();
		ProjectDirList.sortNow();
		assertEquals(List.of("HOME", "ani", "plain"), List.of(ProjectDirList.getProjectDirInst(0).getName(),
				ProjectDirList.getProjectDirInst(1).getName(), ProjectDirList.getProjectDirInst(2).getName()));
		assertEquals(List.of("h1"), titles(ProjectDirList.getProjectDirInst(0).m_work_list));
		assertEquals(List.of("f1", "f3"), titles(ProjectDirList.getProjectDirInst(1).m_work_list));
		assertEquals(List.of("p1"), titles(ProjectDirList.getProjectDirInst(2).m_work_list));

		ani = ProjectDirList.searchDirByName("ani");
		// After a reload, frames are linked to the loaded work objects, both ways, as the loop
		// checks.
		ani.linkTmpAniframeToWork();
		AnimateInst frames = ani.ani_frame_inst;
		assertEquals(2, frames.frameCount());
		assertEquals("f3", frames.getFrame(0).ptr_work_inst.title_name);
		assertEquals("f1", frames.getFrame(1).ptr_work_inst.title_name);
		for (int i = 0; i < 2; i++) {
			assertTrue(ani.m_work_list.contains(frames.getFrame(i).ptr_work_inst));
			assertSame(frames.getFrame(i), frames.getFrame(i).ptr_work_inst.p_ani_frame);
		}
	}

	@Test
	public void actionPointsAreEarnedReservedChargedAndRefusedWhenShort() {
		ActionPointManager ap = new ActionPointManager();
		// A fresh store holds 0 points, so a charge of 1 is refused and leaves 0.
		ap.LoadDisk(ctx);
		assertFalse(ActionPointManager.IsEnoughAP(1));
		assertFalse(ap.Decrease_SaveAP(ctx, 1));
		assertEquals(0, ActionPointManager.GetRemainAP());

		ap.Earn_SaveRewardAP(ctx);
		assertEquals(ActionPointManager.REWARD_AP, ActionPointManager.GetRemainAP());
		ap.ReserveAP(3);
		// Two charges after one reservation of 3 take 3 in all, not 6.
		assertTrue(ap.Decrease_ReserveAP_Now(ctx));
		assertTrue(ap.Decrease_ReserveAP_Now(ctx));
		assertEquals(ActionPointManager.REWARD_AP - 3, ActionPointManager.GetRemainAP());
		ap.ReserveAP(ActionPointManager.REWARD_AP);
		// A reservation larger than the REWARD_AP-3 left makes the charge fail and leaves the
		// count unchanged.
		assertFalse(ap.Decrease_ReserveAP_Now(ctx));
		assertEquals(ActionPointManager.REWARD_AP - 3, ActionPointManager.GetRemainAP());

		// kept on disk
		new ActionPointManager().LoadDisk(ctx);
		assertEquals(ActionPointManager.REWARD_AP - 3, ActionPointManager.GetRemainAP());
	}
}
