/*
 * Edits a photo whose path arrives in the intent: a PaintCanvasView built from it goes into
 * mainLayout, shown with a suit image and a background image, and the user erases, sets opacity
 * and contrast, and picks a suit and background. Taps on both menus go through onMenuSelected,
 * which hides every tool panel, then opens one tool or starts an action. Empty suit or background
 * lists are filled by a network fetch or zip restore that calls back into the gallery and show
 * methods. Next captures allLayout to a PNG for tinofinal_Activity; Auto saves the buffer for
 * tinoEraserActivity, whose result rebuilds the editor.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoactivities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.melsano.man.shirt.photo.suit.editor.R;
import com.melsano.man.shirt.photo.suit.editor.adapter.ButtonAdapter;
import com.melsano.man.shirt.photo.suit.editor.adapter.GridImageAdapter;
import com.melsano.man.shirt.photo.suit.editor.adapter.SafeButtonAdapter;
import com.melsano.man.shirt.photo.suit.editor.callbacks.RecyclerItemClickListener;
import com.melsano.man.shirt.photo.suit.editor.config.Constants;
import com.melsano.man.shirt.photo.suit.editor.tinomodels.ButtonModel;
import com.melsano.man.shirt.photo.suit.editor.tinomodels.GetBackGroundData;
import com.melsano.man.shirt.photo.suit.editor.tinomodels.GetSuitData;
import com.melsano.man.shirt.photo.suit.editor.tinoutils.AppUtils;
import com.melsano.man.shirt.photo.suit.editor.tinoutils.PaintCanvasView;
import com.melsano.man.shirt.photo.suit.editor.tinoutils.ZipRestorer;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import retrofit2.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state every handler shares: the current editorView, the suit and background lists,
 * pickerMode and the two menu adapters.
 */
public class tinoFirst_activity extends AppCompatActivity {

    /**
     * pickerRecycler is shared by the suit and background galleries; pickerMode tells its single
     * tap listener which list it is showing.
     */
    RecyclerView headerRecycler, bottomRecycler, pickerRecycler;
    SafeButtonAdapter headerAdapter;
    ButtonAdapter bottomAdapter;
    PaintCanvasView editorView;
    RelativeLayout mainLayout, allLayout;
    ImageView suitImage, backgroundImage;
    View rootView;
    AppCompatSeekBar distanceSeekBar, eraseSeekBar, opacitySeekBar, contrastSeekBar;
    LinearLayout opacityContrastLayout, eraseLayout;
    /**
     * originalBitmap is decoded from the intent path and is what a reset restores; editedBitmap
     * holds the auto erase result and, while non-null, tells the reset dialog to rebuild the
     * editor from originalBitmap.
     */
    Bitmap originalBitmap, editedBitmap;
    public InterstitialAd interstitialAd;
    List<ButtonModel> headerButtons = new ArrayList<>();
    List<ButtonModel> bottomButtons = new ArrayList<>();

    private AppUtils appHelper;

    /**
     * Small lists feed the picker thumbnails, large lists the full images. backgroundFiles carries
     * an extra "Gallery" entry at index 0, so background thumbnail position p maps to
     * backgroundLargeFiles index p - 1, while suit positions map one to one.
     */
    ArrayList<String> suitFiles = new ArrayList<>(), suitLargeFiles = new ArrayList<>(),
            backgroundFiles = new ArrayList<>(), backgroundLargeFiles = new ArrayList<>();
    /**
     * Rebuilt on every gallery opening; whether it was still null decides when the picker's tap
     * listener is attached.
     */
    GridImageAdapter thumbAdapter;
    /**
     * 0 before any gallery opens, 1 while suits are listed, 2 while backgrounds are listed; the
     * picker tap handler branches on it.
     */
    private int pickerMode = 0;
    /**
     * Suit position shown at startup and after an offline zip restore.
     */
    int defaultIndex = 1;
    /**
     * storageMarker is matched against a large-list path to choose between decoding a device file
     * and loading through Glide with Constants.emptyPath prepended. tinoFilePath is the image path
     * from the intent.
     */
    private String storageMarker = "storage", tinoFilePath;
    /**
     * permissionPrefs holds a flag, keyed by the first storage permission, recording that the
     * permission prompt was already reached; adPrefs holds the reward status string under
     * Constants.autoEraseKey.
     */
    private SharedPreferences permissionPrefs, adPrefs;
    RewardedVideoAd rewardedAd;

