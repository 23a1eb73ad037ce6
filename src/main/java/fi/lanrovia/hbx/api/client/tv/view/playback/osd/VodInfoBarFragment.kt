/*
 * Shows the on-screen info bar for on-demand playback. Title, description, two info lines and a
 * logo come once from the hosting activity's intent extras, while update() refreshes elapsed time,
 * total time and a progress bar from the parent playback fragment. onCreate must run before
 * update() because it binds the parent, and onCreateView must also run first because it binds the
 * views that update() writes to. Both times use one shared formatter that prints zero-padded
 * hours, minutes and seconds.
 */
package fi.lanrovia.hbx.api.client.tv.view.playback.osd

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.view.playback.AbstractPlaybackFragment

import org.joda.time.Duration
import org.joda.time.format.PeriodFormatterBuilder

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class VodInfoBarFragment : AbstractInfoBarFragment() {

    private lateinit var logoView: ImageView
    private lateinit var titleView: TextView
    private lateinit var progressView: TextView
    private lateinit var durationView: TextView
    private lateinit var descriptionView: TextView
    private lateinit var primaryInfoView: TextView
    private lateinit var secondaryInfoView: TextView
    private lateinit var progressBar: ProgressBar

    /**
     * Set in onCreate from the parent fragment; update() reads position and duration from it in
     * milliseconds.
     */
    private lateinit var parent: AbstractPlaybackFragment

    override fun update() {
        val currentPosition = parent.progress
        val duration = parent.duration

        var progressText = ""
        // A negative position leaves the elapsed text blank. Otherwise, for example, 3725000 ms
        // becomes a period of 1 h 2 min 5 s and prints as "01:02:05", without the leftover
        // milliseconds.
        if (currentPosition >= 0) {
            progressText = periodFormatter.print(Duration.millis(currentPosition.toLong()).toPeriod())
        }
        progressView.text = progressText

        var durationText: String? = ""
        if (duration >= 0) {
            durationText = periodFormatter.print(Duration.millis(duration.toLong()).toPeriod())
        }

        durationView.text = durationText
        var maxDuration = duration
        var progress = currentPosition
        // With no known length, the bar is reset to an empty 0/0 instead of showing a position
        // against a zero or negative max.
        if (duration <= 0) {
            maxDuration = 0
            progress = 0
        }
        // Max is set before progress, as ProgressBar clamps progress to the current max.
        progressBar.max = maxDuration
        progressBar.progress = progress
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws if this fragment is not nested in an AbstractPlaybackFragment.
        parent = parentFragment as AbstractPlaybackFragment
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_info_bar_vod, container, false)

        logoView = view.findViewById(R.id.vod_bar_logo) as ImageView
        titleView = view.findViewById(R.id.vod_bar_title) as TextView
        progressView = view.findViewById(R.id.vod_bar_progress) as TextView
        durationView = view.findViewById(R.id.vod_bar_duration) as TextView
        descriptionView = view.findViewById(R.id.vod_bar_description) as TextView
        primaryInfoView = view.findViewById(R.id.vod_bar_info_primary) as TextView
        secondaryInfoView = view.findViewById(R.id.vod_bar_info_secondary) as TextView
        progressBar = view.findViewById(R.id.vod_bar_progress_bar) as ProgressBar

        // When the activity was started without extras, every field keeps what the layout defines.
        val extras = requireActivity().intent.extras

        if (extras != null) {
            val streamPoster = extras.getString("stream_poster")
            if (streamPoster != null) {
                setLogo(
                        streamPoster,
                        logoView,
                        resources.getDimensionPixelSize(R.dimen.tv_vod_info_bar_logo_width)
                )
            } else {
                // Without a poster the logo is cleared.
                setLogo(null, logoView, 0)
            }

            // Missing keys show as empty text rather than the layout's default.
            titleView.text = extras.getString("stream_title") ?: ""
            descriptionView.text = extras.getString("stream_description") ?: ""
            primaryInfoView.text = extras.getString(KEY_INFO_PRIMARY) ?: ""
            secondaryInfoView.text = extras.getString(KEY_INFO_SECONDARY) ?: ""

        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val KEY_INFO_PRIMARY = "primary-info"
        const val KEY_INFO_SECONDARY = "secondary-info"
        /**
         * printZeroAlways keeps zero fields, so a zero time prints as "00:00:00" instead of an
         * empty string.
         */
        private val periodFormatter = PeriodFormatterBuilder()
                .printZeroAlways()
                .minimumPrintedDigits(2)
                .appendHours().appendSeparator(":")
                .appendMinutes().appendSeparator(":")
                .appendSeconds()
                .toFormatter()
    }
}
