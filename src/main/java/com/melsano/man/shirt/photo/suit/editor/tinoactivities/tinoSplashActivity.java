/*
 * Shows a full-screen splash that sets up crash reporting and the mobile ads SDK, starts loading
 * one interstitial ad, then after a fixed delay either shows that ad or opens tinoMActivity and
 * finishes. onCreate creates the ad and calls loadInterstitialAd before it schedules the delayed
 * check, so loading has the whole delay to complete. onRestart schedules the check again, and
 * onDestroy cancels it. The shared Handler holds at most one pending check, because each
 * scheduling call first removes earlier ones. Once the ad is shown, leaving the splash is handed
 * to a SplashAdListener.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoactivities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.melsano.man.shirt.photo.suit.editor.R;
import com.melsano.man.shirt.photo.suit.editor.tinoutils.AppUtils;

import io.fabric.sdk.android.Fabric;

public class tinoSplashActivity extends AppCompatActivity {


    /**
     * Created in onCreate before either loadInterstitialAd or the delayed check can read it.
     */
    public InterstitialAd interstitialAd;
    /**
     * Built during field initialisation on the main thread, so the delayed check also runs on the
     * main thread and can start activities.
     */
    private final Handler handler = new Handler();

    /**
     * A request is built only when both isLoading() and isLoaded() return false. Any exception is swallowed,
     * including the one from a null interstitialAd, so the splash still moves on.
     */
    final void loadInterstitialAd()
    {
        try
        {
            if(!interstitialAd.isLoading()&&!interstitialAd.isLoaded())
            {
                AdRequest.Builder builder=new AdRequest.Builder();
                builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                builder.addTestDevice("E5A0B3D6ADE07F4BF3B9FE98960390E7");
                AdRequest adRequest=builder.build();
                interstitialAd.loadAd(adRequest);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }
                });
            }
        }catch (Exception e)
        {
        }

    }

    /**
     * The 5000 ms delay counts from each call, so every onRestart replaces the pending check with a fresh one.
     */
    private void showAdThenOpenMain() {
        handler.removeCallbacksAndMessages(null);
        // Check if ad is available before attempting to show
        handler.postDelayed(() -> {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            // Replaces the no-op listener from loadInterstitialAd, so what happens when the shown
            // ad closes depends on SplashAdListener.
            interstitialAd.setAdListener(new SplashAdListener(tinoSplashActivity.this));
        } else {
            // Ad not ready: open next screen
            startActivity(new Intent(this, tinoMActivity.class));
            // Removes the splash from the back stack, so Back from the next screen does not return
            // here.
            finish();
        }
        },5000);
    }

    @Override
    protected void onCreate(android.os.Bundle bundle) {
        super.onCreate(bundle);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.tinoactivity_splash);

        // The SDK is initialised before the InterstitialAd is built, and the ad unit id is set
        // before loadInterstitialAd calls loadAd.
        MobileAds.initialize(this, getString(R.string.app_unit_id));
        interstitialAd=new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        loadInterstitialAd();
        new AppUtils(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        showAdThenOpenMain();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to the splash, for example after the ad takes the user away, starts a new 5000
        // ms wait.
        showAdThenOpenMain();

    }

    @Override
    protected void onDestroy() {
        // Drops any pending check so it cannot start tinoMActivity or call finish after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
