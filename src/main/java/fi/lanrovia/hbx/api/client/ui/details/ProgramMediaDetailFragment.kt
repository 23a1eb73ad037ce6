/*
 * Fills a program detail view with start and stop times, the description, actors, director and the
 * visibility of the watch buttons, all taken from mCurrentItem. Between onAttach and onDetach it
 * listens for program set changes on the program's own channel. On each change it looks the
 * program up again by start time and assigns currentItem when the lookup returns a different
 * object. Clicks on the recording watch button start playback through mPlaybackStarter, and every
 * other button id goes to the base class. onCreateView inflates the layout, wires the buttons and
 * calls setViewData, which ends by calling the base class's setViewData.
 */
package fi.lanrovia.hbx.api.client.ui.details

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.common.base.Strings
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.client.util.WebViewHelper
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.view.ServerTextView
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormatter

class ProgramMediaDetailFragment : MediaDetailFragment(), ChannelMedia.ProgramSetChangedListener {

    // Attach or detach listeners for data updates.
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Registration happens only if an item is already set and has a non-empty channelId that
        // resolves to a loaded channel. Otherwise this fragment receives no program updates.
        val program: ProgramMedia? = mCurrentItem as ProgramMedia?
        if (program != null && !Strings.isNullOrEmpty(program.channelId)) {
            val channelMedia: ChannelMedia? =
                channelMediaHolder.getChannelById(program.channelId)
            channelMedia?.registerProgramSetChangedListener(this)
        }
    }

    // Handle interaction events.
    override fun onClick(v: View) {
        val program: ProgramMedia? = mCurrentItem as ProgramMedia?

        if (program != null) {
            when (v.id) {

                R.id.button_recording_schedule -> {
                    super.onClick(v)
                }
                R.id.button_recording_watch -> {
                    if (program is RecordingProgramMedia) {
                        mPlaybackStarter.createPlaybackIntent(program, R.id.async_task_create_playback_session)
                    } else {
                        mPlaybackStarter.createPlaybackIntent(program, R.id.async_task_create_playback_session)
                    }
                }
                else -> super.onClick(v)
            }
        } else {
            // Clicks are ignored, apart from this log line, when no item is set.
            Log.e(TAG, "Current item is not set")
        }
    }

    // Creates view.
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflate program detail view.
        mFragment = inflater.inflate(
            R.layout.fragment_program_detail,
            container,
            false
        )

        // Inflate base class view.
        super.onCreateView(inflater, container, savedInstanceState)

        // Attempt to assign control handler.
        try {
            // The hosting activity must implement MediaDetailControlsCallbacks. A failed cast is
            // rethrown with a message that names the requirement.
            mMediaControlsHandler =
                activity as MediaDetailControlsCallbacks
        } catch (e: ClassCastException) {
            throw ClassCastException("Activity must implement MediaDetailControlsCallbacks.")
        }

        val mediaDescription: LinearLayout? = mFragment!!.findViewById(R.id.ll_media_description)

        // Adjust container size.
        val mediaContainer: ViewGroup = mFragment!!.findViewById(R.id.media_detail_container)
        mediaContainer.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        mediaContainer.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        // Assigning layoutParams back to the view makes it apply the new MATCH_PARENT sizes.
        // Changing the fields alone would not request a new layout.
        mediaContainer.layoutParams = mediaContainer.layoutParams

        // Assign click listeners to the buttons that are present in the layout.
        val buttonIds = intArrayOf(R.id.button_recording_watch,
            R.id.button_recording_schedule)
        // A layout that lacks one of these buttons yields null here, and that null entry is
        // skipped when listeners are set.
        val buttons = ArrayList<View?>(2)
        for (i in buttonIds.indices) {
            buttons.add(mFragment!!.findViewById(buttonIds[i]))
        }
        for (button in buttons) {
            button?.setOnClickListener(this)
        }

        // The views are filled before the view is returned, so the first display already shows the
        // data.
        setViewData()

        // Return constructed view.
        return mFragment
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        val program: ProgramMedia? = mCurrentItem as ProgramMedia?
        if (program != null && !Strings.isNullOrEmpty(program.channelId)) {
            val channelMedia: ChannelMedia? =
                channelMediaHolder.getChannelById(program.channelId)
            // The channel is looked up from the item's channelId at detach time. Unregistering
            // runs before super.onDetach.
            channelMedia?.unregisterProgramSetChangedListener(this)
        }

        super.onDetach()
    }

    override fun onProgramsUpdated(channelMedia: ChannelMedia) {

        // Make sure we are in an activity and it is not finishing.
        val activity: Activity? = activity
        activity?.let {
            // Updates that arrive after detaching, or while the activity is finishing, are
            // dropped.
            if (isDetached || it.isFinishing) {
                return
            }

            // The fragment needs to be refreshed only if the program has changed.
            var newProgram: ProgramMedia? = null
            val program: ProgramMedia? = mCurrentItem as ProgramMedia?

            // Check if current program is still available in the channel.
            if (program != null) {
                // The program is matched by its start time in the refreshed channel. If the lookup
                // returns null, newProgram stays null.
                newProgram = channelMedia.getProgram(program.mStartTime)
            } else {
                // Without an item the screen is closed. Both values are then null, so no
                // assignment follows.
                activity.finish()
            }

            // Update data only if changed.
            val oldProgram: ProgramMedia? = currentItem as ProgramMedia?
            if (oldProgram !== newProgram) {
                // The comparison is by reference, so an equal but newly built object is still
                // assigned. A program that is gone from the channel assigns null.
                currentItem = newProgram
            }
        }
    }

    /**
     * Each of these two methods toggles a label and its value view together, so a label never
     * shows without its value.
     */
    fun setActorsVisibility(visibility: Int) {

        // Actors.
        val actors: View = mFragment!!.findViewById<View>(R.id.media_actors)
        actors.visibility = visibility
        val actorsValue: View = mFragment!!.findViewById<View>(R.id.media_actors_value)
        actorsValue.visibility = visibility
    }

    fun setDirectorVisibility(visibility: Int) {

        // Director.
        val director: View = mFragment!!.findViewById<View>(R.id.media_director)
        director.visibility = visibility
        val directorValue: View = mFragment!!.findViewById<View>(R.id.media_director_value)
        directorValue.visibility = visibility
    }

    // Updates views with data.
    override fun setViewData() {

        // Check if detached from activity.
        if (isDetached) {
            // A detached fragment skips all view updates, including the base class's setViewData.
            return
        }

        // Get views.
        val programStart: TextView =
            mFragment!!.findViewById(R.id.program_start)
        val programStop: TextView =
            mFragment!!.findViewById(R.id.program_stop)
        // The safe cast gives null when the layout uses a WebView for the description.
        var mediaDescription: TextView? = mFragment!!.findViewById<View>(R.id.media_description) as? TextView

        val actors: TextView = mFragment!!.findViewById(R.id.media_actors_value)
        val director: TextView = mFragment!!.findViewById(R.id.media_director_value)
        val description_controls: View = mFragment!!.findViewById(R.id.media_description_controls)
        description_controls.visibility = View.VISIBLE

        // Get utils.
        val formatter: DateTimeFormatter = DateFormatHelper.getTimeFormat(context)

        // Get data.
        val program: ProgramMedia? = mCurrentItem as ProgramMedia?
        if (program != null) {

            // Time.
            programStart.text = formatter.print(program.mStartTime)
            programStop.text = formatter.print(program.mStopTime)

            // Description might be HTML or String.
            val webView: WebView? =
                mFragment!!.findViewById<View>(R.id.media_description) as? WebView
            // Layouts differ in how they show the description. A WebView gets it through
            // WebViewHelper with a transparent background. A TextView gets it as HTML or as plain
            // text, depending on the uses_html_descriptions resource.
            if (webView  is WebView) {
                WebViewHelper.setWebViewBackgroundTransparent(webView, context)
                WebViewHelper.setWebViewContent(
                    webView,
                    activity,
                    R.string.description_layout,
                    program.description
                )
            } else {
                var html: Spanned

                if (resources.getBoolean(R.bool.uses_html_descriptions)) {
                    html = Html.fromHtml(program.description)
                    mediaDescription!!.text = html
                } else {
                    mediaDescription!!.text = program.description
                }
            }

            // Actors.
            if (program.actors != null) {
                // Only a null value hides a field. An empty string leaves the label visible with a
                // blank value.
                setActorsVisibility(View.VISIBLE)
                actors.text = program.actors
            } else {
                setActorsVisibility(View.GONE)
            }

            // Director.
            if (program.director != null) {
                setDirectorVisibility(View.VISIBLE)
                director.text = program.director
            } else {
                setDirectorVisibility(View.GONE)
            }

            // Watch buttons.
            val button_watch: ServerTextView? =
                mFragment!!.findViewById(R.id.button_watch)
            if (button_watch != null) {

                // Show the watch button when a channel has a playback link, or a playback URI
                // while the program is on air.
                var channel = channelMediaHolder.getChannelsByChannelId(program)
                // The button starts hidden, and any one matching channel makes it visible. For a
                // program from 20:00 to 21:00 viewed at 20:30, a channel with only a playback URI
                // shows it. At 21:30 the button stays hidden unless some channel has a playback
                // link.
                button_watch.visibility = View.GONE
                var now = DateTime()
                for (cur in channel) {
                    if (cur.hasPlaybackLink() || (cur.hasPlaybackUri()
                                && program.mStartTime.isBefore(now) && program.mStopTime.isAfter(now))) {
                        button_watch.visibility = View.VISIBLE
                    }
                }
            }

            // Recording detail view.
            val recordingWatchButton: ServerTextView? =
                mFragment!!.findViewById(R.id.button_recording_watch)
            if (recordingWatchButton != null) {

                // Enable only if a recording has a playback link or a past program has a recording link.
                var visibility = View.GONE
                // A recording needs a playback link. Any other program needs a recording link and
                // a start time in the past. A program that started an hour ago and has a recording
                // link shows the button, while an upcoming one keeps it hidden even with a link.
                if (program is RecordingProgramMedia) {
                    if (program.hasPlaybackLink()) {
                        visibility = View.VISIBLE
                    }
                } else if (program.mStartTime.isBefore(DateTime.now())) {
                    if (program.hasRecordingLink()) {
                        visibility = View.VISIBLE
                    }
                }
                recordingWatchButton.setVisibility(visibility)
            }
        }
        // The base class's setViewData runs after the program fields are filled, and it also runs
        // when no item is set.
        super.setViewData()
    }

    companion object {
        private val TAG = ProgramMediaDetailFragment::class.java.simpleName
    }
}
