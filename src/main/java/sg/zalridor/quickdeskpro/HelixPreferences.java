/*
 * Settings screen for the launcher. It loads the preference hierarchy from XML and routes clicks
 * in onPreferenceTreeClick to number pickers, a color picker, the home-app chooser or outside
 * pages. Listener objects save the chosen values into the default shared preferences. Saving a
 * grid dimension sets shouldRestart, and onPause then ends the process so the launcher rereads the
 * settings. Lowering a grid value first asks whether to delete the desktop rows stored for screen
 * 0 (portrait keys) or screen 1 (landscape keys). Starting this activity with the "pickHome" extra
 * opens the home chooser at once and closes the activity after a valid app is saved.
 */
package sg.zalridor.quickdeskpro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.Calendar;

import sg.zalridor.internal.dialog.ColorPickerDialog;
import sg.zalridor.internal.dialog.NumberPickerDialog;

/**
 * A PreferenceActivity whose own state is the restart flag, the pick-home mode flag and cached
 * Preference references used for identity checks.
 */
public class HelixPreferences extends PreferenceActivity {

	/**
	 * Keys in the default shared preferences; findPreference looks them up, so each string must
	 * equal a key declared in the preferences XML resource.
	 */
	public static final String PORTRAIT_XCOLUMNS = "pref_key_portrait_xcolumns";
	public static final String PORTRAIT_YCOLUMNS = "pref_key_portrait_ycolumns";
	public static final String LANDSCAPE_XCOLUMNS = "pref_key_landscape_xcolumns";
	public static final String LANDSCAPE_YCOLUMNS = "pref_key_landscape_ycolumns";	
	public static final String PERSISTENTMODE = "pref_key_persistentmode";
	public static final String FIRST_RUN = "pref_key_helix_first_run";
	public static final String DEFAULT_HOME = "pref_key_helix_default_home";
	public static final String HOMEKEY_TIMING = "pref_key_homekey_timing";
	public static final String HOMEKEY_HACK = "pref_key_homekey_hack";
	public static final String HOMEKEY_SWAP = "pref_key_homekey_swap";
	public static final String LONGPRESS_TO_EDITMODE = "pref_key_longpress_to_editmode";
	public static final String SHOW_LONGPRESS_EDITMODE_DRAG = "pref_key_longpress_editmode_drag";
	public static final String OPAQUE_APPS_LIST = "pref_key_opaque_apps_list";
	public static final String OPAQUE_APPS_USER_LIST = "pref_key_opaque_apps_user_list";
	public static final String ORIENTATION_MODE = "pref_key_orientation_mode";
	public static final String BGCOLOR = "pref_key_bgcolor";
	public static final String DOUBLE_TAP_HOME = "pref_key_doubletaphome";
	public static final String ANIMATIONS_ITEMS = "pref_key_animations_items";
	public static final String ANIMATIONS_EASE_USE_FADE = "pref_key_use_fade";
	public static final String ANIMATIONS = "pref_key_animations";
	public static final String ANIMATIONS_EASE = "pref_key_animations_ease";
	public static final String ANIMATIONS_ITEMS_TIME = "pref_key_animations_items_time";
	public static final String ANIMATIONS_EASE_TIME = "pref_key_animations_ease_time";
	public static final String FASTSTARTUP = "pref_key_faststartup";
	public static final String WARNING_NOTIFICATIONS = "pref_key_warning_notifications";
	public static final String SHOW_NOTIFICATION_COUNTER = "pref_key_show_notification_counter";
	public static final String ALWAYS_SHOW_QUICKPANEL = "pref_key_always_show_quickpanel";
	public static final String AUTO_CLOSE_QUICKPANEL = "pref_key_auto_close_quickpanel";
	public static final String ENABLE_QUICKPANEL = "pref_key_enable_quickpanel";
	public static final String SHOW_RUNNING_BADGE = "pref_key_show_running_badge";
	public static final String SHOW_HOME_ICON = "pref_key_show_home_icon";
	
	private boolean shouldRestart = false; //If true, we should restart the Launcher when user pauses this activity
	/**
	 * Set only when the activity was started with the "pickHome" extra; onActivityResult then
	 * finishes the activity after a successful pick instead of leaving the settings screen open.
	 */
	private boolean justPickHome = false;
	/**
	 * Item id added in onCreateOptionsMenu and matched in onOptionsItemSelected.
	 */
	private static final int MENU_RESTORE_DEFAULTS = 1;
	private Preference pref_key_first_run;
	private Preference pref_key_default_home;
	private Preference pref_key_homekey_timing;
	private Preference pref_key_animations_items_time;
	private Preference pref_key_animations_ease_time;
	private Preference pref_key_bgcolor;

