/*
 * Shows a channel's on-screen info bar during playback: title, number, logo, the current and next
 * program, and a progress bar for the current program. setChannel fills every view from a
 * ChannelMedia and keeps that channel for update(). update() asks the EPG service to fetch
 * programs when either program is missing, and moves the progress bar by wall-clock time. As a
 * program-set listener, onProgramsUpdated refreshes only the program rows. The views are bound in
 * onCreateView, and setChannel and updateCurrentProgram dereference them with !!, so those calls
 * must come after it.
 */
package fi.lanrovia.hbx.api.client.tv.view.playback.osd

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia

import org.joda.time.DateTime

/**
 * ChannelInfoBar fragment
 */
class ChannelInfoBarFragment : AbstractInfoBarFragment(), ChannelMedia.ProgramSetChangedListener {
    var titleView: TextView? = null
    var designatorView: TextView? = null
    var currentProgramView: TextView? = null
    var currentProgramStartView: TextView? = null
    var currentProgramStopView: TextView? = null
    var descriptionView: TextView? = null
    var nextProgramView: TextView? = null
    var nextProgramStartView: TextView? = null
    var logoView: ImageView? = null
    var progressBar: ProgressBar? = null
    private var channel: ChannelMedia? = null

    /**
     * With null media it shows the no-program text, blanks the times and description, and hides
     * the progress bar; otherwise it prints start and stop with the activity's time format.
     */
    fun updateCurrentProgram(media: ProgramMedia?) {
        var progressBarVisibility = View.VISIBLE
        if (media == null) {
            currentProgramView!!.text = StringService.getText(activity, R.string.tv_no_program)
            currentProgramStartView!!.text = ""
            currentProgramStopView!!.text = ""
            descriptionView!!.text = ""
            // INVISIBLE rather than GONE keeps the bar's space in the layout, so the rows around
            // it do not shift.
            progressBarVisibility = View.INVISIBLE
        } else {
            val formatter = DateFormatHelper.getTimeFormat(activity)
            currentProgramView!!.text = media.title
            currentProgramStartView!!.text = formatter.print(media.mStartTime)
            currentProgramStopView!!.text = formatter.print(media.mStopTime)
            descriptionView!!.text = media.description
        }
        progressBar!!.visibility = progressBarVisibility
    }

    fun updateNextProgram(media: ProgramMedia?) {
        // Uses safe calls, unlike updateCurrentProgram; because nextProgramStartView is set to
        // null in onCreateView, the start-time line below never shows anything.
        nextProgramView?.text = media?.title ?: StringService.getText(activity, R.string.tv_no_program)
        nextProgramStartView?.text = if (media == null) "" else DateFormatHelper.getTimeFormat(activity)
                .print(media.mStartTime)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView: View = inflater.inflate(R.layout.fragment_info_bar_channel, container, false)
        titleView = rootView.findViewById(R.id.channel_bar_title)
        designatorView = rootView.findViewById(R.id.channel_bar_designator)
        currentProgramView = rootView.findViewById(R.id.channel_bar_current_program)
        currentProgramStartView = rootView.findViewById(R.id.channel_bar_current_program_start)
        currentProgramStopView = rootView.findViewById(R.id.channel_bar_current_program_stop)
        descriptionView = rootView.findViewById(R.id.channel_bar_description)
        nextProgramView = rootView.findViewById(R.id.channel_bar_next_program)
        // The next program's start time is not shown.
        nextProgramStartView = null
        logoView = rootView.findViewById(R.id.channel_bar_logo)
        progressBar = rootView.findViewById(R.id.channel_bar_progress_bar)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Only the program rows change here; title, number and logo stay as setChannel left them.
     */
    override fun onProgramsUpdated(channelMedia: ChannelMedia) {
        updateCurrentProgram(channelMedia.currentProgram)
        updateNextProgram(channelMedia.nextProgram)
    }

    fun setChannel(channel: ChannelMedia?) {
        this.channel = channel
        // Fragment resources need an attached context, so setChannel throws if it is called before
        // the fragment is attached.
        val res: Resources = resources
        if (channel == null) {
            titleView!!.text = res.getString(R.string.empty_text)
            designatorView!!.text = ""
            setLogo(null, logoView, 0)
            updateCurrentProgram(null)
            updateNextProgram(null)
        } else {
            titleView!!.text = channel.title
            designatorView!!.text = channel.getChannelNumber()
            // Prefers the large logo and falls back to the regular URI only when the large one is
            // null.
            val logoUri = if (null != channel.channelLogoLargeUri) channel.channelLogoLargeUri else channel.channelLogoUri
            setLogo(logoUri, logoView, resources.getDimensionPixelSize(R.dimen.tv_channel_info_bar_logo_width))
            updateCurrentProgram(channel.currentProgram)
            updateNextProgram(channel.nextProgram)
        }
    }

    /**
     * Updates the UI.
     */
    override fun update() {
        if (null != channel) {
            // Fetch the programs if the channel lacks a current or next program.
            val currentProgram: ProgramMedia? = channel!!.currentProgram
            val nextProgram: ProgramMedia? = channel!!.nextProgram
            if (null == currentProgram || null == nextProgram) {
                // The check runs on every update call, so a channel that still lacks either
                // program asks for a fetch each time.
                EPGService.runFetchProgramsNowByChannelListData(requireActivity(), listOf(channel!!))
            }
        }
        val media: ProgramMedia? = channel?.currentProgram
        if (media == null) {
            progressBar?.progress = 0
        } else {
            // Worked example in milliseconds: for a program from 20:00 to 20:30, length is
            // 1,800,000, and at 20:10 diff is 600,000, so the bar is one third full.
            val length = media.mStopTime.millis - media.mStartTime.millis // not in seconds
            val now = DateTime.now()
            val diff = now.millis - media.mStartTime.millis
            // A stop time that is not after the start leaves no range to show, so both progress
            // and max are zeroed.
            if (length <= 0L) {
                progressBar!!.progress = 0
                progressBar!!.max = 0
            } else {
                // diff can be negative before start or exceed length after stop; the ProgressBar
                // clamps progress into 0..max, so max is set first.
                progressBar!!.max = length.toInt()
                progressBar!!.progress = diff.toInt()
            }
        }
    }
}
