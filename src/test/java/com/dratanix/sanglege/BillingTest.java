/*
 * Robolectric tests that open BillingActivity on a fresh device from Device.freshDevice, and also
 * MainActivity where a fetch must reach the video list. Store answers from IabHelper and download
 * callbacks arrive as main-looper tasks, so each step either idles the looper or polls with
 * Device.runUntil while background threads work. IabHelper keeps paid SKUs in a static set, so a
 * test that marks one paid clears it in finally.
 */
package com.dratanix.sanglege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dratanix.sanglege.billingutils.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The billing screen: opening it, the package list, buying and fetching a package (jobs 7, 8 and 9). */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * Each activity a test opens, so tearDown destroys them all.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
	private ListView list;

	@Before
	public void setUp() throws Exception {
		Device.freshDevice();
	}

	@After
	public void tearDown() {
		for (ActivityController<?> controller : controllers) controller.destroy();
	}

	private MainActivity openMain() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controllers.add(controller);
		return controller.get();
	}

	/** Opens the billing screen and lets the store stand-in answer. */
	private void openBilling() {
		ActivityController<BillingActivity> controller = Robolectric.buildActivity(BillingActivity.class).setup();
		controllers.add(controller);
		// row, downloaded and okOn read this field, so openBilling must come first.
		list = controller.get().findViewById(R.id.list);
		// idle runs the posted setup and inventory answers, and tasks they post, before rows are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View row(int position) {
		// A null convertView makes the adapter build a fresh row, so each call shows the package's
		// current state.
		return list.getAdapter().getView(position, null, list);
	}

	private boolean downloaded(int position) {
		// INVISIBLE, not GONE, is the sign of a downloaded package here.
		return row(position).findViewById(R.id.status_container).getVisibility() == View.INVISIBLE;
	}

	/** Taps the package and answers OK in its dialog; returns the dialog. */
	private Dialog okOn(int position) {
		list.performItemClick(row(position), position, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.yes).performClick();
		// Runs what OK posted, such as the purchase answer.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private static void touch(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
	}

	@Test
	public void holdingTheBillingButtonThreeSecondsOpensTheBillingScreen() throws Exception {
		View billing = openMain().findViewById(R.id.billing);
		touch(billing, MotionEvent.ACTION_DOWN);
		// Real sleeps: a 1 s press, then 2.5 s released, so 3.5 s pass from the press but no hold
		// lasts 3 s; no activity may start.
		Thread.sleep(1000);
		touch(billing, MotionEvent.ACTION_UP);
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		touch(billing, MotionEvent.ACTION_DOWN);
		// peek leaves the intent queued for getNextStartedActivity below; a hold that never opens
		// the screen fails on runUntil's 20 s limit.
		Device.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BillingActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void eachPackageShowsItsTitleSongCountAndPrice() {
		openBilling();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(i);
			titles.add(Device.text(row, R.id.title));
			// Rows 0 to 6 are two-song packages at 12,00 kr. from IabHelper's price list; row 7
			// holds all 14 songs at 59,00 kr.
			assertEquals(i < 7 ? "2 sange" : "14 sange", Device.text(row, R.id.subtitle));
			assertEquals(i < 7 ? "12,00 kr." : "59,00 kr.", Device.text(row, R.id.status));
		}
		assertEquals(Arrays.asList("Flyv", "Skuffen", "Safari", "Kvæk", "Krabbe", "Dyt dyt", "Danse", "Alle sange"), titles);
	}

	@Test
	public void tappingAPackageListsItsVideosAndOkWhenUnpaidFetchesNothing() {
		openBilling();
		Dialog dialog = okOn(0);
		assertEquals("Flyv", Device.text(dialog, R.id.title));
		LinearLayout videos = dialog.findViewById(R.id.list);
		assertEquals(2, videos.getChildCount());
		assertEquals("Jeg er en flyvemaskine", Device.text(videos.getChildAt(0), R.id.title));
		assertEquals("Jeg er en lille undulat", Device.text(videos.getChildAt(1), R.id.title));

		// Unpaid, the purchase answer is RESULT_UNPAID, so the package stays for sale and keeps
		// its price.
		assertEquals(VideoPackage.STATE_FETCHNING_READY_FOR_PURCHASE, ((VideoPackage) list.getAdapter().getItem(0)).getStatus());
		assertEquals("12,00 kr.", Device.text(row(0), R.id.status));
	}

	@Test
	public void okOnAPackageForSaleBuysItWhenPaidAndFetchesIt() throws Exception {
		MainActivity main = openMain();
		openBilling();
		IabHelper.setPaid(FileManager.SKU_ITEM_FLYV, true);
		try {
			okOn(0);
			Device.runUntil(() -> downloaded(0));
		} finally {
			// Cleared even when the fetch times out, since the set outlives the test.
			IabHelper.setPaid(FileManager.SKU_ITEM_FLYV, false);
		}
		assertTrue(new File(Device.STORAGE, "jeg_er_en_flyvemaskine.mp4").exists());
		ListView mainList = main.findViewById(R.id.list);
		Device.runUntil(() -> mainList.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("Jeg er en flyvemaskine", "Jeg er en lille undulat"), Device.titles(mainList));
	}

	@Test
	public void okOnABoughtPackageFetchesIt() throws Exception {
		IabHelper.setPaid(FileManager.SKU_ITEM_DANSE, true);
		try {
			// openBilling idles the looper, so the inventory query runs inside the try and finds
			// Danse bought.
			openBilling();
		} finally {
			IabHelper.setPaid(FileManager.SKU_ITEM_DANSE, false);
		}
		// A bought package shows no price.
		assertEquals("", Device.text(row(6), R.id.status));
		okOn(6);
		Device.runUntil(() -> downloaded(6));
		assertTrue(new File(Device.STORAGE, "se_mine_fingre_de_danser.mp4").exists());
		assertTrue(new File(Device.STORAGE, "tommelfinger_hvor_er_du.mp4").exists());
	}

	@Test
	public void aPackageWhoseVideosAreOnStorageShowsAsDownloaded() throws Exception {
		Device.putVideos("der_laa_en_lille_krabbe", "hvis_du_ser_en_krokodille", "giraffen_gumle");
		openBilling();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// With these three files only row 4, Krabbe, may count as downloaded.
			assertEquals(i == 4, downloaded(i));
		}
	}
}
