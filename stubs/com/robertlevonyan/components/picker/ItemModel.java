// Small replacement for the robertlevonyan picker's ItemModel: one entry of the picker list (type, label); the look arguments are not used here.
package com.robertlevonyan.components.picker;

public class ItemModel {

    /** Item types: what choosing the entry does. Any other type picks a photo from the gallery. */
    public static final int ITEM_CAMERA = 10;
    public static final int ITEM_VIDEO = 12;
    public static final int ITEM_VIDEO_GALLERY = 13;

    private final int type;
    private final String itemLabel;

    public ItemModel(int type, String itemLabel, int itemIcon, boolean hasBackground, int backgroundType, int itemBackgroundColor) {
        this.type = type;
        this.itemLabel = itemLabel;
    }

    public int getType() {
        return type;
    }

    public String getItemLabel() {
        return itemLabel;
    }
}
