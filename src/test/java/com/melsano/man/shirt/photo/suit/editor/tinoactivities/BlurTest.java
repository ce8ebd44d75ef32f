/*
 * Checks the blur screen on a 320 by 320 picture that is black on the left and white on the right,
 * written to edited.png before the screen opens. The tests cover the soft edge, Done handing the
 * blurred result to an open final editor, stretching of a narrow picture, clamping of the radius
 * and the three blur modes. RenderScript is replaced by the shadows from the host package that
 * Config registers. Each test opens the screen and then waits until background work has added the
 * blur views to blurLayout.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.melsano.man.shirt.photo.suit.editor.R;
import com.melsano.man.shirt.photo.suit.editor.TestEnv;
import com.melsano.man.shirt.photo.suit.editor.config.Constants;
import com.melsano.man.shirt.photo.suit.editor.tinoeditor.EditorView;
import com.melsano.man.shirt.photo.suit.editor.tinoeditor.shift.OverlayController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import host.RenderScriptBlur;

/** Focus: the picture's left half is black, its right half white, so the edge at x 160 shows the blur. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RenderScriptBlur.ShadowAllocation.class, RenderScriptBlur.ShadowScriptIntrinsicBlur.class})
public class BlurTest {

    @Before
    public void picture() throws Exception {
        // The picture must exist before any screen opens, since the screens read it from
        // Constants.editedImagePath.
        TestEnv.useTempStorage();
        TestEnv.grantStorage();
        TestEnv.png(new File(Constants.editedImagePath), 320, 320);
    }

    // Returns once blurLayout has any child, which is when the blurred views exist; idleUntil
    // pumps the main looper for up to 20 s while it waits.
    private static tinoBlurActivity openBlur() throws Exception {
        tinoBlurActivity blur = Robolectric.buildActivity(tinoBlurActivity.class).setup().get();
        TestEnv.idleUntil(() -> blur.blurLayout.getChildCount() > 0);
        return blur;
    }

    /** Red of a pixel in the top row band, far above the sharp circle, of the blurred (radial shift) view. */
    private static int blurredAt(tinoBlurActivity blur, int x) {
        // Child 2 is the radial shift view and child 0 the linear one, as the mode test confirms
        // by their visibility.
        Bitmap shown = ((BitmapDrawable) ((ImageView) blur.blurLayout.getChildAt(2)).getDrawable()).getBitmap();
        // Shifting right by 16 and masking with 0xff gives the red byte of an ARGB pixel; for a
        // grey such as 0xFF808080 that is 128.
        return shown.getPixel(x, 5) >> 16 & 0xff;
    }

    @Test
    public void focusBlursAndDoneHandsTheResultToTheFinalEditor() throws Exception {
        // The final editor is built first so that it exists to receive the result when Done runs.
        tinofinal_Activity finalEditor = Robolectric.buildActivity(tinofinal_Activity.class).setup().get();
        tinoBlurActivity blur = openBlur();
        int soft = blurredAt(blur, 155);
        // x 155 lies five pixels left of the edge, so an unblurred pixel would read 0; a value
        // between 30 and 128 means white has only partly bled in.
        assertTrue(soft > 30 && soft < 128);

        blur.findViewById(R.id.iv_done).performClick();

        assertTrue(blur.isFinishing());
        EditorView editor = finalEditor.findViewById(R.id.photoEditorView);
        Bitmap result = ((BitmapDrawable) editor.getSource().getDrawable()).getBitmap();
        assertEquals(320, result.getWidth());
        // The bitmap the final editor receives keeps the full 320 width and the same soft edge at
        // (155, 5).
        int saved = result.getPixel(155, 5) >> 16 & 0xff;
        assertTrue(saved > 30 && saved < 128);
    }

    @Test
    public void aNarrowPictureIsStretchedToTheViewWidth() throws Exception {
        // Overwrites the setup's picture with a 160-wide one before the screen opens.
        TestEnv.png(new File(Constants.editedImagePath), 160, 320);
        tinoBlurActivity blur = openBlur();
        // Stretched over the 320-wide layout, the picture's black half spans x 0 to 160.
        assertTrue(blurredAt(blur, 100) < 30);
        Bitmap linear = ((BitmapDrawable) ((ImageView) blur.blurLayout.getChildAt(0)).getDrawable()).getBitmap();
        // The linear view shows the stretched picture as well: x 100 falls in the black half.
        assertTrue((linear.getPixel(100, 5) >> 16 & 0xff) < 30);
    }

    @Test
    public void radiusIsClampedIntoZeroToTwentyFive() throws Exception {
        tinoBlurActivity blur = openBlur();
        // The screen starts at 30; the platform refuses radii above 25, so a blur shows only when clamped.
        assertTrue(blurredAt(blur, 145) > 0);

        SeekBar bar = blur.findViewById(R.id.sb_blur);
        float y = bar.getHeight() / 2f;
        // Dragging the thumb from the middle to x 0 sets progress 0 through real touch handling,
        // so the screen's change listener runs.
        TestEnv.touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y);
        TestEnv.touch(bar, MotionEvent.ACTION_MOVE, 0, y);
        TestEnv.touch(bar, MotionEvent.ACTION_UP, 0, y);
        // Waits for the blur that the release started to be shown.
        TestEnv.idleUntil(() -> blurredAt(blur, 145) == 0);

        // 0 is refused too; as 0.1 it mixes only the pixels beside the edge, and the new blur is shown.
        assertEquals(0, bar.getProgress());
        // At radius 0.1, x 145 is pure black again, while x 159, right beside the edge, still
        // mixes in white.
        assertEquals(0, blurredAt(blur, 145));
        assertTrue(blurredAt(blur, 159) > 0);
    }

    @Test
    public void circularIsModeTwoSquareModeOneNoneModeZero() throws Exception {
        tinoBlurActivity blur = openBlur();
        View linearShift = blur.blurLayout.getChildAt(0);
        View radialShift = blur.blurLayout.getChildAt(2);
        // The screen opens in circular mode.
        assertEquals(View.VISIBLE, radialShift.getVisibility());
        assertEquals(View.GONE, linearShift.getVisibility());

        blur.findViewById(R.id.iv_square).performClick();
        assertEquals(View.VISIBLE, linearShift.getVisibility());
        assertEquals(View.GONE, radialShift.getVisibility());

        blur.findViewById(R.id.iv_circular).performClick();
        assertEquals(View.VISIBLE, radialShift.getVisibility());
        assertEquals(View.GONE, linearShift.getVisibility());

        // No button is used for mode 0 here, so reflection reads the screen's blurController field
        // and sets the mode on it.
        OverlayController controller = ReflectionHelpers.getField(blur, "blurController");
        controller.setMode(0);
        assertEquals(View.GONE, radialShift.getVisibility());
        assertEquals(View.GONE, linearShift.getVisibility());
    }
}
