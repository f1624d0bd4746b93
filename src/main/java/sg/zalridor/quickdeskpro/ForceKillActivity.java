/*
 * Activity that takes a package name from the "pkg" extra, brings another app to the front in its
 * place and then kills that package's background processes. It picks the first running task
 * belonging to neither that package, the package of its own intent's component, nor the favourite
 * home launcher, then takes a class name for it from the recent task list; otherwise it falls back
 * to the favourite launcher. Killing uses killBackgroundProcesses through reflection on API levels
 * above 7 and restartPackage below that, and the activity finishes afterwards.
 */
package sg.zalridor.quickdeskpro;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Method;

public class ForceKillActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.blank);
		
		ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE); 
		Intent i = getIntent();
		String pkg = i.getStringExtra("pkg");

		// An empty package name skips all of this and only finishes.
		if (pkg.length() > 0) {
			Intent nextActivity = new Intent();
			Intent homeActivity = new Intent();
			String nextPkg = "";
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	        String homeAppUri = mPrefs.getString("pref_key_helix_default_home", "");
	        
	        try {
	        	// A URI that fails to parse leaves homeActivity as the blank intent created above.
	        	homeActivity = Intent.getIntent(homeAppUri);
	        } catch (Exception e) {}
	        
	        // Packages are tested by substring, so any package whose name contains pkg is skipped
	        // too; numRunning above zero requires a running activity in the task.
	        for (ActivityManager.RunningTaskInfo rt : am.getRunningTasks(20)) {
	        	// Find the next most recent task that is running
	        	if (!rt.baseActivity.getPackageName().contains(pkg) && !rt.baseActivity.getPackageName().contains(getIntent().getComponent().getPackageName())
	        			&& (homeActivity == null || homeActivity.getComponent() == null
	        			|| !rt.baseActivity.getPackageName().contains(homeActivity.getComponent().getPackageName())) && rt.numRunning > 0) {
	        		// Filtering tests the task's base activity, but the chosen package is that of
	        		// its top activity.
	        		nextPkg = rt.topActivity.getPackageName();
	        		break;
	        	}
	        }
	        
	        // The component is rebuilt from nextPkg plus the class of the first recent task whose
	        // package name is contained in nextPkg, with the action forced to MAIN.
	        for (ActivityManager.RecentTaskInfo lru : am.getRecentTasks(30, 0)) {
	        	// Find the matching recent task intent
        		if (nextPkg.contains(lru.baseIntent.getComponent().getPackageName())) {
        			nextActivity.setComponent(new ComponentName(nextPkg, lru.baseIntent.getComponent().getClassName()));
        			if (nextActivity.getAction() == null || !nextActivity.getAction().contains("android.intent.action.MAIN"))
        				nextActivity.setAction("android.intent.action.MAIN");
        			
        			break;
        		}
	        }
	        
	        // With no other task found, the favourite home launcher, when one is set, is used
	        // instead and kept out of recents.
	        if (nextActivity.getComponent() != null) {
	        	// The intent is passed through Launcher.infoFromApplicationIntent, and the intent
	        	// it returns is the one launched.
	        	ApplicationInfo nextAppInfo = Launcher.infoFromApplicationIntent(this, nextActivity); 
	        	startActivitySafely(nextAppInfo.intent);

	        	Utilities.d("Next Activity: "+nextAppInfo.intent.getComponent().getPackageName());
	        } else {
	        	try {
	        		nextActivity = Intent.getIntent(homeAppUri);
	        	} catch (Exception e) {}

	        	if (nextActivity.getComponent() != null) {
	        		ApplicationInfo nextAppInfo = Launcher.infoFromApplicationIntent(this, homeActivity);
	        		nextAppInfo.intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	        		startActivitySafely(nextAppInfo.intent);

	        		Utilities.d("Next Activity: "+nextAppInfo.intent.getComponent().getPackageName());
	        	}
	        }
	        
			// API level 8 and above; the call goes through reflection, and an error is only
			// logged.
			if (Build.VERSION.SDK_INT > 7) {
				Utilities.d("Using killBackgroundProcesses to kill task: "+pkg);
				try {
					Method m = ActivityManager.class.getMethod("killBackgroundProcesses", String.class);
					m.invoke(am, pkg);
				} catch (Exception e) {
					Log.d("QuickDesk", "API Error: "+e);
				}
			} else {
				Utilities.d("Using restartPackage to kill task: "+pkg);
				am.restartPackage(pkg);
			}
	        
			finish();
			
		} else finish();
	}
	
	/**
	 * Launch failures show a short toast instead of throwing, and a SecurityException is also
	 * logged.
	 */
	public void startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            Log.e("QuickDesk", "Launcher does not have the permission to launch " + intent +
                    ". Make sure to create a MAIN intent-filter for the corresponding activity " +
                    "or use the exported attribute for this activity.", e);
        }
    }

}
