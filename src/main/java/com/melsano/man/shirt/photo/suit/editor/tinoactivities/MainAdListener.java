package com.melsano.man.shirt.photo.suit.editor.tinoactivities;

import android.content.Intent;

import com.google.android.gms.ads.b_2;

/**
 * Reloads the interstitial before leaving so one is ready for the next time.
 */
class MainAdListener extends b_2 {
    final tinoMActivity activity;

    MainAdListener(tinoMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        this.activity.loadInterstitialAd();
        Intent intent = new Intent(this.activity, tinofoldActivity.class);
        this.activity.startActivity(intent);
    }
}
