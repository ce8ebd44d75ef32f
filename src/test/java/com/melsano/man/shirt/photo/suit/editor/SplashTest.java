/*
 * Drives the splash screen by advancing the main looper's clock with idleFor. It must open the
 * start screen once, five seconds after setup, and finish itself. Leaving and returning must not
 * start it twice, and Back before the delay must stop it.
 */
package com.melsano.man.shirt.photo.suit.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.melsano.man.shirt.photo.suit.editor.tinoactivities.tinoMActivity;
import com.melsano.man.shirt.photo.suit.editor.tinoactivities.tinoSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void splashOpensStartScreenAfterFiveSeconds() throws Exception {
        TestEnv.useTempStorage();
        tinoSplashActivity splash = Robolectric.buildActivity(tinoSplashActivity.class).setup().get();
        // At 4.9 seconds nothing has started; peek leaves the started-activity queue as it is.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // At 5.1 seconds in total the start screen has been launched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(tinoMActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, splash.isFinishing());
    }

    /** Leaving and coming back opens the start screen once; Back during the wait opens nothing. */
    @Test
    public void returningOpensTheStartScreenOnceAndBackOpensNothing() throws Exception {
        TestEnv.useTempStorage();
        ActivityController<tinoSplashActivity> controller = Robolectric.buildActivity(tinoSplashActivity.class).setup();
        // A full leave and return happens before the delay runs out.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        // getNextStartedActivity takes the entry off the queue, so a second call returning null
        // shows the start screen was launched only once in ten seconds.
        assertNotNull(shadowOf(controller.get()).getNextStartedActivity());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        controller = Robolectric.buildActivity(tinoSplashActivity.class).setup();
        // Back is pressed and the screen destroyed; 5.1 seconds later nothing has been started.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
