package sg.zalridor.quickdeskpro;

import android.util.Log;

public class Utilities {
	/**
	 * Debug log under the app's tag.
	 */
	public static void d(String msg) {
		Log.d("QuickDesk", msg);
	}
}
