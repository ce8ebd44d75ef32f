/*
 * Runs the last editing screen of the photo flow. At start it decodes the working image from
 * Constants.editedImagePath into the editor view, or shows a message and closes. Two five-button
 * rows call handleToolClick with a position. The top row covers focus, oil paint, cartoon, hue and
 * reset, and the bottom row covers stickers, text, filter, save and folder. Oil, cartoon and hue
 * stay locked until a rewarded video writes "true" into that effect's SharedPreferences file. When
 * stickers, text or an effect are already on the image, a tool first offers to flatten them
 * through saveEdit, which writes the image to disk and then resumes the chosen action from
 * pendingAction. Results from the sticker sheet, text dialog and the filter, blur and hue screens
 * come back through this class's listener methods.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoactivities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.melsano.man.shirt.photo.suit.editor.R;
import com.melsano.man.shirt.photo.suit.editor.adapter.ButtonAdapter;
import com.melsano.man.shirt.photo.suit.editor.adapter.SafeButtonAdapter;
import com.melsano.man.shirt.photo.suit.editor.callbacks.BlurResultListener;
import com.melsano.man.shirt.photo.suit.editor.callbacks.FilterResultListener;
import com.melsano.man.shirt.photo.suit.editor.callbacks.FragmentListener;
import com.melsano.man.shirt.photo.suit.editor.callbacks.ImageListener;
import com.melsano.man.shirt.photo.suit.editor.callbacks.ImageResultListener;
import com.melsano.man.shirt.photo.suit.editor.callbacks.RecyclerItemClickListener;
import com.melsano.man.shirt.photo.suit.editor.callbacks.ToolClickListener;
import com.melsano.man.shirt.photo.suit.editor.config.Constants;
import com.melsano.man.shirt.photo.suit.editor.fragments.StickerEmojiSheet;
import com.melsano.man.shirt.photo.suit.editor.tinoeditor.AddTextDialogFragment;
import com.melsano.man.shirt.photo.suit.editor.tinoeditor.EditorView;
import com.melsano.man.shirt.photo.suit.editor.tinoeditor.ItemType;
import com.melsano.man.shirt.photo.suit.editor.tinoeditor.PhotoEditor;
import com.melsano.man.shirt.photo.suit.editor.tinoeditor.StickerListener;
import com.melsano.man.shirt.photo.suit.editor.tinomodels.ButtonModel;
import com.melsano.man.shirt.photo.suit.editor.tinoutils.AppUtils;
import com.melsano.man.shirt.photo.suit.editor.tinoutils.ClipArtView;
import com.melsano.man.shirt.photo.suit.editor.tinoutils.ItemFactory;
import com.melsano.man.shirt.photo.suit.editor.tinoutils.ScreenScaler;
import com.melsano.man.shirt.photo.suit.editor.tinoutils.TextArtView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Implements the listener interfaces so the sticker sheet, the editor and the blur, filter and hue
 * screens can call back into this screen. Each callback ends in resetSelection, addImageItem,
 * addTextItem or saveEdit.
 */
public class tinofinal_Activity extends AppCompatActivity implements ImageListener, StickerListener, ToolClickListener, ImageResultListener, FragmentListener, FilterResultListener, BlurResultListener {

    /**
     * Static, so these bitmaps outlive this instance and are shared across instances. sourceBitmap
     * is set in onCreate and restored by reset; resultBitmap is cleared at each tool press and set
     * from the edited file before that tool's save.
     */
    public static Bitmap sourceBitmap, resultBitmap;
    /**
     * These are the values held in currentFilter. onRewarded compares against them
     * case-insensitively to pick which preference to unlock and which top position to replay.
     */
    public static String OIL_FILTER = "oil", TOON_FILTER = "toon", HUE_FILTER = "hue";
    /**
     * Built in onCreate from photoEditorView. Its addedViews list holds every sticker and text
     * view added here, and its size is the test each tool uses to decide whether to offer a save
     * first.
     */
    private PhotoEditor photoEditor;
    EditorView photoEditorView;
    StickerEmojiSheet stickerSheet;
    ScreenScaler screenScaler;
    tinoFilterActivity filterActivity;
    tinoBlurActivity blurActivity;
    View rootView;
    /**
     * permissionPrefs keeps a boolean under storagePermissions[0] recording that a storage request
     * was already made. The other three each hold the string "true" under their own key once that
     * effect is unlocked. All four are opened in onCreate, and the effect ones are fetched again
     * when their button is tapped.
     */
    private SharedPreferences permissionPrefs, oilPrefs, toonPrefs, huePrefs;
    public InterstitialAd interstitialAd;
    tinoHueActivity hueActivity;
    /**
     * Obtained from MobileAds.getRewardedVideoAdInstance in onCreate. setupRewardAd loads it and
     * sets its listener, and the three watch buttons call show() on it.
     */
    RewardedVideoAd rewardAd;
    AppUtils appUtils;
    /**
     * Each list shows one row, with five columns for five buttons. The index of a tapped item is
     * the position passed to handleToolClick, so the order in which the setup methods add buttons
     * must match the branches there.
     */
    RecyclerView topList, bottomList;
    SafeButtonAdapter topAdapter;
    ButtonAdapter bottomAdapter;
    List<ButtonModel> topButtons = new ArrayList<>(), bottomButtons = new ArrayList<>();
    int lastItemId = 0;

    /**
     * Every image and text item added here is appended and kept for the life of the screen.
     * Removing an item does not take it out of these lists. clearItemHighlights goes through both
     * lists to hide selection controls.
     */
    ArrayList<ClipArtView> clipArts = new ArrayList<>();
    ArrayList<TextArtView> textArts = new ArrayList<>();
    /**
     * Holds the last tool name passed to saveEdit. The save callbacks read it to choose the
     * follow-up step. The permission callbacks pass it back to saveEdit, so a save that waited for
     * storage access resumes with the same action.
     */
    private String pendingAction = "";
    /**
     * Each flag is set on the UI thread only after its effect has been drawn into the editor view,
     * and both are cleared by reset. While set, they count as edits, so other tools offer to save
     * first.
     */
    boolean oilApplied = false, toonApplied = false;
    /**
     * Set when an oil, cartoon or hue button is tapped and set again just before rewardAd.show().
     * It stays at its last value afterwards, so a later reward unlocks whichever effect was tapped
     * most recently.
     */
    public String currentFilter = "";

    /**
     * An index of -1 clears the highlighted button in both static selection indexes. Both rows are
     * then rebuilt with fresh adapters, so no button stays marked after an action finishes or is
     * cancelled.
     */
    final void resetSelection() {
        SafeButtonAdapter.setSelectedIndex(-1);
        ButtonAdapter.setSelectedIndex(-1);
        setupTopButtons();
        setupBottomButtons();
    }

