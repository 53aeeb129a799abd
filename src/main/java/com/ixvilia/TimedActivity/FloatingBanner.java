/*
 * A TextView that puts itself on screen in its constructor: it is added to the activity's decor
 * view at full width, pinned to the top, and takes its colors from resources looked up by name.
 * Because it attaches itself, creating one is enough to show it, and remove is the only way to
 * take it off.
 */
package com.ixvilia.TimedActivity;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvilia.login.ResourceUtil;

/**
 * The banner over the top of the game's screen that announces a timed draw.
 */
public class FloatingBanner extends TextView {
    public FloatingBanner(Activity activity, String text) {
        super(activity);
        setText(text);
        setGravity(Gravity.CENTER);
        setTextColor(activity.getResources().getColor(ResourceUtil.getResId("zz_white", "color", activity)));
        setBackgroundColor(activity.getResources().getColor(ResourceUtil.getResId("zz_blue", "color", activity)));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void remove() {
        // Without a parent there is nothing to remove, so a second call, or a call after the view
        // was dropped, does nothing.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
