/*
 * Shows a scrolling list of media items and media buckets loaded as HAL resources from baseUrl,
 * optionally narrowed by a MediaQueryFilter. onStart either reattaches a kept adapter or starts a
 * type-5 load, and doSearchQuery starts a type-2 load; both end in onAsyncHALContentTaskDone. That
 * callback installs the first adapter with endless scrolling, then refreshes the same adapter as
 * later pages arrive. VOD item clicks open MovieDetailActivity, bucket clicks go to the
 * CollectionOnClickListener, and a result with exactly one item is opened at once. The arguments
 * bundle must hold the layout and base URL, and onCreateView must run before doSearchQuery because
 * it creates the RecyclerView.
 */
package fi.lanrovia.hbx.api.client.ui.vod;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.displaybitmaps.util.ImageFetcher;
import com.theoryinpractise.halbuilder.api.Link;
import com.theoryinpractise.halbuilder.api.ReadableRepresentation;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.client.datasource.SearchableRRFragment;
import fi.lanrovia.hbx.api.client.ui.details.MovieDetailActivity;
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper;
import fi.lanrovia.hbx.api.client.util.SpaceDecoration;
import fi.lanrovia.hbx.api.hal.data.StringService;
import fi.lanrovia.hbx.api.hal.data.adapters.RRRecyclerViewAdapter;
import fi.lanrovia.hbx.api.hal.data.adapters.VodMediaRVAdapter;
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector;
import fi.lanrovia.hbx.api.hal.data.filter.GroupingTerm;
import fi.lanrovia.hbx.api.hal.data.filter.Logic;
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter;
import fi.lanrovia.hbx.api.hal.data.filter.SearchTerm;
import fi.lanrovia.hbx.api.hal.datastructures.HalResource;
import fi.lanrovia.hbx.api.hal.datastructures.Media;
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket;
import fi.lanrovia.hbx.api.hal.datastructures.MediaCategory;
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia;
import fi.lanrovia.hbx.api.hal.tasks.RRAsyncHALContentTask;
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter;
import fi.lanrovia.hbx.api.hal.transform.BucketListTransform;
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment;
import fi.lanrovia.hbx.api.hal.ui.EndlessScrollListener;

import java.util.Map;

public class MediaGroupGridFragment extends DataAccessFragment implements RRRecyclerViewAdapter.OnItemClickListener, SearchableRRFragment {
    public static final String TAG = MediaGroupGridFragment.class.getSimpleName();

    public RecyclerView recyclerView;
    /**
     * Last RecyclerView width seen by the layout listener, so the column count is recomputed only
     * when the width changes.
     */
    public int lastWidth = 0;
    /**
     * Counts page responses appended to the installed adapter; the first response is not counted,
     * and at 20 the scroll listeners are removed.
     */
    public int pageCount = 0;
    public RecyclerView.LayoutManager layoutManager;
    public VodMediaRVAdapter adapter;
    public EndlessScrollListener scrollListener;
    /**
     * Task started by onStart; it is also handed to the EndlessScrollListener that requests
     * further pages.
     */
    public RRAsyncHALContentTask loadTask = null;

    public int thumbnailWidth, thumbnailHeight;
    public ImageFetcher imageFetcher;
    public String baseUrl;

    /**
     * Filled once from the "query" value of the first handled response and never replaced
     * afterwards.
     */
    public Map query;

    public TextView emptyView;
    public MediaQueryFilter searchFilter;
    /**
     * Null until the first type-2 or type-5 response arrives, then refreshed from every such
     * response.
     */
    public Link queryLink;

    public interface CollectionOnClickListener {
        void onCollectionClick(MediaBucket bucket, boolean fabVisibility);
    }
    /**
     * Optional; when it is null, bucket clicks do nothing and categories are handled like other
     * media.
     */
    public CollectionOnClickListener collectionClickListener;

