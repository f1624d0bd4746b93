package sg.zalridor.quickdeskpro;

import android.content.Intent;

/**
 * Item data for an application: its label and the intent that launches it.
 */
class ApplicationInfo extends ItemInfo {
	/**
	 * The application label.
	 */
	CharSequence title;

	/**
	 * The intent used to start the application.
	 */
	Intent intent;
}
