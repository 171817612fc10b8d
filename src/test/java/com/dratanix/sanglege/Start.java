/*
 * A runner rather than a check: beyond runUntil's timeout it asserts nothing, and its output is
 * the picture file.
 */
package com.dratanix.sanglege;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start on this machine, run only when named: `mvn -q test -Dtest=Start`. It serves
 * stubs/downloads, gives the device Wi-Fi, opens MainActivity, runs it through the splash and the
 * first-time download, and writes what the screen shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The checked-in folder is served as it is, and STORAGE is never emptied, so videos from
		// earlier runs stay; hence the count below is >= 12.
		Device.serve(new File("stubs/downloads"));
		new File("/sdcard").mkdirs();
		Device.wifiOn();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		ListView list = activity.findViewById(R.id.list);
		Device.runUntil(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return list.getAdapter().getCount() >= 12 && (dialog == null || !dialog.isShowing());
		});
		// One more second runs tasks due after the download, before the screen is drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		View screen = activity.getWindow().getDecorView();
		// NATIVE graphics mode makes this draw real pixels; target, Maven's output folder, must
		// exist for the file.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/screen.png");
	}
}
