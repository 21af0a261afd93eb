package com.zennoza.unions;

/**
 * 广告位置: the nine places of a 3x3 grid, read row by row (0-2 top, 3-5 middle, 6-8 bottom),
 * each row from left to right.
 */
public enum JoyBannerAdPosition {
	/**
	 * Order matters: the column is ordinal % 3 and the row is ordinal / 3.
	 */
	POS_LEFT_TOP,
	POS_MID_TOP,
	POS_RIGHT_TOP,
	POS_MID_LEFT,
	POS_CENTER,
	POS_MID_RIGHT,
	POS_LEFT_BOTTOM,
	POS_MID_BOTTOM,
	POS_RIGHT_BOTTOM
}
