/*
 * Base class for click listeners that act from a fragment. The constructor rejects a null fragment
 * with a NullPointerException.
 */
package fi.lanrovia.hbx.api.client.tv.listener;

import androidx.fragment.app.Fragment;

import com.google.common.base.Preconditions;

public abstract class AbstractClickListener implements ClickListener {
    public final Fragment fragment;

    public AbstractClickListener(Fragment fragment) {
        this.fragment = Preconditions.checkNotNull(fragment);
    }

    public Fragment getFragment() {
        return fragment;
    }
}
