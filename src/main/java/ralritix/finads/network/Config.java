package ralritix.finads.network;

public class Config {

	// The config server's base address; it defaults to this machine.
	public static String serverUrl = "http://localhost:8080/";

	public static String buildUrl(){
		return serverUrl;
	}
}