	private Preference pref_key_portrait_xcolumns, pref_key_portrait_ycolumns;
	private Preference pref_key_landscape_xcolumns, pref_key_landscape_ycolumns;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The hierarchy must be inflated before any findPreference call below, otherwise each
		// lookup returns null and no click would match.
		addPreferencesFromResource(R.xml.preferences);
		
		if (getIntent().getBooleanExtra("pickHome", false)) {
			justPickHome = true;
			// The chooser's result arrives only after onCreate has returned, so
			// pref_key_default_home is already assigned when onActivityResult uses its editor.
			pickHome();
		}
		
		/* Keep references to the preferences so that clicks on them
		 * can be recognised in onPreferenceTreeClick.
		 */
		pref_key_first_run = findPreference(FIRST_RUN);
		pref_key_default_home = findPreference(DEFAULT_HOME);
		pref_key_homekey_timing = findPreference(HOMEKEY_TIMING);
		pref_key_animations_items_time = findPreference(ANIMATIONS_ITEMS_TIME);
		pref_key_animations_ease_time = findPreference(ANIMATIONS_EASE_TIME);
		pref_key_bgcolor = findPreference(BGCOLOR);
		
		pref_key_portrait_xcolumns = findPreference(PORTRAIT_XCOLUMNS);
		pref_key_portrait_ycolumns = findPreference(PORTRAIT_YCOLUMNS);
		
