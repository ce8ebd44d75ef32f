package com.melsano.man.shirt.photo.suit.editor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.melsano.man.shirt.photo.suit.editor.config.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import host.ContentServer;
import host.RenderScriptBlur;

/**
 * The start command's driver, not a test: it does the host's part (content server on loopback, app folder,
 * storage permission, signing certificate), starts the LAUNCHER activity of the manifest in the Application
 * that Robolectric started (with the RenderScript blur stand-in; Robolectric's own media provider serves the media
 * store), follows each screen it opens, and saves a screenshot of each into target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RenderScriptBlur.ShadowAllocation.class, RenderScriptBlur.ShadowScriptIntrinsicBlur.class})
public class StartApp {

    @Test
    public void start() throws Exception {
        ContentServer server = ContentServer.start();
        try {
            Constants.websiteUrl = server.url();
            System.out.println("App folder: " + TestEnv.useTempStorage() + "\nContent server: " + server.url());
            TestEnv.grantStorage();
            TestEnv.signPackage();
            android.app.Application app = RuntimeEnvironment.getApplication();
            Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            for (int n = 1; next != null && n <= 5; n++) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, next).setup().get();
                screenshot(activity, n + "-" + type.getSimpleName() + ".png");
                settle(8000);
                screenshot(activity, n + "-" + type.getSimpleName() + "-later.png");
                next = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            server.stop();
        }
    }

    /** Lets the app's clock run while network threads finish, as time passes on a device. */
    private static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getAbsolutePath());
    }
}
