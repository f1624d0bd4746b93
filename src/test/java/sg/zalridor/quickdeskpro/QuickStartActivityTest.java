/*
 * Drives QuickStartActivity under Robolectric by clicking its left and right buttons across the
 * seven-page flipper. It checks the button labels, whether the activity finishes, whether it
 * starts HelixPreferences with pickHome, and that FIRST_RUN gets cleared. Both tests use the
 * default shared preferences, so a flag written by one start is seen by the next start in the same
 * test.
 */
package sg.zalridor.quickdeskpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickStartActivityTest {

	/**
	 * Tests read FIRST_RUN with a default of true, so reading false proves the activity wrote it.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	private static QuickStartActivity start() {
		// setup() runs the lifecycle through resume, so views exist before any click.
		return Robolectric.buildActivity(QuickStartActivity.class).setup().get();
	}

	private static String text(QuickStartActivity activity, int id) {
		return ((Button) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void walksThePagesAndHandsOverToSettingsOnFirstRunOnly() {
		QuickStartActivity activity = start();
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.quickstart_viewflipper);
		Button right = (Button) activity.findViewById(R.id.btnRight);
		assertEquals(7, flipper.getChildCount());
		assertEquals("Close", text(activity, R.id.btnLeft));

		// Six clicks move from page 0 to the last page, index 6.
		for (int i = 0; i < 6; i++) right.performClick();
		assertEquals(6, flipper.getDisplayedChild());
		assertEquals("Preferences", text(activity, R.id.btnRight));
		assertEquals("Previous", text(activity, R.id.btnLeft));
		activity.findViewById(R.id.btnLeft).performClick();
		assertEquals(5, flipper.getDisplayedChild());
		assertEquals("Next", text(activity, R.id.btnRight));
		// The first click returns to page 6, and the second, on Preferences, ends the first-run
		// guide.
		right.performClick();
		right.performClick();

		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(HelixPreferences.class.getName(), settings.getComponent().getClassName());
		assertTrue(settings.getBooleanExtra("pickHome", false));
		assertTrue(activity.isFinishing());
		assertFalse(prefs.getBoolean(HelixPreferences.FIRST_RUN, true));

		activity = start();
		right = (Button) activity.findViewById(R.id.btnRight);
		// Seven clicks step past the last page, and with FIRST_RUN already false the guide
		// finishes without opening settings.
		for (int i = 0; i < 7; i++) right.performClick();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void closeOnTheFirstPageEndsTheGuide() {
		QuickStartActivity activity = start();
		activity.findViewById(R.id.btnLeft).performClick();
		assertTrue(activity.isFinishing());
		assertFalse(prefs.getBoolean(HelixPreferences.FIRST_RUN, true));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
