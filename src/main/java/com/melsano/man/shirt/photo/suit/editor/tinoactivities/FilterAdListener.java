/*
 * Ad callback: once the ad is closed, it calls the activity's loadInterstitialAd and then starts
 * tinoFilterActivity from it.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoactivities;

import android.content.Intent;

import com.google.android.gms.ads.AdListener;

class FilterAdListener extends AdListener {
    final tinofinal_Activity activity;

    FilterAdListener(tinofinal_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        activity.loadInterstitialAd();
        this.activity.startActivity(new Intent(this.activity, tinoFilterActivity.class));
    }
}
