/*
 * Keeps SwipeRefreshLayout from taking a gesture once it has moved sideways past the touch slop,
 * so horizontally scrolling children keep it.
 */
package fi.lanrovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    public float downX;
    /**
     * Scaled for screen density by ViewConfiguration; horizontal moves larger than this stop
     * interception.
     */
    public int touchSlop;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop =  ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = MotionEvent.obtain(event).getX();
                break;

            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance is compared: with a slop of 16 px, a move from x 100 to
                // 120 (20 > 16) returns false, while a purely vertical drag still reaches the
                // refresh handling.
                if (Math.abs(event.getX() - downX) > touchSlop)
                    return false;

                // Haven't moved enough, let's delegate to super.
                break;
        }

        return super.onInterceptTouchEvent(event);
    }
}
