package com.melsano.man.shirt.photo.suit.editor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.melsano.man.shirt.photo.suit.editor.config.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** The host's part for tests and the start driver: app folder, storage permission, signing certificate. */
public final class TestEnv {

    private TestEnv() {
    }

    /** Points the Constants paths at a new temporary folder (its path holds "storage", as on a device) and returns the app folder. */
    public static File useTempStorage() throws IOException {
        File root = Files.createTempDirectory("suit").toFile();
        Constants.externalDataPath = new File(root, "storage/emulated/0/Android/data").getPath() + "/";
        Constants.appDataDir = Constants.externalDataPath + Constants.appPackageName + "/";
        Constants.editedImagePath = Constants.appDataDir + Constants.editedFileName + ".png";
        Constants.autoErasePath = Constants.appDataDir + Constants.autoEraseFileName + ".png";
        File dir = new File(Constants.appDataDir);
        dir.mkdirs();
        return dir;
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constants.storagePermissions);
    }

    /** Gives the installed package a signing certificate, as a device's package manager does. */
    public static void signPackage() {
        // The manifest's package info is kept (installing a new one would drop its activities and theme).
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature(new byte[]{0x30, 0x01, 0x02, 0x03})};
    }

    /** Writes a w x h PNG, left half black and right half white, and returns its file. */
    public static File png(File file, int w, int h) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w / 2; x++) {
                bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Sends v one touch event with a finger at each (x, y) pair, e.g. touch(v, ACTION_MOVE, 10, 20, 90, 20) for two. */
    public static void touch(View v, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Runs the main looper until done holds, while background threads post their results to it (at most 20 s). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }
}
