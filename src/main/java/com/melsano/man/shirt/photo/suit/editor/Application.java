/*
 * Installs MultiDex while the base context is attached, then starts ComponentStartup once the
 * application is created.
 */
package com.melsano.man.shirt.photo.suit.editor;

import android.content.Context;

import c.d.ComponentStartup;

public class Application extends android.app.Application {

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    androidx.multidex.MultiDex.install(this);

  }

  @Override
  public void onCreate() {
    super.onCreate();
    ComponentStartup.start(this);
  }

}
