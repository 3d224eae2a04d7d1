// Stand-in for the MobileCore ad SDK, which can't be had here: it keeps the offer wall's state in
// memory and shows nothing but a log line.
package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

public class MobileCore {

	public enum LOG_TYPE { PRODUCTION }

	public enum AD_UNITS { ALL_UNITS }

	private static String key;
	private static boolean offerwallReady = false;
	private static OnReadyListener readyListener;

	public static void init(Activity activity, String devKey, LOG_TYPE logType, AD_UNITS adUnits) {
		key = devKey;
	}

	// Makes the offer wall ready and tells the ready listener once.
	public static void refreshOffers() {
		offerwallReady = true;
		OnReadyListener listener = readyListener;
		readyListener = null;
		if (listener != null)
			listener.onReady(AD_UNITS.ALL_UNITS);
	}

	public static boolean isOfferwallReady() {
		return offerwallReady;
	}

	public static void setOfferwallReadyListener(OnReadyListener listener) {
		readyListener = listener;
	}

	// Shows the offers, uses them up and confirms.
	public static void showOfferWall(Activity activity, CallbackResponse callback) {
		Log.i("MobileCore", "offer wall shown on " + activity.getLocalClassName() + " (key " + key + ")");
		offerwallReady = false;
		callback.onConfirmation(CallbackResponse.TYPE.OFFERWALL_CLOSED);
	}
}
