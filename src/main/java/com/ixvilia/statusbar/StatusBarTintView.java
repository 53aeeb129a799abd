/*
 * A plain view added over the top of the decor view at the status bar's height; it stays hidden
 * until tinting is enabled, and its background then paints that strip.
 */
package com.ixvilia.statusbar;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A view of the status bar's height laid over the top of the screen, tinted where the platform
 * cannot colour the status bar itself.
 */
public class StatusBarTintView extends View {
    public StatusBarTintView(Activity activity) {
        super(activity);
        // Looks up the framework dimen by name; an id of 0 means not found, which gives a strip of
        // zero height.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0, Gravity.TOP);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this, params);
        // Starts GONE, so the view is attached but changes nothing until setTintEnabled(true);
        // each new instance adds another view to the decor.
        setVisibility(GONE);
    }

    public void setTintEnabled(boolean enabled) {
        setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setTintResource(int colorRes) {
        setBackgroundResource(colorRes);
    }
}
