/*
 * Builds the ad request used by the app, registering a fixed set of device ids as test devices so
 * those devices are served test ads.
 */
package com.bralerex.picstagrab.ads;

import com.google.android.gms.ads.AdRequest;

public class AdsManager {
	public static AdRequest getAdRequest() {
		final AdRequest.Builder builder = new AdRequest.Builder();
		builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
		builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
		builder.addTestDevice("F5015D0D1FD45C1213E6A9D5DE7BA23E");
		builder.addTestDevice("08D504434BF0D00FA0F49F522A041A4D");
		builder.addTestDevice("7F7BA50D4B6C7AB9F8DC77793E038641");
		builder.addTestDevice("8DFA8FAEF2E8498D9DD2F580CF8CE3DA");

		return builder.build();
	}
}
