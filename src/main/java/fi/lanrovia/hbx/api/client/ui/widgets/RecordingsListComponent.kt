/*
 * Shows a horizontal row of recordings grouped by title, loaded through a media query built from
 * the component's settings. onCreate prepares image fetchers, and onCreateView inflates the
 * layout, sets up the horizontal list and wires the header click targets. init builds a
 * MediaQueryFilter and starts an RRAsyncHALContentTask with ID 1 against the media query URL. When
 * that task reports back through onAsyncHALContentTaskDone, its adapter is attached to the list
 * and the response's resource link is kept. onClick needs that link, so the header and "more"
 * targets do nothing until a task 1 result has arrived.
 */
package fi.lanrovia.hbx.api.client.ui.widgets

import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.HorizontalSpacer
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.adapters.RecordingsMediaRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.data.filter.CategoryTerm
import fi.lanrovia.hbx.api.hal.data.filter.GroupingTerm
import fi.lanrovia.hbx.api.hal.data.filter.IntervalTerm
import fi.lanrovia.hbx.api.hal.data.filter.Logic
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import fi.lanrovia.hbx.api.hal.data.filter.ProviderTerm
import fi.lanrovia.hbx.api.hal.data.filter.RecordSubscriptionTerm
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.RRAsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.transform.BucketListTransform

import org.joda.time.DateTime

class RecordingsListComponent: ComponentFragmentBase(), View.OnClickListener {
    /**
     * Stays null until onCreateView finds it, and also when the layout has no hlist_archive, so
     * every later use goes through ?.
     */
    private var recordingsList: RecyclerView? = null

    private lateinit var recordingsImageFetcher: ImageFetcher
    private lateinit var channelImageFetcher: ImageFetcher


    /**
     * Resource link of the latest task 1 response; onClick does nothing while this is null.
     */
    private var resourceLink: Link? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val recordingThumbnailHeight: Int = resources.getDimensionPixelSize(R.dimen.recording_thumbnail_src_height)
        val recordingThumbnailWidth: Int = resources.getDimensionPixelSize(R.dimen.recording_thumbnail_src_width)

        val channelThumbnailWidth =  resources.getDimensionPixelSize(R.dimen.channel_image_width)
        val channelThumbnailHeight = resources.getDimensionPixelSize(R.dimen.channel_image_height)

        // Channel and recording fetchers are sized from separate dimension resources, so each kind
        // of image is fetched at its own slot size.
        channelImageFetcher = ImageFetcherHelper.getImageFetcher(
            requireActivity(),
            channelThumbnailWidth,
            channelThumbnailHeight
        )
        channelImageFetcher.setUniform(true)
        recordingsImageFetcher = ImageFetcherHelper.getImageFetcher(
            requireActivity(),
            recordingThumbnailWidth,
            recordingThumbnailHeight
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        mView = inflater.inflate(R.layout.component_recordings, container, false)

        recordingsList = mView.findViewById(R.id.hlist_archive)
        // The array-and-loop form gives every list the same horizontal layout manager and spacing;
        // the null check skips a list the layout does not contain.
        val recyclerViews = arrayOf(recordingsList)
        for (recyclerView in recyclerViews) {
            if (recyclerView != null) {
                val llm = LinearLayoutManager(context)
                llm.orientation = LinearLayoutManager.HORIZONTAL
                recyclerView.addItemDecoration(
                    HorizontalSpacer(
                        resources.getDimensionPixelSize(
                            R.dimen.horizontal_list_padding_left
                        )
                    )
                )
                recyclerView.layoutManager = llm
            }
        }

        // Both the header container and the "more" view route to onClick; an ID missing from the
        // layout is skipped by the ?. call.
        val onclickViews = intArrayOf(
            R.id.ll_component_header_container,
            R.id.component_more
        )

        for (onClickView in onclickViews) {
            val view = mView.findViewById<View>(onClickView)
            view?.setOnClickListener(this)
        }

        return mView
    }

