/*
 * Builds a color dialog in code: a hint, a preview 96 pixels high, and four seek bars for red,
 * green, blue and alpha, each seeded from the matching channel of the initial color. Every bar
 * change repaints the preview from all four bar positions. Tapping the preview sends the packed
 * ARGB value to the listener and dismisses the dialog.
 */
package sg.zalridor.internal.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Lets the user set the red, green and blue parts and the alpha of a color. Tapping the preview
 * accepts the color and hands it, as ARGB, to the listener.
 */
public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private final OnColorChangedListener mListener;
	private final View mPreview;
	/**
	 * The bar positions are the only copy of the color; getColor rebuilds it from them on each
	 * call.
	 */
	private final SeekBar mRed, mGreen, mBlue, mAlpha;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor, int title, int acceptHint, int alphaLabel) {
		super(context);
		mListener = listener;
		setTitle(title);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(16, 16, 16, 16);

		TextView hint = new TextView(context);
		hint.setText(acceptHint);
		layout.addView(hint);

		mPreview = new View(context);
		mPreview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mListener.colorChanged(getColor());
				dismiss();
			}
		});
		layout.addView(mPreview, LinearLayout.LayoutParams.MATCH_PARENT, 96);

		mRed = addBar(layout, Color.RED, Color.red(initialColor));
		mGreen = addBar(layout, Color.GREEN, Color.green(initialColor));
		mBlue = addBar(layout, Color.BLUE, Color.blue(initialColor));

		TextView alpha = new TextView(context);
		alpha.setText(alphaLabel);
		layout.addView(alpha);
		mAlpha = addBar(layout, Color.GRAY, Color.alpha(initialColor));

		setContentView(layout);
		// Paints the preview once with the initial color; onProgressChanged ignores its arguments,
		// so null and 0 do no harm here.
		onProgressChanged(null, 0, false);
	}

	private SeekBar addBar(LinearLayout layout, int tint, int value) {
		SeekBar bar = new SeekBar(getContext());
		bar.setMax(255);
		// Progress is set before the listener is attached, so construction fires no callback while
		// the later bars are still null.
		bar.setProgress(value);
		bar.setProgressTintList(ColorStateList.valueOf(tint));
		bar.setOnSeekBarChangeListener(this);
		layout.addView(bar);
		return bar;
	}

	private int getColor() {
		// Each channel is a progress value in 0..255; for example alpha 0x80, red 0x11, green 0x22
		// and blue 0x33 give 0x80112233.
		return Color.argb(mAlpha.getProgress(), mRed.getProgress(), mGreen.getProgress(), mBlue.getProgress());
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		mPreview.setBackgroundColor(getColor());
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
