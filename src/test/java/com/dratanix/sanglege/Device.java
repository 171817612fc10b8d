/*
 * Static helpers that model the device for the Robolectric tests. freshDevice belongs in each
 * test's setup: it restores the served files, starts the server if needed and empties STORAGE.
 */
package com.dratanix.sanglege;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** The device around the app: its storage, Wi-Fi, the download server and the main looper. */
class Device {
	/**
	 * A real path on the machine running the tests, since Robolectric does not redirect
	 * java.io.File.
	 */
	static final File STORAGE = new File("/sdcard/sanglege");
	private static HttpServer server;
	private static Path served;

	/** Points the app's download host at the download stand-in, once. */
	static void serve(File folder) throws IOException {
		// Once a server runs, a call with another folder is ignored and the first folder stays
		// served.
		if (server == null) {
			server = DownloadServer.serve(folder);
			// Port 0 let the system pick a free port, which is read back here.
			System.setProperty("sanglege.host", "http://127.0.0.1:" + server.getAddress().getPort());
		}
	}

	/**
	 * Serves a fresh copy of stubs/downloads, so that a test may change what the server has, and
	 * empties the storage. Returns the folder that holds the zips.
	 */
	static Path freshDevice() throws IOException {
		if (served == null) served = Files.createTempDirectory("downloads");
		Path stubs = Paths.get("stubs/downloads");
		try (Stream<Path> files = Files.walk(stubs)) {
			// walk gives each directory before its contents, so folders exist before files are
			// copied in; files a test changed or deleted come back, while files it added stay.
			for (Path from : (Iterable<Path>) files::iterator) {
				Path to = served.resolve(stubs.relativize(from).toString());
				if (Files.isDirectory(from)) Files.createDirectories(to);
				else Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		serve(served.toFile());
		if (STORAGE.exists()) {
			try (Stream<Path> files = Files.walk(STORAGE.toPath())) {
				// Reverse order puts each path after its children, so directories are empty when
				// deleted.
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		// mkdirs gives false for a folder that exists, so this fails if the wipe left anything.
		assertTrue(STORAGE.mkdirs());
		return served.resolve("sanglege/da/mp4");
	}

	static void putVideos(String... files) throws IOException {
		for (String file : files) {
			// The content is only the name: mester_jakob becomes STORAGE/mester_jakob.mp4 holding
			// the text mester_jakob.
			Files.write(new File(STORAGE, file + ".mp4").toPath(), file.getBytes());
		}
	}

	static void wifiOn() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper one task at a time, while background threads work, until done. */
	static void runUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// When the looper is idle, a short sleep lets background threads post; otherwise one
			// task runs and the condition is checked again, so no state between tasks is missed.
			if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
			else shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(Dialog dialog, int id) {
		return text(dialog.getWindow().getDecorView(), id);
	}

	/** The title of each row that the list's adapter gives. */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(text(list.getAdapter().getView(i, null, list), R.id.title));
		}
		return titles;
	}
}
