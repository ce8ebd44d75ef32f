/*
 * Runs the app's start screen: it shows ads, opens the image cropper and the saved-files screen,
 * and keeps downloadable content packs up to date. On creation it asks the server for the current
 * category versions. It compares them with versions stored in shared preferences and with the
 * folders on disk. If any of the suit, background, emoji or font packs is stale or missing, it
 * makes sure storage permission is granted and queues one zip download per pack with Fetch. The
 * four update flags and the pending request list are shared state between these steps, and each
 * finished download is unpacked by a ZipRestorer.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoactivities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.melsano.man.shirt.photo.suit.editor.R;
import com.melsano.man.shirt.photo.suit.editor.config.Constants;
import com.melsano.man.shirt.photo.suit.editor.tinomodels.CheckUpdatedRecords;
import com.melsano.man.shirt.photo.suit.editor.tinomodels.CheckUpdatedRecordsData;
import com.melsano.man.shirt.photo.suit.editor.tinoutils.AppUtils;
import com.melsano.man.shirt.photo.suit.editor.tinoutils.ZipRestorer;
import com.theartofdev.edmodo.cropper.CropImage;
import com.tonyodev.fetch2.AbstractFetchListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.EnqueueAction;
import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.Request;

import io.fabric.sdk.android.Fabric;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screen that drives the update check, the permission prompts, the pack downloads and the ad-gated
 * navigation described above; leaving the app always goes through the exit dialog.
 */
public class tinoMActivity extends AppCompatActivity {
    /**
     * Each flag is true when its category must be downloaded. handleUpdatedRecords sets them from
     * the version comparison, checkLocalFiles can only raise them, and the three request-building
     * branches read them to decide which zips to queue.
     */
    public boolean backgroundUpdate = false, emojiUpdate = false, suitUpdate = false, fontUpdate = false;
    /**
     * Shared by the back button and the folder icon. Showing it replaces whatever listener
     * loadInterstitialAd attached, so the listener present at show time decides what happens after
     * the ad closes.
     */
    public InterstitialAd interstitialAd;
    /**
     * Last successful server answer; it stays null until a response with code "1" arrives, and
     * onCompleted hands its current value to every ZipRestorer.
     */
    CheckUpdatedRecords updatedRecords;
    ImageView bannerImage;
    View rootView;
    AppUtils appUtils;
    /**
     * One preferences file per category, each holding the locally known version string under that
     * category's key; a missing value reads as "0".
     */
    SharedPreferences backgroundPrefs, suitPrefs, emojiPrefs, fontPrefs;
    private Fetch fetch;
    /**
     * Holds one boolean, keyed by the first storage permission name, that records whether the
     * permission has been asked for before.
     */
    private SharedPreferences storagePrefs;
    /**
     * Replaced with a new list right before each batch is built, so requests from an earlier batch
     * are never queued twice by this activity.
     */
    private List<Request> pendingRequests = new ArrayList<>();
    /**
     * Derived from String.hashCode, which Java defines exactly, so the id is the same on every run
     * and install.
     */
    private static final int LIST_GROUP_ID = "listGroup".hashCode();
    /**
     * Only onCompleted does work; every other callback is empty, and onError only calls the base
     * class. Registered at the end of onCreate and removed in onDestroy.
     */
    private final FetchListener fetchListener = new AbstractFetchListener() {

        @Override
        public void onAdded(@NonNull Download download) {

        }

        @Override
        public void onProgress(@NonNull Download download, long l, long l1) {
        }

        @Override
        public void onError(@NonNull Download download, @NonNull Error error, @Nullable Throwable throwable) {
            super.onError(download, error, throwable);
        }

        @Override
        public void onQueued(@NonNull Download download, boolean b) {


        }

        @Override
        public void onCancelled(Download download) {

        }

        @Override
        public void onDeleted(Download download) {
        }

        @Override
        public void onPaused(Download download) {

        }

        @Override
        public void onRemoved(Download download) {

        }

        @Override
        public void onResumed(Download download) {

        }

        // Runs once per finished request, so when several packs are queued each zip is restored on
        // its own, using whatever updatedRecords holds at that moment.
        @Override
        public void onCompleted(Download download) {
            // Unpack the finished archive into the app folder
            new ZipRestorer(tinoMActivity.this, new File(download.getFile()), updatedRecords).restore();
        }
    };

