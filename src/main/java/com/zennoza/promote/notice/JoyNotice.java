/*
 * Keeps one shared notice object that starts and stops a repeating alarm, which broadcasts to
 * JoyNoticeReceiver. Each getInstance call records the latest Activity in a static field, and the
 * three-argument form also sets the icon and ticker text. openRecall arms the alarm once and needs
 * a nonzero icon and a non-null ticker text. closeRecall cancels the alarm through the same
 * PendingIntent. On each tick, the receiver decides whether to post anything.
 */
package com.zennoza.promote.notice;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

public class JoyNotice {
    
    private static final String TAG = "JoyNotice";
    
    private static JoyNotice mInstance = null;
    /**
     * Static and overwritten by every getInstance call, so openRecall and closeRecall use
     * whichever Activity was passed last.
     */
    private static Activity mActivity = null;
    
    private AlarmManager alarmManager = null;
    private PendingIntent pIntent = null;
    
    private boolean isOpenRecall = false;
    private int mIcon = 0;
    private String mTickerText = null;
    
    private JoyNotice () {}
    
    private JoyNotice (int icon, String tickerText) {
        
        this.mIcon = icon;
        this.mTickerText = tickerText;
        
    }
    
    /**
     * Leaves the icon and ticker text as they are; if this is the first call, the icon is 0 and
     * the ticker is null, so openRecall refuses until both are set.
     */
    public static JoyNotice getInstance(Activity act) {
        
        mActivity = act;
        if (mInstance == null) {
            mInstance = new JoyNotice();
        }
        
        return mInstance;
        
    }
    
    public static JoyNotice getInstance(Activity act, int icon, String tickerText) {
        
        mActivity = act;
        
        if (mInstance == null) {
            mInstance = new JoyNotice(icon, tickerText);
        } else {
            // An existing instance keeps its alarm state, and only the icon and ticker text are
            // replaced.
            mInstance.setIcon(icon).setTickerText(tickerText);
        }
        
        return mInstance;
        
    }
    
    /**
     * rcClass is not used, and the alarm always targets JoyNoticeReceiver; calling again while the
     * alarm is open only logs.
     */
    public void openRecall (Class<?> rcClass) {
        
        if (isOpenRecall) {
            
            Log.e(TAG, "Have opened recall");
            
        } else {
            
            if (mIcon == 0) {
                
                Log.e(TAG, "Icon is null");
                return;
                
            }
            
            if (mTickerText == null) {
                
                Log.e(TAG, "TickerText is null");
                return;
                
            }
            
        	Intent intent = new Intent(mActivity, JoyNoticeReceiver.class);
        	
        	pIntent = PendingIntent.getBroadcast(mActivity, 0, intent, 0);
        	alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        	// The first broadcast is due immediately, since the start is the current elapsed time.
        	// It then repeats every 10 * 1000 = 10,000 ms and wakes the device.
        	alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 10 * 1000, pIntent);
        	
        	Log.i(TAG, "start alarm");
            Toast.makeText(mActivity, "open recall", Toast.LENGTH_LONG).show();
            
        	isOpenRecall = true;
        	
        }
        
    }
    
    /**
     * Does nothing unless openRecall armed the alarm, because pIntent and alarmManager are set
     * only there.
     */
    public void closeRecall () {
        
        if (isOpenRecall) {
            
            alarmManager.cancel(pIntent);
            isOpenRecall = false;
            Toast.makeText(mActivity, "close recall", Toast.LENGTH_LONG).show();
            
        }
        
    }

    public static Activity getActivity() {
        return mActivity;
    }

    public int getIcon() {
        return mIcon;
    }

    public String getTickerText() {
        return mTickerText;
    }
    
    /**
     * Returns the shared instance for chaining; the constructors are private and only getInstance
     * creates objects, so this is the same object.
     */
    public JoyNotice setIcon (int icon) {
        
        this.mIcon = icon;
        return mInstance;
        
    }
    
    public JoyNotice setTickerText (String tickerText) {
        
        this.mTickerText = tickerText;
        return mInstance;
        
    }
}
