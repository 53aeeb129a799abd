/*
 * An ImageView that adds itself in its constructor to the activity's decor view, wrapped to its
 * image's size, centered vertically on the end edge.
 */
package com.ixvilia.TimedActivity;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixvilia.login.ResourceUtil;

/**
 * The mark at the screen's edge while a timed draw is about to open.
 */
public class FloatingButton extends ImageView {
    public FloatingButton(Activity activity) {
        super(activity);
        setImageResource(ResourceUtil.getResId("zz_welfare_button", "mipmap", activity));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void remove() {
        // A repeated call, or one after the view lost its parent, returns without doing anything.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