		pref_key_landscape_xcolumns = findPreference(LANDSCAPE_XCOLUMNS);
		pref_key_landscape_ycolumns = findPreference(LANDSCAPE_YCOLUMNS);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Only the grid listeners set this flag, so timing, animation and color changes never
		// trigger a restart.
		if (shouldRestart) {
			// On API level 7 and below, an alarm one second ahead broadcasts an intent aimed at
			// the Launcher class, and restartPackage then stops this package. On newer levels the
			// process is simply killed, with no alarm scheduled.
			if (Build.VERSION.SDK_INT <= 7) {
				Intent intent = new Intent(this.getApplicationContext(), Launcher.class);
				// Request code 0 and no flags; the PendingIntent is handed to AlarmManager in the
				// next steps.
				PendingIntent sender = PendingIntent.getBroadcast(this.getApplicationContext(), 0, intent, 0);
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				// The current time plus one second, e.g. 12:00:00.500 becomes 12:00:01.500, gives
				// the package time to stop before the alarm fires.
				calendar.add(Calendar.SECOND, 1);
				AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
				ActivityManager acm = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				acm.restartPackage(this.getComponentName().getPackageName());
			}
			else {
				Process.killProcess(Process.myPid());
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Clearing first keeps repeated calls from adding a second copy of the restore item.
		menu.clear();
		menu.add(0, MENU_RESTORE_DEFAULTS, 0, R.string.restore_default);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unknown item ids return false so the menu event is not reported as consumed.
		boolean result = true;
		switch (item.getItemId()) {
		case MENU_RESTORE_DEFAULTS:
			restoreDefaultPreferences();
			break;
		default:
			result = false;
			break;
		}

		return result;
	}

	private void restoreDefaultPreferences() {
		// Removes every key, including the saved home app and first-run data, and commits
		// synchronously before the screen is rebuilt. shouldRestart is left unchanged, so onPause
		// restarts only if a grid value was saved earlier in this visit.
		PreferenceManager.getDefaultSharedPreferences(this).edit().clear().commit();
		// Dropping the old screen and re-inflating makes the widgets show their XML defaults
		// instead of the cleared values.
		setPreferenceScreen(null);
		addPreferencesFromResource(R.xml.preferences);
		finish();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Preferences are matched by object identity. The cached fields cover most keys; the rest
		// are looked up with findPreference on each click.
		if (preference == pref_key_default_home) {
			pickHome();
		} else if (preference == pref_key_first_run) {
			// Reopens the quick start screen on demand.
			Intent intent = new Intent(this.getApplicationContext(), QuickStartActivity.class);
			startActivity(intent);
		} else if (preference == pref_key_homekey_timing) {
			/*
			 * A custom mNumberPickerDialog that works with SharedPreference
			 */
			new NumberPickerDialog(
					this, 
					mHomeKeyTimingListener,
					preference.getSharedPreferences()
						.getInt(
							HOMEKEY_TIMING,
							DashboardHandler.TIME_ALLOWED 
					),
					0, 
					1000,
					R.string.pref_title_homekey_timing,
					R.string.pref_summary_homekey_timing_short
			).show();
		} else if (preference == findPreference("pref_key_motorola_fix")) {
			// Opens a market search for one package by name.
			Intent homeSmackIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pname:com.teslacoilsw.homesmack"));
			startActivity(homeSmackIntent);
		} else if (preference == pref_key_animations_items_time) {
			/*
			 * A custom mNumberPickerDialog that works with SharedPreference
			 */
			new NumberPickerDialog(
				this,
				mAnimationsItemsTimeListener,
				preference.getSharedPreferences()
					.getInt(
						ANIMATIONS_ITEMS_TIME,
						Launcher.DEFAULT_ANIMATIONS_ITEMS_TIME
					),
				0,
				10000,
				R.string.pref_title_animations_items_time,
				R.string.pref_summary_animations_items_time
			).show();
		} else if (preference == pref_key_animations_ease_time) {
			// Same pattern as the item-time picker: the current value, or the Launcher default
			// when none is stored, is offered in a range of 0 to 10000.
			new NumberPickerDialog(
					this, 
					mAnimationsEaseTimeListener,
					preference.getSharedPreferences()
						.getInt(
							ANIMATIONS_EASE_TIME,
							Launcher.DEFAULT_ANIMATIONS_EASE_TIME
						),
					0,
					10000,
					R.string.pref_title_animations_ease_time,
					R.string.pref_summary_animations_ease_time
			).show();
		} else if (preference == pref_key_bgcolor) {
			// The dialog receives the stored color, or Launcher.DEFAULT_BGCOLOR when none is
			// saved, and mBgcolorListener writes the choice back.
			new ColorPickerDialog(
					this, 
					mBgcolorListener,
					pref_key_bgcolor
						.getSharedPreferences()
						.getInt(
							BGCOLOR,
							Launcher.DEFAULT_BGCOLOR
						),
					R.string.pref_title_bgcolor,
					R.string.pref_summary_bgcolor_accept,
					R.string.pref_summary_bgcolor_alpha
			).show();
		} else if (preference == pref_key_portrait_xcolumns) {
			// Grid pickers are limited to 2 through 12. The chosen value goes to
			// mPortraitXColumnsListener, which may warn before saving.
			new NumberPickerDialog(
					this, 
					mPortraitXColumnsListener,
					preference.getSharedPreferences().getInt(
							HelixPreferences.PORTRAIT_XCOLUMNS, 
							Launcher.DEFAULT_PORTRAIT_XCOLUMNS
					),
					2,
					12,
					R.string.pref_title_portrait_xcolumns,
					R.string.pref_title_portrait_xcolumns
			).show();
		} else if (preference == pref_key_portrait_ycolumns) {
			// Same as the portrait X picker, but for PORTRAIT_YCOLUMNS.
			new NumberPickerDialog(
					this, 
					mPortraitYColumnsListener,
					preference.getSharedPreferences().getInt(
							HelixPreferences.PORTRAIT_YCOLUMNS, 
							Launcher.DEFAULT_PORTRAIT_YCOLUMNS
					),
					2,
					12,
					R.string.pref_title_portrait_ycolumns,
					R.string.pref_title_portrait_ycolumns
			).show();
		} else if (preference == pref_key_landscape_xcolumns) {
			// Same picker pattern for LANDSCAPE_XCOLUMNS; its listener clears screen 1 rather than
			// screen 0.
			new NumberPickerDialog(
					this, 
					mLandscapeXColumnsListener,
					preference.getSharedPreferences().getInt(
							HelixPreferences.LANDSCAPE_XCOLUMNS, 
							Launcher.DEFAULT_LANDSCAPE_XCOLUMNS
					),
					2,
					12,
					R.string.pref_title_landscape_xcolumns,
					R.string.pref_title_landscape_xcolumns
			).show();
		} else if (preference == pref_key_landscape_ycolumns) {
			// Same picker pattern for LANDSCAPE_YCOLUMNS.
			new NumberPickerDialog(
					this, 
					mLandscapeYColumnsListener,
					preference.getSharedPreferences().getInt(
							HelixPreferences.LANDSCAPE_YCOLUMNS, 
							Launcher.DEFAULT_LANDSCAPE_YCOLUMNS
					),
					2,
					12,
					R.string.pref_title_landscape_ycolumns,
					R.string.pref_title_landscape_ycolumns
			).show();
		} else if (preference == findPreference("pref_key_author")) {			
			// Each of the next branches opens a web page through ACTION_VIEW, so whichever app
			// handles http links takes over.
			Intent viewIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://blog.author.example")
			);			
			startActivity(viewIntent);
		} else if (preference == findPreference("pref_key_donate")){
			Intent viewIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://project.author.example/donate.php")
			);
			startActivity(viewIntent);
			
		} else if (preference == findPreference("pref_key_help")) {
			Intent viewIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://blog.author.example/quickdesk/quickdesk-helpfaq/")
			);
			startActivity(viewIntent);
		} else if (preference == findPreference("pref_key_changelog")) {
			Intent viewIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://blog.author.example/quickdesk/quickdesk-changelog/")
			);
			startActivity(viewIntent);
		}
		// Reached after every branch, so the base class still handles clicks such as checkbox
		// toggles and nested screens.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	/* 
	 * Lets the user pick an application which has the MAIN action and HOME category.
	 * The chosen one is handled in onActivityResult.
	 */
	public void pickHome() {
	    // Describes activities that accept MAIN with the HOME category; ACTION_PICK_ACTIVITY shows
	    // them as a list and returns the chosen one.
	    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	    mainIntent.addCategory(Intent.CATEGORY_HOME);
	    
	    Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
	    pickIntent.putExtra(Intent.EXTRA_INTENT, mainIntent);
	    // Request code 1 is the only case onActivityResult handles.
	    startActivityForResult(pickIntent, 1);
	    
	    // The toast appears over the chooser as soon as it opens, not after a choice is made.
	    Toast t = Toast.makeText(this, R.string.info_no_home, Toast.LENGTH_SHORT);
	    t.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // A cancelled chooser changes nothing; in pick-home mode the settings screen then stays
	    // open.
	    if (resultCode == Activity.RESULT_OK) {
	        switch (requestCode) {
	        case 1: {
	        ApplicationInfo appInfo = Launcher.infoFromApplicationIntent(getApplicationContext(), data); //Only needs to know the Intent so we can get the name if need be
            Intent i = appInfo.intent;
            // Choosing this app shows an error and reopens the chooser, which repeats until
            // another app is chosen or the user cancels.
            if (!i.getComponent().getPackageName().equals("sg.zalridor.quickdeskpro")) { //Save only if it's not us.
                //We remove the LAUNCHER_CATEGORY and change it to HOME_CATEGORY so it can be launched
                i.removeCategory(Intent.CATEGORY_LAUNCHER);
                // Swapping the category makes the stored intent target the app's home entry
                // instead of its launcher entry.
                i.addCategory(Intent.CATEGORY_HOME);
                
                Editor editor = pref_key_default_home.getEditor();
                // The intent is saved as a URI string, the only form a string preference can hold.
                editor.putString(DEFAULT_HOME, i.toUri(0));
                editor.commit();
                
	            // The toast names the chosen app by its title, followed by a localized suffix.
	            Toast t = Toast.makeText(this, appInfo.title+" "+getResources().getString(R.string.selected_launcher), Toast.LENGTH_LONG);
	            t.show();

	            if (justPickHome) {
	            	finish();
	            }
            }
            else {
	            Toast t = Toast.makeText(this, R.string.error_not_quickdesk, Toast.LENGTH_SHORT);
	            t.show();
	            pickHome();
            }
            break; }
	        default:
	            break;
	        }
	    }
	}
	
	/**
	 * Writes the picked value as an int under HOMEKEY_TIMING. Like the two animation listeners
	 * below, it does not set shouldRestart.
	 */
	NumberPickerDialog.OnNumberSetListener mHomeKeyTimingListener = new NumberPickerDialog.OnNumberSetListener() {
		public void onNumberSet(int time) {
			Editor editor = pref_key_homekey_timing.getEditor();
			editor.putInt(HOMEKEY_TIMING, time);
			editor.commit();
		};
	};
	
	NumberPickerDialog.OnNumberSetListener mAnimationsItemsTimeListener = new NumberPickerDialog.OnNumberSetListener() {
		public void onNumberSet(int time) {
			Editor editor = pref_key_animations_items_time.getEditor();
			editor.putInt(ANIMATIONS_ITEMS_TIME, time);
			editor.commit();
		};
	};
	
	NumberPickerDialog.OnNumberSetListener mAnimationsEaseTimeListener = new NumberPickerDialog.OnNumberSetListener() {
		public void onNumberSet(int time) {
			Editor editor = pref_key_animations_ease_time.getEditor();
			editor.putInt(ANIMATIONS_EASE_TIME, time);
			editor.commit();
		};
	};
	
	/**
	 * Called with the color chosen in ColorPickerDialog; the value is committed immediately.
	 */
	ColorPickerDialog.OnColorChangedListener mBgcolorListener = new ColorPickerDialog.OnColorChangedListener() {
		public void colorChanged(int color) {
			Editor editor = pref_key_bgcolor.getEditor();
			editor.putInt(BGCOLOR, color); //Save the color, alpha channel and all
			editor.commit();
		}
	};
	
	NumberPickerDialog.OnNumberSetListener mPortraitXColumnsListener = new NumberPickerDialog.OnNumberSetListener() {
		// Set to false while the warning waits for an answer: then only its Yes button saves. It is
		// read before saving and reset to true after every call.
		boolean cont = true;
		
		@Override
		public void onNumberSet(int columns) {
			//If the new columns are lesser, offer to clear the desktop items of this screen.
			if (pref_key_portrait_xcolumns
				.getSharedPreferences()
				.getInt(
					HelixPreferences.PORTRAIT_XCOLUMNS, 
					Launcher.DEFAULT_PORTRAIT_XCOLUMNS
				) > columns) {
				// Example: stored value 5, picked 4, so 5 > 4 and the warning opens. Picking 5 or
				// 6 skips it and saves at once. The Yes button deletes the rows, saves and
				// requests a restart; No dismisses without saving anything.
				new AlertDialog.Builder(HelixPreferences.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.pref_warn_title_rows_and_columns)
					.setMessage(R.string.pref_warn_summary_rows_and_columns)
					.setPositiveButton(R.string.yes, 
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									HelixDBHelper helper = new HelixDBHelper(getApplicationContext());
									SQLiteDatabase db = helper.getWritableDatabase();
									// Deletes every favorites row whose screen column is 0 so no
									// item is left outside the smaller grid; the value is saved
									// only after the delete.
									db.execSQL("DELETE FROM favorites WHERE screen = 0");
									db.close();
									pref_key_portrait_xcolumns.getEditor().putInt(PORTRAIT_XCOLUMNS, columns).commit();
									shouldRestart = true;
								}
							}
					)
					.setNegativeButton(R.string.no, null)
					.show();
				cont = false;
			}
			
			if (cont) {
				Editor editor = pref_key_portrait_xcolumns.getEditor();
				editor.putInt(PORTRAIT_XCOLUMNS, columns);
				editor.commit();
				
				shouldRestart = true;
			}
			// Reset after each call, so the next pick starts out allowing a direct save.
			cont = true;
		}
	};
	
	/**
	 * Identical flow to the portrait X listener, applied to PORTRAIT_YCOLUMNS; a smaller value
	 * also clears screen 0.
	 */
	NumberPickerDialog.OnNumberSetListener mPortraitYColumnsListener = new NumberPickerDialog.OnNumberSetListener() {
		boolean cont = true;
		
		@Override
		public void onNumberSet(int columns) {
			//If the new columns are lesser, offer to clear the desktop items of this screen.
			if (pref_key_portrait_ycolumns
					.getSharedPreferences()
					.getInt(
						HelixPreferences.PORTRAIT_YCOLUMNS, 
						Launcher.DEFAULT_PORTRAIT_YCOLUMNS
					) > columns) {
				new AlertDialog.Builder(HelixPreferences.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.pref_warn_title_rows_and_columns)
					.setMessage(R.string.pref_warn_summary_rows_and_columns)
					.setPositiveButton(R.string.yes, 
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									HelixDBHelper helper = new HelixDBHelper(getApplicationContext());
									SQLiteDatabase db = helper.getWritableDatabase();
									// Shares the screen-0 delete with the portrait X listener, so
									// lowering either portrait dimension removes the same rows.
									db.execSQL("DELETE FROM favorites WHERE screen = 0");
									db.close();
									pref_key_portrait_ycolumns.getEditor().putInt(PORTRAIT_YCOLUMNS, columns).commit();
									shouldRestart = true;
								}
							}
					)
					.setNegativeButton(R.string.no, null)
					.show();
				cont = false;
			}
			
			if (cont) {
				Editor editor = pref_key_portrait_ycolumns.getEditor();
				editor.putInt(PORTRAIT_YCOLUMNS, columns);
				editor.commit();
				
				shouldRestart = true;
			}
			cont = true;
		}
	};
	
	/**
	 * Landscape counterpart of the portrait X listener; a smaller value clears the favorites rows
	 * of screen 1.
	 */
	NumberPickerDialog.OnNumberSetListener mLandscapeXColumnsListener = new NumberPickerDialog.OnNumberSetListener() {
		boolean cont = true;
		
		@Override
		public void onNumberSet(int columns) {
			//If the new columns are lesser, offer to clear the desktop items of this screen.
			if (pref_key_landscape_xcolumns
				.getSharedPreferences()
				.getInt(
					HelixPreferences.LANDSCAPE_XCOLUMNS, 
					Launcher.DEFAULT_LANDSCAPE_XCOLUMNS
				) > columns) {
				new AlertDialog.Builder(HelixPreferences.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.pref_warn_title_rows_and_columns)
					.setMessage(R.string.pref_warn_summary_rows_and_columns)
					.setPositiveButton(R.string.yes, 
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									HelixDBHelper helper = new HelixDBHelper(getApplicationContext());
									SQLiteDatabase db = helper.getWritableDatabase();
									// Landscape keys clear screen 1, leaving the portrait rows on
									// screen 0 untouched.
									db.execSQL("DELETE FROM favorites WHERE screen = 1");
									db.close();
									pref_key_landscape_xcolumns.getEditor().putInt(LANDSCAPE_XCOLUMNS, columns).commit();
									shouldRestart = true;
								}
							}
					)
					.setNegativeButton(R.string.no, null)
					.show();
				cont = false;
			}
			
			if (cont) {
				Editor editor = pref_key_landscape_xcolumns.getEditor();
				editor.putInt(LANDSCAPE_XCOLUMNS, columns);
				editor.commit();
				
				shouldRestart = true;
			}
			cont = true;
		}
	};
	
	/**
	 * Same flow for LANDSCAPE_YCOLUMNS, sharing the screen-1 delete with the landscape X listener.
	 */
	NumberPickerDialog.OnNumberSetListener mLandscapeYColumnsListener = new NumberPickerDialog.OnNumberSetListener() {
		boolean cont = true;
		
		@Override
		public void onNumberSet(int columns) {
			//If the new columns are lesser, offer to clear the desktop items of this screen.
			if (pref_key_landscape_ycolumns
					.getSharedPreferences()
					.getInt(
						HelixPreferences.LANDSCAPE_YCOLUMNS, 
						Launcher.DEFAULT_LANDSCAPE_YCOLUMNS
					) > columns) {
				new AlertDialog.Builder(HelixPreferences.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.pref_warn_title_rows_and_columns)
					.setMessage(R.string.pref_warn_summary_rows_and_columns)
					.setPositiveButton(R.string.yes, 
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									HelixDBHelper helper = new HelixDBHelper(getApplicationContext());
									SQLiteDatabase db = helper.getWritableDatabase();
									db.execSQL("DELETE FROM favorites WHERE screen = 1");
									db.close();
									pref_key_landscape_ycolumns.getEditor().putInt(LANDSCAPE_YCOLUMNS, columns).commit();
									shouldRestart = true;
								}
							}
					)
					.setNegativeButton(R.string.no, null)
					.show();
				cont = false;
			}
			
			if (cont) {
				Editor editor = pref_key_landscape_ycolumns.getEditor();
				editor.putInt(LANDSCAPE_YCOLUMNS, columns);
				editor.commit();
				
				shouldRestart = true;
			}
			// As in the other grid listeners, the flag returns to true whether the value was
			// saved, deferred to the dialog, or the dialog is still open.
			cont = true;
		}
	};
}
