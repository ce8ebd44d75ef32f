/*
 * Retrofit service interface declaring the app's remote calls. One GET takes an id query parameter
 * and returns an app-list model. Four POST calls send the caller's string as the Authorization
 * header and return record-check, suit, emoji and background models. Four streaming GETs return
 * raw ZIP bodies.
 */
package com.melsano.man.shirt.photo.suit.editor.http;

import com.melsano.man.shirt.photo.suit.editor.tinomodels.CheckUpdatedRecordsData;
import com.melsano.man.shirt.photo.suit.editor.tinomodels.GetBackGroundData;
import com.melsano.man.shirt.photo.suit.editor.tinomodels.GetEmojiData;
import com.melsano.man.shirt.photo.suit.editor.tinomodels.GetSuitData;
import com.melsano.man.shirt.photo.suit.editor.tinomodels.tinoGetAppListBackData;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface WebAPI {
    @GET("/playstore/json_file_my_app.php")
    Call<tinoGetAppListBackData> GetAppListBack(@Query("id") String squery);

    @POST("/Suit_App/ManShirtPhotoSuitEditor/apiTest/CheckUpdatedRecords.php")
    Call <CheckUpdatedRecordsData> CheckUpdatedRecords(@Header("Authorization") String auth);

    @POST("/Suit_App/ManShirtPhotoSuitEditor/apiTest/GetSuit.php")
    Call <GetSuitData> GetSuit(@Header("Authorization")  String auth);

    @POST("/Suit_App/ManShirtPhotoSuitEditor/apiTest/GetEmoji.php")
    Call <GetEmojiData> GetEmoji(@Header("Authorization")  String auth);

    @POST("/Suit_App/ManShirtPhotoSuitEditor/apiTest/GetBackGround.php")
    Call <GetBackGroundData> GetBackGround(@Header("Authorization")  String auth);

    @Streaming
    @GET("/Suit_App/ManShirtPhotoSuitEditor/background/background.zip")
    Call<ResponseBody> DownloadBackground();

    @Streaming
    @GET("/Suit_App/ManShirtPhotoSuitEditor/suit/suit.zip")
    Call<ResponseBody> DownloadSuits();

    @Streaming
    @GET("/Suit_App/ManShirtPhotoSuitEditor/emoji/emoji.zip")
    Call<ResponseBody> DownloadEmoji();

    @Streaming
    @GET("/Suit_App/ManShirtPhotoSuitEditor/font/font.zip")
    Call<ResponseBody> DownloadFonts();

}
