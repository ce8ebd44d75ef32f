/*
 * Robolectric tests for tinoHueActivity, the hue slider screen. The first test writes a one-colour
 * PNG to Constants.editedImagePath and starts the final editor before the hue screen. It reads the
 * filtered preview's top-left pixel through preview() at two slider positions, then checks that
 * Apply puts the last of them into the final editor's source image. The second test calls
 * scaleProgress directly on an unstarted activity to pin its linear mapping.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.SeekBar;

import com.melsano.man.shirt.photo.suit.editor.R;
import com.melsano.man.shirt.photo.suit.editor.TestEnv;
import com.melsano.man.shirt.photo.suit.editor.config.Constants;
import com.melsano.man.shirt.photo.suit.editor.tinoeditor.EditorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HueTest {

    /**
     * Reads pixel (0,0) of the GPUImage output with the current filter applied; the source is one
     * colour, so one pixel stands for the whole picture.
     */
    private static int preview(tinoHueActivity hue) {
        GPUImageView view = hue.findViewById(R.id.gpuImageView);
        return view.getGPUImage().getBitmapWithFilterApplied().getPixel(0, 0);
    }

    @Test
    public void sliderRecoloursAndApplyHandsTheResultToTheFinalEditor() throws Exception {
        TestEnv.useTempStorage();
        TestEnv.grantStorage();
        int colour = Color.rgb(200, 30, 120);
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(Constants.editedImagePath)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The final editor is built first so it is already running when Apply hands over the
        // result checked at the end.
        tinofinal_Activity finalEditor = Robolectric.buildActivity(tinofinal_Activity.class).setup().get();
        tinoHueActivity hue = Robolectric.buildActivity(tinoHueActivity.class).setup().get();
        // At the starting slider position the preview already differs from the source colour.
        int atHalf = preview(hue);
        assertNotEquals(colour, atHalf);

        ((SeekBar) hue.findViewById(R.id.seekBar_cursor)).setProgress(25);
        int atQuarter = preview(hue);
        assertNotEquals(atHalf, atQuarter);
        assertNotEquals(colour, atQuarter);

        hue.findViewById(R.id.iv_apply).performClick();
        // Apply finishes the hue screen through posted work, so the looper is idled until
        // isFinishing turns true.
        TestEnv.idleUntil(hue::isFinishing);

        EditorView editor = finalEditor.findViewById(R.id.photoEditorView);
        // The editor's source bitmap must carry the exact quarter-position colour, so the
        // hand-over keeps the filtered pixels unchanged.
        assertEquals(atQuarter, ((BitmapDrawable) editor.getSource().getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void scaleProgressMapsZeroToHundredOntoTheRange() {
        tinoHueActivity hue = new tinoHueActivity();
        assertEquals(0f, hue.scaleProgress(0, 0f, 360f), 0f);
        assertEquals(90f, hue.scaleProgress(25, 0f, 360f), 0f);
        assertEquals(360f, hue.scaleProgress(100, 0f, 360f), 0f);
        // The mapping is min + progress / 100 × (max − min): 25 on 0–360 gives 90, and 50 on 10–20
        // gives 10 + 0.5 × 10 = 15.
        assertEquals(15f, hue.scaleProgress(50, 10f, 20f), 0f);
    }
}
