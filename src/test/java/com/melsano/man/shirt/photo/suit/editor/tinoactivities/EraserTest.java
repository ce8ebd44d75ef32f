/*
 * Tests the eraser screen on a 300 by 300 picture made of three vertical colour bands, written to
 * the auto-erase path before the screen opens. The setup waits until the screen has added the
 * EraserView as the second child of main_rel and keeps the view's first bitmap as picture. The
 * tests then send touches straight to that view through TestEnv.touch and read back
 * getFinalBitmap. They cover auto erase with save, back, the threshold fill and its slider,
 * restore with brush size and offset, the undo and redo counters, the background cycle and zoom
 * gestures. The waiting helpers idle and until come from SuitEditorTest.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoactivities;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_UP;
import static com.melsano.man.shirt.photo.suit.editor.TestEnv.touch;
import static com.melsano.man.shirt.photo.suit.editor.tinoactivities.SuitEditorTest.idle;
import static com.melsano.man.shirt.photo.suit.editor.tinoactivities.SuitEditorTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsano.man.shirt.photo.suit.editor.R;
import com.melsano.man.shirt.photo.suit.editor.TestEnv;
import com.melsano.man.shirt.photo.suit.editor.config.Constants;
import com.melsano.man.shirt.photo.suit.editor.tinoeditor.eraser.EraserView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserTest {
    /** Three bands, left to right: A, B within 30 of A, and C far from both. */
    private static final int A = Color.rgb(100, 100, 100), B = Color.rgb(130, 100, 100), C = Color.rgb(200, 100, 100);
    private tinoEraserActivity screen;
    private EraserView eraser;
    /**
     * The eraser's bitmap right after opening; tap uses its size to turn fractions into touch
     * points.
     */
    private Bitmap picture;

    @Before
    public void open() throws Exception {
        TestEnv.useTempStorage();
        // The bands are x 0 to 99 in A, 100 to 199 in B and 200 to 299 in C; B differs from A by
        // 30 in red only, and C differs from B by 70.
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++)
            for (int y = 0; y < 300; y++) b.setPixel(x, y, x < 100 ? A : x < 200 ? B : C);
        // The screen reads this file when it starts, and save writes the cut-out back to the same
        // path.
        try (FileOutputStream out = new FileOutputStream(Constants.autoErasePath)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen = Robolectric.buildActivity(tinoEraserActivity.class).setup().get();
        // 100 ms of looper time lets the screen's queued work start; until then waits for the
        // eraser view to be added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewGroup main = screen.findViewById(R.id.main_rel);
        until(() -> main.getChildCount() == 2);
        // Index 1 is the eraser, because the wait above ends once main_rel holds two children.
        eraser = (EraserView) main.getChildAt(1);
        idle();
        picture = eraser.getFinalBitmap();
    }

    /** Touches the picture at fractions of its size; the eraser shows it at its own size at the top left. */
    private void tap(float fx, float fy) {
        // For example, tap(.1f, .5f) on the 300 by 300 picture touches (30, 150), which is in band
        // A.
        float x = picture.getWidth() * fx, y = picture.getHeight() * fy;
        touch(eraser, ACTION_DOWN, x, y);
        touch(eraser, ACTION_UP, x, y);
    }

    private int at(Bitmap b, float fx, float fy) {
        // Fractions become pixel coordinates, truncated to int; .9 on a width of 300 gives x 270,
        // which is in band C.
        return b.getPixel((int) (b.getWidth() * fx), (int) (b.getHeight() * fy));
    }

    /**
     * Builds "undo/redo" from the two counter labels, for example "2/0".
     */
    private String counters() {
        return ((TextView) screen.findViewById(R.id.tv_undo_counter)).getText() + "/"
                + ((TextView) screen.findViewById(R.id.tv_redo_counter)).getText();
    }

    /**
     * Undo and redo finish after background work, so the click waits until the counters read the
     * expected text.
     */
    private void click(int id, String countersAfter) throws InterruptedException {
        screen.findViewById(id).performClick();
        until(() -> counters().equals(countersAfter));
    }

    @Test
    public void autoEraseAndSaveReturnTheCutOut() throws Exception {
        screen.findViewById(R.id.ll_auto).performClick();
        View sliders = screen.findViewById(R.id.rl_seekbar);
        // (20, 100) is in band A.
        touch(eraser, ACTION_DOWN, 20, 100);
        // The sliders hide while the finger is down and come back on release.
        assertEquals(View.GONE, sliders.getVisibility());
        touch(eraser, ACTION_UP, 20, 100);
        assertEquals(View.VISIBLE, sliders.getVisibility());
        screen.findViewById(R.id.save_image_btn).performClick();
        until(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(Constants.autoErasePath);
        // A and B are gone, because B is within the threshold of A, while C survives with its
        // exact colour.
        assertEquals(0, Color.alpha(at(saved, .1f, .5f)));
        assertEquals(0, Color.alpha(at(saved, .5f, .5f)));
        assertEquals(C, at(saved, .9f, .5f));
    }

    @Test
    public void backReturnsCanceled() {
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Back finishes the screen with a cancelled result, so the caller keeps its picture.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    /** The fill spreads over colours within the threshold of the touched one and stops at the edge; the slider re-fills with progress + 10. */
    @Test
    public void thresholdFillStopsAtTheColourEdge() {
        screen.findViewById(R.id.ll_auto).performClick();
        tap(.1f, .5f);
        Bitmap shown = eraser.getFinalBitmap();
        assertEquals(0, Color.alpha(at(shown, .5f, .5f)));
        assertEquals(C, at(shown, .9f, .5f));
        SeekBar threshold = screen.findViewById(R.id.sb_threshold);
        // setProgress does not call onStopTrackingTouch, so the listener is called directly to
        // trigger the re-fill; at progress 0 the threshold is 10, which is below the 30 that
        // separates B from A.
        threshold.setProgress(0);
        shadowOf(threshold).getOnSeekBarChangeListener().onStopTrackingTouch(threshold);
        shown = eraser.getFinalBitmap();
        // The re-fill replaces the earlier fill: A stays erased and B is back.
        assertEquals(0, Color.alpha(at(shown, .1f, .5f)));
        assertEquals(B, at(shown, .5f, .5f));
    }

    /** The brush (radius progress + 2) sits (progress - 100) above the finger and brings back the picture. */
    @Test
    public void restoreBringsBackTheOriginalPixels() {
        screen.findViewById(R.id.ll_auto).performClick();
        tap(.1f, .5f);
        // Restore mode paints the picture back.
        screen.findViewById(R.id.ll_restore).performClick();
        ((SeekBar) screen.findViewById(R.id.sb_size)).setProgress(8);
        ((SeekBar) screen.findViewById(R.id.sb_seek_offset)).setProgress(140);
        // y is 150, the middle of the picture's height.
        float y = picture.getHeight() / 2f;
        // The finger moves from x 10 to 60; with offset 140 the brush sits 40 above it and has
        // radius 10, so it restores roughly rows y - 50 to y - 30 along the stroke.
        touch(eraser, ACTION_DOWN, 10, y);
        touch(eraser, ACTION_MOVE, 60, y);
        touch(eraser, ACTION_UP, 60, y);
        Bitmap shown = eraser.getFinalBitmap();
        // Row y - 40 is the brush centre, and y - 31 is 9 from the centre, inside the radius.
        assertEquals(A, shown.getPixel(35, (int) y - 40));
        assertEquals(A, shown.getPixel(35, (int) y - 31));
        // Row y - 28 is 12 from the centre, just outside the brush, and the finger's own row stays
        // erased.
        assertEquals(0, Color.alpha(shown.getPixel(35, (int) y - 28)));
        assertEquals(0, Color.alpha(shown.getPixel(35, (int) y)));
    }

    @Test
    public void undoAndRedoStepThroughTheHistory() throws Exception {
        screen.findViewById(R.id.ll_auto).performClick();
        // The first tap erases A and B, and the second erases C, giving two history steps.
        tap(.1f, .5f);
        tap(.9f, .5f);
        idle();
        assertEquals("2/0", counters());
        assertFalse(screen.findViewById(R.id.iv_redo).isEnabled());
        // The first undo removes only the C fill.
        click(R.id.iv_undo, "1/1");
        assertEquals(C, at(eraser.getFinalBitmap(), .9f, .5f));
        assertEquals(0, Color.alpha(at(eraser.getFinalBitmap(), .1f, .5f)));
        assertTrue(screen.findViewById(R.id.iv_redo).isEnabled());
        // A second undo returns to the original picture, and undo is disabled with nothing left to
        // undo.
        click(R.id.iv_undo, "0/2");
        assertEquals(A, at(eraser.getFinalBitmap(), .1f, .5f));
        assertFalse(screen.findViewById(R.id.iv_undo).isEnabled());
        // Redo reapplies only the first fill, so C is still shown.
        click(R.id.iv_redo, "1/1");
        assertEquals(0, Color.alpha(at(eraser.getFinalBitmap(), .1f, .5f)));
        assertEquals(C, at(eraser.getFinalBitmap(), .9f, .5f));
    }

    @Test
    public void backgroundButtonCyclesTheFiveBackgrounds() {
        // The order in which the five clicks are expected to show the backgrounds.
        int[] behind = {R.drawable.tinotbg1, R.drawable.tinotbg2, R.drawable.tinotbg3, R.drawable.tinotbg4, R.drawable.tinotbg};
        ImageView view = screen.findViewById(R.id.tbg_img);
        for (int id : behind) {
            screen.findViewById(R.id.iv_bg).performClick();
            // The drawable's pixel at (24, 24) must match the centre of both the shown background
            // and the static backgroundBitmap.
            int colour = BitmapFactory.decodeResource(screen.getResources(), id).getPixel(24, 24);
            assertEquals(colour, at(((BitmapDrawable) view.getDrawable()).getBitmap(), .5f, .5f));
            assertEquals(colour, at(tinoEraserActivity.backgroundBitmap, .5f, .5f));
        }
        // After the full cycle of five the index stands at 1.
        assertEquals(1, screen.backgroundIndex);
    }

    @Test
    public void zoomMovesAndPinchesThePicture() {
        // In zoom mode the touches go to the container main_rel, not to the eraser, and move and
        // scale the whole container.
        screen.findViewById(R.id.ll_zoom).performClick();
        View container = screen.findViewById(R.id.main_rel);
        touch(container, ACTION_DOWN, 100, 100);
        touch(container, ACTION_MOVE, 120, 130);
        touch(container, ACTION_UP, 120, 130);
        // A one-finger drag by (20, 30) translates the container by the same amounts.
        assertEquals(20, container.getTranslationX(), .01f);
        assertEquals(30, container.getTranslationY(), .01f);
        touch(container, ACTION_DOWN, 100, 100);
        // The action carries pointer index 1 for the second finger; the two fingers start 50
        // apart.
        touch(container, ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT), 100, 100, 150, 100);
        touch(container, ACTION_MOVE, 100, 100, 200, 100);
        // Moving the second finger to x 200 widens the gap from 50 to 100, so the scale is 100 /
        // 50 = 2.
        assertEquals(2, container.getScaleX(), .01f);
        assertEquals(2, container.getScaleY(), .01f);
    }
}
