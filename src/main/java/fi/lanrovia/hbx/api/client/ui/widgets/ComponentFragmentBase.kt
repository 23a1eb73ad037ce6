/*
 * Base for component widget fragments: init fills a headline and the provider and category
 * selections from the component's settingsMap, and stripes the background by the component's
 * index. Item clicks open a detail activity chosen by media type, and bucket clicks open either
 * the recordings list or the series screen. onActivityResult then starts video playback after a
 * confirmed media detail, or re-runs init after a recording detail returns code 2000. mComponent
 * and mView must both be set before init runs.
 */
package fi.lanrovia.hbx.api.client.ui.widgets

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.theoryinpractise.halbuilder.api.Link

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.RecordingsListActivity
import fi.lanrovia.hbx.api.client.ui.VideoActivity
import fi.lanrovia.hbx.api.client.ui.details.MovieDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.ProgramDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.RecordingDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.RecordingDetailFragment
import fi.lanrovia.hbx.api.client.ui.vod.SeriesActivity
import fi.lanrovia.hbx.api.hal.data.adapters.RRRecyclerViewAdapter
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment
import fi.lanrovia.hbx.api.provider.HbxComponent
import fi.lanrovia.hbx.api.provider.HbxItem

import java.util.ArrayList

abstract class ComponentFragmentBase : DataAccessFragment(), RRRecyclerViewAdapter.OnItemClickListener {

    /**
     * Set through setComponent; reading it earlier throws because it is lateinit.
     */
    lateinit var mComponent: HbxComponent
    /**
     * Nothing here assigns it, so it has to be set before init is called.
     */
    lateinit var mView: View
    /**
     * Filled by init from the selectedProviders setting, with the "pv-" prefix passed to the
     * parser; the category list is filled the same way with "ct-".
     */
    val mSelectedProviderStrings: MutableList<String> = ArrayList()
    val mSelectedCategoryStrings: MutableList<String> = ArrayList()

    override fun init() {
        super.init()

        // When the layout has no component_headline view, init skips all settings and the striping
        // too.
        val textView = mView.findViewById<View>(R.id.component_headline) as TextView?
        if (null != textView) {
            val map = mComponent.settingsMap
            if (map.containsKey("headline")) {
                // A headline mapped to null clears the text.
                textView.text = map.get("headline") as CharSequence?
            }
            if (map.containsKey("selectedProviders")) {
                mSelectedProviderStrings.addAll(HbxItem.collectionStringToArrayWithOptionalPrefix(map.get("selectedProviders") as String, "pv-"))
            }
            if (map.containsKey("selectedCategories")) {
                mSelectedCategoryStrings.addAll(HbxItem.collectionStringToArrayWithOptionalPrefix(map.get("selectedCategories") as String, "ct-"))
            }

            // Set zebra striping.
            var colorRes: Int
            // Index 0 or 2 takes the even color and index 1 or 3 the odd one; a negative odd index
            // gives -1 here and also takes the odd color.
            if (mComponent.index % 2 == 0) {
                colorRes = R.color.component_background_even
            } else {
                colorRes = R.color.component_background_odd
            }
            var color: Int
            // From API 23 the two-argument getColor is used with a null theme, and older versions
            // fall back to the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = resources.getColor(colorRes, null)
            } else {
                color = resources.getColor(colorRes)
            }
            mView.setBackgroundColor(color)

        }


    }

    /** {@inheritDoc}  */
    override fun onMediaItemClick(v: View, media: Media, position: Int) {
        // Movies open the movie detail with the position and resource link; a media type matching
        // no branch does nothing.
        if (media is VodMedia) {
            val resource = media as HalResource
            if (null != resource) {
                val intent = Intent(activity, MovieDetailActivity::class.java)
                intent.putExtra("media_item_id", position)
                intent.putExtra("media_item_link", resource.getResourceHref())
                startActivityForResult(intent, MEDIA_DETAIL_REQUEST_ID)
            }
        } else if (media is RecordingProgramMedia) {
            val resource = media
            val recIntent = Intent(activity, RecordingDetailActivity::class.java)
            recIntent.putExtra(RecordingDetailFragment.ARG_ITEM_URI, resource.getResourceHref())
            recIntent.putExtra("content_title", resource.title)
            startActivityForResult(recIntent, RECORDING_DETAIL_REQUEST_ID)
        } else if (media is ProgramMedia) {
            val resource = media
            val progIntent = Intent(activity, ProgramDetailActivity::class.java)
            progIntent.putExtra("media_resource", resource.getResourceHref())
            progIntent.putExtra("stream_id", resource.getChannelId())
            // The program's start time in milliseconds is sent as program_index; a null mStartTime
            // throws here.
            progIntent.putExtra("program_index", resource.mStartTime!!.millis)
            startActivityForResult(progIntent, MEDIA_DETAIL_REQUEST_ID)
        }

        return
    }

    /**
     * Opens the recordings list for the given content link, optionally with a title.
     */
    @JvmOverloads
    fun createRecordingsIntentWithContentDataLink(resourceLink: Link?, title: String? = null) {
        val intent = Intent(activity, RecordingsListActivity::class.java)
        val bundle = Bundle()
        if (resourceLink != null) {
            intent.putExtra(RecordingsListActivity.ARG_CONTENT_DATA_URI, resourceLink.getHref())
        }
        if (title != null) {
            bundle.putString("activity_name", title)
        }

        intent.putExtra("activity_settings_array", bundle)
        startActivityForResult(intent, RECORDING_DETAIL_REQUEST_ID)
    }

    /** {@inheritDoc}  */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A confirmed media detail result starts VideoActivity with all extras returned by the
        // detail screen.
        if (requestCode == MEDIA_DETAIL_REQUEST_ID && resultCode == Activity.RESULT_OK) {
            val intent = Intent(activity, VideoActivity::class.java)
            if (null != data) {
                intent.putExtras(data)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } else if (requestCode == RECORDING_DETAIL_REQUEST_ID && resultCode == 2000) {
            init()
        }
    }

    /** {@inheritDoc}  */
    override fun onBucketItemClick(v: View, mediaBucket: MediaBucket, position: Int) {
        // Recordings and programs open the recordings list.
        if (mediaBucket.topHitList[0] is RecordingProgramMedia || mediaBucket.topHitList[0] is ProgramMedia) {
            createRecordingsIntentWithContentDataLink(mediaBucket.mediaLink, mediaBucket.name)
        } else {
            val intent = Intent(activity, SeriesActivity::class.java)
            intent.setAction("android.intent.action.OPEN_DOCUMENT")
            // The season link is used when present, otherwise the bucket's media link;
            // optionalSeasonMediaLink itself must not be null.
            val link = if (mediaBucket.optionalSeasonMediaLink!!.isPresent) mediaBucket.optionalSeasonMediaLink!!.get() as Link else mediaBucket.mediaLink!!
            intent.putExtra("activity_base_url", link.getHref())
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }

        return
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setComponent(component: HbxComponent) {
        this.mComponent = component
    }

    companion object {
        val TAG = ComponentFragmentBase::class.java.simpleName

        /**
         * Movie and program details share code 3 so both can start playback on OK; recording
         * details and the recordings list share code 4.
         */
        const val MEDIA_DETAIL_REQUEST_ID = 3
        const val RECORDING_DETAIL_REQUEST_ID = 4
    }
}
