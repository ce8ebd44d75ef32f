package com.melsano.man.shirt.photo.suit.editor.tinomodels;

import com.google.gson.annotations.SerializedName;

/**
 * The server's version of each content category; a category is downloaded again when its version
 * differs from the stored one.
 */
public class CheckUpdatedRecords {
    @SerializedName("background")
    private String background;
    @SerializedName("emoji")
    private String emoji;
    @SerializedName("suit")
    private String suit;
    @SerializedName("font")
    private String font;

    public String getBackground() {
        return background;
    }

    public String getEmoji() {
        return emoji;
    }

    public String getSuit() {
        return suit;
    }

    public String getFont() {
        return font;
    }
}
