/*
 * Drives the game activity and the ad codes sent through JniTestHelper.setSMS, checking the
 * banner, the interstitials, the pages opened and teardown. startGame builds the activity and
 * waits for ad setup, so each code reaches a game whose ads are ready. Banner checks read the live
 * views each time, so a moved or hidden banner shows up right away.
 */
package com.bridelin.SpeedSniperDeath.Wgame2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.garsario.fullad.ui.FullAdActivity;
import com.google.ads.AdView;
import com.zennoza.unions.ads.JoyAdAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import talravo.smsPack.JniTestHelper;

public class GameShellTest extends AppTest {

	private shooter startGame() throws Exception {
		shooter game = Robolectric.buildActivity(shooter.class).setup().get();
		awaitAdInit();
		return game;
	}

	@Test
	public void gameStartKeepsScreenOnShowsBannerAndReports() throws Exception {
		shooter game = startGame();
		// The mask test requires FLAG_KEEP_SCREEN_ON and allows any other window flags.
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		AdView banner = banners(game).get(0);
		assertEquals(Gravity.RIGHT | Gravity.TOP, gravity(banner));
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(JoyAdAdapter.haveSupportAd());
		// The game_start report must carry this package name, and a stats request must follow it.
		assertTrue(awaitRequest("a=game_start").contains("packname=com.bridelin.SpeedSniperDeath.Wgame2"));
		awaitRequest("/pop/putstats?");
	}

	@Test
	public void bannerCodesMoveAndCloseTheBanner() throws Exception {
		shooter game = startGame();
		// 202 moves the single banner to the right middle without adding a second one. 204 hides
		// it, and 201 brings it back, visible, at the top right.
		JniTestHelper.setSMS(202);
		assertEquals(1, banners(game).size());
		assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, gravity(banners(game).get(0)));
		JniTestHelper.setSMS(204);
		assertEquals(View.GONE, banners(game).get(0).getVisibility());
		JniTestHelper.setSMS(201);
		assertEquals(Gravity.RIGHT | Gravity.TOP, gravity(banners(game).get(0)));
		assertEquals(View.VISIBLE, banners(game).get(0).getVisibility());
	}

	@Test
	public void interstitialCodesShowTheirAdPoints() throws Exception {
		startGame();
		JniTestHelper.setSMS(203);
		awaitLog("AdMob", "interstitial a15joyadmob0001 shown");
		JniTestHelper.setSMS(205);
		// Either of two networks may serve code 205, so a "shown" log from either one passes.
		waitFor(() -> logged("Chartboost", "shown") || logged("PlayHaven", "shown"));
		JniTestHelper.setSMS(206);
		Intent page = nextStarted();
		assertEquals(FullAdActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(1, page.getIntExtra("EXIT_GAME", 0));
	}

	@Test
	public void pageCodesOpenMoreGamesAndTheStorePageOtherCodesNothing() throws Exception {
		startGame();
		JniTestHelper.setSMS(208);
		assertEquals("http://list.games.example/android?language=en&tag=mobappbox", nextStarted().getDataString());
		JniTestHelper.setSMS(209);
		assertEquals("http://play.google.com/store/apps/details?id=com.bridelin.SpeedSniperDeath.Wgame2",
				nextStarted().getDataString());
		JniTestHelper.setSMS(210);
		// Code 210 is only recorded in SIM_ID and starts no activity.
		assertEquals(210, JniTestHelper.SIM_ID);
		assertNull(nextStarted());
	}

	@Test
	public void gameEndReleasesAdsBannerAndPrize() throws Exception {
		ActivityController<shooter> controller = Robolectric.buildActivity(shooter.class).setup();
		awaitAdInit();
		// The test also waits for the prize timer, so destroy is checked against a game with
		// banner, ads and timer all present.
		waitFor(() -> prizeTimer() != null);
		controller.pause().stop().destroy();
		assertTrue(banners(controller.get()).isEmpty());
		assertFalse(JoyAdAdapter.haveSupportAd());
		assertNull(prizeTimer());
	}
}
