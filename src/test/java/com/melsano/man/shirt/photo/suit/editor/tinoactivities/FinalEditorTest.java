/*
 * Tests the final editor opened on edited.png. The tests cover saving to the saved folder, saving
 * before a tool, reset, the locked oil paint and cartoon filters, double taps, which screens the
 * tool buttons open, back after a save, and taking a screen's result. Tool buttons are pressed by
 * real touches on the two RecyclerViews at an adapter position. The looper is advanced 700 ms
 * before each tap so that two taps are not read as a double tap. Items are added through
 * onToolClick, and save prompts are answered through the latest AlertDialog.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoactivities;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static com.melsano.man.shirt.photo.suit.editor.TestEnv.idleUntil;
import static com.melsano.man.shirt.photo.suit.editor.TestEnv.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melsano.man.shirt.photo.suit.editor.R;
import com.melsano.man.shirt.photo.suit.editor.TestEnv;
import com.melsano.man.shirt.photo.suit.editor.config.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The final editor: save, reset, the locked oil paint and cartoon, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinalEditorTest {
    /**
     * The tests use these positions: in TOP, 0 focus, 1 oil paint, 2 cartoon, 3 hue and 4 reset;
     * in BOTTOM, 2 filter, 3 save and 4 folder.
     */
    static final int TOP = R.id.rv_header, BOTTOM = R.id.rv_bottom;
    /**
     * The app folder; saved pictures go into its "saved" subfolder.
     */
    File dir;

    @Before
    public void setUp() throws Exception {
        dir = TestEnv.useTempStorage();
        TestEnv.grantStorage();
        // A 60 by 80 picture, black for x below 30 and white from 30 on.
        TestEnv.png(new File(Constants.editedImagePath), 60, 80);
    }

    /** Opens the final editor on edited.png, as the suit editor's Next does. */
    static tinofinal_Activity open() {
        tinofinal_Activity a = Robolectric.buildActivity(tinofinal_Activity.class).setup().get();
        // Idling runs the work the editor queues while loading, so the image is shown before the
        // test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** A finger's tap on a tool button (spaced from the last tap so it is no double tap). */
    static void tap(tinofinal_Activity a, int list, int position) {
        // Advances the clock 700 ms, so this tap is not paired with an earlier one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // findViewHolderForAdapterPosition needs the item laid out; the touch point is its centre
        // in the list's own coordinates.
        View item = ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        touch(a.findViewById(list), ACTION_DOWN, x, y);
        touch(a.findViewById(list), ACTION_UP, x, y);
        // Idling runs the click handlers and any dialogs they open.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bitmap shown(tinofinal_Activity a) {
        return ((BitmapDrawable) a.photoEditorView.getSource().getDrawable()).getBitmap();
    }

    static String snackbar(tinofinal_Activity a) {
        return ((TextView) a.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The preference file and the key share the filter's name, and the value is stored as a
     * string.
     */
    private static void unlock(tinofinal_Activity a, String filter, String value) {
        a.getSharedPreferences(filter, Context.MODE_PRIVATE).edit().putString(filter, value).commit();
    }

    @Test
    public void saveWritesANewPictureInTheFolder() {
        tinofinal_Activity a = open();
        tap(a, BOTTOM, 3);
        // The name must be MSPSE_ followed by digits and .png, and exactly one such file must
        // exist.
        File[] saved = new File(dir, "saved").listFiles((d, name) -> name.matches("MSPSE_\\d+\\.png"));
        assertEquals(1, saved.length);
        // sameAs compares pixels, so the saved file holds exactly what is shown.
        assertTrue(shown(a).sameAs(BitmapFactory.decodeFile(saved[0].getPath())));
        assertEquals(a.getString(R.string.image_saved_successfully), snackbar(a));
    }

    /** A tool's save goes to the shared edited.png, with the items drawn in, and no new picture. */
    @Test
    public void toolSaveWritesTheSharedEditedFile() {
        tinofinal_Activity a = open();
        Bitmap start = shown(a);
        // Adds an item to the image, so the next tool asks to save first.
        a.onToolClick("\uD83D\uDE00");
        tap(a, BOTTOM, 2);
        // "Yes" saves and then starts the filter screen.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(tinoFilterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The app folder still holds a single PNG, edited.png, so no new picture was saved.
        assertEquals(1, dir.list((d, name) -> name.endsWith(".png")).length);
        // edited.png now differs from the start picture, because the item was drawn into it.
        assertFalse(start.sameAs(BitmapFactory.decodeFile(Constants.editedImagePath)));
    }

    @Test
    public void resetShowsTheStartImageWithoutItemsAndSavesIt() {
        tinofinal_Activity a = open();
        Bitmap start = shown(a);
        a.onToolClick("\uD83D\uDE00");
        tap(a, TOP, 4);
        // Only one child is left in the editor view, so the item is gone.
        assertEquals(1, a.photoEditorView.getChildCount());
        // Reset shows the very Bitmap object loaded at open, not a copy.
        assertSame(start, shown(a));
        assertTrue(start.sameAs(BitmapFactory.decodeFile(Constants.editedImagePath)));
        assertEquals(a.getString(R.string.image_reset_successfully), snackbar(a));
    }

    @Test
    public void oilPaintStaysLockedWithoutAVideo() throws Exception {
        tinofinal_Activity a = open();
        Bitmap before = shown(a);
        tap(a, TOP, 1);
        Dialog unlock = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.unlock) + " " + a.getString(R.string.oil_paint),
                ((TextView) unlock.findViewById(R.id.tv_title)).getText().toString());
        // In the test no rewarded video is available, so "watch" closes the dialog and shows a
        // toast.
        unlock.findViewById(R.id.ll_watch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(unlock.isShowing());
        assertEquals(a.getString(R.string.no_video_available), ShadowToast.getTextOfLatestToast());
        // The unlock preference stays unset.
        assertNull(a.getSharedPreferences(Constants.oilFilter, Context.MODE_PRIVATE).getString(Constants.oilFilter, null));
        // A real wait plus idling lets any delayed work run, yet the shown picture stays the same
        // object.
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(before, shown(a));
    }

    /** Unlocked, oil paint (Kuwahara, radius 5) runs on edited.png: a lone white dot on black is painted over. */
    @Test
    public void unlockedOilPaintPaintsTheEditedImage() throws Exception {
        // A 40 by 40 black picture with a single white pixel at (20, 20).
        Bitmap dot = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        dot.eraseColor(Color.BLACK);
        dot.setPixel(20, 20, Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(Constants.editedImagePath)) {
            dot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        tinofinal_Activity a = open();
        Bitmap before = shown(a);
        unlock(a, Constants.oilFilter, "true");
        tap(a, TOP, 1);
        // Waits until the filter's output replaces the shown bitmap.
        idleUntil(() -> shown(a) != before);
        // The dot's red drops below 20: the black around it wins, and a far corner stays pure
        // black.
        assertTrue(Color.red(shown(a).getPixel(20, 20)) < 20);
        assertEquals(Color.BLACK, shown(a).getPixel(5, 5));
    }

    /** The lock opens on the stored string "true" only; cartoon (toon) then outlines the black/white edge. */
    @Test
    public void cartoonUnlocksOnTrueOnly() throws Exception {
        tinofinal_Activity a = open();
        Bitmap before = shown(a);
        // "yes" is not "true", so the unlock dialog still opens.
        unlock(a, Constants.toonFilter, "yes");
        tap(a, TOP, 2);
        Dialog unlock = ShadowDialog.getLatestDialog();
        assertTrue(unlock.isShowing());
        // The dialog is closed before the second attempt.
        unlock.findViewById(R.id.iv_cancel).performClick();
        unlock(a, Constants.toonFilter, "true");
        tap(a, TOP, 2);
        idleUntil(() -> shown(a) != before);
        // x 30 is the first white column, right on the edge, so black there is the drawn outline;
        // x 50, deep in the white half, stays white.
        assertEquals(Color.BLACK, shown(a).getPixel(30, 40));
        assertEquals(Color.WHITE, shown(a).getPixel(50, 40));
    }

    /** Cartoon on an edited file that is gone: the progress goes and the user is told. */
    @Test
    public void cartoonWithoutTheEditedFileSaysSo() throws Exception {
        tinofinal_Activity a = open();
        unlock(a, Constants.toonFilter, "true");
        // The file is deleted after opening, so only the filter's read of it fails.
        new File(Constants.editedImagePath).delete();
        tap(a, TOP, 2);
        // The tap shows a progress dialog, and the test waits until it is dismissed.
        Dialog progress = ShadowDialog.getLatestDialog();
        idleUntil(() -> !progress.isShowing());
        assertFalse(progress.isShowing());
        assertEquals(a.getString(R.string.something_went_wrong), snackbar(a));
    }

    /** A double tap on a tool (the grids were built twice, at create and resume) opens its screen once. */
    @Test
    public void doubleTapOpensAScreenOnce() {
        tinofinal_Activity a = open();
        // Each tool is tapped and then tapped again soon after through SuitEditorTest.tap.
        tap(a, TOP, 0);
        SuitEditorTest.tap(a, TOP, 0, 100);
        tap(a, BOTTOM, 4);
        SuitEditorTest.tap(a, BOTTOM, 4, 100);
        int opened = 0;
        while (shadowOf(a).getNextStartedActivity() != null) opened++;
        // Two starts, one per tool, so each second tap opened nothing.
        assertEquals(2, opened);
    }

    @Test
    public void toolsOpenTheirScreens() {
        tinofinal_Activity a = open();
        // Hue is unlocked, so its tap opens the screen instead of an unlock dialog.
        unlock(a, Constants.hueFilter, "true");
        // Each pair of list and position is matched by index with the screen class expected below.
        int[][] tools = {{TOP, 0}, {TOP, 3}, {BOTTOM, 2}, {BOTTOM, 4}};
        Class<?>[] screens = {tinoBlurActivity.class, tinoHueActivity.class, tinoFilterActivity.class, tinofoldActivity.class};
        for (int i = 0; i < tools.length; i++) {
            tap(a, tools[i][0], tools[i][1]);
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        // With an item on the image, focus first offers to save; "No" opens the blur screen as it is.
        a.onToolClick("\uD83D\uDE00");
        tap(a, TOP, 0);
        // With an item on the image, the tap shows a save prompt and starts nothing yet.
        assertNull(shadowOf(a).getNextStartedActivity());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(tinoBlurActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Hue, with an item on: "Yes" saves and opens the screen. */
    private static tinoHueActivity hueAfterYes(tinofinal_Activity a) {
        a.onToolClick("\uD83D\uDE00");
        tap(a, TOP, 3);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(tinoHueActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Builds the hue screen the final editor asked for, so that its apply and back can be
        // driven.
        return Robolectric.buildActivity(tinoHueActivity.class).setup().get();
    }

    /** Back right after a "Yes" restores the picture from before that save; back on a later visit keeps edited.png. */
    @Test
    public void backRestoresOnlyTheSaveOfThatVisit() throws Exception {
        tinofinal_Activity a = open();
        unlock(a, Constants.hueFilter, "true");
        Bitmap start = shown(a);
        // Back right after "Yes" puts edited.png back to the start picture.
        hueAfterYes(a).onBackPressed();
        assertTrue(start.sameAs(BitmapFactory.decodeFile(Constants.editedImagePath)));

        tinoHueActivity hue = hueAfterYes(a);
        // Apply finishes the hue screen and changes the shown picture.
        hue.findViewById(R.id.iv_apply).performClick();
        idleUntil(hue::isFinishing);
        assertFalse(start.sameAs(shown(a)));
        // With no item now, this tap saves nothing, so back afterwards leaves edited.png equal to
        // what is shown.
        tap(a, TOP, 3);
        Robolectric.buildActivity(tinoHueActivity.class).setup().get().onBackPressed();
        assertTrue(shown(a).sameAs(BitmapFactory.decodeFile(Constants.editedImagePath)));
    }

    /** A screen's result (here the blur screen's) replaces the image, drops the items and becomes edited.png. */
    @Test
    public void screenResultReplacesTheImage() {
        tinofinal_Activity a = open();
        a.onToolClick("\uD83D\uDE00");
        Bitmap result = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        result.eraseColor(Color.RED);
        // The blur result is delivered by calling onBlurResult directly.
        a.onBlurResult(result);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(result, shown(a));
        // A single child is left, so the item was dropped.
        assertEquals(1, a.photoEditorView.getChildCount());
        // edited.png now holds the red result.
        assertEquals(Color.RED, BitmapFactory.decodeFile(Constants.editedImagePath).getPixel(10, 10));
    }
}
