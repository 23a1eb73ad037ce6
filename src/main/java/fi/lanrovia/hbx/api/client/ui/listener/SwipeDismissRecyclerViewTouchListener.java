package fi.lanrovia.hbx.api.client.ui.listener;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe-to-dismiss for the rows of a {@link RecyclerView}: each gesture is handed to a
 * {@link SwipeDismissTouchListener} for the row it starts on, with the row's adapter position as
 * its token, and a dismissed row is reported through {@link DismissCallbacks}.
 *
 * <p>
 * Rows with click listeners take the touches before the list's own touch listener sees them, so
 * the constructor hooks into the list as an item touch listener, which sees every touch first and
 * takes the gesture over once it becomes a sideways swipe. {@link #onTouch} is there for callers
 * that also set this object as the list's touch listener; it has nothing left to do.
 */
public class SwipeDismissRecyclerViewTouchListener implements View.OnTouchListener, RecyclerView.OnItemTouchListener {

    /**
     * Callbacks deciding whether the row at a position may be swiped away and notified once it
     * has been.
     */
    public interface DismissCallbacks {
        boolean canDismiss(int position);

        /**
         * @param reverseSortedPositions the dismissed adapter positions, highest first
         */
        void onDismiss(RecyclerView recyclerView, int[] reverseSortedPositions);
    }

    private final SwipeDismissTouchListener.DismissCallbacks rowCallbacks;
    private SwipeDismissTouchListener rowListener;

    public SwipeDismissRecyclerViewTouchListener(final RecyclerView recyclerView, final DismissCallbacks callbacks) {
        rowCallbacks = new SwipeDismissTouchListener.DismissCallbacks() {
            @Override
            public boolean canDismiss(Object token) {
                return callbacks.canDismiss((Integer) token);
            }

            @Override
            public void onDismiss(View swipedView, Object token) {
                callbacks.onDismiss(recyclerView, new int[] { (Integer) token });
            }
        };
        recyclerView.addOnItemTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View child = rv.findChildViewUnder(event.getX(), event.getY());
            int position = child == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(child);
            rowListener = position == RecyclerView.NO_POSITION ? null
                    : new SwipeDismissTouchListener(child, position, rowCallbacks);
        }
        // Taking the gesture over sends the row a cancel, so it does not also click.
        return forward(event);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent event) {
        forward(event);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /** Passes a copy to the row's listener, which moves the event; true while swiping. */
    private boolean forward(MotionEvent event) {
        if (rowListener == null || rowListener.swipeView == null) {
            return false;
        }
        MotionEvent copy = MotionEvent.obtain(event);
        boolean swiping = rowListener.onTouch(rowListener.swipeView, copy);
        copy.recycle();
        return swiping;
    }
}
