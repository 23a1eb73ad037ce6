/*
 * Shows on-demand video in a horizontal list, plus a second horizontal list of purchased items
 * that is filled when a result with task ID 2 arrives. init builds a MediaQueryFilter from the
 * component's settings map and runs an async HAL query tagged with task ID 1.
 * onAsyncHALContentTaskDone routes each result by that ID to the matching list and stores the
 * result's resource link. Clicking the header or the "more" view opens MovieActivity from that
 * link. init hands the task the imageFetcher created in onCreate, and the callback writes to views
 * created in onCreateView, so both must run first.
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
import fi.lanrovia.hbx.api.client.ui.vod.MovieActivity
import fi.lanrovia.hbx.api.client.util.HorizontalSpacer
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.adapters.RRRecyclerViewAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.VodMediaRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.data.filter.CategoryTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import fi.lanrovia.hbx.api.hal.data.filter.ProviderTerm
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.RRAsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.provider.HbxItem

class MovieListComponent : ComponentFragmentBase(), View.OnClickListener, RRRecyclerViewAdapter.OnItemClickListener {

	private var vodListView: RecyclerView? = null
	/**
	 * Filled only by task ID 2 results; its surrounding container is hidden whenever that result
	 * has no items.
	 */
	private var purchasedListView: RecyclerView? = null

	/**
	 * Set from the task 1 representation; until that result arrives it is null and header clicks
	 * do nothing.
	 */
	private var resourceLink: Link? = null
	var imageFetcher: ImageFetcher? = null

	override
	fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Thumbnail dimensions are passed to the fetcher so it loads images at the size the list
		// items show them.
		val width = resources.getDimensionPixelSize(R.dimen.image_thumbnail_width)
		val height = resources.getDimensionPixelSize(R.dimen.image_thumbnail_height)
		imageFetcher = ImageFetcherHelper.getImageFetcher(requireActivity(), width, height)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		super.onCreateView(inflater, container, savedInstanceState)
		mView = inflater.inflate(R.layout.component_vod, container, false)
		vodListView = mView.findViewById(R.id.hlist_vod)
		purchasedListView = mView.findViewById(R.id.hlist_movies_purchased)
		// Both lists get the same horizontal layout and left spacing; the safe call skips either
		// one that the inflated layout lacks.
		for (rv in arrayOf(vodListView, purchasedListView)) {
			rv?.run {
				val layoutManager = LinearLayoutManager(activity)
				layoutManager.orientation = LinearLayoutManager.HORIZONTAL
				addItemDecoration(HorizontalSpacer(this@MovieListComponent.resources.getDimensionPixelSize(R.dimen.horizontal_list_padding_left)))
				setLayoutManager(layoutManager)
			}
		}
		// The header container and the "more" view share this listener, and onClick treats them
		// the same.
		for (id in intArrayOf(R.id.ll_component_header_container, R.id.component_more)) {
			mView.findViewById<View>(id)?.setOnClickListener(this)
		}
		return mView
	}

	override
	fun onDestroyView() {
		super.onDestroyView()
	}

	override
	fun init() {
		super.init()

		val url = HttpClientHelper.getMediaQueryUrl(requireContext())

		val settingsMap = mComponent.settingsMap

		// The final 1 is the task ID, which onAsyncHALContentTaskDone uses to put this result into
		// vodListView.
		val task = RRAsyncHALContentTask(
			VodMediaRVAdapter::class.java,
			this,
			MediaLayoutSelector().addClassView(VodMedia::class.java, R.layout.media_item_with_plot),
			mHalResourceTransformFactory.listTransformForClass,
			1
		)

		task.setImageFetcher(imageFetcher)

		val filter = MediaQueryFilter()

		// A resource flag decides whether the query also asks for the "open service" access term.
		if (resources.getBoolean(R.bool.show_only_playable_vod)) {
			filter.setAccessTerm("open service", "should")
		}

		filter.addProfile(MediaProfileTerm.VIDEO_ON_DEMAND)
			.setView(MediaQueryFilter.MediaView.PARTIAL)
			.addTerm(OrderTerm.of(settingsMap["order"] as String?))

		if (settingsMap.containsKey("selectedCategories")) {
			// The stored category string is turned into an array by the helper, which is given the
			// "ct-" prefix; providers below work the same way with "pv-".
			filter.addTerm(CategoryTerm.of(HbxItem.collectionStringToArrayWithOptionalPrefix(settingsMap["selectedCategories"] as String?, "ct-")))
		}

		if (settingsMap.containsKey("selectedProviders")) {
			filter.addTerm(ProviderTerm.of(HbxItem.collectionStringToArrayWithOptionalPrefix(settingsMap["selectedProviders"] as String?, "pv-")))
		}

		// Only the presence of the key is checked, so any value, even empty, adds the "vod" access
		// term.
		if (settingsMap.containsKey("purchased")) {
			filter.setAccessTerm("vod", "should")
		}

		task.setFilter(filter)
		// The thread-pool executor lets this query run alongside other AsyncTasks rather than
		// queueing on the default serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url)
	}

	override
	fun onAsyncHALContentTaskDone(taskID: Int, result: ReadableRepresentationAdapter?, resultingRR: ReadableRepresentation?): Boolean {

		super.onAsyncHALContentTaskDone(taskID, result, resultingRR)

		val activity = activity

		// Results that arrive after the fragment has lost its activity or is being removed are
		// dropped, and the method returns false.
		if (activity != null && !isRemoving) {
			// A null representation shows an error toast unless this task ID is listed in
			// SKIP_NULL_CHECK_TASKS.
			if (!AsyncHALContentTaskBase.SKIP_NULL_CHECK_TASKS.contains(taskID) && resultingRR == null) {
				Toast.makeText(activity, StringService.getText(activity, R.string.error_server_no_data), Toast.LENGTH_LONG).show()
				return false
			}

			when (taskID) {
				1            -> {
					// With a null result the list still becomes visible, but it has no adapter.
					val adapter = result as VodMediaRVAdapter?
					adapter?.setOnClickListener(this)
					vodListView?.adapter = adapter
					vodListView?.visibility = View.VISIBLE
					resourceLink = resultingRR?.resourceLink
				}
				2 -> {
					(result as VodMediaRVAdapter).run {
						setOnClickListener(this@MovieListComponent)
						purchasedListView?.adapter = this
						// The purchased section is shown only when the adapter has at least one
						// item.
						if (itemCount == 0) {
							mView.findViewById<View>(R.id.ll_purchased_container).visibility = View.GONE
						} else {
							mView.findViewById<View>(R.id.ll_purchased_container).visibility = View.VISIBLE
						}
					}
				}
			}

			return true
		}
		return false
	}

	override
	fun onClick(v: View) {
		when (v.id) {
			R.id.component_more, R.id.ll_component_header_container ->
				if (resourceLink != null) {
					val intent = Intent(activity, MovieActivity::class.java).apply {
						action = Intent.ACTION_OPEN_DOCUMENT
						// The link's href becomes the "activity_base_url" extra that MovieActivity
						// is started with.
						putExtra("activity_base_url", resourceLink!!.href)
					}
					startActivity(intent)
				}
		}
	}

	companion object {
		val TAG = MovieListComponent::class.java.simpleName
	}

}
