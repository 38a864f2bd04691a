// Stand-in for the Tangram ad SDK's reward result (the ad SDK is not here): which ad rewarded.
package com.qq.e.tg.rewardAD;

public class RewardResult {
    public final String posId;

    public RewardResult(String posId) {
        this.posId = posId;
    }
}
