/*
 * Lets the game receive the virtual coins it is awarded.
 */
package com.zennoza.promote.prize;

/**
 * 游戏获得虚拟币的回调
 */
public interface JoyPrizeCallback {
	void addCoin(int coins);
}
