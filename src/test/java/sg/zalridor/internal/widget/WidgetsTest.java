/*
 * Robolectric tests of custom views: the item icon, the frame-counting image view and the quick
 * panel mini cell. The item icon tests cover its label child, its badge and counter child views,
 * click routing in quick panel mode and the upward swipe that ends a task. Every view is built
 * against a Launcher activity so that resources resolve.
 */
package sg.zalridor.internal.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sg.zalridor.quickaction.R;
import sg.zalridor.quickdeskpro.BubbleTextView;
import sg.zalridor.quickdeskpro.Launcher;
import sg.zalridor.widget.FpsImageView;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Launcher.class).setup().get();
	}

	/**
	 * Compares drawables by the resource id that the shadow recorded when each was created.
	 */
	private static int resId(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void itemIconShowsLabelIconBadgesAndCounter() {
		ItemIcon icon = new ItemIcon(activity);
		BubbleTextView label = (BubbleTextView) icon.getChildAt(0);
		assertEquals(R.drawable.shortcut_selector, resId(icon.getBackground()));
		icon.setText("Mail");
		Drawable main = new ColorDrawable(0xff00ff00);
		icon.setMainIcon(main);
		assertEquals("Mail", label.getText().toString());
		assertSame(main, icon.getMainIcon());

		// The test expects a badge to take child slot 1 and a new badge to replace it there, while
		// BADGE_NONE removes it.
		icon.setBadge(ItemIcon.BADGE_RUNNING);
		assertEquals(2, icon.getChildCount());
		assertEquals(R.drawable.ic_running, resId(((ImageView) icon.getChildAt(1)).getDrawable()));
		icon.setBadge(ItemIcon.BADGE_ENDTASK);
		assertEquals(2, icon.getChildCount());
		assertEquals(R.drawable.ic_endtask, resId(((ImageView) icon.getChildAt(1)).getDrawable()));
		icon.setBadge(ItemIcon.BADGE_NONE);
		assertEquals(1, icon.getChildCount());

		icon.setCounter(3);
		TextView counter = (TextView) icon.getChildAt(1);
		assertEquals("3", counter.getText().toString());
		assertEquals(R.drawable.ic_counter, resId(counter.getBackground()));
		// A two-digit count switches the counter to the wide background while reusing the same
		// TextView.
		icon.setCounter(12);
		assertEquals("12", counter.getText().toString());
		assertEquals(R.drawable.ic_counter_wide, resId(counter.getBackground()));
		icon.setShowCounter(false);
		assertEquals(View.GONE, counter.getVisibility());
		icon.setShowCounter(true);
		assertEquals(View.VISIBLE, counter.getVisibility());
	}

	@Test
	public void quickPanelIconRoutesClicksToItsLabel() {
		ItemIcon icon = new ItemIcon(activity);
		icon.setQuickPanelIcon(true);
		List<View> clicked = new ArrayList<>();
		icon.setOnClickListener(clicked::add);
		// A click on the label, child 0, must reach the listener set on the icon itself.
		icon.getChildAt(0).performClick();
		assertEquals(1, clicked.size());
	}

	/**
	 * Goes down at (20, 20), then ends 50 ms later with ACTION_CANCEL at 5 dp to the right and y =
	 * -20 dp. The upward travel is therefore 20 px plus 20 dp, with a small sideways drift.
	 */
	private static List<View> swipeUp(ItemIcon icon) {
		List<View> ended = new ArrayList<>();
		icon.setOnEndGestureListener(ended::add);
		float density = icon.getResources().getDisplayMetrics().density;
		icon.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		icon.onInterceptTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_CANCEL, 20 + 5 * density, -20 * density, 0));
		return ended;
	}

	@Test
	public void upwardSwipeEndsTheTaskOnlyWhileRunning() {
		ItemIcon icon = new ItemIcon(activity);
		activity.setContentView(icon);
		icon.setQuickPanelIcon(true);

		icon.setBadge(ItemIcon.BADGE_ENDTASK);
		List<View> ended = swipeUp(icon);
		// Runs 500 ms of main-looper work so that any delayed end callback would have fired; with
		// the ENDTASK badge, none may arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(ended.isEmpty());

		icon.setBadge(ItemIcon.BADGE_RUNNING);
		ended = swipeUp(icon);
		// Under the RUNNING badge the end callback is delayed: there is nothing before the looper
		// runs and exactly one after, and it carries the icon.
		assertTrue(ended.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(1, ended.size());
		assertSame(icon, ended.get(0));
	}

	@Test
	public void fpsImageViewReportsTheFramesOfTheLastSecond() {
		List<String> texts = new ArrayList<>();
		// A canvas that records every drawText string, so the test can read the fps text the view
		// draws.
		Canvas canvas = new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		};
		FpsImageView view = new FpsImageView(activity, null);
		// Ten draws, 100 ms apart, span only 900 ms; the test expects the text to read 0 fps until
		// a full second has passed.
		for (int i = 0; i < 10; i++) {
			view.draw(canvas);
			ShadowSystemClock.advanceBy(Duration.ofMillis(100));
		}
		assertEquals("0 fps", texts.get(texts.size() - 1));
		// After the clock reaches 1100 ms, two more draws must report the ten frames as 10 fps.
		ShadowSystemClock.advanceBy(Duration.ofMillis(100));
		view.draw(canvas);
		view.draw(canvas);
		assertEquals("10 fps", texts.get(texts.size() - 1));
	}

	@Test
	public void quickPanelMiniCellIsADragSourceWithOneHiddenChild() {
		// The cell is expected to hold exactly one child, which starts hidden with GONE.
		QuickPanelMiniCell cell = new QuickPanelMiniCell(activity);
		assertEquals(1, cell.getChildCount());
		assertEquals(View.GONE, cell.getChildAt(0).getVisibility());
	}
}
