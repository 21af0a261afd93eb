/*
 * The start: Robolectric stands in for the Android device. This host starts the manifest's
 * launcher activity (or -Dactivity=CLASS) with the server stand-in running, runs the main looper
 * while the app's background threads work, follows each activity that the app starts inside
 * itself, as Android would, and prints every screen (its view tree with texts and visibility,
 * and any window the app adds) and the app's log. A screen that starts nothing by itself gets a
 * Back key, as a user leaving it; the start ends when that starts nothing either.
 *
 *   mvn -B -ntp -q test -Dtest=Start [-Dactivity=com.garsario.fullad.MainActivity]
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer.start();
		ShadowLog.stream = System.out;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		String name = System.getProperty("activity");
		Intent intent = name == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: new Intent().setClassName(app, name);
		List<ActivityController<? extends Activity>> running = new ArrayList<ActivityController<? extends Activity>>();
		while (intent != null) {
			if (!running.isEmpty()) {
				running.get(running.size() - 1).pause().stop();
			}
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			System.out.println("== start " + type.getName());
			ActivityController<? extends Activity> top = Robolectric.buildActivity(type, intent).setup();
			running.add(top);
			settle(6000);
			printScreen(app, top.get());
			intent = nextInApp(app);
			if (intent == null) {
				System.out.println("== Back on " + type.getName());
				top.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				top.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				settle(2000);
				intent = nextInApp(app);
			}
			for (ActivityController<? extends Activity> controller : new ArrayList<ActivityController<? extends Activity>>(running)) {
				if (controller.get().isFinishing()) {
					System.out.println("== destroy " + controller.get().getClass().getName());
					if (controller == running.get(running.size() - 1)) {
						controller.pause().stop();
					}
					controller.destroy();
					running.remove(controller);
				}
			}
			settle(1000);
		}
		System.out.println("== end");
	}

	/** Runs the main looper for ms, in step with the clock, so background threads get the time too. */
	private static void settle(int ms) throws InterruptedException {
		for (int t = 0; t < ms; t += 100) {
			ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	/** The next activity the app started within itself; what it started outside is only printed. */
	private static Intent nextInApp(Application app) {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
				return intent;
			}
			System.out.println("== leaves the app: " + intent);
		}
		return null;
	}

	private static void printScreen(Application app, Activity activity) {
		System.out.println("== screen of " + activity.getClass().getName());
		print(activity.getWindow().getDecorView(), "  ");
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (!window.getClass().getSimpleName().equals("DecorView")) {
				System.out.println("== window over it");
				print(window, "  ");
			}
		}
	}

	private static void print(View view, String indent) {
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() > 0) {
			// a resource id has its package in the top byte; an id set in code is a plain number
			line.append(" #").append(view.getId() >>> 24 != 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getId());
		}
		if (view instanceof TextView) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		if (view.getVisibility() != View.VISIBLE) {
			line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
