// Stand-in for the MobileCore ad SDK's ready listener.
package com.ironsource.mobilcore;

public interface OnReadyListener {
	void onReady(MobileCore.AD_UNITS adUnits);
}