    public static MediaGroupGridFragment newInstance(int layout, @NonNull String baseUrl) {
        MediaGroupGridFragment fragment = new MediaGroupGridFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_layout", layout);
        bundle.putString("fragment_base_url", baseUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The filter is set on a field, and its JSON kept in the bundle for a fragment the system
     * recreates from its arguments.
     */
    public static MediaGroupGridFragment newInstance(int layout, @NonNull String baseUrl, MediaQueryFilter filter) {
        MediaGroupGridFragment fragment = new MediaGroupGridFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_layout", layout);
        bundle.putString("fragment_base_url", baseUrl);
        // A null filter stores no string, so onCreate leaves searchFilter as it is.
        bundle.putString("fragment_filter", filter != null ? filter.toString() : null);
        fragment.setMediaSearchFilter(filter);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public MediaQueryFilter getFilter() {
        return this.searchFilter;
    }

    @Override
    public Link getQueryLink() {
        return this.queryLink;
    }

    /**
     * Requires onCreateView to have run, since recyclerView is used directly.
     */
    public void doSearchQuery(MediaQueryFilter filter, String query) {
        MediaLayoutSelector selector = new MediaLayoutSelector()
                .addClassView(VodMedia.class, R.layout.media_list_item)
                .addClassView(MediaBucket.class, R.layout.media_list_item);

        // The last argument, 2, is the request type that onAsyncHALContentTaskDone receives for
        // this search.
        RRAsyncHALContentTask task = new RRAsyncHALContentTask(VodMediaRVAdapter.class, this, selector, new BucketListTransform(getActivity()), 2);
        task.setImageFetcher(imageFetcher);
        // The filter built from the given one gets a SHOULD term for the query text and then
        // series grouping.
        MediaQueryFilter defaultFilter = new MediaQueryFilter(filter)
                .addTerm(SearchTerm.of(query), Logic.SHOULD);
        defaultFilter.addTerm(GroupingTerm.SERIES);

        task.setFilter(defaultFilter);

        // Restarts the 20-page limit for the new result set.
        pageCount = 0;

        // Reload data - clear all listeners first
        recyclerView.clearOnScrollListeners();
        scrollListener = null;
        recyclerView.setAdapter(null);
        // With adapter null, the first response of the new task takes the install branch in
        // onAsyncHALContentTaskDone rather than the append branch.
        adapter = null;

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, baseUrl);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Returning to a started fragment reuses the loaded adapter without a new request, so a
        // filter set later has no effect here.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
        else if (searchFilter != null) {
            // Request type 5; rows default to category_item unless the resource is a MediaBucket
            // or VodMedia.
            loadTask = new RRAsyncHALContentTask(VodMediaRVAdapter.class, this, new MediaLayoutSelector(R.layout.category_item)
                    .addClassView(MediaBucket.class, R.layout.media_list_item)
                    .addClassView(VodMedia.class, R.layout.vod_media_list_item), new BucketListTransform(getContext()), 5);
            loadTask.setImageFetcher(imageFetcher);
            loadTask.setFilter(searchFilter);

            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, baseUrl);
        }
        else {
            loadTask = new RRAsyncHALContentTask(VodMediaRVAdapter.class, this, new MediaLayoutSelector(R.layout.category_item)
                    .addClassView(MediaBucket.class, R.layout.media_list_item)
                    .addClassView(VodMedia.class, R.layout.vod_media_list_item), new BucketListTransform(getContext()), 5);
            loadTask.setImageFetcher(imageFetcher);

            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, baseUrl);
        }
    }


