package ralritix.finads.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * The RA screen. Its "state" extra says what it runs: 1 the welcome flow, 11 the direct-start
 * interstitial, 3 the exit interstitial.
 */
public class RAActivity extends Activity {

	private static RAActivity current = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		current = this;
		RedAlertManager.setRedAlertActivity(this);

		switch (getIntent().getIntExtra("state", 0)) {
			case 1:
				RedAlertManager.startWelcomeRedAlertAPI();
				break;
			case 11:
				RedAlertManager.showRedAlertFlagged(new RedAlertManager.RedAlertCallback() {
					@Override
					public void onResult(boolean success) {
						finish();
					}
				}, true);
				break;
			case 3:
				RedAlertManager.showRedAlertFlagged(new RedAlertManager.RedAlertCallback() {
					@Override
					public void onResult(boolean success) {
						finish();
						RedAlertManager.activity.finish();		// the app exits
					}
				}, false);
				break;
		}
	}

	protected static void showUpgradeScreen() {
		DebugLog.logVerbose("RAActivity", "showing the upgrade prompt");
		new AlertDialog.Builder(current)
				.setMessage("A new version is available!")
				.setCancelable(false)
				.setPositiveButton("Update now", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						RedAlertManager.onRedAlertUpdateNowClicked();
						closeAndReturnToApp();
					}
				})
				.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						RedAlertManager.onRedAlertUpdateNoThanksClicked();
						closeAndReturnToApp();
					}
				})
				.create().show();
	}

	protected static void closeAndReturnToApp() {
		current.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		RedAlertManager.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		RedAlertManager.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RedAlertManager.markDestroyed();
	}
}
