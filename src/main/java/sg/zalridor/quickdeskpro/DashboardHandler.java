/*
 * Activity started on each home key press that tells a single press from a double press. onResume
 * arms a timer for TIME_ALLOWED ms; when it expires, a message to mHandler runs home(), whereas an
 * ACTION_MAIN intent reaching onNewIntent inside that window cancels the timer and runs twoHome().
 * HOMEKEY_SWAP decides which press pattern opens the favourite launcher, stored as an intent URI
 * in DEFAULT_HOME, and which opens QuickDesk. Settings are copied from shared preferences into
 * static fields in onCreate.
 */
package sg.zalridor.quickdeskpro;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** 
 * This class provides an interface for user to jump between their fav home launcher and quickdesk by double-tapping home key.
 */
public class DashboardHandler extends Activity {
	/**
	 * Defaults; the live settings below start from these and are overwritten from preferences in
	 * onCreate, except DOUBLE_TAP_HOME, which is not read from preferences here.
	 */
	static boolean DEFAULT_DOUBLE_TAP_HOME = true;
	static int DEFAULT_TIME_ALLOWED = 300;
	static boolean DEFAULT_HOMEKEY_SWAP = false;
	static boolean DEFAULT_HOMEKEY_HACK = true;
	static String DEFAULT_DEFAULT_HOME = ""; // URI of the favourite home launcher

	static boolean DOUBLE_TAP_HOME = DEFAULT_DOUBLE_TAP_HOME;
	static int TIME_ALLOWED = DEFAULT_TIME_ALLOWED;
	static boolean HOMEKEY_SWAP = DEFAULT_HOMEKEY_SWAP;
	static boolean HOMEKEY_HACK = DEFAULT_HOMEKEY_HACK;
	static String DEFAULT_HOME = DEFAULT_DEFAULT_HOME;

	Timer timer;
	SharedPreferences mPrefs;

	long lastHomePressed = 0;
	/**
	 * Start of the double-press window; reset on each resume and after each handled home intent.
	 */
	long startTime = System.currentTimeMillis();
	/**
	 * Once set, later resumes skip the timer and go straight to twoHome, and a timer message that
	 * is still pending does nothing.
	 */
	boolean doublePressedHome = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		timer = new Timer();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		TIME_ALLOWED = mPrefs.getInt("pref_key_homekey_timing", DEFAULT_TIME_ALLOWED);
		HOMEKEY_SWAP = mPrefs.getBoolean("pref_key_homekey_swap", DEFAULT_HOMEKEY_SWAP);
		HOMEKEY_HACK = mPrefs.getBoolean("pref_key_homekey_hack", DEFAULT_HOMEKEY_HACK);
		DEFAULT_HOME = mPrefs.getString("pref_key_helix_default_home", DEFAULT_DEFAULT_HOME);

		// Check if home is up
		if (DEFAULT_HOME.length() > 0 && HOMEKEY_SWAP) {
			try {
				ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		        List<ActivityManager.RunningTaskInfo> rt;
		        boolean favHomeRunning = false;
		        
		        rt = activityManager.getRunningTasks(50);
		        Intent i = Intent.parseUri(DEFAULT_HOME, 0);
		        // A URI without a component lands in the empty catch, so the running check is
		        // skipped.
		        if (i.getComponent() == null)
		        	throw new NullPointerException();
		        	
	        	for(ActivityManager.RunningTaskInfo rti : rt) {
	        		if (rti.baseActivity.getPackageName().contains(i.getComponent().getPackageName())) {
	        			favHomeRunning = true;
	        		    break;
	        		}
	        	}
		        
	        	if (!favHomeRunning) {
		        	startLauncher(false);
		        	cancelTimer();
		        	finish();
	        	}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		lastHomePressed = 0;
		startTime = System.currentTimeMillis();
		// The timer is null after cancelTimer, for example when onCreate has already opened the
		// launcher, so the activity only closes.
		if (timer == null) {
			finish();
		} else if (!doublePressedHome && DOUBLE_TAP_HOME){
			// The task runs on the Timer's thread, so it posts message 1 to mHandler, and home()
			// runs on the thread that created the handler.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendMessage(mHandler.obtainMessage(1));
				}
			}, TIME_ALLOWED);
		}
		 else twoHome();
	}

	// Stops the pending single-tap action
	private void cancelTimer() {
		if (timer != null) {
			// A cancelled Timer cannot schedule again, so the field is cleared and onResume treats
			// null as already handled.
			timer.cancel();
			timer = null;
		}
	}

	public void oneHome() {
		if (!HOMEKEY_SWAP) {
			startLauncher(isSpecialHome());
		} else {
			startQuickDesk();
		}
		finish();
	}

	public void twoHome() {
		// Swap home key default behaviour = ON (Home = FavHome)
		if (HOMEKEY_SWAP) {
			startLauncher(isSpecialHome());
		} else {
			startQuickDesk();
		}
		finish();
	}

	private boolean isSpecialHome() {
		boolean special = false;

		try {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// Looks at the second entry of the recent task list; it counts as special when its
			// base intent has the home category and is not the system chooser activity. Any
			// failure, such as a list with fewer than two entries, leaves the result false.
			List< ActivityManager.RecentTaskInfo > lru = am.getRecentTasks(6, ActivityManager.RECENT_WITH_EXCLUDED);

			Intent rI = lru.get(1).baseIntent;

			if (rI != null && rI.hasCategory(Intent.CATEGORY_HOME) && !rI.getComponent().getClassName().contentEquals("com.android.internal.app.ResolverActivity")) special = true;
		} catch (Exception e) {
		}

		return special;
	}

	public void home() {
		cancelTimer();
		if (!HOMEKEY_SWAP) {
			startLauncher(isSpecialHome());
		} else {
			startQuickDesk();
		}
		finish();
	}

	public void startLauncher() {
		startLauncher(false);
	}

	public void startLauncher(boolean special) {
		try {
			Intent i = Intent.parseUri(DEFAULT_HOME, 0);
			i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivity(i);
			// With a special previous home and the hack setting on, the same intent is started a
			// second time.
			if (special && HOMEKEY_HACK) startActivity(i);
		} catch (Exception e) {
			// Fall back to QuickDesk
			startQuickDesk();
		}
	}

	public void startQuickDesk() {
		Intent i = new Intent(this, Launcher.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Disable the transition animation
		try {
			// Called by reflection so that a missing method is simply skipped; any failure is
			// ignored.
			Method m = Activity.class.getMethod("overridePendingTransition", int.class, int.class);
			m.invoke(this, 0, 0);
		} catch (Exception e) {
		}
		
		// Started from the application context, which is why NEW_TASK is added above.
		getApplicationContext().startActivity(i);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	
	    final String action = intent.getAction();
	    
		// Only a fresh home intent counts; one carrying BROUGHT_TO_FRONT is ignored.
		if (Intent.ACTION_MAIN.equals(action) && ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)) {
			cancelTimer();
	
			lastHomePressed = System.currentTimeMillis();
	
			// With TIME_ALLOWED at 300, a press 250 ms after startTime counts as a double press,
			// while one at 400 ms only finishes the activity.
			if (lastHomePressed - startTime <= TIME_ALLOWED) {
				doublePressedHome = true;
	
				twoHome();
			} else finish();
	
			startTime = System.currentTimeMillis();
			lastHomePressed = 0;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Message 1 comes only from the timer; it is ignored once a double press has been
				// handled.
				case 1: {
					if (!doublePressedHome) home();
					break;
				}
				default: {
					super.handleMessage(msg);
				}
			}
		}
	};
}
