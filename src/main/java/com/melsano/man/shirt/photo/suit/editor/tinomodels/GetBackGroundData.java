/*
 * Gson builds this response from JSON by matching each field to the key in its @SerializedName,
 * not to its Java name. A field can therefore be renamed without changing parsing, but a changed
 * key leaves that field null.
 */
package com.melsano.man.shirt.photo.suit.editor.tinomodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * GetBackGround response: the background images' URLs, as thumbnails (small) and full size
 * (large).
 */
public class GetBackGroundData {
    @SerializedName("response_code")
    private String responseCode;
    @SerializedName("response_msg")
    private String responseMsg;
    @SerializedName("get_background")
    private GetBackGround getBackGround;

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public GetBackGround getGetBackGround() {
        return getBackGround;
    }

    /**
     * Filled from the object under get_background. Each list stays null when its own key is
     * absent.
     */
    public static class GetBackGround {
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
