/*
 * Base for on-screen info bars that refresh every 500 ms while the fragment is started, calling
 * the subclass's update through a handler, and that load channel logos at a requested width.
 */
package fi.lanrovia.hbx.api.client.tv.view.playback.osd;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public abstract class AbstractInfoBarFragment extends AbstractOSDFragment {
    public static final String TAG = AbstractInfoBarFragment.class.getSimpleName();

    public Handler handler2;
    public Runnable updateRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler2 = new Handler();
    }

    @Override
    public void onStart() {
        super.onStart();
        setPeriodicUpdates(true);
    }

    @Override
    public void onStop() {
        setPeriodicUpdates(false);
        super.onStop();
    }

    public abstract void update();

    public void setLogo(String url, ImageView view, int width) {
        if (url == null) {
            view.setImageDrawable(null);
            return;
        }

        try {
            // The width is sent as a query parameter, so logo.png with width 120 becomes
            // logo.png?width=120; a null URL or any failure clears the image.
            Uri logoUri = Uri.parse(url).buildUpon().appendQueryParameter("width", String.valueOf(width)).build();

            Glide.with(getActivity())
                    .load(logoUri.toString())
                    .fitCenter()
                    .into(view);
        } catch (Exception e) {
            Log.w(TAG, "Failed to set channel logo.", e);
            view.setImageDrawable(null);
        }
    }

    /**
     * Turning updates on is ignored while a runnable already exists, so repeated calls do not
     * stack loops; the runnable calls update and then reposts itself after 500 ms. Turning them
     * off removes the runnable and clears the field, so the next start builds a fresh one.
     */
    public final void setPeriodicUpdates(boolean periodic) {
        if (periodic) {
            if (updateRunnable == null) {
                updateRunnable = new Runnable() {
                    @Override
                    public void run() {
                        update();

                        handler2.postDelayed(this, 500);
                    }
                };

                handler2.postDelayed(updateRunnable, 500);
            }
        } else {
            if (handler2 != null && updateRunnable != null) {
                handler2.removeCallbacks(updateRunnable);
                updateRunnable = null;
            }
        }
    }
}
