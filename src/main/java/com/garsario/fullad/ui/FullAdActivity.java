/*
 * Shows a full-screen ad page with one large image button on top and up to four small ad icon
 * buttons below, arranged according to the "ad_type" value in an assets config. When there is no
 * network, onCreate goes straight to manager(), which either closes through exitGame (when the
 * "EXIT_GAME" extra is positive) or starts the activity class named by the config's "package"
 * entry. When online, one thread fetches JSON ad data into list and caches it in
 * SharedPreferences. Another thread runs a looper whose mHandler posts click reports. A
 * main-thread runnable fires 3 seconds later and binds the fetched icons, but only if downIsOk is
 * already true. list, downIsOk, mHandler and clickMap are shared between the main thread and these
 * worker threads.
 */
package com.garsario.fullad.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.garsario.fullad.callback.AdCloseCallback;
import com.garsario.fullad.download.DownloadController;
import com.garsario.fullad.entity.Data;
import com.garsario.fullad.utils.AsyncImageLoader;
import com.garsario.fullad.utils.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FullAdActivity extends Activity {

    /**
     * Read once from preferences, with a default of true. A successful fetch writes false to
     * preferences but not to this field, so the change only takes effect on a later launch.
     */
    private boolean firstLoad;
    /**
     * Volatile because httpRunnable sets it on a worker thread and runnable reads it on the main
     * thread.
     */
    private volatile boolean downIsOk = false;

    private LinearLayout layout;
    private ImageButton imageButton,imageButton1,imageButton2,imageButton3,imageButton4;
    private Util util;
    private SharedPreferences sharedPreferences;
    private DownloadController controller;
    /**
     * Filled from cached JSON at startup and replaced by httpRunnable on a worker thread. Entries
     * 0 to 3 are read, so four ads are expected.
     */
    private volatile List<Data> list;
    /**
     * Config read from assets. It holds "ad_type" as a String, the "drawable" and "package"
     * strings, and Data objects under "button1" to "button4".
     */
    private Map<String,Object> map;
    /**
     * type is the parsed ad_type layout selector. curType is the "EXIT_GAME" extra, and any value
     * above 0 makes manager() take the exit path.
     */
    private int type,curType;
    /**
     * Static, so it is shared by every instance. exitGame notifies it before finishing.
     */
    public static  AdCloseCallback callback = null;

    /**
     * Stays null until postRunnable has prepared its looper and assigned it, which is why
     * onDestroy checks it first.
     */
    private volatile Handler mHandler;

    /**
     * Keyed by package name, with the value always 1. Its size is therefore the number of distinct
     * packages clicked, and exitGame reports that number.
     */
    private HashMap<String,Integer> clickMap = null;
    private static final String TEST_CLIENT = "ClientTest";
    private int screen_h,screen_w;

    /**
     * Created along with the activity on the main thread, so the runnables posted to it run there
     * and may touch views.
     */
    private Handler handler = new Handler();

    private AsyncImageLoader asyImg = new AsyncImageLoader();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A missing extra gives 0, which leads to the entry path.
            curType=getIntent().getIntExtra("EXIT_GAME", 0);
            // initResource must run before initView, because initView reads util, map and type. An
            // exception in either one skips setContentView and the network work.
            initResource();
            initView();
            setContentView(layout);
            if(!this.isConnect()){
                manager();
            }else{
                // Gives the fetch 3 seconds. For example, if the fetch finishes at 2 s the icons
                // are rebound at 3 s; if it finishes at 4 s, runnable finds downIsOk false and
                // this run keeps the icons set in onResume.
                handler.postDelayed(runnable, 3000);
                new Thread(httpRunnable).start();
                new Thread(postRunnable).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initResource(){
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screen_w = dm.widthPixels;
        screen_h = dm.heightPixels;
        Log.d(TEST_CLIENT, "h:"+screen_h);
        Log.d(TEST_CLIENT, "w:"+screen_w);
        util = new Util(this);
        sharedPreferences = getSharedPreferences("prefer", MODE_PRIVATE);
        controller = DownloadController.getInstance();
        firstLoad = sharedPreferences.getBoolean("firstLoad", true);
        try {
            // On a first run the stored string is empty. If parsing throws, list stays null and
            // onResume falls back to the config buttons.
            list = util.selectFromJson(sharedPreferences.getString("jsonData", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        map = util.readAssetsTxt("ltconfig/ltpromt.txt");
        // A missing or non-numeric ad_type throws here, and onCreate's catch swallows the
        // exception.
        type = Integer.parseInt((String)map.get("ad_type"));
    }

    public void initView(){
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        BitmapDrawable mainBack=util.readAssetsDrawable("ltconfig/background_texture.png");
        mainBack.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mainBack.setDither(true);
        layout.setBackgroundDrawable(mainBack);
        // Both halves use FILL_PARENT with weight 1, so the vertical layout splits its height
        // equally between layoutUp and layoutDown. layoutFirst and layoutSecond split layoutDown
        // the same way.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        llp.weight = 1;
        LinearLayout layoutUp = new LinearLayout(this);
        layoutUp.setLayoutParams(llp);
        LinearLayout layoutDown = new LinearLayout(this);
        layoutDown.setOrientation(LinearLayout.VERTICAL);
        layoutDown.setLayoutParams(llp);
        LinearLayout.LayoutParams llpLine = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        llpLine.weight = 1;
        LinearLayout layoutFirst = new LinearLayout(this);
        layoutFirst.setOrientation(LinearLayout.HORIZONTAL);
        layoutFirst.setLayoutParams(llpLine);
        LinearLayout layoutSecond = new LinearLayout(this);
        layoutSecond.setOrientation(LinearLayout.HORIZONTAL);
        layoutSecond.setLayoutParams(llpLine);
        LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        llp1.weight = 1;
        LinearLayout layout1 = new LinearLayout(this);
        layout1.setLayoutParams(llp1);
        LinearLayout layout2 = new LinearLayout(this);
        layout2.setLayoutParams(llp1);
        LinearLayout layout3 = new LinearLayout(this);
        layout3.setLayoutParams(llp1);
        LinearLayout layout4 = new LinearLayout(this);
        layout4.setLayoutParams(llp1);

        imageButton = new ImageButton(this);
        imageButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // The large top button shows the asset whose path is given by the config's "drawable"
        // entry.
        imageButton.setBackgroundDrawable(util.readAssetsDrawable(String.valueOf(map.get("drawable"))));
        LinearLayout.LayoutParams llpImage = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        llpImage.setMargins(1, 1, 1, 1);
        imageButton1 = new ImageButton(this);
        imageButton1.setLayoutParams(llpImage);
        imageButton2 = new ImageButton(this);
        imageButton2.setLayoutParams(llpImage);
        imageButton3 = new ImageButton(this);
        imageButton3.setLayoutParams(llpImage);
        imageButton4 = new ImageButton(this);
        imageButton4.setLayoutParams(llpImage);
        layoutUp.addView(imageButton);
        layout1.addView(imageButton1);
        layoutFirst.addView(layout1);
        layoutDown.addView(layoutFirst);
        // ad_type decides how many of the small ad buttons are shown and where
        switch (type) {
            // Four buttons in a 2x2 grid. This is the only layout that shows imageButton4.
            case 0:
                layout2.addView(imageButton2);
                layout3.addView(imageButton3);
                layout4.addView(imageButton4);
                layoutFirst.addView(layout2);
                layoutSecond.addView(layout3);
                layoutSecond.addView(layout4);
                layoutDown.addView(layoutSecond);
                break;
            // Two buttons stacked: imageButton1 fills the first row and imageButton2 fills the
            // second.
            case 2:
                layout3.addView(imageButton2);
                layoutSecond.addView(layout3);
                layoutDown.addView(layoutSecond);
                break;
            // Two buttons side by side. layoutSecond is never added, so this single row fills the
            // whole lower half.
            case 3:
                layout2.addView(imageButton2);
                layoutFirst.addView(layout2);
                break;
            // imageButton1 alone in the first row, with imageButton2 and imageButton3 sharing the
            // second row.
            case 4:
                layout3.addView(imageButton2);
                layout4.addView(imageButton3);
                layoutSecond.addView(layout3);
                layoutSecond.addView(layout4);
                layoutDown.addView(layoutSecond);
                break;
            // imageButton1 and imageButton2 share the first row, and imageButton3 fills the
            // second. Any value not listed, such as 1, leaves imageButton1 alone in the lower
            // half.
            case 5:
                layout2.addView(imageButton2);
                layout3.addView(imageButton3);
                layoutFirst.addView(layout2);
                layoutSecond.addView(layout3);
                layoutDown.addView(layoutSecond);
                break;
        }
        layout.addView(layoutUp);
        layout.addView(layoutDown);
    }

    public void entryGame(){
        try {
            // setClassName(Context, String) targets a class inside this app's own package, using
            // the name from the config's "package" entry.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setClassName(this, String.valueOf(map.get("package")));
            startActivity(intent);
            // Finishing one second later, rather than at once, lets the started activity come up
            // first. If startActivity throws, the catch skips this step and the ad page stays
            // open.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void manager(){
        if(curType>0){
            exitGame();
        }else{
            entryGame();
        }
    }

    private void exitGame(){
        if (callback != null) {
            // The callback runs before the click report and finish, so the host is told about the
            // close first.
            callback.onClose();
        }
        if (null!=clickMap) {
            // The report is sent on a new thread to keep network I/O off the main thread. Nothing
            // is sent if no ad was clicked.
            new Thread(){
                public void run() {
                    util.sendAdClick(clickMap.size());
                }
            }.start();
        }
        finish();
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TEST_CLIENT, "updateUi");
            try {
                // If fewer than four entries arrive, list.get throws and the catch stops the
                // binding partway through.
                if(downIsOk){
                    asyImg.LoadImage(list.get(0).getIconUrl(), imageButton1);
                    asyImg.LoadImage(list.get(1).getIconUrl(), imageButton2);
                    asyImg.LoadImage(list.get(2).getIconUrl(), imageButton3);
                    asyImg.LoadImage(list.get(3).getIconUrl(), imageButton4);
                    imageButton1.setOnClickListener(new CommmonOnClickListener(imageButton1, list.get(0)));
                    imageButton2.setOnClickListener(new CommmonOnClickListener(imageButton2, list.get(1)));
                    imageButton3.setOnClickListener(new CommmonOnClickListener(imageButton3, list.get(2)));
                    imageButton4.setOnClickListener(new CommmonOnClickListener(imageButton4, list.get(3)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Runnable httpRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // If this fetch or parse throws, list keeps the value cached at startup, and the
                // block below still runs on that cached data.
                list=util.selectFromJson(util.readJson());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Log.d(TEST_CLIENT, "updateList =========> " + downIsOk);
                if(list!=null && !downIsOk){
                    // preload the icons into off-screen buttons so they are cached
                    asyImg.LoadImage(list.get(0).getIconUrl(), new ImageButton(FullAdActivity.this));
                    asyImg.LoadImage(list.get(1).getIconUrl(), new ImageButton(FullAdActivity.this));
                    asyImg.LoadImage(list.get(2).getIconUrl(), new ImageButton(FullAdActivity.this));
                    asyImg.LoadImage(list.get(3).getIconUrl(), new ImageButton(FullAdActivity.this));
                    // Set only after the four load calls have been issued, so runnable never binds
                    // a list that has not been preloaded.
                    downIsOk = true;
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("firstLoad", false);
                    // readJson is called a second time here, so the stored string comes from a
                    // separate read. commit writes synchronously, which is acceptable on this
                    // worker thread.
                    editor.putString("jsonData", util.readJson());
                    editor.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the delayed refresh from touching views after the activity is gone, and ends the
        // click-report thread once it has posted what is queued.
        handler.removeCallbacks(runnable);
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // This runs on mHandler's own thread, so myLooper() returns that thread's
                    // looper and quitting it ends postRunnable.
                    Looper.myLooper().quit();
                }
            });
        }
        super.onDestroy();
    }

    // background looper thread that posts click data to the server
    private Runnable postRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // prepare must come before the Handler is created, because a Handler built without
                // a looper on this thread throws.
                Looper.prepare();
                mHandler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            // 4096 is the code the click listener sends. Messages with any other
                            // code are ignored.
                            case 4096:
                                util.postServerData((Map<String, String>)msg.obj, "UTF-8");
                                break;
                        }
                        super.handleMessage(msg);
                    }
                };
                // loop blocks until onDestroy quits it, and no code follows it.
                Looper.loop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public class CommmonOnClickListener implements View.OnClickListener{
        private ImageButton imageButton;
        private Data data;
        public CommmonOnClickListener(ImageButton imageButton,Data data){
            this.imageButton = imageButton;
            this.data = data;
        }
        @Override
        public void onClick(View v) {
            // Created lazily on the main thread, and stays null until the first ad click.
            if(clickMap==null)
                clickMap = new HashMap<String, Integer>();
            clickMap.put(data.getPackageName(), 1);
            // If the package is not installed, the ad is promoted. If it is installed, the app is
            // launched instead.
            if(!util.isHavePackage(data.getPackageName())){
                try {
                    String absUrl = data.getAbsUrl();
                    Uri uri = Uri.parse(data.getGoogleUrl());
                    Map<String, String> map = new HashMap<String, String>();
                    // When the Play Store is installed, the click is reported and the ad's Google
                    // URL opens in the store. Otherwise the app is downloaded directly from
                    // absUrl.
                    if(Util.getPackage(FullAdActivity.this, "com.android.vending")){
                        map.put("click_url", data.getGoogleUrl());
                        map.put("pic_src", data.getIconUrl());
                        map.put("group", "2");
                        Message message = new Message();
                        message.what = 4096;
                        message.obj = map;
                        mHandler.sendMessage(message);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setPackage("com.android.vending");
                        startActivity(intent);
                    }else{
                        // A blank download URL gives nothing to open, so the page leaves through
                        // manager().
                        if(absUrl!=null && !absUrl.trim().equals("")){
                            try {
                                map.put("click_url", data.getGoogleUrl());
                                map.put("pic_src", data.getIconUrl());
                                map.put("group", "2");
                                Message message = new Message();
                                message.what = 4096;
                                message.obj = map;
                                mHandler.sendMessage(message);
                                controller.doDownloadStart(FullAdActivity.this, absUrl, "", "", "", 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else{
                            manager();
                        }
                    }
                } catch (Exception | Error e) {
                    manager();
                }
            }else{
                try {
                    PackageManager packageManager = getPackageManager();
                    // getLaunchIntentForPackage returns null when the package has no launcher
                    // entry. In that case the click does nothing.
                    Intent intent = packageManager.getLaunchIntentForPackage(data.getPackageName());
                    if(intent==null){
                    }else{
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    manager();
                }
            }
        }
    }

    public boolean isConnect() {
        // Any exception from the connectivity query leaves the result false, which sends onCreate
        // down the offline path.
        boolean result = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    protected void onResume() {
        Log.d(TEST_CLIENT, "DownLoad images: "+downIsOk);
        super.onResume();
        // The large top button always leads to manager(), whatever ad data is loaded.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    manager();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The fetched list is used only when a previous run has saved data (firstLoad false) and
        // list is set. Otherwise each button takes its asset icon and Data from the config.
        if(!firstLoad && list!=null){
            asyImg.LoadImage(list.get(0).getIconUrl(), imageButton1);
            imageButton1.setOnClickListener(new CommmonOnClickListener(imageButton1, list.get(0)));
        }else{
            // The config entry must be a Data object, or this cast throws.
            Data data=(Data) map.get("button1");
            imageButton1.setBackgroundDrawable(util.readAssetsDrawable(data.getIconUrl()));
            imageButton1.setOnClickListener(new CommmonOnClickListener(imageButton1, data));
        }
        if(!firstLoad && list!=null){
            asyImg.LoadImage(list.get(1).getIconUrl(), imageButton2);
            imageButton2.setOnClickListener(new CommmonOnClickListener(imageButton2, list.get(1)));
        }else{
            Data data=(Data) map.get("button2");
            imageButton2.setBackgroundDrawable(util.readAssetsDrawable(data.getIconUrl()));
            imageButton2.setOnClickListener(new CommmonOnClickListener(imageButton2, data));
        }
        if(!firstLoad && list!=null){
            asyImg.LoadImage(list.get(2).getIconUrl(), imageButton3);
            imageButton3.setOnClickListener(new CommmonOnClickListener(imageButton3, list.get(2)));
        }else{
            Data data=(Data) map.get("button3");
            imageButton3.setBackgroundDrawable(util.readAssetsDrawable(data.getIconUrl()));
            imageButton3.setOnClickListener(new CommmonOnClickListener(imageButton3, data));
        }
        if(!firstLoad && list!=null){
            asyImg.LoadImage(list.get(3).getIconUrl(), imageButton4);
            imageButton4.setOnClickListener(new CommmonOnClickListener(imageButton4, list.get(3)));
        }else{
            Data data=(Data) map.get("button4");
            imageButton4.setBackgroundDrawable(util.readAssetsDrawable(data.getIconUrl()));
            imageButton4.setOnClickListener(new CommmonOnClickListener(imageButton4, data));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back runs manager(), and super's result is still returned so the default back handling
        // also applies.
        if(KeyEvent.KEYCODE_BACK == keyCode) {
            manager();
        }
        return super.onKeyDown(keyCode, event);
    }
}
