package ralritix.finads.network;

public interface ResponseListener {
	void onSuccess(String result);
	void onFailure();
}
