// Stand-in for the ad service's listener, which is not served here: the four calls an AdView makes.
package com.admob.android.ads;

public interface AdListener {
	void onReceiveAd(AdView view);
	void onFailedToReceiveAd(AdView view);
	void onReceiveRefreshedAd(AdView view);
	void onFailedToReceiveRefreshedAd(AdView view);
}
