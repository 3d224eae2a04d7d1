package com.happyzoo.transparentscreen;

import android.app.Activity;
import android.os.Bundle;

import ralritix.finads.network.DebugLog;
import ralritix.finads.network.RedAlertManager;

/** The app's start: it sets the ad and upgrade-prompt manager going. */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RedAlertManager.initialize(this, false, new RedAlertManager.RedAlertCallback() {
			@Override
			public void onResult(boolean success) {
				DebugLog.logVerbose("MainActivity", "RedAlert result: " + success);
			}
		});
	}

	@Override
	public void onBackPressed() {
		RedAlertManager.onExit(this);
	}
}
