/*
 * Shows a horizontal strip of radio channels loaded from the media query service. init builds a
 * query filter and starts an asynchronous HAL task. Its result arrives in
 * onAsyncHALContentTaskDone, which keeps the response's resource link and installs the returned
 * adapter into the RecyclerView made by onCreateView. Tapping the header opens RadioActivity with
 * that link, and tapping a channel row starts playback of that channel. The image fetcher made in
 * onCreate is handed to the task in init, so it must exist by then for logos to load.
 */
package fi.lanrovia.hbx.api.client.ui.widgets

import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.RadioActivity
import fi.lanrovia.hbx.api.client.util.HorizontalSpacer
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.adapters.ChannelMediaRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.RRAsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter

class RadioListComponent : ComponentFragmentBase(), View.OnClickListener {

    companion object {
        /**
         * Identifies the channel list request when its result comes back to
         * onAsyncHALContentTaskDone.
         */
        private const val TASKID_GET_CHANNEL_LIST = 6
    }

    private var imageFetcher: ImageFetcher? = null
    private var recyclerView: RecyclerView? = null
    private var channelAdapter: ChannelMediaRVAdapter? = null
    /**
     * Self link of the loaded list; it is null until the task succeeds, and header taps do nothing
     * while it is null.
     */
    private var resourceLink: Link? = null

    @RequiresApi(Build.VERSION_CODES.HONEYCOMB)
    override fun init() {
        super.init()

        // Only the field is cleared; the RecyclerView keeps whatever adapter it had until the new
        // result arrives.
        channelAdapter = null
        val dataUrl = HttpClientHelper.getMediaQueryUrl(requireContext())
        // The query asks for full media views of the channel profile, requires channel type radio,
        // and adds the player term as a should clause.
        val mFilter = MediaQueryFilter()
        mFilter.setView(MediaQueryFilter.MediaView.FULL)
        mFilter.addProfile(MediaProfileTerm.CHANNEL)
        mFilter.setChannelTypeTerm("radio", "must")

        mFilter.setPlayerTerm("__this__", "should")

        // Creates an asynchronous task to load the list..

        val channelImageListTask = RRAsyncHALContentTask(
                ChannelMediaRVAdapter::class.java,
                this,
                MediaLayoutSelector(R.layout.channel_item_square),
                mHalResourceTransformFactory.getListTransformForClass(ChannelMedia::class.java),
                TASKID_GET_CHANNEL_LIST
        )
        // Passes whatever the field holds at this moment, so a null fetcher here means the task
        // gets null.
        channelImageListTask.setImageFetcher(imageFetcher)

        channelImageListTask.setFilter(mFilter)
        // THREAD_POOL_EXECUTOR lets this request run in parallel with other AsyncTasks instead of
        // waiting in the default serial queue.
        channelImageListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataUrl)
    }

    override fun onAsyncHALContentTaskDone(taskID: Int, result: ReadableRepresentationAdapter?, resultingRR: ReadableRepresentation?): Boolean {
        super.onAsyncHALContentTaskDone(taskID, result, resultingRR)

        // Returns false without touching views when the fragment is detached or being removed.
        val activity = activity ?: return false
        if (isRemoving) {
            // Fragment is being removed
            return false
        }

        // A null representation counts as an error except for task ids listed in
        // SKIP_NULL_CHECK_TASKS; the user gets a toast and the list is not updated.
        if (!AsyncHALContentTaskBase.SKIP_NULL_CHECK_TASKS.contains(taskID) && resultingRR == null) {
            Toast.makeText(activity, StringService.getText(activity, R.string.error_server_no_data), Toast.LENGTH_LONG).show()
            return false
        }

        when (taskID) {
            TASKID_GET_CHANNEL_LIST -> {
                resourceLink = resultingRR?.resourceLink
                recyclerView?.visibility = View.VISIBLE
                // The result is the adapter class passed to the task in init; its rows report
                // clicks back to onClick here.
                channelAdapter = result as ChannelMediaRVAdapter?
                channelAdapter?.setOnClickListener(this)
                recyclerView?.adapter = channelAdapter
            }
        }

        // Also returns true for unknown task ids, which are ignored.
        return true
    }

    override fun onClick(view: View) {
        if (view.id == R.id.ll_component_header_container) {
            if (resourceLink != null) {
                // Open the full radio list
                val intent = Intent(activity, RadioActivity::class.java)
                // The list's href is passed under content_data_uri for RadioActivity to load.
                intent.putExtra("content_data_uri", resourceLink!!.href)
                startActivity(intent)
            }
        } else {
            // Item rows carry the view holder of the adapter imported above.
            when (val tag = view.tag) {
                is ChannelMediaRVAdapter.ViewHolder -> {
                    // Row views carry their view holder as tag; views with any other tag are
                    // ignored.
                    val channel = tag.mediaItem as ChannelMedia?
                    if (channel != null) {
                        mPlaybackStarter.createPlaybackIntent(channel)
                    }
                }
            }
        }
    }

    /** Item taps reach the adapter's listener, then the holder check in onClick. */
    override fun onMediaItemClick(v: View, media: Media, position: Int) = onClick(v)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fetcher is sized from the channel image dimensions and set to uniform.
        val imageWidth = resources.getDimensionPixelSize(R.dimen.channel_image_width)
        val imageHeight = resources.getDimensionPixelSize(R.dimen.channel_image_height)

        val activity = activity as FragmentActivity
        imageFetcher = ImageFetcherHelper.getImageFetcher(activity, imageWidth, imageHeight)
        imageFetcher?.setUniform(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.component_radio_list, container, false)
        // mView is the base class's view reference; the list and header are looked up from it, and
        // header clicks go to onClick.
        mView = view
        recyclerView = mView!!.findViewById(R.id.hlist_radio)
        val headerView = mView!!.findViewById<View>(R.id.ll_component_header_container)
        headerView.setOnClickListener(this)

        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        // Adds the horizontal spacer and layout manager to each newly inflated list.
        recyclerView?.addItemDecoration(HorizontalSpacer(resources.getDimensionPixelSize(R.dimen.horizontal_list_padding_left)))
        recyclerView?.layoutManager = layoutManager

        return mView!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
