package com.mileno.maintop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.MisaNo.RLTop;
import com.config.MileNoConfig;
import com.heatonhead.fingerart.pro.AppFlow;
import com.mileno.MileNoEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void firstStartOpensTheFreeTopScreenAndAnAutosavedWorkReopensInTheEditor() {
		Activity top = AppFlow.launch();
		assertTrue(top instanceof RLTop);
		assertEquals(MileNoConfig.PRO_STATE.NO, MileNoConfig.GetThisProVersion(top));

		// a new canvas, left for the background (its autosave), then the app starts again
		// TODO
	}
}
