/*
 * Adapts the Android view click callback to a shared Listener. Each instance passes its fixed
 * integer id along with the clicked view, so one listener can tell many click sources apart.
 */
package fi.lanrovia.hbx.api.client.generated.callback;

public final class OnClickListener implements android.view.View.OnClickListener {
    public final Listener mListener;
    public final int mCallbackId;

    public OnClickListener(Listener listener, int callbackId) {
        mListener = listener;
        mCallbackId = callbackId;
    }

    @Override
    public void onClick(android.view.View view) {
        // The id is fixed at construction, so the same listener can serve any number of these
        // adapters.
        mListener._internalCallbackOnClick(mCallbackId, view);
    }

    public interface Listener {
        void _internalCallbackOnClick(int sourceId, android.view.View view);
    }
}
