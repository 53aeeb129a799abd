/*
 * An ImageView drawn as a floating ball: refresh redraws it, hide sets it GONE while it stays
 * attached, and destroy detaches it from whatever parent currently holds it.
 */
package com.ixvilia.floating.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The floating ball FloatingViewManager drives.
 */
public class FloatingView extends ImageView {
    public FloatingView(Context context) {
        super(context);
    }

    public void refresh() {
        invalidate();
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void destroy() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
