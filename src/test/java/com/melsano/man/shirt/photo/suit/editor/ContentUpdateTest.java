/*
 * Runs the start screen against a local ContentServer and checks the content update flow. The
 * tests cover which category zips are fetched, that they are unpacked into the temporary app
 * folder with their versions stored in preferences, and that a closed screen stores nothing. They
 * also cover how refused checks and permanently denied storage are shown, and drive ZipRestorer
 * directly with a crafted archive. Each test starts its own server, and the @After method stops
 * it.
 */
package com.melsano.man.shirt.photo.suit.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.melsano.man.shirt.photo.suit.editor.config.Constants;
import com.melsano.man.shirt.photo.suit.editor.tinoactivities.tinoMActivity;
import com.melsano.man.shirt.photo.suit.editor.tinomodels.CheckUpdatedRecords;
import com.melsano.man.shirt.photo.suit.editor.tinoutils.ZipRestorer;

import host.ContentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ContentUpdateTest {
    /**
     * The four content categories; each has its own zip, version preference file and folder in app
     * storage.
     */
    private static final String[] CATEGORIES = {"suit", "background", "emoji", "font"};
    private ContentServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * The server URL has to be set before setup(), because setup() already creates, starts and
     * resumes the activity.
     */
    private tinoMActivity startScreen() {
        Constants.websiteUrl = server.url();
        TestEnv.grantStorage();
        TestEnv.signPackage();
        return Robolectric.buildActivity(tinoMActivity.class).setup().get();
    }

    /**
     * The stored version lives in preferences file "<category>_update" under the category name;
     * null means none has been stored yet.
     */
    private static String version(String category) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(category + "_update", Context.MODE_PRIVATE).getString(category, null);
    }

    /**
     * Polls every 20 ms for up to 20 seconds, idling the main looper each round so results posted
     * to it are handled; the final assert fails the test on timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private List<String> zipRequests() {
        // Holds the list's monitor while filtering, so the stream does not run alongside other
        // code synchronized on the same list.
        synchronized (server.requests) {
            return server.requests.stream().filter(r -> r.endsWith(".zip")).collect(Collectors.toList());
        }
    }

    private static void copy(File from, File to) throws Exception {
        // Files.walk visits each directory before its entries, so target folders exist before
        // files are copied into them.
        try (Stream<Path> paths = Files.walk(from.toPath())) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.toPath().resolve(from.toPath().relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(target);
                else Files.copy(path, target);
            }
        }
    }

    /** First start with an empty app folder: all four zips arrive, are unpacked and their versions stored. */
    @Test
    public void firstStartDownloadsAndUnpacksEveryCategory() throws Exception {
        File dir = TestEnv.useTempStorage();
        server = ContentServer.start();
        startScreen();
        // Waits until every category's stored version reads "1"; the files are checked only after
        // that.
        await(() -> Stream.of(CATEGORIES).allMatch(c -> "1".equals(version(c))));
        for (String path : new String[]{"suit/small/1.png", "suit/large/3.png", "background/small/2.png", "background/large/1.png", "emoji/3.png", "font/DejaVuSansMono.ttf"}) {
            assertTrue(path, new File(dir, path).isFile());
        }
        // One zip request per category, with none repeated.
        assertEquals(4, zipRequests().size());
    }

    /** A category is fetched again when its server version differs from the stored one, or when its folder is missing. */
    @Test
    public void onlyChangedOrMissingCategoriesAreDownloaded() throws Exception {
        File dir = TestEnv.useTempStorage();
        File content = Files.createTempDirectory("content").toFile();
        // The server content is copied to a temporary folder, so its version file can be changed
        // without touching the stubs.
        copy(new File("stubs/content"), content);
        for (String category : CATEGORIES) {
            RuntimeEnvironment.getApplication().getSharedPreferences(category + "_update", Context.MODE_PRIVATE).edit().putString(category, "1").commit();
            // Every category is marked as version 1, but emoji's folder is left out of the app
            // folder, so it is the only folder absent.
            if (!category.equals("emoji")) copy(new File(content, category), new File(dir, category));
        }
        // Raising suit's server version to 2 makes suit the one changed category.
        Files.write(new File(content, "suit.version").toPath(), "2".getBytes());

        server = ContentServer.start(content);
        tinoMActivity screen = startScreen();
        await(() -> "2".equals(version("suit")) && new File(dir, "emoji/1.png").isFile());
        assertTrue(screen.suitUpdate && screen.emojiUpdate);
        assertFalse(screen.backgroundUpdate || screen.fontUpdate);
        // Two fetches: suit for its new version and emoji for its absent folder; background and
        // font are left alone.
        assertEquals(2, zipRequests().size());
    }

    /** A start screen closed right after its downloads were queued unpacks none of them. */
    @Test
    public void closedStartScreenStopsItsDownloads() throws Exception {
        TestEnv.useTempStorage();
        server = ContentServer.start();
        Constants.websiteUrl = server.url();
        TestEnv.signPackage();
        // Storage is not granted yet when the screen starts.
        ActivityController<tinoMActivity> controller = Robolectric.buildActivity(tinoMActivity.class).setup();
        // Waits until font has been flagged, then grants storage and hands over the permission
        // result by hand, so the downloads are queued just before the screen is paused, stopped
        // and destroyed.
        await(() -> controller.get().fontUpdate);
        TestEnv.grantStorage();
        controller.get().onRequestPermissionsResult(Constants.storagePermissionRequestCode, Constants.storagePermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        controller.pause().stop().destroy();
        // Real time is allowed for any download to finish and the looper is idled, so an unpack
        // still running would show up as a stored version.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Stream.of(CATEGORIES).allMatch(c -> version(c) == null));
    }

    /** Storage denied for good (asked before, no rationale): Grant opens the app's settings page. */
    @Test
    public void permanentlyDeniedStorageOffersTheSettingsPage() throws Exception {
        TestEnv.useTempStorage();
        server = ContentServer.start();
        Constants.websiteUrl = server.url();
        TestEnv.signPackage();
        // Records the first storage permission as asked before; with no rationale shown, the
        // screen treats it as denied for good.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.storagePermissionKey, Context.MODE_PRIVATE).edit()
                .putBoolean(Constants.storagePermissions[0], true).commit();
        tinoMActivity screen = Robolectric.buildActivity(tinoMActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click lets the started intent be recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    /** A response code other than "1" shows the server's message and downloads nothing. */
    @Test
    public void refusedCheckShowsTheServerMessage() throws Exception {
        TestEnv.useTempStorage();
        server = ContentServer.start();
        // The server accepts only this hash, which the signed package does not match, so the check
        // is refused.
        server.acceptedHash = "another app's hash";
        tinoMActivity screen = startScreen();
        await(() -> {
            // The message appears in a Snackbar, found by the material library's text id.
            TextView text = screen.findViewById(com.google.android.material.R.id.snackbar_text);
            return text != null && "Unauthorized request".equals(text.getText().toString());
        });
        assertFalse(screen.suitUpdate || screen.backgroundUpdate || screen.emojiUpdate || screen.fontUpdate);
        // No update flag is set and no zip is requested.
        assertEquals(0, zipRequests().size());
    }

    /** An archive entry that resolves outside the app folder is skipped; the rest is unpacked and the version stored. */
    @Test
    public void zipRestorerSkipsEntriesEscapingTheAppFolder() throws Exception {
        File dir = TestEnv.useTempStorage();
        File zip = new File(dir, "emoji.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // "../escaped.png" resolves to the folder above the app folder; "emoji/" is a
            // directory entry and gets no bytes.
            for (String name : new String[]{"../escaped.png", "emoji/", "emoji/1.png"}) {
                out.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) out.write(new byte[]{1, 2, 3});
            }
        }
        CheckUpdatedRecords records = new Gson().fromJson("{\"emoji\":\"7\"}", CheckUpdatedRecords.class);
        new ZipRestorer(RuntimeEnvironment.getApplication(), zip, records).restore();
        // The escaping entry would land in the app folder's parent, and it must not exist there.
        assertFalse(new File(dir.getParentFile(), "escaped.png").exists());
        assertTrue(new File(dir, "emoji/1.png").isFile());
        // The version is stored even though one entry was skipped.
        assertEquals("7", version("emoji"));
    }
}
