/*
 * Exercises the full-screen ad page under Robolectric. As the launcher it leads into the game. As
 * the exit page it calls back and reports clicks. Its small ads open an installed app, the store
 * or a download. page() returns an activity only once its mHandler field is non-null. exitPage()
 * goes through GameADAPI.showFullAd, builds the page from the intent that call started, and
 * records the close callback in closed.
 */
package com.bridelin.SpeedSniperDeath.Wgame2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.garsario.fullad.MainActivity;
import com.garsario.fullad.api.GameADAPI;
import com.garsario.fullad.callback.AdCloseCallback;
import com.garsario.fullad.ui.FullAdActivity;
import com.garsario.fullad.utils.Util;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class FullAdTest extends AppTest {
	/**
	 * Set only by the close callback that exitPage registers, so it stays false until the page
	 * calls back.
	 */
	private boolean closed;

	private FullAdActivity page(Intent intent) throws Exception {
		FullAdActivity page = Robolectric.buildActivity(FullAdActivity.class, intent).setup().get();
		// Tests that later read mHandler, or click through the page, wait until it is non-null
		// rather than assuming setup() has already set it.
		waitFor(() -> field(page, FullAdActivity.class, "mHandler") != null);
		return page;
	}

	private FullAdActivity exitPage() throws Exception {
		GameADAPI.getInstance().showFullAd(activity(), new AdCloseCallback() {
			public void onClose() {
				closed = true;
			}
		});
		// showFullAd only starts the page through the activity, so the started intent is taken and
		// built into a live page here.
		return page(nextStarted());
	}

	/** The main image, then the small ads button1 to button4. */
	private static List<ImageButton> buttons(FullAdActivity page) {
		return find(page.getWindow().getDecorView(), ImageButton.class);
	}

	private Uri download() {
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// Index count - 1 is the request enqueued last, so each call reflects the most recent
		// click only.
		return shadowOf(shadowOf(downloads).getRequest(shadowOf(downloads).getRequestCount() - 1)).getUri();
	}

	@Test
	public void launcherPageEntersTheGameFromItsMainImage() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The manifest's launcher entry must be the ad page itself, not the game.
		assertEquals(FullAdActivity.class.getName(), launch.getComponent().getClassName());
		FullAdActivity page = page(launch);
		buttons(page).get(0).performClick();
		assertEquals(shooter.class.getName(), nextStarted().getComponent().getClassName());
		// isFinishing is checked only after one second of main-looper time has run, so work posted
		// by the click can finish the page.
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
		assertTrue(page.isFinishing());
	}

	@Test
	public void withoutNetworkTheLauncherEntersTheGameAtOnce() {
		// With no active network the page skips the ad and starts the game straight from setup,
		// without any wait.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(FullAdActivity.class).setup();
		assertEquals(shooter.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void leftPageEndsItsClickReportThread() throws Exception {
		ActivityController<FullAdActivity> controller = Robolectric.buildActivity(FullAdActivity.class, new Intent()).setup();
		waitFor(() -> field(controller.get(), FullAdActivity.class, "mHandler") != null);
		// The handler's looper runs on its own thread, and the test keeps that thread to check
		// that it stops after the page is destroyed.
		Thread thread = ((Handler) field(controller.get(), FullAdActivity.class, "mHandler")).getLooper().getThread();
		controller.pause().stop().destroy();
		// Waits at most five seconds; a thread still alive after that fails the test.
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void demoButtonsEachOpenTheFullAd() {
		MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		List<Button> buttons = find(demo.getWindow().getDecorView(), Button.class);
		// The demo layout must hold exactly six Buttons. Each must start the page with EXIT_GAME
		// set to 1.
		assertEquals(6, buttons.size());
		for (Button button : buttons) {
			button.performClick();
			Intent page = nextStarted();
			assertEquals(FullAdActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(1, page.getIntExtra("EXIT_GAME", 0));
		}
	}

	@Test
	public void leavingTheExitPageCallsBackAndReportsTheClicks() throws Exception {
		FullAdActivity page = exitPage();
		// Index 2 is button2 in the order buttons() gives. Clicking it leaves the page: the
		// callback fires, the page finishes, and one click is posted.
		buttons(page).get(2).performClick();
		assertTrue(closed);
		assertTrue(page.isFinishing());
		assertTrue(awaitRequest("POST http://adconfig.promo-net.example/pop/putclick").contains("click_num=1"));
	}

	@Test
	public void smallAdOpensTheInstalledAppOrTheStoreOrDownloads() throws Exception {
		FullAdActivity page = exitPage();
		// With neither the store nor the target app installed, the first small ad falls back to
		// downloading its apk. It still reports the market URL it would have opened, and the page
		// stays open.
		buttons(page).get(1).performClick();
		assertEquals("http://list.promo.example/apk/joygame_one.apk", download().toString());
		assertTrue(awaitRequest("putclick").contains("click_url=market%3A%2F%2Fdetails%3Fid%3Dcom.example.joygame.one"));
		assertFalse(page.isFinishing());

		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		// Once com.android.vending is installed, the third small ad opens its market URL pinned to
		// that package.
		shadowOf(app.getPackageManager()).installPackage(store);
		buttons(page).get(3).performClick();
		Intent opened = nextStarted();
		assertEquals("market://details?id=com.example.joygame.three", opened.getDataString());
		assertEquals("com.android.vending", opened.getPackage());

		ComponentName game = new ComponentName("com.example.joygame.four", "com.example.joygame.four.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// A launcher filter makes the fourth ad's package resolvable, so clicking it starts that
		// app's main activity and closes the page.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
		buttons(page).get(4).performClick();
		assertEquals(game, nextStarted().getComponent());
		assertTrue(page.isFinishing());
	}

	@Test
	public void buttonLayoutFollowsTheAdType() throws Exception {
		FullAdActivity page = page(new Intent());
		// Expected ImageButton count for type indexes 0 to 5; for example, type 1 gives 2 buttons
		// and type 4 gives 4. initView runs again after each setField, so the layout is rebuilt
		// for the new type.
		int[] buttons = { 5, 2, 3, 3, 4, 4 };
		for (int type = 0; type < buttons.length; type++) {
			setField(page, "type", type);
			page.initView();
			assertEquals(buttons[type], find((LinearLayout) field(page, FullAdActivity.class, "layout"), ImageButton.class).size());
		}
	}

	@Test
	public void serverListReplacesTheConfigAfterAFirstDownload() throws Exception {
		FullAdActivity first = exitPage();
		buttons(first).get(1).performClick();
		assertEquals("http://list.promo.example/apk/joygame_one.apk", download().toString());
		// The first click also stores the server's list in prefer/jsonData. Waiting for it ensures
		// the next exit page uses that list, whose first small ad downloads a different apk.
		waitFor(() -> !app.getSharedPreferences("prefer", Context.MODE_PRIVATE).getString("jsonData", "").isEmpty());
		buttons(exitPage()).get(1).performClick();
		assertEquals("http://list.promo.example/apk/joygame_five.apk", download().toString());
	}

	@Test
	public void brokenStoredListKeepsTheConfig() throws Exception {
		// Marks the first load as done and stores truncated JSON as the list.
		app.getSharedPreferences("prefer", Context.MODE_PRIVATE).edit().putBoolean("firstLoad", false)
				.putString("jsonData", "[{\"iconUrl\"").commit();
		String proxyPort = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1"); // the ad server can't be reached either
		try {
			buttons(exitPage()).get(1).performClick();
		} finally {
			// Restored in finally, so later tests reach the stub server again even if the click
			// throws.
			System.setProperty("http.proxyPort", proxyPort);
		}
		// With a broken stored list and an unreachable server, the built-in first entry is still
		// what gets downloaded.
		assertEquals("http://list.promo.example/apk/joygame_one.apk", download().toString());
		try {
			// selectFromJson must throw on an empty string. assertTrue(false) fails otherwise, and
			// because its AssertionError is not an Exception, the catch cannot swallow it.
			new Util(app).selectFromJson("");
			assertTrue(false);
		} catch (Exception expected) {
		}
	}
}
