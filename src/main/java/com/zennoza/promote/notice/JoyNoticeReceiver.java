/*
 * On each alarm broadcast, decides from timestamps kept in private shared preferences whether
 * enough hours have passed to post a coin-reward notification. On the first run it records the
 * current time as the boot timestamp, and the last-notice timestamp is never allowed to be older
 * than that. Once more than the configured delay has passed since the last notice, it works out
 * coins from whole hours since the boot timestamp. It then stores the amount, posts a notification
 * that launches the app, and sends a GET request with phone info to a remote endpoint. The delay
 * and coins per hour come from properties, defaulting to 72 and 40.
 */
package com.zennoza.promote.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zennoza.promote.prize.util.PrizeUtil;
import com.zennoza.promote.prize.util.PropertyUtil;

public class JoyNoticeReceiver extends BroadcastReceiver {
    
    private static final String TAG = "JoyNoticeReceiver";
    
    private SharedPreferences preferences; 
    private final String preferencesFile = "joyfwres_prize";
    private String tickerText = null;
    private String titleText = null;
    private String contentText = null;
    
    private Notification noti = null;
    
    public JoyNoticeReceiver () {}
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        Log.i("Joy", "on receive");
        // A non-numeric property value makes parseInt throw, so nothing below runs for this
        // broadcast.
        int delayHour = Integer.parseInt(PropertyUtil.getProperty(context, "notice_delay_hour", "72"));
        int eachHourCoins = Integer.parseInt(PropertyUtil.getProperty(context, "notice_coins_each_hour","40"));
        
        preferences = context.getSharedPreferences(preferencesFile, Context.MODE_PRIVATE);
        // 0 means no timestamp has been stored yet.
        long last_boot_timestamp = preferences.getLong("joyprize_last_boot_timestamp", 0);
        if (last_boot_timestamp == 0) {
            
            last_boot_timestamp = System.currentTimeMillis();
            preferences.edit().putLong("joyprize_last_boot_timestamp", last_boot_timestamp).commit();
            
        }
        
        long last_notice_timestamp = preferences.getLong("joyprize_last_notice_timestamp", 0);
        // Raises a missing or older last-notice time to the boot time, so the delay is counted
        // from no earlier than the first run.
        if (last_notice_timestamp == 0 || last_notice_timestamp < last_boot_timestamp) {
            
            last_notice_timestamp = last_boot_timestamp;
            preferences.edit().putLong("joyprize_last_notice_timestamp", last_notice_timestamp).commit();
            
        }
        
        // The delay is computed in int: 72 hours gives 259,200,000 ms, and the product stays
        // within int range only up to 596 hours (2,145,600,000 ms).
        if (last_notice_timestamp + (1000 * 60 * 60 * delayHour) < System.currentTimeMillis()) {
            
            last_notice_timestamp = System.currentTimeMillis();
            preferences.edit().putLong("joyprize_last_notice_timestamp", last_notice_timestamp).commit();
            
            // Whole hours, truncated. Example: the boot timestamp is 80.5 hours ago at 40 coins
            // per hour, so hour = 80 and num = 3200.
            long hour = (System.currentTimeMillis() - last_boot_timestamp) / (1000 * 60 * 60);
            int num = (int) (hour * eachHourCoins);
            // Overwrites any amount stored earlier rather than adding to it.
            preferences.edit().putInt("notice_give_coins_number", num).commit();
            
            tickerText = "You have won " + num + " coins. Click access";
            titleText = "You have won " + num + " coins";
            contentText = "Click access";
            
            noti = new Notification();
        	ApplicationInfo appInfo = context.getApplicationInfo();
        	noti.icon = appInfo.icon;
        	noti.tickerText = tickerText;
        	noti.when = System.currentTimeMillis();
        	// Auto-cancel removes the notification once it is tapped.
        	noti.flags |= Notification.FLAG_AUTO_CANCEL;
        	noti.defaults = Notification.DEFAULT_SOUND;
        	
            PackageManager packageManager = context.getPackageManager();
            Intent appIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
            // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is
            // reused and its extras are updated.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 
                    0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            
        	noti.setLatestEventInfo(context, titleText, contentText, pendingIntent);
        	
        	NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        	// A fixed id of 0 means each new notice replaces the one shown before.
        	notiManager.notify(0, noti);
        	
        	String url = "http://203.0.113.10:8004/index.php?a=push_notice";
        	// Phone info is appended after an ampersand, since the base address already carries a
        	// query string.
        	url += "&" + PrizeUtil.getPhoneInfo(context);
        	PrizeUtil.noticeServer(url, "GET");
        	
        }
        
    }
    
}
