/*
 * A ViewPager whose height follows the measured height of the view kept for the current position.
 * It never intercepts touches from its children, and it can be switched to swallow touches so that
 * paging stops.
 */
package com.ixvilia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ViewPagerForScrollView extends ViewPager {
    private int measuredHeight = 0;
    private HashMap<Integer, View> pageViews = new LinkedHashMap<>();  // 保存 View 对象
    private boolean scrollable = true;  // 是否可以滚动
    private int position;

    public ViewPagerForScrollView(Context context) {
        super(context);
    }

    public ViewPagerForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Always false, so children keep every gesture and paging only happens through touches
        // that reach onTouchEvent.
        return false;
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The size check stands in for a key lookup, so views must be kept under keys 0 to size-1.
        // The page is measured with an unspecified height so that it reports its natural height.
        if (pageViews.size() > position) {
            View view = pageViews.get(position);
            view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            measuredHeight = view.getMeasuredHeight();
        }


        //将高度设置给ViewPagerForScrollView; with no view kept for the page it measures as a ViewPager does
        super.onMeasure(widthMeasureSpec, pageViews.size() > position
                ? MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY) : heightMeasureSpec);
    }

    /**
     * 不可滚动时消费掉触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!scrollable) {
            // Consuming the event without calling ViewPager means no drag or page change happens
            // while scrolling is off.
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void setScrollble(boolean scrollble) {
        this.scrollable = scrollble;

    }

}
