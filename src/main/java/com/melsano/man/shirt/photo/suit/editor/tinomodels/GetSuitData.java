/*
 * Gson maps each field by the key in its @SerializedName, not its Java name. Absent keys leave
 * fields null, so callers check getGetSuit() before reading its lists.
 */
package com.melsano.man.shirt.photo.suit.editor.tinomodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * GetSuit response: the suit images' URLs, as thumbnails (small) and full size (large).
 */
public class GetSuitData {
    @SerializedName("response_code")
    private String responseCode;
    @SerializedName("response_msg")
    private String responseMsg;
    @SerializedName("get_suit")
    private GetSuit getSuit;

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public GetSuit getGetSuit() {
        return getSuit;
    }

    /**
     * Filled from the object under get_suit. Either list is null when its key is missing.
     */
    public static class GetSuit {
        @SerializedName("small")
        private List<String> small;
        @SerializedName("large")
        private List<String> large;

        public List<String> getSmall() {
            return small;
        }

        public List<String> getLarge() {
            return large;
        }
    }
}
