/*
 * Shows channels in a RecyclerView whose orientation comes from a resource, with images loaded by
 * an image fetcher sized to the channel image dimensions. onCreate builds that fetcher and
 * onCreateView sets up the list, layout manager and spacing before calling init, which creates the
 * adapter around the fetcher and registers this fragment as its click listener. A tap reads the
 * view holder from the tapped view's tag, passes its ChannelMedia to the host activity through
 * ChannelListCallbacks, and scrolls the item near the list start. The host is captured in onAttach
 * and released in onDestroy, while onPause and onResume detach and reattach the adapter.
 */
package fi.lanrovia.hbx.api.client.ui.widgets

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.displaybitmaps.util.ImageFetcher

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.ChannelMediaRVAdapter
import fi.lanrovia.hbx.api.client.util.HorizontalSpacer
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.client.util.SpaceDecoration
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment

/**
 * A list fragment representing channel list.
 *
 *
 * Activities containing this fragment MUST implement the [ChannelListFragment.ChannelListCallbacks]
 * interface.
 */
class ChannelListFragment : DataAccessFragment(), View.OnClickListener {

    /** {@inheritDoc}  */
    override fun init() {
        super.init()
        // init depends on mChannelImageFetcher from onCreate and mrvListViewLiveTV from
        // onCreateView, so it may only run after both, as onCreateView arranges.
        channelAdapter = ChannelMediaRVAdapter(requireActivity(), R.layout.channel_item_top_poster, mChannelImageFetcher)
        channelAdapter!!.onClickListener = this
        channelAdapter!!.enableHighlightSelection = true
        mrvListViewLiveTV.adapter = channelAdapter
    }

    /**
     * Assigned in onCreateView, so methods that touch it, such as onHiddenChanged, onPause and
     * onResume, need the view to exist.
     */
    private lateinit var mrvListViewLiveTV: RecyclerView
    private lateinit var mChannelImageFetcher: ImageFetcher
    /**
     * The adapter containing list data.
     */
    private var channelAdapter: ChannelMediaRVAdapter? = null
    /**
     * The layout manager.
     */
    private lateinit var mChannelLayoutManager: LinearLayoutManager

    /**
     * A callback interface that all activities containing this fragment must implement. This
     * mechanism allows activities to be notified of item
     * selections.
     */
    interface ChannelListCallbacks {
        /**
         * Callback for when an item has been selected.
         */
        fun onChannelItemSelected(channelMedia: ChannelMedia)
    }
    /**
     * Set in onAttach and cleared in onDestroy; onClick skips the callback while it is null.
     */
    private var callbacks: ChannelListCallbacks? = null

    /** {@inheritDoc}  */
    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        try {
            // The cast throws if the host does not implement the interface; the catch rethrows
            // with a message that names the required interface.
            callbacks = activity as ChannelListCallbacks
        } catch (e: ClassCastException) {
            throw ClassCastException("Activity must implement ChannelListCallbacks.")
        }

    }

    /** {@inheritDoc}  */
    override fun onClick(v: View) {
        // The adapter is expected to store its ChannelViewHolder in each item view's tag; an
        // untagged view yields null and the click does nothing.
        val holder = v.tag as ChannelMediaRVAdapter.ChannelViewHolder?
        var channel: ChannelMedia? = null
        var channelId: String? = null
        if (holder != null && holder.channelMedia != null) {
            channel = holder.channelMedia
            channelId = channel!!.channelId
        }

        // Selection is reported only when the holder carried media and a host is attached.
        if (channel != null && callbacks != null) {
            this!!.callbacks!!.onChannelItemSelected(channel)
        }
        if (holder != null) {
            // Scrolling depends only on the holder, so the item still moves even without media;
            // with a default_gap of 16 px, the tapped item ends up 16 px from the list's leading
            // edge.
            mChannelLayoutManager.scrollToPositionWithOffset(holder.layoutPosition, resources.getDimensionPixelSize(R.dimen.default_gap))
        }
    }

    /** {@inheritDoc}  */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val imageWidth = resources.getDimensionPixelSize(R.dimen.channel_image_width)
        val imageHeight = resources.getDimensionPixelSize(R.dimen.channel_image_height)

        mChannelImageFetcher = ImageFetcherHelper.getImageFetcher(requireActivity(), imageWidth, imageHeight)
        mChannelImageFetcher.setUniform(true)
    }

    /** {@inheritDoc}  */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val root = inflater.inflate(R.layout.fragment_rv_channel_list, container, false)

        mrvListViewLiveTV = root.findViewById<View>(R.id.hlist_live_tv) as RecyclerView
        mChannelLayoutManager = LinearLayoutManager(activity)
        // LinearLayoutManager reads 0 as horizontal and 1 as vertical, so resource qualifiers can
        // switch the list direction per configuration.
        mChannelLayoutManager.setOrientation(resources.getInteger(R.integer.channel_list_orientation))
        mrvListViewLiveTV.layoutManager = mChannelLayoutManager

        mrvListViewLiveTV.addItemDecoration(HorizontalSpacer(resources.getDimensionPixelSize(R.dimen.horizontal_list_padding_left)))
        mrvListViewLiveTV.addItemDecoration(SpaceDecoration(resources.getDimensionPixelSize(R.dimen.list_item_margin)))
        // Tells RecyclerView that adapter content changes do not alter the list's own size, so it
        // can skip relayout of the parent.
        mrvListViewLiveTV.setHasFixedSize(true)

        // Runs last so the list and its layout manager exist before the adapter is attached.
        init()

        return root
    }

    /** {@inheritDoc}  */
    override fun onDestroy() {
        callbacks = null
        super.onDestroy()
    }

    /** {@inheritDoc}  */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /** {@inheritDoc}  */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // Only the list is hidden; the rest of the root view keeps its visibility.
        mrvListViewLiveTV.visibility = if (hidden) View.GONE else View.VISIBLE
    }

    /** {@inheritDoc}  */
    override fun onPause() {
        super.onPause()
        if (channelAdapter != null) channelAdapter!!.onDetachedFromRecyclerView(mrvListViewLiveTV)
    }

    /** {@inheritDoc}  */
    override fun onResume() {
        super.onResume()
        if (channelAdapter != null) {
            // Rebinds every item on return, so data that changed while paused is shown.
            channelAdapter!!.notifyDataSetChanged()
            channelAdapter!!.onAttachedToRecyclerView(mrvListViewLiveTV)
        }
    }
    companion object {
        private val TAG = ChannelListFragment::class.java.simpleName
    }
}
