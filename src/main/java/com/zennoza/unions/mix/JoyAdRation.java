package com.zennoza.unions.mix;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 广告平台的权重: picks a network for an ad point at random, in proportion to the weights.
 */
public class JoyAdRation {
	/**
	 * Insertion order decides which network owns which slice of [0, mTotal).
	 */
	private LinkedHashMap<String, Integer> mRations = new LinkedHashMap<String, Integer>();
	private int mTotal = 0;

	public JoyAdRation() {
	}

	public JoyAdRation(String adName, int ration) {
		addAd(adName, ration);
	}

	/**
	 * A weight of 0 or less never picks the network, so it is not added.
	 */
	public void addAd(String adName, int ration) {
		if (ration > 0) {
			mRations.put(adName, ration);
			mTotal += ration;
		}
	}

	/**
	 * Returns null when no network has been added.
	 */
	public String getAd() {
		// With weights 70 then 30, rand 0-69 picks the first and 70-99 the second.
		int rand = (int) (Math.random() * mTotal);
		for (Map.Entry<String, Integer> entry : mRations.entrySet()) {
			rand -= entry.getValue();
			if (rand < 0) {
				return entry.getKey();
			}
		}
		// Reached only when mTotal is 0, because rand always starts below the sum of the weights.
		return null;
	}

	public void destoryAd() {
		mRations.clear();
		mTotal = 0;
	}
}
