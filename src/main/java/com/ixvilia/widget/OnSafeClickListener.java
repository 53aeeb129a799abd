/*
 * Passes a click to onSafeClick only if at least 1000 ms have passed since the last accepted click
 * on this listener.
 */
package com.ixvilia.widget;

import android.view.View;

public abstract class OnSafeClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    public abstract void onSafeClick(View v);

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - lastClickTime;
        // lastClickTime starts at 0, so the first click always passes.
        if (elapsedTime >= 1000) {
            String viewName = currentTime+"";
            lastClickTime = currentTime;
            onSafeClick(v);
        }
    }
}
