package sg.zalridor.quickdeskpro;

/**
 * Item data for a folder: its title and whether it is open.
 */
class FolderInfo extends ItemInfo {
	/**
	 * The folder title.
	 */
	CharSequence title;

	/**
	 * Whether this folder is currently open.
	 */
	boolean opened;
}
