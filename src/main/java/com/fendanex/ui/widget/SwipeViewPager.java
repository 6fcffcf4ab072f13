/*
 * Passes touch handling on to ViewPager only while canScroll is true.
 */
package com.fendanex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off; pages then change only through setCurrentItem.
 */
public class SwipeViewPager extends ViewPager {
    public boolean canScroll = true;

    public SwipeViewPager(Context context) {
        super(context);
    }

    public SwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // && short-circuits, so with canScroll false ViewPager never sees the event and neither
        // intercepts children's touches nor drags; a change takes effect from the next event.
        return this.canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.canScroll && super.onTouchEvent(ev);
    }
}
