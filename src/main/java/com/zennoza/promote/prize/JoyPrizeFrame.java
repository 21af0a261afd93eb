/*
 * Holds one frame, created when the class loads, that passes show and destroy on to JoyPrizeTimer
 * and remembers a position, a callback and the latest Activity. show posts its work to the main
 * looper, so it can be called from any thread, and the timer is fetched on the first show. destroy
 * releases the timer and resets the stored state, so the next show fetches a timer again.
 */
package com.zennoza.promote.prize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class JoyPrizeFrame {
    
/**
 * Static and overwritten by every getInstance call.
 */
private static Activity mActivity = null;
private static JoyPrizeFrame mInstance = new JoyPrizeFrame();
private JoyPrizeTimer mJoyPrizeTimer;
private int mPosition = 0;
private JoyPrizeCallback mJoyPrizeCallback;

private JoyPrizeFrame() {}

public static JoyPrizeFrame getInstance(Activity act) {
    mActivity = act;
    
    return mInstance;
}

public void show() {
    
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() {
        public void run() {
            // mActivity and mPosition are read when the Runnable runs on the main thread, not when
            // show was called.
            if (mJoyPrizeTimer == null) { 
                mJoyPrizeTimer = JoyPrizeTimer.getInstance(mActivity);
            }
            mJoyPrizeTimer.show(mPosition);
        }
    });
    
}

public void destroy() {
    
    if (mJoyPrizeTimer != null) {
        mJoyPrizeTimer.destroy();
        mJoyPrizeTimer = null;
    }
    
    mActivity = null;
    mPosition = 0;
    mJoyPrizeCallback = null;
    
    Log.i("JoyPrizeFrame", "Destory complete");
    
}

/**
 * dragable is not stored or used.
 */
public void show(int position, JoyPrizeCallback callback, boolean dragable) {
    this.mPosition = position;
    this.mJoyPrizeCallback = callback;
    show();
}

public JoyPrizeCallback getJoyPrizeCallback() {
    return this.mJoyPrizeCallback;
}

public JoyPrizeFrame setPosition(int position) {
    this.mPosition = position;
    return mInstance;
}

public JoyPrizeFrame setPrizeCallback(JoyPrizeCallback callback) {
    this.mJoyPrizeCallback = callback;
    return mInstance;
}

/**
 * Ignores b and returns the shared instance for chaining.
 */
public JoyPrizeFrame setDragable(boolean b) {
    return mInstance;
}

public static Activity getActivity() {
    return mActivity;
}

}
