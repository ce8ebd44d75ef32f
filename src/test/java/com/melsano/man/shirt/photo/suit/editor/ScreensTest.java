/*
 * Opens every activity the package manager lists for the app, each with an intent carrying a test
 * PNG path. Each one must end up with a content view, using Robolectric's native graphics.
 */
package com.melsano.man.shirt.photo.suit.editor;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.melsano.man.shirt.photo.suit.editor.config.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    /** Every activity in the manifest opens, inflating its layout, with the picture the app hands it. */
    @Test
    public void everyActivityOpens() throws Exception {
        File dir = TestEnv.useTempStorage();
        TestEnv.grantStorage();
        // Small 60 by 80 PNGs are written to the photo path and to the edited and auto-erase paths
        // in Constants, so screens that load any of them find a file.
        File photo = TestEnv.png(new File(dir, "photo.png"), 60, 80);
        TestEnv.png(new File(Constants.editedImagePath), 60, 80);
        TestEnv.png(new File(Constants.autoErasePath), 60, 80);
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Guards against the loop passing with few or no activities listed.
        assertTrue(activities.length >= 10);
        for (ActivityInfo info : activities) {
            // asSubclass throws if a listed name is not an Activity, which fails the test.
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            // Every activity gets the tinofilePath extra, whether or not it reads it.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("tinofilePath", photo.getPath());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            assertTrue(info.name, activity.getWindow().getDecorView().findViewById(android.R.id.content) != null);
        }
    }
}
