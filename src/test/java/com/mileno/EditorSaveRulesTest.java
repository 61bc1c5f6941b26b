package com.mileno;

import static org.junit.Assert.*;

import android.content.Context;

import com.data.MileNoWorkClipboard;
import com.data.MileNoWorkInst;
import com.data.MileNoWorkList;
import com.data.PxPallete;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditorSaveRulesTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/** A new 8 x 8 work on the board as the top screen makes it: index colour with the palette type, else true colour. */
	private void newWork(PxPallete.TYPE index_type) {
		MileNoWorkClipboard.m_context = ctx;
		PxWorkBoard.createWorkBoard(8, 8);
		MileNoWorkClipboard.work_title = "w";
		MileNoWorkClipboard.createNewWorkData();
		if (index_type != null) {
			PxWorkBoard.clearWorkBoardToColor(0xFFFFFFFF);
			MileNoWorkClipboard.makePaletteToWorkData(index_type);
			MileNoWorkClipboard.work_data.palette.makeDefaultPaletteColor();
		} else {
			MileNoWorkClipboard.makeTrueColorPalette();
		}
	}

	/** Saves the work on the board and returns what was stored for it. */
	private JSONObject save() throws Exception {
		assertEquals(MileNoWorkClipboard.SaveResult.Succeeded, MileNoWorkClipboard.saveNow(ctx));
		// The save stores a JSON array under the work's pref_key in the "PXDOTWORK_" preferences;
		// entry 0 holds the work.
		String json = ctx.getSharedPreferences("PXDOTWORK_", Context.MODE_PRIVATE).getString(MileNoWorkClipboard.work_data.pref_key, null);
		return new JSONArray(json).getJSONObject(0);
	}

	/** Puts the saved work back on the board, as opening it from the top screen does. */
	private void load() {
		// The listed work carries only its key, as an entry on the top screen does.
		MileNoWorkInst listed = new MileNoWorkInst();
		listed.pref_key = MileNoWorkClipboard.work_data.pref_key;
		MileNoWorkClipboard.dropCurrentWork(ctx);
		// A 16 x 16 board, unlike the saved 8 x 8, so the pixels read back come from the store.
		PxWorkBoard.createWorkBoard(16, 16);
		assertTrue(MileNoWorkList.dumpToWorkBoard(ctx, listed));
	}

	@Test
	public void indexWorksStorePaletteIndexesAndTrueColourWorksStoreColours() throws Exception {
		// 16 colours: the palette under "8bit_pal", the pixel as its index, an empty pixel as -1
		newWork(PxPallete.TYPE.COLOR_16);
		PxWorkBoard.setLayerPixel(0, 2, 3, 5);
		int five = MileNoWorkClipboard.work_data.palette.getColor(5);
		JSONObject saved = save();
		assertEquals(16, saved.getJSONArray("8bit_pal").length());
		assertTrue(saved.isNull("palette"));
		// Saved pixels are rows by y, then x: row 3, entry 2 is x 2, y 3.
		assertEquals(5, saved.getJSONArray("pixel").getJSONArray(3).getInt(2));
		assertEquals(-1, saved.getJSONArray("pixel").getJSONArray(0).getInt(0));
		load();
		assertEquals(16, MileNoWorkClipboard.work_data.palette.colorCount());
		assertEquals(5, PxWorkBoard.getLayerPixel(0, 2, 3));
		assertEquals(-1, PxWorkBoard.getLayerPixel(0, 0, 0));
		// The loaded palette gives index 5 the colour it had before the save.
		assertEquals(five, PxWorkBoard.getLayerPixelColor(0, 2, 3));

		// 256 colours: the palette under "palette"
		newWork(PxPallete.TYPE.COLOR_256);
		PxWorkBoard.setLayerPixel(1, 2, 3, 200);
		saved = save();
		assertEquals(256, saved.getJSONArray("palette").length());
		// Layer 1 is saved under "layer1", layer 0 under "pixel".
		assertEquals(200, saved.getJSONArray("layer1").getJSONArray(3).getInt(2));
		load();
		assertEquals(256, MileNoWorkClipboard.work_data.palette.colorCount());
		assertEquals(200, PxWorkBoard.getLayerPixel(1, 2, 3));

		// true colour: no palette, the pixel as its colour; a colour with no alpha comes back as transparent
		newWork(null);
		PxWorkBoard.setLayerPixel(0, 2, 3, 0x80FF0000);
		// 0x0000FF00 has alpha 0, so it reads back as 0.
		PxWorkBoard.setLayerPixel(0, 4, 4, 0x0000FF00);
		saved = save();
		assertTrue(saved.isNull("8bit_pal") && saved.isNull("palette"));
		assertEquals(0x80FF0000, saved.getJSONArray("pixel").getJSONArray(3).getInt(2));
		load();
		assertFalse(MileNoWorkClipboard.work_data.isIndexColor());
		assertEquals(0x80FF0000, PxWorkBoard.getLayerPixelColor(0, 2, 3));
		assertEquals(0, PxWorkBoard.getLayerPixel(0, 4, 4));
	}
}
