package ralritix.finads.network;

import android.util.Log;

public class DebugLog {

	public static void logVerbose(String tag, String message){
		Log.v(tag, message);
	}

	public static void logError(String tag, String message){
		Log.e(tag, message);
	}
}
