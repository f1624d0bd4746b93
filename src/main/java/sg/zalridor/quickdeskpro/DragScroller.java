/*
 * Declares leftward and rightward scroll callbacks, taking no arguments and returning nothing.
 */
package sg.zalridor.quickdeskpro;

public interface DragScroller {
	
	public void scrollLeft();
	public void scrollRight();
	
}
