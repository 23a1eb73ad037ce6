/*
 * Shows a horizontal row of video-on-demand series loaded through a media query. onCreate creates
 * the thumbnail fetcher, and onCreateView inflates component_vod, configures the list and wires
 * the header click targets. init builds the filter from resource flags and component settings,
 * then starts an RRAsyncHALContentTask with ID 2. onAsyncHALContentTaskDone attaches the resulting
 * adapter, makes the list visible and stores the response's resource link. onClick opens
 * SeriesActivity with that link, so clicks do nothing until task 2 has completed.
 */
package fi.lanrovia.hbx.api.client.ui.widgets

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.vod.SeriesActivity
import fi.lanrovia.hbx.api.client.util.HorizontalSpacer
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.adapters.RRRecyclerViewAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.VodMediaRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.data.filter.CategoryTerm
import fi.lanrovia.hbx.api.hal.data.filter.GroupingTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import fi.lanrovia.hbx.api.hal.data.filter.ProviderTerm
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.RRAsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.transform.BucketListTransform

class SeriesListComponent: ComponentFragmentBase(), View.OnClickListener,
    RRRecyclerViewAdapter.OnItemClickListener {

    /**
     * lateinit, so touching it before onCreateView has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var vodList: RecyclerView

    /**
     * Set in onCreate and handed to the task, which receives it even if it is null.
     */
    private var imageFetcher: ImageFetcher? = null

    private var resourceLink: Link? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val thumbnailWidth = resources.getDimensionPixelSize(R.dimen.image_thumbnail_width)
        val thumbnailHeight = resources.getDimensionPixelSize(R.dimen.image_thumbnail_height)

        imageFetcher = ImageFetcherHelper.getImageFetcher(
            requireActivity(),
            thumbnailWidth,
            thumbnailHeight
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        mView = inflater.inflate(R.layout.component_vod, container, false)

        // The cast throws if hlist_vod is missing or is not a RecyclerView, unlike the nullable
        // handling of the click targets below.
        vodList = mView.findViewById<View>(R.id.hlist_vod) as RecyclerView
        val recyclerViews = arrayOf(vodList)
        for (recyclerView in recyclerViews) {
            val llm = LinearLayoutManager(activity)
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

        // With no activity the request is never made, so the list stays hidden and resourceLink
        // stays null.
        activity?.let {
            val monitor = HttpClientHelper.getMediaQueryUrl(it)

            val settings = mComponent.settingsMap

            // The selector chooses a layout by item class: VodMedia items get the layout with a
            // plot, and MediaBucket items get the bucket layout.
            val rsc: MediaLayoutSelector = MediaLayoutSelector()
                .addClassView(VodMedia::class.java, R.layout.media_item_with_plot)
                .addClassView(MediaBucket::class.java, R.layout.media_bucket_item)

            val transform = BucketListTransform(it)

            // The 2 is the task ID, which onAsyncHALContentTaskDone checks before filling vodList.
            val taskDescription = RRAsyncHALContentTask(
                VodMediaRVAdapter::class.java,
                this,
                rsc,
                transform,
                2
            )
            taskDescription.setImageFetcher(imageFetcher)

            val filter: MediaQueryFilter = MediaQueryFilter()

            // A build-time boolean resource, not a component setting, decides whether this access
            // term is set.
            if (resources.getBoolean(R.bool.show_only_playable_vod)) {
                //List is filtered to include only media the user has access to
                filter.setAccessTerm("open service", "should")
            }

            // Casting to String? lets a missing "order" key pass null to OrderTerm.of instead of
            // failing the cast.
            filter.addProfile(MediaProfileTerm.VIDEO_ON_DEMAND)
                .addTerm(GroupingTerm.SERIES)
                .setView(MediaQueryFilter.MediaView.PARTIAL)
                .addTerm(OrderTerm.of(settings["order"] as String?))

            if (mSelectedCategoryStrings.isNotEmpty()) {
                filter.addTerm(CategoryTerm.of(mSelectedCategoryStrings))
            }

            if (mSelectedProviderStrings.isNotEmpty()) {
                filter.addTerm(ProviderTerm.of(mSelectedProviderStrings))
            }

            // Only the presence of the "purchased" key matters; its value is never read.
            if (settings.containsKey("purchased")) {
                //Show only purchased vod items
                filter.setAccessTerm("vod", "should")
            }

            taskDescription.setFilter(filter)

            // THREAD_POOL_EXECUTOR lets this request run in parallel with other AsyncTasks.
            taskDescription.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, monitor)
        }

    }

    override fun onAsyncHALContentTaskDone(
        taskID: Int,
        result: ReadableRepresentationAdapter?,
        resultingRR: ReadableRepresentation?
    ): Boolean {
        super.onAsyncHALContentTaskDone(taskID, result, resultingRR)

        val activity = activity
        // A result that arrives after detachment or during removal is dropped, and false is
        // returned.
        if (activity != null && !isRemoving()) {
            // A null representation shows an error toast and returns false, unless the task ID is
            // in SKIP_NULL_CHECK_TASKS.
            if (!AsyncHALContentTaskBase.SKIP_NULL_CHECK_TASKS.contains(taskID) && resultingRR == null) {
                Toast.makeText(
                    activity,
                    StringService.getText(activity, R.string.error_server_no_data),
                    Toast.LENGTH_LONG
                ).show()
                return false
            }

            if (taskID == 2) {
                // If the result is not a VodMediaRVAdapter, this is null, and the list is then
                // given no adapter but is still made visible.
                val vodAdapter = result as? VodMediaRVAdapter
                vodAdapter?.setOnClickListener(this)

                resourceLink = resultingRR?.resourceLink
                vodList.adapter = vodAdapter
                // The list is shown only after a task 2 result has been handled.
                vodList.visibility = View.VISIBLE
            }

            return true
        }
        return false
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.component_more, R.id.ll_component_header_container -> {
                // Without a stored link, clicks are ignored.
                if (resourceLink != null) {
                    // The link's href goes to SeriesActivity as the "activity_base_url" extra, and
                    // the intent's action is set to ACTION_OPEN_DOCUMENT.
                    val intent = Intent(activity, SeriesActivity::class.java)
                    intent.action = Intent.ACTION_OPEN_DOCUMENT
                    intent.putExtra(
                        "activity_base_url",
                        resourceLink!!.href
                    )
                    startActivity(intent)
                }
            }
        }
    }

    companion object {
        val TAG = SeriesListComponent::class.java.simpleName
    }
}
