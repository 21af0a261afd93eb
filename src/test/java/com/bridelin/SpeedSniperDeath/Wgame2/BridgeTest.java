/*
 * Exercises the Unity and J2ME bridges through their static and singleton entry points. The Unity
 * test shows pages and ads, pays prize coins to the game, moves and hides the banner, and tears
 * everything down. The J2ME test advances the main looper's clock to check when the banner and the
 * start ad appear.
 */
package com.bridelin.SpeedSniperDeath.Wgame2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.zennoza.unions.JoyAd4J2me;
import com.zennoza.unions.JoyAd4Unity;
import com.zennoza.unions.ads.JoyAdAdapter;
import com.zennoza.unions.util.PropertyUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class BridgeTest extends AppTest {

	@Test
	public void unityBridgeShowsAdsPaysPrizeCoinsAndPlacesTheBanner() throws Exception {
		setProperty(PropertyUtil.class, "prize_auto_show", "false");
		Activity activity = activity();
		JoyAd4Unity.InitAdunionUnity(activity);
		JoyAd4Unity.ShowAd("gamemore");
		assertEquals("http://list.promo-net.example/android?language=en&tag=mobappbox", nextStarted().getDataString());
		awaitAdInit();
		JoyAd4Unity.ShowAd("gamestart");
		assertTrue(logged("AdMob", "interstitial a15joyadmob0001 shown"));

		// The 50 coins stored as the notice reward are what ShowPrize(4, 1) must pass on to Unity.
		app.getSharedPreferences("joyfwres_prize", Context.MODE_PRIVATE).edit().putInt("notice_give_coins_number", 50).commit();
		JoyAd4Unity.ShowPrize(4, 1);
		waitFor(() -> prizeTimer() != null);
		assertTrue(logged("UnityPlayer", "UnityReceiveAndroidMsg.addCoin(50)"));

		JoyAd4Unity.ShowBannerAd(8);
		assertEquals(Gravity.RIGHT | Gravity.BOTTOM, gravity(banners(activity).get(0)));
		// The out-of-range position 42 must fall back to left-top and replace the old banner
		// rather than add a second.
		JoyAd4Unity.ShowBannerAd(42);
		assertEquals(1, banners(activity).size());
		assertEquals(Gravity.LEFT | Gravity.TOP, gravity(banners(activity).get(0)));
		JoyAd4Unity.CloseBannerAd();
		assertEquals(View.GONE, banners(activity).get(0).getVisibility());

		JoyAd4Unity.ClosePrize();
		assertNull(prizeTimer());
		JoyAd4Unity.DestroyAds();
		assertTrue(banners(activity).isEmpty());
		assertFalse(JoyAdAdapter.haveSupportAd());
	}

	@Test
	public void j2meBridgeTimesBannerAndStartAd() throws Exception {
		Activity activity = activity();
		JoyAd4J2me j2me = JoyAd4J2me.GetInstance();
		j2me.SetAdActivity(activity);
		awaitAdInit();
		// After 5 s the banner exists but stays hidden; by 31 s it is visible, and the start
		// interstitial appears only within the next 10 s.
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(5));
		assertEquals(View.GONE, banners(activity).get(0).getVisibility());
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(26));
		assertEquals(View.VISIBLE, banners(activity).get(0).getVisibility());
		assertFalse(logged("AdMob", "interstitial"));
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(10));
		assertTrue(logged("AdMob", "interstitial a15joyadmob0001 shown"));

		j2me.CloseBannerAd();
		assertEquals(View.GONE, banners(activity).get(0).getVisibility());
		j2me.ShowBannerAd();
		assertEquals(View.VISIBLE, banners(activity).get(0).getVisibility());
		j2me.ResumeAd();
		// DestroyAd must leave no registered networks.
		j2me.DestroyAd();
		assertFalse(JoyAdAdapter.haveSupportAd());
	}
}
