// Stand-in for the StartApp ad SDK's interstitial: an ad is had once the SDK was set up, and
// showing it writes a log line.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppAd extends Ad {

	private boolean loaded = false;

	public StartAppAd(Context context) {
	}

	public void load(AdEventListener listener) {
		loadAd();
		if (loaded)
			listener.onReceiveAd(this);
		else
			listener.onFailedToReceiveAd(this);
	}

	public void loadAd() {
		loaded = StartAppSDK.appId != null;
		Log.i("StartAppAd", loaded ? "ad loaded for app " + StartAppSDK.appId : "no ad: the SDK is not set up");
	}

	public void showAd() {
		Log.i("StartAppAd", loaded ? "ad shown (developer " + StartAppSDK.devId + ")" : "no ad to show");
		loaded = false;
	}
}
