// Stand-in for the ad service's view, which is not served here. No ad network is reached, so a
// request for an ad always fails and the listener is told so.
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {

	private AdListener listener;

	public AdView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public void setAdListener(AdListener listener){
		this.listener = listener;
	}

	public void requestFreshAd(){
		Log.i("AdView", "ad requested; no ad network here");
		if (listener != null)
			listener.onFailedToReceiveAd(this);
	}
}
