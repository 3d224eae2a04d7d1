// Stand-in for the MobileCore ad SDK's confirmation callback.
package com.ironsource.mobilcore;

public interface CallbackResponse {

	enum TYPE { OFFERWALL_CLOSED }

	void onConfirmation(TYPE type);
}
