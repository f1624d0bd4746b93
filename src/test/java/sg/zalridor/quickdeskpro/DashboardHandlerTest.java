/*
 * Tests the home-key handler activity. One press waits for the stored timing and then opens the
 * favourite home. A second press within the timing opens the dashboard instead, and a late second
 * press only closes. Swap mode reverses the two presses, and with no favourite stored the
 * dashboard opens. Setup registers a favourite home activity with a HOME filter, then stores its
 * intent URI and a 1000 ms timing in the default shared preferences.
 */
package sg.zalridor.quickdeskpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DashboardHandlerTest {
	private static final ComponentName FAVOURITE = new ComponentName("com.example.home", "com.example.home.Home");
	private static final int TIMING = 1000;

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Like a device, starting an activity that nothing provides fails.
		shadowOf(app).checkActivities(true);
		// The favourite must be registered with a matching filter, or the checked start would
		// fail.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(FAVOURITE);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(FAVOURITE, filter);
		Intent favourite = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setComponent(FAVOURITE);
		// The favourite is stored as a toUri(0) string, and the timing is stored in milliseconds.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(HelixPreferences.DEFAULT_HOME, favourite.toUri(0))
				.putInt(HelixPreferences.HOMEKEY_TIMING, TIMING).commit();
	}

	private static Intent homeKey() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
	}

	private ActivityController<DashboardHandler> press() {
		return Robolectric.buildActivity(DashboardHandler.class, homeKey()).setup();
	}

	private void letTheTimingPass() throws InterruptedException {
		// Sleeps in real time, 300 ms past the 1000 ms timing, and then runs whatever the main
		// looper has due.
		Thread.sleep(TIMING + 300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent next() {
		// Each call takes the next start from the shadow's queue; null means no other activity was
		// started.
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Marks each given component as both the base and the top of a running task, so swap mode can
	 * tell whether the favourite is running.
	 */
	private void setRunningTasks(ComponentName... bases) {
		ActivityManager.RunningTaskInfo[] tasks = new ActivityManager.RunningTaskInfo[bases.length];
		for (int i = 0; i < bases.length; i++) {
			tasks[i] = new ActivityManager.RunningTaskInfo();
			tasks[i].baseActivity = tasks[i].topActivity = bases[i];
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(tasks));
	}

	@Test
	public void onePressOpensTheFavouriteHomeOnceTheTimingPasses() throws Exception {
		ActivityController<DashboardHandler> controller = press();
		// The first press must start nothing at once; the action waits for the timing.
		assertNull(next());
		letTheTimingPass();
		Intent started = next();
		assertEquals(FAVOURITE, started.getComponent());
		// The favourite home must be started with FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, and only
		// once.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) != 0);
		assertNull(next());
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void secondPressWithinTheTimingOpensTheDashboard() throws Exception {
		ActivityController<DashboardHandler> controller = press();
		// newIntent delivers the second home-key press to the same handler instance.
		controller.newIntent(homeKey());
		Intent started = next();
		assertEquals(Launcher.class.getName(), started.getComponent().getClassName());
		// The test expects no enter animation resource for the dashboard start.
		assertEquals(0, shadowOf(controller.get()).getPendingTransitionEnterAnimationResourceId());
		assertTrue(controller.get().isFinishing());
		// After the timing passes nothing more starts, so the second press must cancel the pending
		// first-press action.
		letTheTimingPass();
		assertNull(next());
	}

	@Test
	public void lateSecondPressOnlyCloses() throws Exception {
		ActivityController<DashboardHandler> controller = press();
		// The second press comes after the timing without the looper being run; the test expects
		// it only to finish and to start nothing.
		Thread.sleep(TIMING + 300);
		controller.newIntent(homeKey());
		assertTrue(controller.get().isFinishing());
		assertNull(next());
	}

	@Test
	public void swapModeReversesThePressesAndStartsAStoppedFavouriteFirst() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(HelixPreferences.HOMEKEY_SWAP, true).commit();
		// The favourite is running here, so one press opens the dashboard after the timing and a
		// double press opens the favourite.
		setRunningTasks(FAVOURITE);
		press();
		assertNull(next());
		letTheTimingPass();
		assertEquals(Launcher.class.getName(), next().getComponent().getClassName());

		press().newIntent(homeKey());
		assertEquals(FAVOURITE, next().getComponent());

		// Once the favourite is not among the running tasks, the first press must start it at once
		// and finish.
		setRunningTasks(new ComponentName("com.example.other", "com.example.other.Main"));
		ActivityController<DashboardHandler> controller = press();
		assertEquals(FAVOURITE, next().getComponent());
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void noFavouriteOpensTheDashboard() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove(HelixPreferences.DEFAULT_HOME).commit();
		press();
		letTheTimingPass();
		assertEquals(Launcher.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void favouriteIsStartedTwiceAfterAnotherHome() throws Exception {
		// Recent tasks list this handler first and a different home second; the test expects the
		// favourite to be started twice after the timing.
		ActivityManager.RecentTaskInfo current = new ActivityManager.RecentTaskInfo();
		current.baseIntent = homeKey().setComponent(new ComponentName(app, DashboardHandler.class));
		ActivityManager.RecentTaskInfo previous = new ActivityManager.RecentTaskInfo();
		previous.baseIntent = homeKey().setComponent(new ComponentName("com.example.other", "com.example.other.Home"));
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(Arrays.asList(current, previous));
		press();
		letTheTimingPass();
		assertEquals(FAVOURITE, next().getComponent());
		assertEquals(FAVOURITE, next().getComponent());
	}
}
