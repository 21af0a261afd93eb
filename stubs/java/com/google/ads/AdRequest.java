/*
 * Stand-in for the AdMob SDK (com.google.ads): an ad request and its error codes.
 */
package com.google.ads;

public class AdRequest {
	/**
	 * No constants here, unlike AdMob's, so no error can be named.
	 */
	public enum ErrorCode {
	}
}