    override fun init() {
        super.init()
        // settingsMap must hold favorite, order, offset and interval as strings: a missing key or
        // a non-String value fails the cast, and a non-numeric offset or interval throws
        // NumberFormatException.
        val settings = mComponent.settingsMap
        val filter: MediaQueryFilter = MediaQueryFilter()
            .setView(MediaQueryFilter.MediaView.PARTIAL)
            .addProfile(MediaProfileTerm.RECORDING)
            .addTerm(GroupingTerm.TITLE)

        val favorite = settings["favorite"] as String
        // Only the text "true", in any letter case, adds the favorite term; any other value leaves
        // it out.
        if (favorite.equals("true", ignoreCase = true)) {
            filter.addTerm(RecordSubscriptionTerm.FAVORITE)
        }

        // Category terms are added with Logic.MUST, while provider terms below use addTerm's
        // default logic.
        if (mSelectedCategoryStrings.isNotEmpty()) {
            filter.addTerm(
                CategoryTerm.of(mSelectedCategoryStrings),
                Logic.MUST
            )
        }

        if (mSelectedProviderStrings.isNotEmpty()) {
            filter.addTerm(ProviderTerm.of(mSelectedProviderStrings))
        }

        val order = settings["order"] as String
        filter.addTerm(OrderTerm.of(order))

        // The window starts offset hours from now and lasts interval hours; for example, offset
        // -24 and interval 24 at 12:00 give 12:00 yesterday to 12:00 today.
        val time = DateTime()
        val offset = (settings["offset"] as String).toInt()
        val interval = (settings["interval"] as String).toInt()

        filter.addTerm(
            IntervalTerm.of(
                (time.plusHours(offset)),
                DateTime(time.plusHours(offset)).plusHours(interval)
            )
        )

        val monitor = HttpClientHelper.getMediaQueryUrl(requireContext())

        // Items default to recording_program_item, while MediaBucket items get the bucket layout.
        val rsc: MediaLayoutSelector = MediaLayoutSelector(R.layout.recording_program_item)
        rsc.addClassView(MediaBucket::class.java, R.layout.recording_bucket_item)

        // With no context the task is never started, so the list stays empty and resourceLink
        // stays null.
        context?.let {
            val transform = BucketListTransform(it)

            // The 1 is the task ID, which onAsyncHALContentTaskDone checks to know this result
            // fills recordingsList.
            val taskDescription = RRAsyncHALContentTask(
                RecordingsMediaRVAdapter::class.java,
                this,
                rsc,
                transform,
                1
            )

            taskDescription.setImageFetcher(recordingsImageFetcher)
            taskDescription.setFilter(filter)

            // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks rather than
            // queuing it on the default serial executor.
            taskDescription.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, monitor)

        }
    }

    override fun onAsyncHALContentTaskDone(
        taskID: Int,
        result: ReadableRepresentationAdapter?,
        resultingRR: ReadableRepresentation?
    ): Boolean {
        super.onAsyncHALContentTaskDone(taskID, result, resultingRR)

        val context = context
        // A result that arrives after the fragment is detached or while it is being removed is
        // dropped, and false is returned.
        if (context != null && !isRemoving()) {
            // A null representation shows an error toast and returns false, unless the task ID is
            // in SKIP_NULL_CHECK_TASKS.
            if (!AsyncHALContentTaskBase.SKIP_NULL_CHECK_TASKS.contains(taskID) && resultingRR == null) {
                Toast.makeText(
                    context,
                    StringService.getText(context, R.string.error_server_no_data),
                    Toast.LENGTH_LONG
                ).show()
                return false
            }

            if (taskID == 1) {
                resourceLink = resultingRR?.resourceLink
                // as? gives null for any other adapter type; the list then keeps its old adapter,
                // although resourceLink has already been updated.
                val recordingsMediaRVAdapter = result as? RecordingsMediaRVAdapter

                if (recordingsMediaRVAdapter != null) {
                    activity?.let {
                        // A separate fetcher is created here for each result and handed to the
                        // adapter for channel icons.
                        val channelIcon: ImageFetcher = ImageFetcherHelper.getImageFetcher(
                            it,
                            resources.getDimension(R.dimen.channel_image_width).toInt(),
                            resources.getDimension(R.dimen.channel_image_width).toInt()
                        )

                        recordingsMediaRVAdapter.setChannelImageFetcher(channelIcon)
                        recordingsMediaRVAdapter.setOnClickListener(this)
                        recordingsList?.adapter = recordingsMediaRVAdapter
                    }
                }

            }
            // true is returned for any task ID once the checks pass, even if no adapter was
            // attached.
            return true
        }
        return false
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.component_more, R.id.ll_component_header_container -> {
                if (resourceLink != null) {
                    // The headline text is passed along as the title and is null if the headline
                    // view is missing.
                    val componentText: TextView? = mView.findViewById(R.id.component_headline)
                    createRecordingsIntentWithContentDataLink(
                        resourceLink!!,
                        componentText?.getText()?.toString()
                    )
                }
            }
        }
    }

    companion object {
        val TAG = RecordingsListComponent::class.java.simpleName
    }
}
