package com.zennoza.promote.prize.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 推荐列表: the gallery of the prize panel, inflated from its layout.
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {
	/**
	 * Layout inflation calls this (Context, AttributeSet) constructor, so the gallery can't be
	 * inflated without it.
	 */
	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
