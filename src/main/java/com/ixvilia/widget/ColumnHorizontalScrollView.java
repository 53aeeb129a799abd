/*
 * A horizontal scroll view that polls its scroll position every 200 ms after the finger lifts,
 * until the position stops changing. It then reports the nearest column index to the listener.
 * onScrollChanged keeps currentScrollX current and onTouchEvent starts or cancels the polling. The
 * runnable splits the first child's width into 13 equal columns.
 */
package com.ixvilia.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.math.BigDecimal;

public class ColumnHorizontalScrollView extends HorizontalScrollView
{

    public int currentScrollX =0;
    private View contentView;
    private Handler handler = new Handler();
    private OnColumnChangeListener listener;

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ColumnHorizontalScrollView(Context context)
    {
        super(context);
    }

    /**
     * Starts at a value a normal scroll offset won't equal. The first check after release
     * therefore records the position and schedules another poll instead of reporting at once.
     */
    private int lastScrollX = -9999999;

    // 每200ms检查一次滚动位置，位置不再变化时视为滚动停止
    private Runnable scrollStopChecker = new Runnable()
    {
        @Override
        public void run()
        {
            if (ColumnHorizontalScrollView.this.getScrollX() == lastScrollX)
            {
                Logger.logInfo("滚动停止", lastScrollX+"");

                if(contentView!=null)
                {
                    int item_width = contentView.getWidth() / 13;
                    // Rounds half up to the nearest column. For example, a content width of 1300
                    // gives an item width of 100, and a scroll of 250 gives 2.5, which is reported
                    // as 3.
                    int listIndex=new BigDecimal((float)currentScrollX / item_width).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    Logger.logInfo("onTouchEvent", currentScrollX + "/" + item_width + "=" +listIndex );
                    listener.onColumnSelected(listIndex);

                }

                handler.removeCallbacks(scrollStopChecker);
            }
            else
            {
                Logger.logInfo("手指离开", lastScrollX+"");
                lastScrollX = ColumnHorizontalScrollView.this.getScrollX();
                // Re-posts itself for as long as the drag or fling is still changing the offset.
                handler.postDelayed(scrollStopChecker, 200);
            }
        }
    };

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        currentScrollX = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // The first child is captured at release, and its width is what the column arithmetic
            // divides.
            contentView = getChildAt(0);
            handler.post(scrollStopChecker);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            //移动过程中
            handler.removeCallbacks(scrollStopChecker);

        }
      return super.onTouchEvent(ev);
    }

    public abstract static class OnColumnChangeListener {
        public abstract void  onColumnSelected(int columnIndex);
    }

    public void setOnEventTouch(OnColumnChangeListener listener)
    {
        this.listener=listener;
    }

}
