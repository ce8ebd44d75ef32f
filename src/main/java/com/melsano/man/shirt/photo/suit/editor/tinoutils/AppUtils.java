package com.melsano.man.shirt.photo.suit.editor.tinoutils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.melsano.man.shirt.photo.suit.editor.config.Constants;
import com.melsano.man.shirt.photo.suit.editor.http.WebAPI;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The screens' shared helper: the content server's API, the app folder, messages, the progress
 * dialog, network and storage checks, file lists and the banner.
 */
public class AppUtils {
    /**
     * Sent as the Authorization header of every content request. Empty until a hash of the
     * package's signing certificate could be computed.
     */
    public static String signatureHash = "";
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    public WebAPI api;
    private Context context;
    private ProgressDialog progressDialog;

    public AppUtils(Context context) {
        this.context = context;
        if (!isNonEmpty(signatureHash))
            signatureHash = getSignatureHash();
        // Responses are handed to the main thread, as Retrofit does on a device.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        api = new Retrofit.Builder()
                .baseUrl(Constants.websiteUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(WebAPI.class);
    }

    public static boolean isNonEmpty(String value) {
        return value != null && value.trim().length() > 0;
    }

    /**
     * Base64 of the SHA-256 digest of the package's signing certificate, or "" when the package
     * has none.
     */
    public String getSignatureHash() {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return Base64.encodeToString(digest.digest(signatures[0].toByteArray()), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The app folder, where the category zips are unpacked and edits are written. It is created
     * when missing.
     */
    public String getApkFolderPath() {
        new File(Constants.appDataDir).mkdirs();
        return Constants.appDataDir;
    }

    public String getEditedFolderPath() {
        return getApkFolderPath();
    }

    /** The saved pictures' own folder inside the app folder, created when missing. */
    public String getSaveFolderPath() {
        new File(getApkFolderPath() + "saved/").mkdirs();
        return getApkFolderPath() + "saved/";
    }

    public void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showSnackbar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public boolean isInternetAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean hasStoragePermission() {
        for (String permission : Constants.storagePermissions)
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        return true;
    }

    /**
     * The folder's PNG files as absolute paths, in the order of the numbers in their names; empty
     * when the folder is missing.
     */
    public ArrayList<String> getPngPaths(String folder) {
        ArrayList<String> paths = new ArrayList<>();
        File[] files = new File(folder).listFiles((dir, name) -> name.toLowerCase().endsWith(".png"));
        if (files != null)
            for (File file : files) paths.add(file.getAbsolutePath());
        return sortByNumber(paths);
    }

    /**
     * The font files of a folder (.ttf, .otf), loaded in name order; empty when the folder is
     * missing.
     */
    public ArrayList<Typeface> getTypefaces(String folder) {
        ArrayList<Typeface> fonts = new ArrayList<>();
        File[] files = new File(folder).listFiles((dir, name) -> name.toLowerCase().matches(".*\\.(ttf|otf)"));
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) fonts.add(Typeface.createFromFile(file));
        }
        return fonts;
    }

    /**
     * Orders paths or URLs by the first number in their file name ("2.png" before "10.png"); names
     * without a number come first.
     */
    public ArrayList<String> sortByNumber(ArrayList<String> names) {
        ArrayList<String> sorted = new ArrayList<>(names);
        sorted.sort((first, second) -> Long.compare(numberIn(first), numberIn(second)));
        return sorted;
    }

    public ArrayList<String> sortByNumberDescending(ArrayList<String> names) {
        ArrayList<String> sorted = sortByNumber(names);
        Collections.reverse(sorted);
        return sorted;
    }

    private static long numberIn(String path) {
        Matcher matcher = NUMBER.matcher(new File(path).getName());
        return matcher.find() ? Long.parseLong(matcher.group()) : -1;
    }

    /**
     * The file path behind a file:// Uri, or the media store's path for a content:// one.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Fetches and decodes an image; null when it cannot be read.
     */
    public static Bitmap downloadBitmap(String url) {
        try (InputStream stream = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(stream);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Adds a banner at the bottom of the screen's layout and requests an ad for it.
     */
    public void loadAd(Activity activity, RelativeLayout layout, String screen) {
        AdView adView = new AdView(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(adView, params);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
