/*
 * Tests the floating prize timer, its coin panel, the image gallery and the recall notice.
 * showTimer shows the timer through JoyPrizeFrame with the coins callback and waits for it. Each
 * coin the callback receives is appended to coins, so assertions compare the whole list of
 * payouts. State is shared through the joyfwres_prize preferences: panel() stores prize_give_time
 * before building the panel, and the wait before the next prize is read back as
 * prize_mid_start_second. Gallery contents come from joyprize_scroll_image and the stub server's
 * images.
 */
package com.bridelin.SpeedSniperDeath.Wgame2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.zennoza.promote.notice.JoyNotice;
import com.zennoza.promote.notice.JoyNoticeReceiver;
import com.zennoza.promote.prize.ImageAdapter;
import com.zennoza.promote.prize.JoyPrizeCallback;
import com.zennoza.promote.prize.JoyPrizeFrame;
import com.zennoza.promote.prize.JoyPrizeMoreGameActivity;
import com.zennoza.promote.prize.JoyPrizeTimer;
import com.zennoza.promote.prize.JoyPrizeTimerActivity;
import com.zennoza.promote.prize.util.PropertyUtil;

import java.util.ArrayList;
import java.util.List;

import host.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class PrizeTest extends AppTest {
	/**
	 * Every payout, in order; a click that pays nothing leaves the list unchanged.
	 */
	private final List<Integer> coins = new ArrayList<Integer>();
	private final JoyPrizeCallback callback = new JoyPrizeCallback() {
		public void addCoin(int coin) {
			coins.add(coin);
		}
	};

	private SharedPreferences prizePreferences() {
		return app.getSharedPreferences("joyfwres_prize", Context.MODE_PRIVATE);
	}

	private JoyPrizeTimer showTimer(Activity activity, int pos) throws Exception {
		JoyPrizeFrame.getInstance(activity).show(pos, callback, true);
		waitFor(() -> prizeTimer() != null);
		return prizeTimer();
	}

	private static WindowManager.LayoutParams place(JoyPrizeTimer timer) {
		return (WindowManager.LayoutParams) timer.getLayoutParams();
	}

	private JoyPrizeTimerActivity panel(long giveTime) {
		// Committed before the activity is built, so the panel starts with this give time. A value
		// of 0 is a time already past.
		prizePreferences().edit().putLong("prize_give_time", giveTime).commit();
		return Robolectric.buildActivity(JoyPrizeTimerActivity.class).setup().get();
	}

	@Test
	public void floatingTimerCountsDownDragsOpensThePanelAndGoes() throws Exception {
		// A one-second minimum start lets the tip replace the icon within the test's wait.
		setProperty(PropertyUtil.class, "prize_min_start_second", "1");
		Activity activity = activity();
		JoyPrizeTimer timer = showTimer(activity, 0);
		View icon = timer.findViewById(R.id.joyfwres_prize_icon);
		View tip = timer.findViewById(R.id.joyfwres_prize_icon_tip);
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertEquals(View.GONE, tip.getVisibility());
		waitFor(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, icon.getVisibility());
		assertTrue(((AnimationDrawable) tip.getBackground()).isRunning());

		View main = timer.getChildAt(0);
		// Down at (10,10) then a move to (30,40) is a shift of (20,30). Starting from position 0
		// at the origin, the timer lands at x 20, y 30.
		main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 30, 40, 0));
		assertEquals(20, place(timer).x);
		assertEquals(30, place(timer).y);

		main.performClick();
		// Clicking the timer opens the panel and reports click_window with t=1; destroy then
		// removes the timer.
		assertEquals(JoyPrizeTimerActivity.class.getName(), nextStarted().getComponent().getClassName());
		awaitRequest("b=click_window&t=1&");
		JoyPrizeFrame.getInstance(activity).destroy();
		assertNull(prizeTimer());
	}

	@Test
	public void timerSitsOnTheGridUnlessTheConfigPlacesIt() throws Exception {
		Activity activity = activity();
		// 320x470 px at density 1: the 60 px timer has 260 x 410 to move in
		assertEquals(260, place(showTimer(activity, 8)).x);
		assertEquals(410, place(prizeTimer()).y);
		JoyPrizeFrame.getInstance(activity).destroy();
		setProperty(PropertyUtil.class, "prize_position", "3");
		// prize_position 3 overrides the grid: x 0 and y 205, which is half of 410, so the middle
		// of the left edge.
		assertEquals(0, place(showTimer(activity, 8)).x);
		assertEquals(205, place(prizeTimer()).y);
	}

	@Test
	public void waitGrowsWithEachPrizeUpToTheMaximum() throws Exception {
		JoyPrizeTimer timer = showTimer(activity(), 0);
		// Each resume adds 30 seconds to the wait, from 30 up to 180; the seventh resume stays at
		// 180.
		for (int wait : new int[] { 30, 60, 90, 120, 150, 180, 180 }) {
			timer.resumeTimer();
			assertEquals(wait, prizePreferences().getInt("prize_mid_start_second", 0));
		}
	}

	@Test
	public void panelPaysCoinsOpensGalleryLinksAndMoreGamesAndCloses() throws Exception {
		Activity activity = activity();
		showTimer(activity, 0).getChildAt(0).performClick();
		Intent open = nextStarted();
		// A give time of 0 is already past, so the active coins button shows at once, with +500
		// and three child views.
		prizePreferences().edit().putLong("prize_give_time", 0).commit();
		ActivityController<JoyPrizeTimerActivity> controller = Robolectric.buildActivity(JoyPrizeTimerActivity.class, open).setup();
		JoyPrizeTimerActivity panel = controller.get();
		View idle = panel.findViewById(R.id.joyfwres_prize_give_coins_btn);
		View active = panel.findViewById(R.id.joyfwres_prize_give_coins_btn_active);
		TextView countDown = panel.findViewById(R.id.joyfwres_prize_count_down);
		waitFor(() -> active.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, idle.getVisibility());
		assertEquals("+500", countDown.getText().toString());
		assertEquals(3, ((ViewGroup) panel.findViewById(R.id.joyfwres_prize_give_coins_num_active)).getChildCount());

		active.performClick();
		// One click pays 500 once, swaps back to the idle button and sets the next wait to 30 s.
		// The countdown then reads 00:30 or 00:2x, and a click during it pays nothing.
		assertEquals(List.of(500), coins);
		assertEquals(View.VISIBLE, idle.getVisibility());
		assertEquals(View.GONE, active.getVisibility());
		assertEquals(30, prizePreferences().getInt("prize_mid_start_second", 0));
		waitFor(() -> countDown.getText().toString().matches("00:(2\\d|30)"));
		active.performClick();
		assertEquals(List.of(500), coins);

		panel.findViewById(R.id.joyfwres_prize_download).performClick();
		Intent store = nextStarted();
		// Download opens the first gallery app's store page, pays 100 more coins and reports the
		// visit.
		assertEquals("market://details?id=com.example.joygame.one", store.getDataString());
		assertEquals(List.of(500, 100), coins);
		awaitRequest("vist_app=com.example.joygame.one");

		panel.findViewById(R.id.joyfwres_prize_more_game).performClick();
		Intent more = nextStarted();
		assertEquals(JoyPrizeMoreGameActivity.class.getName(), more.getComponent().getClassName());
		View moreGames = Robolectric.buildActivity(JoyPrizeMoreGameActivity.class, more).setup().get().getWindow().getDecorView();
		// The more-games page gets a URL carrying a timestamp, and its WebView must load exactly
		// that URL.
		assertTrue(more.getStringExtra("webViewUrl").startsWith("http://games.example/index.html?timestamp="));
		assertEquals(more.getStringExtra("webViewUrl"), shadowOf(find(moreGames, WebView.class).get(0)).getLastLoadedUrl());
		awaitRequest("b=click_more&");

		panel.findViewById(R.id.joyfwres_prize_close_btn).performClick();
		assertTrue(panel.isFinishing());
		controller.pause().stop().destroy();
		JoyPrizeTimerActivity second = panel(0);
		// Back must be consumed (true) and finish the second panel.
		assertTrue(second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(second.isFinishing());
	}

	@Test
	public void countDownShowsMinutesAndSecondsWithinTheHour() throws Exception {
		for (long hours : new long[] { 0, 1 }) {
			// 125500 ms is 2 min 5.5 s, so the shown count is 02:00 to 02:05 while it ticks. The
			// extra hour changes nothing, because only minutes and seconds within the hour appear.
			TextView countDown = panel(System.currentTimeMillis() + hours * 3600000 + 125500)
					.findViewById(R.id.joyfwres_prize_count_down);
			waitFor(() -> countDown.getText().toString().matches("02:0[0-5]"));
		}
	}

	@Test
	public void closedPanelDropsTheUpdatesItsTimerPosted() throws Exception {
		// A give time a minute away keeps the panel's countdown posting updates.
		prizePreferences().edit().putLong("prize_give_time", System.currentTimeMillis() + 60000).commit();
		ActivityController<JoyPrizeTimerActivity> controller = Robolectric.buildActivity(JoyPrizeTimerActivity.class).setup();
		// Half a second lets updates queue up. After destroy the main looper runs them, and the
		// test passes only if none of them throws on the closed panel.
		Thread.sleep(500);
		controller.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Collects tags from getView in order until one repeats; the adapter wraps around, so the list
	 * holds each distinct market URL once, in order.
	 */
	private static List<Object> markets(ImageAdapter adapter) {
		List<Object> markets = new ArrayList<Object>();
		for (int i = 0;; i++) {
			Object market = adapter.getView(i, null, null).getTag();
			if (markets.contains(market)) {
				return markets;
			}
			markets.add(market);
		}
	}

	@Test
	public void galleryReadsAssetsThenTheServersImagesForTheNextStart() throws Exception {
		// Mounted external storage lets the gallery save the server's images.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String store = "market://details?id=com.example.joygame.";
		// The first adapter shows the four bundled images' markets. Meanwhile the server's list is
		// saved, and waiting on img_market_3 ensures the second adapter reads the new list.
		assertEquals(List.of(store + "one", store + "two", store + "three", store + "four"), markets(new ImageAdapter(app)));
		SharedPreferences saved = app.getSharedPreferences("joyprize_scroll_image", Context.MODE_PRIVATE);
		waitFor(() -> saved.getString("img_market_3", "").endsWith("eight"));
		assertEquals(List.of(store + "five", store + "six", store + "seven", store + "eight"), markets(new ImageAdapter(app)));
		assertTrue(StubServer.requests.contains("GET http://list.promo.example/joyprize/img_v2_3.png"));
	}

	@Test
	public void installedAppLeavesTheGallery() {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.joygame.two";
		shadowOf(app.getPackageManager()).installPackage(installed);
		ImageAdapter adapter = new ImageAdapter(app);
		List<Object> markets = markets(adapter);
		// With app two installed it is dropped from the gallery: three markets remain, and
		// position 3 wraps back to position 0.
		assertEquals(3, markets.size());
		assertEquals(markets.get(0), ((View) adapter.getItem(3)).getTag());
		assertTrue(!markets.contains("market://details?id=com.example.joygame.two"));
	}

	@Test
	public void imageThatCannotBeReadLeavesTheGalleryEmpty() {
		// The stored list has one entry whose image path does not exist under assets, and a
		// download click on the panel then starts nothing.
		app.getSharedPreferences("joyprize_scroll_image", Context.MODE_PRIVATE).edit().putString("version", "v9")
				.putString("position", "assets").putInt("img_length", 1).putString("img_url_0", "joyprize/none.png")
				.putString("img_market_0", "market://details?id=com.example.none").commit();
		panel(0).findViewById(R.id.joyfwres_prize_download).performClick();
		assertNull(nextStarted());
	}

	@Test
	public void recallNoticeAfterTheDelayGivesCoinsOnTheNextShow() throws Exception {
		Activity activity = activity();
		JoyNotice notice = JoyNotice.getInstance(activity, R.drawable.icon, "Come back");
		notice.openRecall(shooter.class);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// openRecall schedules a repeating 10 s alarm aimed at JoyNoticeReceiver.
		assertEquals(10000, alarm.interval);
		assertEquals(JoyNoticeReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// A last start 73 hours ago is past the delay. Firing the alarm posts one notification of
		// 2920 coins and reports push_notice.
		prizePreferences().edit().putLong("joyprize_last_boot_timestamp", System.currentTimeMillis() - 73 * 3600000L).commit();
		alarms.fireAlarm(alarm);
		waitFor(() -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size() == 1);
		Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("You have won 2920 coins", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		awaitRequest("a=push_notice&");

		// A show with a null callback must leave the coins stored. Only the next show, which has
		// the callback, pays 2920, resets notice_give_coins_number to 0 and reports
		// get_notice_coins.
		JoyPrizeFrame.getInstance(activity).show(0, null, true);
		waitFor(() -> prizeTimer() != null);
		JoyPrizeFrame.getInstance(activity).destroy();
		showTimer(activity, 0);
		assertEquals(List.of(2920), coins);
		assertEquals(0, prizePreferences().getInt("notice_give_coins_number", -1));
		awaitRequest("a=get_notice_coins&");

		notice.closeRecall();
		// closeRecall must cancel every scheduled alarm.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void noNoticeBeforeTheDelay() {
		// Without a stored last start time, the receiver posts nothing and stores no coins.
		new JoyNoticeReceiver().onReceive(app, new Intent());
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertEquals(0, prizePreferences().getInt("notice_give_coins_number", 0));
	}
}
