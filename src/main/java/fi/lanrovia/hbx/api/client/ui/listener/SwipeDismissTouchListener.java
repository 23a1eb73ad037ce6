package fi.lanrovia.hbx.api.client.ui.listener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A {@link View.OnTouchListener} that allows you to dismiss the view it is
 * touching by swiping it to the left or to the right.
 *
 * <p>
 * To use this class, set an instance of it as the {@link View.OnTouchListener}
 * for the view you want swiped. The {@link DismissCallbacks} decide whether a swipe
 * may start and are notified when the view has been dismissed.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {
	// Cached ViewConfiguration and system-wide constant values
    public int touchSlop;
    public int minFlingSpeed;
    public int maxFlingSpeed;

	public long animationDuration;
  	// Fixed properties
    public View swipeView;
    public Object dismissToken;
    public DismissCallbacks dismissCallbacks;
    public int viewWidth = 1; // 1 and not 0 to prevent dividing by zero

	// Transient properties
	public boolean swiping;
	public int swipeOffset;
    public float downX, translationDeltaX, downY;
    public VelocityTracker velocityTracker;

    
    /**
     * Callbacks deciding whether the swiped {@link View} may be dismissed and
     * notified when it has been dismissed.
     */
    public interface DismissCallbacks {
        /**
         * Called to determine whether the item of the given token can be dismissed.
         */
        boolean canDismiss(Object token);

        /**
         * Called when the item of the given token has been dismissed.
         * 
         * @param swipedView The swipe view that was dismissed.
         * @param dismissToken The token of the item that was dismissed.
         */
        void onDismiss(View swipedView, Object dismissToken);
    }


    /**
     * Constructs a new swipe-to-dismiss touch listener for the given <var>swipeView</var>.
     * 
     * @param swipeView The {@link View} to make dismissable.
     * @param dismissToken The token for the swipe to be dismissed later.
     * @param callbacks The callback to trigger when the <var>swipeView</var> has been dismissed.
     */
    public SwipeDismissTouchListener(View swipeView, Object dismissToken, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(swipeView.getContext());
        touchSlop = vc.getScaledTouchSlop();
        // The fling threshold is 16 times the platform minimum, so only fast flicks dismiss
        // without a half-width drag. For example, a scaled minimum of 50 px/s gives 800 px/s.
        minFlingSpeed = 16 * vc.getScaledMinimumFlingVelocity();
        maxFlingSpeed = vc.getScaledMaximumFlingVelocity();
        animationDuration = swipeView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.swipeView = swipeView;
        this.dismissToken = dismissToken;
        this.dismissCallbacks = callbacks;
    }
    

    @Override
	public boolean onTouch(View view, MotionEvent event) {
        // offset because the view is translated during swipe
        event.offsetLocation(translationDeltaX, 0);
        // The width is read lazily because it is 0 before layout. Any value under 2 is read again
        // on the next touch.
        if (viewWidth < 2) {
            viewWidth = swipeView.getWidth();
        }
        
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN: {
            downX = event.getRawX();
            downY = event.getRawY();
        	// Check with the listener to see if the user is allowed to dismiss the content.
        	// In case true => register the touch as a start of swipe.
            if (dismissCallbacks.canDismiss(dismissToken)) {
                // A tracker exists only while a dismissable gesture is being followed. The cancel,
                // up and move branches treat null as "ignore this gesture".
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
            }
            // Returning false lets the view's own onTouchEvent handle the down too, so clicks and
            // presses keep working until a swipe is detected.
            return false;
        }

        case MotionEvent.ACTION_CANCEL: {
        	// A cancelled gesture moves the view back into its original position.
            if (velocityTracker == null) {
                break;
            }

            swipeView.animate()
                    .translationX(0)
                    .alpha(1)
                    .setDuration(animationDuration)
                    .setListener(null);
            // Every tracked gesture ends by recycling the tracker and clearing all transient
            // state, so the next down starts from zero.
            velocityTracker.recycle();
            velocityTracker = null;
            translationDeltaX = 0;
            downX = 0;
            downY = 0;
            swiping = false;
            break;
        }

        case MotionEvent.ACTION_UP: {
        	// Were we tracking gestures.
        	// I.e. touch has moved from original position, swipe has been considered,
        	// user has lifted finger from the view.
        	if (velocityTracker == null) {
                break;
            }

            // Compute the velocity (speed) of given finger.
            float finalDeltaX = event.getRawX() - downX;
            velocityTracker.addMovement(event);
            // A unit of 1000 gives pixels per second, the same unit as the fling limits taken from
            // ViewConfiguration.
            velocityTracker.computeCurrentVelocity(1000);
            float velocityX = velocityTracker.getXVelocity();
            float velocityY = velocityTracker.getYVelocity();
            
            // Determine if the view should be dismissed or just moved back in position-
            // => was the swipe started?, and 
            // => distance from the original display touch position in relation to the size of view is
            //    more than half of the total distance => total size of view.
            boolean dismiss = false;
            boolean dismissRight = false;
            // A drag past half the width dismisses regardless of speed. With integer division, a
            // viewWidth of 600 needs more than 300 px.
            if (Math.abs(finalDeltaX) > viewWidth / 2 && swiping) {
                dismiss = true;
                dismissRight = finalDeltaX > 0;
            }
            // Velocity is measure of total distance / total time => complementing condition examination with
            // calculated velocity components against configured edge values.
            else if (minFlingSpeed <= Math.abs(velocityX) && Math.abs(velocityX) <= maxFlingSpeed
            		 && Math.abs(velocityY) < Math.abs(velocityX)
            		 && Math.abs(velocityY) < Math.abs(velocityX) && swiping) {
                // dismiss only if flinging in the same direction as dragging
                dismiss = (velocityX < 0) == (finalDeltaX < 0);
                // The direction follows the fling velocity. If the fling opposes the drag, dismiss
                // stays false and this value is unused.
                dismissRight = velocityTracker.getXVelocity() > 0;
            }
            
            // Start the animations used dependent on what we previous calculated.
            if (dismiss) {
            	// Dismiss the view to the right or left side.
                swipeView.animate()
                .translationX(dismissRight ? viewWidth : -viewWidth)
                .alpha(0)
                .setDuration(animationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Collapse the height of the swiped view.
                        final ViewGroup.LayoutParams lp = swipeView.getLayoutParams();
                        // The height is captured before collapsing so it can be restored after
                        // onDismiss, leaving the view full size again.
                        final int originalHeight = swipeView.getHeight();

                        // The collapse uses the same duration as the slide-out.
                        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(animationDuration);

                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                            	// Notify the listener that the swipe view content has been dismissed.
                                dismissCallbacks.onDismiss(swipeView, dismissToken);
                            	
                                // Reset view presentation
                            	swipeView.setAlpha(1f);
                            	swipeView.setTranslationX(0);
                            	lp.height = originalHeight;
                            	swipeView.setLayoutParams(lp);
                            	// After a dismiss this listener holds no view, so it must not
                            	// receive further touches.
                            	swipeView = null;
                            }
                        });

                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                // ofInt yields Integer values, so the cast matches the animator
                                // type.
                                lp.height = (Integer) valueAnimator.getAnimatedValue();
                                swipeView.setLayoutParams(lp);
                            }
                        });

                        animator.start();
                    }
                });
            }
            else if (swiping){
            	// settle swipe view back into absolute center
                swipeView.animate()
                .translationX(0)
                .alpha(1)
                .setDuration(animationDuration)
                .setListener(null);
            }
            // The reset runs whether the view was dismissed, settled back or never swiped.
            velocityTracker.recycle();
            velocityTracker = null;
            translationDeltaX = 0;
            downX = 0;
            downY = 0;
            swiping = false;
            break;
        }

        case MotionEvent.ACTION_MOVE: {
            if (velocityTracker == null) {
                break;
            }
            
            velocityTracker.addMovement(event);
            float finalDeltaX = event.getRawX() - downX;
            float finalDeltaY = event.getRawY() - downY;
            
            // A swipe starts once horizontal travel exceeds the touch slop and vertical travel
            // stays under half of it. For example, with a slop of 16 and dx 40, dy must be under
            // 20.
            if (Math.abs(finalDeltaX) > touchSlop && Math.abs(finalDeltaY) < Math.abs(finalDeltaX) / 2) {
            	// Original touch position has moved enough to be considered as swipe.
            	swiping = true;
            	// direction change offset
            	swipeOffset = finalDeltaX > 0 ? touchSlop : -touchSlop;
            	
            	// Disallow parent to intercept touch events.
                swipeView.getParent().requestDisallowInterceptTouchEvent(true);

                // Cancel original listener
                MotionEvent cancelEvent = MotionEvent.obtain(event);
                // The cancel copy stops the view's own press and long-press handling once the
                // swipe takes over. The pointer index bits are kept in the action.
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                        (event.getActionIndex()
                        << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                swipeView.onTouchEvent(cancelEvent);
                // The copy came from MotionEvent.obtain, so it is returned to the pool here.
                cancelEvent.recycle();
            }
            
            // Subtracting the slop offset starts the translation at 0 instead of jumping by the
            // slop. Alpha reaches 0 at half the width, so a width of 600 and dx 150 give 0.5.
            if (swiping) {
            	// Move and alter transparency of the items as long as finger is dragging.
            	translationDeltaX = finalDeltaX;
                // Move with finger
                swipeView.setTranslationX(finalDeltaX - swipeOffset);
                // Coefficient 2 to make item display transparent faster than move
                swipeView.setAlpha(Math.max(0f, Math.min(1f,1f - 2f * Math.abs(finalDeltaX) / viewWidth)));
                // Moves are consumed only while swiping. Before that, the view and its parent
                // still see them.
                return true;
            }
            break;
        }
        }
        return false;
    }
}
