package sg.zalridor.internal.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import sg.zalridor.quickaction.R;

/**
 * Lets the user pick a number within [min, max]. Only the Set button hands the number to the
 * listener.
 */
public class NumberPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnNumberSetListener {
		void onNumberSet(int number);
	}

	private final OnNumberSetListener mCallback;
	private final NumberPicker mNumberPicker;

	public NumberPickerDialog(Context context, OnNumberSetListener callBack, int number, int min, int max, int title, int summary) {
		super(context);
		mCallback = callBack;

		setTitle(title);
		setMessage(context.getText(summary));

		mNumberPicker = new NumberPicker(context);
		mNumberPicker.setMinValue(min);
		mNumberPicker.setMaxValue(max);
		mNumberPicker.setValue(number);
		setView(mNumberPicker);

		setButton(BUTTON_POSITIVE, context.getText(R.string.set), this);
	}

	public void onClick(DialogInterface dialog, int which) {
		// Clearing focus commits a number typed into the picker's text field.
		mNumberPicker.clearFocus();
		mCallback.onNumberSet(mNumberPicker.getValue());
	}
}
