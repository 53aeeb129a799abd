/*
 * A draw result filled from JSON by RewardRequester.requestReward; nothing here sets its fields.
 */
package com.ixvilia.bean;

/**
 * The result of a welfare draw: an empty prize_id means nothing was won.
 */
public class ActivityReceiveInfo {
    private String prize_id;
    private String prize_name;

    public String getPrize_id() {
        return prize_id;
    }

    public String getPrize_name() {
        return prize_name;
    }
}
