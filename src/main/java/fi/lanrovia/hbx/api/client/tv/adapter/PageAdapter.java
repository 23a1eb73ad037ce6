package fi.lanrovia.hbx.api.client.tv.adapter;

import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.PresenterSelector;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import fi.lanrovia.hbx.api.client.tv.model.Dummy;
import fi.lanrovia.hbx.api.client.tv.model.Page;

/**
 * Shows paged results as one list. Pages arrive through pageLoaded; a position whose page is not
 * held (never loaded, or dropped from the cache) shows a loading card and asks the delegate for
 * that page. While the last loaded page has a next link, one loading card follows the items, so
 * scrolling to the end requests the next page.
 */
public class PageAdapter extends ObjectAdapter {

    public interface Delegate {
        void loadPage(int number);
    }

    private final int cacheSize;
    private final int pageSize;
    private final int maxItems;
    private final Delegate delegate;
    private final Dummy loading;
    /**
     * Held pages in access order, least recently used first.
     */
    private final LinkedHashMap<Integer, Page> pages = new LinkedHashMap<>(16, 0.75f, true);
    private int itemCount = 0;
    private int lastPage = 0;
    private boolean hasMore = false;

    private PageAdapter(Builder builder) {
        super(builder.selector);
        cacheSize = Math.max(1, builder.cacheSize);
        pageSize = builder.pageSize;
        maxItems = builder.maxItems;
        delegate = builder.delegate;
        loading = new Dummy(builder.loadingText);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int size() {
        int size = itemCount + (hasMore ? 1 : 0);
        return maxItems > 0 ? Math.min(size, maxItems) : size;
    }

    @Override
    public Object get(int position) {
        int number = position >= itemCount ? lastPage + 1 : position / pageSize + 1;
        Page page = pages.get(number);
        int index = position - (number - 1) * pageSize;
        if (page != null && index < page.getElements().size()) {
            return page.getElements().get(index);
        }
        if (delegate != null) {
            delegate.loadPage(number);
        }
        return loading;
    }

    public void pageLoaded(Page page) {
        int oldSize = size();
        int number = page.getNumber();
        pages.put(number, page);
        Iterator<Map.Entry<Integer, Page>> it = pages.entrySet().iterator();
        while (pages.size() > cacheSize && it.hasNext()) {
            if (it.next().getKey() != number) {
                it.remove();
            }
        }
        int end = (number - 1) * pageSize + page.getElements().size();
        if (number >= lastPage) {
            lastPage = number;
            itemCount = end;
            hasMore = page.getNext() != null && !page.getElements().isEmpty();
        } else {
            itemCount = Math.max(itemCount, end);
        }
        int newSize = size();
        int start = Math.min((number - 1) * pageSize, oldSize);
        int changed = Math.min(oldSize, newSize) - start;
        if (changed > 0) {
            notifyItemRangeChanged(start, changed);
        }
        if (newSize > oldSize) {
            notifyItemRangeInserted(oldSize, newSize - oldSize);
        } else if (newSize < oldSize) {
            notifyItemRangeRemoved(newSize, oldSize - newSize);
        }
    }

    /**
     * Drops the held pages; the positions stay and load again when shown.
     */
    public void invalidate() {
        pages.clear();
        notifyChanged();
    }

    public void clear() {
        int oldSize = size();
        pages.clear();
        itemCount = 0;
        lastPage = 0;
        hasMore = false;
        if (oldSize > 0) {
            notifyItemRangeRemoved(0, oldSize);
        }
    }

    public static class Builder {
        private PresenterSelector selector;
        private int cacheSize = 3;
        private int pageSize = 20;
        private int maxItems = -1;
        private Delegate delegate;
        private String loadingText;

        public Builder selector(PresenterSelector selector) {
            this.selector = selector;
            return this;
        }

        public Builder cacheSize(int cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public Builder pageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        public Builder maxItems(int maxItems) {
            this.maxItems = maxItems;
            return this;
        }

        public Builder delegate(Delegate delegate) {
            this.delegate = delegate;
            return this;
        }

        public Builder loadingText(String loadingText) {
            this.loadingText = loadingText;
            return this;
        }

        public PageAdapter build() {
            return new PageAdapter(this);
        }
    }
}
