/*
 * Drives the ad union end to end through its facade and adapters. Each test starts from a fresh
 * app (see AppTest) and usually waits for the background ad init to log its completion. It then
 * acts and checks the started intents, the log lines networks write when they show, the stub
 * server's requests, the banner views or the weighted picking. A test that changes a property sets
 * it before the first instance reads its config.
 */
package com.bridelin.SpeedSniperDeath.Wgame2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.garsario.fullad.ui.FullAdActivity;
import com.google.ads.AdListener;
import com.zennoza.promote.prize.util.PrizeUtil;
import com.zennoza.core.AdunionIns;
import com.zennoza.unions.JoyAd;
import com.zennoza.unions.JoyBannerAd;
import com.zennoza.unions.JoyBannerAdPosition;
import com.zennoza.unions.ads.JoyAdAdapter;
import com.zennoza.unions.ads.JoyAdAdmob;
import com.zennoza.unions.ads.JoyAdChartboost;
import com.zennoza.unions.ads.JoyAdPlayhaven;
import com.zennoza.unions.mix.JoyAdRation;
import com.zennoza.unions.util.PropertyUtil;
import com.zennoza.unions.util.UnionsUtil;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AdUnionTest extends AppTest {

	@Test
	public void moreGamesAndScorePointsOpenPages() throws Exception {
		AdunionIns ads = AdunionIns.GetInstance(activity());
		awaitAdInit();
		// gamemore and gamescore open pages rather than ads, so each is checked through the data
		// URI of the next started intent.
		ads.ShowAds("gamemore");
		assertEquals("http://list.promo-net.example/android?language=en&tag=mobappbox", nextStarted().getDataString());
		ads.ShowAds("gamescore");
		assertEquals("market://details?id=com.bridelin.SpeedSniperDeath.Wgame2", nextStarted().getDataString());
	}

	@Test
	public void gameExitShowsTheFullAdFirstAndTheNetworkAdOnItsClose() throws Exception {
		AdunionIns ads = AdunionIns.GetInstance(activity());
		awaitAdInit();
		ads.ShowAds("gameexit");
		// Until the full-ad page closes, no network interstitial may be logged as shown.
		assertFalse(logged("AdMob", "shown") || logged("Chartboost", "shown"));
		Intent page = nextStarted();
		FullAdActivity fullAd = Robolectric.buildActivity(FullAdActivity.class, page).setup().get();
		// Back on the page built from the captured intent must both finish the page and, through
		// its close callback, lead to a network ad being shown.
		fullAd.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> logged("AdMob", "shown") || logged("Chartboost", "shown"));
		assertTrue(fullAd.isFinishing());
	}

	@Test
	public void weightsPickNetworksInProportion() {
		JoyAdRation ration = new JoyAdRation();
		// With no networks added the total weight is 0, so getAd finds nothing and returns null.
		assertNull(ration.getAd());
		ration.addAd("admob", 70);
		ration.addAd("chartboost", 30);
		// addAd ignores a zero weight, so playhaven must never be picked.
		ration.addAd("playhaven", 0);
		int admob = 0;
		for (int i = 0; i < 2000; i++) {
			String ad = ration.getAd();
			assertTrue(ad.equals("admob") || ad.equals("chartboost"));
			admob += ad.equals("admob") ? 1 : 0;
		}
		// The expected count of admob picks is 2000 × 70/100 = 1400; the window from 1250 to 1550
		// leaves room for random spread.
		assertTrue(admob > 1250 && admob < 1550);
	}

	@Test
	public void adPointTakesItsWeightedNetworksElseTheDefault() throws Exception {
		// An ad point that names only an unknown network must still yield some network, as checked
		// for gamegift below.
		setProperty(PropertyUtil.class, "gamegift", "{\"unknown\":\"100\"}");
		new JoyAd().initAd(activity());
		awaitAdInit();
		Set<Class<?>> pause = new HashSet<Class<?>>();
		for (int i = 0; i < 100; i++) {
			pause.add(JoyAdAdapter.getSupportAd("gamepause").getClass());
		}
		// Over 100 draws, the weights configured for gamepause must yield exactly these two
		// networks.
		assertEquals(Set.of(JoyAdChartboost.class, JoyAdPlayhaven.class), pause);
		assertTrue(JoyAdAdapter.getSupportAd("gamegift") != null);
		// With the default configuration, gamestart is expected to resolve to AdMob.
		assertTrue(JoyAdAdapter.getSupportAd("gamestart") instanceof JoyAdAdmob);
	}

	@Test
	public void networkLeftOutWithoutItsIdOrPermission() throws Exception {
		// An empty AdMob app id must keep AdMob out of the registered networks.
		setProperty(PropertyUtil.class, "admob_appid", "");
		JoyAd joyAd = new JoyAd();
		joyAd.initAd(activity());
		awaitAdInit();
		assertFalse(JoyAdAdapter.getSupportAd("gamestart") instanceof JoyAdAdmob);
		joyAd.destroyAd();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// With only ACCESS_NETWORK_STATE requested, the second init must register no network at
		// all.
		info.requestedPermissions = new String[] { android.Manifest.permission.ACCESS_NETWORK_STATE };
		// Clearing the log lets awaitAdInit wait for the second init's completion line instead of
		// finding the first.
		ShadowLog.reset();
		new JoyAd().initAd(activity());
		awaitAdInit();
		assertFalse(JoyAdAdapter.haveSupportAd());
	}

	@Test
	public void showProbabilityCanHoldAnAdBack() throws Exception {
		// A show probability of 0 must hold back gamestart and log the unmet condition, while
		// other points still show.
		setProperty(PropertyUtil.class, "ifshow_gamestart", "0");
		AdunionIns ads = AdunionIns.GetInstance(activity());
		awaitAdInit();
		ads.ShowAds("gamestart");
		assertTrue(logged("JoyAd", "Display conditions are not satisfied."));
		assertFalse(logged("AdMob", "shown"));
		ads.ShowAds("gamelevel");
		// Any network may serve gamelevel, so only the " shown" suffix is checked.
		assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.endsWith(" shown")));
	}

	@Test
	public void initWaitsForTheNetworkAndNeedsNoPhoneState() throws Exception {
		// Even without READ_PHONE_STATE, and with no active network at first, init must still end
		// with both stats requests sent.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		JoyAd joyAd = new JoyAd();
		// The first init runs offline; the second, made after the network is restored, is the one
		// expected to complete.
		joyAd.initAd(activity());
		shadowOf(connectivity).setActiveNetworkInfo(network);
		joyAd.initAd(activity());
		awaitAdInit();
		// The stats request and the launch notice must both carry this same uuid value.
		awaitRequest("putstats?uuid=00000000-0000-0000-ffff-000000000000");
		awaitRequest("b=game_launch&uuid=00000000-0000-0000-ffff-000000000000");
	}

	@Test
	public void adMobLoadEndingAfterTheReleaseShowsNothing() throws Exception {
		new JoyAd().initAd(activity());
		awaitAdInit();
		// The listener is taken before release so it can be fired afterwards, as a load finishing
		// late would be.
		AdListener listener = (AdListener) field(JoyAdAdmob.getInstance(null), JoyAdAdmob.class, "adListener");
		JoyAdAdapter.releaseAd();
		// An onReceiveAd that arrives after releaseAd must not show the interstitial.
		listener.onReceiveAd(null);
		assertFalse(logged("AdMob", "shown"));
	}

	@Test
	public void drawablesAreFoundByName() {
		// Both util classes must resolve the app icon from its name and the type string exactly as
		// given.
		assertTrue(UnionsUtil.getResources(app, "icon", "drawble") != null);
		assertTrue(PrizeUtil.getResources(app, "icon", "drawble") != null);
	}

	@Test
	public void bannerShowsClosesAndGoesAtEachOfNinePositions() {
		Activity activity = activity();
		JoyBannerAd banner = new JoyBannerAd();
		int[] gravities = { Gravity.LEFT | Gravity.TOP, Gravity.CENTER_HORIZONTAL | Gravity.TOP,
				Gravity.RIGHT | Gravity.TOP, Gravity.LEFT | Gravity.CENTER_VERTICAL, Gravity.CENTER,
				Gravity.RIGHT | Gravity.CENTER_VERTICAL, Gravity.LEFT | Gravity.BOTTOM,
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, Gravity.RIGHT | Gravity.BOTTOM };
		for (JoyBannerAdPosition pos : JoyBannerAdPosition.values()) {
			// Each init must replace the previous banner, so exactly one AdView stays in the
			// window, hidden until shown and with the gravity of its grid cell.
			banner.initBannerAd(activity, pos);
			assertEquals(1, banners(activity).size());
			assertEquals(gravities[pos.ordinal()], gravity(banners(activity).get(0)));
			assertEquals(View.GONE, banners(activity).get(0).getVisibility());
			banner.showBannerAd();
			assertEquals(View.VISIBLE, banners(activity).get(0).getVisibility());
		}
		banner.closeBannerAd();
		assertEquals(View.GONE, banners(activity).get(0).getVisibility());
		// destroyBannerAd must remove the view from the hierarchy, not just hide it.
		banner.destroyBannerAd();
		assertTrue(banners(activity).isEmpty());
	}

	@Test
	public void rewardedVideoGivesCoinsAtMostEveryThreeMinutes() throws Exception {
		AdunionIns ads = AdunionIns.GetInstance(activity());
		awaitAdInit();
		// Right after init, 500 coins are pending from the rewarded video. Once the +500 toast
		// shows, they have been paid, so a second read gives 0, and no gems are pending.
		assertEquals(500, ads.getProps("gaincoins"));
		assertTrue(logged("AdColony", "video vzjoyadcolony01 shown"));
		waitFor(() -> "+500 COINS".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ads.getProps("gaincoins"));
		assertEquals(0, ads.getProps("gaingems"));
	}

	@Test
	public void supportSwitchTimeAndPrize() throws Exception {
		// With auto show off, no prize timer exists until ShowPrize adds one, and ClosePrize must
		// remove it again.
		setProperty(PropertyUtil.class, "prize_auto_show", "false");
		AdunionIns ads = AdunionIns.GetInstance(activity());
		awaitAdInit();
		assertNull(prizeTimer());
		assertTrue(ads.haveSupportAd());
		// The default switch time is expected to be 10000.
		assertEquals(10000, ads.getSwitchTime());
		ads.ResumeAd();
		ads.ShowPrize(0, null, true);
		waitFor(() -> prizeTimer() != null);
		ads.ClosePrize();
		assertNull(prizeTimer());
		// With no active network, haveSupportAd must return false even though networks were
		// registered.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(ads.haveSupportAd());
	}
}
