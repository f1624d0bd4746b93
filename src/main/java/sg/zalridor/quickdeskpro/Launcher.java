package sg.zalridor.quickdeskpro;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

/**
 * The dashboard activity that the home key opens. Its desktop is not part of this code: this class
 * holds only what the other files use, the defaults of the settings that HelixPreferences edits and
 * the item lookup.
 */
public class Launcher extends Activity {
	static final int DEFAULT_ANIMATIONS_ITEMS_TIME = 300;
	static final int DEFAULT_ANIMATIONS_EASE_TIME = 500;
	static final int DEFAULT_BGCOLOR = 0xAA000000;
	static final int DEFAULT_PORTRAIT_XCOLUMNS = 4;
	static final int DEFAULT_PORTRAIT_YCOLUMNS = 4;
	static final int DEFAULT_LANDSCAPE_XCOLUMNS = 5;
	static final int DEFAULT_LANDSCAPE_YCOLUMNS = 3;

	/**
	 * Builds the item for the activity named by the intent's component: its label as the title
	 * and a launcher intent for that component.
	 */
	static ApplicationInfo infoFromApplicationIntent(Context context, Intent data) {
		ComponentName component = data.getComponent();
		PackageManager packageManager = context.getPackageManager();

		ApplicationInfo info = new ApplicationInfo();
		info.title = component.getClassName();
		try {
			ActivityInfo activityInfo = packageManager.getActivityInfo(component, 0);
			info.title = activityInfo.loadLabel(packageManager);
		} catch (PackageManager.NameNotFoundException e) {
			Utilities.d("Couldn't find ActivityInfo for selected application: " + data);
		}

		info.intent = new Intent(Intent.ACTION_MAIN, null);
		info.intent.addCategory(Intent.CATEGORY_LAUNCHER);
		info.intent.setComponent(component);
		info.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return info;
	}
}
