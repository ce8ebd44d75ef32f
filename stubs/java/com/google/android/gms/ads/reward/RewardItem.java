// Stand-in for the ad SDK's RewardItem (play-services-ads); ads are a service, not rebuilt here: no reward is ever given.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
