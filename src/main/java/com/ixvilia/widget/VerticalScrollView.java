/*
 * A ScrollView that won't intercept mostly horizontal drags, leaving them to its children, while
 * vertical drags are intercepted as usual.
 */
package com.ixvilia.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 垂直滑动的ScrollView 可以忽略水平方向的滑动事件.
 */
public class VerticalScrollView extends ScrollView {
    private float lastX = 0;
    private float lastY = 0;

    public VerticalScrollView(Context context) {
        super(context);
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VerticalScrollView(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final float x = ev.getX();
        final float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down point stays the reference until the next down and is not updated on
                // moves. Each move is therefore compared by total displacement from where the
                // touch began.
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - lastX);
                float dy = Math.abs(y - lastY);
                // For example, moving 30 px sideways and 10 px down gives dx 30 > dy 10, so the
                // event is not intercepted. A tie goes to the ScrollView.
                if (dx > dy) {
                    return false;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
