/*
 * Joins several leanback ObjectAdapters into one flat list. The child list is copied once into an
 * immutable list, so the children and their order never change after construction. size adds up
 * the child sizes, and get walks the children, subtracting each size until the position falls
 * inside one. Each child gets an AdapterObserver that passes its changes on to this adapter's
 * observers. Before passing a change on, the observer shifts its positions by the child's offset,
 * which is recomputed from current sizes on every notification.
 */
package fi.lanrovia.hbx.api.client.tv.adapter;

import androidx.leanback.widget.ObjectAdapter;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;

/**
 * Presents several adapters one after another as a single adapter.
 */
public class CompositeAdapter extends ObjectAdapter {
    public final List adapters;

    public CompositeAdapter(Collection adapters) {
        this.adapters = ImmutableList.copyOf(adapters);
        // Observers are registered only after the adapters field is set, because each observer
        // reads it through getAdapterOffset when a change arrives.
        registerObservers();
    }

    public CompositeAdapter(ObjectAdapter... adapters) {
        this.adapters = ImmutableList.copyOf(adapters);
        registerObservers();
    }

    public class AdapterObserver extends DataObserver {
        public ObjectAdapter adapter;

        public AdapterObserver(ObjectAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onChanged() {
            notifyChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Child-local positions become global positions. With child sizes 3 and 4, a change at
            // position 1 of the second child is reported at 3 + 1 = 4.
            notifyItemRangeChanged(getAdapterOffset(CompositeAdapter.this, adapter) + positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // Only earlier children count toward the offset, so the inserted child's own new size
            // does not shift the reported start.
            notifyItemRangeInserted(getAdapterOffset(CompositeAdapter.this, adapter) + positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(getAdapterOffset(CompositeAdapter.this, adapter) + positionStart, itemCount);
        }
    }

    public final void registerObservers() {
        for (Object object : adapters) {
            ObjectAdapter adapter = (ObjectAdapter) object;
            AdapterObserver observer = new AdapterObserver(adapter);
            adapter.registerObserver(observer);
        }
    }

    /**
     * Returns the position of the first item of the given adapter, or -1 if it is not part of this adapter.
     */
    public static int getAdapterOffset(CompositeAdapter compositeAdapter, ObjectAdapter adapter) {
        // Children are matched by identity. The offset is the sum of the sizes of all children
        // before the match.
        int offset = 0;

        for (Object object : compositeAdapter.adapters) {
            ObjectAdapter a = (ObjectAdapter) object;
            if (a == adapter) {
                return offset;
            }

            offset += a.size();
        }

        return -1;
    }

    @Override
    public Object get(int position) {
        for (Object adapter : adapters) {
            ObjectAdapter a = (ObjectAdapter) adapter;
            // With child sizes 2 and 5, position 4 skips the first child (4 >= 2, so position
            // becomes 2) and returns the second child's item 2.
            if (position >= a.size()) {
                position -= a.size();
            } else {
                return a.get(position);
            }
        }
        // Reached only when the position is at or beyond the combined size.
        return null;
    }

    @Override
    public int size() {
        int size = 0;
        for (Object adapter : adapters) {
            ObjectAdapter a = (ObjectAdapter) adapter;
            size += a.size();
        }
        return size;
    }
}
