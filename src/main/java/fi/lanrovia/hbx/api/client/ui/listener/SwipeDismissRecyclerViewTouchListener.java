package fi.lanrovia.hbx.api.client.ui.listener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe-to-dismiss for the rows of a {@link RecyclerView}: a row dragged past half its width, or
 * flung sideways, slides out, collapses and is reported through {@link DismissCallbacks}.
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

    private final RecyclerView recyclerView;
    private final DismissCallbacks callbacks;
    private final int touchSlop;
    private final int minFlingSpeed;
    private final int maxFlingSpeed;
    private final long animationDuration;

    private View downView;
    private int downPosition = RecyclerView.NO_POSITION;
    private float downX, downY;
    private boolean swiping;
    private int swipeOffset;
    private VelocityTracker velocityTracker;

    public SwipeDismissRecyclerViewTouchListener(RecyclerView recyclerView, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(recyclerView.getContext());
        touchSlop = vc.getScaledTouchSlop();
        // Same fling threshold as SwipeDismissTouchListener: only fast flicks dismiss without a
        // half-width drag.
        minFlingSpeed = 16 * vc.getScaledMinimumFlingVelocity();
        maxFlingSpeed = vc.getScaledMaximumFlingVelocity();
        animationDuration = recyclerView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.recyclerView = recyclerView;
        this.callbacks = callbacks;
        recyclerView.addOnItemTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                View child = rv.findChildViewUnder(event.getX(), event.getY());
                int position = child == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION && callbacks.canDismiss(position)) {
                    downView = child;
                    downPosition = position;
                    downX = event.getRawX();
                    downY = event.getRawY();
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                // Taking the gesture over sends the row a cancel, so it does not also click.
                return move(event);
            case MotionEvent.ACTION_UP:
                up(event);
                return false;
            case MotionEvent.ACTION_CANCEL:
                settleBack();
                return false;
            default:
                return false;
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                move(event);
                break;
            case MotionEvent.ACTION_UP:
                up(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                settleBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /** Follows the finger once the gesture is a sideways swipe; true while swiping. */
    private boolean move(MotionEvent event) {
        if (velocityTracker == null) {
            return false;
        }
        velocityTracker.addMovement(event);
        float deltaX = event.getRawX() - downX;
        float deltaY = event.getRawY() - downY;
        if (!swiping && Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
            swiping = true;
            swipeOffset = deltaX > 0 ? touchSlop : -touchSlop;
            recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (swiping) {
            int width = Math.max(downView.getWidth(), 1);
            downView.setTranslationX(deltaX - swipeOffset);
            downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / width)));
        }
        return swiping;
    }

    /** Dismisses the row when dragged past half its width or flung the way it was dragged. */
    private void up(MotionEvent event) {
        if (velocityTracker == null) {
            return;
        }
        float deltaX = event.getRawX() - downX;
        velocityTracker.addMovement(event);
        velocityTracker.computeCurrentVelocity(1000);
        float velocityX = velocityTracker.getXVelocity();
        float velocityY = velocityTracker.getYVelocity();
        int width = Math.max(downView.getWidth(), 1);
        boolean dismiss = false;
        boolean dismissRight = false;
        if (swiping && Math.abs(deltaX) > width / 2) {
            dismiss = true;
            dismissRight = deltaX > 0;
        } else if (swiping && minFlingSpeed <= Math.abs(velocityX) && Math.abs(velocityX) <= maxFlingSpeed
                && Math.abs(velocityY) < Math.abs(velocityX)) {
            dismiss = (velocityX < 0) == (deltaX < 0);
            dismissRight = velocityX > 0;
        }
        if (dismiss) {
            final View view = downView;
            final int position = downPosition;
            view.animate()
                    .translationX(dismissRight ? width : -width)
                    .alpha(0)
                    .setDuration(animationDuration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            collapse(view, position);
                        }
                    });
            downView = null;
            reset();
        } else {
            settleBack();
        }
    }

    /** Shrinks the dismissed row to nothing, reports it, then restores the view for reuse. */
    private void collapse(final View view, final int position) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        final int originalHeight = view.getHeight();
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(animationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                view.setLayoutParams(lp);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.animate().setListener(null);
                callbacks.onDismiss(recyclerView, new int[] { position });
                view.setAlpha(1f);
                view.setTranslationX(0);
                lp.height = originalHeight;
                view.setLayoutParams(lp);
            }
        });
        animator.start();
    }

    private void settleBack() {
        if (downView != null && swiping) {
            downView.animate()
                    .translationX(0)
                    .alpha(1)
                    .setDuration(animationDuration)
                    .setListener(null);
        }
        reset();
    }

    private void reset() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        swiping = false;
        downX = 0;
        downY = 0;
    }
}
