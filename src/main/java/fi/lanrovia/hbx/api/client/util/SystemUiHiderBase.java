package fi.lanrovia.hbx.api.client.util;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A base implementation of {@link fi.lanrovia.hbx.api.client.util.SystemUiHider}. Tracks the
 * visibility state and notifies the visibility listener.
 */
public class SystemUiHiderBase extends SystemUiHider {

    /**
     * Whether or not the system UI is currently visible. This is a cached value
     * from calls to {@link #hide()} and {@link #show()}.
     */
    public boolean mVisible = true;

    public int mShowFlags;

    public int mTestFlags;

    /**
     * Constructor not intended to be called by clients. Use
     * {@link fi.lanrovia.hbx.api.client.util.SystemUiHider#getInstance} to obtain
     * an instance.
     */
    public SystemUiHiderBase(AppCompatActivity activity, View anchorView, int flags) {
        super(activity, anchorView, flags);

    }

    /**
     * Registers the (no-op) system UI visibility listener on the anchor view.
     */
    public void setup() {
        // Must be called before visibility changes are reported; the listener it registers does
        // nothing.
        mAnchorView.setOnSystemUiVisibilityChangeListener(mSystemUiVisibilityChangeListener);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isVisible() {
        return mVisible;
    }

    /**
     * {@inheritDoc}
     */
    public void hide() {
        // The listener is called before mVisible changes, so isVisible() inside the callback still
        // returns the old state.
        mOnVisibilityChangeListener.onVisibilityChange(false);
        mVisible = false;
    }

    public void show() {
        // As in hide(), the listener runs before mVisible is updated.
        mOnVisibilityChangeListener.onVisibilityChange(true);
        mVisible = true;
    }

    public View.OnSystemUiVisibilityChangeListener mSystemUiVisibilityChangeListener =
            new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int vis) {
                    // Dummy.
                }
            };
}
