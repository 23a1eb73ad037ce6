/*
 * Instances are built through Builder. The builder collects class-to-listener pairs and copies
 * them into an immutable map. On each click, the item's exact runtime class is looked up in that
 * map.
 */
package fi.lanrovia.hbx.api.client.tv.listener;

import android.util.Log;

import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Dispatches item clicks to the listener registered for the clicked item's class.
 */
public class ClickListenerSelector implements OnItemViewClickedListener {
    public final ImmutableMap listeners;

    private ClickListenerSelector(Map listeners) {
        // Copying makes the selector independent of later addListener calls on the same builder.
        this.listeners = ImmutableMap.copyOf(Preconditions.checkNotNull(listeners));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                              RowPresenter.ViewHolder rowViewHolder, Row row) {
        // The lookup uses the exact class only, so an item whose class is a subclass of a
        // registered class finds no listener.
        ClickListener clickListener = (ClickListener) listeners.get(item.getClass());
        if (clickListener != null) {
            clickListener.onClick(item, itemViewHolder);
        } else {
            // An unmatched click is logged as a warning and otherwise dropped.
            Log.w("ClickListenerSelector", "No listener registered for class " + item.getClass().getSimpleName());
        }
    }

    public static class Builder {
        public Map listeners = new HashMap(5);

        private Builder() {
            // NOOP
        }

        public Builder addListener(Class type, ClickListener listener) {
            Preconditions.checkNotNull(type);
            Preconditions.checkNotNull(listener);

            // Adding the same class twice replaces the earlier listener.
            this.listeners.put(type, listener);
            return this;
        }

        public ClickListenerSelector build() {
            return new ClickListenerSelector(listeners);
        }
    }
}
