/*
 * Tests the settings activity: its default entries and picking a favourite home through the
 * activity chooser. It also covers restoring defaults from the menu, entries that start other
 * activities, and number pickers that store a value only on Set. Grid-size pickers must warn and
 * clear a screen's favourites when a value shrinks, and the background color picker must store
 * only an accepted color. Helpers click list entries as the user does, find views by type inside a
 * dialog, and press the latest dialog's positive button. Results are read back from the default
 * shared preferences and the favorites table.
 */
package sg.zalridor.quickdeskpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import sg.zalridor.internal.dialog.ColorPickerDialog;
import sg.zalridor.internal.dialog.NumberPickerDialog;

@RunWith(RobolectricTestRunner.class)
public class HelixPreferencesTest {
	private static final ComponentName OTHER_HOME = new ComponentName("com.example.home", "com.example.home.Home");

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addActivityIfNotPresent(OTHER_HOME).nonLocalizedLabel = "Other Home";
	}

	private static HelixPreferences start(Intent intent) {
		// Every start sets ACTION_MAIN on the given intent.
		return Robolectric.buildActivity(HelixPreferences.class, intent.setAction(Intent.ACTION_MAIN)).setup().get();
	}

	/** Clicks the entry in the list, as the user does. */
	private static void click(HelixPreferences activity, String key) {
		// The root adapter flattens the whole preference screen, so an item's position matches its
		// list row; a missing key fails the test.
		ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
				activity.getListView().performItemClick(null, i, 0);
				return;
			}
		}
		throw new AssertionError("no entry " + key);
	}

	/**
	 * Walks the tree depth first with the root before its children, so matches come back in layout
	 * order.
	 */
	private static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/**
	 * Fails unless the click opened a NumberPickerDialog, then returns its first picker.
	 */
	private static NumberPicker openPicker(HelixPreferences activity, String key) {
		click(activity, key);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof NumberPickerDialog);
		return views(dialog.getWindow().getDecorView(), NumberPicker.class).get(0);
	}

	/** Presses the positive button of the latest dialog: Set, or the warning's Yes. */
	private static void pressPositive() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the posted work after the click, such as a warning dialog that follows Set.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startsWithItsEntries() {
		HelixPreferences activity = start(new Intent());
		CheckBoxPreference swap = (CheckBoxPreference) activity.findPreference(HelixPreferences.HOMEKEY_SWAP);
		assertFalse(swap.isChecked());
		assertTrue(((CheckBoxPreference) activity.findPreference(HelixPreferences.HOMEKEY_HACK)).isChecked());
		assertEquals("Home key timing", activity.findPreference(HelixPreferences.HOMEKEY_TIMING).getTitle().toString());
	}

	@Test
	public void pickedHomeIsStoredAndClosesWhenOpenedToPick() throws Exception {
		// The pickHome extra opens the activity chooser at once with request code 1 and a prompt
		// toast.
		HelixPreferences activity = start(new Intent().putExtra("pickHome", true));
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK_ACTIVITY, chooser.intent.getAction());
		assertEquals(1, chooser.requestCode);
		assertEquals("Choose your favourite home screen.", ShadowToast.getTextOfLatestToast());

		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setComponent(OTHER_HOME));

		// The stored URI must carry CATEGORY_HOME and not CATEGORY_LAUNCHER, and the activity must
		// close because it was opened to pick.
		Intent home = Intent.parseUri(prefs.getString(HelixPreferences.DEFAULT_HOME, ""), 0);
		assertEquals(OTHER_HOME, home.getComponent());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(home.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals("Other Home is now your favourite home.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pickingThisAppOrCancellingStoresNothing() {
		HelixPreferences activity = start(new Intent());
		click(activity, HelixPreferences.DEFAULT_HOME);
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;

		// Picking this app's own handler shows the error toast and reopens the chooser.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setComponent(new ComponentName(activity, DashboardHandler.class)));
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.error_not_quickdesk)));
		assertEquals(Intent.ACTION_PICK_ACTIVITY, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

		// A cancelled pick stores nothing, and the activity stays open because it was not opened
		// to pick.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertFalse(prefs.contains(HelixPreferences.DEFAULT_HOME));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void restoreDefaultsClearsSettingsAndCloses() {
		prefs.edit().putInt(HelixPreferences.HOMEKEY_TIMING, 500).putBoolean(HelixPreferences.HOMEKEY_SWAP, true).commit();
		HelixPreferences activity = start(new Intent());
		// Menu item 1 restores defaults. Timing is removed, while swap reads false even with a
		// default of true, so swap is written as false rather than removed.
		assertTrue(shadowOf(activity).clickMenuItem(1));
		assertFalse(prefs.contains(HelixPreferences.HOMEKEY_TIMING));
		assertFalse(prefs.getBoolean(HelixPreferences.HOMEKEY_SWAP, true));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void quickStartAndLinkEntriesStartTheirActivities() {
		HelixPreferences activity = start(new Intent());
		click(activity, HelixPreferences.FIRST_RUN);
		assertEquals(QuickStartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Each key must open ACTION_VIEW with exactly the paired data string.
		String[][] links = {
				{"pref_key_author", "http://blog.author.example"},
				{"pref_key_donate", "http://project.author.example/donate.php"},
				{"pref_key_help", "http://blog.author.example/quickdesk/quickdesk-helpfaq/"},
				{"pref_key_changelog", "http://blog.author.example/quickdesk/quickdesk-changelog/"},
				{"pref_key_motorola_fix", "market://search?q=pname:com.teslacoilsw.homesmack"}};
		for (String[] link : links) {
			click(activity, link[0]);
			Intent view = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(link[1], view.getDataString());
		}
	}

	@Test
	public void numberPickerStoresTheNumberOnlyOnSet() {
		HelixPreferences activity = start(new Intent());
		NumberPicker picker = openPicker(activity, HelixPreferences.HOMEKEY_TIMING);
		// With nothing stored, the timing picker starts at DashboardHandler.TIME_ALLOWED within
		// 0..1000.
		assertEquals(DashboardHandler.TIME_ALLOWED, picker.getValue());
		assertEquals(0, picker.getMinValue());
		assertEquals(1000, picker.getMaxValue());
		picker.setValue(450);
		// Moving the picker stores nothing; only Set does.
		assertFalse(prefs.contains(HelixPreferences.HOMEKEY_TIMING));
		pressPositive();
		assertEquals(450, prefs.getInt(HelixPreferences.HOMEKEY_TIMING, 0));

		picker = openPicker(activity, HelixPreferences.ANIMATIONS_EASE_TIME);
		assertEquals(Launcher.DEFAULT_ANIMATIONS_EASE_TIME, picker.getValue());
		// The ease-time picker reaches up to 10000.
		assertEquals(10000, picker.getMaxValue());
		picker.setValue(2500);
		pressPositive();
		assertEquals(2500, prefs.getInt(HelixPreferences.ANIMATIONS_EASE_TIME, 0));
	}

	private static int favoritesOnScreen(SQLiteDatabase db, int screen) {
		// The screen number is passed as a bound string argument, and the cursor holds one count
		// row.
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM favorites WHERE screen = ?", new String[] {String.valueOf(screen)});
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		return count;
	}

	@Test
	public void fewerColumnsClearsThatScreenAndEndsTheProcessOnPause() {
		// The helper opens the same launcher.db that the activity writes to.
		SQLiteDatabase db = new HelixDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// Two favourites go on screen 0 and one on screen 1, so clearing can be checked per
		// screen.
		db.execSQL("INSERT INTO favorites (screen) VALUES (0), (0), (1)");
		prefs.edit().putInt(HelixPreferences.PORTRAIT_XCOLUMNS, 5).commit();
		ActivityController<HelixPreferences> controller = Robolectric.buildActivity(HelixPreferences.class).setup();

		NumberPicker picker = openPicker(controller.get(), HelixPreferences.PORTRAIT_XCOLUMNS);
		// Column pickers span 2..12 and start from the stored 5.
		assertEquals(2, picker.getMinValue());
		assertEquals(12, picker.getMaxValue());
		assertEquals(5, picker.getValue());
		picker.setValue(4);
		// Going from 5 to 4 shrinks the grid, so Set shows a warning instead of storing; the
		// second press answers Yes.
		pressPositive();
		assertFalse(ShadowDialog.getLatestDialog() instanceof NumberPickerDialog);
		pressPositive();

		db = new HelixDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		// Yes empties screen 0, keeps screen 1 and stores 4.
		assertEquals(0, favoritesOnScreen(db, 0));
		assertEquals(1, favoritesOnScreen(db, 1));
		assertEquals(4, prefs.getInt(HelixPreferences.PORTRAIT_XCOLUMNS, 0));
		// The process must survive until the activity pauses, and then be killed.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		controller.pause();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void fewerGridSizeAnsweredNoIsNotStoredAndTheNextPickIs() {
		SQLiteDatabase db = new HelixDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.execSQL("INSERT INTO favorites (screen) VALUES (0), (1)");
		String[] keys = {HelixPreferences.PORTRAIT_XCOLUMNS, HelixPreferences.PORTRAIT_YCOLUMNS,
				HelixPreferences.LANDSCAPE_XCOLUMNS, HelixPreferences.LANDSCAPE_YCOLUMNS};
		for (String key : keys) prefs.edit().putInt(key, 5).commit();
		HelixPreferences activity = start(new Intent());

		for (String key : keys) {
			NumberPicker picker = openPicker(activity, key);
			picker.setValue(4);
			pressPositive();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(key, 5, prefs.getInt(key, 0));

			picker = openPicker(activity, key);
			picker.setValue(6);
			pressPositive();
			assertEquals(key, 6, prefs.getInt(key, 0));
		}
		db = new HelixDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		// No answer or growth may remove favourites, so one remains on each screen.
		assertEquals(1, favoritesOnScreen(db, 0));
		assertEquals(1, favoritesOnScreen(db, 1));
	}

	@Test
	public void landscapeRowsWarnOnlyWhenFewerAndClearScreenOne() {
		SQLiteDatabase db = new HelixDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.execSQL("INSERT INTO favorites (screen) VALUES (0), (1)");
		HelixPreferences activity = start(new Intent());

		NumberPicker picker = openPicker(activity, HelixPreferences.LANDSCAPE_YCOLUMNS);
		// Growing landscape rows above the default shows no warning; the latest dialog is still
		// the picker.
		picker.setValue(Launcher.DEFAULT_LANDSCAPE_YCOLUMNS + 1);
		pressPositive();
		assertTrue(ShadowDialog.getLatestDialog() instanceof NumberPickerDialog);

		picker = openPicker(activity, HelixPreferences.LANDSCAPE_YCOLUMNS);
		// Going back from 4 to 3 shrinks the rows, so a warning follows and the second press
		// answers Yes.
		picker.setValue(Launcher.DEFAULT_LANDSCAPE_YCOLUMNS);
		pressPositive();
		pressPositive();
		db = new HelixDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		// Landscape rows are expected to clear screen 1 and leave screen 0.
		assertEquals(1, favoritesOnScreen(db, 0));
		assertEquals(0, favoritesOnScreen(db, 1));
	}

	@Test
	public void colorPickerStoresTheAcceptedColorOnly() {
		// Stores alpha 0x80, red 0x11, green 0x22 and blue 0x33.
		prefs.edit().putInt(HelixPreferences.BGCOLOR, 0x80112233).commit();
		HelixPreferences activity = start(new Intent());

		click(activity, HelixPreferences.BGCOLOR);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ColorPickerDialog);
		List<SeekBar> bars = views(dialog.getWindow().getDecorView(), SeekBar.class);
		// In layout order bar 0 is red and bar 3 is alpha, seeded 0x11 and 0x80.
		assertEquals(0x11, bars.get(0).getProgress());
		assertEquals(0x80, bars.get(3).getProgress());
		bars.get(0).setProgress(0xff);
		bars.get(3).setProgress(0x40);
		// Dismissing without tapping the preview must leave the stored color unchanged.
		dialog.dismiss();
		assertEquals(0x80112233, prefs.getInt(HelixPreferences.BGCOLOR, 0));

		click(activity, HelixPreferences.BGCOLOR);
		ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		bars = views(picker.getWindow().getDecorView(), SeekBar.class);
		bars.get(0).setProgress(0xff);
		bars.get(3).setProgress(0x40);
		// The preview is the first view in the tree with a click listener.
		View preview = views(picker.getWindow().getDecorView(), View.class).stream()
				.filter(View::hasOnClickListeners).findFirst().get();
		preview.performClick();
		// Red moved to 0xff and alpha to 0x40 while green and blue stayed, giving 0x40ff2233, and
		// the tap closes the dialog.
		assertEquals(0x40ff2233, prefs.getInt(HelixPreferences.BGCOLOR, 0));
		assertFalse(picker.isShowing());
	}
}
