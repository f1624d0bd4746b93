package sg.zalridor.quickdeskpro;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view of an application icon: the label with the icon above it.
 */
public class BubbleTextView extends TextView {

	public BubbleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
