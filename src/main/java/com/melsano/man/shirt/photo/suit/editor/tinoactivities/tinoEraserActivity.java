/*
 * Hosts an EraserView for editing a photo loaded from Constants.autoErasePath over a choice of
 * backdrops, and returns the edited image to the caller. onCreate measures the screen, binds the
 * controls and posts LoadRunnable, which shows the first backdrop and calls loadImage. loadImage
 * decodes the photo, fits it to the canvas on a worker thread and, once its wait dialog is
 * dismissed, calls initEraser to put the bitmap in an EraserView stacked over a green-tinted copy.
 * Tool buttons go through onClick and selectTool to set the view's mode and touch handling, while
 * the seek bars feed its radius, offset and threshold. Save writes the view's final bitmap as a
 * PNG in SaveImageTask and finishes with RESULT_OK; back, or a save that writes nothing, finishes
 * with RESULT_CANCELED.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoactivities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.melsano.man.shirt.photo.suit.editor.R;
import com.melsano.man.shirt.photo.suit.editor.config.Constants;
import com.melsano.man.shirt.photo.suit.editor.tinoeditor.eraser.BitmapUtils;
import com.melsano.man.shirt.photo.suit.editor.tinoeditor.eraser.EraserView;
import com.melsano.man.shirt.photo.suit.editor.tinoeditor.eraser.MultiTouchListener;
import com.melsano.man.shirt.photo.suit.editor.tinoeditor.eraser.TinoShaderView;
import com.melsano.man.shirt.photo.suit.editor.tinoutils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class tinoEraserActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Unscaled decode of the backdrop last chosen for tbgImage; static, so it is shared by every
     * instance and outlives the activity. LoadRunnable sets it first, then each switchBackground
     * call replaces it.
     */
    public static Bitmap backgroundBitmap;
    /**
     * Repeating shader that makeOverlay builds from a copy of the loaded photo resized to the
     * canvas; static like backgroundBitmap and replaced on every makeOverlay call.
     */
    public static BitmapShader tileShader;
    LinearLayout autoLayout, restoreLayout, zoomLayout;
    ImageView bgImage, saveImageButton, undoImage, redoImage, autoImage, restoreImage, zoomImage;
    ImageView tbgImage;
    TextView autoLabel, restoreLabel, zoomLabel, undoCounter, redoCounter, headerText;
    RelativeLayout mainLayout, seekbarLayout;
    LinearLayout autoSeekbarLayout;
    AppCompatSeekBar sizeSeekBar, offsetSeekBar, autoSeekBar, thresholdSeekBar;
    AppUtils helper;
    /**
     * Edited result taken from eraserView when save is tapped; SaveImageTask writes it and
     * onDestroy recycles it.
     */
    public Bitmap finalBitmap = null;
    /**
     * Position in the switchBackground cycle, from 1 to 5; any other value makes switchBackground
     * return without changing anything.
     */
    public int backgroundIndex = 1;
    ProgressDialog progressDialog, busyDialog;
    /**
     * Photo decoded in loadImage, replaced by its resized copy on the loader thread, and recycled
     * in initEraser after it has been passed to eraserView and makeOverlay.
     */
    private Bitmap originalBitmap = null;
    private EraserView eraserView;
    private ImageView backgroundView;
    /**
     * Drawing area in pixels: the display width, and the display height less 150 dp, both set in
     * onCreate before loading starts.
     */
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Written by the loader thread in loadImage and read by the wait dialog's dismiss listener to
     * choose between finishing and initEraser.
     */
    private boolean loadFailed = false;

    /**
     * Looks up every control, sends the tool, backdrop, save, undo and redo clicks to onClick, and
     * connects the four seek bars to eraserView.
     */
    private void bindViews() {
        headerText = findViewById(R.id.headertext);
        undoCounter = findViewById(R.id.tv_undo_counter);
        redoCounter = findViewById(R.id.tv_redo_counter);
        autoLabel = findViewById(R.id.tv_auto);
        restoreLabel = findViewById(R.id.tv_restore);
        zoomLabel = findViewById(R.id.tv_zoom);
        tbgImage = findViewById(R.id.tbg_img);
        bgImage = findViewById(R.id.iv_bg);
        undoImage = findViewById(R.id.iv_undo);
        redoImage = findViewById(R.id.iv_redo);
        autoImage = findViewById(R.id.iv_auto);
        restoreImage = findViewById(R.id.iv_restore);
        zoomImage = findViewById(R.id.iv_zoom);
        saveImageButton = findViewById(R.id.save_image_btn);
        mainLayout = findViewById(R.id.main_rel);
        seekbarLayout = findViewById(R.id.rl_seekbar);
        autoSeekbarLayout = findViewById(R.id.ll_seekbar_auto);
        autoLayout = findViewById(R.id.ll_auto);
        restoreLayout = findViewById(R.id.ll_restore);
        zoomLayout = findViewById(R.id.ll_zoom);

        bgImage.setOnClickListener(this);
        saveImageButton.setOnClickListener(this);
        undoImage.setOnClickListener(this);
        redoImage.setOnClickListener(this);
        autoLayout.setOnClickListener(this);
        restoreLayout.setOnClickListener(this);
        zoomLayout.setOnClickListener(this);

        offsetSeekBar = findViewById(R.id.sb_seek_offset);
        sizeSeekBar = findViewById(R.id.sb_size);
        autoSeekBar = findViewById(R.id.sb_auto);
        thresholdSeekBar = findViewById(R.id.sb_threshold);

        // One listener serves both offsetSeekBar and autoSeekBar, so moving either one sets the
        // same offset on eraserView.
        com.melsano.man.shirt.photo.suit.editor.tinoactivities.tinoEraserActivity.OffsetSeekListener offsetSeekListener
                = new com.melsano.man.shirt.photo.suit.editor.tinoactivities.tinoEraserActivity.OffsetSeekListener();

        offsetSeekBar.setOnSeekBarChangeListener(offsetSeekListener);
        autoSeekBar.setOnSeekBarChangeListener(offsetSeekListener);

        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (eraserView != null) {
                    // The radius is progress plus 2, so progress 0 gives radius 2 and progress 48
                    // gives 50.
                    eraserView.setRadius(progress + 2);
                    eraserView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        thresholdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The threshold is applied only when the drag ends, as progress plus 10 (progress 0
            // gives 10, progress 40 gives 50), so applyThreshold runs once per drag instead of on
            // every step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (eraserView != null) {
                    eraserView.setThreshold(seekBar.getProgress() + 10);
                    eraserView.applyThreshold();
                }
            }
        });
    }

    /**
     * Called from the load dialog's dismiss listener on success. Gives originalBitmap to
     * eraserView and a green-tinted overlay to backgroundView, adds a full-size TinoShaderView to
     * the parent layout for the eraser, and rebuilds mainLayout at scale 1 with backgroundView
     * under eraserView. It then connects the undo and redo counters and the seek-bar panel to the
     * view's callbacks. Any exception or OutOfMemoryError is swallowed, leaving the screen as it
     * stood at the failing step.
     */
    private void initEraser() {
        try {
            eraserView.setImageBitmap(originalBitmap);
            // makeOverlay has to run here, before originalBitmap is recycled further down, because
            // it reads and copies that bitmap's pixels.
            backgroundView.setImageBitmap(makeOverlay(originalBitmap));
            // Starts with touch off and mode 0, the same settings onClick applies for zoom, until
            // a tool button turns touch on.
            eraserView.setTouchEnabled(false);
            eraserView.setMode(0);
            eraserView.invalidate();
            RelativeLayout mainLayoutParent = findViewById(R.id.main_rel_parent);
            // The parent's layout params are read before the shader view is added and set back
            // afterwards, which reapplies them and requests a new layout pass.
            RelativeLayout.LayoutParams pm = (RelativeLayout.LayoutParams) mainLayoutParent.getLayoutParams();
            TinoShaderView tinoShaderView = new TinoShaderView(this);
            tinoShaderView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            mainLayoutParent.addView(tinoShaderView);
            eraserView.setTinoShaderView(tinoShaderView);
            // Clearing and re-adding sets the stacking order: views added later draw on top, so
            // eraserView covers backgroundView. The scale is reset so zooming starts from 1.
            mainLayout.removeAllViews();
            mainLayout.setScaleX(1f);
            mainLayout.setScaleY(1f);
            mainLayout.addView(backgroundView);
            mainLayout.addView(eraserView);
            mainLayoutParent.setLayoutParams(pm);
            eraserView.invalidate();
            backgroundView.setVisibility(View.VISIBLE);
            // Each callback picks tinoic_undo or tinoic_redo when enabled and the _1 drawable when
            // not, then updateCounter sets the icon, whether the button can be clicked, and the
            // count, all on the UI thread.
            eraserView.setUndoRedoListener(new EraserView.UndoRedoListener() {
                @Override
                public void onUndoStateChanged(boolean enable, int count) {
                    if (enable) {
                        updateCounter(undoCounter, count, undoImage, R.drawable.tinoic_undo, enable);
                    } else {
                        updateCounter(undoCounter, count, undoImage, R.drawable.tinoic_undo_1, enable);
                    }
                }

                @Override
                public void onRedoStateChanged(boolean enable, int count) {
                    if (enable) {
                        updateCounter(redoCounter, count, redoImage, R.drawable.tinoic_redo, enable);
                    } else {
                        updateCounter(redoCounter, count, redoImage, R.drawable.tinoic_redo_1, enable);
                    }
                }
            });
            originalBitmap.recycle();

            // Mode 0 from the view hides the seek-bar panel and mode 1 shows it; any other mode
            // leaves it as it is. The change is posted to the UI thread, so the callback may come
            // from any thread.
            eraserView.setActionListener(new EraserView.ActionListener() {
                @Override
                public void onAction(int mode) {
                    runOnUiThread(() -> {
                        if (mode == 0) {
                            seekbarLayout.setVisibility(View.GONE);
                        }
                        if (mode == 1) {
                            seekbarLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }

                @Override
                public void onActionCompleted(int mode) {
                    runOnUiThread(() -> {

                    });
                }
            });

        } catch (Exception | OutOfMemoryError ignored) {
        }
    }

    /**
     * Advances backgroundIndex 1→2→3→4→5→1. Each step shows a scaled backdrop in tbgImage and sets
     * the bgImage button to the backdrop the next tap will show. For example, index 1 shows
     * tinotbg1, sets the button to tinotbg2 and moves to 2, and the next tap then shows tinotbg2.
     * Index 5 shows tinotbg and sets the button to tinotbg1. A decode error or OutOfMemoryError is
     * swallowed; backgroundBitmap keeps its old value if the failure comes before the final
     * assignment.
     */
    private void switchBackground() {
        try {
            Bitmap background;
            if (backgroundIndex == 1) {
                backgroundIndex = 2;
                // Clearing first drops the view's reference to the previous backdrop before the
                // next one is decoded.
                tbgImage.setImageBitmap(null);
                tbgImage.setImageBitmap(BitmapUtils.decodeScaledResource(this, R.drawable.tinotbg1, canvasWidth, canvasHeight));
                bgImage.setBackgroundResource(R.drawable.tinotbg2);
                background = BitmapUtils.decodeResource(this, R.drawable.tinotbg1);
            } else if (backgroundIndex == 2) {
                backgroundIndex = 3;
                tbgImage.setImageBitmap(null);
                tbgImage.setImageBitmap(BitmapUtils.decodeScaledResource(this, R.drawable.tinotbg2, canvasWidth, canvasHeight));
                bgImage.setBackgroundResource(R.drawable.tinotbg3);
                background = BitmapUtils.decodeResource(this, R.drawable.tinotbg2);
            } else if (backgroundIndex == 3) {
                backgroundIndex = 4;
                tbgImage.setImageBitmap(null);
                tbgImage.setImageBitmap(BitmapUtils.decodeScaledResource(this, R.drawable.tinotbg3, canvasWidth, canvasHeight));
                bgImage.setBackgroundResource(R.drawable.tinotbg4);
                background = BitmapUtils.decodeResource(this, R.drawable.tinotbg3);
            } else if (backgroundIndex == 4) {
                backgroundIndex = 5;
                tbgImage.setImageBitmap(null);
                tbgImage.setImageBitmap(BitmapUtils.decodeScaledResource(this, R.drawable.tinotbg4, canvasWidth, canvasHeight));
                bgImage.setBackgroundResource(R.drawable.tinotbg);
                background = BitmapUtils.decodeResource(this, R.drawable.tinotbg4);
            }
            else if (backgroundIndex == 5) {
                backgroundIndex = 1;
                tbgImage.setImageBitmap(null);
                tbgImage.setImageBitmap(BitmapUtils.decodeScaledResource(this, R.drawable.tinotbg, canvasWidth, canvasHeight));
                bgImage.setBackgroundResource(R.drawable.tinotbg1);
                background = BitmapUtils.decodeResource(this, R.drawable.tinotbg);
            } else {
                return;
            }
            // backgroundBitmap gets the unscaled decode, while tbgImage shows a copy scaled to the
            // canvas.
            backgroundBitmap = background;
        } catch (Exception | OutOfMemoryError ignored) {
        }
    }

    /**
     * Shows a non-cancelable wait dialog and decodes the photo on the UI thread, finishing with a
     * toast if that yields null or throws. Fitting the photo to the canvas runs on a worker
     * thread. When that thread dismisses the dialog, the listener below runs and either finishes
     * the activity or calls initEraser. Errors in the worker set loadFailed instead of crashing.
     * This includes an empty path, which skips decoding and leaves originalBitmap null, so
     * getWidth throws.
     */
    private void loadImage() {
        loadFailed = false;
        progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage((getString(R.string.please_wait)));
        progressDialog.show();
        progressDialog.setCancelable(false);
        String erasePath = Constants.autoErasePath;
        File f = new File(erasePath);
        String path = "";
        path = f.getPath();
        if (!path.isEmpty()) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null) {
                    helper.showToast(getString(R.string.something_went_wrong));
                    finish();
                    return;
                } else {
                    originalBitmap = bitmap;
                }
            } catch (OutOfMemoryError | Exception e) {
                helper.showToast(getString(R.string.something_went_wrong));
                finish();
                return;
            }
        }
        // The worker thread hands control back to the UI side only by dismissing the dialog, which
        // fires the dismiss listener.
        new Thread(() -> {
            try {
                // Resizes when either side exceeds the canvas or both sides are smaller. With a
                // 1080×1770 canvas, 1200×800 is resized because the width is too large, and
                // 500×500 is resized because both sides are smaller. 1080×900 is kept, since its
                // width equals the canvas and no side exceeds it.
                if ((originalBitmap.getWidth() > canvasWidth
                        || originalBitmap.getHeight() > canvasHeight)
                        || (originalBitmap.getWidth() < canvasWidth
                        && originalBitmap.getHeight() < canvasHeight)) {
                    originalBitmap = BitmapUtils.resizeBitmap(originalBitmap, canvasWidth, canvasHeight);
                }
                if (originalBitmap == null) {
                    loadFailed = true;
                }
                // The short pause keeps the dialog on screen for at least 100 ms before it is
                // dismissed.
                Thread.sleep(100);
            } catch (OutOfMemoryError | Exception e) {
                loadFailed = true;
                progressDialog.dismiss();
            }
            progressDialog.dismiss();
        }).start();
        // On dismiss, a failure shows a toast and finishes the activity; otherwise initEraser
        // builds the editing views.
        progressDialog.setOnDismissListener(dialogInterface -> {
            if (loadFailed) {
                Toast.makeText(this, getResources().getString(R.string.something_went_wrong),
                        Toast.LENGTH_SHORT).show();
                finish();
            } else {
                initEraser();
            }
        });
    }

    /**
     * Sets every tool back to white with resetIconColors, then tints only the auto icon and label,
     * so just one tool is marked at a time.
     */
    public void highlightAuto() {
        resetIconColors();
        autoImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
        autoLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
    }

    /**
     * Same pattern as highlightAuto, for the restore tool.
     */
    public void highlightRestore() {
        resetIconColors();
        restoreImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
        restoreLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
    }

    /**
     * Same pattern as highlightAuto, for the zoom tool.
     */
    public void highlightZoom() {
        resetIconColors();
        zoomImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
        zoomLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
    }

    /**
     * Sets the button's drawable, its enabled state and the counter text together on the UI
     * thread, so it can be called from any thread; any exception is swallowed.
     */
    public void updateCounter(TextView counter, int count, ImageView imageView, int resId, boolean enable) {
        runOnUiThread(() -> {
            try {
                imageView.setImageResource(resId);
                imageView.setEnabled(enable);
                counter.setText(String.valueOf(count));
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Builds two bitmaps the size of bmp, both with bmp's config. The first is a plain copy;
     * resized to the canvas, it becomes the static tileShader, repeating on both axes. The second
     * is returned: bmp with green paint at alpha 80 of 255 drawn over the whole area, so
     * transparent pixels also come out faintly green. bmp must still be unrecycled when this runs.
     */
    public Bitmap makeOverlay(Bitmap bmp) {
        Bitmap b = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        Canvas overCanvas = new Canvas(b);
        overCanvas.drawColor(Color.TRANSPARENT);
        overCanvas.drawBitmap(bmp, 0, 0, null);
        tileShader = new BitmapShader(BitmapUtils.resizeBitmap(b, canvasWidth, canvasHeight), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        Bitmap bmOverlay = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setAlpha(80);
        canvas.drawBitmap(bmp, 0, 0, null);
        canvas.drawPaint(paint);

        return bmOverlay;
    }

    /**
     * Updates the header, the tool highlight and the auto seek-bar panel for one of three tool
     * ids. Auto and restore first load their seek bar with offset plus 100, the inverse of
     * OffsetSeekListener. An offset of -20 shows progress 80, so setting it leaves the offset
     * unchanged as long as it lies within the bar's range. backgroundView shows only for restore.
     * For any id other than zoom, eraserView gets the current scale of mainLayout, which zoom
     * gestures may have changed.
     */
    public void selectTool(int resId) {
        if (resId == R.id.ll_auto) {
            autoSeekBar.setProgress(eraserView.getOffset() + 100);
            autoSeekbarLayout.setVisibility(View.VISIBLE);
            headerText.setText(getResources().getString(R.string.auto));
            highlightAuto();
        }
        if (resId == R.id.ll_restore) {
            offsetSeekBar.setProgress(eraserView.getOffset() + 100);
            autoSeekbarLayout.setVisibility(View.GONE);
            headerText.setText(getResources().getString(R.string.restore));
            highlightRestore();
        }
        if (resId == R.id.ll_zoom) {
            autoSeekbarLayout.setVisibility(View.GONE);
            headerText.setText(getResources().getString(R.string.zoom));
            highlightZoom();
        }
        if (resId == R.id.ll_restore) {
            backgroundView.setVisibility(View.VISIBLE);
        } else {
            backgroundView.setVisibility(View.GONE);
        }
        if (resId != R.id.ll_zoom) {
            eraserView.updateScale(mainLayout.getScaleX());
        }
    }

    /**
     * Reports RESULT_CANCELED with the extra isEraseApplied set to "no" before the default back
     * handling closes the activity.
     */
    @Override
    public void onBackPressed() {
        try {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("isEraseApplied", "no");
            setResult(RESULT_CANCELED, returnIntent);
            super.onBackPressed();
            finish();
        } catch (Exception ignored) {
        }
    }

    /**
     * Every action needs eraserView. Zoom gives touches to a MultiTouchListener on mainLayout and
     * turns the eraser's own touch off. Auto and restore remove that listener, turn touch on and
     * set modes 2 and 4.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onClick(View v) {
        if (eraserView != null) {
            switch (v.getId()) {
                case R.id.ll_auto:
                    selectTool(R.id.ll_auto);
                    eraserView.setTouchEnabled(true);
                    mainLayout.setOnTouchListener(null);
                    eraserView.setMode(2);
                    eraserView.invalidate();
                    return;
                case R.id.ll_zoom:
                    eraserView.setTouchEnabled(false);
                    MultiTouchListener mOnTouchListener = new MultiTouchListener();
                    mainLayout.setOnTouchListener(mOnTouchListener);
                    selectTool(R.id.ll_zoom);
                    eraserView.setMode(0);
                    eraserView.invalidate();
                    return;
                case R.id.ll_restore:
                    selectTool(R.id.ll_restore);
                    eraserView.setTouchEnabled(true);
                    mainLayout.setOnTouchListener(null);
                    eraserView.setMode(4);
                    eraserView.invalidate();
                    return;
                case R.id.save_image_btn:
                    try {
                        // The result is taken before SaveImageTask starts. If getFinalBitmap
                        // throws, finalBitmap keeps its earlier value, which is null unless a save
                        // ran before, and the task then reports RESULT_CANCELED.
                        finalBitmap = eraserView.getFinalBitmap();
                    } catch (Exception | OutOfMemoryError ignored) {

                    }
                    new SaveImageTask().execute();
                    // This dialog is separate from the task's helper.showProgress call. The thread
                    // below posts eraserView.undo to the UI thread and dismisses the dialog after
                    // 500 ms.
                    progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
                    progressDialog.setMessage((getString(R.string.please_wait)));
                    progressDialog.show();
                    progressDialog.setCancelable(false);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                runOnUiThread(new UndoRunnable());
                                Thread.sleep(500);
                            } catch (Exception ignored) {
                            }
                            progressDialog.dismiss();
                        }

                        class UndoRunnable implements Runnable {
                            @Override
                            public void run() {
                                eraserView.undo();
                            }
                        }
                    }).start();

                    return;
                case R.id.iv_bg:
                    switchBackground();
                    return;
                case R.id.iv_undo:
                    // The undo itself runs on the UI thread through runOnUiThread. This worker
                    // only waits 500 ms and then dismisses the dialog, so the dialog stays up for
                    // at least that long.
                    progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
                    progressDialog.setMessage((getString(R.string.please_wait)));
                    progressDialog.show();
                    progressDialog.setCancelable(false);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                runOnUiThread(new UndoRunnable());
                                Thread.sleep(500);
                            } catch (Exception ignored) {

                            }
                            progressDialog.dismiss();
                        }

                        class UndoRunnable implements Runnable {
                            @Override
                            public void run() {
                                eraserView.undo();
                            }
                        }
                    }).start();

                    return;
                case R.id.iv_redo:
                    // Redo uses busyDialog rather than progressDialog, and onPause and onDestroy
                    // dismiss each of them separately.
                    busyDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
                    busyDialog.setMessage((getString(R.string.please_wait)));
                    busyDialog.show();
                    busyDialog.setCancelable(false);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                runOnUiThread(new RedoRunnable());
                                Thread.sleep(500);
                            } catch (Exception ignored) {
                            }
                            busyDialog.dismiss();
                        }

                        class RedoRunnable implements Runnable {
                            @Override
                            public void run() {
                                eraserView.redo();
                            }
                        }
                    }).start();
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tinoactivity_eraser);
        helper = new AppUtils(this);
        eraserView = new EraserView(this);
        backgroundView = new ImageView(this);
        bindViews();
        // canvasWidth is the full display width, and canvasHeight is the display height with 150
        // dp, converted by BitmapUtils.dpToPx, taken off.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        canvasHeight = displayMetrics.heightPixels;
        canvasWidth = displayMetrics.widthPixels;
        canvasHeight -= BitmapUtils.dpToPx(this, 150);
        backgroundIndex = 1;
        // Loading is posted to run on the UI thread 100 ms later, after onCreate has returned.
        mainLayout.postDelayed(new LoadRunnable(), 100);
    }


    /**
     * Recycles both bitmaps and dismisses any dialog still showing. The try block also covers
     * super.onDestroy, so an exception there is swallowed.
     */
    @Override
    protected void onDestroy() {
        try {
            if (originalBitmap != null) {
                originalBitmap.recycle();
                originalBitmap = null;
            }
            if (finalBitmap != null) {
                finalBitmap.recycle();
                finalBitmap = null;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (busyDialog != null && busyDialog.isShowing()) {
                busyDialog.dismiss();
            }
            super.onDestroy();
        } catch (Exception ignored) {
        }
    }

    /**
     * Dismisses both dialogs whenever the activity pauses. If the load dialog is dismissed this
     * way, that also fires the listener set in loadImage.
     */
    @Override
    public void onPause() {
        try {
            super.onPause();
            if (progressDialog != null)
                progressDialog.dismiss();
            if (busyDialog != null)
                busyDialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * Resets all three tool icons and labels to white. The highlight methods call it before
     * tinting one tool.
     */
    public void resetIconColors() {
        try {
            autoImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
            restoreImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
            zoomImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
            autoLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            restoreLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            zoomLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        } catch (Exception | OutOfMemoryError ignored) {

        }
    }

    /**
     * Maps progress to offset as progress minus 100, so progress 100 is offset 0 and progress 60
     * is offset -40; selectTool applies the inverse when it loads a bar.
     */
    class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (eraserView != null) {
                eraserView.setOffset(progress - 100);
                eraserView.invalidate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Posted from onCreate. Shows the first backdrop scaled to the canvas, keeps an unscaled
     * decode in backgroundBitmap, then starts loadImage. If either decode throws, loadImage is
     * never called.
     */
    class LoadRunnable implements Runnable {
        @Override
        public void run() {
            try {
                tbgImage.setImageBitmap(BitmapUtils.decodeScaledResource(tinoEraserActivity.this, R.drawable.tinotbg1, canvasWidth, canvasHeight));
                backgroundBitmap = BitmapUtils.decodeResource(tinoEraserActivity.this, R.drawable.tinotbg1);
                loadImage();
            } catch (Exception | OutOfMemoryError ignored) {
            }
        }
    }

    /**
     * Writes finalBitmap as a PNG named Constants.autoEraseFileName in the app folder. savedPath
     * is filled whenever finalBitmap is non-null, before the write, and onPostExecute sets
     * RESULT_OK whenever savedPath is non-empty. A null finalBitmap leaves savedPath empty and
     * gives RESULT_CANCELED, and so does a failed write, which empties savedPath again.
     */
    @SuppressLint("StaticFieldLeak")
    public class SaveImageTask extends AsyncTask<Void, String, String> {
        String savedPath = "";

        @Override
        @SuppressLint("WrongThread")
        protected String doInBackground(Void... params) {
            try {
                if (finalBitmap != null) {
                    String appPath = helper.getApkFolderPath();
                    File outputFile = new File(appPath, Constants.autoEraseFileName + ".png");
                    savedPath = outputFile.getPath();
                    // createNewFile leaves an existing file in place, but opening the
                    // FileOutputStream below truncates it, so an earlier save is overwritten.
                    outputFile.createNewFile();

                    // The whole PNG is encoded in memory before the file is opened. PNG is
                    // lossless, so the quality value of 100 has no effect.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    byte[] bitmapData = bos.toByteArray();

                    FileOutputStream fos = new FileOutputStream(outputFile);
                    try {
                    fos.write(bitmapData);
                    fos.flush();
                    } finally {
                    fos.close();
                    }
                }
            } catch (Exception | OutOfMemoryError ignored) {
                savedPath = "";
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Hides the progress shown in onPreExecute, then finishes with a result decided
                // only by savedPath; the returned string is not used.
                helper.hideProgress();
                if (savedPath != null && !savedPath.equalsIgnoreCase("")) {
                    Intent returnIntent = new Intent();
                    setResult(Activity.RESULT_OK, returnIntent);
                } else {
                    Intent returnIntent = new Intent();
                    setResult(Activity.RESULT_CANCELED, returnIntent);
                }
                finish();
            } catch (Exception e) {
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, returnIntent);
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            helper.showProgress(getString(R.string.please_wait));
            super.onPreExecute();
        }
    }
}
