/*
 * Drives the start screen's entry points under Robolectric: the gallery button through the image
 * cropper into the suit editor, the folder button, the banner's store-link dialog, and the exit
 * dialog on back. Each test begins from a start screen built fresh in the setup, with temporary
 * storage and no active network. The gallery test chains two activities by hand. It builds the
 * cropper from the intent the start screen launched and answers the cropper's own picker request.
 * It then passes the cropper's result code and intent back to the start screen, as if the cropper
 * had finished.
 */
package com.melsano.man.shirt.photo.suit.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;
import com.melsano.man.shirt.photo.suit.editor.tinoactivities.tinoFirst_activity;
import com.melsano.man.shirt.photo.suit.editor.tinoactivities.tinoMActivity;
import com.melsano.man.shirt.photo.suit.editor.tinoactivities.tinofoldActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartButtonsTest {
    /**
     * App folder returned by TestEnv.useTempStorage; the gallery test writes the picked PNG into
     * it.
     */
    private File dir;
    private tinoMActivity screen;

    /** Offline, so the start screen's update check only shows its message. */
    @Before
    public void openStartScreen() throws Exception {
        dir = TestEnv.useTempStorage();
        // This must run before the activity is built, because setup() runs the lifecycle in which
        // the screen looks at connectivity.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // setup() runs create, start and resume, so the buttons are laid out and respond to
        // performClick.
        screen = Robolectric.buildActivity(tinoMActivity.class).setup().get();
    }

    @Test
    public void galleryCropsThePickedImageAndOpensTheSuitEditor() throws Exception {
        screen.findViewById(R.id.gallery_icon).performClick();
        // The click starts the cropper for a result; keeping this record lets the test later hand
        // the result back under the same request code and intent.
        IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);

        // Nothing chosen: the start screen stays and says the image is invalid.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // Once created, the cropper asks for a picker itself with GET_CONTENT, and the test
        // answers that request in place of a real picker.
        IntentForResult pick = shadowOf(cropper).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // After the cancelled pick, whatever result code and intent the cropper set are forwarded
        // unchanged to the start screen below.
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // Drops the recorded cropper launch, so the null check below sees only what the result
        // itself started.
        shadowOf(screen).clearNextStartedActivities();
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The snackbar appears after a second of main-looper time and is found by the material
        // library's snackbar_text id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(screen.getString(R.string.image_invalid), ((TextView) screen.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());

        // A PNG chosen: the suit editor opens with the cropper's copy of it.
        File photo = TestEnv.png(new File(dir, "photo.png"), 60, 80);
        // A new cropper is built from the same launch intent, because the first one has already
        // finished its cancelled run.
        cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        pick = shadowOf(cropper).getNextStartedActivityForResult();
        // The picker result carries a file Uri pointing at the generated PNG.
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(screen).clearNextStartedActivities();
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals(tinoFirst_activity.class.getName(), editor.getComponent().getClassName());
        // Byte equality between the picked photo and the file named by the "tinofilePath" extra,
        // so a re-encoded or resized copy would fail.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(editor.getStringExtra("tinofilePath")).toPath()));
    }

    @Test
    public void folderOpensTheFolderScreen() {
        screen.findViewById(R.id.folder_icon).performClick();
        assertEquals(tinofoldActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerAsksThenOpensTheStoreLink() {
        screen.findViewById(R.id.iv_banner).performClick();
        // The banner click shows an AlertDialog, fetched as the latest dialog Robolectric
        // recorded.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the dismiss work queued by the button click before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The negative answer starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.iv_banner).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent's data must equal the store_link string parsed as a Uri.
        assertEquals(Uri.parse(screen.getString(R.string.store_link)), store.getData());

        // No app can open the link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        screen.findViewById(R.id.iv_banner).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for an intent
        // nothing resolves, so a positive answer now ends in the no-apps toast and not in a
        // started activity.
        assertEquals(screen.getString(R.string.message_no_apps_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksBeforeExiting() {
        screen.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The exit dialog holds an AdView under adViewExit.
        assertTrue(dialog.findViewById(R.id.adViewExit) instanceof AdView);
        dialog.findViewById(R.id.btn_no).performClick();
        // The single assert fails if the dialog is still showing or if the screen has started
        // finishing.
        assertFalse(dialog.isShowing() || screen.isFinishing());

        screen.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        // "Yes" finishes the start screen.
        assertTrue(screen.isFinishing());
    }
}
