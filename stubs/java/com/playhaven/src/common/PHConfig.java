/*
 * Stand-in for the PlayHaven SDK: the app's credentials.
 */
package com.playhaven.src.common;

public class PHConfig {
	public static String token;
	public static String secret;
}
