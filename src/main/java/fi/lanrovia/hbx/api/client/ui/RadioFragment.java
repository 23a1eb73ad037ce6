/*
 * Shows channel media in a RecyclerView, as a list or a grid, and passes item taps to the hosting
 * activity through Callbacks. The layout choice and the item layout travel in the fragment
 * arguments from newInstance to onCreate, and onCreateView builds the view from them. The adapter
 * and the endless-scroll load task are supplied from outside. setContentAdapter and setLoadTask
 * both use recyclerView, so they work only after onCreateView. Swiping an item removes it from the
 * adapter.
 */
package fi.lanrovia.hbx.api.client.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.client.ui.listener.RecyclerItemClickListener;
import fi.lanrovia.hbx.api.client.ui.listener.SwipeDismissRecyclerViewTouchListener;
import fi.lanrovia.hbx.api.hal.data.adapters.ChannelMediaRVAdapter;
import fi.lanrovia.hbx.api.hal.datastructures.Media;
import fi.lanrovia.hbx.api.hal.tasks.RRAsyncHALContentTask;
import fi.lanrovia.hbx.api.hal.ui.EndlessScrollListener;

public class RadioFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = RadioFragment.class.getSimpleName();

    /**
     * The hosting activity must implement this, or onAttach throws.
     */
    public interface Callbacks {
        void onItemSelected(Media media);
    }

    public static Callbacks DUMMY_CALLBACKS = new Callbacks() {
        @Override
        public void onItemSelected(Media media) {
        }
    };

    // Configuration
    public Callbacks callbacks = DUMMY_CALLBACKS;
    public int activatedPosition = ListView.INVALID_POSITION;
    public boolean useGridLayoutManager;
    public int itemLayout;

    // GUI
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;

    // Data
    public ChannelMediaRVAdapter adapter;

    /**
     * @param useGridLayoutManager Whether to use the {@link RecyclerView}'s GridLayoutManager or LinearLayoutManager.
     */
    public static RadioFragment newInstance(boolean useGridLayoutManager, int itemLayout) {
        RadioFragment fragment = new RadioFragment();
        Bundle bundle = new Bundle();

        // Store parameters
        bundle.putBoolean("use_grid_layout_manager", useGridLayoutManager);
        bundle.putInt("item_layout", itemLayout);

        fragment.setArguments(bundle);
        return fragment;
    }

    public RadioFragment() {
    }

    public void notifyDataSetChanged() {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The check fails fast at attach time rather than at the first item tap.
        if (!(context instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        callbacks = (Callbacks) context;
    }

    @Override
    public void onClick(View view) {
        view.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Let's read the fragment arguments to set values
        Bundle args = getArguments();
        if (null == args) {
            throw new IllegalStateException("Fragment needs to be initialized through the newInstance method");
        } else {
            useGridLayoutManager = args.getBoolean("use_grid_layout_manager");
            itemLayout = args.getInt("item_layout");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity that is going away.
        callbacks = DUMMY_CALLBACKS;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position is saved only after it has been set to something other than
        // INVALID_POSITION.
        if (activatedPosition != ListView.INVALID_POSITION) {
            outState.putInt("activated_position", activatedPosition);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The itemLayout resource must have a RecyclerView as its root, because the inflated view
        // is cast straight to it.
        recyclerView = (RecyclerView) inflater.inflate(itemLayout, container, false);
        recyclerView.setHasFixedSize(true);

        if (useGridLayoutManager) {
            // The column count for the grid comes from the tabloid_columns integer resource, so it
            // can differ by configuration.
            layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.tabloid_columns));
        } else {
            layoutManager = new LinearLayoutManager(getActivity());
        }

        recyclerView.setLayoutManager(layoutManager);
        // The adapter may still be null here and is then attached later by setContentAdapter.
        recyclerView.setAdapter(adapter);

        recyclerView.setOnTouchListener(
                new SwipeDismissRecyclerViewTouchListener(recyclerView,
                        new SwipeDismissRecyclerViewTouchListener.DismissCallbacks() {
                            @Override
                            public boolean canDismiss(int position) {
                                // Every row can be swiped away.
                                return true;
                            }

                            @Override
                            public void onDismiss(RecyclerView recyclerView, int[] reverseSortedPositions) {
                                // Positions arrive highest first, so each removal leaves the lower
                                // positions still to be removed unchanged. For example, with [5,
                                // 2], removing 5 does not move the item at 2.
                                for (int position : reverseSortedPositions) {
                                    adapter.remove(position);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }));

        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // A tap can arrive before any adapter has been set.
                        if (null == adapter) {
                            Log.wtf(TAG, "Attempted click to a null adapter");
                        } else {
                            Media media = adapter.getItem(position);
                            callbacks.onItemSelected(media);
                        }
                    }

                    public void onLongItemClick(View view, int position) {
                    }
                })
        );

        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * recyclerView must already exist, so this is valid only after onCreateView.
     */
    public void setContentAdapter(ChannelMediaRVAdapter adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
    }

    public void setLoadTask(RRAsyncHALContentTask loadTask) {
        if (null != loadTask) {
            // Each non-null call adds one more listener and does not replace the earlier ones.
            // Passing null removes every scroll listener on the view, including ones added
            // elsewhere.
            recyclerView.addOnScrollListener(new EndlessScrollListener(loadTask, 5));
        } else {
            recyclerView.clearOnScrollListeners();
        }

    }

    /**
     * This affects only views created afterwards. onCreate overwrites the field from the
     * arguments, so a value set before onCreate is lost.
     */
    public void setUseGridLayoutManager(boolean useGridLayoutManager) {
        this.useGridLayoutManager = useGridLayoutManager;
    }
}
