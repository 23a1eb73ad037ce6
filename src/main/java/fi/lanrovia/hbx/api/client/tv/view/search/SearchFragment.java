/*
 * Leanback search screen that shows one result row per filter context, each backed by a paginated
 * child fragment that has no view of its own. Loader 0 fetches the service root and follows its
 * media link; when it finishes, onLoadFinished reads the query form link and builds a child
 * fragment and a row for each supported context. A submitted query, typed or spoken, is applied to
 * each child's filter context and the children reload, which fills the rows' adapters. Item clicks
 * are routed back to the child whose adapter backs the clicked row.
 */
package fi.lanrovia.hbx.api.client.tv.view.search;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.SearchSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SpeechRecognitionCallback;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.theoryinpractise.halbuilder.api.Link;
import com.theoryinpractise.halbuilder.api.ReadableRepresentation;

import app.util.Utils;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector;
import fi.lanrovia.hbx.api.client.tv.model.FilterContext;
import fi.lanrovia.hbx.api.client.tv.view.main.PaginatedAdapterFragment;
import fi.lanrovia.hbx.api.client.tv.view.main.ProgramAdapterFragment;
import fi.lanrovia.hbx.api.client.tv.view.main.RecordingAdapterFragment;
import fi.lanrovia.hbx.api.client.tv.view.main.VodAdapterFragment;
import fi.lanrovia.hbx.api.client.util.AndroidTvUtil;
import fi.lanrovia.hbx.api.client.util.AndroidUtil;
import fi.lanrovia.hbx.api.client.util.HttpClientHelper;
import fi.lanrovia.hbx.api.hal.loader.HalLoader;
import fi.lanrovia.hbx.api.hal.loader.HalRequest;
import fi.lanrovia.hbx.api.hal.loader.HalResponse;
import fi.lanrovia.hbx.api.hal.transform.Transform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles search requests and presents the results of each filter context as a row.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SearchFragment
        extends SearchSupportFragment
        implements SearchSupportFragment.SearchResultProvider,
                   LoaderManager.LoaderCallbacks<HalResponse> {

    public static final String TAG = SearchFragment.class.getSimpleName();
    public static final String KEY_TITLE = "title";
    public static final String KEY_CONTEXTS = "contexts";

    /**
     * Rows shown by the search UI; each ListRow wraps the adapter of one child fragment.
     */
    public ArrayObjectAdapter resultsAdapter;
    public Set<PaginatedAdapterFragment> fragments;
    /**
     * Maps each child's adapter to its click selector, which is how ItemViewClickListener finds
     * the handler for a clicked row.
     */
    public Map<ObjectAdapter, ClickListenerSelector> clickListeners;
    public BackgroundManager backgroundManager;
    public DisplayMetrics displayMetrics;
    public List<FilterContext> filterContexts;
    /**
     * Href of the query form link from the media resource, passed to every child fragment.
     */
    public String mediaQueryLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clickListeners = new HashMap<>();
        fragments = new HashSet<>();

        // Arguments have to be set before creation; SearchActivity puts the title and contexts
        // there.
        Bundle args = getArguments();

        filterContexts = (List<FilterContext>) args.getSerializable(KEY_CONTEXTS);
        setTitle(args.getString(KEY_TITLE, ""));

        resultsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setSearchResultProvider(this);
        setOnItemViewClickedListener(new ItemViewClickListener());

        // Without the record-audio permission, speech goes through the recognizer activity started
        // with request code 0, and its answer arrives in onActivityResult.
        if (!AndroidUtil.hasPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            setSpeechRecognitionCallback(new SpeechRecognitionCallback() {
                @Override
                public void recognizeSpeech() {
                    // Requests made while the fragment is not resumed are dropped, and a missing
                    // recognizer activity is only logged.
                    if (!isResumed()) {
                        return;
                    }

                    try {
                        startActivityForResult(getRecognizerIntent(), 0);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "Cannot find activity for speech recognizer", e);
                    }
                }
            });
        }

        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();

        backgroundManager = BackgroundManager.getInstance(getActivity());
        backgroundManager.setThemeDrawableResourceId(R.drawable.tv_default_background);
        // getInstance returns the activity's existing manager, which may already be attached.
        if (!backgroundManager.isAttached()) {
            backgroundManager.attach(getActivity().getWindow());
        }

        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        AndroidTvUtil.setBackground(getActivity(), backgroundManager, null, width, height);
    }

    @Override
    public void onStop() {
        backgroundManager.release();
        super.onStop();
    }

    @Override
    public ArrayObjectAdapter getResultsAdapter() {
        return resultsAdapter;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        // Returning false without doing anything means nothing is searched while typing; results
        // change only on submit.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Each child keeps its own context and only the query is replaced, so a VOD child and a
        // PROGRAM child both reload with the same text. Before the loader has finished there are
        // no children, and nothing happens.
        for (PaginatedAdapterFragment fragment : fragments) {
            FilterContext fc = fragment.getFilterContext();
            FilterContext ctx = fc.buildUpon().query(query).build();
            fragment.reloadWithContext(ctx);
        }

        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                // The recognizer's result becomes the query and is submitted, which leads to
                // onQueryTextSubmit.
                setSearchQuery(data, true);
            }
        }
    }

    @Override
    public HalLoader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 0:
                // Fetches the service root with no transform, then follows the link named "xrtv:"
                // plus the hal_media string to reach the media resource.
                return HalRequest.builder()
                        .method(HalRequest.Method.GET)
                        .path(HttpClientHelper.getServiceUrl(getActivity()))
                        .transform(Transform.TRANSFORM_NOOP)
                        .then(HalRequest.thenOpenLinkByName(Utils.newBuilderWithString("xrtv:").append(getString(R.string.hal_media)).toString()))
                        .build()
                        .toLoader(getActivity());
        }

        return null;
    }

    @Override
    public void onLoaderReset(Loader loader) {
        switch (loader.getId()) {
            case 0:

                break;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, HalResponse response) {
        String tag = TAG;

        // A null response or a reset loader is ignored, and the current rows stay as they are.
        if (response == null || loader.isReset()) {
            return;
        }

        final int id = loader.getId();

        switch (id) {
            case 0:
                if (!response.getBody().isPresent()) {
                    return;
                }

                // Rows, children and click handlers are cleared together so the three stay in
                // step; this happens before the query form link is checked, so a response without
                // that link leaves the screen empty.
                resultsAdapter.clear();
                fragments.clear();
                clickListeners.clear();

                ReadableRepresentation resource = (ReadableRepresentation) response.getBody().get();
                Link searchFormLink = resource.getLinkByRel(getString(R.string.xrtv_query_form));
                if (searchFormLink == null) {
                    return;
                }

                mediaQueryLink = searchFormLink.getHref();

                for (FilterContext fc : filterContexts) {
                    PaginatedAdapterFragment fragment = null;

                    // This check only logs; the loop goes on creating children either way.
                    if (isDetached() || isRemoving()) {
                        StringBuilder sb = Utils.newBuilderWithString("Running fragment is ");
                        Utils.appendAndLog(sb, isDetached() ? "detached" : "removed", tag);
                    }

                    Bundle extras = new Bundle();

                    // Only VOD, RECORDING and PROGRAM contexts get a row, so three contexts with
                    // profiles VOD, RECORDING and any other give two rows.
                    switch (fc.getProfile()) {
                        case VOD:
                            fragment = new VodAdapterFragment();
                            break;
                        case RECORDING:
                            fragment = new RecordingAdapterFragment();
                            break;
                        case PROGRAM:
                            fragment = new ProgramAdapterFragment();
                            break;
                        default:
                            continue;
                    }

                    String mediaQueryLink = this.mediaQueryLink;
                    extras.putSerializable("filterContext", fc);
                    extras.putString("mediaQueryLink", mediaQueryLink);
                    extras.putBoolean("postpone", true);
                    fragment.setArguments(extras);

                    // The child is added without a view, and pending transactions run at once so
                    // the add has taken effect before its adapter and click selector are read
                    // below.
                    getChildFragmentManager().beginTransaction().add(fragment, null).commit();
                    getChildFragmentManager().executePendingTransactions();

                    ObjectAdapter adapter = fragment.getAdapter();
                    ClickListenerSelector listener = fragment.getClickListenerSelector();
                    clickListeners.put(adapter, listener);
                    fragments.add(fragment);
                    // The header takes the context's title and the row shares the child's adapter,
                    // so whatever the child loads shows up in the row.
                    resultsAdapter.add(new ListRow(new HeaderItem(fc.getTitle()), adapter));
                }
                break;

            default:
                break;
        }
    }

    /**
     * True as soon as any child's adapter holds an item; false when there are no children or all
     * of them are empty.
     */
    public boolean hasResults() {
        for (PaginatedAdapterFragment fragment : fragments) {
            if (fragment.getAdapter().size() > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Clicks on rows that are not ListRows, or whose adapter has no registered selector, are
     * ignored.
     */
    public class ItemViewClickListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder,
                                  Object item,
                                  RowPresenter.ViewHolder rowViewHolder,
                                  Row row) {
            if (row instanceof ListRow) {
                ListRow r = (ListRow) row;
                ClickListenerSelector listener = clickListeners.get(r.getAdapter());
                if (listener != null) {
                    listener.onItemClicked(itemViewHolder, item, rowViewHolder, r);
                }
            }
        }
    }
}
