/*
 * Tests the activity that closes a package named by the "pkg" extra. It should switch to the next
 * running task that is neither the victim, the favourite home nor a task with no running
 * activities. With no such task it starts the favourite home, and with no favourite either it
 * starts nothing. In each of these cases it kills the package's background processes and finishes.
 * An empty package only finishes.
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
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForceKillActivityTest {
	private static final ComponentName VICTIM = new ComponentName("com.example.victim", "com.example.victim.Main");
	private static final ComponentName NEXT = new ComponentName("com.example.next", "com.example.next.Main");
	private static final ComponentName FAVOURITE = new ComponentName("com.example.home", "com.example.home.Home");

	private Application app;
	private ShadowActivityManager activityManager;
	private final List<ActivityManager.RunningTaskInfo> running = new ArrayList<>();
	private final List<ActivityManager.RecentTaskInfo> recent = new ArrayList<>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		activityManager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
		// Registers all three activities with their class names as labels, so label lookups
		// succeed.
		for (ComponentName c : new ComponentName[] {VICTIM, NEXT, FAVOURITE}) {
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(c).nonLocalizedLabel = c.getClassName();
		}
		Intent favourite = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setComponent(FAVOURITE);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(HelixPreferences.DEFAULT_HOME, favourite.toUri(0)).commit();
	}

	/**
	 * Adds the task to the running and the recent lists in the same order; numRunning of 0 marks a
	 * task with no running activities.
	 */
	private void addTask(ComponentName c, int numRunning) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = task.topActivity = c;
		task.numRunning = numRunning;
		running.add(task);
		ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
		info.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(c);
		recent.add(info);
	}

	private ForceKillActivity kill(String pkg) {
		// Both lists are handed to the shadow only here, so tests add every task before calling
		// kill.
		activityManager.setTasks(running);
		activityManager.setRecentTasks(recent);
		return Robolectric.buildActivity(ForceKillActivity.class, new Intent().putExtra("pkg", pkg)).setup().get();
	}

	@Test
	public void switchesToTheNextRunningTaskAndKillsThePackage() {
		// The order is victim, favourite, stopped task, then NEXT; the test expects the favourite
		// and the stopped task to be skipped and NEXT to be chosen.
		addTask(VICTIM, 1);
		addTask(FAVOURITE, 1);
		addTask(new ComponentName("com.example.stopped", "com.example.stopped.Main"), 0);
		addTask(NEXT, 1);
		ForceKillActivity activity = kill(VICTIM.getPackageName());

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(NEXT, started.getComponent());
		// The next task is started as a launcher entry with ACTION_MAIN and CATEGORY_LAUNCHER.
		assertEquals(Intent.ACTION_MAIN, started.getAction());
		assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
		// The shadow's background package is the package passed to killBackgroundProcesses.
		assertEquals(VICTIM.getPackageName(), activityManager.getBackgroundPackage());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withNoOtherTaskTheFavouriteHomeIsStarted() {
		addTask(VICTIM, 1);
		kill(VICTIM.getPackageName());

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(FAVOURITE, started.getComponent());
		// The favourite home is started with FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, as in the
		// home-key handler.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) != 0);
		assertEquals(VICTIM.getPackageName(), activityManager.getBackgroundPackage());
	}

	@Test
	public void withNoOtherTaskAndNoFavouriteItOnlyKills() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove(HelixPreferences.DEFAULT_HOME).commit();
		addTask(VICTIM, 1);
		ForceKillActivity activity = kill(VICTIM.getPackageName());

		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(VICTIM.getPackageName(), activityManager.getBackgroundPackage());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aNextTaskThatCannotStartIsReported() {
		// With activity checking on, starting the unregistered task fails; the test expects an
		// activity_not_found toast and the kill to happen anyway.
		shadowOf(app).checkActivities(true);
		addTask(VICTIM, 1);
		addTask(new ComponentName("com.example.gone", "com.example.gone.Main"), 1);
		kill(VICTIM.getPackageName());

		assertEquals(app.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
		assertEquals(VICTIM.getPackageName(), activityManager.getBackgroundPackage());
	}

	@Test
	public void emptyPackageOnlyCloses() {
		addTask(NEXT, 1);
		ForceKillActivity activity = kill("");
		assertNull(shadowOf(app).getNextStartedActivity());
		// An empty package name must lead to no start and no kill.
		assertNull(activityManager.getBackgroundPackage());
		assertTrue(activity.isFinishing());
	}
}
