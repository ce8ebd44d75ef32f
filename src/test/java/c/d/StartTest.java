/*
 * Checks under Robolectric what starting the app sets up in ComponentStartup.container. The
 * running application must be the app's own Application class, and the UserAgentPublisher must
 * report the package name with version 1.0. An event published through the Publisher must reach a
 * String subscriber.
 */
package c.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.d.Event;
import com.google.firebase.g.UserAgentPublisher;
import com.melsano.man.shirt.photo.suit.editor.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationStartBuildsTheContainerAndRunsTheEagerStart() {
        assertSame(Application.class, RuntimeEnvironment.getApplication().getClass());
        // The expected agent is exactly one name/version pair, the package name and 1.0, with
        // nothing else joined to it.
        assertEquals("com.melsano.man.shirt.photo.suit.editor/1.0", ComponentStartup.container.getProvider(UserAgentPublisher.class).get().getUserAgent());

        // The event bus delivers only once the eager start has run.
        List<Object> got = new ArrayList<>();
        ComponentStartup.container.getProvider(com.google.firebase.d.Subscriber.class).get().subscribe(String.class, e -> got.add(e.getPayload()));
        ComponentStartup.container.getProvider(com.google.firebase.d.Publisher.class).get().publish(new Event<>(String.class, "x"));
        // Runs the main looper's queued work before checking, so a delivery posted there has
        // happened by the time of the assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("x"), got);
    }
}
