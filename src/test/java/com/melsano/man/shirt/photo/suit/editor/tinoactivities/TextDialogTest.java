/*
 * Robolectric tests for adding text on the final editor screen, opened through FinalEditorTest's
 * helpers on the picture that setUp writes to Constants.editedImagePath. Bottom item 1 shows
 * AddTextDialogFragment; fill types text, picks a colour swatch in its picker dialog and selects
 * the first font. Pressing done adds a TextArtView to photoEditorView, or updates the one being
 * edited. Fonts come from dir/font or, when none are there, from font.zip on the content server.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoactivities;

import static com.melsano.man.shirt.photo.suit.editor.TestEnv.idleUntil;
import static com.melsano.man.shirt.photo.suit.editor.tinoactivities.FinalEditorTest.BOTTOM;
import static com.melsano.man.shirt.photo.suit.editor.tinoactivities.FinalEditorTest.open;
import static com.melsano.man.shirt.photo.suit.editor.tinoactivities.FinalEditorTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melsano.man.shirt.photo.suit.editor.R;
import com.melsano.man.shirt.photo.suit.editor.TestEnv;
import com.melsano.man.shirt.photo.suit.editor.config.Constants;
import com.melsano.man.shirt.photo.suit.editor.tinoeditor.AddTextDialogFragment;
import com.melsano.man.shirt.photo.suit.editor.tinoutils.TextArtView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import host.ContentServer;

/** The final editor's text: the dialog with its colour picker and fonts, and the text item. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextDialogTest {
    /**
     * Storage root returned by TestEnv.useTempStorage; fonts are copied to or expected in its font
     * folder.
     */
    File dir;

    @Before
    public void setUp() throws Exception {
        dir = TestEnv.useTempStorage();
        TestEnv.grantStorage();
        // The final screen opens this picture, so it has to exist before any test calls open().
        TestEnv.png(new File(Constants.editedImagePath), 60, 80);
        // Nothing on disk sends the screens to the content server: a closed port on this machine unless a test starts one.
        Constants.websiteUrl = "http://127.0.0.1:1";
    }

    private static Dialog textDialog(tinofinal_Activity a) {
        // Idles first so the fragment transaction that shows the dialog has been committed before
        // the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(AddTextDialogFragment.TAG)).getDialog();
    }

    /** Types text, picks the colour swatch at index and the first font; returns the picked colour. */
    private static int fill(Dialog dialog, String text, int swatch) {
        ((EditText) dialog.findViewById(R.id.add_text_edit_text)).setText(text);
        // The colour picker is a separate AlertDialog whose view holds rows of 6 swatches. Swatch
        // 8, for example, is row 8 / 6 = 1, column 8 % 6 = 2.
        dialog.findViewById(R.id.tv_add_color).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup rows = (ViewGroup) shadowOf(picker).getView();
        ViewGroup row = (ViewGroup) rows.getChildAt(swatch / 6);
        row.getChildAt(swatch % 6).performClick();
        // The colour is read back from the swatch's ColorDrawable, so the caller can compare it
        // with the text colour.
        int colour = ((android.graphics.drawable.ColorDrawable) row.getChildAt(swatch % 6).getBackground()).getColor();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((RecyclerView) dialog.findViewById(R.id.add_text_color_picker_recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        return colour;
    }

    @Test
    public void textIsAddedAndEditedThroughTheDialog() throws Exception {
        // Putting one font in the font folder fills the font list without the server.
        new File(dir, "font").mkdirs();
        Files.copy(new File("stubs/content/font/DejaVuSansMono.ttf").toPath(), new File(dir, "font/mono.ttf").toPath());
        tinofinal_Activity a = open();
        tap(a, BOTTOM, 1);
        int red = fill(textDialog(a), "Hello", 0);
        // Kept so assertSame can check that the text item uses the same Typeface object the list
        // showed.
        Typeface listed = ((TextView) ((RecyclerView) textDialog(a).findViewById(R.id.add_text_color_picker_recycler_view))
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_font)).getTypeface();
        textDialog(a).findViewById(R.id.add_text_done_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The text item is expected as the editor's second child, with its TextView as its first
        // child.
        TextArtView item = (TextArtView) a.photoEditorView.getChildAt(1);
        TextView text = (TextView) item.getChildAt(0);
        assertEquals("Hello", text.getText().toString());
        assertEquals(red, text.getCurrentTextColor());
        assertSame(listed, text.getTypeface());
        // The edit control reopens the dialog with the item's text and updates the same item.
        item.getChildAt(4).performClick();
        assertEquals("Hello", ((EditText) textDialog(a).findViewById(R.id.add_text_edit_text)).getText().toString());
        int other = fill(textDialog(a), "Hi", 8);
        textDialog(a).findViewById(R.id.add_text_done_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays at 2 and the earlier TextView reference changes, so editing updates the
        // item in place instead of adding one.
        assertEquals(2, a.photoEditorView.getChildCount());
        assertEquals("Hi", text.getText().toString());
        assertEquals(other, text.getCurrentTextColor());
    }

    @Test
    public void emptyTextAddsNothing() {
        tinofinal_Activity a = open();
        tap(a, BOTTOM, 1);
        // Done with no text typed must not add a child.
        textDialog(a).findViewById(R.id.add_text_done_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, a.photoEditorView.getChildCount());
    }

    /** With no fonts on disk, font.zip is downloaded and unpacked, and its fonts are listed. */
    @Test
    public void fontsAreDownloadedWhenNoneAreOnDisk() throws Exception {
        ContentServer server = ContentServer.start();
        try {
            Constants.websiteUrl = server.url();
            tinofinal_Activity a = open();
            tap(a, BOTTOM, 1);
            RecyclerView fonts = textDialog(a).findViewById(R.id.add_text_color_picker_recycler_view);
            // The font list gets its adapter only after the download and unpacking finish on
            // another thread.
            idleUntil(() -> fonts.getAdapter() != null);
            assertEquals(1, fonts.getAdapter().getItemCount());
            assertTrue(new File(dir, "font/DejaVuSansMono.ttf").exists());
        } finally {
            server.stop();
        }
    }

    /** An archive that unpacks no fonts is downloaded once, and the progress stops. */
    @Test
    public void anArchiveWithoutFontsIsNotDownloadedAgain() throws Exception {
        // The server is rooted at an empty folder, so font.zip yields no fonts.
        ContentServer server = ContentServer.start(Files.createTempDirectory("empty").toFile());
        try {
            Constants.websiteUrl = server.url();
            tinofinal_Activity a = open();
            tap(a, BOTTOM, 1);
            View progress = textDialog(a).findViewById(R.id.pb_fonts);
            idleUntil(() -> progress.getVisibility() == View.GONE);
            assertEquals(View.GONE, progress.getVisibility());
            // The server records each request path; exactly one ends in font.zip.
            assertEquals(1, server.requests.stream().filter(r -> r.endsWith("font.zip")).count());
        } finally {
            server.stop();
        }
    }
}
