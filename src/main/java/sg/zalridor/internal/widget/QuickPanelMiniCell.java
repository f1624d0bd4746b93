/*
 * Empty LinearLayout usable as a drag source; it holds one hidden placeholder view and does
 * nothing when a drop completes.
 */
package sg.zalridor.internal.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import sg.zalridor.quickdeskpro.DragSource;

public class QuickPanelMiniCell extends LinearLayout implements DragSource {

	public QuickPanelMiniCell(Context context) {
		super(context);
		
		View v = new View(context);
		v.setVisibility(View.GONE);
		this.addView(v);
	}

	@Override
	public void onDropCompleted(View target, boolean success) {
		
	}

}
