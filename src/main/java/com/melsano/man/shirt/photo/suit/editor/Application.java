package com.melsano.man.shirt.photo.suit.editor;

import android.content.Context;

import c.d.b_2;
import c.d.c_2;

public class Application extends b_2 {

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // This runs right after the base context is attached, before onCreate.
    androidx.multidex.MultiDex.install(this);

  }

  @Override
  public void onCreate() {
    super.onCreate();
    getApplicationContext();
    c_2.a(this);
  }

}
