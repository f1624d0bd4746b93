/*
 * Item record that also holds the layout resource id to inflate.
 */
package sg.zalridor.quickdeskpro;

class Widget extends ItemInfo {
    int layoutResource;
}
