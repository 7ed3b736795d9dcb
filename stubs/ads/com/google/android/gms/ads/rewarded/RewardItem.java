// Stand-in for the ads SDK's RewardItem: the reward handed to onUserEarnedReward.
package com.google.android.gms.ads.rewarded;

/**
 * No members here, unlike the ads SDK's RewardItem, which reports the reward's type and amount.
 */
public interface RewardItem {
}
