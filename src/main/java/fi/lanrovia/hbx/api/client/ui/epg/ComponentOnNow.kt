/*
 * Shows a grid of channels with the programs now airing, and lets a click either start playback or
 * open the channel in the guide. onCreate builds the channel image fetcher first, and onCreateView
 * then passes it into the list adapter, so that order is required. The column count comes from a
 * resource when the view is built and is read again on each configuration change. A channel
 * category filter is added only when the layout has a place for it and a resource flag turns it
 * on.
 */
package fi.lanrovia.hbx.api.client.ui.epg

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.displaybitmaps.util.ImageFetcher

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.ChannelOnNowRVAdapter
import fi.lanrovia.hbx.api.client.ui.widgets.CategoryFilterFragment
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.client.util.SpaceDecoration
import fi.lanrovia.hbx.api.client.util.SpaceDecoration.Direction
import fi.lanrovia.hbx.api.hal.data.adapters.RRRecyclerViewAdapter
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment

class ComponentOnNow : DataAccessFragment(), RRRecyclerViewAdapter.OnItemClickListener {
    /**
     * Set in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mChannelProgramAdapter: ChannelOnNowRVAdapter
    /**
     * Built in onCreate, which runs before onCreateView, so it is ready when the adapter needs it.
     */
    private lateinit var mChannelImageFetcher: ImageFetcher
    private lateinit var mGridLayoutManager: GridLayoutManager

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val root = inflater.inflate(R.layout.component_channel_listing, container, false)

        val context = this.context

        // The column count is a resource, so it can differ by screen configuration;
        // onConfigurationChanged writes a new value into this same manager.
        mGridLayoutManager = GridLayoutManager(context, resources.getInteger(R.integer.on_now_columns))
        val rvChannelList = root.findViewById<View>(R.id.channel_list) as RecyclerView
        rvChannelList.layoutManager = mGridLayoutManager

        // Spacing between view items, seen on horizontal and vertical axis.
        val spacerPx = resources.getDimensionPixelSize(R.dimen.vod_item_margin)
        root.findViewById<RecyclerView>(R.id.channel_list).addItemDecoration(SpaceDecoration(
                spacerPx,
                Direction.LEFT,
                Direction.RIGHT,
                Direction.TOP,
                Direction.BOTTOM))

        // activity!! throws if the fragment is not attached; the last argument is a program count
        // read from an integer resource.
        mChannelProgramAdapter = ChannelOnNowRVAdapter(
                activity!!,
                R.layout.channel_item_with_program,
                mChannelImageFetcher,
                resources.getInteger(R.integer.on_now_programs)
        )
        mChannelProgramAdapter.setOnClickListener(this)

        val adapter = root.findViewById<View>(R.id.channel_list) as RecyclerView
        adapter.adapter = mChannelProgramAdapter

        try {
            // Only some layouts have this container; without it the filter step is skipped. With
            // the flag set, a CategoryFilterFragment is put into the container through the
            // activity's fragment manager and shown; otherwise the container is hidden.
            if (root.findViewById<FrameLayout>(R.id.channel_categories_container) != null) {
                if (resources.getBoolean(R.bool.uses_channel_category_filters)) {
                    val channelDataRefreshListener: CategoryFilterFragment = CategoryFilterFragment.newInstance(false, R.layout.generic_fragment_list, false, 0)
                    activity!!.supportFragmentManager
                            .beginTransaction()
                            .replace(root.findViewById<FrameLayout>(R.id.channel_categories_container).id, channelDataRefreshListener)
                            .commit()
                    root.findViewById<FrameLayout>(R.id.channel_categories_container).visibility = View.VISIBLE
                } else {
                    root.findViewById<FrameLayout>(R.id.channel_categories_container).visibility = View.GONE
                }
            }
        } catch (ise: IllegalStateException) {
            // A plain commit after the activity has saved its state throws IllegalStateException;
            // it is logged, and the list still shows, just without filters.
            Log.w(TAG, "Unable to set categories fragment", ise)
        }

        return root
    }

    override fun init() {
        super.init()
    }

    override fun onMediaItemClick(v: View, media: Media, position: Int) {
        // Launch TV activity.
        val intent = Intent(context, TabloidEpgActivity::class.java)
        var channelCode = ""

        // A watch-button press on a channel goes to playback only if the channel has a playback
        // link or URI, and otherwise does nothing. A watch press on other media falls to the else
        // branch.
        if (v.id == R.id.button_watch && media is ChannelMedia) {
            if ((media as ChannelMedia).hasPlaybackLink() || (media as ChannelMedia).hasPlaybackUri()) mPlaybackStarter.createPlaybackIntent(media as ChannelMedia)
        } else {
            // Channels and programs both give a channel id, which the guide activity gets as the
            // show_channel extra; other media types return without launching anything.
            if (media is ChannelMedia) {
                channelCode = media.channelId
            } else if (media is ProgramMedia) {
                channelCode = media.channelId
            } else {
                // Do nothing for now ...
                return
            }
            intent.putExtra("show_channel", channelCode)
            startActivity(intent)
        }
    }

    /**
     * Bucket clicks are ignored.
     */
    override fun onBucketItemClick(v: View, mediaBucket: MediaBucket, position: Int) {

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only the span count changes; the manager and adapter are kept, so the grid reflows
        // without being rebuilt.
        mGridLayoutManager.spanCount = resources.getInteger(R.integer.on_now_columns)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val channelImageSize = resources.getDimensionPixelSize(R.dimen.channel_default_cubic)
        // Channel images are fetched at the channel_default_cubic size in pixels.
        mChannelImageFetcher = ImageFetcherHelper.getImageFetcher(activity!!, 0, channelImageSize)
    }

    public override fun onDestroyView() {
        // The list lets go of the adapter, so its rows detach: the adapter's refresh timer stops
        // and it stops listening to the channel holder once the screen is gone.
        view?.findViewById<RecyclerView>(R.id.channel_list)?.adapter = null
        super.onDestroyView()
    }

    companion object {
        val TAG: String = ComponentOnNow::class.java.simpleName
    }

}
