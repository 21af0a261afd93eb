/*
 * Shows a reward popup with a countdown to the next coin grant, a gallery of promoted links and a
 * more-games button. onCreate reads the coin amounts from properties and calls init, which finds
 * and wires the views and starts the countdown. startTimer polls the stored deadline every 200 ms;
 * once it passes, it swaps in the active claim button and hands over to startTextFlash. Claiming,
 * or tapping a gallery item, goes through getCoins, which credits the callback and reports to the
 * server. Both timers post view changes to the main-thread handler, and onDestroy cancels them and
 * nulls the fields that pending ticks check.
 */
package com.zennoza.promote.prize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennoza.promote.prize.ui.MyGallery;
import com.zennoza.promote.prize.util.PrizeUtil;
import com.zennoza.promote.prize.util.PropertyUtil;

import java.util.Timer;
import java.util.TimerTask;

public class JoyPrizeTimerActivity extends Activity {

	private final static String TAG = "JoyPrizeTimerActivity";
	private final String preferencesFile = "joyfwres_prize";
	private Timer countDownTimer;
	private Timer flashTimer;
	private ImageButton closeButton;
	private LinearLayout getCoinsLayout;
	private LinearLayout getCoinsActiveLayout;
	private LinearLayout giveCoinsNumberLayout;
	private LinearLayout giveCoinsNumberActiveLayout;
	private TextView countDownText;
	private ImageButton moreGameButton;
	private ImageButton downloadButton;
	private MyGallery myGallery;
	private Handler handler;
	private SharedPreferences preferences;
	private JoyPrizeCallback callback;
	private int deviceWidth;
	private int deviceHeight;
	private float density;
	private int giveCoinsNumber;
	/**
	 * Deadline for the next claim, in epoch milliseconds, copied from the "prize_give_time"
	 * preference each time startTimer runs.
	 */
	private long giveCoinsTime;
	private int clickDownloadGiveCoins;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PrizeUtil.getResourcesId(this, "joyfwres_prize_timer_activity", "layout"));
		preferences = getSharedPreferences(preferencesFile, Context.MODE_PRIVATE);
		handler = new Handler(Looper.getMainLooper());
		callback = JoyPrizeFrame.getInstance(this).getJoyPrizeCallback();
		// Integer.parseInt throws NumberFormatException if the property holds a non-numeric value,
		// so both amounts must be plain integers; the defaults give 500 for a claim and 100 for a
		// gallery click.
		giveCoinsNumber = Integer.parseInt(PropertyUtil.getProperty(getApplicationContext(), "prize_give_coins_number",
				"500"));
		clickDownloadGiveCoins = Integer.parseInt(PropertyUtil.getProperty(getApplicationContext(),
				"prize_click_download_give_coins", "100"));
		init();
	}

	private void init() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;
		deviceWidth = dm.widthPixels;
		deviceHeight = dm.heightPixels;
		closeButton = findViewById(PrizeUtil.getResourcesId(this, "joyfwres_prize_close_btn", "id"));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		RelativeLayout contentLayout = findViewById(PrizeUtil.getResourcesId(this,
				"joyfwres_prize_content", "id"));

		// The popup is 90% of the shorter screen side, so it fits in either orientation; on a
		// 1080x1920 screen this gives 1080 * 0.9 = 972 px.
		int tmpWidth = (int) ((deviceWidth > deviceHeight ? deviceHeight : deviceWidth) * 0.9f);
		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(tmpWidth,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		contentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		contentLayout.setLayoutParams(contentLayoutParams);

		getCoinsLayout = findViewById(PrizeUtil.getResourcesId(this, "joyfwres_prize_give_coins_btn",
				"id"));
		getCoinsLayout.setVisibility(View.VISIBLE);
		getCoinsActiveLayout = findViewById(PrizeUtil.getResourcesId(this,
				"joyfwres_prize_give_coins_btn_active", "id"));
		getCoinsActiveLayout.setVisibility(View.GONE);
		getCoinsActiveLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The active layout only becomes visible after a countdown tick has cancelled
				// countDownTimer, so calling startTimer here never leaves two countdowns running.
				// startTimer rereads the deadline from preferences, so if the stored time is still
				// in the past, the first tick at once shows the active button again.
				if (System.currentTimeMillis() > giveCoinsTime) {
					if (flashTimer != null) {
						flashTimer.cancel();
					}
					JoyPrizeTimer.getInstance(getApplicationContext()).resumeTimer();
					getCoinsLayout.setVisibility(View.VISIBLE);
					getCoinsActiveLayout.setVisibility(View.GONE);
					startTimer();
					getCoins(giveCoinsNumber);
				}
			}
		});

		giveCoinsNumberLayout = findViewById(PrizeUtil.getResourcesId(this,
				"joyfwres_prize_give_coins_num", "id"));
		giveCoinsNumberActiveLayout = findViewById(PrizeUtil.getResourcesId(this,
				"joyfwres_prize_give_coins_num_active", "id"));
		initCoinsNum();

		countDownText = findViewById(PrizeUtil.getResourcesId(this, "joyfwres_prize_count_down", "id"));
		startTimer();

		// 推荐列表
		myGallery = findViewById(PrizeUtil.getResourcesId(getApplicationContext(),
				"joyfwres_prize_gallery", "id"));
		ImageAdapter adapter = new ImageAdapter(getApplicationContext());
		myGallery.setAdapter(adapter);
		myGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String text = (String) view.getTag();
				Uri uri = Uri.parse(text);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent);

				String pagename = (String) view.getTag();
				pagename=pagename.substring(pagename.lastIndexOf("id=")+3);
				// getCoins sends its own click_obtain notice, so each gallery click reports twice:
				// click_obtain first, then click_figure.
				getCoins(clickDownloadGiveCoins);
				PrizeUtil.noticeServer("http://203.0.113.10:8003/index.php?b=click_figure&"
						+ PrizeUtil.getPhoneInfo(getApplicationContext()) + "&vist_app=" + pagename, "GET");
			}
		});

		// 更多游戏
		moreGameButton = findViewById(PrizeUtil.getResourcesId(getApplicationContext(),
				"joyfwres_prize_more_game", "id"));
		moreGameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored preload timestamp, or 0 if none was saved, is appended as a query
				// parameter to the more-games page URL.
				long timestamp = preferences.getLong("webview_preload_moregame_timestamp", 0);
				Intent intent = new Intent(getApplicationContext(), JoyPrizeMoreGameActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("webViewUrl", "http://games.example/index.html?timestamp=" + timestamp);
				getApplicationContext().startActivity(intent);
				PrizeUtil.noticeServer("http://203.0.113.10:8003/index.php?b=click_more&"
						+ PrizeUtil.getPhoneInfo(getApplicationContext()), "GET");
			}
		});

		// 下载按钮：点击当前选中的条目
		downloadButton = findViewById(PrizeUtil.getResourcesId(getApplicationContext(),
				"joyfwres_prize_download", "id"));
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = myGallery.getSelectedView();
				// Clicking the download button runs the same path as tapping the selected gallery
				// item: it opens the link, grants coins and notifies the server. An empty gallery
				// has no item to open.
				if (view != null) {
					myGallery.performItemClick(view, myGallery.getPositionForView(view), 0);
				}
			}
		});
	}

	// 发放金币
	private void getCoins(final int coins) {
		// Without a callback no coins are added and no toast is shown, yet the click_obtain notice
		// below is still sent. The toast reads, for example, "+ 500 COINS".
		if (callback != null) {
			callback.addCoin(coins);
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), "+ " + coins + " COINS", Toast.LENGTH_LONG).show();
				}
			});
		}
		PrizeUtil.noticeServer("http://203.0.113.10:8003/index.php?b=click_obtain&"
				+ PrizeUtil.getPhoneInfo(getApplicationContext()), "GET");
	}

	/**
	 * Builds the amount as one image per decimal digit, taking the digits left to right, with a
	 * normal and an active copy in the two layouts. Widths are in dp: 14 for 0, 8 and 9, 9 for 1,
	 * 13.5 for 4 and 6, and 13 for the rest; the height is 16 dp. For 500 at density 2, this gives
	 * widths of 26, 28 and 28 px, each 32 px high.
	 */
	private void initCoinsNum() {
		String number = "" + giveCoinsNumber;
		while (!number.equals("")) {
			String tmpStr = number.substring(0, 1);
			number = number.substring(1);
			ImageView view = new ImageView(this);
			view.setBackgroundResource(PrizeUtil.getResourcesId(this, "joyfwres_prize_number_" + tmpStr, "drawable"));
			ImageView viewActive = new ImageView(this);
			viewActive.setBackgroundResource(PrizeUtil.getResourcesId(this, "joyfwres_prize_number_" + tmpStr
					+ "_active", "drawable"));
			float tmpWidth;
			switch (Integer.valueOf(tmpStr)) {
			case 0:
				tmpWidth = 14f;
				break;
			case 1:
				tmpWidth = 9f;
				break;
			case 4:
				tmpWidth = 13.5f;
				break;
			case 6:
				tmpWidth = 13.5f;
				break;
			case 8:
				tmpWidth = 14f;
				break;
			case 9:
				tmpWidth = 14f;
				break;
			default:
				tmpWidth = 13f;
				break;
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (tmpWidth * density),
					(int) (16 * density));
			giveCoinsNumberLayout.addView(view, params);
			// The same LayoutParams object is passed to both layouts, so matching digits in the
			// two rows have equal sizes.
			giveCoinsNumberActiveLayout.addView(viewActive, params);
		}
	}

	// 返回按钮点击事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rs = false;
		// Back is consumed and closes the popup; every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			rs = true;
			finish();
		} else {
			rs = super.onKeyDown(keyCode, event);
		}
		return rs;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Timers are cancelled so their tasks stop posting updates to views after destruction, and
		// the updates they already posted are dropped, since the views are nulled below. A tick
		// already running finds the handler or the views gone and stops.
		if (flashTimer != null) {
			flashTimer.cancel();
		}
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		handler.removeCallbacksAndMessages(null);
		if (giveCoinsNumberLayout != null) {
			giveCoinsNumberLayout.removeAllViews();
			giveCoinsNumberLayout = null;
		}
		if (giveCoinsNumberActiveLayout != null) {
			giveCoinsNumberActiveLayout.removeAllViews();
			giveCoinsNumberActiveLayout = null;
		}
		flashTimer = null;
		countDownTimer = null;
		closeButton = null;
		getCoinsLayout = null;
		getCoinsActiveLayout = null;
		countDownText = null;
		moreGameButton = null;
		handler = null;
		preferences = null;
		callback = null;
		// The amount and deadline are reset as well, so a tick that runs after this sees zero
		// values.
		giveCoinsNumber = 0;
		giveCoinsTime = 0;
		Log.i(TAG, "Destory complete");
	}

	// 开启计时器
	private void startTimer() {
		// With no saved deadline the default of -1 is always in the past, so the first tick goes
		// straight to the claimable state.
		giveCoinsTime = preferences.getLong("prize_give_time", -1);

		countDownTimer = new Timer();
		// Runs on the Timer's own thread, first at once and then every 200 ms. setText is a field
		// shared with the posted Runnable, which shows whatever value it holds when the Runnable
		// runs on the main thread.
		countDownTimer.schedule(new TimerTask() {
			private long showTime;
			private String ms;
			private String ss;
			private String setText;

			@Override
			public void run() {
				Handler handler = JoyPrizeTimerActivity.this.handler;
				if (handler == null) {
					cancel();
					return;
				}
				// Only minutes modulo 60 and seconds are shown, each padded to two digits. For
				// example, 125000 ms gives minute "02" and second "05", shown as "02:05"; 3725000
				// ms (one hour, two minutes and five seconds) also shows "02:05".
				showTime = giveCoinsTime - System.currentTimeMillis();
				if (showTime > 0) {
					ms = "00" + (showTime / (1000 * 60) % 60);// 分钟取余
					ms = ms.substring(ms.length() - 2);
					ss = "00" + (showTime / 1000 % 60);// 秒取余
					ss = ss.substring(ss.length() - 2);
					setText = ms + ":" + ss;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (countDownText == null) {
								return;
							}
							countDownText.setText(setText);
							countDownText.setTextColor(Color.parseColor("#db1c02"));
						}
					});
				} else {
					// Cancelling here stops further ticks, so the flash timer and the layout swap
					// are started only once per countdown.
					countDownTimer.cancel();
					startTextFlash();
					setText = "+" + giveCoinsNumber;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (countDownText == null) {
								return;
							}
							countDownText.setText(setText);
							getCoinsLayout.setVisibility(View.GONE);
							getCoinsActiveLayout.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}, 0, 200);
	}

	// 开启闪烁
	private void startTextFlash() {
		// This is started from countDownTimer's thread. Its colour changes are still applied on the
		// main thread through the handler.
		flashTimer = new Timer();
		flashTimer.schedule(new TimerTask() {
			// colorType is changed only inside the posted Runnable, so it is only read and written
			// on the main thread. It cycles through the colours 0 to 3, one step every 200 ms, so
			// a full cycle takes 800 ms.
			private int colorType = 0;

			@Override
			public void run() {
				Handler handler = JoyPrizeTimerActivity.this.handler;
				if (handler == null) {
					cancel();
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (countDownText == null) {
							return;
						}
						switch (colorType) {
						case 0:
							countDownText.setTextColor(Color.parseColor("#db1c02"));
							colorType = 1;
							break;

						case 1:
							countDownText.setTextColor(Color.YELLOW);
							colorType = 2;
							break;

						case 2:
							countDownText.setTextColor(Color.RED);
							colorType = 3;
							break;

						case 3:
							countDownText.setTextColor(Color.BLUE);
							colorType = 0;
							break;

						default:
							break;
						}
					}
				});
			}
		}, 0, 200);
	}

}
