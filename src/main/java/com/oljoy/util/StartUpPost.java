package com.oljoy.util;

import android.app.Activity;

import com.zennoza.unions.util.UnionsUtil;

/**
 * joy 统计: reports the game's start, with the phone info, to the statistics server.
 */
public class StartUpPost {
	public static void OnCreate(Activity act) {
		String url = "http://203.0.113.10:8004/index.php?a=game_start";
		// The phone info becomes further query parameters after a=game_start, sent with GET.
		UnionsUtil.noticeServer(url + "&" + UnionsUtil.getPhoneInfo(act), "GET");
	}
}
