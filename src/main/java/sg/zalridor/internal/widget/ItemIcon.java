/*
 * Wraps a BubbleTextView, inflated from a layout, inside a FrameLayout and can overlay a badge, a
 * counter and a sub view pinned to the top-right corner. setBadge swaps between lazily created
 * running and end-task image views through setSubView, and records the chosen mode for the touch
 * code to read. When the view is flagged as a quick panel icon, click and long-click listeners go
 * to the inner BubbleTextView instead of the frame. In that mode, an upward drag that ends in a
 * cancel event fades the view out and then calls the end-gesture listener, but only while the
 * running badge is shown.
 */
package sg.zalridor.internal.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import sg.zalridor.quickaction.R;
import sg.zalridor.quickdeskpro.BubbleTextView;
import sg.zalridor.quickdeskpro.Utilities;

/**
 * FrameLayout containing application icon and a sub icon at the top-right corner.
 * Sub icons could be a text box for task manager task counter, a quickaction icon, etc. 
 */
public class ItemIcon extends FrameLayout {
	/**
	 * Kept so badge and counter views can be created lazily after construction.
	 */
	private Context mContext;
	
	// Miniature representation of QuickPanel item
	private BubbleTextView btv;
	private ImageView ivCounter;
	private TextView tvCounter;
	
	private ImageView ivRunningTask;
	private ImageView ivDeleteTask;
	
	private View vSubView;
	/**
	 * Read by the listener setters when they are called, so it must be set before listeners are
	 * attached; it also gates the gesture check in onInterceptTouchEvent.
	 */
	private boolean isQuickPanelIcon = false;
	
	/**
	 * Mode values compared by setBadge and onInterceptTouchEvent; setBadge with any value other
	 * than 0 or 1 detaches both badges and attaches none.
	 */
	public static int BADGE_RUNNING = 0;
	public static int BADGE_ENDTASK = 1;
	public static int BADGE_NONE = -1;
	/** 
	 * Determines the current mode
	 * -1 - no icon
	 * 0 - running icon
	 * 1 - end task icon
	 */
	private int mode = BADGE_NONE;
	
	/**
	 * Touch-down position relative to this view, compared with the position in the later cancel
	 * event.
	 */
	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * Called with this view as its argument once the fade-out started by the gesture has finished.
	 */
	private OnClickListener onEndGestureListener;
	
	public ItemIcon(Context context) {
		super(context);
		mContext = context;

		init();
	}
	
