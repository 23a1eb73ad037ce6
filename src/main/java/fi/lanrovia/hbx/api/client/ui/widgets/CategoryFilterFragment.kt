/*
 * Shows a row or grid of channel categories taken from the injected ChannelMediaHolder and keeps
 * it in step with that holder. Its settings come from the argument bundle that newInstance writes
 * and onCreate reads. onCreateView builds the RecyclerView and its layout manager. Each onStart
 * then builds a fresh adapter through refreshCategories and scrolls to the first checked category.
 * Between onAttach and onDetach the fragment listens to the holder, and its callbacks either
 * rebind or rebuild the adapter; they do nothing until an adapter exists.
 */
package fi.lanrovia.hbx.api.client.ui.widgets

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.HorizontalSpacer
import fi.lanrovia.hbx.api.client.util.SpaceDecoration
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.data.adapters.ChannelCategoryRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.datastructures.ChannelCategory
import org.koin.android.ext.android.inject

class CategoryFilterFragment : Fragment(), ChannelMediaHolder.CategorySetChangedListener,
        ChannelMediaHolder.ChannelSetChangedListener {

    private lateinit var channelCategoryAdapter: ChannelCategoryRVAdapter
    private lateinit var mRecyclerView: RecyclerView
    private var layoutManager: LinearLayoutManager? = null
    private var itemLayout: Int = 0
    private var onlySelectedCategories: Boolean = false
    private var filterEmptyAndNonCatchup: Boolean = false
    private var filterEmptyAndNonRetv: Boolean = false
    internal val channelMediaHolder : ChannelMediaHolder by inject()
    private var useGridLayoutManager: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are required; a fragment made without newInstance throws here.
        val bundle = this.arguments ?: throw IllegalStateException("Fragment should be initialized through the newInstance method")

        this.useGridLayoutManager = bundle.getBoolean(USE_GRID_LAYOUT_MANAGER)
        this.itemLayout = bundle.getInt(ITEM_LAYOUT)
        this.onlySelectedCategories = bundle.getBoolean(IS_FILTERED_CATEGORIES)
        // These two keys are only written for filter modes 1 and 2; a missing key reads as false.
        this.filterEmptyAndNonCatchup = bundle.getBoolean(IS_FILTERED_CATEGORIES_BY_CATCHUP)
        this.filterEmptyAndNonRetv = bundle.getBoolean(IS_FILTERED_CATEGORIES_BY_RETV)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {


        // The given layout must have a RecyclerView as its root, or the cast fails.
        mRecyclerView = inflater.inflate(itemLayout, container, false) as RecyclerView
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.addItemDecoration(HorizontalSpacer(getResources().getDimensionPixelSize(
                R.dimen.horizontal_list_padding_left)))
        mRecyclerView.addItemDecoration(SpaceDecoration(getResources().getDimensionPixelSize(
                R.dimen.list_item_margin)))

        // The grid takes its column count from a resource, and the linear layout scrolls
        // horizontally.
        layoutManager = if (useGridLayoutManager)
            GridLayoutManager(activity, resources.getInteger(R.integer.tabloid_columns))
        else
            LinearLayoutManager(activity, LinearLayout.HORIZONTAL, false)
        mRecyclerView.setLayoutManager(layoutManager)

        return mRecyclerView
    }

    /**
     * Refresh categories
     */
    fun refreshCategories(swap: Boolean) {

        // When this flag is off, the adapter is never created, which is why onStart and the
        // listener callbacks check whether it is initialized.
        if (resources.getBoolean(R.bool.uses_channel_category_filters)) {
            channelCategoryAdapter = ChannelCategoryRVAdapter(requireActivity())
            channelCategoryAdapter.initAdapter(MediaLayoutSelector().addClassView(ChannelCategory::class.java, R.layout.channel_category_check_box), null)
            // The first matching option wins: checked categories, then categories with catchup
            // channels, then categories with retv channels, and otherwise the non-empty
            // categories.
            channelCategoryAdapter.setCategoryList(if (onlySelectedCategories)
                channelMediaHolder.getCheckedChannelCategoriesList()
            else
                if (filterEmptyAndNonCatchup)
                    channelMediaHolder.channelCategoryContainingCatchupChannels
                else
                    if (filterEmptyAndNonRetv)
                        channelMediaHolder.channelCategoryContainingRetvChannels
                    else
                        channelMediaHolder.channelCategoryListFilterEmpty)

            mRecyclerView.swapAdapter(channelCategoryAdapter, swap)
            // The list is hidden when it has zero or one items, so 1 item gives GONE and 2 items
            // give VISIBLE.
            mRecyclerView.visibility = if (1 >= channelCategoryAdapter.itemCount) View.GONE else View.VISIBLE
        }
    }

    /**
     * Scans in adapter order and scrolls to the first item found in the checked set; it does not
     * scroll when nothing is checked. It relies on onCreateView having set layoutManager.
     */
    fun scrollToCheckedCategory() {
        val count = channelCategoryAdapter.itemCount
        for (i in 0 until count) {
            if (channelMediaHolder.getCheckedChannelCategorySet()
                            .contains(channelCategoryAdapter.getItem(i))) {
                layoutManager!!.scrollToPosition(i)
                break
            }
        }
    }

    fun notifyDataSetChanged() {

        channelCategoryAdapter.notifyDataSetChanged()
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)

        // These registrations are matched by the unregistrations in onDetach.
        channelMediaHolder.registerChannelSetChangedListener(this)
        channelMediaHolder.registerCategorySetChangedListener(this)
    }

    override fun onCategoriesUpdated() {
        if (!::channelCategoryAdapter.isInitialized) return

        // Rebuilds only when the adapter size differs from the full category list; for example, 5
        // items against 6 categories triggers a rebuild with swap set to true.
        if (channelCategoryAdapter.itemCount != channelMediaHolder.channelCategoryList.size) refreshCategories(true)
    }

    override fun onChannelsUpdated() {
        if (!::channelCategoryAdapter.isInitialized) return

        // In unfiltered mode, an equal size means only the bindings change, so a notify is enough.
        // Selected-only mode always rebuilds because the checked subset can change with the
        // channels.
        if (!onlySelectedCategories) {
            if (channelCategoryAdapter.itemCount == channelMediaHolder.channelCategoryList.size) channelCategoryAdapter.notifyDataSetChanged() else refreshCategories(true)
        } else refreshCategories(true)

        scrollToCheckedCategory()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        channelMediaHolder.unregisterChannelSetChangedListener(this)
        channelMediaHolder.unregisterCategorySetChangedListener(this)
        super.onDetach()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        // The adapter is rebuilt on each start, so the list reflects the holder's current state.
        refreshCategories(false)
        super.onStart()

        if (::channelCategoryAdapter.isInitialized) scrollToCheckedCategory()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (savedInstanceState != null && savedInstanceState.containsKey(
                        "activated_position"))
        {
        }
    }

    fun setContentAdapter(halContent: ChannelCategoryRVAdapter, swap: Boolean) {
        channelCategoryAdapter = halContent
    }

    companion object {

        val TAG = CategoryFilterFragment::class.java.simpleName
        private const val USE_GRID_LAYOUT_MANAGER = "use_grid_layout_manager"
        private const val ITEM_LAYOUT = "item_layout"
        private const val IS_FILTERED_CATEGORIES = "contains_only_selected_categories"
        private const val IS_FILTERED_CATEGORIES_BY_CATCHUP = "filter_empty_and_non_catchup"
        private const val IS_FILTERED_CATEGORIES_BY_RETV = "filter_empty_and_non_retv"

        /**
         * A filterMode of 1 selects catchup filtering and 2 selects retv filtering; any other
         * value leaves both off.
         */
        fun newInstance(
                useGridLayoutManager: Boolean, @LayoutRes itemLayout: Int, onlySelectedCategories: Boolean, filterMode: Int
        ): CategoryFilterFragment {
            val fragment = CategoryFilterFragment()
            val args = Bundle()
            args.putBoolean(USE_GRID_LAYOUT_MANAGER, useGridLayoutManager)
            args.putInt(ITEM_LAYOUT, itemLayout)
            args.putBoolean(IS_FILTERED_CATEGORIES, onlySelectedCategories)
            if (filterMode == 1) args.putBoolean(IS_FILTERED_CATEGORIES_BY_CATCHUP, true)
            if (filterMode == 2) args.putBoolean(IS_FILTERED_CATEGORIES_BY_RETV, true)
            fragment.arguments = args
            return fragment
        }
    }
}
