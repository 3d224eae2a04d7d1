/*
 * Runs a start-up and exit flow around the helper RAActivity. It counts app launches in activity
 * preferences and asks a server for a market package to promote. It then chooses between a rating
 * dialog and an ad-network offer wall. All state lives in static fields, so initialize must run
 * first to set activity, packageName and the loaded counters. A launch goes from initialize to
 * initRedAlertActivity to startWelcomeRedAlertAPI, which starts the server request and runs
 * showRedAlertIfReady; that callback then polls showWelcomeRedAlert until a response is recorded.
 */
package ralritix.finads.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.happyzoo.transparentscreen.R;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.ironsource.mobilcore.OnReadyListener;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class RedAlertManager {

    public interface RedAlertCallback { void onResult(boolean success); }	
	
	public static Activity 	activity;
	
	private static String 	packageName;
	protected static String state = null;		// states: INIT, LOADING, SHOWING_RA, EXITING
	private static AlertDialog rateDialog;

	private static RAActivity 		raActivity = null;
	public static boolean 			adsEnabled = true;
	private static RedAlertCallback pendingCallback = null;

	private static boolean serverResponded = false;
	private static String marketUrl = null;

	private static boolean welcomeRequested = false;

    /**
     * Only startNo and ratePageShown are persisted; the other counters here are in-memory defaults
     * that reset with each process.
     */
    public static int     startNo 				= 0;
	public static int	  ratePromptStarts      = 6;
	public static int	  rateMinStarts	    = 5;
	public static int	  interstitialThreshold = 50;
	public static int	  maxRatePrompts        = 10;
	public static int     ratePageShown			= 0;

	private static Handler handler;
    private static RedAlertCallback interstitialCallback = null;
    private static boolean destroyed = false;
    private static boolean directStart = false;
    private static StartAppAd startAppAd = null;

	
	/**
	 * Both arguments are required, and a null one throws AssertionError. Preferences are loaded
	 * before the increment, so the count continues from the stored value rather than 0. Only a
	 * normal launch bumps and saves startNo; a direct-start call never advances it.
	 */
	public static void initialize(Activity activity_instance, boolean is_direct_start_interstitial, RedAlertCallback event_listener){
		if (activity_instance == null)
			throw new AssertionError("activity cannot be null");

		if (event_listener == null)
			throw new AssertionError("eventListener cannot be null");

		activity = activity_instance;
		packageName = activity.getPackageName();
		state = "INIT";
		loadPreferences(); 

		if(!is_direct_start_interstitial){		// this is the app-launch initialization..
            startNo++;							// increase the start_no counter
            savePreferences();
		}

		initMobileCore(activity);
		initRedAlertActivity(event_listener, is_direct_start_interstitial);

	}
	

	protected static void setRedAlertActivity(RAActivity ra_activity) {
		raActivity = ra_activity;
	}
	

    /**
     * Example with interstitialThreshold 50: the launch that brings startNo to 50, while
     * ratePageShown is 0, shows the dialog. A Yes raises ratePageShown to 1, so later launches
     * skip the dialog. A No falls through to the offer wall in this same launch.
     */
    protected static void showRedAlertIfReady(final RedAlertCallback callback){
		// shows the rate prompt once enough starts are counted and it wasn't shown yet,
		// otherwise (or when the prompt is declined) the interstitial.

		if(adsEnabled && (startNo >= interstitialThreshold) && (ratePageShown == 0)){	// if ads are allowed & the start threshold is reached & the rate page wasn't shown yet ...
            showRatePrompt(new RedAlertCallback() {
                @Override
                public void onResult(boolean result) {
                    if (!result)
                        showRedAlertFlagged(callback, false);
                    else
                        callback.onResult(true);
                }
            });
		}else{
			showRedAlertFlagged(callback, false);
		}

	}
	
	
	/**
	 * directStart is reset first, so a false flag never keeps an earlier true. raActivity hosts
	 * the wall, so setRedAlertActivity must already have run.
	 */
	protected static void showRedAlertFlagged(RedAlertCallback callback, boolean show_direct_RA) {
		directStart = false;
		if(show_direct_RA)
			directStart = true;
        showInterstitialAd(raActivity, callback);
	}
	



	/////////////////////////////////////////////////////////////
	// REDALERT WELCOME SCREEN METHODS
		
	private static void showWelcomeRedAlert(){
		
		DebugLog.logVerbose("RAmanager", "RADS =========== showWelcomeRedAlert()" );
		
		// Does nothing once pendingCallback is null, which happens after either update button is
		// clicked; that also ends the polling loop below.
		if(pendingCallback !=null){
			if(!serverResponded){									// in case the response from the server isn't back yet, wait and try again in a moment

				// Retries every 500 ms on the calling thread's looper. This repeats until a
				// request callback sets serverResponded or the callback is cleared.
				new Handler().postDelayed(new Runnable() { 
					public void run() { 
						showWelcomeRedAlert();
					} 
				}, 500); 
			}else if(serverResponded && marketUrl != null){
				state = "SHOWING_RA";
				RAActivity.showUpgradeScreen();
			}else{
				DebugLog.logVerbose("RAmanager", "RADS =========== showWelcomeRedAlert - nothing to show at this point! (not ready or not configured)");
				RAActivity.closeAndReturnToApp();
			}

		}
		
	}
	
	
	/**
	 * Stores the caller's callback for the welcome flow and starts RAActivity with state 11 for a
	 * direct start or 1 for a normal launch. The normal launch adds NEW_TASK and NO_HISTORY, so
	 * the helper screen is not kept in the back stack.
	 */
	private static void initRedAlertActivity(RedAlertCallback callback, boolean is_direct_start_interstitial){
		
		DebugLog.logVerbose("RAmanager", "RADS =========== initRedAlertActivity( direct_start="+is_direct_start_interstitial+" ) =====================" );
		
		pendingCallback = callback;
		initStartApp(activity);
		// Reset so the next startWelcomeRedAlertAPI call runs showRedAlertIfReady once more.
		welcomeRequested = false;
		state = "LOADING";

		Intent mainIntent = new Intent(activity, RAActivity.class);
		Bundle bundle = new Bundle();

		if(is_direct_start_interstitial)
			bundle.putInt("state",   11);
		else{
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			bundle.putInt("state",   1);
		}
		
		mainIntent.putExtras(bundle); 
		activity.startActivity(mainIntent);

	}

	
	protected static void startWelcomeRedAlertAPI(){
		
		DebugLog.logVerbose("RAmanager", "RADS =========== startWelcomeRedAlertAPI()" );

		// Skipped once a response has been recorded, so later calls in the same process reuse the
		// stored marketUrl.
		if(!serverResponded){

			ServerRequest.fetchData(activity, false, Config.buildUrl()+packageName+".json", new ResponseListener() {

				@Override
				public void onFailure() {				// server error
					DebugLog.logVerbose("RAmanager", "Server-side error");
					serverResponded = true;				// meaning set to true to show anyway..
					showWelcomeRedAlert();
				}

				@Override
				public void onSuccess(String result) {
					
					// Cleared first so that a response without a usable field cannot leave a
					// package from an earlier response.
					marketUrl = null;
					
					try {
						String res = JsonUtils.getStringField(new JSONObject(result), "u");
						
						// A missing or empty "u" leaves marketUrl null, which later makes
						// showWelcomeRedAlert close instead of showing the upgrade screen.
						if(res!=null && !res.isEmpty()){
							DebugLog.logVerbose("RAmanager", "RADS received: market to "+ res);
							marketUrl = res;
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Set even when parsing failed, so that the polling in showWelcomeRedAlert
					// stops.
					serverResponded = true;

				}

			});

		}


		// The first call shows the rate prompt or offer wall, and only its callback moves on to
		// the welcome check, ignoring the result. Later calls go straight to the welcome check.
		if(!welcomeRequested){
			welcomeRequested = true;

            showRedAlertIfReady(new RedAlertCallback() {
                @Override
                public void onResult(boolean result) {
                    showWelcomeRedAlert();
                }
            });
        }else{
			showWelcomeRedAlert();
		}

	}
	
	
	////////////////////////////////////////////////////
	// EXIT RA METHODS
	
	private static void launchExitScreen() {

        // RAActivity is started with state 3 from whatever activity is current.
        state = "EXITING";
		Intent mainIntent = new Intent(activity, RAActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("state", 3);
		mainIntent.putExtras(bundle); 
		activity.startActivity(mainIntent);

	}
	
	
	protected static void onRedAlertUpdateNowClicked(){
		
		DebugLog.logVerbose("RAmanager", "RADS =========== onRedAlertUpdateNowClicked()" );
		
		// marketUrl holds the package id from the server; without it, only the callback runs.
		if(marketUrl!=null)
		    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ marketUrl)));

        // Taking and clearing the callback before calling it means a second click, or the polling
        // in showWelcomeRedAlert, finds null and does nothing.
        if(RedAlertManager.pendingCallback != null){
            RedAlertCallback callback = RedAlertManager.pendingCallback;
            RedAlertManager.pendingCallback = null;
            callback.onResult(true);
        }

	}
	
	/**
	 * Declining also reports true, so the callback alone cannot tell the two buttons apart.
	 */
	protected static void onRedAlertUpdateNoThanksClicked(){
		
		DebugLog.logVerbose("RAmanager", "RADS =========== onRedAlertUpdateNoThanksClicked()" );
		
		if(RedAlertManager.pendingCallback != null){
            RedAlertCallback callback = RedAlertManager.pendingCallback;
            RedAlertManager.pendingCallback = null;
            callback.onResult(true);
        }

	}

	/**
	 * Counted before the store opens, so the prompt condition in showRedAlertIfReady is false from
	 * the next check on. Saving at once keeps that across restarts.
	 */
	public static void openMarketForRating() {
		ratePageShown++;
		savePreferences();
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ packageName)));
	}

	/**
	 * The dialog ignores back presses and outside touches, so only a button ends it. Yes reports
	 * true after opening the store, and No reports false. raActivity must be set, because it is
	 * the dialog's context.
	 */
	protected static void showRatePrompt(final RedAlertCallback callback) {
		handler =  new Handler();
		final AlertDialog.Builder builder = new AlertDialog.Builder(raActivity);
		builder.setMessage("Rate application!")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
						openMarketForRating();
						callback.onResult(true);
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
						callback.onResult(false);
					}
				});
		rateDialog = builder.create();
		rateDialog.show();
	}
	
	
	
	//////////////////////////////////////////////////////////////
	// PREFERENCES RELATED FUNCTIONS

  	private static void loadPreferences() {
		// Reads from the preferences of whatever activity is in the activity field at the time;
		// missing keys start at 0.
		SharedPreferences saved_prefs = RedAlertManager.activity.getPreferences(Context.MODE_PRIVATE);
		startNo         	  	 = saved_prefs.getInt("start_no", 0);
		ratePageShown       	 = saved_prefs.getInt("rate_page_shown", 0);
	}

	private static void savePreferences() {
		SharedPreferences user_prefs = RedAlertManager.activity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor edit_prefs = user_prefs.edit();

		edit_prefs.putInt("start_no", startNo);
		edit_prefs.putInt("rate_page_shown", ratePageShown);

		// commit writes synchronously, so the new count is stored before the caller goes on to
		// start the helper activity.
		edit_prefs.commit();
	}
    protected static void markDestroyed(){
        if(!destroyed) destroyed =true;
    }

    public static void initMobileCore(Activity activity) {
        // The MobileCore key is the two string resources joined in order.
        MobileCore.init(activity, RedAlertManager.activity.getResources().getString(R.string.mc_key_p1) + RedAlertManager.activity.getResources().getString(R.string.mc_key_p2),
                MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.ALL_UNITS);
    }

    public static void initStartApp(Activity activity) {
        StartAppSDK.init(activity, activity.getResources().getString(R.string.startapp_dev_id_p1) +
                activity.getResources().getString(R.string.startapp_dev_id_p2), activity.getResources().getString(R.string.startapp_app_id));
        // A new StartAppAd replaces any earlier one each time this runs.
        startAppAd = new StartAppAd(activity);
    }

    public static void loadStartAppAd(Activity activity){
        if(startAppAd ==null)
            startAppAd = new StartAppAd(activity);

        if(startAppAd!=null){
            // A successful load shows the ad at once and then loads another for later. A failed
            // load is ignored with no retry.
            startAppAd.load(new AdEventListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                    startAppAd.showAd();
                    startAppAd.loadAd();

                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {

                }
            });
        }

    }

    /**
     * Reports true only when the offer wall was ready, and only after the wall confirms. If it is
     * not ready, offers are refreshed for next time and false is reported at once, so the caller's
     * flow continues. An exception is logged and reported as false.
     */
    public static void showInterstitialAd(Activity activity, RedAlertCallback callback){

        DebugLog.logVerbose("RAmanager", "RADS =========== showInterstitialAd()");

        // Kept in a field so the confirmation listener, which runs later, can reach it; a new call
        // replaces any callback still waiting.
        interstitialCallback = callback;
        boolean isShown = false;
        try{
            if(MobileCore.isOfferwallReady()){
                isShown = true;
                MobileCore.showOfferWall(activity, new CallbackResponse() {
                    @Override
                    public void onConfirmation(TYPE type) {
                        if(interstitialCallback != null){
                            RedAlertCallback redAlertCallback = interstitialCallback;
                            interstitialCallback = null;
                            redAlertCallback.onResult(true);
                        }

                        MobileCore.refreshOffers();
                    }
                });
            }else{
                MobileCore.refreshOffers();
            }

            if(!isShown && interstitialCallback != null){
                RedAlertCallback redAlertCallback = interstitialCallback;
                interstitialCallback = null;
                redAlertCallback.onResult(false);
            }

        }catch (Exception e){
            DebugLog.logError("RAmanager", "RADS =========== EXCEPTION IN showInterstitialAd()" );
            if(interstitialCallback != null){
                interstitialCallback.onResult(false);
            }

        }
    }

    public static void showOfferWall(final Activity activity){
        // The wall is shown only when MobileCore signals it is ready, and the refreshOffers call
        // below is what requests new offers. Any StartApp exception is swallowed so this path goes
        // on regardless.
        MobileCore.setOfferwallReadyListener(new OnReadyListener() {
            @Override
            public void onReady(MobileCore.AD_UNITS ad_units) {
                MobileCore.showOfferWall(activity, new CallbackResponse() {
                    @Override
                    public void onConfirmation(TYPE type) {
                        MobileCore.refreshOffers();
                    }
                });
            }
        });
        MobileCore.refreshOffers();
        try{
            loadStartAppAd(activity);
        }catch (Exception e){}

    }

    protected static void onPause(){
        DebugLog.logVerbose("RAmanager", "RADS =========== onPause()" );
    }

    protected static void onResume(){
        DebugLog.logVerbose("RAmanager", "RADS =========== onResume()");
    }

    /**
     * A null argument keeps the current activity. Otherwise, later calls that use the activity
     * field, such as preference saves, run on the exit activity.
     */
    public static void onExit(Activity exitActivity){
        DebugLog.logVerbose("RAmanager", "RADS =========== onExit()" );
        if(exitActivity != null)
            activity = exitActivity;
        launchExitScreen();
    }
}
