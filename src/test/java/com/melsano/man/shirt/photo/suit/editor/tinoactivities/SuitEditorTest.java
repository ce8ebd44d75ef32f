/*
 * Robolectric tests drive the suit editor screen (tinoFirst_activity) through its menus, touch
 * handling and dialogs. They check pixels of the editor buffer, pixels of the suit and background
 * image views, and files in a temporary storage folder. Each test first supplies content in one of
 * three ways: solid-colour PNGs under suit/ and background/, a loopback content server, or
 * downloaded zips. It then opens the activity on a photo and taps list items with synthesized
 * touches. Between steps the main looper is idled so posted work runs. Where results arrive from
 * background threads, until polls until they have been posted.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoactivities;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_UP;
import static com.melsano.man.shirt.photo.suit.editor.TestEnv.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melsano.man.shirt.photo.suit.editor.R;
import com.melsano.man.shirt.photo.suit.editor.TestEnv;
import com.melsano.man.shirt.photo.suit.editor.config.Constants;
import com.melsano.man.shirt.photo.suit.editor.tinoutils.AppUtils;
import com.melsano.man.shirt.photo.suit.editor.tinoutils.PaintCanvasView;
import com.squareup.picasso.PicassoProvider;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.ContentServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuitEditorTest {
    /**
     * Colour of every photo pixel; buffer pixels are compared to it exactly, and erased ones are
     * recognised by alpha 0 instead.
     */
    private static final int PHOTO = 0xff10a010;
    /**
     * Bottom-half colours of suit files 1 to 3; index i belongs to file i + 1, so the default suit
     * the tests expect, file 2, shows SUIT[1].
     */
    private static final int[] SUIT = {0xff202020, 0xff2040c0, 0xff802020};
    /**
     * Background files are filled entirely with these, so any sample point of a background view
     * gives the same colour.
     */
    private static final int[] BACK = {Color.YELLOW, Color.CYAN, Color.MAGENTA};
    /**
     * Storage root for the current test; localContent, the zip copies and the edited.png checks
     * all resolve paths against it.
     */
    private File dir;

    @Before
    public void setUp() throws IOException {
        // The app's storage paths (Constants.autoErasePath, the content folders) are expected
        // under the folder returned here.
        dir = TestEnv.useTempStorage();
        Constants.websiteUrl = "http://127.0.0.1:1"; // nothing listens there: a test that wants the server starts it
        AppUtils.signatureHash = "x";
    }

    /** A w x h PNG: top half one colour, bottom half another (a suit is transparent at the top). */
    static File picture(File file, int w, int h, int top, int bottom) throws IOException {
        // ARGB_8888 keeps an alpha channel, so a top colour of 0 gives real transparency in the
        // saved PNG.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(bottom);
        Canvas canvas = new Canvas(b);
        canvas.clipRect(0, 0, w, h / 2);
        // SRC mode replaces pixels, alpha included, instead of blending; with SRC_OVER a
        // transparent top would leave the bottom colour showing. For h = 40, rows 0 to 19 get top
        // and rows 20 to 39 keep bottom.
        canvas.drawColor(top, android.graphics.PorterDuff.Mode.SRC);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so decoded pixels equal the exact
            // colours written.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Three suits with a transparent top half and three single-colour backgrounds, named 1 to 3,
     * each as a small thumbnail and a large image.
     */
    private void localContent() throws IOException {
        for (int i = 0; i < 3; i++) {
            picture(new File(dir, "suit/small/" + (i + 1) + ".png"), 30, 40, 0, SUIT[i]);
            picture(new File(dir, "suit/large/" + (i + 1) + ".png"), 300, 400, 0, SUIT[i]);
            picture(new File(dir, "background/small/" + (i + 1) + ".png"), 30, 30, BACK[i], BACK[i]);
            picture(new File(dir, "background/large/" + (i + 1) + ".png"), 300, 400, BACK[i], BACK[i]);
        }
    }

    private tinoFirst_activity open() throws IOException {
        // A 600 x 800 photo, so the buffer width check in the first test can tell the photo apart
        // from any other bitmap.
        File photo = picture(new File(dir, "photo.png"), 600, 800, PHOTO, PHOTO);
        // setup() runs create, start and resume; the photo reaches the activity through the
        // "tinofilePath" extra.
        tinoFirst_activity a = Robolectric.buildActivity(tinoFirst_activity.class,
                new Intent().putExtra("tinofilePath", photo.getPath())).setup().get();
        idle();
        return a;
    }

    static void idle() {
        // Runs every task already due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds of wall time; each round idles so
        // results posted from worker threads get run.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        // Checked once more after the loop, so a timeout fails the test instead of letting it go
        // on with stale state.
        assertTrue(done.getAsBoolean());
    }

    /** A finger's tap on a list item (spaced from the last tap so it is no double tap). */
    static void tap(Activity a, int list, int position) {
        tap(a, list, position, 700);
    }

    /** A tap after ms milliseconds: 100 makes it the second half of a double tap. */
    static void tap(Activity a, int list, int position, int ms) {
        // Moves the looper clock forward before the tap; the time between taps is measured by this
        // clock, not by the wall clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        RecyclerView rv = a.findViewById(list);
        // findViewHolderForAdapterPosition returns null for an item that is not laid out, so
        // position must be on screen.
        View item = rv.findViewHolderForAdapterPosition(position).itemView;
        // The centre is in RecyclerView coordinates, because the touch goes to the list and the
        // list routes it to the item.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        touch(rv, ACTION_DOWN, x, y);
        touch(rv, ACTION_UP, x, y);
        idle();
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static int shownColour(ImageView view, float x, float y) {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // x and y are fractions of the bitmap size; on a 300 x 400 suit, (.5, .75) reads pixel
        // (150, 300), inside the opaque lower half.
        return b.getPixel((int) (b.getWidth() * x), (int) (b.getHeight() * y));
    }

    private static int fileColour(File file) {
        Bitmap b = BitmapFactory.decodeFile(file.getPath());
        // Samples the bottom half at (w/2, 3h/4), where suit files hold their colour rather than
        // transparency.
        return b.getPixel(b.getWidth() / 2, b.getHeight() * 3 / 4);
    }

    /** A stroke drawn by the finger, with a frame drawn after each move, as the screen redraws. */
    static void stroke(View v, float x0, float x1, float y) {
        // The frame is only a target for draw calls and its pixels are never read.
        Canvas frame = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        touch(v, ACTION_DOWN, x0, y);
        // Moves every 8 px: from 20 to 120 that gives moves at 20, 28, …, 116 (13 moves), then UP
        // at 120.
        for (float x = x0; x <= x1; x += 8) {
            touch(v, ACTION_MOVE, x, y);
            v.draw(frame);
        }
        touch(v, ACTION_UP, x1, y);
    }

    /** The editor's buffer pixel under view point (x, y). */
    static int bufferAt(PaintCanvasView editor, float x, float y) {
        float[] p = {x, y};
        // inverseMatrix takes view coordinates back to buffer coordinates; the int casts then
        // truncate toward zero.
        editor.inverseMatrix.mapPoints(p);
        return editor.bufferBitmap.getPixel((int) p[0], (int) p[1]);
    }

    private static boolean shows(View view, String text) {
        // Depth-first search of the view tree for a TextView whose text equals the given string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void opensWithThePhotoAndTheDefaultSuit() throws IOException {
        localContent();
        tinoFirst_activity a = open();
        // The buffer keeps the photo's full 600 px width whatever size the view has.
        assertEquals(600, a.editorView.bufferBitmap.getWidth());
        assertEquals(PHOTO, a.editorView.bufferBitmap.getPixel(300, 400));
        assertEquals(SUIT[1], shownColour(a.findViewById(R.id.iv_suit), .5f, .75f));
    }

    @Test
    public void suitThumbnailShowsItsLargeSuit() throws IOException {
        localContent();
        tinoFirst_activity a = open();
        // Bottom menu item 3 opens the suit thumbnails, one per small suit file.
        tap(a, R.id.rv_bottom, 3);
        RecyclerView thumbs = a.findViewById(R.id.rv_suit_back);
        assertEquals(View.VISIBLE, thumbs.getVisibility());
        assertEquals(3, thumbs.getAdapter().getItemCount());
        // Thumbnail index 2 is the third suit, so the large view must show SUIT[2].
        tap(a, R.id.rv_suit_back, 2);
        assertEquals(SUIT[2], shownColour(a.findViewById(R.id.iv_suit), .5f, .75f));
    }

    /** The thumbnails start with "Gallery", so thumbnail n shows large background n - 1. */
    @Test
    public void backgroundThumbnailShowsTheLargeOneBelowIt() throws IOException {
        localContent();
        tinoFirst_activity a = open();
        tap(a, R.id.rv_bottom, 4);
        assertEquals(4, ((RecyclerView) a.findViewById(R.id.rv_suit_back)).getAdapter().getItemCount());
        tap(a, R.id.rv_suit_back, 2);
        assertEquals(BACK[1], shownColour(a.findViewById(R.id.iv_background), .5f, .5f));
    }

    /** After the suit picker was open, the shared list still sends "Gallery" to the cropper. */
    @Test
    public void galleryEntryPutsThePickedPictureBehind() throws IOException {
        localContent();
        tinoFirst_activity a = open();
        // Opening the suit picker before the background picker covers the case where both reuse
        // the same list.
        tap(a, R.id.rv_bottom, 3);
        tap(a, R.id.rv_bottom, 4);
        tap(a, R.id.rv_suit_back, 0);
        // The cropper is started for a result, so the shadow records it instead of launching it.
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        File picked = picture(new File(dir, "picked.png"), 50, 50, Color.RED, Color.RED);
        // The cropped picture comes back as a file Uri under the extra "CROP_IMAGE_EXTRA_RESULT".
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("CROP_IMAGE_EXTRA_RESULT", Uri.fromFile(picked)));
        assertEquals(Color.RED, shownColour(a.findViewById(R.id.iv_background), .5f, .5f));
    }

    /** Once the suit and background pickers were open and auto rebuilt the menus, a double tap acts once. */
    @Test
    public void doubleTapActsOnceAfterTheListsAreBuiltAgain() throws Exception {
        localContent();
        tinoFirst_activity a = open();
        tap(a, R.id.rv_bottom, 3);
        tap(a, R.id.rv_bottom, 4);
        tap(a, R.id.rv_suit_back, 0);
        // The second tap 100 ms after the first; the next two lines require exactly one cropper
        // launch.
        tap(a, R.id.rv_suit_back, 0, 100);
        assertEquals(CropImageActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        tap(a, R.id.rv_bottom, 1);
        // Bottom item 1 saves the buffer in the background before it opens the eraser, so the
        // launch has to be waited for.
        tap(a, R.id.rv_bottom, 1, 100);
        until(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        // Extra wall time and an idle, so that a second launch, if the double tap caused one,
        // would have been queued before the check.
        Thread.sleep(1000);
        idle();
        shadowOf(a).getNextStartedActivityForResult();
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        tap(a, R.id.rv_header, 3);
        // Header item 3 asks for confirmation; a double tap must leave exactly one dialog showing.
        tap(a, R.id.rv_header, 3, 100);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()).count());
    }

    @Test
    public void moveDragsAndPinchesThePhoto() throws IOException {
        localContent();
        tinoFirst_activity a = open();
        // Bottom item 0 switches the editor to move mode.
        tap(a, R.id.rv_bottom, 0);
        PaintCanvasView editor = a.editorView;
        float[] before = new float[9], after = new float[9];
        editor.displayMatrix.getValues(before);
        touch(editor, ACTION_DOWN, 100, 100);
        // A one-finger drag of (30, 40) must shift the display translation by exactly that amount.
        touch(editor, ACTION_MOVE, 130, 140);
        touch(editor, ACTION_UP, 130, 140);
        editor.displayMatrix.getValues(after);
        assertEquals(before[Matrix.MTRANS_X] + 30, after[Matrix.MTRANS_X], .01f);
        assertEquals(before[Matrix.MTRANS_Y] + 40, after[Matrix.MTRANS_Y], .01f);
        touch(editor, ACTION_DOWN, 80, 100);
        // The pointer index goes in the action's index bits; the second finger starts 40 px from
        // the first.
        touch(editor, ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT), 80, 100, 120, 100);
        // The fingers move to 80 px apart, twice the starting gap, so the scale must double.
        touch(editor, ACTION_MOVE, 60, 100, 140, 100);
        editor.displayMatrix.getValues(after);
        assertEquals(before[Matrix.MSCALE_X] * 2, after[Matrix.MSCALE_X], .01f);
    }

    @Test
    public void eraseClearsThePhotoUnderTheBrush() throws IOException {
        localContent();
        tinoFirst_activity a = open();
        // Bottom item 2 enters erase mode and shows the eraser sliders.
        tap(a, R.id.rv_bottom, 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_erase).getVisibility());
        PaintCanvasView editor = a.editorView;
        stroke(editor, 20, 120, 200);
        // The brush works brushOffset pixels above the finger, so the line the finger moved along
        // keeps the photo.
        assertEquals(0, Color.alpha(bufferAt(editor, 70, 200 - editor.brushOffset)));
        assertEquals(PHOTO, bufferAt(editor, 70, 200));
    }

    @Test
    public void undoRedoAndResetOfStrokes() throws IOException {
        localContent();
        tinoFirst_activity a = open();
        tap(a, R.id.rv_bottom, 2);
        PaintCanvasView editor = a.editorView;
        stroke(editor, 20, 120, 200);
        float y = 200 - editor.brushOffset;
        // Header items 1, 2 and 3 are undo, redo and reset; reset first asks for confirmation
        // through yes().
        tap(a, R.id.rv_header, 1);
        assertEquals(PHOTO, bufferAt(editor, 70, y));
        tap(a, R.id.rv_header, 2);
        assertEquals(0, Color.alpha(bufferAt(editor, 70, y)));
        tap(a, R.id.rv_header, 3);
        yes();
        assertEquals(PHOTO, bufferAt(editor, 70, y));
        // After a reset there is no stroke left to redo.
        tap(a, R.id.rv_header, 2);
        assertEquals(PHOTO, bufferAt(editor, 70, y));
    }

    @Test
    public void opacityAndContrastSlidersActOnThePhoto() throws IOException {
        localContent();
        tinoFirst_activity a = open();
        // Header item 0 shows the opacity and contrast sliders.
        tap(a, R.id.rv_header, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_opacity_contrast).getVisibility());
        ((SeekBar) a.findViewById(R.id.sb_opacity)).setProgress(50);
        // Progress 50 gives alpha .5, so opacity progress is read as a percentage.
        assertEquals(.5f, a.editorView.getAlpha(), .001f);
        ((SeekBar) a.findViewById(R.id.sb_contrast)).setProgress(150);
        Bitmap drawn = Bitmap.createBitmap(a.editorView.getWidth(), a.editorView.getHeight(), Bitmap.Config.ARGB_8888);
        a.editorView.draw(new Canvas(drawn));
        // Contrast progress 150 is expected to scale the photo's green channel by 3/2, plus 1,
        // within a tolerance of 1.
        assertEquals(Color.green(PHOTO) * 3 / 2 + 1, Color.green(drawn.getPixel(5, 5)), 1);
    }

    /** The slider above 25 sets the brush width and half of it as radius; the distance slider sets twice its value. */
    @Test
    public void eraseSlidersBrushRules() throws IOException {
        localContent();
        tinoFirst_activity a = open();
        SeekBar size = a.findViewById(R.id.sb_erase);
        // Progress 40 gives a stroke width of 40 and a brush radius of 20.
        size.setProgress(40);
        assertEquals(40f, a.editorView.strokePaint.getStrokeWidth(), 0);
        assertEquals(20f, a.editorView.brushRadius, 0);
        // Progress 20, at or below 25, leaves both values unchanged.
        size.setProgress(20);
        assertEquals(40f, a.editorView.strokePaint.getStrokeWidth(), 0);
        assertEquals(20f, a.editorView.brushRadius, 0);
        ((SeekBar) a.findViewById(R.id.sb_distance)).setProgress(45);
        assertEquals(90, a.editorView.brushOffset);
    }

    /** Undo takes back the last stroke, redo replays the last undone one, and a new stroke drops what was undone. */
    @Test
    public void paintCanvasUndoAndRedo() {
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        // The view is built directly, without an activity, so undo and redo can be checked on the
        // buffer alone.
        PaintCanvasView editor = new PaintCanvasView(RuntimeEnvironment.getApplication(), photo);
        editor.layout(0, 0, 200, 200); // it fits the photo to half its size: one view pixel per photo pixel
        editor.enableEraser();
        // Offset 0 makes each stroke erase along the finger's own row, so rows 20 and 60 can be
        // read back directly.
        editor.brushOffset = 0;
        editor.strokePaint.setStrokeWidth(10);
        stroke(editor, 10, 90, 20);
        stroke(editor, 10, 90, 60);
        // Two undos take back both strokes; the redo then replays only the first, the row-20
        // stroke.
        editor.undo();
        editor.undo();
        editor.redo();
        assertEquals(0, Color.alpha(editor.bufferBitmap.getPixel(50, 20)));
        assertEquals(PHOTO, editor.bufferBitmap.getPixel(50, 60));
        editor.enableEraser();
        // A new stroke clears the redo history, so the redo that follows cannot bring back the
        // row-60 stroke.
        stroke(editor, 10, 90, 90);
        editor.redo();
        assertEquals(PHOTO, editor.bufferBitmap.getPixel(50, 60));
        // Undo takes back only the newest stroke (row 90); the replayed row-20 erase stays.
        editor.undo();
        assertEquals(PHOTO, editor.bufferBitmap.getPixel(50, 90));
        assertEquals(0, Color.alpha(editor.bufferBitmap.getPixel(50, 20)));
    }

    @Test
    public void autoSavesTheBufferOpensTheEraserAndReloadsItsResult() throws Exception {
        localContent();
        tinoFirst_activity a = open();
        // Bottom item 1 writes the buffer to Constants.autoErasePath on another thread, then opens
        // the eraser screen.
        tap(a, R.id.rv_bottom, 1);
        until(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult erase = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(tinoEraserActivity.class.getName(), erase.intent.getComponent().getClassName());
        // Request code 200 is the one the activity's result handling must match.
        assertEquals(200, erase.requestCode);
        assertEquals(PHOTO, fileColour(new File(Constants.autoErasePath)));

        // Overwrites the saved file with a 100 x 50 picture, playing the eraser's output; a result
        // of OK makes the editor reload from that file.
        picture(new File(Constants.autoErasePath), 100, 50, Color.BLUE, Color.BLUE);
        shadowOf(a).receiveResult(erase.intent, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(100, a.editorView.bufferBitmap.getWidth());
        // Reset brings back the 600 px original, not the reloaded picture.
        tap(a, R.id.rv_header, 3);
        yes();
        idle();
        assertEquals(600, a.editorView.bufferBitmap.getWidth());
    }

    @Test
    public void nextAsksForStorageThenSavesTheSuitOverThePhoto() throws Exception {
        localContent();
        tinoFirst_activity a = open();
        // Header item 4 is "next"; after confirmation the activity asks for storage permission.
        tap(a, R.id.rv_header, 4);
        yes();
        assertEquals(Constants.storagePermissionRequestCode, shadowOf(a).getLastRequestedPermission().requestCode);
        // Robolectric records the permission request as a started activity; it is consumed here so
        // the later check sees only the next screen.
        shadowOf(a).getNextStartedActivity(); // the system's permission request
        TestEnv.grantStorage();
        // Both permissions granted; saving then runs off the main thread, hence the until.
        a.onRequestPermissionsResult(Constants.storagePermissionRequestCode, Constants.storagePermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(tinofinal_Activity.class.getName(), next.getComponent().getClassName());
        File edited = new File(dir, "edited.png");
        assertEquals(edited.getPath(), next.getStringExtra("editedFile"));
        Bitmap saved = BitmapFactory.decodeFile(edited.getPath());
        ImageView suit = a.findViewById(R.id.iv_suit);
        // Point (150, 300) lies in the suit bitmap's opaque lower half. It is mapped through the
        // view's image matrix, and the saved image is expected at the resulting coordinates.
        float[] p = {150, 300};
        suit.getImageMatrix().mapPoints(p);
        assertEquals(SUIT[1], saved.getPixel((int) p[0], (int) p[1]));
        assertEquals(Color.green(PHOTO), Color.green(saved.getPixel(2, 2)), 2); // the photo, through its colour filter
    }

    @Test
    public void nextWithoutAnySuitSaysSo() throws Exception {
        // No localContent and no server: the suit fetch has nothing to load.
        tinoFirst_activity a = open();
        TestEnv.grantStorage();
        Thread.sleep(800); // the suit fetch fails: no files, no server
        tap(a, R.id.rv_header, 4);
        assertTrue(shows(a.getWindow().getDecorView(), a.getString(R.string.cant_go_without_suit)));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(!new File(dir, "edited.png").exists());
    }

    @Test
    public void suitsAndBackgroundsComeFromTheServerWithoutLocalFiles() throws Exception {
        // Registers Picasso's provider so Picasso has a context to load images with.
        Robolectric.setupContentProvider(PicassoProvider.class);
        ContentServer server = ContentServer.start();
        try {
            // The activity reads the content server address from Constants.websiteUrl.
            Constants.websiteUrl = server.url();
            tinoFirst_activity a = open();
            ImageView suit = a.findViewById(R.id.iv_suit), back = a.findViewById(R.id.iv_background);
            until(() -> suit.getDrawable() != null);
            // The default suit is large file 2, served from the stubs/content folder.
            assertEquals(fileColour(new File("stubs/content/suit/large/2.png")), shownColour(suit, .5f, .75f));
            tap(a, R.id.rv_bottom, 3);
            assertEquals(3, ((RecyclerView) a.findViewById(R.id.rv_suit_back)).getAdapter().getItemCount());
            tap(a, R.id.rv_suit_back, 2);
            // Thumbnail 2 loads large suit 3 over the network, so the pixel is polled rather than
            // read once.
            until(() -> shownColour(suit, .5f, .75f) == fileColour(new File("stubs/content/suit/large/3.png")));
            tap(a, R.id.rv_bottom, 4);
            until(() -> ((RecyclerView) a.findViewById(R.id.rv_suit_back)).getAdapter().getItemCount() == 4);
            // Index 1 is the first background after the "Gallery" entry, so background file 1 is
            // expected.
            tap(a, R.id.rv_suit_back, 1);
            until(() -> back.getDrawable() != null);
            assertEquals(fileColour(new File("stubs/content/background/large/1.png")), shownColour(back, .5f, .75f));
        } finally {
            server.stop();
        }
    }

    @Test
    public void offlineTheDownloadedZipsAreUnpacked() throws Exception {
        ContentServer server = ContentServer.start();
        for (String category : new String[]{"suit", "background"}) {
            // Fetches both category zips while the server is up and stores them at the storage
            // root, where the app looks for them offline.
            try (InputStream in = new URL(server.url() + "/Suit_App/ManShirtPhotoSuitEditor/" + category + "/" + category + ".zip").openStream()) {
                Files.copy(in, new File(dir, category + ".zip").toPath());
            }
        }
        server.stop();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline, so it must fall back to
        // the zips.
        shadowOf(cm).setActiveNetworkInfo(null);
        tinoFirst_activity a = open();
        ImageView suit = a.findViewById(R.id.iv_suit);
        until(() -> suit.getDrawable() != null);
        assertEquals(fileColour(new File(dir, "suit/large/2.png")), shownColour(suit, .5f, .75f));
        tap(a, R.id.rv_bottom, 4);
        until(() -> ((RecyclerView) a.findViewById(R.id.rv_suit_back)).getAdapter() != null);
        assertEquals(4, ((RecyclerView) a.findViewById(R.id.rv_suit_back)).getAdapter().getItemCount());
        // The background zip must have been unpacked into background/large.
        assertNotEquals(0, new File(dir, "background/large").list().length);
    }
}
