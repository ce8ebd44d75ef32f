/*
 * Robolectric tests for the saved-pictures screen, tinofoldActivity, run against temporary storage
 * whose "saved" folder holds small PNGs named MSPSE_<number>.png. Pictures are written before each
 * activity is built, since the grid count is checked straight after setup() with no reload step.
 * The tap helper sends a down/up touch pair to the centre of one grid cell. Each test then works
 * the dialogs through ShadowDialog and idles the main looper so posted work runs before asserting.
 * That work includes zoom, share, delete, permission dialogs, and, when the screen is opened from
 * Post, returning the picked path.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

/** Share's media store is the host's: Robolectric installs its own media provider (API 29 and up). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderTest {
    /**
     * The saved-pictures folder under the temporary storage root, set again by folder() before
     * each test.
     */
    private File dir;

    @Before
    public void folder() throws Exception {
        dir = new File(TestEnv.useTempStorage(), "saved");
        // The folder is made even when a test writes no pictures, as in the empty-folder test, so
        // the activity finds an existing but empty folder.
        dir.mkdirs();
        // Storage is granted by default; the permanently-denied test denies the permissions itself
        // afterwards.
        TestEnv.grantStorage();
    }

    /**
     * Writes one 40x40 PNG per number: saved(100, 300, 200) gives MSPSE_100.png, MSPSE_300.png and
     * MSPSE_200.png, and the order given here does not set the grid order.
     */
    private void saved(long... numbers) throws Exception {
        for (long n : numbers) {
            TestEnv.png(new File(dir, "MSPSE_" + n + ".png"), 40, 40);
        }
    }

    /**
     * Touches the centre of the cell at an adapter position, so the RecyclerView's own touch
     * handling runs instead of a direct performClick.
     */
    private static void tap(tinofoldActivity folder, int position) {
        RecyclerView grid = folder.savedImagesView;
        // findViewByPosition returns null for a cell that is not laid out, so only positions
        // already on screen can be tapped.
        View item = grid.getLayoutManager().findViewByPosition(position);
        // Centre in the grid's coordinates: a cell at x 0 with width 120 gives x 60.
        float x = item.getX() + item.getWidth() / 2f, y = item.getY() + item.getHeight() / 2f;
        TestEnv.touch(grid, MotionEvent.ACTION_DOWN, x, y);
        TestEnv.touch(grid, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void openShareAndDeleteSavedPictures() throws Exception {
        // Newest first by number puts MSPSE_300 at position 0 and MSPSE_200 at position 1, the
        // file the delete below must remove.
        saved(100, 300, 200);
        tinofoldActivity folder = Robolectric.buildActivity(tinofoldActivity.class).setup().get();
        assertEquals(3, folder.savedImagesView.getAdapter().getItemCount());

        tap(folder, 0);
        Dialog zoom = ShadowDialog.getLatestDialog();
        zoom.findViewById(R.id.img_share).performClick();
        // Share starts a chooser that wraps the ACTION_SEND intent as EXTRA_INTENT.
        Intent send = shadowOf(folder).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Opening and decoding the shared stream proves the URI leads to a readable image, not
        // merely that an intent was sent.
        try (InputStream in = folder.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
        // Closed so only one zoom dialog is open when the next cell is tapped.
        zoom.dismiss();

        tap(folder, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.img_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The file removal and the grid update only happen once the main looper runs the posted
        // work.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(dir, "MSPSE_200.png").exists());
        // Three pictures less the deleted one leaves two items.
        assertEquals(2, folder.savedImagesView.getAdapter().getItemCount());
    }

    /** A delete builds the grid again; a double tap then opens one zoom dialog. */
    @Test
    public void doubleTapAfterADeleteOpensOneZoom() throws Exception {
        saved(1, 2, 3);
        tinofoldActivity folder = Robolectric.buildActivity(tinofoldActivity.class).setup().get();
        tap(folder, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.img_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A full second of idle time lets the delete and the grid rebuild finish before the
        // baseline is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Dialogs still showing at this point form the baseline, so the final count measures only
        // what the two taps open.
        long before = ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
        tap(folder, 0);
        // Only 100 ms pass between the taps; before + 1 means the second tap opened no further
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(folder, 0);
        assertEquals(before + 1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    }

    @Test
    public void shareOfAnUnreadablePictureSaysSomethingWentWrong() throws Exception {
        // Three arbitrary bytes under a .png name: the file is listed in the grid but cannot be
        // decoded.
        Files.write(new File(dir, "MSPSE_1.png").toPath(), new byte[]{1, 2, 3});
        tinofoldActivity folder = Robolectric.buildActivity(tinofoldActivity.class).setup().get();
        tap(folder, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.img_share).performClick();
        assertEquals(folder.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        // A failed share starts no chooser or other activity.
        assertNull(shadowOf(folder).getNextStartedActivity());
    }

    @Test
    public void newestFirstByTheNumberInTheNameAndPostReturnsThePath() throws Exception {
        // Number order differs from name order: as strings "9" > "80" > "1700000000", but by value
        // 1700000000 > 80 > 9, which is the order asserted below.
        saved(9, 1700000000L, 80);
        // Started with from = Post, a tap returns the picture's path as the result instead of
        // opening the zoom.
        Intent fromPost = new Intent().putExtra("from", "Post");
        tinofoldActivity folder = Robolectric.buildActivity(tinofoldActivity.class, fromPost).setup().get();
        assertEquals("MSPSE_1700000000.png", new File(folder.imagePaths.get(0)).getName());
        assertEquals("MSPSE_80.png", new File(folder.imagePaths.get(1)).getName());
        assertEquals("MSPSE_9.png", new File(folder.imagePaths.get(2)).getName());

        tap(folder, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(folder).getResultCode());
        assertEquals(folder.imagePaths.get(0), shadowOf(folder).getResultIntent().getStringExtra("filePath"));
    }

    /** Storage denied for good (asked before, no rationale): Grant opens the app's settings page. */
    @Test
    public void permanentlyDeniedStorageOffersTheSettingsPage() throws Exception {
        // The preference below marks the first permission as asked before; together with the
        // runtime denial this is the case that leads to the settings page.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Constants.storagePermissions);
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.storagePermissionKey, Context.MODE_PRIVATE).edit()
                .putBoolean(Constants.storagePermissions[0], true).commit();
        // The permission dialog is showing once setup() returns, and its positive button is the
        // one pressed.
        tinofoldActivity folder = Robolectric.buildActivity(tinofoldActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(folder).getNextStartedActivity().getAction());
    }

    /** The editor's working files lie in the app folder, not among the saved pictures. */
    @Test
    public void emptySaveFolderShowsTheEmptyLayoutBesideWorkingFiles() throws Exception {
        // Working files at editedImagePath and autoErasePath are not saved pictures, so with
        // "saved" empty the empty layout shows and the grid is gone.
        TestEnv.png(new File(Constants.editedImagePath), 40, 40);
        TestEnv.png(new File(Constants.autoErasePath), 40, 40);
        tinofoldActivity folder = Robolectric.buildActivity(tinofoldActivity.class).setup().get();
        assertEquals(View.VISIBLE, folder.noFavLayout.getVisibility());
        assertEquals(View.GONE, folder.savedImagesView.getVisibility());
    }
}
