/*
 * Shows programs, grouped by title, in one horizontal list, limited to a time window worked out
 * from the "offset" and "interval" settings. init builds the filter from the base class's selected
 * category and provider strings and from the settings map, then runs an async HAL query with task
 * ID 1 through a BucketListTransform. The callback attaches the resulting adapter and keeps the
 * representation's resource link. Header and "more" clicks pass that link to
 * createRecordingsIntentWithContentDataLink. The imageFetcher made in onCreate is handed both to
 * the task and to the adapter.
 */
package fi.lanrovia.hbx.api.client.ui.widgets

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
import fi.lanrovia.hbx.api.client.util.HorizontalSpacer
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.adapters.ProgramMediaRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.data.filter.CategoryTerm
import fi.lanrovia.hbx.api.hal.data.filter.GroupingTerm
import fi.lanrovia.hbx.api.hal.data.filter.IntervalTerm
import fi.lanrovia.hbx.api.hal.data.filter.Logic
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import fi.lanrovia.hbx.api.hal.data.filter.ProviderTerm
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.RRAsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.transform.BucketListTransform

import org.joda.time.DateTime

class ProgramListFragment : ComponentFragmentBase(), View.OnClickListener {

	private var popularListView: RecyclerView? = null
	private var resourceLink: Link? = null
	var imageFetcher: ImageFetcher? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		val bitmapWidth = resources.getDimensionPixelSize(R.dimen.channel_image_width)
		val bitmapHeight = resources.getDimensionPixelSize(R.dimen.channel_image_height)
		imageFetcher = ImageFetcherHelper.getImageFetcher(requireActivity(), bitmapWidth, bitmapHeight)
		// The fetcher is made uniform before init hands it to the task or the callback hands it to
		// the adapter.
		imageFetcher!!.setUniform(true)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		super.onCreateView(inflater, container, savedInstanceState)
		mView = inflater.inflate(R.layout.component_programs, container, false)
		popularListView = mView.findViewById(R.id.hlist_popular_most_recorded)
		// Applies the horizontal layout and left spacing only if the inflated layout contains the
		// list.
		popularListView?.let { lv ->
			for (recyclerView in arrayOf(lv)) {
				val layoutManager = LinearLayoutManager(activity)
				layoutManager.orientation = LinearLayoutManager.HORIZONTAL
				recyclerView.addItemDecoration(HorizontalSpacer(resources.getDimensionPixelSize(R.dimen.horizontal_list_padding_left)))
				recyclerView.setLayoutManager(layoutManager)
			}
		}
		for (id in intArrayOf(R.id.component_more, R.id.ll_component_header_container)) {
			mView.findViewById<View>(id)?.setOnClickListener(this)
		}
		return mView
	}

	override
	fun onDestroyView() {
		super.onDestroyView()
	}

	override fun init() {
		super.init()

		val settingsMap = mComponent.settingsMap

		val filter = MediaQueryFilter()
			.setView(MediaQueryFilter.MediaView.PARTIAL)
			.addProfile(MediaProfileTerm.PROGRAM)
			.addTerm(GroupingTerm.TITLE)

		if (mSelectedCategoryStrings.isNotEmpty()) {
			// Categories are added with Logic.MUST, while providers use the filter's default
			// logic.
			filter.addTerm(CategoryTerm.of(mSelectedCategoryStrings), Logic.MUST)
		}
		if (mSelectedProviderStrings.isNotEmpty()) {
			filter.addTerm(ProviderTerm.of(mSelectedProviderStrings))
		}

		// The "order" setting is cast to a non-null String, so a missing key throws here.
		filter.addTerm(OrderTerm.of(settingsMap["order"] as String))

		// Start of the current hour
		val now = DateTime()
		// For example, at 14:37 this gives 14:00 of the same day.
		val start = now.withTimeAtStartOfDay().withHourOfDay(now.hourOfDay)

		// Both values must be numeric strings, or parseInt throws; with "offset" 2 and "interval"
		// 3 at 14:37, the window runs from 16:00 to 19:00.
		val offset = Integer.parseInt(settingsMap["offset"] as String)
		val range = Integer.parseInt(settingsMap["interval"] as String)

		// Query a window of `range` hours beginning `offset` hours from the current hour
		val date = start.plusHours(offset)
		filter.addTerm(IntervalTerm.of(date, DateTime(date).plusHours(range)))

		val url = HttpClientHelper.getMediaQueryUrl(requireContext())

		// Items use program_hlist_item by default, and MediaBucket items use the bucket layout.
		val layoutSelector = MediaLayoutSelector(R.layout.program_hlist_item)
			.addClassView(MediaBucket::class.java, R.layout.program_bucket_item)

		// The task is built only while an activity is attached, because BucketListTransform is
		// built from it.
		activity?.let {
			RRAsyncHALContentTask(
				ProgramMediaRVAdapter::class.java,
				this,
				layoutSelector,
				BucketListTransform(it),
				1)
			.apply {
				setImageFetcher(this@ProgramListFragment.imageFetcher)
				setFilter(filter)
			}.also { task ->
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url)
			}
		}
	}

	override fun onAsyncHALContentTaskDone(taskID: Int, result: ReadableRepresentationAdapter?, resultingRR: ReadableRepresentation?): Boolean {

		super.onAsyncHALContentTaskDone(taskID, result, resultingRR)

		// Late results for a detached or removing fragment return false without touching the
		// views.
		activity?.let { activity ->
			if (!isRemoving) {
				if (!AsyncHALContentTaskBase.SKIP_NULL_CHECK_TASKS.contains(taskID) && resultingRR == null) {
					Toast.makeText(activity, StringService.getText(activity, R.string.error_server_no_data), Toast.LENGTH_LONG).show()
					return false
				} else {
					if (taskID == 1) {
						resourceLink = resultingRR!!.resourceLink
						popularListView?.apply {
							// The safe cast means any result that is not a ProgramMediaRVAdapter
							// leaves the list with a null adapter.
							adapter = (result as? ProgramMediaRVAdapter)?.apply {
								channelImageFetcher = ImageFetcherHelper.getImageFetcher(activity, this@ProgramListFragment.resources.getDimension(R.dimen.channel_image_width).toInt(), this@ProgramListFragment.resources.getDimension(R.dimen.channel_image_width).toInt())
								setOnClickListener(this@ProgramListFragment)
								// This second assignment wins, so the adapter ends up using the
								// fragment's own fetcher.
								channelImageFetcher = this@ProgramListFragment.imageFetcher
							}
						}
					}
				}
				return true
			}
		}
		return false
	}

	override fun onClick(v: View) {
		when (v.id) {
			R.id.component_more, R.id.ll_component_header_container -> {
				// Clicks do nothing until a task 1 result has set resourceLink.
				resourceLink?.let {
					createRecordingsIntentWithContentDataLink(it)
				}
			}
		}
	}

	companion object {
		val TAG = RecordingsListComponent::class.java.simpleName
	}

}
