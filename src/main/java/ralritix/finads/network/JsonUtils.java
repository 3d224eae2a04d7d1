package ralritix.finads.network;

import org.json.JSONObject;

public class JsonUtils {

	// The field's string, or null when the field is missing.
	public static String getStringField(JSONObject json, String name){
		return json.optString(name, null);
	}
}
