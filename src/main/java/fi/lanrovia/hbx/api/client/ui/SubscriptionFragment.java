/*
 * Lists subscriptions in a vertical RecyclerView filled by a background HAL content task. onCreate
 * prepares the image fetcher, and onCreateView builds the list. init starts the task with the
 * service URL and two resource paths. When the task reports back under the id
 * async_task_media_base, the SubscriptionRVAdapter it built is attached to the list, with this
 * fragment as its click listener.
 */
package fi.lanrovia.hbx.api.client.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.displaybitmaps.util.ImageFetcher;
import com.theoryinpractise.halbuilder.api.ReadableRepresentation;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.client.util.HttpClientHelper;
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper;
import fi.lanrovia.hbx.api.hal.data.adapters.SubscriptionRVAdapter;
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector;
import fi.lanrovia.hbx.api.hal.datastructures.Subscription;
import fi.lanrovia.hbx.api.hal.tasks.RRAsyncHALContentTask;
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter;
import fi.lanrovia.hbx.api.hal.transform.HalResourceTransformFactory;
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment;

public class SubscriptionFragment extends DataAccessFragment implements View.OnClickListener {
    public int imageHeight;
    public ImageFetcher imageFetcher;

    // GUI
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;

    // Data
    public SubscriptionRVAdapter adapter;

    /**
     * @return A new instance of fragment SubscriptionFragment.
     */
    public static SubscriptionFragment newInstance() {
        // Takes no parameters; the empty arguments bundle exists only so setArguments has a value.
        SubscriptionFragment fragment = new SubscriptionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public SubscriptionFragment() {
        // Required empty public constructor
    }

    public void getMediaData() {
        // Given the adapter class, the item layout and the list transform for Subscription, the
        // task builds the adapter. The id async_task_media_base is what onAsyncHALContentTaskDone
        // checks before taking that adapter.
        RRAsyncHALContentTask task = new RRAsyncHALContentTask(
                SubscriptionRVAdapter.class,
                this,
                new MediaLayoutSelector(android.R.layout.simple_list_item_multiple_choice),
                new HalResourceTransformFactory(getActivity()).getListTransformForClass(Subscription.class),
                R.id.async_task_media_base);

        // imageFetcher is created in onCreate, so this depends on onCreate having run before init.
        task.setImageFetcher(imageFetcher);

        // The task runs on the shared thread pool, so it does not wait behind other AsyncTasks
        // using the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new String[]{
                        HttpClientHelper.getServiceUrl(getActivity()),
                        getString(R.string.hal_subscriptions),
                        getString(R.string.hal_favorite_schedule_subscriptions)
                });
    }

    @Override
    public void init() {
        getMediaData();
    }

    @Override
    public boolean onAsyncHALContentTaskDone(int taskId, ReadableRepresentationAdapter contentAdapter, ReadableRepresentation data) {
        super.onAsyncHALContentTaskDone(taskId, contentAdapter, data);

        if (taskId == R.id.async_task_media_base) {
            // The cast holds because SubscriptionRVAdapter.class was the adapter class given to
            // this task.
            adapter = (SubscriptionRVAdapter) contentAdapter;
            adapter.setOnClickListener(this);
            recyclerView.setAdapter(adapter);
        }

        return false;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageHeight = getResources().getDimensionPixelSize(R.dimen.channel_image_height);
        // The fetcher is sized from the channel_image_height dimension, in pixels.
        imageFetcher = ImageFetcherHelper.INSTANCE.getImageFetcher(getActivity(), 0, imageHeight);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_rv_subscription_list, container, false);
        recyclerView = view.findViewById(R.id.subscription_list);
        // The override makes the layout manager report auto-measure as enabled, so the list
        // measures itself from its items.
        layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // On the first creation the adapter is still null and arrives with the task result. A
        // recreated view gets back the adapter already loaded.
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows when coming back to the screen, in case their data changed while it was
        // hidden.
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }
}
