package x19.xlive;

/**
 * One-argument logging under the application's tag, for the classes that log without a tag of
 * their own.
 */
public class Log {
	private static final String TAG = "XLive";

	public static void d(String message) {
		android.util.Log.d(TAG, String.valueOf(message));
	}

	public static void e(String message) {
		android.util.Log.e(TAG, String.valueOf(message));
	}
}
