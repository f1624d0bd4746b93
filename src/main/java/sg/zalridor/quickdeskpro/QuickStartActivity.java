/*
 * Runs a step-by-step walkthrough held in a ViewFlipper, with a back button and a forward button.
 * Both button clicks go through prevstep or nextstep. Each of these either slides to the
 * neighbouring child and relabels the buttons through resetButtons, or ends the walkthrough when
 * already at the first or last step. Ending clears the first-run flag in the default shared
 * preferences and finishes the activity. Going forward from the last step while that flag is still
 * true first opens HelixPreferences with a pickHome extra.
 */
package sg.zalridor.quickdeskpro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ViewFlipper;

public class QuickStartActivity extends Activity {

	SharedPreferences mPrefs;

	ViewFlipper vf;
	Button btnLeft, btnRight;

	/**
	 * Both bounds are compared with the flipper's displayed child index: at index 0 the back
	 * button closes, and at index 6 the forward button finishes.
	 */
	static int MIN_STEP = 0;
	static int MAX_STEP = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quickstart);

		// Init vars
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		vf = findViewById(R.id.quickstart_viewflipper);
		btnLeft = findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prevstep();
			}
		});
		btnRight = findViewById(R.id.btnRight);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextstep();
			}
		});

		// Labels the buttons for whichever child the flipper shows when the activity starts.
		resetButtons();
	}

	private void prevstep() {
		if (vf.getDisplayedChild() == MIN_STEP) {
			endQuickStart();
		} else {
			vf.setAnimation(AnimationUtils.loadAnimation(vf.getContext(), R.anim.slide_right));
			vf.showPrevious();
			resetButtons();
		}
	}

	private void nextstep() {
		if (vf.getDisplayedChild() == MAX_STEP) {
			// The flag is read before endQuickStart sets it false, so preferences open only on the
			// first completion; a missing key counts as a first run.
			if (mPrefs.getBoolean("pref_key_helix_first_run", true)) {
				final Intent intent = new Intent(getApplicationContext(), HelixPreferences.class);
				intent.putExtra("pickHome", true);
				startActivity(intent);
			}
			endQuickStart();
		} else {
			vf.setAnimation(AnimationUtils.loadAnimation(vf.getContext(), R.anim.slide_left));
			vf.showNext();
			resetButtons();
		}
	}

	private void endQuickStart() {
		final SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean("pref_key_helix_first_run", false);
		// commit saves synchronously, so the flag is stored before the activity finishes.
		editor.commit();
		this.finish();
	}

	private void resetButtons() {
		// Both buttons are reset to their defaults before the end-step overrides, so a label
		// changed at an end reverts when moving away from it.
		btnLeft.setText(R.string.quickstart_btnPrev);
		btnLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_btn_back, 0, 0, 0);
		btnRight.setText(R.string.quickstart_btnNext);
		btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_btn_next, 0);
		if (vf.getDisplayedChild() == MIN_STEP) {
			btnLeft.setText(R.string.quickstart_btnClose);
			btnLeft.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else if (vf.getDisplayedChild() == MAX_STEP) {
			btnRight.setText(R.string.quickstart_btnPreferences);
			btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}
}
