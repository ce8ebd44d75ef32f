package com.melsano.man.shirt.photo.suit.editor.tinoeditor;

/**
 * Editor events. PhotoEditor reports the emoji items it adds and removes and those the user
 * touches. The editor has no tabs and never calls onTabSelected.
 */
public interface StickerListener {
    void onTabSelected(int position);

    void onItemSelected(ItemType type);

    /**
     * itemCount is the number of items on the image after the change.
     */
    void onItemChanged(ItemType type, int itemCount);

    void onItemDeselected(ItemType type);
}
