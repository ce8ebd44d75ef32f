package com.melsano.man.shirt.photo.suit.editor.http;

import com.melsano.man.shirt.photo.suit.editor.tinomodels.CheckUpdatedRecordsData;
import com.melsano.man.shirt.photo.suit.editor.tinomodels.GetBackGroundData;
import com.melsano.man.shirt.photo.suit.editor.tinomodels.GetEmojiData;
import com.melsano.man.shirt.photo.suit.editor.tinomodels.GetSuitData;
import com.melsano.man.shirt.photo.suit.editor.tinomodels.tinoGetAppListBackData;

import f.e0;

import h.b_2;
import h.y.d_2;
import h.y.g_2;
import h.y.k;
import h.y.p;
import h.y.s;

public interface WebAPI {
    @d_2("/playstore/json_file_my_app.php")
    b_2<tinoGetAppListBackData> GetAppListBack(@p("id") String squery);

    /**
     * Each record call passes auth unchanged as the Authorization header value, so the caller must
     * supply the full header string.
     */
    @k("/Suit_App/ManShirtPhotoSuitEditor/apiTest/CheckUpdatedRecords.php")
    b_2 <CheckUpdatedRecordsData> CheckUpdatedRecords(@g_2("Authorization") String auth);

    @k("/Suit_App/ManShirtPhotoSuitEditor/apiTest/GetSuit.php")
    b_2 <GetSuitData> GetSuit(@g_2("Authorization")  String auth);

    @k("/Suit_App/ManShirtPhotoSuitEditor/apiTest/GetEmoji.php")
    b_2 <GetEmojiData> GetEmoji(@g_2("Authorization")  String auth);

    @k("/Suit_App/ManShirtPhotoSuitEditor/apiTest/GetBackGround.php")
    b_2 <GetBackGroundData> GetBackGround(@g_2("Authorization")  String auth);

    /**
     * These downloads take no arguments, so every call fetches the same fixed archive path.
     */
    @s
    @d_2("/Suit_App/ManShirtPhotoSuitEditor/background/background.zip")
    b_2<e0> DownloadBackground();

    @s
    @d_2("/Suit_App/ManShirtPhotoSuitEditor/suit/suit.zip")
    b_2<e0> DownloadSuits();

    @s
    @d_2("/Suit_App/ManShirtPhotoSuitEditor/emoji/emoji.zip")
    b_2<e0> DownloadEmoji();

    @s
    @d_2("/Suit_App/ManShirtPhotoSuitEditor/font/font.zip")
    b_2<e0> DownloadFonts();

}
