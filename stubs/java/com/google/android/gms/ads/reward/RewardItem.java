// Stand-in for the ad SDK's RewardItem (play-services-ads), because it is not served: no reward is ever given.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
