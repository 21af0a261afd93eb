/*
 * Game activity that loads the native "game" library when the class loads, then on creation keeps
 * the screen on, ties the volume keys to the music stream and starts the JniTestHelper base, the
 * garsario full-screen ad, ShowLTang(201) and StartUpPost statistics, in that order; on
 * destruction it calls ShowLTang(207).
 */
package com.bridelin.SpeedSniperDeath.Wgame2;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.WindowManager;

import com.oljoy.util.StartUpPost;

import talravo.smsPack.JniTestHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

public class shooter extends Cocos2dxActivity{
	static {
        // Loading in the static block makes the library available before any instance's onCreate
        // runs.
        System.loadLibrary("game");
    }
	   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // ADD FOR NO SLEEP 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// 系统音量控制keytyle 
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
	//2 整个游戏基础库的初始化工作
		   JniTestHelper.init(this, this);
	//1 garsario 全屏广告的初始化工作
		    JniTestHelper.garsario.InitAds();
		 JniTestHelper.ShowLTang(201);
	//2 joy 统计初始化工作
		 StartUpPost.OnCreate(this);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
         JniTestHelper.ShowLTang(207);
    }
    
}
