package fi.lanrovia.hbx.api.client.util;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A utility class that helps with showing and hiding system UI such as the
 * status bar and navigation/system bar.
 *
 * <p>
 * To hide the system UI, call {@link #hide()}. To show the system UI, call
 * {@link #show()}. To conditionally show or hide the system UI, call
 * {@link #toggle()}.
 *
 * @see View#setSystemUiVisibility(int)
 */
public abstract class SystemUiHider {

    /**
     * When creating the instance of SystemUiHider, set this flag if container is allowed to be layouted into the screen.
     */
    public static final int FLAG_LAYOUT_IN_SCREEN_OLDER_DEVICES = 0x1;

    /**
     * When creating the instance of SystemUiHider, set this flag if the system status bar
     * should be hidden if possible.
     */
    public static final int FLAG_FULLSCREEN = 0x2;

    /**
     * When creating the instance of SystemUiHider, set this flag if the system navigation bar
     * should be hidden if possible.
     */
    public static final int FLAG_HIDE_NAVIGATION = FLAG_FULLSCREEN | 0x4;


    /**
     * The context.
     */
    public AppCompatActivity mActivity;

    /**
     * The view on which {@link View#setSystemUiVisibility(int)} is called.
     */
    public View mAnchorView;

    /**
     * The flags given at construction.
     */
    public int mFlags;

    /**
     * The current visibility callback.
     */
    public OnVisibilityChangeListener mOnVisibilityChangeListener = sDummyListener;

    /**
     * Keeps the activity, anchor view and flags that subclasses act on.
     */
    public SystemUiHider(AppCompatActivity activity, View anchorView, int flags) {
        mActivity = activity;
        mAnchorView = anchorView;
        mFlags = flags;
    }

    /**
     * Sets up the system UI hider.
     * Should be called from the activity's onCreate.
     */
    public abstract void setup();

    /**
     * Returns whether or not the system UI is visible.
     */
    public abstract boolean isVisible();

    /**
     * Hides the system bars.
     */
    public abstract void hide();

    /**
     * Shows the system bars.
     */
    public abstract void show();

    /**
     * Toggle the visibility of the system bars.
     */
    public void toggle() {
        // Shows or hides based on the visibility reported by isVisible.
        if (isVisible()) {
            hide();
        }
        else {
            show();
        }
    }

    /**
     * Registers a callback, to be triggered when the system UI visibility
     * changes.
     */
    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        // A null listener is swapped for the no-op one, so callers of mOnVisibilityChangeListener
        // never need a null check.
        mOnVisibilityChangeListener = listener == null ? sDummyListener : listener;
    }

    /**
     * A dummy no-op callback for use when there is no other listener set.
     */
    public static OnVisibilityChangeListener sDummyListener = new OnVisibilityChangeListener() {
        public void onVisibilityChange(boolean visible) {
        }
    };

    /**
     * A callback interface invoked when the visibility of the system UI
     * changes.
     */
    public interface OnVisibilityChangeListener {
        void onVisibilityChange(boolean visible);
    }

    /**
     * Creates a SystemUiHider instance.
     *
     * @param activity The activity whose window's system UI should be
     * controlled by this class.
     * @param anchorView The view on which
     * {@link View#setSystemUiVisibility(int)} will be called.
     * @param flags Combination of the FLAG_ constants of this class.
     */
    public static SystemUiHider getInstance(AppCompatActivity activity, View anchorView, int flags) {
        // Always returns the KitKat implementation, whatever flags are passed.
        return new SystemUiHiderKitKat(activity, anchorView, flags);
    }
}
