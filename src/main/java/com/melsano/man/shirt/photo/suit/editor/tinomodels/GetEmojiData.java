/*
 * Gson fills each field from the JSON key named in its @SerializedName. A key absent from the
 * reply leaves that field null.
 */
package com.melsano.man.shirt.photo.suit.editor.tinomodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * GetEmoji response: the sticker images' URLs.
 */
public class GetEmojiData {
    @SerializedName("response_code")
    private String responseCode;
    @SerializedName("response_msg")
    private String responseMsg;
    /**
     * Read as a flat array of strings, not an object.
     */
    @SerializedName("get_emoji")
    private List<String> getEmoji;

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public List<String> getGetEmoji() {
        return getEmoji;
    }
}
