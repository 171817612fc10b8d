/*
 * Robolectric tests of MainActivity's start, each on a device reset by Device.freshDevice and
 * opened with start. Timed steps such as the splash run by moving the looper clock with
 * pastSplash, while the Wi-Fi download is awaited with Device.runUntil. The failure tests break
 * base.zip on the server first and read the resulting alert through failedDownloadAlert.
 */
package com.dratanix.sanglege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start, the first-time download and the video list (jobs 1, 2, 3 and 6). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Path zips;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		zips = Device.freshDevice();
	}

	@After
	public void tearDown() {
		// Every test must call start, or controller is null here.
		controller.destroy();
	}

	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		list = activity.findViewById(R.id.list);
	}

	private void pastSplash() {
		// Moves the looper clock 3 s and runs every task due by then, so the splash ends and the
		// Wi-Fi check runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	private String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void theSplashFadesAndWithoutWifiCancelOnTheWarningClosesTheApp() {
		start();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());
		pastSplash();
		assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());
		// Without wifiOn no Wi-Fi is connected, so the warning follows the splash.
		Dialog warning = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.wifiwarningtitle), Device.text(warning, R.id.title));
		warning.findViewById(R.id.no).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutWifiHardwareTheWarningShows() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null NetworkInfo for Wi-Fi is a device without Wi-Fi hardware; it gets the same
		// warning.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		start();
		pastSplash();
		assertEquals(string(R.string.wifiwarningtitle), Device.text(ShadowDialog.getLatestDialog(), R.id.title));
	}

	@Test
	public void anUncaughtExceptionStillReachesTheCrashHandling() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> crashes = new ArrayList<Throwable>();
		// The default handler is JVM-wide. It is swapped before start, so any handler the app sets
		// during start must hand the crash on to it, and it is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			start();
			RuntimeException crash = new RuntimeException("a test crash");
			Thread thread = new Thread(() -> { throw crash; });
			thread.start();
			thread.join();
			assertEquals(Arrays.asList(crash), crashes);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void aTapOnTheBillingButtonShowsTheParentalGuard() {
		start();
		// A plain tap, unlike the three-second hold in BillingTest, only shows the guard; yes then
		// closes it.
		activity.findViewById(R.id.billing).performClick();
		Dialog guard = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.parentalguardtitle), Device.text(guard, R.id.title));
		guard.findViewById(R.id.yes).performClick();
		assertFalse(guard.isShowing());
	}

	@Test
	public void theListShowsTheCatalogueVideosOnStorage() throws Exception {
		Device.putVideos("mester_jakob", "giraffen_gumle", "humlebien");
		start();
		Device.runUntil(() -> list.getAdapter().getCount() > 0);
		// Rows follow the catalogue's order, not the order the files were written.
		assertEquals(Arrays.asList("Mester Jakob", "Humlebien", "Giraffen Gumle"), Device.titles(list));
	}

	@Test
	public void withWifiTheBaseVideosAreFetchedShowingTheProgress() throws Exception {
		Device.wifiOn();
		start();
		// The clock passes the splash without running the looper, so that each step shows.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		List<String> messages = new ArrayList<String>();
		Device.runUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null) messages.add(Device.text(d, R.id.message));
			// The latest dialog's text is recorded after each task; the loop ends once the
			// progress dialog has closed and all 12 base videos are listed.
			return d != null && !d.isShowing() && list.getAdapter().getCount() == 12;
		});
		// Each message is the string, two spaces and the percent, so these show that download and
		// unzip both reached 100%.
		assertTrue(messages.contains(string(R.string.fetchingfirsttimetxt) + "  100%"));
		assertTrue(messages.contains(string(R.string.fetchingfirsttimeunzippingtxt) + "  100%"));
		assertEquals(12, Device.STORAGE.list().length);
		assertFalse(new File("/sdcard/base.zip").exists());
	}

	@Test
	public void okOnTheWifiWarningFetchesTheBaseVideos() throws Exception {
		start();
		pastSplash();
		// Yes on the warning still starts the download without wifiOn.
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		Device.runUntil(() -> list.getAdapter().getCount() == 12);
	}

	@Test
	public void aZipTheServerLacksShowsTheListError() throws Exception {
		// The server then answers 404 for the zip.
		Files.delete(zips.resolve("base.zip"));
		assertEquals(string(R.string.productlisterrortitle), failedDownloadAlert());
	}

	@Test
	public void aFileThatIsNoZipShowsTheUnzipError() throws Exception {
		// The download succeeds but the content is no zip, so the unzip step fails.
		Files.write(zips.resolve("base.zip"), "no zip".getBytes());
		assertEquals(string(R.string.productunziperrortitle), failedDownloadAlert());
	}

	private String failedDownloadAlert() throws Exception {
		Device.wifiOn();
		start();
		pastSplash();
		// The failure comes as an alert whose title names the step that failed.
		Device.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(alert).getTitle().toString();
	}
}
