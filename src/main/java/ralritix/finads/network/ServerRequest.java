package ralritix.finads.network;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ServerRequest {

	/**
	 * Makes an HTTP GET of the url off the UI thread. A 2xx body goes to onSuccess, any other
	 * status or an I/O error to onFailure; the listener is called on the UI thread.
	 */
	public static void fetchData(final Activity activity, boolean unused, final String url, final ResponseListener listener){
		new Thread(new Runnable() {
			public void run() {
				String body = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					try {
						int code = connection.getResponseCode();
						if(code >= 200 && code < 300){
							try (InputStream in = connection.getInputStream()) {
								body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
							}
						}
					} finally {
						connection.disconnect();
					}
				} catch (IOException e) {
					DebugLog.logError("ServerRequest", "Request to " + url + " failed: " + e);
				}
				final String result = body;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if(result != null)
							listener.onSuccess(result);
						else
							listener.onFailure();
					}
				});
			}
		}).start();
	}
}