    @Override
    public boolean onAsyncHALContentTaskDone(int requestType, ReadableRepresentationAdapter adapterInterface, ReadableRepresentation rr) {
        if (!super.onAsyncHALContentTaskDone(requestType, adapterInterface, rr)) {
            return false; // Request type not handled/supported
        }

        String message;

        // No data for the initial request -> no network connection
        if (rr == null && requestType == 0) {
            message = StringService.Companion.getText(getContext(), R.string.error_no_network_connection);
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return false;
        }
        else if (rr == null) {
            Log.w(TAG, StringService.Companion.getText(getActivity(), R.string.error_server_no_data));
            return false;
        }

        // Both the initial load and a search are handled by the same path.
        if ((requestType == 2) || (requestType == 5)) {

            if (query == null) {
                query = (Map) rr.getValue("query");
            }
            // The link relation name comes from a string resource.
            queryLink = rr.getLinkByRel(getActivity().getString(R.string.xrtv_query_form));

            VodMediaRVAdapter adap = (VodMediaRVAdapter) adapterInterface;

            if ((adap != null) && (recyclerView.getAdapter() == adap)) {
                adap.notifyDataSetChanged();

                // Infinite scrolling: stop loading more after 20 pages
                pageCount++;
                // The first response installs the adapter without counting, so scrolling stops
                // after twenty further pages, 21 responses in all.
                if (pageCount >= 20) {
                    // Remove scrollListener
                    recyclerView.clearOnScrollListeners();
                }
            } else if (adapter == null && adap != null) {

                // First response after a reset: adapter is null, and this task's adapter becomes
                // the RecyclerView's adapter.
                if (emptyView != null) {
                    emptyView.setVisibility(adap.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                }
                adapter = adap;

                // Remove scrollListener
                recyclerView.clearOnScrollListeners();

                // Endless scrolling is bound to loadTask, not to a search task created in
                // doSearchQuery.
                scrollListener = new EndlessScrollListener(loadTask, 10);
                recyclerView.addOnScrollListener(scrollListener);
                recyclerView.setAdapter(adapter);

                adapter.setOnClickListener(this);

                // Single search item?
                if (adapter.getItemCount() == 1) {
                    // A null view marks this as an automatic open, which onBucketItemClick passes
                    // on as fabVisibility true.
                    HalResource hres = adap.getItem(0);
                    if (hres instanceof MediaBucket) {
                        onBucketItemClick(null, (MediaBucket) hres, 0);
                    } else if (hres instanceof Media) {
                        onMediaItemClick(null, (Media) hres, 0);
                    }
                }
            }
        }
        // Reached for every non-null response of a request type that the superclass handled, even
        // when neither adapter branch ran.
        return true;
    }

    @Override
    public void onBucketItemClick(View view, MediaBucket bucket, int position) {
        String name = bucket.getName();
        // fabVisibility is true only when the view is null, which here means the single-result
        // automatic open.
        if (this.collectionClickListener != null) {
            this.collectionClickListener.onCollectionClick(bucket, view == null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // getArguments must be non-null, so the fragment has to be built through newInstance.
        baseUrl = bundle.getString("fragment_base_url");
        // A fragment recreated from its arguments reads its filter back from the stored JSON.
        String filterJson = bundle.getString("fragment_filter");
        // A filter set by newInstance on this instance wins; a fragment the system recreated has a
        // null field and rebuilds the filter from the JSON.
        if (searchFilter == null && filterJson != null) {
            searchFilter = new MediaQueryFilter().of(filterJson);
        }

        thumbnailWidth = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_width);
        thumbnailHeight = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_height);

        // The fetcher is sized to the thumbnail dimensions read just above.
        imageFetcher = ImageFetcherHelper.INSTANCE.getImageFetcher(getActivity(), thumbnailWidth, thumbnailHeight);
   }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle bundle = getArguments();
        // The layout id comes from the arguments, so each caller chooses the screen layout.
        View view = inflater.inflate(bundle.getInt("fragment_layout"), container, false);

        thumbnailWidth = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_width);
        thumbnailHeight = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_height);

        recyclerView = view.findViewById(R.id.gridView);
        layoutManager = new LinearLayoutManager(getActivity());
        // May be null if the layout has no empty view; the response handler checks for this.
        emptyView = view.findViewById(android.R.id.empty);

        // Spacing decoration -> spacing between card views
        SpaceDecoration itemDecoration = new SpaceDecoration(getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin));
        recyclerView.addItemDecoration(itemDecoration);

        if (layoutManager instanceof GridLayoutManager) {

            /*
             * Calculate how many columns we can show on screen (for grid layouts only)
             */
            ViewTreeObserver viewTreeObserver = recyclerView.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // Global layout fires often, so the span count is only reset when the width
                    // differs from the last one seen.
                    if (recyclerView.getWidth() != lastWidth) {
                        lastWidth = recyclerView.getWidth();

                        int itemWidth = thumbnailWidth + getResources().getDimensionPixelSize(R.dimen.vod_item_margin) * 2;
                        // For example, a 1080 px wide view with 200 px thumbnails and a 10 px item
                        // margin gives 1080 / 220 = 4 columns; integer division drops the rest.
                        int cols = recyclerView.getWidth() / itemWidth;

                        ((GridLayoutManager) layoutManager).setSpanCount(cols);
                        layoutManager.requestLayout();
                    }
                }
            });
        }
        recyclerView.setLayoutManager(layoutManager);

        return view;
    }

    @Override
    public void onMediaItemClick(View view, Media media, int position) {
        String name = media.getName();
        // When a collection listener is set, categories are left to the bucket flow and never open
        // details.
        if ((this.collectionClickListener != null) && (media instanceof MediaCategory)) {
            return; // Category -> no Detail Activity pop-up for this media
        }
        // Media that is neither a category (with a listener) nor VodMedia does nothing on click.
        if (media instanceof VodMedia) {
            // Create a new Intent to send items to Detail Activity & Launch the Detail Activity
            Intent detailIntent = new Intent(this.getActivity(), MovieDetailActivity.class);
            // Position is 0 when the item was opened automatically as a single result.
            detailIntent.putExtra("media_item_id", position);
            detailIntent.putExtra("media_item_link", media.getResourceHref());
            startActivity(detailIntent);
        }
    }

    public void setCollectionOnClickListener(CollectionOnClickListener listener) {
        this.collectionClickListener = listener;
    }

    public void setMediaSearchFilter(MediaQueryFilter filter) {
        // Must be called before onStart to affect the load; once an adapter exists, onStart only
        // reattaches it.
        this.searchFilter = filter;
    }
}
