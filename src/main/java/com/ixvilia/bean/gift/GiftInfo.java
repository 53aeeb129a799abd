/*
 * getInstance returns the same static, changeable list every time, so every caller shares it and
 * sees the others' changes.
 */
package com.ixvilia.bean.gift;

import java.util.ArrayList;
import java.util.List;

/**
 * One gift of the game's gift list; getInstance holds the list loaded after login
 * (ServerApi.loadGiftList).
 */
public class GiftInfo {
    private static final List<GiftInfo> gifts = new ArrayList<>();

    public static List<GiftInfo> getInstance() {
        return gifts;
    }
}