    /**
     * Order matters: views are looked up before the menus are built, the menus before the
     * selection is set, and the editor is created from the decoded image before setupSliders. Any
     * failure to read or decode the image ends the activity with a message.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // permitAll lifts StrictMode's thread checks, so the file decoding and writing done on the
        // main thread in this class is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.activity_tino_first_activity);
        // Mobile Ads is initialised with the app id before the interstitial and rewarded ad
        // objects are created below.
        MobileAds.initialize(this, getString(R.string.app_unit_id));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        // Started here so an ad may already be loaded by the time the user taps Next or Auto.
        loadInterstitialAd();
        appHelper = new AppUtils(this);
        // One rewarded ad instance serves the activity; onResume asks it to load.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(tinoFirst_activity.this);
        permissionPrefs = tinoFirst_activity.this.getSharedPreferences(Constants.storagePermissionKey, Context.MODE_PRIVATE);
        adPrefs = tinoFirst_activity.this.getSharedPreferences(Constants.autoEraseKey, Context.MODE_PRIVATE);
        rootView = findViewById(android.R.id.content);
        tinoFilePath = getIntent().getStringExtra("tinofilePath");
        // File.getPath returns the normalised form of the path, for example with a doubled
        // separator collapsed.
        tinoFilePath = new File(tinoFilePath).getPath();
        headerRecycler = findViewById(R.id.rv_header);
        bottomRecycler = findViewById(R.id.rv_bottom);
        pickerRecycler = findViewById(R.id.rv_suit_back);
        mainLayout = findViewById(R.id.rl_main);
        allLayout = findViewById(R.id.rl_all);
        suitImage = findViewById(R.id.iv_suit);
        backgroundImage = findViewById(R.id.iv_background);
        distanceSeekBar = findViewById(R.id.sb_distance);
        eraseSeekBar = findViewById(R.id.sb_erase);
        opacitySeekBar = findViewById(R.id.sb_opacity);
        contrastSeekBar = findViewById(R.id.sb_contrast);
        opacityContrastLayout = findViewById(R.id.ll_opacity_contrast);
        eraseLayout = findViewById(R.id.ll_erase);
        // Both menus are built here; an exception or OutOfMemoryError while building is swallowed.
        try {
            setupHeaderButtons();
            setupBottomButtons();
        } catch (Exception | OutOfMemoryError ignored) {
        }

        // Reads the large suit list from the app folder; with fewer than two entries it shows
        // progress and fetches instead, and the fetch later returns to showSuitImage.
        showSuitImage(defaultIndex);
        // The adapters keep static selected indexes: -1 clears the header highlight, 0 marks Move
        // in the bottom menu, and the notify calls redraw both rows.
        SafeButtonAdapter.setSelectedIndex(-1);
        ButtonAdapter.setSelectedIndex(0);
        headerAdapter.notifyDataSetChanged();
        bottomAdapter.notifyDataSetChanged();
        // This runs before editorView exists, so the Move handler finds a null editor and only the
        // tool panels get hidden. onCreate enables zoom mode on the editor view once it is created
        // below.
        onMenuSelected(0, Constants.positionBottom);
        // A non-empty path is decoded into the editor; otherwise an invalid-image message is shown
        // and the activity finishes.
        if (tinoFilePath != null && !tinoFilePath.isEmpty()) {
            try {
                originalBitmap = BitmapFactory.decodeFile(tinoFilePath);
                // decodeFile returns null for a missing or undecodable file, which takes the
                // invalid-image branch and finishes.
                if (originalBitmap != null) {
                    editorView = new PaintCanvasView(this, originalBitmap);
                    mainLayout.addView(editorView);
                    editorView.enableZoomMode();
                    // Matches the distance slider's mapping of progress times two, so 120
                    // corresponds to progress 60.
                    editorView.brushOffset = 120;
                    editorView.invalidate();
                } else {
                    if (rootView != null) {
                        appHelper.showSnackbar(rootView, getString(R.string.image_invalid));
                    } else {
                        appHelper.showToast(getString(R.string.image_invalid));
                    }
                    finish();
                }
            } catch (Exception | OutOfMemoryError e) {
                appHelper.showToast(getString(R.string.something_went_wrong));
                finish();
            }
        } else if (rootView != null) {
            appHelper.showSnackbar(rootView, getString(R.string.image_invalid));
            finish();
        } else {
            appHelper.showToast(getString(R.string.image_invalid));
            finish();
        }

        // Runs even after finish() above; the listeners check editorView for null or catch the
        // failure.
        setupSliders();
    }

    /**
     * Hooks the four sliders to the editor; only progress changes matter, the start and stop
     * tracking callbacks are empty.
     */
    private void setupSliders() {
        distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (editorView != null) {
                    try {
                        editorView.invalidate();
                        // brushOffset is twice the progress: progress 40 gives 80. The invalidate
                        // above only schedules a redraw, so the next draw already sees the new
                        // value.
                        editorView.brushOffset = i * 2;
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (editorView != null) {
                    try {
                        // The raw slider progress is passed straight to setContrast.
                        editorView.setContrast(i);
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        eraseSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (editorView != null) {
                    try {
                        // Progress of 25 or below changes nothing, so the stroke is never set
                        // under 26. Progress 60 gives a stroke width of 60 and a brush radius of
                        // 30.
                        if (i > 25) {
                            editorView.strokePaint.setStrokeWidth(i);
                            editorView.brushRadius = i / 2f;
                        }
                        editorView.invalidate();
                    } catch (Exception ignored) {
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                try {
                    // Alpha is progress over 100: 50 gives 0.5, and 0 makes the editor view fully
                    // transparent. There is no null check here; a missing editor raises an
                    // exception that the catch absorbs.
                    editorView.setAlpha(i / 100f);
                } catch (Exception ignored) {
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Handles only the storage request code. All granted: save and move on; denied while a
     * rationale may still be shown: explain and ask again; otherwise just report that the
     * permission is unavailable.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Constants.storagePermissionRequestCode) {
            // isGranted ends true only when every result is granted; the first denial stops the
            // loop, and an empty result array leaves it false.
            boolean isGranted = false;
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) isGranted = true;
                else {
                    isGranted = false;
                    break;
                }
            }

            if (isGranted) {
                appHelper.showProgress(getString(R.string.please_wait));
                // The half-second wait runs on a worker thread, and the finally block hands
                // saveAndNext to the UI thread even if the sleep is interrupted, since it touches
                // views.
                new Thread() {
                    public void run() {
                        try {
                            sleep(500);
                        } catch (InterruptedException ignored) {
                        } finally {
                            tinoFirst_activity.this.runOnUiThread(() -> saveAndNext());
                        }
                    }
                }.start();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(tinoFirst_activity.this, Constants.storagePermissions[0]) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(tinoFirst_activity.this, Constants.storagePermissions[1])) {
                AlertDialog.Builder alertdialogBuilder;
                alertdialogBuilder = new AlertDialog.Builder(tinoFirst_activity.this);
                alertdialogBuilder.setTitle(getString(R.string.need_storage_permission));
                alertdialogBuilder.setMessage(getString(R.string.man_bike_need_storage_permission));
                alertdialogBuilder.setPositiveButton(getString(R.string.grant), (dialog, id) -> {
                    dialog.cancel();
                    ActivityCompat.requestPermissions(tinoFirst_activity.this, Constants.storagePermissions, Constants.storagePermissionRequestCode);
                });
                alertdialogBuilder.setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
                    dialog.cancel();
                });
                alertdialogBuilder.show();
            } else {
                if (rootView != null) {
                    appHelper.showSnackbar(rootView, getString(R.string.unable_to_get_permission));
                } else {
                    appHelper.showToast(getString(R.string.unable_to_get_permission));
                }
            }
        }
    }

    /**
     * Captures the composed layout, writes it as a PNG named Constants.editedFileName in the app
     * folder, then opens tinofinal_Activity with its path. FileOutputStream truncates, so each
     * save replaces the previous file. Only IOException is handled here. A null capture skips both
     * the write and the navigation, and says so.
     */
    private void saveAndNext() {
        // Capture failures, including OutOfMemoryError, leave finalBitmap null and take the error
        // branch below.
        Bitmap finalBitmap = null;
        try {
            finalBitmap =
                    captureEditedBitmap();
        } catch (Exception | OutOfMemoryError ignored) {
        }
        if (finalBitmap != null) {
            try {
                String finalFolder = appHelper.getApkFolderPath();
                File file = new File(finalFolder, Constants.editedFileName + ".png");
                String filePath = file.getPath();
                // createNewFile returns false when the file already exists; the stream opened
                // below overwrites it either way.
                file.createNewFile();
                // The PNG is compressed fully into memory first, then written in one call; PNG is
                // lossless, so the quality value 100 is ignored.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                byte[] bitmapdata = bos.toByteArray();
                FileOutputStream fos = new FileOutputStream(file);
                // finally closes the stream even when write or flush throws; that IOException then
                // reaches the catch below.
                try {
                fos.write(bitmapdata);
                fos.flush();
                } finally {
                fos.close();
                }
                /*refresh the header and bottom buttons*/
                refreshButtons();
                /*removing progress dialog and opening the final editor activity*/
                appHelper.hideProgress();
                if (!filePath.equalsIgnoreCase("")) {
                    // When the interstitial's isLoaded() check holds, show() is called and navigation waits
                    // for the listener's onAdClosed() callback, which also queues the next ad. Otherwise
                    // the final editor opens at once.
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        // This listener replaces the one installed by loadInterstitialAd, so
                        // closing the ad both requests the next ad and opens the final editor with
                        // the saved path.
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                loadInterstitialAd();
                                Intent intent = new Intent(tinoFirst_activity.this, tinofinal_Activity.class);
                                intent.putExtra("editedFile", filePath);
                                startActivity(intent);
                            }
                        });

                    } else {
                        Intent intent = new Intent(tinoFirst_activity.this, tinofinal_Activity.class);
                        intent.putExtra("editedFile", filePath);
                        startActivity(intent);
                    }
                }

            } catch (IOException e) {
                appHelper.hideProgress();
                appHelper.showToast(getString(R.string.something_went_wrong));
            }
        } else {
            appHelper.hideProgress();
            appHelper.showToast(getString(R.string.something_went_wrong));
        }
    }

    /**
     * Draws allLayout into a new ARGB_8888 bitmap of the layout's current size. The ring and dot
     * paints are set to alpha 0 first so the brush marker is not drawn into the output; they are
     * not restored here. A zero width or height makes createBitmap throw, which is caught and
     * returned as null.
     */
    private Bitmap captureEditedBitmap() {
        Bitmap b = null;
        try {
            b = Bitmap.createBitmap(allLayout.getWidth(),
                    allLayout.getHeight(), Bitmap.Config.ARGB_8888);
            editorView.ringPaint.setAlpha(0);
            editorView.dotPaint.setAlpha(0);
            Canvas c = new Canvas(b);
            allLayout.draw(c);
        } catch (Exception ignored) {
            b = null;
        }
        return b;
    }

    /**
     * Opens the background picker. The first call seeds the list with "Gallery" and any small
     * backgrounds in the app folder; a list holding only that entry has nothing to show, so the
     * data is fetched on a worker thread and fetchBackgroundData calls back here once the lists
     * are filled.
     */
    private void loadBackgroundGallery() {
        if (backgroundFiles.size() <= 0) {
            backgroundFiles.add("Gallery");
            try {
                // A failure reading the folder leaves just the "Gallery" entry, which sends the
                // flow to a fetch below.
                backgroundFiles.addAll(appHelper.getPngPaths(appHelper.getApkFolderPath() + Constants.backgroundCategory + "/" + Constants.sizeSmall));
            } catch (Exception ignored) {
            }
        }
        if (backgroundFiles != null && backgroundFiles.size() > 1) {
            pickerRecycler.setVisibility(View.VISIBLE);
            pickerMode = 2;
            // A RecyclerView keeps every touch listener added to it, so the listener is attached
            // only on the picker's first opening, whichever gallery opens it; a new adapter is set
            // each time.
            boolean firstOpen = thumbAdapter == null;
            thumbAdapter = new GridImageAdapter(this, backgroundFiles, pickerMode);
            pickerRecycler.setAdapter(thumbAdapter);
            pickerRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            // Position 0 in background mode opens the cropper, whose result is handled in
            // onActivityResult; any other background position is handed to showBackgroundImage,
            // which maps it to large index position - 1.
            if (firstOpen) pickerRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, pickerRecycler, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (position == 0 && pickerMode == 2) {
                        CropImage.activity().start(tinoFirst_activity.this);
                    } else if (pickerMode == 2) {
                        showBackgroundImage(position);
                    } else if (pickerMode == 1) {
                        appHelper.showProgress(getString(R.string.please_wait));
                        showSuitImage(position);
                    }

                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            }));
        } else {
            appHelper.showProgress(getString(R.string.please_wait));
            Thread thread = new Thread() {
                public void run() {
                    try {
                        sleep(500);
                    } catch (InterruptedException ignored) {
                    } finally {
                        fetchBackgroundData(Constants.sizeSmall);
                    }
                }
            };
            thread.start();
        }


    }

    /**
     * Builds the header menu in a fixed order that onMenuSelected's top branch relies on: 0
     * opacity, 1 undo, 2 redo, 3 reset, 4 next. Five grid columns put all five in one row. An
     * exception shows a message and returns.
     */
    private void setupHeaderButtons() {
        if (headerButtons != null && headerButtons.size() > 0) headerButtons.clear();
        try {
            headerButtons.add(new ButtonModel(getString(R.string.opacity), "", R.drawable.ic_opacity));
            headerButtons.add(new ButtonModel(getString(R.string.undo), "", R.drawable.ic_undo));
            headerButtons.add(new ButtonModel(getString(R.string.redo), "", R.drawable.ic_redo));
            headerButtons.add(new ButtonModel(getString(R.string.reset), "", R.drawable.ic_refresh));
            headerButtons.add(new ButtonModel(getString(R.string.next), "", R.drawable.ic_next));

            if (headerButtons != null && headerButtons.size() > 0) {
                boolean firstBuild = headerAdapter == null;
                headerAdapter = new SafeButtonAdapter(this, headerButtons, "first");
                headerRecycler.setAdapter(headerAdapter);
                headerRecycler.setLayoutManager(new GridLayoutManager(this, 5));
                // The menu keeps the one tap listener of its first build.
                if (firstBuild) headerRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, headerRecycler, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Selecting a header item clears the bottom selection, so only one item
                        // across both menus is highlighted.
                        SafeButtonAdapter.setSelectedIndex(position);
                        ButtonAdapter.setSelectedIndex(-1);
                        headerAdapter.notifyDataSetChanged();
                        bottomAdapter.notifyDataSetChanged();
                        onMenuSelected(position, Constants.positionTop);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }));
                return;
            }
        } catch (Exception e) {
            appHelper.showToast(getString(R.string.something_went_wrong));
            return;
        }
        try {
            recreate();
        } catch (Exception ignored) {
        }

    }

    /**
     * Same pattern for the bottom menu, in the order onMenuSelected's bottom branch expects: 0
     * move, 1 auto, 2 erase, 3 suit, 4 background.
     */
    private void setupBottomButtons() {


        // Clearing first keeps the list at five entries when refreshButtons rebuilds the menu.
        if (bottomButtons.size() > 0) bottomButtons.clear();
        try {
            bottomButtons.add(new ButtonModel(getString(R.string.move), "", R.drawable.zoom));
            bottomButtons.add(new ButtonModel(getString(R.string.auto), "", R.drawable.ic_auto_erase));
            bottomButtons.add(new ButtonModel(getString(R.string.erase), "", R.drawable.ic_erase));
            bottomButtons.add(new ButtonModel(getString(R.string.suit), "", R.drawable.ic_suit));
            bottomButtons.add(new ButtonModel(getString(R.string.background), "", R.drawable.bg_btn));
            if (bottomButtons != null && bottomButtons.size() > 0) {
                boolean firstBuild = bottomAdapter == null;
                bottomAdapter = new ButtonAdapter(this, bottomButtons);
                bottomRecycler.setAdapter(bottomAdapter);
                bottomRecycler.setLayoutManager(new GridLayoutManager(this, 5));
                if (firstBuild) bottomRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, bottomRecycler, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        SafeButtonAdapter.setSelectedIndex(-1);
                        ButtonAdapter.setSelectedIndex(position);
                        headerAdapter.notifyDataSetChanged();
                        bottomAdapter.notifyDataSetChanged();
                        onMenuSelected(position, Constants.positionBottom);

                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }));
                return;
            }
        } catch (Exception e) {
            appHelper.showToast(getString(R.string.something_went_wrong));
            return;
        }
        try {
            recreate();
        } catch (Exception ignored) {
        }

    }

    /**
     * Clears both selections and rebuilds both menus with new adapters; because the adapters are
     * no longer null, no second tap listener is attached.
     */
    private void refreshButtons() {
        {
            SafeButtonAdapter.setSelectedIndex(-1);
            ButtonAdapter.setSelectedIndex(-1);
            setupHeaderButtons();
            setupBottomButtons();
        }
    }

    /**
     * Opens the suit picker. Unlike the background list there is no leading entry, so thumbnail
     * position p selects large suit p directly. An empty list triggers a small-size fetch, which
     * calls back here when it succeeds.
     */
    private void loadSuitGallery() {
        if (suitFiles != null && suitFiles.size() <= 0)
            suitFiles = appHelper.getPngPaths(appHelper.getApkFolderPath() + Constants.suitCategory + "/" + Constants.sizeSmall);
        if (suitFiles != null && suitFiles.size() > 0) {
            // Hides any progress shown before a fetch that led back here.
            appHelper.hideProgress();
            pickerRecycler.setVisibility(View.VISIBLE);
            pickerMode = 1;
            boolean firstOpen = thumbAdapter == null;
            thumbAdapter = new GridImageAdapter(this, suitFiles, pickerMode);
            pickerRecycler.setAdapter(thumbAdapter);
            pickerRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            if (firstOpen) pickerRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, pickerRecycler, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Each tap shows progress, which showSuitImage hides once the image is set.
                    if (pickerMode == 1) {
                        appHelper.showProgress(getString(R.string.please_wait));
                        showSuitImage(position);
                    } else if (pickerMode == 2 && position == 0) {
                        // Only the picker opened first adds a listener to the shared recycler, so
                        // this one also sends the background Gallery entry to the cropper.
                        CropImage.activity().start(tinoFirst_activity.this);
                    } else if (pickerMode == 2) {
                        showBackgroundImage(position);
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            }));
        } else {
            appHelper.showProgress(getString(R.string.please_wait));
            Thread thread = new Thread() {
                public void run() {
                    try {
                        sleep(500);
                    } catch (InterruptedException ignored) {
                    } finally {
                        fetchSuitData(Constants.sizeSmall, -1);
                    }
                }
            };
            thread.start();
        }


    }

    /**
     * Writes the buffer bitmap to Constants.autoEraseFileName in the app folder off the UI thread,
     * then on the UI thread opens tinoEraserActivity with request code 200, after the interstitial
     * if one is loaded. onActivityResult reads the result back from Constants.autoErasePath.
     * Progress shown in onPreExecute is hidden in onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    public class ImageSaveTask extends AsyncTask<Void, String, String> {
        Bitmap bitmap;
        /**
         * Filled by doInBackground and read in onPostExecute, which runs only after the background
         * work has finished.
         */
        String savedPath = "";

        public ImageSaveTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected String doInBackground(Void... strings) {
            // A write error returns null, which onPostExecute reports; otherwise the fixed
            // "Executed" result is returned.
            try {
                // The path is recorded before writing so onPostExecute can pass it to the eraser.
                String finalFolder = appHelper.getApkFolderPath();
                File file = new File(finalFolder, Constants.autoEraseFileName + ".png");
                savedPath = file.getPath();
                file.createNewFile();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Compression and the write run on the background thread; any exception or
                // OutOfMemoryError returns null.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                byte[] bitmapdata = bos.toByteArray();
                FileOutputStream fos = new FileOutputStream(file);
                try {
                fos.write(bitmapdata);
                fos.flush();
                } finally {
                fos.close();
                }
            } catch (Exception | OutOfMemoryError ignored) {
                return null;
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                appHelper.hideProgress();
                // null marks a failed write; the eraser is not opened.
                if (result == null) {
                    appHelper.showToast(getString(R.string.something_went_wrong));
                    return;
                }
                if (bitmap != null) {
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        // Replaces the load-time listener: closing the ad queues the next one and
                        // then opens the eraser.
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                loadInterstitialAd();
                                Intent intent = new Intent(tinoFirst_activity.this, tinoEraserActivity.class);
                                intent.putExtra("eraseImage", savedPath);
                                startActivityForResult(intent, 200);
                            }
                        });
                    } else {
                        Intent intent = new Intent(tinoFirst_activity.this, tinoEraserActivity.class);
                        intent.putExtra("eraseImage", savedPath);
                        startActivityForResult(intent, 200);
                    }
                } else {
                    appHelper.showToast(getString(R.string.something_went_wrong));
                    finish();
                }
            } catch (Exception e) {
                appHelper.showToast(getString(R.string.something_went_wrong));
                finish();
            }

        }


        @Override
        protected void onPreExecute() {
            appHelper.showProgress(getString(R.string.please_wait));
            super.onPreExecute();
        }


    }

    /**
     * Central dispatch for both menus; menu is Constants.positionTop or Constants.positionBottom
     * and position is the item index. Every exception inside is swallowed.
     */
    private void onMenuSelected(int position, String menu) {
        try {
            /*hiding all tool panels*/
            hideToolPanels();
            if (menu.equalsIgnoreCase(Constants.positionTop)) {
                if (position == 0) {
                    showOpacityTool();
                    // Turns off transforms and the active tool and hides the brush paints while
                    // the opacity panel is open.
                    resetEditorFlags();
                } else if (position == 1) {
                    undoEdit();
                } else if (position == 2) {
                    redoEdit();
                } else if (position == 3) {
                    showResetDialog();
                } else if (position == 4) {
                    // Next is refused until a large suit list exists; the check is on the list,
                    // not on whether a suit is visible.
                    resetEditorFlags();
                    if (suitLargeFiles != null && suitLargeFiles.size() > 0) {
                        /*a suit is available. now going to save and open the final activity*/
                        if (!appHelper.hasStoragePermission()) {
                            // Both permissions must allow a rationale for this branch; then the
                            // stored flag decides between a direct request and a dialog that opens
                            // the app settings screen, whose return is handled under
                            // Constants.permissionRequestCode.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(tinoFirst_activity.this, Constants.storagePermissions[0]) &&
                                    ActivityCompat.shouldShowRequestPermissionRationale(tinoFirst_activity.this, Constants.storagePermissions[1])) {
                                if (!permissionPrefs.getBoolean(Constants.storagePermissions[0], false)) {
                                    ActivityCompat.requestPermissions(tinoFirst_activity.this, Constants.storagePermissions, Constants.storagePermissionRequestCode);
                                } else {
                                    AlertDialog.Builder alertdialogBuilder;
                                    alertdialogBuilder = new AlertDialog.Builder(tinoFirst_activity.this);
                                    alertdialogBuilder.setTitle(getString(R.string.need_storage_permission));
                                    alertdialogBuilder.setMessage(getString(R.string.man_bike_need_storage_permission));
                                    alertdialogBuilder.setPositiveButton(getString(R.string.grant), (dialog, id) -> {
                                        dialog.cancel();
                                        // The settings intent targets this package's details
                                        // screen, where the permission can be granted by hand.
                                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivityForResult(intent, Constants.permissionRequestCode);
                                        appHelper.showToast(getString(R.string.go_to_setting_grant_location_permission));
                                    });
                                    alertdialogBuilder.setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
                                        dialog.cancel();
                                    });
                                    alertdialogBuilder.show();
                                }
                            } else {
                                // When either permission does not allow a rationale, a dialog
                                // explains the need and its Grant button requests both
                                // permissions.
                                AlertDialog.Builder alertdialogBuilder;
                                alertdialogBuilder = new AlertDialog.Builder(tinoFirst_activity.this);
                                alertdialogBuilder.setTitle(getString(R.string.need_storage_permission));
                                alertdialogBuilder.setMessage(getString(R.string.man_bike_need_storage_permission));
                                alertdialogBuilder.setPositiveButton(getString(R.string.grant), (dialog, id) -> {
                                    dialog.cancel();
                                    ActivityCompat.requestPermissions(tinoFirst_activity.this, Constants.storagePermissions, Constants.storagePermissionRequestCode);
                                });
                                alertdialogBuilder.setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
                                    dialog.cancel();
                                });
                                alertdialogBuilder.show();
                            }
                            // The flag is written on every pass through the not-granted path. So
                            // only the first pass where shouldShowRequestPermissionRationale holds for both
                            // permissions requests them directly; later passes offer the
                            // application settings screen instead.
                            SharedPreferences.Editor editor = permissionPrefs.edit();
                            editor.putBoolean(Constants.storagePermissions[0], true);
                            editor.apply();
                        } else {
                            // Permission held: after a half-second wait on a worker thread,
                            // saveAndNext runs on the UI thread, which it needs for capturing
                            // views.
                            appHelper.showProgress(getString(R.string.please_wait));
                            new Thread() {
                                public void run() {
                                    try {
                                        sleep(500);
                                    } catch (InterruptedException ignored) {
                                    } finally {
                                        tinoFirst_activity.this.runOnUiThread(() -> {
                                            try {
                                                saveAndNext();
                                            } catch (Exception | OutOfMemoryError ignored) {
                                            }
                                        });
                                    }
                                }
                            }.start();
                        }
                    } else if (rootView != null) {
                        appHelper.showSnackbar(rootView,
                                getString(R.string.cant_go_without_suit));
                    } else {
                        appHelper.showToast(getString(R.string.cant_go_without_suit));
                    }

                }

            } else if (menu.equalsIgnoreCase(Constants.positionBottom)) {
                /*clicked from bottom menu*/
                if (position == 0) {
                    enterMoveMode();
                } else if (position == 1) {
                    // Auto: the editor's current buffer is saved by ImageSaveTask; a null editor
                    // or buffer shows an error instead.
                    Bitmap bitmap = null;
                    try {
                        bitmap = editorView.bufferBitmap;
                    } catch (Exception ignored) {
                    }
                    if (bitmap != null)
                        new ImageSaveTask(bitmap).execute();
                    else appHelper.showToast(getString(R.string.something_went_wrong));

                    // Both menus are rebuilt with no selection, so Auto does not stay highlighted.
                    refreshButtons();
                } else if (position == 2) {
                    showEraseTool();
                } else if (position == 3) {
                    // Suit and background both switch off the active tool before opening the
                    // picker.
                    resetEditorFlags();
                    loadSuitGallery();
                } else if (position == 4) {
                    resetEditorFlags();
                    loadBackgroundGallery();
                }
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Hides the erase panel, the opacity and contrast panel and the picker, so each menu action
     * starts with no panel open.
     */
    private void hideToolPanels() {
        eraseLayout.setVisibility(View.GONE);
        opacityContrastLayout.setVisibility(View.GONE);
        pickerRecycler.setVisibility(View.GONE);
    }

    /**
     * Turns off transforms and the active tool and drops the ring, dot and stroke paints to alpha
     * 0, hiding the brush marker; the redraw shows the change. Does nothing without an editor.
     */
    private void resetEditorFlags() {
        if (editorView != null) {
            editorView.canTransform = false;
            editorView.active = false;
            editorView.ringPaint.setAlpha(0);
            editorView.dotPaint.setAlpha(0);
            editorView.strokePaint.setAlpha(0);
            editorView.invalidate();
        }
    }

    /**
     * Any result other than RESULT_OK, including a cancel from the cropper, eraser or settings
     * screen, falls to the else branch and reselects Move.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The cropper's result: the chosen image replaces the background.
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImageView.CropResult result = CropImage.getActivityResult(data);
                appHelper.showProgress(getString(R.string.please_wait));
                String resultPath = null;
                try {
                    // A failed Uri lookup leaves resultPath null and shows the invalid-image
                    // message.
                    resultPath = AppUtils.getPathFromUri(this, result.getUri());
                } catch (Exception ignored) {
                }
                if (resultPath != null) {
                    // A file that decodes to null leaves the background view empty.
                    Bitmap bmp = BitmapFactory.decodeFile(new File(resultPath).getPath());
                    backgroundImage.setImageBitmap(bmp);
                } else {
                    if (rootView != null) {
                        appHelper.showSnackbar(rootView, getString(R.string.image_invalid));
                    } else {
                        appHelper.showToast(getString(R.string.image_invalid));
                    }
                }
                appHelper.hideProgress();
            } else if (requestCode == Constants.permissionRequestCode) {
                // Returning from the settings screen re-checks only the first storage permission
                // before saving.
                if (androidx.core.content.ContextCompat.checkSelfPermission(tinoFirst_activity.this, Constants.storagePermissions[0]) == PackageManager.PERMISSION_GRANTED) {
                    appHelper.showProgress(getString(R.string.please_wait));
                    new Thread() {
                        public void run() {
                            try {
                                sleep(500);
                            } catch (InterruptedException ignored) {
                            } finally {
                                tinoFirst_activity.this.runOnUiThread(() -> saveAndNext());
                            }
                        }
                    }.start();


                }

            } else if (requestCode == 200) {

                try {
                    appHelper.showProgress(getString(R.string.please_wait));
                    // The eraser's output is read from the fixed Constants.autoErasePath, not from
                    // the intent data.
                    String path = Constants.autoErasePath;
                    String filePath = new File(path).getPath();
                    if (!filePath.isEmpty()) {
                        try {
                            editedBitmap = BitmapFactory.decodeFile(filePath);
                            if (editedBitmap != null) {
                                // The old editor view is removed before the new one is added, so
                                // mainLayout holds a single editor. editedBitmap being set tells a
                                // later reset to restore originalBitmap.
                                mainLayout.removeAllViews();
                                editorView = new PaintCanvasView(this, editedBitmap);
                                mainLayout.addView(editorView);
                                editorView.enableZoomMode();
                                editorView.brushOffset = 120;
                                editorView.invalidate();
                            } else {
                                appHelper.hideProgress();
                                appHelper.showToast(getString(R.string.something_went_wrong));
                            }
                        } catch (Exception ignored) {
                            appHelper.hideProgress();
                            appHelper.showToast(getString(R.string.something_went_wrong));
                        }
                    } else {
                        appHelper.hideProgress();
                        appHelper.showToast(getString(R.string.something_went_wrong));
                    }
                    appHelper.hideProgress();
                } catch (Exception ignored) {
                    appHelper.hideProgress();

                }

                /*updating bottom and header button selection*/
                updateSelection(Constants.positionBottom, 0);
                // Enters Move mode on the current editor, matching the highlighted item.
                onMenuSelected(0, Constants.positionBottom);
            }
        } else {
            /*updating bottom and header button selection*/
            updateSelection(Constants.positionBottom, 0);
            onMenuSelected(0, Constants.positionBottom);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Highlights position in the named menu and clears the other; any menu name other than top
     * counts as bottom. The adapters are null-checked since the menus may have failed to build.
     */
    private void updateSelection(String menu, int position) {
        if (menu.equalsIgnoreCase(Constants.positionTop)) {
            SafeButtonAdapter.setSelectedIndex(position);
            ButtonAdapter.setSelectedIndex(-1);
        } else {
            SafeButtonAdapter.setSelectedIndex(-1);
            ButtonAdapter.setSelectedIndex(position);
        }
        if (headerAdapter != null) headerAdapter.notifyDataSetChanged();
        if (bottomAdapter != null) bottomAdapter.notifyDataSetChanged();
    }

    /**
     * Shows large suit position; in the device-file case position 0 hides the suit, and in the
     * remote case -1 means the first entry.
     */
    private void showSuitImage(int position) {
        if (suitLargeFiles != null && suitLargeFiles.size() <= 0)
            suitLargeFiles = appHelper.getPngPaths(appHelper.getApkFolderPath() + Constants.suitCategory + "/" + Constants.sizeLarge);
        // A list of zero or one entries always goes to the fetch below. Once the data arrives, the
        // fetch calls this method again with the same position; offline, it uses defaultIndex.
        if (suitLargeFiles != null && suitLargeFiles.size() > 1) {
            // Index 1 decides the source for the whole list: a path containing storageMarker means
            // device files, decoded directly; otherwise each entry is loaded through Glide.
            if (suitLargeFiles.get(1).contains(storageMarker)) {
                try {
                    /*app dir images*/
                    Bitmap bitmap;
                    if (position == 0) {
                        suitImage.setVisibility(View.GONE);
                    } else {
                        bitmap = BitmapFactory.decodeFile(new File(suitLargeFiles.get(position)).getPath());
                        // decodeFile returns null for a bad path, which clears the suit view while
                        // still making it visible.
                        suitImage.setImageBitmap(bitmap);
                        suitImage.setVisibility(View.VISIBLE);
                    }
                    appHelper.hideProgress(); /*progress dialog to be hidden*/
                } catch (Exception | OutOfMemoryError ignored) {
                    appHelper.hideProgress(); /*progress dialog to be hidden*/
                }
            } else {
                try {
                    // -1 loads the first entry of the list.
                    if (position == -1) {
                        RequestBuilder builder = com.bumptech.glide.Glide.with(this).asBitmap();
                        builder.load(Constants.emptyPath + suitLargeFiles.get(0));
                        // The target puts the decoded bitmap into the suit view and hides progress
                        // when the load is ready or cleared.
                        builder.into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource,
                                          com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                suitImage.setImageBitmap(resource);
                                appHelper.hideProgress();
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                                super.onLoadCleared(placeholder);
                                appHelper.hideProgress();
                            }

                            @Override
                            public void onLoadFailed(Drawable placeholder) {
                                super.onLoadFailed(placeholder);

                            }
                        });
                    } else {
                        RequestBuilder builder = com.bumptech.glide.Glide.with(this).asBitmap();
                        builder.load(Constants.emptyPath + suitLargeFiles.get(position));
                        builder.into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource,
                                          com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                suitImage.setImageBitmap(resource);
                                appHelper.hideProgress();
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                                super.onLoadCleared(placeholder);
                                appHelper.hideProgress();
                            }

                            @Override
                            public void onLoadFailed(Drawable placeholder) {
                                super.onLoadFailed(placeholder);

                            }
                        });
                    }
                } catch (Exception | OutOfMemoryError ignored) {
                }

            }
        } else {
            appHelper.showProgress(getString(R.string.please_wait));
            Thread thread = new Thread() {
                public void run() {
                    try {
                        sleep(500);
                    } catch (InterruptedException ignored) {
                    } finally {
                        fetchSuitData(Constants.sizeLarge, position);
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * Shows the background for a thumbnail position: p loads large index p - 1, because the
     * thumbnail list starts with "Gallery", and -1, used after a large-size fetch, loads index 0.
     * For example, tapping position 3 loads backgroundLargeFiles.get(2).
     */
    private void showBackgroundImage(int position) {
        if (backgroundLargeFiles.size() <= 0)
            backgroundLargeFiles = appHelper.getPngPaths(appHelper.getApkFolderPath() + Constants.backgroundCategory + "/" + Constants.sizeLarge);

        if (backgroundLargeFiles != null && backgroundLargeFiles.size() > 0) {
            // Here index 0 decides whether the entries are device files or remote paths.
            if (backgroundLargeFiles.get(0).contains(storageMarker)) {
                Bitmap bitmap;
                File file = null;
                try {
                    if (position == -1) {
                        file = new File(backgroundLargeFiles.get(0));
                    } else {
                        file = new File(backgroundLargeFiles.get(position - 1));
                    }
                } catch (Exception e) {
                    appHelper.hideProgress();
                }
                try {
                    bitmap = BitmapFactory.decodeFile(file.getPath());
                    backgroundImage.setImageBitmap(bitmap); /*setting the large image*/
                    appHelper.hideProgress(); /*progress dialog to be hidden*/
                } catch (Exception e) {
                    appHelper.hideProgress(); /*progress dialog to be hidden*/
                }
            } else {
                try {
                    // Progress stays up until Glide reports the bitmap ready or the load cleared.
                    appHelper.showProgress(getString(R.string.please_wait));
                } catch (Exception e) {
                    appHelper.hideProgress();
                    return;
                }
                try {
                    if (position == -1) {
                        RequestBuilder builder = com.bumptech.glide.Glide.with(this).asBitmap();
                        builder.load(Constants.emptyPath + backgroundLargeFiles.get(0));
                        builder.into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource,
                                          com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                backgroundImage.setImageBitmap(resource);
                                appHelper.hideProgress();
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                                super.onLoadCleared(placeholder);
                                appHelper.hideProgress();
                            }

                            @Override
                            public void onLoadFailed(Drawable placeholder) {
                                super.onLoadFailed(placeholder);

                            }
                        });

                    } else {
                        RequestBuilder builder = com.bumptech.glide.Glide.with(this).asBitmap();
                        builder.load(Constants.emptyPath + backgroundLargeFiles.get(position - 1));
                        builder.into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource,
                                          com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                backgroundImage.setImageBitmap(resource);
                                appHelper.hideProgress();
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                                super.onLoadCleared(placeholder);
                                appHelper.hideProgress();
                            }

                            @Override
                            public void onLoadFailed(Drawable placeholder) {
                                super.onLoadFailed(placeholder);

                            }
                        });
                    }
                } catch (Exception ignored) {
                }
            }

        } else {
            // A large list still empty after reading the app folder shows an error.
            View v = rootView;
            if (v != null) {
                appHelper.showSnackbar(v, getString(R.string.something_went_wrong));
            } else {
                appHelper.showToast(getString(R.string.something_went_wrong));
            }
        }
    }

    /**
     * Called from a worker thread. Online, it requests the background lists with
     * AppUtils.signatureHash; offline, it restores the category zip from Constants.appDataDir.
     * size picks the follow-up: the small size reopens the gallery, any other size shows the first
     * large background.
     */
    private void fetchBackgroundData(String size) {
        if (appHelper.isInternetAvailable()) {
            // Without a hash no request is made; the hash is computed for the next attempt and an
            // invalid-request message is shown.
            if (AppUtils.isNonEmpty(AppUtils.signatureHash)) {
                appHelper.api.GetBackGround(AppUtils.signatureHash).enqueue(new retrofit2.Callback<GetBackGroundData>() {
                    @Override
                    public void onResponse(retrofit2.Call<GetBackGroundData> call, Response<GetBackGroundData> response) {
                        try {
                            if (response.body().getResponseCode().equalsIgnoreCase("1")) {
                                // Both lists are replaced, the small one starting with "Gallery"
                                // so positions line up with showBackgroundImage's p - 1 mapping;
                                // each is ordered by appHelper.sortByNumber.
                                backgroundLargeFiles = new ArrayList<>();
                                backgroundFiles = new ArrayList<>();
                                backgroundFiles.add("Gallery");
                                backgroundFiles.addAll(appHelper.sortByNumber((ArrayList<String>) response.body().getGetBackGround().getSmall()));
                                backgroundLargeFiles.addAll(appHelper.sortByNumber((ArrayList<String>) response.body().getGetBackGround().getLarge()));
                                if (size.equalsIgnoreCase(Constants.sizeSmall)) {
                                    loadBackgroundGallery();
                                } else {
                                    showBackgroundImage(-1);
                                }
                            } else {
                                if (rootView != null) {
                                    appHelper.showSnackbar(rootView, response.body().getResponseMsg());
                                } else {
                                    appHelper.showToast(response.body().getResponseMsg());
                                }
                            }
                        } catch (Exception ignored) {
                        }

                        // Progress is hidden after every response, successful or not.
                        appHelper.hideProgress();
                    }

                    @Override
                    public void onFailure(retrofit2.Call<GetBackGroundData> call, Throwable
                            t) {
                        appHelper.hideProgress();
                        if (rootView != null) {
                            appHelper.showSnackbar(rootView, getString(R.string.something_went_wrong));
                        } else {
                            appHelper.showToast(getString(R.string.something_went_wrong));
                        }
                    }
                });
            } else {
                AppUtils.signatureHash = appHelper.getSignatureHash();
                appHelper.showToast(getString(R.string.invalid_request));
            }
        } else {
            // Clearing backgroundFiles makes loadBackgroundGallery re-read the app folder after
            // extraction; that call is posted to the UI thread because this runs on the worker
            // thread.
            File file = new File(Constants.appDataDir + Constants.backgroundCategory + ".zip");
            if (file.exists()) {
                if (backgroundFiles != null) backgroundFiles.clear();
                ZipRestorer zipRestorer = new ZipRestorer(this, file, Constants.backgroundCategory);
                zipRestorer.extractAll();
                runOnUiThread(() -> loadBackgroundGallery());
            } else {
                if (rootView != null) {
                    appHelper.showSnackbar(rootView, getString(R.string.no_internet));
                } else {
                    appHelper.showToast(getString(R.string.no_internet));
                }
            }
            // Hidden for both offline outcomes, after the restore has run in full on this thread.
            appHelper.hideProgress();
        }
    }

    /**
     * Asks before discarding edits. Yes clears the editor; if an auto erase result is loaded, the
     * editor is rebuilt from originalBitmap with the same zoom mode and brush offset as at
     * startup.
     */
    private void showResetDialog() {
        AlertDialog.Builder alertdialogBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertdialogBuilder = new AlertDialog.Builder(tinoFirst_activity.this);
        } else {
            alertdialogBuilder = new AlertDialog.Builder(tinoFirst_activity.this);
        }
        alertdialogBuilder.setTitle(R.string.reset);
        alertdialogBuilder.setMessage(R.string.alert_dialog_reset);
        alertdialogBuilder.setPositiveButton(R.string.yes_button, (dialog, id) -> {
            // clear runs on the current editor first; when editedBitmap is set, the rebuild below
            // then replaces that editor.
            if (editorView != null) editorView.clear();
            /*dropping the auto erased copy and restoring the original bitmap*/
            if (editedBitmap != null)
            {
                editedBitmap = null;
                try {
                    mainLayout.removeAllViews();
                    editorView = new PaintCanvasView(this, originalBitmap);
                    mainLayout.addView(editorView);
                    editorView.enableZoomMode();
                    editorView.brushOffset = 120;
                    editorView.invalidate();
                } catch (Exception ignored) {
                }
            }
            if (dialog != null) dialog.cancel();
        });
        alertdialogBuilder.setNegativeButton(R.string.no_button, (dialog, id) -> {
            dialog.cancel();
        });
        alertdialogBuilder.create().show();
    }

    /**
     * Suit counterpart of fetchBackgroundData, also run from a worker thread. After a large-size
     * fetch position is passed back to showSuitImage; a small-size fetch reopens the suit gallery.
     * The suit lists have no leading entry.
     */
    private void fetchSuitData(String size, int position) {
        if (appHelper.isInternetAvailable()) {
            if (AppUtils.isNonEmpty(AppUtils.signatureHash)) {
                appHelper.api.GetSuit(AppUtils.signatureHash).enqueue(new retrofit2.Callback<GetSuitData>() {
                    @Override
                    public void onResponse(retrofit2.Call<GetSuitData> call, Response<GetSuitData> response) {
                        try {
                            // On success both lists are replaced and sorted with
                            // appHelper.sortByNumber before the follow-up call.
                            if (response.body().getResponseCode().equalsIgnoreCase("1")) {
                                suitLargeFiles = new ArrayList<>();
                                suitFiles = new ArrayList<>();
                                suitFiles.addAll(appHelper.sortByNumber((ArrayList<String>) response.body().getGetSuit().getSmall()));
                                suitLargeFiles.addAll(appHelper.sortByNumber((ArrayList<String>) response.body().getGetSuit().getLarge()));
                                if (size.equalsIgnoreCase(Constants.sizeSmall)) {
                                    loadSuitGallery();
                                } else {
                                    showSuitImage(position);
                                }
                            } else {
                                // Any other response code hides progress and shows the server's
                                // message.
                                appHelper.hideProgress();
                                try {
                                    if (rootView != null) {
                                        appHelper.showSnackbar(rootView, response.body().getResponseMsg());
                                    } else {
                                        appHelper.showToast(response.body().getResponseMsg());
                                    }
                                } catch (Exception ignored) {
                                }

                            }
                        } catch (Exception e) {
                            appHelper.hideProgress();
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<GetSuitData> call, Throwable t) {
                        appHelper.hideProgress();
                        if (rootView != null) {
                            appHelper.showSnackbar(rootView, getString(R.string.something_went_wrong));
                        } else {
                            appHelper.showToast(getString(R.string.something_went_wrong));
                        }
                    }
                });
            } else {
                AppUtils.signatureHash = appHelper.getSignatureHash();
                appHelper.showToast(getString(R.string.invalid_request));
            }
        } else {
            // Offline, whatever size was asked, the restore ends in showSuitImage(defaultIndex) on
            // the UI thread rather than in the gallery; suitFiles is cleared so the thumbnails are
            // re-read when the gallery next opens.
            File file = new File(Constants.appDataDir + Constants.suitCategory + ".zip");
            if (file.exists()) {
                if (suitFiles != null) suitFiles.clear();
                ZipRestorer zipRestorer = new ZipRestorer(this, file, Constants.suitCategory);
                // extractAll runs on this worker thread before the UI update is posted.
                zipRestorer.extractAll();
                runOnUiThread(() -> {
                    if (suitLargeFiles == null)
                        suitLargeFiles = new ArrayList<>();
                    showSuitImage(defaultIndex);
                });

            } else {
                if (rootView != null) {
                    appHelper.showSnackbar(rootView, getString(R.string.no_internet));
                } else {
                    appHelper.showToast(getString(R.string.no_internet));
                }
            }
            appHelper.hideProgress();
        }
    }

    /**
     * Turns on the eraser and shows its panel. In draw mode with a buffer, inverseMatrix is
     * recomputed from displayMatrix; Matrix.invert leaves it unchanged when displayMatrix has no
     * inverse.
     */
    private void showEraseTool() {
        /*setting active to true and the erase mode to be selected*/
        if (editorView != null) {
            editorView.active = true;
            editorView.enableEraser();
            if (editorView.isDrawMode()) {
                if (editorView.bufferBitmap != null)
                    editorView.displayMatrix.invert(editorView.inverseMatrix);
            }
        }

        eraseLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the active tool and transforms, then shows the opacity and contrast sliders.
     */
    private void showOpacityTool() {
        if (editorView != null) {
            editorView.active = false;
            editorView.canTransform = false;
        }
        opacityContrastLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the editor to zoom mode with the tool inactive and refreshes inverseMatrix the same
     * way as the eraser; failures are ignored.
     */
    private void enterMoveMode() {
        if (editorView != null) {
            editorView.active = false;
            editorView.enableZoomMode();
            try {
                if (editorView.isDrawMode()) {
                    if (editorView.bufferBitmap != null)
                        editorView.displayMatrix.invert(editorView.inverseMatrix);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Redoes the last undone edit, then refreshes inverseMatrix from displayMatrix in draw mode,
     * as the tool switches do.
     */
    private void redoEdit() {
        if (editorView != null) {
            editorView.redo();
            if (editorView.isDrawMode()) {
                if (editorView.bufferBitmap != null)
                    editorView.displayMatrix.invert(editorView.inverseMatrix);
            }
        }
    }

    /**
     * Undo counterpart of redoEdit, with the same matrix refresh.
     */
    private void undoEdit() {
        if (editorView != null) {
            editorView.undo();
            if (editorView.isDrawMode()) {
                if (editorView.bufferBitmap != null)
                    editorView.displayMatrix.invert(editorView.inverseMatrix);
            }
        }
    }

    /**
     * Hides any progress the helper still shows; exceptions from either call are ignored.
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            appHelper.hideProgress();
        } catch (Exception ignored) {
        }
    }

    private void loadRewardAd() {
        // A load is requested only when isLoaded() does not hold. The listener below is set on every
        // call.
        if (!rewardedAd.isLoaded()) {
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            builder.addTestDevice("4704D0796C109E3B6348991DD1399E03");
            builder.addTestDevice("7FC22EFB68F1AFDA369FE769AD1CB8E5");
            AdRequest adRequest = builder.build();
            rewardedAd.loadAd(getString(R.string.reward_ad_id),
                    adRequest);
        }
        // onRewarded stores "true" under Constants.autoEraseKey; when a later ad finishes loading
        // with that status stored, onRewardedVideoAdLoaded starts Auto through onMenuSelected(1,
        // bottom).
        rewardedAd.setRewardedVideoAdListener(new com.google.android.gms.ads.reward.RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoCompleted() {
                String status = adPrefs.getString(Constants.autoEraseKey, "");
                if (!status.equalsIgnoreCase("")) {
                    if (status.equalsIgnoreCase("true")) {

                    }
                }
            }

            @Override
            public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {
                try {
                    SharedPreferences.Editor editor = adPrefs.edit();
                    editor.putString(Constants.autoEraseKey, "true");
                    editor.apply();
                } catch (Exception ignored) {

                }
            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoAdLoaded() {
                String status = adPrefs.getString(Constants.autoEraseKey, "");
                if (!status.equalsIgnoreCase("")) {
                    if (status.equalsIgnoreCase("true")) {
                        onMenuSelected(1, Constants.positionBottom);
                    }
                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {

            }
        });
    }

    /**
     * Each resume requests a rewarded ad if none is loaded and sets its listener again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadRewardAd();
    }

    private void loadInterstitialAd() {
        // Any exception from the ad calls is ignored.
        try {
            // A request is made only when neither isLoading() nor isLoaded() holds, so repeated calls do nothing
            // while an ad is pending or ready.
            if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                AdRequest.Builder builder = new AdRequest.Builder();
                builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                builder.addTestDevice("E5A0B3D6ADE07F4BF3B9FE98960390E7");
                AdRequest adRequest = builder.build();
                interstitialAd.loadAd(adRequest);
                // This load-time listener only forwards to the defaults; saveAndNext and
                // ImageSaveTask replace it when they show the ad.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }
                });
            }
        } catch (Exception ignored) {
        }


    }


}
