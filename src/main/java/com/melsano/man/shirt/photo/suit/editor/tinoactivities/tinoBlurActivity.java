/*
 * Lets the user blur the edited image, choose a circular or square shape for the blur, and then
 * save or discard the result. onCreate decodes the image at Constants.editedImagePath and paints
 * it as the layout background. A posted block then builds an OverlayController, wires the controls
 * and starts a BlurTask. Each BlurTask blurs a copy of originalBitmap off the main thread and
 * hands the result to the controller, with a mode picked from the shape flags. The seek bar only
 * records blurRadius, and a new task runs when a drag ends. Done captures the layout's drawing and
 * writes it as a PNG before notifying the static listener, while close and back rewrite the same
 * file from tinofinal_Activity.resultBitmap.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoactivities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.melsano.man.shirt.photo.suit.editor.R;
import com.melsano.man.shirt.photo.suit.editor.callbacks.BlurResultListener;
import com.melsano.man.shirt.photo.suit.editor.config.Constants;
import com.melsano.man.shirt.photo.suit.editor.tinoeditor.shift.OverlayController;
import com.melsano.man.shirt.photo.suit.editor.tinoutils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class tinoBlurActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    RelativeLayout blurLayout;
    TextView squareLabel;
    View rootView;
    private boolean squareSelected;
    private Bitmap originalBitmap;
    private boolean noneSelected;
    /**
     * Seek bar progress, from 0 to 70, starting at 30 to match the progress onCreate gives the
     * seek bar; applyBlur clamps it into the range the blur intrinsic accepts.
     */
    private int blurRadius = 30;
    /**
     * Set by the first seek bar move and never cleared in this class; it is passed to
     * OverlayController.setImages with every later blur.
     */
    private boolean blurChanged;
    private OverlayController blurController;
    /**
     * Starts true to match the circular icon highlighted in onCreate, so the first BlurTask result
     * is shown in mode 2.
     */
    private boolean circularSelected = true;
    ImageView closeIcon, doneIcon, squareIcon, circularIcon;
    TextView circularLabel;
    AppUtils toolHelper;
    AppCompatSeekBar blurSeekBar;
    /**
     * Static, so setListener on any instance replaces it for all of them; saveBitmap calls it only
     * after the PNG has been written.
     */
    public static BlurResultListener listener;



    /**
     * ScriptIntrinsicBlur accepts radii only in (0, 25], so out-of-range values are clamped:
     * progress 0 becomes 0.1 and progress 40 becomes 25, which means every seek bar position from
     * 25 to 70 gives the same blur. A RenderScript context is created and destroyed on each call.
     */
    @TargetApi(17)
    private Bitmap applyBlur(Bitmap image, float radius) {
        //Radius range (0 < r <= 25)
        if (radius <= 0) {
            radius = 0.1f;
        } else if (radius > 25) {
            radius = 25.0f;
        }
        Bitmap outputBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(),
                Bitmap.Config.ARGB_8888);

        RenderScript renderScript = RenderScript.create(this);
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, image);
        // U8_4 elements match the four 8-bit channels of ARGB_8888, the config of both
        // outputBitmap and the copy BlurTask passes in.
        Allocation tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);
        //Intrinsic Gaussian blur filter
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.setRadius(radius);
        theIntrinsic.forEach(tmpOut);
        // forEach writes only into the allocation, so copyTo moves the pixels back into
        // outputBitmap before the context is destroyed.
        tmpOut.copyTo(outputBitmap);
        renderScript.destroy();
        return outputBitmap;
    }

    /**
     * Writes the PNG over the edited file, then notifies the listener and finishes. Any exception
     * or OutOfMemoryError shows a message and the activity stays open.
     */
    private void saveBitmap(Bitmap blurImage) {
        try {
            if (blurImage != null) {
                String outFileFullPath = "";
                String SavePath = toolHelper.getApkFolderPath();

                File f = new File(SavePath, Constants.editedFileName + ".png");
                outFileFullPath = f.getPath();
                f.createNewFile();
                int quality = 100;

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // PNG is lossless, so Bitmap.compress ignores the quality value.
                blurImage.compress(Bitmap.CompressFormat.PNG, quality, bytes);
                byte[] byteArray = bytes.toByteArray();

                // The whole PNG is encoded in memory first and written in one call; the finally
                // block closes the stream even if write or flush throws, and that exception then
                // reaches the outer catch.
                FileOutputStream fo = new FileOutputStream(f);
                try {
                fo.write(byteArray);
                fo.flush();
                } finally {
                fo.close();
                }

                if (!outFileFullPath.equalsIgnoreCase("")) {
                    if (listener != null)
                        listener.onBlurResult(blurImage);
                    finish();
                }
            }

        } catch (Exception | OutOfMemoryError e) {
            toolHelper.showToast(getString(R.string.something_went_wrong));
        }
    }

    /**
     * Paints both shape icons and both labels in the normal color; the click handlers call it
     * before highlighting the chosen shape, so only one shape looks selected.
     */
    public void resetShapeColors() {
        circularIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.maincolor));
        squareIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.maincolor));
        circularLabel.setTextColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.maincolor));
        squareLabel.setTextColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.maincolor));
    }

    /**
     * Writes the static field, so the listener must be set before this activity saves; with a null
     * listener the file is still written and the activity finishes.
     */
    public void setListener(BlurResultListener listener) {
        this.listener = listener;
    }

    /**
     * Runs applyBlur on an AsyncTask worker thread and applies the result on the main thread; each
     * request creates and executes a new instance, since an AsyncTask can run only once.
     */
    private class BlurTask extends AsyncTask<Void, Void, Bitmap[]> {

        @Override
        protected void onPostExecute(Bitmap[] bitmaps) {
            super.onPostExecute(bitmaps);
            // A null array means the blur failed, and the controller keeps its previous images and
            // mode.
            if (bitmaps != null) {
                blurController.setImages(blurChanged, bitmaps[0], bitmaps[1]);
                blurController.refreshViews();
                // The mode follows the flags in priority order: none gives 0, otherwise circular
                // gives 2, otherwise square gives 1.
                if (noneSelected)
                    blurController.setMode(0);
                else if (circularSelected)
                    blurController.setMode(2);
                else if (squareSelected)
                    blurController.setMode(1);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap[] doInBackground(Void... voids) {
            try {
                // The ARGB_8888 copy gives the intrinsic the four-byte layout it was created for,
                // whatever config the decoded bitmap has; every blur starts from originalBitmap,
                // so blurs never build on each other.
                Bitmap copyBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                Bitmap blurredBitmap = applyBlur(copyBitmap, blurRadius);
                // The same blurred bitmap fills both slots handed to setImages.
                return new Bitmap[]{blurredBitmap, blurredBitmap};
            } catch (Exception | OutOfMemoryError ignored) {
            }
            // Any failure, including running out of memory, yields null, which onPostExecute
            // skips.
            return null;
        }
    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tinoactivity_blur);
        toolHelper = new AppUtils(this);

        // The content frame serves as the Snackbar anchor for load errors.
        rootView = findViewById(android.R.id.content);

        blurLayout = findViewById(R.id.layout_blur);
        closeIcon = findViewById(R.id.iv_close);
        doneIcon = findViewById(R.id.iv_done);
        squareIcon = findViewById(R.id.iv_square);
        circularIcon = findViewById(R.id.iv_circular);
        circularLabel = findViewById(R.id.tv_circular);
        squareLabel = findViewById(R.id.tv_square);
        blurSeekBar = findViewById(R.id.sb_blur);

        try {
            String file = Constants.editedImagePath;
            String uri = new File(file).getPath();
            if (!uri.isEmpty()) {
                Bitmap mOriginalBitmap = BitmapFactory.decodeFile(uri);
                if (mOriginalBitmap != null) {
                    // Scaling to the bitmap's own width and height leaves its size unchanged.
                    originalBitmap = Bitmap.createScaledBitmap(mOriginalBitmap, mOriginalBitmap.getWidth(),
                            mOriginalBitmap.getHeight(), true);
                } else {
                    if (rootView == null)
                        toolHelper.showToast(getString(R.string.image_invalid));
                    else
                        toolHelper.showSnackbar(rootView, getString(R.string.image_invalid));
                    finish();
                }
            } else {
                if (rootView == null)
                    toolHelper.showToast(getString(R.string.image_invalid));
                else
                    toolHelper.showSnackbar(rootView, getString(R.string.image_invalid));
                finish();
            }
        } catch (Throwable e) {
            // Clearing originalBitmap after any Throwable keeps the background step below from
            // running.
            originalBitmap = null;
            toolHelper.showToast(getString(R.string.image_invalid));
            finish();
        }
        if (originalBitmap != null) {
            // Shows the unblurred image behind whatever views the controller places in the layout.
            BitmapDrawable ob = new BitmapDrawable(originalBitmap);
            blurLayout.setBackgroundDrawable(ob);
        }
        // post defers this setup until after onCreate returns; the touch listener is installed
        // only after blurController exists, so handleTouch never meets a null controller.
        blurLayout.post(() -> {
            blurController = new OverlayController(tinoBlurActivity.this, blurLayout);
            blurLayout.setOnTouchListener(new TouchListener(this));
            new BlurTask().execute();
            closeIcon.setOnClickListener(tinoBlurActivity.this);
            doneIcon.setOnClickListener(tinoBlurActivity.this);
            circularIcon.setOnClickListener(tinoBlurActivity.this);
            squareIcon.setOnClickListener(tinoBlurActivity.this);
            // The change listener is attached only afterwards, so this call does not set
            // blurChanged; 30 already fits the default maximum of 100 before the maximum becomes
            // 70.
            blurSeekBar.setProgress(30);
            blurSeekBar.setMax(70);
            blurSeekBar.setOnSeekBarChangeListener(tinoBlurActivity.this);
            circularIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(tinoBlurActivity.this, R.color.textLightIndigo));
            circularLabel.setTextColor(androidx.core.content.ContextCompat.getColor(tinoBlurActivity.this, R.color.textLightIndigo));

        });

    }


    /**
     * Forwards every touch on blurLayout to handleTouch; the activity argument is not stored.
     */
    final class TouchListener implements View.OnTouchListener {

        TouchListener(Activity activity) {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return handleTouch(v, event);
        }
    }

    final boolean handleTouch(View v, MotionEvent event) {
        // The controller's return value decides whether the touch is consumed.
        return blurController.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            try {
                // An exception from hideProgress is swallowed so that teardown goes on.
                toolHelper.hideProgress();
            } catch (Exception ignored) {
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_circular:
                resetShapeColors();
                circularIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
                circularLabel.setTextColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
                noneSelected = false;
                circularSelected = true;
                squareSelected = false;
                // If blurLayout already has child views, only the mode changes; otherwise a new
                // blur runs, and its onPostExecute applies mode 2 from the flags set just above.
                if (blurLayout.getChildCount() > 0)
                    blurController.setMode(2);
                else
                    new BlurTask().execute();
                break;
            case R.id.iv_square:
                resetShapeColors();
                squareIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
                squareLabel.setTextColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
                noneSelected = false;
                circularSelected = false;
                squareSelected = true;
                // Same pattern as the circular case, with mode 1.
                if (blurLayout.getChildCount() > 0)
                    blurController.setMode(1);
                else
                    new BlurTask().execute();
                break;
            // Rewrites the edited file from tinofinal_Activity.resultBitmap and finishes without
            // calling the listener. If resultBitmap is null, the file is left as it was.
            case R.id.iv_close:
                toolHelper.showProgress(this.getString(R.string.please_wait));
                if (tinofinal_Activity.resultBitmap !=null) {
                    try {
                        String SavePath = toolHelper.getApkFolderPath();

                        File f = new File(SavePath, Constants.editedFileName + ".png");
                        f.createNewFile();
                        // PNG ignores the quality value, so 0 gives the same lossless file as 100.
                        int quality = 0;

                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        tinofinal_Activity.resultBitmap.compress(Bitmap.CompressFormat.PNG, quality, bytes);
                        byte[] byteArray = bytes.toByteArray();

                        FileOutputStream fo = new FileOutputStream(f);
                        try {
                        fo.write(byteArray);
                        fo.flush();
                        } finally {
                        fo.close();
                        }
                        
                    } catch (OutOfMemoryError | IOException e) {
                        toolHelper.hideProgress();
                        toolHelper.showToast(getString(R.string.something_went_wrong));
                    }
                }
                // Reached whether or not the write succeeded; only IOException and
                // OutOfMemoryError are caught in the block above.
                toolHelper.hideProgress();
                finish();
                break;
            case R.id.iv_done:
                try {
                    blurSeekBar.setVisibility(View.GONE);
                    blurLayout.buildDrawingCache();
                    // The drawing cache has the layout's on-screen size, and scaling it to
                    // originalBitmap's size saves a file with the loaded image's dimensions: for a
                    // 1080x1920 photo shown in a 540x960 layout, the capture is scaled up twofold.
                    Bitmap blurImage = Bitmap.createScaledBitmap(blurLayout.getDrawingCache(),
                            originalBitmap.getWidth(), originalBitmap.getHeight(), true);
                    saveBitmap(blurImage);
                } catch (Exception | OutOfMemoryError ignored) {
                    // A null originalBitmap or drawing cache ends here with a toast, and the
                    // activity stays open.
                    toolHelper.showToast(getString(R.string.something_went_wrong));
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Called on the main thread, runOnUiThread runs the block at once, so the file is
        // rewritten before the hideProgress and finish calls below; an Exception or
        // OutOfMemoryError from the write only shows a toast.
        tinoBlurActivity.this.runOnUiThread(() -> {

                // Write the current final image back to the edited file
                toolHelper.showProgress(tinoBlurActivity.this.getString(R.string.please_wait));
                if (tinofinal_Activity.resultBitmap !=null) {
                    try {
                        String SavePath = toolHelper.getApkFolderPath();

                        File f = new File(SavePath, Constants.editedFileName + ".png");
                        f.createNewFile();
                        int quality = 0;

                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        tinofinal_Activity.resultBitmap.compress(Bitmap.CompressFormat.PNG, quality, bytes);
                        byte[] byteArray = bytes.toByteArray();

                        FileOutputStream fo = new FileOutputStream(f);
                        try {
                        fo.write(byteArray);
                        fo.flush();
                        } finally {
                        fo.close();
                        }


                    } catch (OutOfMemoryError | Exception e) {
                        toolHelper.hideProgress();
                        toolHelper.showToast(getString(R.string.something_went_wrong));
                    }
                }

        });
        toolHelper.hideProgress();
        finish();
        super.onBackPressed();
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Only stores the value; the blur is recomputed in onStopTrackingTouch, so dragging does
        // no blur work.
        blurRadius = i;
        blurChanged = true;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // One blur per finished drag, using the last radius the drag reported.
        new BlurTask().execute();
    }
}
