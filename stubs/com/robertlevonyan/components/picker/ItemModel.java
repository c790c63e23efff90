// Small replacement for the robertlevonyan picker's ItemModel: one entry of the picker list (type, label, look).
package com.robertlevonyan.components.picker;

public class ItemModel {

    /** Item types: what choosing the entry does. Any other type picks a photo from the gallery. */
    public static final int ITEM_CAMERA = 10;
    public static final int ITEM_GALLERY = 11;
    public static final int ITEM_VIDEO = 12;
    public static final int ITEM_VIDEO_GALLERY = 13;

    private final int type;
    private final String itemLabel;
    private final int itemIcon;
    private final boolean hasBackground;
    private final int backgroundType;
    private final int itemBackgroundColor;

    public ItemModel(int type, String itemLabel, int itemIcon, boolean hasBackground, int backgroundType, int itemBackgroundColor) {
        this.type = type;
        this.itemLabel = itemLabel;
        this.itemIcon = itemIcon;
        this.hasBackground = hasBackground;
        this.backgroundType = backgroundType;
        this.itemBackgroundColor = itemBackgroundColor;
    }

    public int getType() {
        return type;
    }

    public String getItemLabel() {
        return itemLabel;
    }

    public int getItemIcon() {
        return itemIcon;
    }

    public boolean isHasBackground() {
        return hasBackground;
    }

    public int getBackgroundType() {
        return backgroundType;
    }

    public int getItemBackgroundColor() {
        return itemBackgroundColor;
    }
}
