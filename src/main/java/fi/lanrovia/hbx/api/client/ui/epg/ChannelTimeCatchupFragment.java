/*
 * Fragment that inflates a layout resource id passed in its arguments and keeps the inflated view
 * for reuse. newInstance stores the id under "item_layout", and onCreate reads it back and throws
 * if no arguments were set, so the fragment must be built through newInstance before it is
 * attached.
 */
package fi.lanrovia.hbx.api.client.ui.epg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment;

public class ChannelTimeCatchupFragment extends DataAccessFragment {

	public View contentView;
    public int layoutResId;


    public static ChannelTimeCatchupFragment newInstance(int layoutId) {
        ChannelTimeCatchupFragment f = new ChannelTimeCatchupFragment();
        Bundle b = new Bundle();
        b.putInt("item_layout", layoutId);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            layoutResId = args.getInt("item_layout");
        } else {
            throw new IllegalStateException("Fragment needs to be initialized through the newInstance method");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is created once and reused afterwards.
        if (contentView != null) {
            return contentView;
        }

        // Inflated with a null root, so the layout parameters declared on the XML root are not
        // applied against any container here.
        contentView = inflater.inflate(layoutResId, null, false);

        return contentView;
    }
}
