package com.mileno.maintop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.heatonhead.fingerart.pro.AppFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program: the launcher MileNoStartActivity under Robolectric, on to the screen that it
 * opens, and writes a picture of that screen to the file named by -Dscreen (target/start-screen.png).
 * Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity screen = AppFlow.launch();
		View root = screen.getWindow().getDecorView();
		// createBitmap throws for a width or height of 0, so the window must already be laid out.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// Made absolute, so the printed path holds wherever the run started.
		File file = new File(System.getProperty("screen", "target/start-screen.png")).getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG ignores the quality of 100 and keeps every pixel.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + screen.getClass().getName() + "; its screen is in " + file);
	}
}
