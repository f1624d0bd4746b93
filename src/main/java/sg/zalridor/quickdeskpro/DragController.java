package sg.zalridor.quickdeskpro;

import android.view.View;

/**
 * Starts drags. A DragListener is told when each drag begins and ends.
 */
public interface DragController {
	/**
	 * dragAction takes one of these two values.
	 */
	int DRAG_ACTION_MOVE = 0;
	int DRAG_ACTION_COPY = 1;

	/**
	 * Starts a drag.
	 *
	 * @param v The view that is being dragged
	 * @param source An object representing where the drag originated
	 * @param info The data associated with the object that is being dragged
	 * @param dragAction The drag action: either {@link #DRAG_ACTION_MOVE} or
	 * {@link #DRAG_ACTION_COPY}
	 */
	void startDrag(View v, DragSource source, Object info, int dragAction);

	/**
	 * Interface to receive notifications when a drag starts or stops
	 */
	interface DragListener {
		/**
		 * A drag has begun
		 * 
		 * @param v The view that is being dragged
		 * @param source An object representing where the drag originated
		 * @param info The data associated with the object that is being dragged
		 * @param dragAction The drag action: either {@link DragController#DRAG_ACTION_MOVE}
		 *        or {@link DragController#DRAG_ACTION_COPY}
		 */
		void onDragStart(View v, DragSource source, Object info, int dragAction);
		
		/**
		 * The drag has ended
		 */
		void onDragEnd();
	}
}
