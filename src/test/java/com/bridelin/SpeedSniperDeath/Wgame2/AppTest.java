/*
 * Base for the Robolectric tests. Before each test it starts the stub server and clears its
 * recorded requests. After each test it releases ads, destroys the prize timer and frame, and
 * nulls the static singletons and cached properties, so the next test builds them anew. Helpers
 * poll the main looper for a condition, search the recorded requests and logs, list window-manager
 * views and banner AdViews, and reach private fields by reflection.
 */
package com.bridelin.SpeedSniperDeath.Wgame2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garsario.fullad.ui.FullAdActivity;
import com.google.ads.AdView;
import com.zennoza.core.AdunionIns;
import com.zennoza.promote.notice.JoyNotice;
import com.zennoza.promote.prize.JoyPrizeFrame;
import com.zennoza.promote.prize.JoyPrizeTimer;
import com.zennoza.unions.JoyAd4J2me;
import com.zennoza.unions.JoyAd4Unity;
import com.zennoza.unions.ads.JoyAdAdapter;
import com.zennoza.unions.ads.JoyAdAdColony;
import com.zennoza.unions.ads.JoyAdAdmob;
import com.zennoza.unions.ads.JoyAdChartboost;
import com.zennoza.unions.ads.JoyAdPlayhaven;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import host.StubServer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/** The app's singletons outlive a test, so each test starts them afresh; helpers to wait and look. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Context app;

	@Before
	public void startServer() throws Exception {
		StubServer.start();
		// Clearing the list keeps requests from earlier tests from satisfying awaitRequest.
		StubServer.requests.clear();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void resetApp() throws Exception {
		// Networks are released while their instances are still reachable; the static fields are
		// cleared only afterwards.
		JoyAdAdapter.releaseAd();
		// The timer singleton is read by reflection and is null when no prize was shown.
		JoyPrizeTimer timer = (JoyPrizeTimer) field(null, JoyPrizeTimer.class, "mInstance");
		if (timer != null) {
			timer.destroy();
		}
		JoyPrizeFrame.getInstance(null).destroy();
		setStatic(AdunionIns.class, "instance", null);
		setStatic(com.zennoza.unions.util.PropertyUtil.class, "properties", null);
		setStatic(com.zennoza.promote.prize.util.PropertyUtil.class, "properties", null);
		setStatic(JoyAd4Unity.class, "mAd", null);
		setStatic(JoyAd4Unity.class, "mBanner", null);
		// An int field can't take null; 9 is the reset value, one past the last banner position
		// ordinal, 8.
		setStatic(JoyAd4Unity.class, "mPosInt", 9);
		setStatic(JoyAd4J2me.class, "mJoyAd4J2me", null);
		setStatic(JoyNotice.class, "mInstance", null);
		// Each network adapter keeps its own mInstance singleton.
		for (Class<?> network : new Class<?>[] { JoyAdAdmob.class, JoyAdAdColony.class, JoyAdChartboost.class, JoyAdPlayhaven.class }) {
			setStatic(network, "mInstance", null);
		}
		// Left set, the static callback would carry the previous test's callback into the next
		// test.
		FullAdActivity.callback = null;
	}

	protected static Activity activity() {
		// Each call builds a new activity that has been created, started and resumed.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Runs the main looper until the condition holds, giving background threads real time. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 500 tries with 20 ms sleeps give background threads about 500 × 20 = 10000 ms
		// before the test fails.
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				// A final idle runs any main-thread work posted by whatever just made the
				// condition true.
				ShadowLooper.idleMainLooper();
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	protected static String awaitRequest(final String part) throws Exception {
		final String[] found = new String[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list is locked while it is iterated, so requests recorded at the same time
				// can't break the loop.
				synchronized (StubServer.requests) {
					for (String request : StubServer.requests) {
						if (request.contains(part)) {
							// If several requests contain the part, the last match wins.
							found[0] = request;
						}
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	protected static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	protected static void awaitLog(final String tag, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return logged(tag, text);
			}
		});
	}

	/** JoyAd's background init has registered the networks and AdColony has its video. */
	protected static void awaitAdInit() throws Exception {
		awaitLog("JoyAd", "Init ad complete");
	}

	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static List<View> windows() {
		return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(
				Context.WINDOW_SERVICE))).getViews();
	}

	protected static JoyPrizeTimer prizeTimer() {
		for (View window : windows()) {
			// The prize timer is added as its own window-manager view, so finding one means the
			// prize is shown.
			if (window instanceof JoyPrizeTimer) {
				return (JoyPrizeTimer) window;
			}
		}
		return null;
	}

	/**
	 * Searches the view tree depth first, checking each view before its children.
	 */
	protected static <T extends View> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	protected static List<AdView> banners(Activity activity) {
		return find(activity.getWindow().getDecorView(), AdView.class);
	}

	protected static int gravity(AdView banner) {
		return ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity;
	}

	/** Sets a value of joyad/default.properties (or joyprize/config.properties) for this test. */
	protected void setProperty(Class<?> propertyUtil, String key, String value) throws Exception {
		// Calling getProperty first makes the util load its properties, so the static field exists
		// before the value is overwritten.
		propertyUtil.getMethod("getProperty", Context.class, String.class, String.class).invoke(null, app, key, "");
		((Properties) field(null, propertyUtil, "properties")).setProperty(key, value);
	}

	protected static Object field(Object target, Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		// A null target reaches static fields.
		setField(null, type, name, value);
	}

	protected static void setField(Object target, String name, Object value) throws Exception {
		setField(target, target.getClass(), name, value);
	}

	private static void setField(Object target, Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