    /**
     * Sends the stored signature hash to the update endpoint; on success handleUpdatedRecords
     * starts the comparison chain, and every failure path ends in a snackbar or toast.
     */
    private void checkForUpdates() {
        // With no hash yet, this call only computes one and reports an invalid request; the server
        // is not contacted until checkForUpdates runs again.
        if (AppUtils.isNonEmpty(AppUtils.signatureHash)) {
            appUtils.api.CheckUpdatedRecords(AppUtils.signatureHash).enqueue(new Callback<CheckUpdatedRecordsData>() {
                @Override
                public void onResponse(Call<CheckUpdatedRecordsData> call, Response<CheckUpdatedRecordsData> response) {
                    try {
                        // A null body throws here and falls into the catch below, which shows the
                        // generic error; only a response code of "1", compared without case,
                        // counts as success.
                        if (response.body().getResponseCode().equalsIgnoreCase("1")) {
                            if (response.body().getCheckUpdatedRecords() != null) {
                                // Stored before handling so that downloads finishing later can
                                // pass these records to ZipRestorer.
                                updatedRecords = response.body().getCheckUpdatedRecords();
                                handleUpdatedRecords(response.body().getCheckUpdatedRecords());
                            } else {
                                appUtils.showSnackbar(rootView, getString(R.string.something_went_wrong));
                            }
                        } else {
                            // A snackbar needs a view to attach to, so the toast is the fallback
                            // when the content view was not found.
                            if (rootView != null)
                                appUtils.showSnackbar(rootView, response.body().getResponseMsg());
                            else
                                appUtils.showToast(response.body().getResponseMsg());
                        }
                    } catch (Exception e) {
                        if (rootView != null)
                            appUtils.showSnackbar(rootView, getString(R.string.something_went_wrong));
                        else
                            appUtils.showToast(getString(R.string.something_went_wrong));
                    }
                }

                // Called for transport failures such as no connection or an unreadable reply; the
                // user sees the same generic message as for a bad body.
                @Override
                public void onFailure(Call<CheckUpdatedRecordsData> call, Throwable t) {
                    if (rootView != null)
                        appUtils.showSnackbar(rootView, getString(R.string.something_went_wrong));
                    else
                        appUtils.showToast(getString(R.string.something_went_wrong));
                }
            });
        } else {
            // Cached in the static field, so later checks in this process can pass the test above.
            AppUtils.signatureHash = appUtils.getSignatureHash();
            appUtils.showToast(getString(R.string.invalid_request));
        }
    }

    /**
     * Does nothing for an empty list. The enqueue callback ignores the updated requests, and
     * progress is seen only through fetchListener.
     */
    private void enqueueDownloads() {
        if (pendingRequests != null && pendingRequests.size() > 0) {
            // Fetch is set to one concurrent download in onCreate, so the queued zips download one
            // after another.
            fetch.enqueue(pendingRequests, updatedRequests -> {
                //Request was successfully enqueued for download.
            });
        }
    }

