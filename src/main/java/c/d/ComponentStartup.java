package c.d;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.l;
import com.google.firebase.g.LibraryVersion;

import java.util.Arrays;
import java.util.Collections;

/** Start-up: builds the app's component container and runs its eager start. */
public class ComponentStartup {

  /** The container built at start-up. */
  static l container;

  public static l start(Context context) {
    // The app's registrar offers the user-agent and the app's own name and version.
    ComponentRegistrar registrar = () -> Arrays.asList(
        com.google.firebase.g.c_2.component(), Component.intoSet(new LibraryVersion(context.getPackageName(), versionName(context)), LibraryVersion.class));
    container = new l(ContextCompat.getMainExecutor(context), Collections.singletonList(registrar));
    container.initializeEagerComponents(true);
    return container;
  }

  private static String versionName(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }
}