	public ItemIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		init();
	}
	
	public ItemIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		init();
	}
	
	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent so that addView attaches it with default FrameLayout
		// parameters.
		btv = (BubbleTextView)inflater.inflate(R.layout.application, null, false);
		addView(btv);
		setBackgroundResource(R.drawable.shortcut_selector);
	}
	
	public void setText(CharSequence text) {
		btv.setText(text);
	}
	
	public void setMainIcon(Drawable icon) {
		btv.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
	}
	
	public Drawable getMainIcon() {
		// Index 1 is the top compound drawable, the slot that setMainIcon fills.
		return btv.getCompoundDrawables()[1];
	}
	
	public void setBadge(int mode) {
		// Both badges are detached first so that at most one of them is attached at a time;
		// removing a view that is not a child leaves the layout unchanged.
		this.removeView(ivRunningTask);
		this.removeView(ivDeleteTask);
		
		if (mode == BADGE_RUNNING) {
			if (ivRunningTask == null) {
				ivRunningTask = new ImageView(mContext);
				ivRunningTask.setImageResource(R.drawable.ic_running);
				ivRunningTask.setScaleType(ImageView.ScaleType.CENTER);
			}
			// Top padding of 35dp and right padding of 46dp push the running icon down and inward
			// from the corner; at density 2.0 that is 70px and 92px.
			setSubView(ivRunningTask, toPx(35), toPx(46));
		} else if (mode == BADGE_ENDTASK) {
			if (ivDeleteTask == null) {
				ivDeleteTask = new ImageView(mContext);

				ivDeleteTask.setImageResource(R.drawable.ic_endtask);
				ivDeleteTask.setScaleType(ImageView.ScaleType.CENTER);
			}
			setSubView(ivDeleteTask, toPx(0), toPx(4));
		}
		
		// Stored even when the value matched neither badge.
		this.mode = mode;
	}
	
	public void setCounter(int c) {
		// Created and added at the top-right only once; later calls change only its background,
		// margin and text.
		if (tvCounter == null) {
			tvCounter = new TextView(mContext);

			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.RIGHT);
			tvCounter.setPadding(0, toPx(0), toPx(0), 0);
			tvCounter.setTextColor(Color.WHITE);
			tvCounter.setGravity(Gravity.CENTER);
			
			addView(tvCounter, flp);
		}
		// Counts up to 9, and negative counts, use the narrow background with a 7dp right margin;
		// 10 and above use the wide one with a 2dp margin, so 9 is narrow and 12 is wide.
		if (c < 10) {
			tvCounter.setBackgroundResource(R.drawable.ic_counter);
			FrameLayout.LayoutParams flp = (LayoutParams)tvCounter.getLayoutParams();
			flp.rightMargin = toPx(7);
			tvCounter.setLayoutParams(flp);
		} else {
			tvCounter.setBackgroundResource(R.drawable.ic_counter_wide);
			FrameLayout.LayoutParams flp = (LayoutParams)tvCounter.getLayoutParams();
			flp.rightMargin = toPx(2);
			tvCounter.setLayoutParams(flp);
		}
		
		tvCounter.setText(c+"");
	}
	
	/**
	 * GONE rather than INVISIBLE, so a hidden counter takes no layout space; views not yet created
	 * are skipped.
	 */
	public void setShowCounter(boolean b) {
		if (b) {
			if (ivCounter != null) ivCounter.setVisibility(View.VISIBLE);
			if (tvCounter != null) tvCounter.setVisibility(View.VISIBLE);
		} else {
			if (ivCounter != null) ivCounter.setVisibility(View.GONE);
			if (tvCounter != null) tvCounter.setVisibility(View.GONE);
		}
	}
	
	// Set the sub icon at the top-right corner
	public void setSubView(View v, int top, int right) {
		vSubView = v;
		
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.RIGHT);
		// The offset from the corner is applied as padding, not as margins, so the view's bounds
		// still reach the top-right edge.
		vSubView.setPadding(0, top, right, 0);
		this.addView(vSubView, flp);
	}
	
	// Get the sub icon
	public View getSubView() {
		return vSubView;
	}
	
	public void setQuickPanelIcon(boolean b) {
		isQuickPanelIcon = b;
	}
	
	public boolean isQuickPanelIcon() {
		return isQuickPanelIcon;
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		if (isQuickPanelIcon) {
			btv.setOnClickListener(l);
		} else {
			super.setOnClickListener(l);
		}
	}
	
	@Override
	public void setOnLongClickListener(android.view.View.OnLongClickListener l) {
		if (isQuickPanelIcon) {
			btv.setOnLongClickListener(l);
		} else {
			super.setOnLongClickListener(l);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isQuickPanelIcon) {
			final int action = ev.getAction();
	        final float x = ev.getX();
	        final float y = ev.getY();

	        // Logs the action code of every event seen in quick panel mode.
	        Utilities.d("event:"+action);
			
	        switch (action) {
				case MotionEvent.ACTION_DOWN: {
					mLastMotionX = x;
					mLastMotionY = y;
					
					Utilities.d("touch start:"+mLastMotionY);
					break;
				}
				// The gesture is judged only on a cancel event; move and up events are not
				// examined.
				case MotionEvent.ACTION_CANCEL: {
					Utilities.d("touch start:"+mLastMotionY+"; end: "+y+"; after: "+(-toPx(10)));
					// Example at density 2.0: a touch down at y=20 followed by a cancel at y=-30
					// with 50px of sideways drift passes, since -30 is above -20 and 50 is within
					// 140; a down at y=0 or above the view never counts.
					if (mLastMotionY > 0 && (y < -toPx(10)) && Math.abs(mLastMotionX-x) <= toPx(70)) {
						// Without the running badge, a matching gesture makes this method return
						// true and starts no animation.
						if (mode != BADGE_RUNNING)
							return true;
						
						Utilities.d("End Task Gesture Detected");
						// The end-gesture listener runs from onAnimationEnd, so it fires only
						// after the 150ms fade to full transparency.
						final AlphaAnimation anim = new AlphaAnimation(1,0);
						anim.setDuration(150);
						anim.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								if (onEndGestureListener != null)
									onEndGestureListener.onClick(ItemIcon.this);
							}
						});
						this.startAnimation(anim);
						// Returns false, so the event is not intercepted even though the gesture
						// was detected.
						return false;
					}
				}
	        }
		}

		// Icons outside quick panel mode, and actions not handled above, get the default
		// FrameLayout behaviour.
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	/**
	 * Convert dp to px
	 */
	private int toPx(float dp) {
		// For example, 10dp at density 2.0 gives 20px, and the cast drops fractional pixels.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public void setOnEndGestureListener(OnClickListener onEndGestureListener) {
		this.onEndGestureListener = onEndGestureListener;
	}
}
