package com.melsano.man.shirt.photo.suit.editor.tinomodels;

import com.google.gson.annotations.SerializedName;

/**
 * CheckUpdatedRecords response: a response code ("1" is success), its message, and each
 * category's current version.
 */
public class CheckUpdatedRecordsData {
    @SerializedName("response_code")
    private String responseCode;
    @SerializedName("response_msg")
    private String responseMsg;
    @SerializedName("check_updated_records")
    private CheckUpdatedRecords checkUpdatedRecords;

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public CheckUpdatedRecords getCheckUpdatedRecords() {
        return checkUpdatedRecords;
    }
}
