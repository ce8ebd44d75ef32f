/*
 * Once the ad is closed, calls loadInterstitialAd and starts tinoMActivity, then finishes
 * tinoSplashActivity so Back does not return to it.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoactivities;

import android.content.Intent;

import com.google.android.gms.ads.AdListener;

class SplashAdListener extends AdListener {
    final tinoSplashActivity activity;

    SplashAdListener(tinoSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        this.activity.loadInterstitialAd();
        this.activity.startActivity(new Intent(this.activity, tinoMActivity.class));
        this.activity.finish();
    }
}