    /**
     * Clears the list and refills it with exactly five entries, so repeated calls never grow it.
     * The positions 0 to 4 (sticker, text, filter, save, folder) are the bottom positions that
     * handleToolClick branches on.
     */
    private void setupBottomButtons() {
        if (bottomButtons.size() > 0) {
            bottomButtons.clear();
        }
        bottomButtons.add(new ButtonModel(getString(R.string.sticker), "", R.drawable.sticker_btn));
        bottomButtons.add(new ButtonModel(getString(R.string.text), "", R.drawable.ic_text));
        bottomButtons.add(new ButtonModel(getString(R.string.filter), "", R.drawable.ic_filter));
        bottomButtons.add(new ButtonModel(getString(R.string.save), "", R.drawable.save_btn));
        bottomButtons.add(new ButtonModel(getString(R.string.folder), "", R.drawable.folder_btn));
        // A null adapter means this is the first call from onCreate. Later calls replace the
        // adapter and layout manager but do not add a second touch listener.
        boolean firstBuild = bottomAdapter == null;
        bottomAdapter = new ButtonAdapter(tinofinal_Activity.this, bottomButtons);
        bottomList.setAdapter(bottomAdapter);
        bottomList.setLayoutManager(new GridLayoutManager(tinofinal_Activity.this, 5));
        // The grid keeps the one tap listener of its first build.
        if (firstBuild) bottomList.addOnItemTouchListener(new RecyclerItemClickListener(tinofinal_Activity.this, bottomList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A bottom tap clears the top selection and marks this one. Both adapters are
                // notified because the indexes are static, and a change to one row's index is not
                // seen until that row redraws.
                SafeButtonAdapter.setSelectedIndex(-1);
                ButtonAdapter.setSelectedIndex(position);
                topAdapter.notifyDataSetChanged();
                bottomAdapter.notifyDataSetChanged();
                handleToolClick(position, Constants.positionBottom);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    /**
     * Builds the top row the same way as the bottom one. Its positions 0 to 4 are focus, oil
     * paint, cartoon, hue and reset, matching the top branches of handleToolClick. The extra
     * "final" argument is passed straight to SafeButtonAdapter.
     */
    private void setupTopButtons() {
        if (topButtons.size() > 0) {
            topButtons.clear();
        }
        topButtons.add(new ButtonModel(getString(R.string.focus), "", R.drawable.ic_focus));
        topButtons.add(new ButtonModel(getString(R.string.oil_paint), "", R.drawable.ic_paint));
        topButtons.add(new ButtonModel(getString(R.string.cartoon), "", R.drawable.ic_cartoon));
        topButtons.add(new ButtonModel(getString(R.string.hue), "", R.drawable.ic_texture));
        topButtons.add(new ButtonModel(getString(R.string.reset), "", R.drawable.ic_refresh));
        boolean firstBuild = topAdapter == null;
        topAdapter = new SafeButtonAdapter(tinofinal_Activity.this, topButtons, "final");
        topList.setAdapter(topAdapter);
        topList.setLayoutManager(new GridLayoutManager(tinofinal_Activity.this, 5));
        if (firstBuild) topList.addOnItemTouchListener(new RecyclerItemClickListener(tinofinal_Activity.this, topList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The mirror of the bottom row's handler: this row's index is set to the tapped
                // position and the bottom row's index to -1 before the tool runs.
                SafeButtonAdapter.setSelectedIndex(position);
                ButtonAdapter.setSelectedIndex(-1);
                topAdapter.notifyDataSetChanged();
                bottomAdapter.notifyDataSetChanged();
                handleToolClick(position, Constants.positionTop);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    /**
     * Loads the rewarded video when none is ready and installs the listener whose onRewarded
     * unlocks an effect. Only onRewarded does any work; the other callbacks are empty.
     */
    private void setupRewardAd() {
        // A new ad is requested only when rewardAd.isLoaded() returns false. The listener is set again on
        // every call, including each onResume.
        if (!rewardAd.isLoaded()) {
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            builder.addTestDevice("4704D0796C109E3B6348991DD1399E03");
            builder.addTestDevice("7FC22EFB68F1AFDA369FE769AD1CB8E5");
            AdRequest adRequest = builder.build();
            rewardAd.loadAd(getString(R.string.reward_ad_id), adRequest);
        }
        rewardAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // currentFilter holds a single value, so at most one of the three blocks below
                // matches. For example, with currentFilter "toon", toonPrefs gets "true" under
                // Constants.toonFilter and handleToolClick(2, top) runs again. That call now finds
                // "true" and applies the cartoon effect instead of showing the unlock dialog.
                if (!currentFilter.equalsIgnoreCase("")) {
                    if (currentFilter.equalsIgnoreCase(OIL_FILTER)) {
                        if (oilPrefs != null) {
                            try {
                                SharedPreferences.Editor oilPrefsEditor = oilPrefs.edit();
                                oilPrefsEditor.putString(Constants.oilFilter, "true");
                                oilPrefsEditor.apply();
                                // Replaying the tap here applies the effect as soon as the reward
                                // arrives. Any exception from the write or the replay is
                                // swallowed, so the user then sees no effect and no message.
                                handleToolClick(1, Constants.positionTop);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    if (currentFilter.equalsIgnoreCase(TOON_FILTER)) {
                        if (toonPrefs != null) {
                            try {
                                SharedPreferences.Editor toonPrefsEditor = toonPrefs.edit();
                                toonPrefsEditor.putString(Constants.toonFilter, "true");
                                toonPrefsEditor.apply();
                                handleToolClick(2, Constants.positionTop);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    if (currentFilter.equalsIgnoreCase(HUE_FILTER)) {
                        if (huePrefs != null) {
                            try {
                                SharedPreferences.Editor huePrefsEditor = huePrefs.edit();
                                huePrefsEditor.putString(Constants.hueFilter, "true");
                                huePrefsEditor.apply();
                                handleToolClick(3, Constants.positionTop);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        });
    }

    /**
     * Called once in onCreate and again from each interstitial onAdClosed handler. That way a
     * fresh ad is requested after one is shown. Any exception while building or loading the
     * request is ignored.
     */
    final void loadInterstitialAd() {
        try {
            // A request is made only when both interstitialAd.isLoading() and interstitialAd.isLoaded() are
            // false. handleToolClick and onSuccess later replace this listener with ones that
            // start a screen.
            if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                AdRequest.Builder builder = new AdRequest.Builder();
                builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                builder.addTestDevice("E5A0B3D6ADE07F4BF3B9FE98960390E7");
                AdRequest adRequest = builder.build();
                interstitialAd.loadAd(adRequest);
                // Every override here only calls super, so this listener changes no behaviour. The
                // screen-opening listeners installed elsewhere replace it.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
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
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the sticker and emoji bottom sheet that was created once in onCreate. The sheet
     * reports back through onToolClick, onImageResult and onFragmentEvent.
     */
    private void showStickerSheet() {
        // The sheet is shown only when stickerSheet.isAdded() is false.
        if (stickerSheet != null && !stickerSheet.isAdded()) {
            stickerSheet.show(getSupportFragmentManager(), stickerSheet.getTag());
        }
    }

    /**
     * Entry point for both button rows. type picks the row and position picks the tool. Every
     * exception thrown while dispatching is swallowed, so a failing tool does nothing visible
     * beyond what it had already started.
     */
    private void handleToolClick(int position, String type) {
        // resultBitmap is cleared on every press. It is filled again only when the user accepts a
        // save-first prompt and the working file decodes.
        resultBitmap = null;
        try {
            // Hides the selection controls of all stickers, text items and emojis before any
            // prompt, save or screen change happens.
            clearItemHighlights();
            if (type.equalsIgnoreCase(Constants.positionTop)) {
                if (position == 0) {
                    // Focus asks first whenever there are added items or either pixel effect has
                    // been applied. Yes decodes the working file into resultBitmap, then saves
                    // with "focus", whose onSuccess opens the blur screen. No opens the blur
                    // screen without saving.
                    if (photoEditor.addedViews.size() > 0 || oilApplied || toonApplied) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(tinofinal_Activity.this);
                        alertBuilder.setMessage(getString(R.string.sticker_added_on_image));
                        alertBuilder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                            File file = new File(Constants.editedImagePath);
                            String editedImagePath = file.getPath();
                            // The path is empty only when Constants.editedImagePath is empty.
                            // decodeFile returns null for a missing or undecodable file, and
                            // resultBitmap then stays null while the save still goes ahead.
                            if (!editedImagePath.isEmpty()) {
                                Bitmap editedImage = BitmapFactory.decodeFile(editedImagePath);
                                if (editedImage != null) {
                                    resultBitmap = editedImage;
                                }
                            }
                            saveEdit("focus");
                        });
                        alertBuilder.setNegativeButton(getString(R.string.no), (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            startActivity(new Intent(tinofinal_Activity.this, tinoBlurActivity.class));
                        });
                        AlertDialog alertDialog = alertBuilder.create();
                        alertDialog.show();
                    } else {
                        startActivity(new Intent(tinofinal_Activity.this, tinoBlurActivity.class));
                    }
                } else if (position == 1) {
                    // Oil is locked unless its stored value equals "true" ignoring case. The first
                    // test is already covered by the second: "" is not "true", so both a missing
                    // value and any other value reach the unlock dialog.
                    currentFilter = OIL_FILTER;
                    oilPrefs = getSharedPreferences(Constants.oilFilter, MODE_PRIVATE);
                    String filterStatus = oilPrefs.getString(Constants.oilFilter, "");
                    if (filterStatus.equalsIgnoreCase("") || !filterStatus.equalsIgnoreCase("true")) {
                        Dialog dialog = new Dialog(tinofinal_Activity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // With cancel disabled, the dialog closes only through the cancel icon or
                        // the watch button, and both also reset the button selection.
                        dialog.setCancelable(false);
                        dialog.setContentView(R.layout.layout_dialog);
                        ImageView ivCancel = dialog.findViewById(R.id.iv_cancel);
                        ImageView ivFeature = dialog.findViewById(R.id.iv_feature);
                        TextView tvTitle = dialog.findViewById(R.id.tv_title);
                        TextView tvMessage = dialog.findViewById(R.id.tv_message);
                        LinearLayout llWatch = dialog.findViewById(R.id.ll_watch);
                        ivFeature.setImageResource(R.drawable.feature_oil_paint);
                        String message = getString(R.string.watch_a_video) + " " + getString(R.string.oil_paint);
                        String unlock = getString(R.string.unlock) + " " + getString(R.string.oil_paint);
                        tvMessage.setText(message);
                        tvTitle.setText(unlock);
                        ivCancel.setOnClickListener(v -> {
                            resetSelection();
                            if (dialog.isShowing()) {
                                dialog.cancel();
                            }
                        });
                        // The dialog is closed first. If rewardAd.isLoaded() is true, currentFilter is
                        // set to this filter before rewardAd.show(), so onRewarded knows which filter
                        // to unlock. Otherwise setupRewardAd starts a new load and the user is
                        // told no video is available. The selection is reset in every case.
                        llWatch.setOnClickListener(v -> {
                            if (dialog.isShowing()) {
                                dialog.cancel();
                            }
                            if (appUtils.isInternetAvailable()) {
                                if (rewardAd != null && rewardAd.isLoaded()) {
                                    currentFilter = OIL_FILTER;
                                    rewardAd.show();
                                } else {
                                    setupRewardAd();
                                    appUtils.showToast(getString(R.string.no_video_available));
                                }
                            } else {
                                appUtils.showToast(getString(R.string.no_internet));
                            }
                            resetSelection();
                        });
                        dialog.show();
                    } else {
                        // Oil is unlocked here. Only added items or a cartoon effect trigger the
                        // prompt; an earlier oil effect does not, so oil can be applied again
                        // without asking.
                        if (photoEditor.addedViews.size() > 0 || toonApplied) {
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(tinofinal_Activity.this);
                            alertBuilder.setMessage(getString(R.string.sticker_added_on_image));
                            alertBuilder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                                File file = new File(Constants.editedImagePath);
                                String editedImagePath = file.getPath();
                                if (!editedImagePath.isEmpty()) {
                                    Bitmap editedImage = BitmapFactory.decodeFile(editedImagePath);
                                    if (editedImage != null) {
                                        resultBitmap = editedImage;
                                    }
                                }
                                // Saving with "oil" flattens the items first. onSuccess then runs
                                // the Kuwahara filter on the working file and clears the item
                                // views.
                                saveEdit("oil");
                            });
                            alertBuilder.setNegativeButton(getString(R.string.no), (dialogInterface, i) -> {
                                dialogInterface.dismiss();
                                appUtils.showProgress(getString(R.string.please_wait));
                                // Without a save, the filter runs on the working file as it stands
                                // on disk. The sticker and text views stay in place on top of the
                                // new source image and are not part of the filtered bitmap.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The finally block runs after the 500 ms pause even
                                            // if the sleep is interrupted, so the filter is always
                                            // attempted. The pause leaves time for the progress
                                            // indicator to appear before the heavy work.
                                            Thread.sleep(500);
                                        } catch (InterruptedException ignored) {
                                        } finally {
                                            try {
                                                File file = new File(Constants.editedImagePath);
                                                Bitmap bitmapImage = BitmapFactory.decodeFile(file.getPath());
                                                GPUImage gpuImage = new GPUImage(tinofinal_Activity.this);
                                                // GPUImageKuwaharaFilter with radius 5 gives the
                                                // oil-paint look. A larger radius smooths over wider
                                                // areas and takes more work per pixel.
                                                gpuImage.setFilter(new jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter(5));
                                                gpuImage.setImage(bitmapImage);
                                                Bitmap filteredImage = gpuImage.getBitmapWithFilterApplied();
                                                // A null filtered bitmap or a missing editor view
                                                // counts as failure. So does any exception or
                                                // OutOfMemoryError from decoding or filtering, which
                                                // the catch below sends to onFilterFailed.
                                                if (photoEditorView != null && filteredImage != null) {
                                                    // The image view and progress indicator may only be
                                                    // touched on the main thread. The flag is set there
                                                    // together with the new image, so it changes only
                                                    // when the effect is actually shown.
                                                    runOnUiThread(() -> {
                                                        oilApplied = true;
                                                        photoEditorView.getSource().setImageBitmap(filteredImage);
                                                        appUtils.hideProgress();
                                                        resetSelection();
                                                    });
                                                } else {
                                                    onFilterFailed();
                                                }
                                            } catch (Exception | OutOfMemoryError ignored) {
                                                onFilterFailed();
                                            }
                                        }
                                    }
                                }.start();
                            });
                            AlertDialog alertDialog = alertBuilder.create();
                            alertDialog.show();
                        } else {
                            // Same background filter run as the No branch above, used when there
                            // are no items or cartoon effect to ask about.
                            appUtils.showProgress(getString(R.string.please_wait));
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException ignored) {
                                    } finally {
                                        try {
                                            File file = new File(Constants.editedImagePath);
                                            Bitmap bitmapImage = BitmapFactory.decodeFile(file.getPath());
                                            GPUImage gpuImage = new GPUImage(tinofinal_Activity.this);
                                            gpuImage.setFilter(new jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter(5));
                                            gpuImage.setImage(bitmapImage);
                                            Bitmap filteredImage = gpuImage.getBitmapWithFilterApplied();
                                            if (photoEditorView != null && filteredImage != null) {
                                                runOnUiThread(() -> {
                                                    oilApplied = true;
                                                    photoEditorView.getSource().setImageBitmap(filteredImage);
                                                    appUtils.hideProgress();
                                                    resetSelection();
                                                });
                                            } else {
                                                onFilterFailed();
                                            }
                                        } catch (Exception | OutOfMemoryError ignored) {
                                            onFilterFailed();
                                        }
                                    }
                                }
                            }.start();
                        }
                    }
                } else if (position == 2) {
                    // Cartoon follows the same lock, unlock and prompt steps as oil. Its
                    // preference file and key are Constants.toonFilter, and the reward replays top
                    // position 2.
                    currentFilter = TOON_FILTER;
                    toonPrefs = getSharedPreferences(Constants.toonFilter, MODE_PRIVATE);
                    String filterStatus = toonPrefs.getString(Constants.toonFilter, "");
                    if (filterStatus.equalsIgnoreCase("") || !filterStatus.equalsIgnoreCase("true")) {
                        Dialog dialog = new Dialog(tinofinal_Activity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(false);
                        dialog.setContentView(R.layout.layout_dialog);
                        ImageView ivCancel = dialog.findViewById(R.id.iv_cancel);
                        ImageView ivFeature = dialog.findViewById(R.id.iv_feature);
                        TextView tvTitle = dialog.findViewById(R.id.tv_title);
                        TextView tvMessage = dialog.findViewById(R.id.tv_message);
                        LinearLayout llWatch = dialog.findViewById(R.id.ll_watch);
                        ivFeature.setImageResource(R.drawable.feature_cartoon);
                        String message = getString(R.string.watch_a_video) + " " + getString(R.string.cartoon);
                        String unlock = getString(R.string.unlock) + " " + getString(R.string.cartoon);
                        tvMessage.setText(message);
                        tvTitle.setText(unlock);
                        ivCancel.setOnClickListener(v -> {
                            resetSelection();
                            if (dialog.isShowing()) {
                                dialog.cancel();
                            }
                        });
                        llWatch.setOnClickListener(v -> {
                            if (dialog.isShowing()) {
                                dialog.cancel();
                            }
                            if (appUtils.isInternetAvailable()) {
                                if (rewardAd != null && rewardAd.isLoaded()) {
                                    currentFilter = TOON_FILTER;
                                    rewardAd.show();
                                } else {
                                    setupRewardAd();
                                    appUtils.showToast(getString(R.string.no_video_available));
                                }
                            } else {
                                appUtils.showToast(getString(R.string.no_internet));
                            }
                            resetSelection();
                        });
                        dialog.show();
                    } else {
                        // Only added items or an oil effect trigger the prompt here, the mirror of
                        // the oil branch, so cartoon can be applied again without asking.
                        if (photoEditor.addedViews.size() > 0 || oilApplied) {
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(tinofinal_Activity.this);
                            alertBuilder.setMessage(getString(R.string.sticker_added_on_image));
                            alertBuilder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                                File file = new File(Constants.editedImagePath);
                                String editedImagePath = file.getPath();
                                if (!editedImagePath.isEmpty()) {
                                    Bitmap editedImage = BitmapFactory.decodeFile(editedImagePath);
                                    if (editedImage != null) {
                                        resultBitmap = editedImage;
                                    }
                                }
                                saveEdit("toon");
                            });
                            alertBuilder.setNegativeButton(getString(R.string.no), (dialogInterface, i) -> {
                                dialogInterface.dismiss();
                                appUtils.showProgress(getString(R.string.please_wait));
                                new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(500);
                                        } catch (InterruptedException ignored) {
                                        } finally {
                                            try {
                                            File file = new File(Constants.editedImagePath);
                                            Bitmap bitmapImage = BitmapFactory.decodeFile(file.getPath());
                                            GPUImage gpuImage = new GPUImage(tinofinal_Activity.this);
                                            // GPUImageToonFilter(0.5F, 10.0F) uses an edge
                                            // threshold of 0.5 and 10 colour quantization levels.
                                            // A higher threshold draws fewer outlines, and fewer
                                            // levels give flatter colour bands.
                                            gpuImage.setFilter(new jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter(0.5F, 10.0F));
                                            gpuImage.setImage(bitmapImage);
                                            Bitmap filteredImage = gpuImage.getBitmapWithFilterApplied();
                                            if (photoEditorView != null && filteredImage != null) {
                                                runOnUiThread(() -> {
                                                    toonApplied = true;
                                                    photoEditorView.getSource().setImageBitmap(filteredImage);
                                                    appUtils.hideProgress();
                                                    resetSelection();
                                                });
                                            } else {
                                                onFilterFailed();
                                            }
                                            } catch (Exception | OutOfMemoryError e) {
                                                onFilterFailed();
                                            }
                                        }
                                    }
                                }.start();
                            });
                            AlertDialog alertDialog = alertBuilder.create();
                            alertDialog.show();
                        } else {
                            appUtils.showProgress(getString(R.string.please_wait));
                            // Same background cartoon run as the No branch above, used when there
                            // are no items or oil effect to ask about.
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException ignored) {
                                    } finally {
                                        try {
                                        File file = new File(Constants.editedImagePath);
                                        Bitmap bitmapImage = BitmapFactory.decodeFile(file.getPath());
                                        GPUImage gpuImage = new GPUImage(tinofinal_Activity.this);
                                        gpuImage.setFilter(new jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter(0.5F, 10.0F));
                                        gpuImage.setImage(bitmapImage);
                                        Bitmap filteredImage = gpuImage.getBitmapWithFilterApplied();
                                        if (photoEditorView != null && filteredImage != null) {
                                            runOnUiThread(() -> {
                                                toonApplied = true;
                                                photoEditorView.getSource().setImageBitmap(filteredImage);
                                                appUtils.hideProgress();
                                                resetSelection();
                                            });
                                        } else {
                                            onFilterFailed();
                                        }
                                        } catch (Exception | OutOfMemoryError e) {
                                            onFilterFailed();
                                        }
                                    }
                                }
                            }.start();
                        }
                    }
                } else if (position == 3) {
                    // Hue follows the same lock and unlock steps, with the reward replaying top
                    // position 3. Once unlocked, it does no pixel work here and instead opens the
                    // hue screen, after an optional save.
                    currentFilter = HUE_FILTER;
                    huePrefs = getSharedPreferences(Constants.hueFilter, MODE_PRIVATE);
                    String filterStatus = huePrefs.getString(Constants.hueFilter, "");
                    if (filterStatus.equalsIgnoreCase("") || !filterStatus.equalsIgnoreCase("true")) {
                        Dialog dialog = new Dialog(tinofinal_Activity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(false);
                        dialog.setContentView(R.layout.layout_dialog);
                        ImageView ivCancel = dialog.findViewById(R.id.iv_cancel);
                        ImageView ivFeature = dialog.findViewById(R.id.iv_feature);
                        TextView tvTitle = dialog.findViewById(R.id.tv_title);
                        TextView tvMessage = dialog.findViewById(R.id.tv_message);
                        LinearLayout llWatch = dialog.findViewById(R.id.ll_watch);
                        ivFeature.setImageResource(R.drawable.feature_hue);
                        String message = getString(R.string.watch_a_video) + " " + getString(R.string.hue);
                        String unlock = getString(R.string.unlock) + " " + getString(R.string.hue);
                        tvMessage.setText(message);
                        tvTitle.setText(unlock);
                        ivCancel.setOnClickListener(v -> {
                            resetSelection();
                            if (dialog.isShowing()) {
                                dialog.cancel();
                            }
                        });
                        llWatch.setOnClickListener(v -> {
                            if (dialog.isShowing()) {
                                dialog.cancel();
                            }
                            if (appUtils.isInternetAvailable()) {
                                if (rewardAd != null && rewardAd.isLoaded()) {
                                    currentFilter = HUE_FILTER;
                                    rewardAd.show();
                                } else {
                                    setupRewardAd();
                                    appUtils.showToast(getString(R.string.no_video_available));
                                }
                            } else {
                                appUtils.showToast(getString(R.string.no_internet));
                            }
                            resetSelection();
                        });
                        dialog.show();
                    } else {
                        // As with focus, added items or either pixel effect trigger the prompt.
                        // Yes saves with "hue" and onSuccess opens the hue screen; No opens it at
                        // once.
                        if (photoEditor.addedViews.size() > 0 || oilApplied || toonApplied) {
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(tinofinal_Activity.this);
                            alertBuilder.setMessage(getString(R.string.sticker_added_on_image));
                            alertBuilder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                                File file = new File(Constants.editedImagePath);
                                String editedImagePath = file.getPath();
                                if (!editedImagePath.isEmpty()) {
                                    Bitmap editedImage = BitmapFactory.decodeFile(editedImagePath);
                                    if (editedImage != null) {
                                        resultBitmap = editedImage;
                                    }
                                }
                                saveEdit("hue");
                            });
                            alertBuilder.setNegativeButton(getString(R.string.no), (dialogInterface, i) -> {
                                dialogInterface.dismiss();
                                startActivity(new Intent(tinofinal_Activity.this, tinoHueActivity.class));
                            });
                            AlertDialog alertDialog = alertBuilder.create();
                            alertDialog.show();
                        } else {
                            startActivity(new Intent(tinofinal_Activity.this, tinoHueActivity.class));
                        }
                    }
                } else if (position == 4) {
                    // Reset removes every added view and shows sourceBitmap, the image decoded in
                    // onCreate, again. It clears both effect flags and then saves with "reset",
                    // which overwrites the working file and shows the reset message on success.
                    photoEditor.clearAllViews();
                    photoEditorView.getSource().setImageBitmap(sourceBitmap);
                    toonApplied = false;
                    oilApplied = false;
                    saveEdit("reset");
                }
            } else if (type.equalsIgnoreCase(Constants.positionBottom)) {
                if (position == 0) {
                    showStickerSheet();
                } else if (position == 1) {
                    // The text dialog reports text, colour and typeface, and each result becomes a
                    // new text item with an empty id string.
                    AddTextDialogFragment.newInstance(tinofinal_Activity.this).setTextAddListener(
                            (text, color, typeface) -> addTextItem(ItemFactory.createTextItem(""), text, color, typeface));

                } else if (position == 2) {
                    // The filter tool stops here at KitKat and below, matching onCreate, where the
                    // filter listener instance is created only above KitKat.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        Toast.makeText(tinofinal_Activity.this, R.string.versiton_condition, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Same save-first prompt as focus. Yes saves with "filter", whose onSuccess
                    // opens the filter screen behind an interstitial when one is loaded.
                    if (photoEditor.addedViews.size() > 0 || toonApplied || oilApplied) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(tinofinal_Activity.this);
                        alertBuilder.setMessage(getString(R.string.sticker_added_on_image));
                        alertBuilder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                            File file = new File(Constants.editedImagePath);
                            String editedImagePath = file.getPath();
                            if (!editedImagePath.isEmpty()) {
                                Bitmap editedImage = BitmapFactory.decodeFile(editedImagePath);
                                if (editedImage != null) {
                                    resultBitmap = editedImage;
                                }
                            }
                            saveEdit("filter");
                        });
                        alertBuilder.setNegativeButton(getString(R.string.no), (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            // When interstitialAd.isLoaded() is true, interstitialAd.show() is called. The
                            // filter screen then starts from the listener's onAdClosed() callback, which
                            // also calls loadInterstitialAd for the next time. Otherwise the
                            // screen opens at once.
                            if (interstitialAd != null && interstitialAd.isLoaded()) {
                                interstitialAd.show();
                                interstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        loadInterstitialAd();
                                        startActivity(new Intent(tinofinal_Activity.this, tinoFilterActivity.class));
                                    }
                                });
                            } else {
                                startActivity(new Intent(tinofinal_Activity.this, tinoFilterActivity.class));
                            }
                        });
                        AlertDialog alertDialog = alertBuilder.create();
                        alertDialog.show();
                    } else {
                        // With nothing to flatten, the filter screen opens directly, going through
                        // the interstitial in the same way as the No answer above.
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    loadInterstitialAd();
                                    startActivity(new Intent(tinofinal_Activity.this, tinoFilterActivity.class));
                                }
                            });
                        } else {
                            startActivity(new Intent(tinofinal_Activity.this, tinoFilterActivity.class));
                        }
                    }

                } else if (position == 3) {
                    // "save" matches none of the named tools in saveEdit, so the image goes to a
                    // new timestamped file in the save folder instead of overwriting the working
                    // copy.
                    saveEdit("save");
                } else if (position == 4) {
                    // The folder screen opens behind an interstitial under the same
                    // interstitialAd.isLoaded() rule as the filter tool.
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                loadInterstitialAd();
                                startActivity(new Intent(tinofinal_Activity.this, tinofoldActivity.class));
                            }
                        });
                    } else {
                        startActivity(new Intent(tinofinal_Activity.this, tinofoldActivity.class));
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /** A filter run that gave no image, or failed: the progress goes and the user is told. */
    private void onFilterFailed() {
        // Called from the filter worker threads, so the progress and snackbar work is posted to
        // the main thread. The button selection is not reset here.
        runOnUiThread(() -> {
            appUtils.hideProgress();
            appUtils.showSnackbar(rootView, getString(R.string.something_went_wrong));
        });
    }

    /**
     * Wraps a sticker bitmap from the sheet in a ClipArtView and adds it to the editor. It also
     * registers the view in clipArts and photoEditor.addedViews, so it counts as an edit and gets
     * highlight clearing.
     */
    private void addImageItem(ItemFactory.ImageItem item, Bitmap image) {
        ClipArtView clipArtView = new ClipArtView(tinofinal_Activity.this, screenScaler);
        clipArtView.bind(item, image, Constants.stickerCategory, "");
        // lastItemId is shared by image and text items and is incremented before use. Ids
        // therefore start at 1 and stay distinct across both kinds.
        lastItemId++;
        clipArtView.setId(lastItemId);
        clipArts.add(clipArtView);
        photoEditor.addViewToParent(clipArtView, ItemType.IMAGE);
        photoEditor.addedViews.add(clipArtView);

        clipArtView.setOnClipArtListener(new ClipArtView.ClipArtListener() {
            @Override
            public void onRemove(View view) {
                // The view is detached from its parent first. Then the entry with the same id is
                // dropped from addedViews, so the save-first prompts stop counting it. Ids are
                // unique, so at most one entry matches.
                ViewGroup group = (ViewGroup) view.getParent();
                group.removeView(view);
                if (photoEditor.addedViews.size() > 0) {
                    for (int i = 0; i < photoEditor.addedViews.size(); i++) {
                        if (photoEditor.addedViews.get(i).getId() == view.getId()) {
                            photoEditor.addedViews.remove(i);
                        }
                    }
                }
            }

            @Override
            public void onSingleTap(View view) {

            }
        });

        // A tap raises this sticker above the other items in its parent.
        clipArtView.setOnClickListener(view -> clipArtView.bringToFront());
    }

    /**
     * Same registration as addImageItem, for text. The item takes the next shared id and is added
     * to textArts and addedViews.
     */
    private void addTextItem(ItemFactory.TextItem item, String text, int color, Typeface typeface) {
        TextArtView textArtView = new TextArtView(tinofinal_Activity.this, screenScaler);
        textArtView.bindText(item, text, color, typeface, 1);
        lastItemId++;
        textArtView.setId(lastItemId);
        textArts.add(textArtView);
        photoEditor.addViewToParent(textArtView, ItemType.IMAGE);

        photoEditor.addedViews.add(textArtView);

        textArtView.setOnClickListener(view -> view.getId());
        textArtView.setOnTextArtListener(new TextArtView.TextArtListener() {
            @Override
            public void onRemove(View view) {
                if (photoEditor.addedViews.size() > 0) {
                    for (int i = 0; i < photoEditor.addedViews.size(); i++) {
                        if (photoEditor.addedViews.get(i).getId() == view.getId()) {
                            photoEditor.addedViews.remove(i);
                        }
                    }
                }

            }

            @Override
            public void onEdit(View view, String text, int color, Typeface typeface) {
                // Reopens the text dialog filled with the item's current text, colour and
                // typeface. The result updates this same view in place, so it keeps its id and
                // list entries. Errors from the update are ignored.
                AddTextDialogFragment.newInstance(tinofinal_Activity.this, text, color,
                        typeface).setTextAddListener((newText, newColor, newTypeface) -> {
                    try {
                        textArtView.updateText(newText, newColor, newTypeface, 1);
                    } catch (Exception ignored) {
                    }
                });
            }

        });
    }

    /**
     * Writes the editor's image to disk and then continues with the action named by saveTool.
     * Without storage access it only asks for permission. The permission callbacks later call it
     * again with pendingAction, so the tool name must be stored before any early exit.
     */
    private void saveEdit(String saveTool) {
        pendingAction = saveTool;
        if (!appUtils.hasStoragePermission()) {
            // The settings route is taken only when rationale applies to both permissions and the
            // stored flag says a request was already made. The first such time requests directly.
            // Without rationale, an explanation dialog comes before the request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(tinofinal_Activity.this, Constants.storagePermissions[0]) &&
                    ActivityCompat.shouldShowRequestPermissionRationale(tinofinal_Activity.this, Constants.storagePermissions[1])) {
                if (!permissionPrefs.getBoolean(Constants.storagePermissions[0], false)) {
                    ActivityCompat.requestPermissions(tinofinal_Activity.this, Constants.storagePermissions,
                            Constants.storagePermissionRequestCode);
                } else {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(tinofinal_Activity.this);
                    alertBuilder.setTitle(getString(R.string.need_storage_permission));
                    alertBuilder.setMessage(getString(R.string.man_bike_need_storage_permission));
                    alertBuilder.setPositiveButton(getString(R.string.grant), (dialogInterface, i) -> {
                        dialogInterface.cancel();
                        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                        // The settings screen is started for a result, and onActivityResult
                        // retries saveEdit(pendingAction) once storagePermissions[0] is granted.
                        startActivityForResult(settingsIntent, Constants.permissionRequestCode);
                        appUtils.showToast(getString(R.string.go_to_setting_grant_location_permission));
                    });
                    alertBuilder.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.cancel());
                    alertBuilder.show();
                }
            } else {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(tinofinal_Activity.this);
                alertBuilder.setTitle(getString(R.string.need_storage_permission));
                alertBuilder.setMessage(getString(R.string.man_bike_need_storage_permission));
                alertBuilder.setPositiveButton(getString(R.string.grant), (dialogInterface, i) -> {
                    dialogInterface.cancel();
                    ActivityCompat.requestPermissions(tinofinal_Activity.this, Constants.storagePermissions,
                            Constants.storagePermissionRequestCode);
                });
                alertBuilder.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.cancel());
                alertBuilder.show();
            }
            // The flag is stored under storagePermissions[0] in permissionPrefs after every branch. The
            // next attempt that gets rationale therefore goes to the settings dialog.
            SharedPreferences.Editor editor = permissionPrefs.edit();
            editor.putBoolean(Constants.storagePermissions[0], true);
            editor.apply();
        } else {
            // The progress indicator stays up until a save callback or a failed create dismisses it.
            appUtils.showProgress(getString(R.string.please_wait));
            String editedImageFolder = appUtils.getEditedFolderPath();
            File editedImageFile;
            // Every named tool, including "reset" and "filterApplied", writes the same file,
            // Constants.editedFileName plus ".png" in the edited folder, replacing the working
            // copy.
            if (saveTool.equalsIgnoreCase("filter")) {
                editedImageFile = new File(editedImageFolder + Constants.editedFileName + ".png");
            } else if (saveTool.equalsIgnoreCase("focus")) {
                editedImageFile = new File(editedImageFolder + Constants.editedFileName + ".png");
            } else if (saveTool.equalsIgnoreCase("hue")) {
                editedImageFile = new File(editedImageFolder + Constants.editedFileName + ".png");
            } else if (saveTool.equalsIgnoreCase("oil")) {
                editedImageFile = new File(editedImageFolder + Constants.editedFileName + ".png");
            } else if (saveTool.equalsIgnoreCase("toon")) {
                editedImageFile = new File(editedImageFolder + Constants.editedFileName + ".png");
            } else if (saveTool.equalsIgnoreCase("reset")) {
                editedImageFile = new File(editedImageFolder + Constants.editedFileName + ".png");
            } else if (saveTool.equalsIgnoreCase("filterApplied")) {
                editedImageFile = new File(editedImageFolder + Constants.editedFileName + ".png");
            } else {
                // Any other name, such as "save", gets a new file named from whole seconds since
                // the epoch. For example, 12,345,678 ms divided by 1000 gives 12345, so the file
                // is MSPSE_12345.png.
                String saveFolder = appUtils.getSaveFolderPath();
                editedImageFile = new File(saveFolder + "MSPSE_" +
                        System.currentTimeMillis() / 1000 + ".png");
            }
            try {
                // createNewFile returns false without error when the file already exists, so
                // repeated saves over the working copy go ahead. Only an IOException leads to the
                // catch below.
                editedImageFile.createNewFile();
                if (androidx.core.content.ContextCompat.checkSelfPermission(tinofinal_Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                // The result comes back asynchronously through SaveCallback. Both callbacks hide
                // the progress, reset the selection and then read pendingAction, which a second
                // save started in between would have replaced.
                photoEditor.saveAsFile(editedImageFile.getAbsolutePath(), new PhotoEditor.SaveCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        appUtils.hideProgress();
                        resetSelection();
                        // The message depends on the action. "filter", "reset" and "filterApplied"
                        // end with the something-went-wrong message, and "reset" resets the
                        // selection a second time first. Every other action shows the
                        // image-saving-failed message and returns. For example, "oil" shows only
                        // the saving failure.
                        if (!pendingAction.equalsIgnoreCase("filter")) {
                            if (pendingAction.equalsIgnoreCase("reset")) {
                                resetSelection();
                            } else if (!pendingAction.equalsIgnoreCase("filterApplied")) {
                                appUtils.showSnackbar(rootView, getString(R.string.image_saving_failed));
                                return;
                            }
                        }
                        appUtils.showSnackbar(rootView, getString(R.string.something_went_wrong));
                    }

                    @Override
                    public void onSuccess(String imagePath) {
                        appUtils.hideProgress();
                        resetSelection();
                        // Each action continues after the save. "filter" opens the filter screen,
                        // behind an interstitial when interstitialAd.isLoaded() is true. "focus" and
                        // "hue" open their screens. "oil" and "toon" run their filter on the
                        // edited file. "reset" and plain saves show a snackbar. "filterApplied"
                        // does nothing more.
                        if (pendingAction.equalsIgnoreCase("filter")) {
                            if (interstitialAd != null && interstitialAd.isLoaded()) {
                                interstitialAd.show();
                                interstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        loadInterstitialAd();
                                        startActivity(new Intent(tinofinal_Activity.this, tinoFilterActivity.class));
                                    }
                                });
                            } else {
                                startActivity(new Intent(tinofinal_Activity.this, tinoFilterActivity.class));
                            }
                        } else if (pendingAction.equalsIgnoreCase("focus")) {
                            startActivity(new Intent(tinofinal_Activity.this, tinoBlurActivity.class));
                        } else if (pendingAction.equalsIgnoreCase("hue")) {
                            startActivity(new Intent(tinofinal_Activity.this, tinoHueActivity.class));
                        } else if (pendingAction.equalsIgnoreCase("oil")) {
                            appUtils.showProgress(getString(R.string.please_wait));
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException ignored) {
                                    } finally {
                                        // Same Kuwahara run as in handleToolClick, but on the
                                        // just-written file. When the result is shown, the item
                                        // views are cleared as well, so stickers are not shown
                                        // again over the flattened image.
                                        try {
                                        File file = new File(Constants.editedImagePath);
                                        Bitmap bitmapImage = BitmapFactory.decodeFile(file.getPath());
                                        GPUImage gpuImage = new GPUImage(tinofinal_Activity.this);
                                        gpuImage.setFilter(new jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter(5));
                                        gpuImage.setImage(bitmapImage);
                                        Bitmap filteredImage = gpuImage.getBitmapWithFilterApplied();
                                        if (photoEditorView != null && filteredImage != null) {
                                            runOnUiThread(() -> {
                                                oilApplied = true;
                                                photoEditorView.getSource().setImageBitmap(filteredImage);
                                                appUtils.hideProgress();
                                                resetSelection();
                                                if (photoEditor != null)
                                                    photoEditor.clearAllViews();
                                            });
                                        } else {
                                            onFilterFailed();
                                        }
                                        } catch (Exception | OutOfMemoryError e) {
                                            onFilterFailed();
                                        }
                                    }
                                }
                            }.start();
                        } else if (pendingAction.equalsIgnoreCase("toon")) {
                            appUtils.showProgress(getString(R.string.please_wait));
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException ignored) {
                                    } finally {
                                        // Cartoon counterpart of the oil step above, with the same
                                        // clearing of item views once the filtered image is shown.
                                        try {
                                        File file = new File(Constants.editedImagePath);
                                        Bitmap bitmapImage = BitmapFactory.decodeFile(file.getPath());
                                        GPUImage gpuImage = new GPUImage(tinofinal_Activity.this);
                                        gpuImage.setFilter(new jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter(0.5F, 10.0F));
                                        gpuImage.setImage(bitmapImage);
                                        Bitmap filteredImage = gpuImage.getBitmapWithFilterApplied();
                                        if (photoEditorView != null && filteredImage != null) {
                                            runOnUiThread(() -> {
                                                toonApplied = true;
                                                photoEditorView.getSource().setImageBitmap(filteredImage);
                                                appUtils.hideProgress();
                                                resetSelection();
                                                if (photoEditor != null)
                                                    photoEditor.clearAllViews();
                                            });
                                        } else {
                                            onFilterFailed();
                                        }
                                        } catch (Exception | OutOfMemoryError e) {
                                            onFilterFailed();
                                        }
                                    }
                                }
                            }.start();
                        } else if (pendingAction.equalsIgnoreCase("reset")) {
                            // "filterApplied" comes from the result callbacks, which already put
                            // the new image on screen, so nothing more happens here.
                            appUtils.showSnackbar(rootView, getString(R.string.image_reset_successfully));
                        } else if (pendingAction.equalsIgnoreCase("filterApplied")) {

                        } else {
                            appUtils.showSnackbar(rootView, getString(R.string.image_saved_successfully));
                        }
                    }
                });
            } catch (IOException ignored) {
                appUtils.hideProgress();
                appUtils.showSnackbar(rootView, getString(R.string.image_saving_failed));
            }
        }
    }

    /**
     * Hides selection controls on every tracked clip art and text item and on every emoji view
     * from photoEditor. Each emoji view must contain fl_border and iv_close. Background resource 0
     * removes the border, and the close icon is made invisible rather than gone, so it keeps its
     * space.
     */
    private void clearItemHighlights() {
        if (clipArts != null && clipArts.size() > 0) {
            for (int i = 0; i < clipArts.size(); i++) {
                if (clipArts.get(i) != null) {
                    clipArts.get(i).controlsVisible = false;
                    clipArts.get(i).hideControls();
                }
            }
        }
        if (textArts != null && textArts.size() > 0) {
            for (int i = 0; i < textArts.size(); i++) {
                if (textArts.get(i) != null) {
                    textArts.get(i).controlsVisible = false;
                    textArts.get(i).hideControls();
                }
            }
        }
        if (photoEditor != null) {
            ArrayList<View> emojiItems = photoEditor.getEmojiViews();
            if (emojiItems != null && emojiItems.size() > 0) {
                for (int i = 0; i < emojiItems.size(); i++) {
                    View view = emojiItems.get(i);
                    FrameLayout borderLayout = view.findViewById(R.id.fl_border);
                    ImageView closeView = view.findViewById(R.id.iv_close);
                    closeView.setVisibility(View.INVISIBLE);
                    borderLayout.setBackgroundResource(0);
                }
            }
        }
    }

    /**
     * The editor listener callbacks with empty bodies need no handling on this screen.
     */
    @Override
    public void onTabSelected(int position) {

    }

    @Override
    public void onFilterResult(Bitmap image) {
        if (photoEditor != null) {
            photoEditor.clearAllViews();
            photoEditorView.getSource().setImageBitmap(image);
            saveEdit("filterApplied");
        }
    }

    @Override
    public void onItemSelected(ItemType type) {

    }

    @Override
    public void onItemChanged(ItemType type, int index) {

    }

    @Override
    public void onBlurResult(Bitmap image) {
        // Same handling as onFilterResult for the blur screen's result.
        if (photoEditor != null) {
            photoEditor.clearAllViews();
            photoEditorView.getSource().setImageBitmap(image);
            saveEdit("filterApplied");
        }
    }

    @Override
    public void onItemDeselected(ItemType type) {

    }

    /**
     * The sheet's emoji choice arrives as text and is added as an emoji view. An OutOfMemoryError
     * or exception is printed and the emoji is not added.
     */
    @Override
    public void onToolClick(String text) {
        try {
            photoEditor.addEmoji(text);
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onImageResult(Bitmap image) {
        resetSelection();
        addImageItem(ItemFactory.createImageItem(""), image);
    }

    @Override
    public void onImageSelected(Bitmap image) {
        if (photoEditor != null) {
            // Same handling as onFilterResult for the hue screen's result.
            photoEditor.clearAllViews();
            photoEditorView.getSource().setImageBitmap(image);
            saveEdit("filterApplied");
        }
    }

    @Override
    public void onFragmentEvent() {
        resetSelection();
    }

    /**
     * Handles the return from the app settings screen that saveEdit opened. The save is retried
     * only when storagePermissions[0] is now granted, and any other outcome does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constants.permissionRequestCode) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(tinofinal_Activity.this, Constants.storagePermissions[0])
                    == PackageManager.PERMISSION_GRANTED) {
                saveEdit(pendingAction);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // permitAll turns off main-thread StrictMode checks, so the decoding and file writes done
        // on the main thread here report no violations.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.tinoactivity_final);
        appUtils = new AppUtils(tinofinal_Activity.this);
        // The rewarded instance and the interstitial are created before any button can use them.
        // The first interstitial request is made here; the first rewarded load happens in onResume
        // through setupRewardAd.
        rewardAd = MobileAds.getRewardedVideoAdInstance(this);
        MobileAds.initialize(this, getString(R.string.app_unit_id));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        loadInterstitialAd();
        permissionPrefs = getSharedPreferences(Constants.storagePermissionKey, MODE_PRIVATE);
        oilPrefs = getSharedPreferences(Constants.oilFilter, MODE_PRIVATE);
        toonPrefs = getSharedPreferences(Constants.toonFilter, MODE_PRIVATE);
        huePrefs = getSharedPreferences(Constants.hueFilter, MODE_PRIVATE);
        rootView = findViewById(android.R.id.content);
        topList = findViewById(R.id.rv_header);
        bottomList = findViewById(R.id.rv_bottom);
        photoEditorView = findViewById(R.id.photoEditorView);
        // These instances exist only so setListener can register this screen for the blur, filter
        // and hue results. The filter one is created only above KitKat, which matches the guard on
        // the filter button.
        hueActivity = new tinoHueActivity();
        stickerSheet = new StickerEmojiSheet();
        stickerSheet.setToolClickListener(tinofinal_Activity.this);
        stickerSheet.setImageResultListener(tinofinal_Activity.this);
        stickerSheet.setFragmentListener(tinofinal_Activity.this);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            filterActivity = new tinoFilterActivity();
            filterActivity.setListener(tinofinal_Activity.this);
        }
        blurActivity = new tinoBlurActivity();
        hueActivity.setListener(tinofinal_Activity.this);
        blurActivity.setListener(tinofinal_Activity.this);
        PhotoEditor.PhotoEditorBuilder photoEditorBuilder = new PhotoEditor.PhotoEditorBuilder(this, photoEditorView);
        photoEditorBuilder.setPinchTextScalable(true);
        photoEditor = photoEditorBuilder.build();
        // post runs after layout, when the editor view has its real width and height; before that
        // both are 0. screenScaler stays null until then, and addImageItem and addTextItem pass it
        // to every new item.
        photoEditorView.post(() -> {
            screenScaler = ScreenScaler.getInstance(tinofinal_Activity.this,
                    new int[]{photoEditorView.getWidth(), photoEditorView.getHeight()},
                    new int[]{photoEditorView.getWidth(), photoEditorView.getHeight()});
        });
        // Builds both button rows. topList and bottomList must already be found above, because the
        // setup methods attach adapters to them.
        resetSelection();
        File file = new File(Constants.editedImagePath);
        String editedImagePath = file.getPath();
        if (!editedImagePath.isEmpty()) {

            Bitmap editedImage = null;
            try {
                // A decode exception or OutOfMemoryError leaves editedImage null, which takes the
                // same invalid-image exit as a missing file.
                editedImage = BitmapFactory.decodeFile(editedImagePath);
            } catch (Exception | OutOfMemoryError ignored) {
            }
            if (editedImage != null) {
                // The decoded image becomes sourceBitmap, which reset restores. The editor
                // listener is registered only when an image loaded.
                sourceBitmap = editedImage;
                photoEditorView.getSource().setImageBitmap(editedImage);
                photoEditor.setEditorListener(tinofinal_Activity.this);
            } else {
                // The message goes to a snackbar on the content view when one exists, otherwise to
                // a toast. finish then closes the screen, since there is nothing to edit.
                if (rootView == null) {
                    appUtils.showToast(getString(R.string.image_invalid));
                } else {
                    appUtils.showSnackbar(rootView, getString(R.string.image_invalid));
                }
                finish();
            }
        } else {
            if (rootView == null) {
                appUtils.showToast(getString(R.string.image_invalid));
            } else {
                appUtils.showSnackbar(rootView, getString(R.string.image_invalid));
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Runs after the framework's own teardown. It closes a sheet that is still visible and any
        // progress indicator, so neither outlives the screen.
        super.onDestroy();
        try {
            // The sticker sheet is dismissed only when its getDialog() dialog exists and is showing and
            // stickerSheet.isRemoving() is false. Exceptions here, including from the progress dismissal,
            // are ignored.
            if (stickerSheet != null && stickerSheet.getDialog() != null && stickerSheet.getDialog().isShowing()
                    && !stickerSheet.isRemoving()) {
                stickerSheet.dismiss();
            }
            appUtils.hideProgress();
        } catch (Exception ignored) {
        }
    }

    /**
     * Continues a save that was waiting for storage access. On denial it either reports failure or
     * asks again, depending on whether the system would still show a rationale.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Constants.storagePermissionRequestCode) {
            // result is true only when grantResults is non-empty and every entry is granted. For
            // example, {GRANTED, DENIED} stops at the second entry with false, and an empty array
            // from an interrupted request skips the loop and stays false.
            boolean result = false;
            for (int resultValue : grantResults) {
                if (resultValue != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                    break;
                }
                result = true;
            }
            if (result) {
                saveEdit(pendingAction);
            } else {
                // When neither permission shows a rationale after a denial, the user has blocked
                // further prompts, so only a message is shown. Otherwise a dialog offers to
                // request again.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(tinofinal_Activity.this, Constants.storagePermissions[0])
                        && !ActivityCompat.shouldShowRequestPermissionRationale(tinofinal_Activity.this, Constants.storagePermissions[1])) {
                    if (rootView != null) {
                        appUtils.showSnackbar(rootView, getString(R.string.unable_to_get_permission));
                    } else {
                        appUtils.showToast(getString(R.string.unable_to_get_permission));
                    }
                } else {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(tinofinal_Activity.this);
                    alertBuilder.setTitle(getString(R.string.need_storage_permission));
                    alertBuilder.setMessage(getString(R.string.man_bike_need_storage_permission));
                    alertBuilder.setPositiveButton(getString(R.string.grant), (dialogInterface, i) -> {
                        dialogInterface.cancel();
                        ActivityCompat.requestPermissions(tinofinal_Activity.this, Constants.storagePermissions,
                                Constants.storagePermissionRequestCode);
                    });
                    alertBuilder.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.cancel());
                    alertBuilder.show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        try {
            // Each resume starts a rewarded load if none is ready and rebuilds both rows, clearing
            // any highlight left from before another screen opened. Errors are ignored so
            // super.onResume still runs.
            setupRewardAd();
            resetSelection();
        } catch (Exception | OutOfMemoryError ignored) {
        }
        super.onResume();
    }

}
