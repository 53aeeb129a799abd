package com.ixvilia.plugin;

import android.app.Application;

import com.ixvilia.bean.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * A downloaded plugin's entry for the tests: Robolectric cannot define classes from a dex file,
 * but DexClassLoader asks its parent first, which finds this class.
 */
public class SdkEntry {
    public static final List<String> calls = new ArrayList<>();

    public void init(Application application) {
        calls.add("init");
    }

    public void pay(Order order) {
        calls.add("pay " + order.getOrderNo());
    }

    public void showFloat() {
        calls.add("showFloat");
    }

    public void hideFloat() {
        calls.add("hideFloat");
    }

    public String getCid() {
        return "plugin-cid";
    }
}
