/*
 * Supplies a Gallery with an endlessly repeating list of promotional images, each tagged with its
 * market link. Construction builds the views at once from saved preferences. It first seeds those
 * preferences from a bundled XML file when no version is stored or when saved files on external
 * storage are missing. It then starts a background thread that fetches the remote update XML. If
 * the version differs, every image is downloaded to external storage, and the preferences are
 * rewritten to point there only when all downloads succeed. The current view list is not rebuilt,
 * so new images appear the next time an adapter is built.
 */
package com.zennoza.promote.prize;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zennoza.promote.prize.model.ImageInfo;
import com.zennoza.promote.prize.model.UpdateInfo;
import com.zennoza.promote.prize.util.PrizeUtil;
import com.zennoza.promote.prize.util.XmlUpdateUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
    
    private String UPDATE_URL = "http://list.promo.example/joyprize/update.xml";
    
    private Context context;
    private SharedPreferences preferences;
    
    /**
     * Built once in init; if building fails, the list is empty and getCount returns 0.
     */
    private ArrayList<ImageView> imageViews;
    
    public ImageAdapter(Context context) {
        // Uses the application context, so the adapter and its thread keep no Activity.
        this.context = context.getApplicationContext();
        init();
        loadDataFromService();
    }
    
    private void init() {
        this.preferences = this.context.getSharedPreferences("joyprize_scroll_image", Context.MODE_PRIVATE);
        try {
            imageViews = getImageView();
        } catch (Exception e) {
            e.printStackTrace();
            imageViews = new ArrayList<ImageView>();
        }
    }
    
    @SuppressLint("NewApi")
    private ArrayList<ImageView> getImageView() throws Exception {
        //如果preference没有信息
        if (preferences.getString("version","").equals("") || !loadFileExist()) {
            // Also reseeds when any saved external-storage file is missing, which replaces the
            // external-storage entries with the asset list.
            InputStream inputStream = context.getAssets().open("joyprize/update.xml");
            UpdateInfo updateInfo = XmlUpdateUtils.parseXml(context, inputStream);
            
            saveSharedPreferences(updateInfo, "assets");
        }
        
        ArrayList<ImageView> viewList = new ArrayList<ImageView>();
        String position = preferences.getString("position", "assests");
        
        int imgLen = preferences.getInt("img_length",0);
        int tmpImgLen = imgLen;
        for(int i = 0;i< imgLen; i++) {
            String url = preferences.getString("img_url_" + i , "");
            String market = preferences.getString("img_market_" + i , "");
            
            if(!url.equals("") && !market.equals("")) {
                String packname = market.substring(market.indexOf("id=")+3);
                // An installed app's image is dropped only while more than 3 remain counted.
                // Example: 5 images whose apps are all installed, so two are dropped (5 to 4 to 3)
                // and three are shown.
                if(PrizeUtil.hasInstalledApp(context, packname) && tmpImgLen > 3) {
                    tmpImgLen--;
                } else {
                    ImageView imageView = new ImageView(context);
                    imageView.setLayoutParams(new Gallery.LayoutParams(
                            Gallery.LayoutParams.WRAP_CONTENT,
                            Gallery.LayoutParams.WRAP_CONTENT));
                    imageView.setImageBitmap(getImageBitmap(context, position, url));
                    imageView.setTag(market);
                    viewList.add(imageView);
                }
            }
        }
        
        return viewList;
        
    }
    
    /**
     * Only the external-storage position is checked file by file; assets, or a stored length of 0,
     * count as present.
     */
    private boolean loadFileExist() {
    	
    	if(preferences.getString("position", "").equals("sdcard")) {
    		
    		int len = preferences.getInt("img_length", 0);
        	for (int i = 0;i < len;i ++) {
        		
				String name = preferences.getString("img_url_" + i, "");
				File file = new File(Environment.getExternalStorageDirectory() + "/" + name);
				
				if(!file.exists()) {
					return false;
				}
				
			}
    		
    	}
    	
    	return true;
    	
    }
    
    private void saveSharedPreferences(UpdateInfo updateInfo, String position) {
        // Clearing first removes img_ keys left over from a longer earlier list; each put is
        // committed on its own.
        preferences.edit().clear().commit();
        preferences.edit().putString("position", position).commit();
        preferences.edit().putString("version", updateInfo.getVersion()).commit();
        ArrayList<ImageInfo> imageInfos = updateInfo.getImages();
        preferences.edit().putInt("img_length", imageInfos.size()).commit();
        for(int i =0;i<imageInfos.size();i++) {
            preferences.edit().putString("img_url_" + i,imageInfos.get(i).getUrl()).commit();
            preferences.edit().putString("img_market_" + i,imageInfos.get(i).getMarket()).commit();
        }
    }
    
    private void loadDataFromService() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    URL url = new URL(UPDATE_URL);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setConnectTimeout(5000);
                    httpURLConnection.setRequestMethod("GET");
                    if(httpURLConnection.getResponseCode() == 200) {
                        InputStream inputStream = httpURLConnection.getInputStream();
                        UpdateInfo updateInfo = XmlUpdateUtils.parseXml(context, inputStream);
                        httpURLConnection.disconnect();
                        String version = updateInfo.getVersion();
                        // A matching version means nothing is downloaded.
                        if(!version.equals(preferences.getString("version",""))) {
                            UpdateInfo realInfo = new UpdateInfo();
                            realInfo.setVersion(version);
                            ArrayList<ImageInfo> imageInfos = updateInfo.getImages();
                            int len = imageInfos.size();
                            int tmplen = 0;
                            for(int i = 0;i < len;i++) {
                                ImageInfo imageInfo = imageInfos.get(i);
                                String tmpurl = imageInfo.getUrl();
                                String tmpmarket = imageInfo.getMarket();
                                int index = tmpurl.lastIndexOf(".");
                                // Example: version "3", index 1 and a URL ending ".png" give
                                // "img_3_1.png"; a URL without a dot makes substring throw, which
                                // ends the whole update in the catch.
                                String filename = "img_" + version + "_" + i +tmpurl.substring(index);
                                url = new URL(tmpurl);
                                Log.i("Joy","Url:" + tmpurl);
                                Log.i("Joy","filename:" + filename);
                                httpURLConnection = (HttpURLConnection) url.openConnection();
                                httpURLConnection.setConnectTimeout(5000);
                                httpURLConnection.setRequestMethod("GET");
                                if(httpURLConnection.getResponseCode() == 200) {
                                    int length = httpURLConnection.getContentLength();
                                    Log.i("Joy","Content length:" + length);
                                    // The length must be positive, so an unknown length (-1)
                                    // counts as a failure for that image.
                                    if(length > 0) {
                                        inputStream = httpURLConnection.getInputStream();
                                        String file = saveData(context, inputStream, filename);
                                        realInfo.setImages(new ImageInfo(file,tmpmarket));
                                        tmplen++;
                                    }
                                }
                                httpURLConnection.disconnect();
                            }
                            // A single failed or skipped image leaves the preferences unchanged,
                            // so a partial set is never saved.
                            if(tmplen == len && tmplen > 0 && realInfo != null) {
                                saveSharedPreferences(realInfo, "sdcard");
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private String saveData(Context context,InputStream inputStream,String filename) throws Exception {
        // When storage isn't mounted, nothing is written, but the relative path is still returned.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory() + "/Download/Joyprize";
            File file = new File(path);
            if(!file.exists()) {
                file.mkdirs();
            }
            
            File file1 = new File(path, filename);
            String basePath = file.getCanonicalPath() + File.separator;
            // Compares canonical paths, so a name that would resolve outside the folder is
            // rejected before anything is written.
            if(!file1.getCanonicalPath().startsWith(basePath)) {
                throw new IOException("Invalid file name: " + filename);
            }
            FileOutputStream fos = new FileOutputStream(file1);
            try {
                byte[] buffer = new byte[1024];
                int len = -1;
                while((len = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
            } finally {
                fos.close();
            }
        }
        // The path is relative to the external storage root, which getImageBitmap and
        // loadFileExist prepend.
        return "Download/Joyprize/" + filename;
    }
    
    private Bitmap getImageBitmap(Context context,String position,String url) throws Exception {
        String path;
        InputStream inputStream = null;
        if(position.equals("assets")) {
            inputStream = context.getAssets().open(url);
        } else if(position.equals("sdcard")) {
            path = Environment.getExternalStorageDirectory() + "/" + url;
            File file = new File(path);
            if(file.exists()) {
                inputStream = new FileInputStream(file);
            }
        }
        
        Bitmap bitmap = null;
        if(inputStream != null) {
            Bitmap tmpBitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Example: a 1080x1920 screen at density 3 gives a short side of 1080, width 1080 *
            // 0.9 - 30 = 942, and height 942 * 9 / 16 = 529.875, truncated to 529.
            int dstDensity = metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
            int dstWidth = (int) (dstDensity * 0.9 - (metrics.density * 10));
    		int dstHeight = (int) (dstWidth * 9.0f / 16.0f);
            bitmap = Bitmap.createScaledBitmap(tmpBitmap, dstWidth, dstHeight, true);
        } else {
            // The bitmap stays null here, so the ImageView shows nothing.
            Log.e("Joy","error error");
        }
        
        return bitmap;
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE makes the gallery appear endless, and positions wrap through the
        // modulo below.
        return imageViews.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // Example: with 3 images, position 7 maps to index 1.
        return imageViews.get(position % imageViews.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, and the same ImageView objects are returned on every lap.
        int index = position % imageViews.size();
        
        return imageViews.get(index);
    }
    
}
