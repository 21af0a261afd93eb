/*
 * A single floating overlay shows a prize icon in an application window, waits until a prize time,
 * then swaps the icon for an animated tip. getInstance builds it once and reports a launch to the
 * server, and init inflates the layout, reads its limits from properties and adds the view to the
 * window hidden. show runs its body once per instance: it pays out stored notice coins through the
 * frame's callback, makes the view visible, places it, starts the timer and preloads a page.
 * resumeTimer lengthens the wait and restarts the timer, and destroy removes the window and clears
 * the shared instance.
 */
package com.zennoza.promote.prize;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zennoza.promote.prize.util.PrizeUtil;
import com.zennoza.promote.prize.util.PropertyUtil;

import java.util.Timer;
import java.util.TimerTask;

public class JoyPrizeTimer extends RelativeLayout {
	private static final String TAG = "JoyPrizeTimer";
	/**
	 * The one shared instance; destroy sets it back to null so the next getInstance builds a new
	 * one.
	 */
	private static JoyPrizeTimer mInstance;

	private DisplayMetrics displayMetrics;
	private Context context;
	private RelativeLayout mainLayout;
	private ImageView prizeIcon;
	private ImageView prizeIconTip;

	/**
	 * JoyPrizeTimer宽度
	 */
	private final int width = 60;
	/**
	 * JoyPrizeTimer高度
	 */
	private final int height = 60;
	private WindowManager wm;
	private WindowManager.LayoutParams wmlp;
	private Timer timer;
	/**
	 * Absolute time in epoch milliseconds when the prize is due; the timer thread and the click
	 * handler both compare against it.
	 */
	private long givePrizeTime;
	private boolean dragable = true;

	private Handler handler;

	/**
	 * Current wait in seconds; it starts from minSecond and grows through resumeTimer up to
	 * maxSecond.
	 */
	private int midSecond = 10;
	private int minSecond = 10;
	private int maxSecond = 180;
	private int delaySecond = 20;
	
	private final String preferencesFile = "joyfwres_prize";
	private SharedPreferences preferences;
	
	/**
	 * Makes a second show call on the same instance only log.
	 */
	private boolean hasShow;

	private JoyPrizeTimer(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * Only a call made while no instance exists creates the view and sends the launch notice;
	 * later calls return the same object and ignore their context.
	 */
	public static JoyPrizeTimer getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new JoyPrizeTimer(context);

			String url = "http://203.0.113.10:8003/index.php?b=game_launch&"+ PrizeUtil.getPhoneInfo(context);
			PrizeUtil.noticeServer(url, "GET");
		}

