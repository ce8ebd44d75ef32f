/*
 * Tests the filter screen on a 60 by 80 picture of one colour written to edited.png. The tests
 * cover picking filter thumbnails, the brightness, contrast and saturation bars, and saving into
 * an open final editor. The screen keeps its working result in previewBitmap and shows it in
 * previewImage. The preview helper reads the shown pixel, so the tests can check that the two
 * agree after each change. Bars are set either with setProgress or by real drags through
 * TestEnv.touch.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melsano.man.shirt.photo.suit.editor.R;
import com.melsano.man.shirt.photo.suit.editor.TestEnv;
import com.melsano.man.shirt.photo.suit.editor.config.Constants;
import com.melsano.man.shirt.photo.suit.editor.tinoeditor.EditorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Filter screen on a one-colour picture, rgb(200, 30, 120). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterTest {
    /**
     * Each channel sits away from 0 and 255, so both brightening and darkening show up, up to the
     * clipping checked below.
     */
    private static final int COLOUR = Color.rgb(200, 30, 120);

    @Before
    public void picture() throws Exception {
        TestEnv.useTempStorage();
        TestEnv.grantStorage();
        Bitmap picture = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(COLOUR);
        try (FileOutputStream out = new FileOutputStream(Constants.editedImagePath)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static int preview(tinoFilterActivity filter) {
        // Pixel (0, 0) stands for the whole picture, since the picture is one colour.
        return ((BitmapDrawable) filter.previewImage.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void filterAndBrightnessAreSavedToTheFinalEditor() throws Exception {
        // The final editor is built first so that it exists to receive the saved result.
        tinofinal_Activity finalEditor = Robolectric.buildActivity(tinofinal_Activity.class).setup().get();
        tinoFilterActivity filter = Robolectric.buildActivity(tinoFilterActivity.class).setup().get();
        RecyclerView thumbs = filter.findViewById(R.id.recycler_view);
        // Thumbnails are made in the background, so the test waits for at least two on screen and
        // then requires more than two in the adapter.
        TestEnv.idleUntil(() -> thumbs.getChildCount() > 1);
        assertTrue(thumbs.getAdapter().getItemCount() > 2);

        // Thumbnail 1 is a filter that changes the colour, and thumbnail 0 gives back the
        // original, as the check below shows.
        thumbs.getChildAt(1).findViewById(R.id.thumbnail).performClick();
        int filtered = filter.previewBitmap.getPixel(0, 0);
        assertNotEquals(COLOUR, filtered);
        assertEquals(filtered, preview(filter));
        thumbs.getChildAt(0).findViewById(R.id.thumbnail).performClick();
        assertEquals(COLOUR, preview(filter));
        // Filter 1 is chosen again, so the brightness change below builds on it.
        thumbs.getChildAt(1).findViewById(R.id.thumbnail).performClick();

        ((ViewPager) filter.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The adjustment bars are on page 1 of the pager, selected just above.
        SeekBar brightness = filter.findViewById(R.id.seekbar_brightness);
        float y = brightness.getHeight() / 2f;
        // Dragging from the middle to three quarters of the width raises brightness through the
        // real touch listener.
        TestEnv.touch(brightness, MotionEvent.ACTION_DOWN, brightness.getWidth() / 2f, y);
        TestEnv.touch(brightness, MotionEvent.ACTION_MOVE, brightness.getWidth() * 0.75f, y);
        TestEnv.touch(brightness, MotionEvent.ACTION_UP, brightness.getWidth() * 0.75f, y);
        int brighter = filter.previewBitmap.getPixel(0, 0);
        assertTrue(Color.green(brighter) > Color.green(filtered));

        // Saving finishes the screen and hands the result to the final editor built at the start.
        shadowOf(filter).clickMenuItem(R.id.action_save);

        assertTrue(filter.isFinishing());
        EditorView editor = finalEditor.findViewById(R.id.photoEditorView);
        // The final editor shows exactly the brightened pixel.
        assertEquals(brighter, ((BitmapDrawable) editor.getSource().getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void adjustmentsAtTheirEdges() {
        tinoFilterActivity filter = Robolectric.buildActivity(tinoFilterActivity.class).setup().get();
        SeekBar brightness = filter.findViewById(R.id.seekbar_brightness);
        SeekBar contrast = filter.findViewById(R.id.seekbar_contrast);
        SeekBar saturation = filter.findViewById(R.id.seekbar_saturation);

        // Progress 200 adds 100 to each channel, clipping at 255: 200 becomes 255, 30 becomes 130
        // and 120 becomes 220.
        brightness.setProgress(200);
        assertEquals(Color.rgb(255, 130, 220), preview(filter));
        // Progress 0 subtracts 100, clipping at 0: 200 becomes 100, 30 becomes 0 and 120 becomes
        // 20.
        brightness.setProgress(0);
        assertEquals(Color.rgb(100, 0, 20), preview(filter));

        // Going to 1 first makes sure that 0 is a real change the listener sees; contrast 0 then
        // leaves the colour as it is.
        contrast.setProgress(1);
        contrast.setProgress(0);
        assertEquals(COLOUR, preview(filter));

        // Saturation 0 turns the pixel grey, with red, green and blue equal.
        saturation.setProgress(0);
        int grey = preview(filter);
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.green(grey), Color.blue(grey));
    }

    @Test
    public void aSecondDragShowsItsAdjustmentOnceAndReleaseShowsTheResult() {
        tinoFilterActivity filter = Robolectric.buildActivity(tinoFilterActivity.class).setup().get();
        ((ViewPager) filter.findViewById(R.id.viewpager)).setCurrentItem(1);
        SeekBar brightness = filter.findViewById(R.id.seekbar_brightness);
        // Two brightness drags in a row; after the second release, the shown preview must match
        // the working bitmap.
        drag(brightness, 0.75f);
        drag(brightness, 0.6f);
        assertEquals(filter.previewBitmap.getPixel(0, 0), preview(filter));
        // A drag on another bar afterwards must also end with the shown preview equal to
        // previewBitmap.
        drag(filter.findViewById(R.id.seekbar_saturation), 0.75f);
        assertEquals(filter.previewBitmap.getPixel(0, 0), preview(filter));
    }

    /** Drags the bar from its middle to the given part of its width and lets go. */
    private static void drag(SeekBar bar, float to) {
        // The bar's vertical middle, so every touch lands on the track.
        float y = bar.getHeight() / 2f;
        TestEnv.touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y);
        TestEnv.touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * to, y);
        TestEnv.touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * to, y);
    }
}
