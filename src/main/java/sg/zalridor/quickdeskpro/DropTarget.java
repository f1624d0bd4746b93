/*
 * Declares drop callbacks that each take the drag source, x and y positions, x and y offsets and
 * the dragged data; only acceptDrop returns a value, an int.
 */
package sg.zalridor.quickdeskpro;

public interface DropTarget {
	
	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);
	public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);
	public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);
	public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);
	public int acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);
	
}
