/*
 * Robolectric tests for the final editor's sticker and emoji bottom sheet, where its lists come
 * from and what a pick adds to the picture. Sticker lists come from PNGs under emoji/ in temporary
 * storage, from an unpacked emoji.zip when offline, or from a local content server. Each test
 * opens the editor with FinalEditorTest.open and uses openSheet to press the first bottom tool and
 * pick a tab. It then taps a cell with tapItem, which idles the main looper, or waits with
 * idleUntil where work runs on other threads. addedViews reads the editor's private list of items
 * by reflection. Constants.websiteUrl and AppUtils.signatureHash are static, so each test sets the
 * values it needs before opening the editor.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoactivities;

import static com.melsano.man.shirt.photo.suit.editor.TestEnv.idleUntil;
import static com.melsano.man.shirt.photo.suit.editor.tinoactivities.FinalEditorTest.BOTTOM;
import static com.melsano.man.shirt.photo.suit.editor.tinoactivities.FinalEditorTest.open;
import static com.melsano.man.shirt.photo.suit.editor.tinoactivities.FinalEditorTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melsano.man.shirt.photo.suit.editor.R;
import com.melsano.man.shirt.photo.suit.editor.TestEnv;
import com.melsano.man.shirt.photo.suit.editor.config.Constants;
import com.melsano.man.shirt.photo.suit.editor.fragments.StickerEmojiSheet;
import com.melsano.man.shirt.photo.suit.editor.tinoeditor.PhotoEditor;
import com.melsano.man.shirt.photo.suit.editor.tinoutils.AppUtils;
import com.melsano.man.shirt.photo.suit.editor.tinoutils.ClipArtView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpServer;

import host.ContentServer;

/** The final editor's sticker and emoji sheet, and the items it puts on the image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerSheetTest {
    /**
     * Temporary storage root; sticker files, emoji.zip and scratch PNGs are written under it.
     */
    File dir;

    @Before
    public void setUp() throws Exception {
        dir = TestEnv.useTempStorage();
        TestEnv.grantStorage();
        // Gives the final editor a 60x80 picture to open on.
        TestEnv.png(new File(Constants.editedImagePath), 60, 80);
        // Nothing on disk sends the screens to the content server: a closed port on this machine unless a test starts one.
        Constants.websiteUrl = "http://127.0.0.1:1";
    }

    /** Presses Sticker and returns the sheet's page (0 stickers, 1 emoji) list. */
    private static RecyclerView openSheet(tinofinal_Activity a, int page) {
        tap(a, BOTTOM, 0);
        // The sheet is a dialog, so its views are looked up in the dialog window's decor view
        // rather than in the activity.
        View sheet = a.stickerSheet.getDialog().getWindow().getDecorView();
        // The tab strip's first child holds one view per tab, so child page is that page's tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) sheet.findViewById(R.id.bottom_sheet_tabs)).getChildAt(0);
        tabs.getChildAt(page).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Relies on the ViewPager holding both pages as children in tab order, each with its own
        // rvEmoji list.
        return ((ViewPager) sheet.findViewById(R.id.bottom_sheet_viewpager)).getChildAt(page).findViewById(R.id.rvEmoji);
    }

    /**
     * Needs the cell at that adapter position to be bound; the idle afterwards lets the click's
     * posted work run.
     */
    private static void tapItem(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * photoEditor is private, hence the reflection; the list returned is the editor's own field,
     * so later removals show in it, as the last test relies on.
     */
    private static List<View> addedViews(tinofinal_Activity a) throws Exception {
        Field editor = tinofinal_Activity.class.getDeclaredField("photoEditor");
        editor.setAccessible(true);
        return ((PhotoEditor) editor.get(a)).addedViews;
    }

    @Test
    public void stickerTabAddsTheTappedSticker() throws Exception {
        // Three 20x20 PNGs in emoji/ make the sheet read stickers from disk instead of contacting
        // a server.
        for (int i = 1; i <= 3; i++) TestEnv.png(new File(dir, "emoji/" + i + ".png"), 20, 20);
        tinofinal_Activity a = open();
        RecyclerView stickers = openSheet(a, 0);
        assertEquals(3, stickers.getAdapter().getItemCount());
        tapItem(stickers, 1);
        assertFalse(a.stickerSheet.isAdded());
        // Child 0 of photoEditorView is the picture itself, so a count above one means the sticker
        // view was added; its bitmap arrives later, hence the second wait.
        idleUntil(() -> a.photoEditorView.getChildCount() > 1);
        ImageView shown = a.photoEditorView.getChildAt(1).findViewById(R.id.stikerimage);
        idleUntil(() -> shown.getDrawable() != null);
        // The bitmap keeps the file's 20-pixel width.
        assertEquals(20, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        assertEquals(1, addedViews(a).size());
    }

    @Test
    public void emojiTabAddsTheTappedEmoji() throws Exception {
        tinofinal_Activity a = open();
        tapItem(openSheet(a, 1), 1);
        assertFalse(a.stickerSheet.isAdded());
        assertEquals("\uD83D\uDE01", ((TextView) a.photoEditorView.getChildAt(1).findViewById(R.id.tv_emoji)).getText().toString());
    }

    /** Closing the sheet without a pick resets the buttons: no tool stays highlighted. */
    @Test
    public void cancellingTheSheetResetsTheButtons() {
        tinofinal_Activity a = open();
        openSheet(a, 0);
        // The Sticker label's text colour while the sheet is open serves as the highlighted
        // colour.
        TextView sticker = ((RecyclerView) a.findViewById(BOTTOM)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_item);
        int highlighted = sticker.getCurrentTextColor();
        a.stickerSheet.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up afresh after the cancel so that a rebound cell is read, not the old view.
        sticker = ((RecyclerView) a.findViewById(BOTTOM)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_item);
        assertTrue(sticker.getCurrentTextColor() != highlighted);
    }

    @Test
    public void withoutStickersOnDiskTheServerListIsShown() throws Exception {
        // ContentServer answers with a sticker list; with no emoji/ files on disk the sheet asks
        // it.
        ContentServer server = ContentServer.start();
        try {
            Constants.websiteUrl = server.url();
            // A non-empty hash lets the request go out; the empty-hash test below shows that
            // nothing is sent without one.
            AppUtils.signatureHash = "x";
            tinofinal_Activity a = open();
            RecyclerView stickers = openSheet(a, 0);
            // The list arrives from another thread, so the test waits for the adapter before
            // counting.
            idleUntil(() -> stickers.getAdapter() != null);
            assertEquals(3, stickers.getAdapter().getItemCount());
            tapItem(stickers, 0);
            idleUntil(() -> a.photoEditorView.getChildCount() > 1);
            // The tapped item is downloaded by its path from the server and added as a
            // ClipArtView.
            assertTrue(server.requests.contains("GET /Suit_App/ManShirtPhotoSuitEditor/emoji/1.png"));
            assertTrue(a.photoEditorView.getChildAt(1) instanceof ClipArtView);
        } finally {
            server.stop();
        }
    }

    /** A remote sticker is downloaded off the UI thread: the tap returns before the server answers. */
    @Test
    public void aRemoteStickerIsDownloadedOffTheUiThread() throws Exception {
        // PNG bytes served for every .png request, both the thumbnail and the tapped sticker.
        byte[] png = Files.readAllBytes(TestEnv.png(new File(dir, "sticker.tmp"), 20, 20).toPath());
        CountDownLatch tapped = new CountDownLatch(1);
        // One-element arrays so the handler lambda, which runs on the server's thread, can read
        // and set them.
        boolean[] tapping = {false}, answeredAfterTap = {false};
        // Port 0 takes a free loopback port, and websiteUrl is built from the port assigned.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        Constants.websiteUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", x -> {
            boolean sticker = x.getRequestURI().getPath().endsWith(".png");
            // Any path not ending in .png gets a JSON list holding one sticker URL that points
            // back to this server.
            byte[] body = sticker ? png : ("{\"response_code\":\"1\",\"get_emoji\":[\"" + Constants.websiteUrl + "/1.png\"]}").getBytes();
            try {
                // Once tapping is set, a .png request waits up to 5 seconds for the latch, and
                // await is true only if countDown ran after tapItem returned; a download on the UI
                // thread would block tapItem, the wait would time out and the flag would stay
                // false.
                if (sticker && tapping[0]) answeredAfterTap[0] = tapped.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        try {
            AppUtils.signatureHash = "x";
            tinofinal_Activity a = open();
            RecyclerView stickers = openSheet(a, 0);
            // The thumbnail's fetch comes first; only the tap's download is held until the tap has returned.
            idleUntil(() -> stickers.getChildCount() > 0 && ((ImageView) stickers.getChildAt(0).findViewById(R.id.imgSticker)).getDrawable() != null);
            tapping[0] = true;
            tapItem(stickers, 0);
            // Released only after tapItem and its looper idle have returned.
            tapped.countDown();
            idleUntil(() -> a.photoEditorView.getChildCount() > 1);
            assertTrue(answeredAfterTap[0]);
            assertTrue(a.photoEditorView.getChildAt(1) instanceof ClipArtView);
        } finally {
            // stop(0) shuts down at once without waiting for open exchanges.
            server.stop(0);
        }
    }

    /** An empty server list, or offline a zip without stickers, leaves the page empty after one load. */
    @Test
    public void anEmptyStickerListIsLoadedOnce() throws Exception {
        // Started on a folder the test never fills, the server answers with an empty list.
        ContentServer server = ContentServer.start(new File(dir, "none"));
        try {
            Constants.websiteUrl = server.url();
            AppUtils.signatureHash = "x";
            RecyclerView stickers = openSheet(open(), 0);
            idleUntil(() -> stickers.getAdapter() != null);
            assertEquals(0, stickers.getAdapter().getItemCount());
            // Exactly one request, the list POST, shows the empty list is not fetched again.
            assertEquals(Arrays.asList("POST /Suit_App/ManShirtPhotoSuitEditor/apiTest/GetEmoji.php"), server.requests);
        } finally {
            server.stop();
        }
        // An archive with no entries, so there is nothing to unpack.
        new ZipOutputStream(new FileOutputStream(new File(dir, "emoji.zip"))).close();
        // A null active network makes the app treat itself as offline, so the zip on disk is used
        // instead of a server.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RecyclerView offline = openSheet(open(), 0);
        idleUntil(() -> offline.getAdapter() != null);
        assertEquals(0, offline.getAdapter().getItemCount());
    }

    /** With the network up but no signature hash, no request is sent: the progress goes and the user is told. */
    @Test
    public void withoutASignatureHashTheProgressIsHidden() throws Exception {
        AppUtils.signatureHash = "";
        openSheet(open(), 0);
        // The latest dialog right after opening is the progress dialog shown while the list loads.
        Dialog progress = ShadowDialog.getLatestDialog();
        idleUntil(() -> !progress.isShowing());
        assertFalse(progress.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_request), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineADownloadedZipIsUnpacked() throws Exception {
        // try-with-resources closes the archive, finishing it on disk before the sheet reads it.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "emoji.zip")))) {
            zip.putNextEntry(new ZipEntry("emoji/"));
            zip.putNextEntry(new ZipEntry("emoji/1.png"));
            zip.write(Files.readAllBytes(TestEnv.png(new File(dir, "sticker.tmp"), 20, 20).toPath()));
        }
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RecyclerView stickers = openSheet(open(), 0);
        idleUntil(() -> stickers.getAdapter() != null);
        assertEquals(1, stickers.getAdapter().getItemCount());
        // Unpacking writes the entry to emoji/1.png under the storage root, where the sticker list
        // is read from.
        assertTrue(new File(dir, "emoji/1.png").exists());
    }

    /** A bad entry of R.array.emoji_item becomes an empty string and keeps its place. */
    @Test
    public void emojiParsing() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // getStringArray returns the same three entries for any id, standing in for
        // R.array.emoji_item.
        Resources bad = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                return new String[]{"0x1F600", "0xZZ", "0x1F601"};
            }
        };
        // getResources hands out the overridden Resources, so emojiList reads the three entries
        // above.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Resources getResources() {
                return bad;
            }
        };
        // emojiList is private and static, so it is reached by reflection and invoked with a null
        // target.
        Method emojiList = StickerEmojiSheet.class.getDeclaredMethod("emojiList", Context.class);
        emojiList.setAccessible(true);
        // Valid hex code points turn into their emoji strings, while "0xZZ" cannot be parsed and
        // stays as "" at index 1, so later positions still line up.
        assertEquals(Arrays.asList("\uD83D\uDE00", "", "\uD83D\uDE01"), emojiList.invoke(null, context));
    }

    /** Removing an item drops exactly that item (by its id) from addedViews and from the image. */
    @Test
    public void removingAnItemDropsItFromAddedViews() throws Exception {
        tinofinal_Activity a = open();
        Bitmap sticker = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // Two stickers and one emoji are added through the activity's callbacks, which fills
        // addedViews with three items in that order.
        a.onImageResult(sticker);
        a.onImageResult(sticker);
        a.onToolClick("\uD83D\uDE00");
        List<View> items = addedViews(a);
        View first = items.get(0), second = items.get(1), emoji = items.get(2);
        // Sticker and emoji views use different close buttons, close and iv_close.
        first.findViewById(R.id.close).performClick();
        emoji.findViewById(R.id.iv_close).performClick();
        // Both stickers share one bitmap, so only the view itself tells them apart; the second
        // sticker is the one left.
        assertEquals(Arrays.asList(second), items);
        // The picture plus the one remaining sticker.
        assertEquals(2, a.photoEditorView.getChildCount());
    }
}
