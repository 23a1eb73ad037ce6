/*
 * Adds a pluggable selection step to a Leanback Presenter. On each bind it asks the
 * SelectionProvider whether the item is selected, then hands the view holder, the item and that
 * answer to the SelectionReceiver. The two callbacks sit in fields that can be swapped at any
 * time, and a swap takes effect from the next bind. Subclasses still supply view creation and
 * unbinding.
 */
package fi.lanrovia.hbx.api.client.tv.presenter;

import androidx.annotation.NonNull;
import androidx.leanback.widget.Presenter;

public abstract class AbstractSelectionPresenter extends Presenter {

    /* An interface that will ask from client if the given item is selected or not? */
    public interface SelectionProvider {

        boolean isSelected(Object item);

    }

    /* An interface to handle the selection event for the given ViewHolder. */
    public interface SelectionReceiver {

        void onSelectViewHolder(ViewHolder viewHolder, Object item, boolean selected);

    }

    /* Just to help the client, we have default values. */
    public static final SelectionProvider DEFAULT_SELECTION_PROVIDER = new SelectionProvider() {
        // Default answer: every item is unselected.
        @Override
        public boolean isSelected(Object item) {
            return false;
        }
    };

    public static final SelectionReceiver DEFAULT_SELECTION_RECEIVER = new SelectionReceiver() {
        // The default receiver ignores every selection event.
        @Override
        public void onSelectViewHolder(ViewHolder viewHolder, Object item, boolean selected) {

        }
    };

    public SelectionProvider selectionProvider;
    public SelectionReceiver selectionReceiver;

    /**
     * Falls back to the two defaults, so binding works but marks nothing as selected.
     */
    public AbstractSelectionPresenter() {
        this(DEFAULT_SELECTION_PROVIDER, DEFAULT_SELECTION_RECEIVER);
    }

    public AbstractSelectionPresenter(@NonNull SelectionProvider selectionProvider,
                                      @NonNull SelectionReceiver selectionReceiver) {
        this.selectionProvider = selectionProvider;
        this.selectionReceiver = selectionReceiver;
    }

    public SelectionProvider getSelectionProvider() {
        return selectionProvider;
    }

    public SelectionReceiver getSelectionReceiver() {
        return selectionReceiver;
    }

    /**
     * Subclasses that override this must call super to keep the selection callback.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        this.selectionReceiver.onSelectViewHolder(viewHolder, item,
                this.selectionProvider.isSelected(item));
    }

    /**
     * Annotated non-null but not checked; a null here would make the next bind throw
     * NullPointerException.
     */
    public void setSelectionProvider(@NonNull SelectionProvider selectionProvider) {
        this.selectionProvider = selectionProvider;
    }

    public void setSelectionReceiver(@NonNull  SelectionReceiver selectionReceiver) {
        this.selectionReceiver = selectionReceiver;
    }
}
