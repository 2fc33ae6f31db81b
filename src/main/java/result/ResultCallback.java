package result;

public interface ResultCallback {
	
	void onResult(Object result);
}
