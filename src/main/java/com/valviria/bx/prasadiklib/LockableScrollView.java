package com.valviria.bx.prasadiklib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose scrolling can be turned off, for example while a child view needs the drags.
 */
public class LockableScrollView extends ScrollView {
    private boolean mScrollable=true;

    public LockableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableScrollView(Context context) {
        super(context);
    }

    public void setScrollingEnabled(boolean condition){
        mScrollable=condition;
    }
    public boolean isScrollable(){
        return mScrollable;
    }

    /**
     * Only ACTION_DOWN is blocked. Without the down event the ScrollView never starts a drag, so
     * the rest of the gesture cannot scroll.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // if we can scroll pass the event to the superclass
                if(mScrollable) return super.onTouchEvent(ev);
                // only continue to handle the touch event if scrolling enabled
                return mScrollable; // mScrollable is always false at this point
            default:
                return super.onTouchEvent(ev);
        }
    }
    /**
     * Refusing to intercept the down event leaves the whole gesture with the children while
     * scrolling is disabled.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Don't do anything with intercepted touch events if
        // we are not scrollable
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(mScrollable) return super.onInterceptTouchEvent(ev);
                else return mScrollable; // mScrollable is always false at this point
            default:
                return super.onInterceptTouchEvent(ev);
        }
    }
}
