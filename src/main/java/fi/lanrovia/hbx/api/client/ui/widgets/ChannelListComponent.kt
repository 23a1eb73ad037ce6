/*
 * Shows a horizontal row of channels, with a header that opens the tabloid EPG activity and items
 * that start playback when clicked. The channel adapter and its image fetcher are created in
 * onCreate, and onCreateView attaches them to the inflated list. When the category-filter resource
 * flag is on, a CategoryFilterFragment is placed in a container view. That fragment is placed
 * again whenever the holder reports a category change. The adapter's timer runs only between
 * onStart and onStop.
 */
package fi.lanrovia.hbx.api.client.ui.widgets

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.displaybitmaps.util.ImageFetcher
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.ChannelMediaRVAdapter
import fi.lanrovia.hbx.api.client.ui.epg.TabloidEpgActivity
import fi.lanrovia.hbx.api.client.util.HorizontalSpacer
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.client.util.SpaceDecoration
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder

class ChannelListComponent : ComponentFragmentBase(), View.OnClickListener, ChannelMediaHolder.CategorySetChangedListener {

    private var channelAdapter: ChannelMediaRVAdapter? = null
    private var channelList: RecyclerView? = null
    private var imageFetcher: ImageFetcher? = null

    fun updateCategoriesFragment() {

        // Skips the work when the fragment is not added, because resources and
        // childFragmentManager both need an attached fragment.
        if (!isAdded) return
        try {
            val usesCategories = resources.getBoolean(R.bool.uses_channel_category_filters)
            // Depends on mView from onCreateView; if the container is missing, nothing changes.
            val v: View? = mView.findViewById(fi.lanrovia.breedbandhelmond.R.id.channel_categories_container)
            if (null != v) {
                if (usesCategories) {
                    // Creates a linear, horizontal list of all non-empty categories, since
                    // filterMode 0 sets neither catchup nor retv filtering.
                    val categoryFragment = CategoryFilterFragment.newInstance(false, R.layout.generic_fragment_list, false, 0)
                    try {
                        // replace swaps out any earlier category fragment, so repeated updates do
                        // not stack fragments; an IllegalStateException from commit is caught
                        // here.
                        childFragmentManager.beginTransaction().replace(v.id, categoryFragment).commit()
                    } catch (e: IllegalStateException) {
                        e.localizedMessage

                    }

                    v.visibility = View.VISIBLE
                } else {
                    v.visibility = View.GONE
                }
            }
        } catch (e: IllegalStateException) {
            // An IllegalStateException from the resource or view lookups ends up here and is
            // logged.
            Log.w(TAG, "unable to set categories fragment", e)

        }
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)

        // This registration is matched by the unregistration in onDetach.
        channelMediaHolder.registerCategorySetChangedListener(this)
    }

    override fun onCategoriesUpdated() {

        updateCategoriesFragment()
    }

    override fun onClick(v: View) {
        // Are we going to the tabloid page?

        if (v.id != R.id.ll_component_header_container) {
            // Let's check if we are clicking a single channel after all. Then we should get to watch it.
            val o = v.getTag()
            // Item views carry their ChannelViewHolder as the tag; other views are ignored, and a
            // holder without channel media does nothing.
            if (o is ChannelMediaRVAdapter.ChannelViewHolder) {
                val cm = o.channelMedia
                if (cm != null) mPlaybackStarter.createPlaybackIntent(cm)
            }
        } else {
            // Then it's header.
            startActivity(Intent(activity, TabloidEpgActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val imageW: Int = resources.getDimensionPixelSize(R.dimen.channel_image_width)
        val imageH: Int = resources.getDimensionPixelSize(R.dimen.channel_image_height)
        // Images are fetched at the channel image size with uniform sizing, and the adapter is
        // built once here so it outlives view recreation.
        imageFetcher = ImageFetcherHelper.getImageFetcher(requireActivity(), imageW, imageH)
        imageFetcher?.setUniform(true)
        channelAdapter = ChannelMediaRVAdapter(requireActivity(), R.layout.channel_item_top_poster, imageFetcher)
        // Item clicks from the adapter come back to onClick.
        channelAdapter?.onClickListener = this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        mView = inflater.inflate(R.layout.component_channel_list, container, false)
        channelList = mView.findViewById(fi.lanrovia.breedbandhelmond.R.id.channel_list)
        channelList?.adapter = channelAdapter
        channelList?.visibility = View.VISIBLE

        (mView.findViewById<View>(R.id.ll_component_header_container) as View).setOnClickListener(this)

        val layoutManager = LinearLayoutManager(getActivity())
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL

        channelList?.addItemDecoration(HorizontalSpacer(getResources().getDimensionPixelSize(R.dimen.horizontal_list_padding_left)))
        channelList?.addItemDecoration(SpaceDecoration(getResources().getDimensionPixelSize(R.dimen.list_item_margin)))
        channelList?.layoutManager = layoutManager

        // Runs after mView is assigned, because the category container is looked up inside it.
        updateCategoriesFragment()

        return mView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        channelMediaHolder.unregisterCategorySetChangedListener(this)
    }

    override fun onStart() {
        super.onStart()
        // The adapter's timer runs only while the fragment is started and is stopped in onStop.
        channelAdapter?.startSecTimer()
    }

    override fun onStop() {
        super.onStop()
        channelAdapter?.stopSecTimer()
    }

    companion object {
        val TAG = ChannelListComponent::class.java.simpleName
    }

}