		return mInstance;
	}

	private void init() {
		displayMetrics = context.getResources().getDisplayMetrics();
		preferences = context.getSharedPreferences(preferencesFile, Context.MODE_PRIVATE);
		handler = new Handler(Looper.getMainLooper());
		
		// A non-numeric property value makes parseInt throw here, out of init.
		minSecond = Integer.parseInt(PropertyUtil.getProperty(context, "prize_min_start_second", "10"));
		maxSecond = Integer.parseInt(PropertyUtil.getProperty(context, "prize_max_start_second", "180"));
		delaySecond = Integer.parseInt(PropertyUtil.getProperty(context, "prize_each_delay_second", "20"));
		
		// 初始化mainLayout
		mainLayout = (RelativeLayout) inflate(context, PrizeUtil.getResourcesId(context, "joyfwres_prize_timer", "layout"), null);
		mainLayout.setOnClickListener(clickHandler);
		String drag = PropertyUtil.getProperty(context, "prize_dragable", "true");
		// Only the exact string "true" enables dragging; any other value leaves the view fixed.
		dragable = "true".equals(drag);
		if(dragable) {
			mainLayout.setOnTouchListener(touchHandler);
		}

		// 添加mainLayout
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		addView(mainLayout, rlp);

		prizeIcon = findViewById(PrizeUtil.getResourcesId(context, "joyfwres_prize_icon", "id"));
		prizeIconTip = findViewById(PrizeUtil.getResourcesId(context, "joyfwres_prize_icon_tip", "id"));
		// The tip background must be an AnimationDrawable or this cast throws; it stays stopped
		// and hidden until the prize is due.
		AnimationDrawable prizeIconTipBgDrawable = (AnimationDrawable) prizeIconTip.getBackground();
		prizeIconTipBgDrawable.stop();
		prizeIconTip.setVisibility(GONE);

		// 初始化JoyPrizeTimer所在窗口的属性
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wmlp = new WindowManager.LayoutParams();
		// Converts 60 dp to pixels, e.g. density 2.0 gives a 120 by 120 px window.
		wmlp.width = (int) (width * displayMetrics.density);
		wmlp.height = (int) (height * displayMetrics.density);
		// The two flags are distinct bits, so adding them equals OR-ing them; the window takes no
		// key focus and lets touches outside it reach the windows behind.
		wmlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE + WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmlp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		wmlp.format = PixelFormat.RGBA_8888;
		wmlp.gravity = Gravity.TOP | Gravity.LEFT;

		// 窗口中添加JoyPrizeTimer
		wm.addView(this, wmlp);

		setVisibility(GONE);
	}

	public void show(int pos) {
		if(hasShow) {
			Log.i(TAG, "has show");
		} else {
			hasShow = true;
			
			//保存最后一次JoyPrizeTimer显示时间
			preferences.edit().putLong("joyprize_last_boot_timestamp", System.currentTimeMillis()).commit();
			
			// 获取通知栏积分平台用户获得的虚拟币
			int noticeGiveCoins = preferences.getInt("notice_give_coins_number", 0);
			// Coins saved under this key are paid only when a callback is available.
			if(noticeGiveCoins > 0) {
				// The count is cleared before the callback runs so the same coins are not handed
				// out twice; without a callback it stays for a later show.
				JoyPrizeCallback callback = JoyPrizeFrame.getInstance(JoyPrizeFrame.getActivity()).getJoyPrizeCallback();
				if(callback != null) {
					preferences.edit().putInt("notice_give_coins_number", 0).commit();
					// 调用回调，告诉游戏获得的虚拟币
					callback.addCoin(noticeGiveCoins);
					// 在UI线程(主线程)中显示Toasts
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(context, "+ " + noticeGiveCoins + " COINS", Toast.LENGTH_LONG).show();
						}
					});
	
					String url = "http://203.0.113.10:8004/index.php?a=get_notice_coins";
					PrizeUtil.noticeServer(url + "&" + PrizeUtil.getPhoneInfo(context), "GET");
				}
			}
	
			setVisibility(VISIBLE);
			initPosition(pos);
			startTimer();
			
			// 预加载More Game的Webpage
			if(PrizeUtil.isNetworkAvaliable(context)) {
				long requestTime = preferences.getLong("webview_preload_moregame_timestamp", 0);
				// The preload timestamp changes at most once every 24 hours, so every show within
				// that day requests the same URL.
				if(System.currentTimeMillis() - requestTime > 24 * 60 * 60 * 1000) {
					requestTime = System.currentTimeMillis();
					preferences.edit().putLong("webview_preload_moregame_timestamp", requestTime).commit();
				}
				
				PrizeUtil.preloadWebpage(context, "http://games.example/index.html?timestamp=" + requestTime);
			}
		}
	}

	/**
	 * Clears every field, so this object must not be used afterwards; getInstance has to build a
	 * fresh one.
	 */
	public void destroy() {
		if(wm != null) {
			wm.removeView(this);
			wm = null;
			wmlp = null;
		}

		if(timer != null) {
			timer.cancel();
			timer = null;
		}

		// 置空所有
		context = null;
		mainLayout = null;
		prizeIcon = null;
		prizeIconTip = null;
		givePrizeTime = 0;
		dragable = true;
		handler = null;
		preferences = null;
		mInstance = null;

		Log.i(TAG, "Destory complete");
	}

	private void startTimer() {
		prizeIcon.setVisibility(VISIBLE);
		prizeIconTip.setVisibility(GONE);
		// Starts from the wait saved by resumeTimer, or minSecond if none is saved.
		midSecond = preferences.getInt("prize_mid_start_second", minSecond);
		
		long resumeTimer = preferences.getLong("prize_midstartsecond_resume_time", 0);
		// The stored value is a deadline; once now passes it, or on first run when it is 0, the
		// wait resets to minSecond and the deadline moves one day past its old value (or past now
		// on first run).
		if(System.currentTimeMillis() - resumeTimer > 0) {
			midSecond = minSecond;
			if(resumeTimer == 0) {
				resumeTimer = System.currentTimeMillis();
			}
			preferences.edit().putLong("prize_midstartsecond_resume_time", resumeTimer + 24 * 60 * 60 * 1000).commit();
		}

		// For example, midSecond 10 puts the prize 10000 ms from now.
		givePrizeTime = System.currentTimeMillis() + midSecond * 1000;
		preferences.edit().putLong("prize_give_time", givePrizeTime).commit();

		timer = new Timer();
		// Polls every 200 ms on the Timer's own thread; when due it cancels itself and posts the
		// view changes to the main thread, where views must be touched.
		timer.schedule(new TimerTask() {
			public void run() {
				if(System.currentTimeMillis() > givePrizeTime) {
					timer.cancel();
					handler.post(new Runnable() {
						public void run() {
							prizeIcon.setVisibility(GONE);
							prizeIconTip.setVisibility(VISIBLE);
							((AnimationDrawable) prizeIconTip.getBackground()).start();
						}
					});
				}
			}
		}, 0, 200);
	}

	public void resumeTimer() {
		int tmpDelaySecond;
		// With defaults (min 10, delay 20) the wait goes 10 to 30 on the first resume, then grows
		// by 30 each time: 60, 90 and so on up to the 180 cap.
		if(midSecond == minSecond) {
			tmpDelaySecond = delaySecond;
		} else {
			tmpDelaySecond = delaySecond + 10;
		}
		midSecond += tmpDelaySecond;
		
		midSecond = midSecond > maxSecond ? maxSecond : midSecond;
		preferences.edit().putInt("prize_mid_start_second", midSecond).commit();
		startTimer();
	}

	private void initPosition(int pos) {
		// Get Position from config file
		try {
			// The default "9" is out of range, so the caller's pos is kept; values 0 to 8 override
			// it, and a parse failure only logs and keeps pos.
			int confPos = Integer.parseInt(PropertyUtil.getProperty(context, "prize_position", "9"));
			pos = (confPos > 8 || confPos < 0) ? pos : confPos;
		} catch (Exception e) {
			Log.e(TAG, "Exception: Config file set position error");
		}

		// Positions 0 to 8 form a 3 by 3 grid read row by row, 0 top-left, 4 centre, 8
		// bottom-right; e.g. 1080 px wide at density 3 gives fullWidth 900, so pos 4 sets x to
		// 450. Any other pos leaves x and y as they were.
		float fullWidth = displayMetrics.widthPixels - width * displayMetrics.density;
		float fullHeight = displayMetrics.heightPixels - height * displayMetrics.density;

		switch (pos) {
		case 0:
			wmlp.x = 0;
			wmlp.y = 0;
			break;
		case 1:
			wmlp.x = (int) (fullWidth / 2);
			wmlp.y = 0;
			break;
		case 2:
			wmlp.x = (int) (fullWidth);
			wmlp.y = 0;
			break;
		case 3:
			wmlp.x = 0;
			wmlp.y = (int) (fullHeight / 2);
			break;
		case 4:
			wmlp.x = (int) (fullWidth / 2);
			wmlp.y = (int) (fullHeight / 2);
			break;
		case 5:
			wmlp.x = (int) (fullWidth);
			wmlp.y = (int) (fullHeight / 2);
			break;
		case 6:
			wmlp.x = 0;
			wmlp.y = (int) (fullHeight);
			break;
		case 7:
			wmlp.x = (int) (fullWidth / 2);
			wmlp.y = (int) (fullHeight);
			break;
		case 8:
			wmlp.x = (int) (fullWidth);
			wmlp.y = (int) (fullHeight);
			break;
		}
		wm.updateViewLayout(this, wmlp);
	}

	private OnClickListener clickHandler = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, JoyPrizeTimerActivity.class);
			context.startActivity(intent);

			String url = "http://203.0.113.10:8003/index.php?b=click_window&t=";
			// Reports the wait in seconds if the prize was already due at the click, otherwise 0.
			if(System.currentTimeMillis() > givePrizeTime) {
				url += midSecond;
			} else {
				url += 0;
			}
			PrizeUtil.noticeServer(url + "&" + PrizeUtil.getPhoneInfo(context), "GET");
		}
	};

	private OnTouchListener touchHandler = new OnTouchListener() {

		float viewX; // 移动过程中的当前View的坐标
		float viewY;
		float viewStartX; // 开始移动时，初始View的坐标
		float viewStartY;
		long startTime; // 开始移动时的时刻
		long endTime; // 结束时的时刻
		int tmp; // 计算用的临时变量

		// Returning false for every other event lets the view's own handling run, which is what
		// turns a short tap into a click.
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()) {
			// When button pressed, remember the start point and time
			case MotionEvent.ACTION_DOWN:
				// getX and getY are relative to the view, not the screen.
				viewStartX = event.getX();
				viewStartY = event.getY();
				startTime = System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_UP:
				endTime = System.currentTimeMillis();
				// A long press is consumed so it does not count as a click
				if(endTime - startTime > 150)
					return true;
				break;
			case MotionEvent.ACTION_MOVE:
				// When touch move, then move the panel
				viewX = event.getX();
				viewY = event.getY();
				updateViewPosition();
				break;
			}
			return false;
		}

		private void updateViewPosition() {
			// Adds the finger's offset from its press point inside the view; as the window moves
			// with the finger this offset shrinks back toward zero.
			wmlp.x += viewX - viewStartX; // 移动X轴坐标
			wmlp.y += viewY - viewStartY; // 移动Y轴坐标

			if(wmlp.x < 0) {
				wmlp.x = 0;
			}

			if(wmlp.y < 0) {
				wmlp.y = 0;
			}

			// Keeps the whole icon on screen with the same far edge as initPosition, e.g. 1080 px
			// at density 3 caps x at 900.
			tmp = (int) (displayMetrics.widthPixels - width * displayMetrics.density);
			if(wmlp.x > tmp)
				wmlp.x = tmp;
			tmp = (int) (displayMetrics.heightPixels - height * displayMetrics.density);
			if(wmlp.y > tmp)
				wmlp.y = tmp;

			wm.updateViewLayout(JoyPrizeTimer.this, wmlp); // 刷新
		}
	};
}
