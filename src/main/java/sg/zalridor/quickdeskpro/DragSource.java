package sg.zalridor.quickdeskpro;

import android.view.View;

/**
 * Implemented by views that items are dragged out of, so they learn the drop outcome.
 */
public interface DragSource {

	/**
	 * This method is invoked when a drag started from this source has been dropped.
	 *
	 * @param target The target of the drop
	 * @param success true if the drop was accepted by a {@link DropTarget}, false otherwise
	 */
	void onDropCompleted(View target, boolean success);
}