    /**
     * Starts a load only when none is running and none is ready, so calling it repeatedly is
     * harmless. Every exception is swallowed, so a failed setup leaves the ad unloaded without
     * telling the user.
     */
    final void loadInterstitialAd() {
        try {
            if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                AdRequest.Builder adRequest = new AdRequest.Builder();
                // Registers device ids whose devices receive test ads instead of live ones.
                adRequest.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                adRequest.addTestDevice("E571CEB797D2E37324C97ACABCBCA352");
                AdRequest request = adRequest.build();
                interstitialAd.loadAd(request);
                // These overrides only defer to the base listener; the listener is replaced
                // whenever the ad is shown from the back button or the folder icon.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a new dialog on every call, with a banner ad loaded from a fresh request. Yes closes
     * the activity, No only dismisses, and back or an outside tap also dismisses because the
     * dialog is cancelable.
     */
    private void showExitDialog() {
        AdRequest request = new AdRequest.Builder().build();
        final Dialog dialog = new Dialog(this);

        // The window feature must be requested before setContentView, otherwise the framework
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.layout_exit);

        AdView adView = dialog.findViewById(R.id.adViewExit);

        adView.loadAd(request);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before finish keeps the dialog window from outliving the activity
                // that owns it.
                dialog.dismiss();
                finish();

            }
        });

        dialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * A category counts as stale when the server version differs from the stored one, ignoring
     * case. For example, server suit "3" against stored "2" sets suitUpdate, and with nothing
     * stored the default "0" makes any server value other than "0" stale. A null getter throws and
     * is swallowed, so neither checkLocalFiles nor any download runs.
     */
    private void handleUpdatedRecords(CheckUpdatedRecords models) {
        try {
            backgroundUpdate = !models.getBackground().equalsIgnoreCase(backgroundPrefs.getString(Constants.backgroundCategory, "0"));
            emojiUpdate = !models.getEmoji().equalsIgnoreCase(emojiPrefs.getString(Constants.emojiCategory, "0"));
            suitUpdate = !models.getSuit().equalsIgnoreCase(suitPrefs.getString(Constants.suitCategory, "0"));
            fontUpdate = !models.getFont().equalsIgnoreCase(fontPrefs.getString(Constants.fontCategory, "0"));

            // Called only after all four flags are set, because checkLocalFiles both raises flags
            // and decides from all four whether to continue.
            checkLocalFiles();
        } catch (Exception e) {

        }
    }

    /**
     * Builds the paths from the apk folder path plus the category name. Backgrounds and suits need
     * both a large and a small subfolder; emoji and fonts need only the category folder. A missing
     * folder forces its flag on even when the versions match. Permission checking and downloading
     * start only when at least one flag is set, and any exception ends the chain silently.
     */
    private void checkLocalFiles() {
        try {
            String filePath = appUtils.getApkFolderPath();
            File backgroundLarge = new File(filePath + Constants.backgroundCategory + "/" + Constants.sizeLarge);
            File backgroundSmall = new File(filePath + Constants.backgroundCategory + "/" + Constants.sizeSmall);
            File suitSmall = new File(filePath + Constants.suitCategory + "/" + Constants.sizeSmall);
            File suitLarge = new File(filePath + Constants.suitCategory + "/" + Constants.sizeLarge);
            File emoji = new File(filePath + Constants.emojiCategory);
            File font = new File(filePath + Constants.fontCategory);

            if (!backgroundLarge.exists() || !backgroundSmall.exists()) {
                backgroundUpdate = true;
            }
            if (!suitSmall.exists() || !suitLarge.exists()) {
                suitUpdate = true;
            }
            if (!emoji.exists()) {
                emojiUpdate = true;
            }

            if (!font.exists()) {
                fontUpdate = true;
            }
            if (backgroundUpdate || emojiUpdate || suitUpdate || fontUpdate) {
                checkPermissionsAndDownload();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Has three outcomes. With the permission already granted it queues the downloads now. On a
     * first request it asks the system directly. Otherwise it shows a dialog that either asks
     * again or opens system settings, and the result comes back through onRequestPermissionsResult
     * or onActivityResult.
     */
    private void checkPermissionsAndDownload() {
        if (!appUtils.hasStoragePermission()) {
            // The rationale check is true only after an earlier denial. The stored flag separates
            // the first request (no rationale yet), which asks directly, from a denial for good,
            // which sends the user to the app's system settings instead.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Constants.storagePermissions[0]) && !ActivityCompat.shouldShowRequestPermissionRationale(this, Constants.storagePermissions[1])) {
                // The flag is false only if no earlier call reached the branch that writes it, so
                // this is the first time asking.
                if (!storagePrefs.getBoolean(Constants.storagePermissions[0], false)) {
                    ActivityCompat.requestPermissions(this, Constants.storagePermissions, Constants.storagePermissionRequestCode);
                } else {
                    // Reached after a permanent denial, when the system would no longer show its
                    // prompt. The app details screen is opened for a result so that
                    // onActivityResult can check again under permissionRequestCode.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.need_storage_permission));
                    builder.setMessage(getString(R.string.man_bike_need_storage_permission));
                    builder.setPositiveButton(getString(R.string.grant), (dialog, which) -> {
                        dialog.cancel();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, Constants.permissionRequestCode);
                        appUtils.showToast(getString(R.string.go_to_setting_grant_location_permission));
                    });
                    builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
                    builder.show();
                }
            } else {
                // The user declined before but can still be asked, so a dialog explains the need
                // and Grant asks the system again.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.need_storage_permission));
                builder.setMessage(getString(R.string.man_bike_need_storage_permission));
                builder.setPositiveButton(getString(R.string.grant), (dialog, which) -> {
                    dialog.cancel();
                    ActivityCompat.requestPermissions(this, Constants.storagePermissions, Constants.storagePermissionRequestCode);
                });
                builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
                builder.show();

            }
            // This flag is written on every path where permission is missing, before the user has
            // answered any dialog, so the next attempt without a rationale takes the settings route.
            SharedPreferences.Editor editor = storagePrefs.edit();
            editor.putBoolean(Constants.storagePermissions[0], true);
            editor.apply();
        } else {
            // Adds one request per raised flag, in the order suit, background, emoji, font; each
            // zip is saved to the apk folder as "<category>.zip". For example, with only
            // suitUpdate and fontUpdate set, two requests are queued, suit first. The same list is
            // built after a settings return and after a permission grant.
            pendingRequests = new ArrayList<>();
            if (suitUpdate) {
                final Request request1 = new Request(Constants.websiteUrl + "/Suit_App/ManShirtPhotoSuitEditor/suit/suit.zip", appUtils.getApkFolderPath() + "suit.zip");
                // REPLACE_EXISTING tells Fetch to replace any existing download that matches this
                // request rather than keep it.
                request1.setEnqueueAction(EnqueueAction.REPLACE_EXISTING);
                pendingRequests.add(request1);
            }
            if (backgroundUpdate) {
                final Request request2 = new Request(Constants.websiteUrl + "/Suit_App/ManShirtPhotoSuitEditor/background/background.zip", appUtils.getApkFolderPath() + "background.zip");
                request2.setEnqueueAction(EnqueueAction.REPLACE_EXISTING);
                pendingRequests.add(request2);
            }

            if (emojiUpdate) {
                final Request request3 = new Request(Constants.websiteUrl + "/Suit_App/ManShirtPhotoSuitEditor/emoji/emoji.zip", appUtils.getApkFolderPath() + "emoji.zip");
                request3.setEnqueueAction(EnqueueAction.REPLACE_EXISTING);
                pendingRequests.add(request3);
            }

            if (fontUpdate) {
                final Request request4 = new Request(Constants.websiteUrl + "/Suit_App/ManShirtPhotoSuitEditor/font/font.zip", appUtils.getApkFolderPath() + "font.zip");
                request4.setEnqueueAction(EnqueueAction.REPLACE_EXISTING);
                pendingRequests.add(request4);
            }

            enqueueDownloads();
        }
    }

    /**
     * Handles two request codes: the cropper's result, and the return from the app settings screen
     * opened for storage permission.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The crop result yields a file path only when a result exists and the path can be
        // resolved; any failure in that resolution leaves the path null and shows the invalid
        // image message.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            String filePath = null;
            if (result != null) {
                try {
                    filePath = AppUtils.getPathFromUri(this, result.getUri());
                } catch (Exception e) {
                    filePath = null;
                }
            }

            if (filePath != null) {
                // The editor screen reads the picked image path from the "tinofilePath" extra.
                Intent intent = new Intent(this, tinoFirst_activity.class);
                intent.putExtra("tinofilePath", filePath);
                startActivity(intent);

            } else {
                if (rootView != null)
                    appUtils.showSnackbar(rootView, getString(R.string.image_invalid));
                else {
                    appUtils.showToast(getString(R.string.image_invalid));
                }
            }
        } else if (requestCode == Constants.permissionRequestCode) {
            // The settings screen reports no result of its own, so resultCode is ignored and only
            // the first storage permission is checked to decide whether to queue the downloads.
            if (ActivityCompat.checkSelfPermission(this, Constants.storagePermissions[0]) == PackageManager.PERMISSION_GRANTED) {
                pendingRequests = new ArrayList<>();
                if (suitUpdate) {
                    final Request request1 = new Request(Constants.websiteUrl + "/Suit_App/ManShirtPhotoSuitEditor/suit/suit.zip", appUtils.getApkFolderPath() + "suit.zip");
                    request1.setEnqueueAction(EnqueueAction.REPLACE_EXISTING);
                    pendingRequests.add(request1);
                }
                if (backgroundUpdate) {
                    final Request request2 = new Request(Constants.websiteUrl + "/Suit_App/ManShirtPhotoSuitEditor/background/background.zip", appUtils.getApkFolderPath() + "background.zip");
                    request2.setEnqueueAction(EnqueueAction.REPLACE_EXISTING);
                    pendingRequests.add(request2);
                }

                if (emojiUpdate) {
                    final Request request3 = new Request(Constants.websiteUrl + "/Suit_App/ManShirtPhotoSuitEditor/emoji/emoji.zip", appUtils.getApkFolderPath() + "emoji.zip");
                    request3.setEnqueueAction(EnqueueAction.REPLACE_EXISTING);
                    pendingRequests.add(request3);
                }

                if (fontUpdate) {
                    final Request request4 = new Request(Constants.websiteUrl + "/Suit_App/ManShirtPhotoSuitEditor/font/font.zip", appUtils.getApkFolderPath() + "font.zip");
                    request4.setEnqueueAction(EnqueueAction.REPLACE_EXISTING);
                    pendingRequests.add(request4);
                }

                enqueueDownloads();
            }
        }
        // The base class is called for every request code after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The activity is never closed directly from here: the exit dialog always appears, after the
     * interstitial when one is ready. The listener set at show time reloads an ad for next time
     * and then opens the dialog once the ad is closed.
     */
    @Override
    public void onBackPressed() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadInterstitialAd();
                    try {
                        showExitDialog();
                    } catch (Exception ignored) {
                    }
                }
            });
        } else {
            try {
                showExitDialog();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The update check runs from here only when the device is online, and an offline start shows a
     * message with no retry from this method. The Fetch listener is added last, after the button
     * handlers are wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_tino_m);
        // One download at a time, fetched through OkHttp in parallel mode; the namespace keeps
        // this activity's download records apart from any other Fetch instance.
        FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                .setDownloadConcurrentLimit(1)
                .setHttpDownloader(new com.tonyodev.fetch2okhttp.OkHttpDownloader(com.tonyodev.fetch2core.Downloader.FileDownloaderType.PARALLEL))
                .setNamespace("DownloadListActivity")
                .build();

        fetch = Fetch.Impl.getInstance(fetchConfiguration);
        // The ads SDK is initialized before the interstitial is created and its first load is
        // started.
        MobileAds.initialize(this, getString(R.string.app_unit_id));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        loadInterstitialAd();

        rootView = findViewById(android.R.id.content);
        appUtils = new AppUtils(this);

        RelativeLayout relativeLayout = findViewById(R.id.relativeMain);
        appUtils.loadAd(this, relativeLayout, "start");

        storagePrefs = getSharedPreferences(Constants.storagePermissionKey, Context.MODE_PRIVATE);
        if (appUtils.isInternetAvailable()) {
            checkForUpdates();
        } else {
            if (rootView != null)
                appUtils.showSnackbar(rootView, getString(R.string.no_internet));
            else
                appUtils.showToast(getString(R.string.no_internet));
        }

        appUtils = new AppUtils(this);
        this.bannerImage = findViewById(R.id.iv_banner);
        getSharedPreferences(Constants.closeAppJsonKey, MODE_PRIVATE);
        // Read later by handleUpdatedRecords when the server reply arrives.
        backgroundPrefs = getSharedPreferences(Constants.backgroundUpdateKey, MODE_PRIVATE);
        suitPrefs = getSharedPreferences(Constants.suitUpdateKey, MODE_PRIVATE);
        emojiPrefs = getSharedPreferences(Constants.emojiUpdateKey, MODE_PRIVATE);
        fontPrefs = getSharedPreferences(Constants.fontUpdateKey, MODE_PRIVATE);

        // Asks for confirmation, then opens the store link with ACTION_VIEW. If no app can handle
        // the link, the exception is caught and a "no apps found" toast is shown instead.
        this.bannerImage.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(tinoMActivity.this);
            builder.setMessage(getString(R.string.more_apps_dialog));
            builder.setPositiveButton(getString(R.string.yes), (dialogInterface, i) -> {
                try {
                    dialogInterface.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(R.string.store_link)));
                    startActivity(intent);

                } catch (Exception e2) {
                    appUtils.showToast(getString(R.string.message_no_apps_found));
                }
            });
            builder.setNegativeButton(getString(R.string.no), (dialogInterface, i) -> {
                if (dialogInterface == null) {
                    return;
                }
                try {
                    dialogInterface.dismiss();
                } catch (Exception e) {

                }
            });
            builder.create().show();
        });
        // The cropper returns through onActivityResult with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        findViewById(R.id.gallery_icon).setOnClickListener(view -> CropImage.activity().start(this));
        // With a ready ad, the ad is shown and its events go to a MainAdListener for this
        // activity; without one, the folder screen opens at once.
        findViewById(R.id.folder_icon).setOnClickListener(view -> {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
                interstitialAd.setAdListener(new MainAdListener(tinoMActivity.this));
            } else {
                startActivity(new Intent(tinoMActivity.this, tinofoldActivity.class));
            }
        });
        // Reads the downloads recorded under the group id and sorts a local copy oldest first by
        // creation time.
        fetch.getDownloadsInGroup(LIST_GROUP_ID, downloads -> {
            List<Download> list = new ArrayList<>(downloads);
            Collections.sort(list, (first, second) -> Long.compare(first.getCreated(), second.getCreated()));
        });
        fetch.addListener(fetchListener);
    }

    /**
     * The listener is removed before Fetch is closed so no callback reaches this destroyed
     * activity; any exception during teardown is swallowed.
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            fetch.removeListener(fetchListener);
            fetch.close();
            appUtils.hideProgress();
        } catch (Exception e) {

        }
    }

    /**
     * Only the storage request code is handled. A full grant queues the flagged downloads, a
     * refusal that can still be explained offers to ask again, and a permanent refusal shows a
     * message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Constants.storagePermissionRequestCode) {
            // Granted only when there is at least one result and every result is granted
            boolean allowed = grantResults.length > 0;
            // Every entry must be granted for the result to count. For example, [GRANTED, DENIED]
            // gives false, and an empty array, as when the prompt is interrupted, also gives
            // false.
            for (int res : grantResults) {
                allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
            }
            if (allowed) {
                pendingRequests = new ArrayList<>();
                if (suitUpdate) {
                    final Request request1 = new Request(Constants.websiteUrl + "/Suit_App/ManShirtPhotoSuitEditor/suit/suit.zip", appUtils.getApkFolderPath() + "suit.zip");
                    request1.setEnqueueAction(EnqueueAction.REPLACE_EXISTING);
                    pendingRequests.add(request1);
                }
                if (backgroundUpdate) {
                    final Request request2 = new Request(Constants.websiteUrl + "/Suit_App/ManShirtPhotoSuitEditor/background/background.zip", appUtils.getApkFolderPath() + "background.zip");
                    request2.setEnqueueAction(EnqueueAction.REPLACE_EXISTING);
                    pendingRequests.add(request2);
                }

                if (emojiUpdate) {
                    final Request request3 = new Request(Constants.websiteUrl + "/Suit_App/ManShirtPhotoSuitEditor/emoji/emoji.zip", appUtils.getApkFolderPath() + "emoji.zip");
                    request3.setEnqueueAction(EnqueueAction.REPLACE_EXISTING);
                    pendingRequests.add(request3);
                }

                if (fontUpdate) {
                    final Request request4 = new Request(Constants.websiteUrl + "/Suit_App/ManShirtPhotoSuitEditor/font/font.zip", appUtils.getApkFolderPath() + "font.zip");
                    request4.setEnqueueAction(EnqueueAction.REPLACE_EXISTING);
                    pendingRequests.add(request4);
                }

                enqueueDownloads();
            } else {
                // A rationale of true means the refusal was not permanent, so asking again can
                // still show the system prompt; otherwise only the failure message is shown.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Constants.storagePermissions[0]) || ActivityCompat.shouldShowRequestPermissionRationale(this, Constants.storagePermissions[1])) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.need_storage_permission));
                    builder.setMessage(getString(R.string.man_bike_need_storage_permission));
                    builder.setPositiveButton(getString(R.string.grant), (dialog, which) -> {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(this, Constants.storagePermissions, Constants.storagePermissionRequestCode);
                    });
                    builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
                    builder.show();
                } else {
                    if (rootView != null)
                        appUtils.showSnackbar(rootView, getString(R.string.unable_to_get_permission));
                    else {
                        appUtils.showToast(getString(R.string.unable_to_get_permission));
                    }
                }
            }
        }
    }

    /**
     * Only defers to the base class; no update check runs again on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
