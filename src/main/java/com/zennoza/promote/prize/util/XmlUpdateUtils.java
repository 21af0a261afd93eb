/*
 * Parses an update XML stream into an UpdateInfo with a pull parser. START_DOCUMENT creates the
 * result, and text under a version element sets its version. Text under url and market fills the
 * current ImageInfo, which is passed to setImages when its image element closes.
 */
package com.zennoza.promote.prize.util;

import android.content.Context;
import android.util.Xml;

import com.zennoza.promote.prize.model.ImageInfo;
import com.zennoza.promote.prize.model.UpdateInfo;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class XmlUpdateUtils {
	public static UpdateInfo parseXml(Context context, InputStream inStream)  
			throws Exception {
		UpdateInfo updateInfo = null;
		ImageInfo imageInfo = null;
		
		// 由android.util.Xml创建一个XmlPullParser实例    
        XmlPullParser xmlPullParser = Xml.newPullParser();    
        // 设置输入流 并指明编码方式    
        xmlPullParser.setInput(inStream, "utf-8");  
        
        int eventType = xmlPullParser.getEventType();  

        // tagName holds the most recently opened element. Clearing it after the first text event
        // means only the first text node under an element is used, and whitespace after closing
        // tags is ignored.
        String tagName = null;
        while(eventType != XmlPullParser.END_DOCUMENT){
        	switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					updateInfo = new UpdateInfo();
					break;
				case XmlPullParser.START_TAG:
					tagName = xmlPullParser.getName();
					if("image".equals(tagName)){
						imageInfo = new ImageInfo();
					}
					break;
				case XmlPullParser.TEXT:
					String tagValue = xmlPullParser.getText();
					if("version".equals(tagName)){
						updateInfo.setVersion(tagValue);
					}else if("url".equals(tagName)){
						// url and market elements must sit inside an image element; otherwise
						// imageInfo is still null here.
						imageInfo.setUrl(tagValue);
					}else if("market".equals(tagName)){
						imageInfo.setMarket(tagValue);
					}
					tagName = null;
					break;
				case XmlPullParser.END_TAG:
					String endTagName = xmlPullParser.getName();
					
					if("image".equals(endTagName)){
						updateInfo.setImages(imageInfo);
					}
					
					break;
				default:
					break;
				}
			
			eventType = xmlPullParser.next();
		}
        
		return updateInfo;
	}
}
