/*
 * Shows one recording fetched as a HAL resource and keeps the screen in step with its channel.
 * onCreate reads the URI and title arguments and builds the poster fetcher. onCreateView finds the
 * views and hides the credit labels. onStart calls init, which starts task 0. The task callback
 * turns the result into mCurrentItem, and setViewData fills the views. setViewData also registers
 * this fragment with the recording's ChannelMedia, whose program changes call init again until
 * onDestroy unregisters it.
 */
package fi.lanrovia.hbx.api.client.ui.details

import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.google.android.displaybitmaps.util.ImageFetcher
import com.google.common.base.Strings
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.client.util.WebViewHelper
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import org.joda.time.DateTime

class RecordingDetailFragment : MediaDetailFragment(), View.OnClickListener,
    ChannelMedia.ProgramSetChangedListener {
    private var titleView: TextView? = null
    private var descriptionView: View? = null
    private var actorsLabelView: TextView? = null
    private var directorLabelView: TextView? = null
    private var actorsValueView: TextView? = null
    private var directorValueView: TextView? = null
    private var logoView: ImageView? = null
    private var itemUri: String? = null
    private var title: String? = null
    lateinit var mImageFetcherRecordings: ImageFetcher
    var channelMedia: ChannelMedia? = null
    private var thumbnailWidth = 0
    private var thumbnailHeight = 0
    /**
     * Runs the fetch on the thread pool executor, so it does not wait behind other AsyncTasks. The
     * id 0 is the only task id the completion callback turns into an item.
     */
    public override fun init() {
        AsyncHALContentTask(this, 0).executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR,
            itemUri
        )
    }

    override fun onAsyncHALContentTaskCanceled(taskID: Int) {
        super.onAsyncHALContentTaskCanceled(taskID)
    }

    public override fun onAsyncHALContentTaskDone(
        taskID: Int,
        result: ReadableRepresentationAdapter?,
        resultingRR: ReadableRepresentation?
    ): Boolean {
        // The base class handles the result first; a detached fragment then stops with false,
        // because every later step needs the activity.
        super.onAsyncHALContentTaskDone(taskID, result, resultingRR)
        val activity: FragmentActivity? = activity
        if (activity == null) return false
        // The recording no longer exists on the server
        if (taskID == 0 && resultingRR == null && getLastResponseCodeForTask(
                taskID
            ) == 404
        ) {
            Toast.makeText(
                activity, StringService.getText(
                    activity, R.string.general_recording_deleted
                ), Toast.LENGTH_SHORT
            ).show()
            // Result code 2000 is set only on this 404 path, just before the activity closes.
            activity.setResult(2000)
            activity.finish()
            return false
        }
        // Task 0 with a 404 has already returned above, so this generic no-data toast covers other
        // failures. Task ids listed in SKIP_NULL_CHECK_TASKS may pass through with a null
        // representation.
        if (!AsyncHALContentTaskBase.SKIP_NULL_CHECK_TASKS.contains(taskID) && resultingRR == null) {
            val errorMessage = StringService.getText(
                activity, R.string.error_server_no_data
            )
            Toast.makeText(this.requireActivity(), errorMessage, Toast.LENGTH_SHORT).show()
            return false
        }
        // Results of any other task id leave the item and views unchanged but still report true.
        if (taskID == 0) {
            mCurrentItem =
                HalObjectInstantiator.getObjectFromReadableRepresentation(
                    resultingRR!!
                ) as Media
            setViewData()
        }
        return true
    }

    override fun onClick(v: View) {
        // The nullable cast turns a missing item into a logged error rather than a crash; an item
        // of another Media type would still throw ClassCastException.
        val item = mCurrentItem as RecordingProgramMedia?
        if (item != null) {
            when (v.id) {
                // Only the recording watch button is handled here; every other id is passed to the
                // base class.
                R.id.button_recording_watch -> mPlaybackStarter.createPlaybackIntent(
                    item, R.id.async_task_create_playback_session
                )
                else -> super.onClick(v)
            }
        } else {
            Log.e(logTag, "Current item is not set")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both arguments are optional; a missing URI leaves itemUri null, and onStart then never
        // fetches.
        val args = arguments
        if (args != null) {
            if (args.containsKey(ARG_ITEM_URI)) {
                itemUri = args.getString(ARG_ITEM_URI)
            }
            if (args.containsKey(ARG_ITEM_TITLE)) {
                title = args.getString(ARG_ITEM_TITLE)
            }
        }
        try {
            // Rethrown with a message that names the interface the host activity must implement.
            mMediaControlsHandler = activity as MediaDetailFragment.MediaDetailControlsCallbacks
        } catch (e: ClassCastException) {
            throw ClassCastException(
                "Activity must implement MediaDetailControlsCallbacks."
            )
        }
        // The poster fetcher is built once per fragment with the thumbnail size from dimension
        // resources.
        thumbnailWidth =
            this.resources.getDimensionPixelSize(R.dimen.recording_thumbnail_src_width)
        thumbnailHeight =
            this.resources.getDimensionPixelSize(R.dimen.recording_thumbnail_src_height)
        mImageFetcherRecordings = ImageFetcherHelper.getImageFetcher(
            activity!!,
            thumbnailWidth,
            thumbnailHeight
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The inflated view is stored in mFragment before the base onCreateView runs.
        mFragment =
            inflater.inflate(R.layout.fragment_recording_detail, container, false)
        super.onCreateView(inflater, container, savedInstanceState)
        titleView = mFragment.findViewById<View>(R.id.media_title) as TextView
        titleView?.text = title
        descriptionView =
            mFragment.findViewById(R.id.media_description)
        // The layout may supply either view type for the description. A TextView starts with
        // placeholder text, and a WebView is made transparent.
        if (descriptionView is TextView) {
            (descriptionView as TextView?)!!.text = getString(R.string.empty_text)
        } else if (descriptionView is WebView) {
            WebViewHelper.setWebViewBackgroundTransparent(
                (descriptionView as WebView?)!!, this.activity
            )
        }
        actorsLabelView =
            mFragment.findViewById<View>(R.id.media_actors) as TextView
        // Labels stay hidden until setViewData knows whether the item has actors or a director.
        actorsLabelView?.visibility = View.GONE
        actorsValueView =
            mFragment.findViewById<View>(R.id.media_actors_value) as TextView
        directorLabelView =
            mFragment.findViewById<View>(R.id.media_director) as TextView
        directorLabelView?.visibility = View.GONE
        directorValueView =
            mFragment.findViewById<View>(R.id.media_director_value) as TextView
        val buttons = ArrayList<View?>(0)
        for (button in buttons) {
            button?.setOnClickListener(this)
        }
        logoView = mFragment.findViewById<View>(R.id.logo) as ImageView
        return mFragment
    }

    override fun onDestroy() {
        // Undoes the listener registration made in setViewData.
        channelMedia?.unregisterProgramSetChangedListener(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onProgramsUpdated(channelMedia: ChannelMedia) {
        // Any change to the channel's program set refetches the whole recording.
        init()
    }

    override fun onStart() {
        super.onStart()
        // Fetches on every start, so returning to the screen reloads the data.
        if (itemUri != null) {
            init()
        }
    }

    override fun setViewData() {
        // The base class fills its views first; everything below depends on the item being a
        // RecordingProgramMedia.
        super.setViewData()
        val item = mCurrentItem as RecordingProgramMedia?
        if (item != null) {
            titleView?.text = item.name
            if (descriptionView is WebView) {
                // The WebView gets the description placed in the description_layout string
                // template.
                WebViewHelper.setWebViewContent(
                    (descriptionView as WebView?)!!, context, R.string.description_layout,
                    item.description
                )
            } else {
                val descriptionViewTextView = descriptionView as TextView
                // A boolean resource decides whether the text is parsed as HTML. On Android N and
                // later the legacy mode flag is passed; older versions use the one-argument call.
                val hasHTMLDescriptions = this.resources
                    .getBoolean(R.bool.uses_html_descriptions)
                val descriptionText: CharSequence?
                descriptionText = if (hasHTMLDescriptions) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Html.fromHtml(
                            item.description,
                            Html.FROM_HTML_MODE_LEGACY
                        )
                    } else {
                        Html.fromHtml(item.description)
                    }
                } else {
                    item.description
                }
                descriptionViewTextView.text = descriptionText
            }
            // Each label and its value are shown or hidden together from the same check.
            actorsLabelView?.visibility =
                if (item.hasActors()) View.VISIBLE else View.GONE
            actorsValueView?.visibility =
                if (item.hasActors()) View.VISIBLE else View.GONE
            actorsValueView?.text = item.actors
            directorLabelView?.visibility =
                if (item.hasDirector()) View.VISIBLE else View.GONE
            directorValueView?.visibility =
                if (item.hasDirector()) View.VISIBLE else View.GONE
            directorValueView?.text = item.director
            // A poster is requested only when the item has a poster link.
            if (logoView != null && item.posterLink != null) {
                mImageFetcherRecordings.loadImage(
                    item.posterLink?.href,
                    logoView
                )
            }
            val addChannelButtonView =
                mFragment.findViewById<View>(R.id.button_add_channel)
            val watchButtonView = mFragment.findViewById<View>(R.id.button_watch) as View
            val channelId: String? = item.channelId
            // A null or empty channel id skips the lookup, and channelMedia keeps any earlier
            // value.
            if (!Strings.isNullOrEmpty(channelId)) {
                channelMedia = channelMediaHolder.getChannelById(channelId)
                channelMedia?.registerProgramSetChangedListener(this)
            }
            // Both buttons are hidden first, and the loop only ever sets them visible. With two
            // channels, one watchable and one not, both buttons end up visible. With no channels,
            // both stay hidden.
            if (channelMedia != null && addChannelButtonView != null) {
                val channels = channelMediaHolder
                    .getChannelsByChannelId(
                        channelMedia!!.channelId
                    )
                addChannelButtonView.visibility = View.GONE
                watchButtonView.visibility = View.GONE
                val now = DateTime()
                // A channel is watchable if it has a playback link, or a playback URI while the recording is airing
                for (channel in channels) {
                    // Because && binds tighter than ||, a playback link alone is enough. A
                    // playback URI counts only while now lies strictly between the recording's
                    // start and stop. With start 20:00, stop 21:00 and now 20:30, a channel with
                    // only a URI shows the watch button; at 21:00 exactly it does not.
                    if (channel.hasPlaybackLink()
                        || channel.hasPlaybackUri() && item.mStartTime.isBefore(now) && item.mStopTime.isAfter(
                            now
                        )
                    ) {
                        watchButtonView.visibility = View.VISIBLE
                    } else {
                        addChannelButtonView.visibility = View.VISIBLE
                    }
                }
            }
            val recordingWatchButton = mFragment.findViewById<View?>(R.id.button_recording_watch)
            // Visible when the item has a playback link, or when it has a recording link and its
            // start time has passed. A recording starting at 20:00 with only a recording link
            // shows the button from just after 20:00.
            recordingWatchButton?.visibility =
                if (item.hasPlaybackLink() || item.mStartTime
                        .isBefore(DateTime.now()) && item.hasRecordingLink()
                ) View.VISIBLE else View.GONE
        }
    }

    companion object {
        private val logTag = RecordingDetailFragment::class.java.simpleName
        /**
         * The key carries the package name as a prefix, while the title key is a plain constant.
         */
        val ARG_ITEM_URI = RecordingDetailFragment::class.java.getPackage()?.name + ".item_uri"
        const val ARG_ITEM_TITLE = "content_title"
    }
}
