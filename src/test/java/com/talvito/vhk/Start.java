/*
 * Opens the app as a fresh install under Robolectric and shows MainActivity. It then selects each
 * of its three tabs in turn and paints the window into a bitmap, which it writes as a PNG under
 * target. The dialog that is showing right after start-up is captured once, before any tab switch.
 * It is painted, centred, only over the first tab's image.
 */
package com.talvito.vhk;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;

import com.talvito.vhk.activity.MainActivity;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command, not a test: a fresh install under Robolectric, its first run, then
 * MainActivity; saves a PNG of each tab (the first with the "timer not started" prompt over it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

	@Test
	public void start() throws Exception {
		MainActivity main = App.start().get();
		// Taken before the tab loop, so it is the dialog that start-up left showing and not one a
		// later tab might open.
		Dialog prompt = ShadowDialog.getLatestDialog();
		// Each name's index is also the tab position passed to setSelectedNavigationItem, and it
		// ends up in the file name.
		String[] names = {"volume", "timeframes", "modes"};
		for (int i = 0; i < names.length; i++) {
			main.getActionBar().setSelectedNavigationItem(i);
			// Advancing the paused main looper by a second runs whatever the tab switch posted, so
			// the new tab's views are in place before drawing.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			View screen = main.getWindow().getDecorView();
			// The decor view is measured EXACTLY at its current size and then laid out, so the
			// tree draws at the window's size even if the switch left layout pending.
			screen.measure(MeasureSpec.makeMeasureSpec(screen.getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(screen.getHeight(), MeasureSpec.EXACTLY));
			screen.layout(0, 0, screen.getWidth(), screen.getHeight());
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			screen.draw(canvas);
			if (i == 0 && prompt.isShowing()) {
				View dialog = prompt.getWindow().getDecorView();
				// Centres the dialog on the screen: for a 720-pixel-wide screen and a
				// 600-pixel-wide dialog, the canvas moves (720 - 600) / 2 = 60 pixels right before
				// the dialog draws.
				canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
				dialog.draw(canvas);
			}
			// Relative to the working directory, so the target folder must already exist or the
			// stream fails to open.
			File file = new File("target", "screen-" + names[i] + ".png");
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality argument of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Saved " + file.getAbsolutePath());
		}
	}
}
