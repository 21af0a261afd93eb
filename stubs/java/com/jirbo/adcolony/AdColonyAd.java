/*
 * Stand-in for the AdColony SDK: an ad, as its listeners see it.
 */
package com.jirbo.adcolony;

public class AdColonyAd {
}
