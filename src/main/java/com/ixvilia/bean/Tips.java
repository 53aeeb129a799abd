/*
 * One eagerly created, process-wide set of three flags, each starting false. vipTip and giftTip
 * can only be set here, while communityTip can also be read back.
 */
package com.ixvilia.bean;

/**
 * Red-dot flags loaded after login (ServerApi.loadTips): VIP reward, gift and community news.
 */
public class Tips {
    private static final Tips instance = new Tips();
    private boolean vipTip;
    private boolean giftTip;
    private boolean communityTip;

    public static Tips getInstance() {
        return instance;
    }

    public void setVipTip(boolean vipTip) {
        this.vipTip = vipTip;
    }

    public void setGiftTip(boolean giftTip) {
        this.giftTip = giftTip;
    }

    public boolean isCommunityTip() {
        return communityTip;
    }

    public void setCommunityTip(boolean communityTip) {
        this.communityTip = communityTip;
    }
}
