// Stand-in for the StartApp ad SDK, which can't be had here: it records the ids it is set up with.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

	static String devId;
	static String appId;

	public static void init(Context context, String developerId, String applicationId) {
		devId = developerId;
		appId = applicationId;
	}
}
