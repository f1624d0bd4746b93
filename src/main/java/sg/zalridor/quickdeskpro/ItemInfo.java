package sg.zalridor.quickdeskpro;

/**
 * Base of the item data classes (applications, folders, widgets).
 */
class ItemInfo {
}
