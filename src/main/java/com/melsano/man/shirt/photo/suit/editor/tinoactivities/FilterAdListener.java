package com.melsano.man.shirt.photo.suit.editor.tinoactivities;

import android.content.Intent;

import com.google.android.gms.ads.b_2;

class FilterAdListener extends b_2 {
    final tinofinal_Activity activity;

    FilterAdListener(tinofinal_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        activity.loadInterstitialAd();
        this.activity.startActivity(new Intent(this.activity, tinoFilterActivity.class));
    }
}
