package sg.zalridor.quickdeskpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.preference.CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelixPreferencesTest {

	@Test
	public void startsWithItsEntries() {
		HelixPreferences activity = Robolectric.buildActivity(HelixPreferences.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		CheckBoxPreference swap = (CheckBoxPreference) activity.findPreference(HelixPreferences.HOMEKEY_SWAP);
		assertFalse(swap.isChecked());
		assertEquals("Home key timing", activity.findPreference(HelixPreferences.HOMEKEY_TIMING).getTitle().toString());
	}
}
