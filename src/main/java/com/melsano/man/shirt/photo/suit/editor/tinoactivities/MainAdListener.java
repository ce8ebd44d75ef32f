/*
 * Once the ad is closed, calls loadInterstitialAd on tinoMActivity and then starts
 * tinofoldActivity, leaving the current activity on the back stack.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoactivities;

import android.content.Intent;

import com.google.android.gms.ads.AdListener;

class MainAdListener extends AdListener {
    final tinoMActivity activity;

    MainAdListener(tinoMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        this.activity.loadInterstitialAd();
        Intent intent = new Intent(this.activity, tinofoldActivity.class);
        this.activity.startActivity(intent);
    }
}
