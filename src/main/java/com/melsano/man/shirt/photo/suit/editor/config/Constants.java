/*
 * Shared static values: storage paths under the app's data directory, preference and JSON keys,
 * permission request codes, and category, size, position and filter names. The fields are public
 * and not final, so any code can reassign them.
 */
package com.melsano.man.shirt.photo.suit.editor.config;

import android.Manifest;

public class Constants {

    public static String websiteUrl = "https://www.appstudio.example";
    public static String appPackageName = "com.example.man.shirt.photo.suit.editor";
    public static String externalDataPath = "/storage/emulated/0/android/data/";
    public static String emptyPath = "";

    public static String closeAppJsonKey = "closeAppJson";

    public static String storagePermissionKey = "storage_permission";

    /**
     * Both storage permissions are requested together as a single array.
     */
    public static String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * 100 and 101 tell the two permission requests apart when their results come back, so they
     * must stay different.
     */
    public static int storagePermissionRequestCode = 100;
    public static int permissionRequestCode = 101;

    public static String backgroundCategory = "background";
    public static String emojiCategory = "emoji";
    public static String suitCategory = "suit";
    public static String fontCategory = "font";

    public static String backgroundUpdateKey = "background_update";
    public static String emojiUpdateKey = "emoji_update";
    public static String suitUpdateKey = "suit_update";
    public static String fontUpdateKey = "font_update";

    public static String sizeLarge = "large";
    public static String sizeSmall = "small";
    public static String positionBottom = "bottom";
    public static String positionTop = "top";
    public static String stickerCategory = "sticker";
    public static String emojiType = "emoji";

    public static String editedFileName = "edited";
    public static String autoEraseFileName = "auto_erase";
    /**
     * Built once when the class loads, giving
     * "/storage/emulated/0/android/data/com.example.man.shirt.photo.suit.editor/edited.png".
     * Reassigning externalDataPath or appPackageName later does not update this value. The path
     * contains "storage", which is the substring GridImageAdapter uses to decode a path from a
     * file.
     */
    public static String editedImagePath = externalDataPath + appPackageName + "/" + editedFileName + ".png";
    public static String autoErasePath = externalDataPath + appPackageName + "/" + autoEraseFileName + ".png";
    /**
     * Ends with a slash, so a file name can be appended to it directly.
     */
    public static String appDataDir = externalDataPath + appPackageName + "/";

    public static String hueFilter = "hue";
    public static String toonFilter = "toon";
    public static String oilFilter = "oil";

    public static String autoEraseKey = "auto_erase";

}
