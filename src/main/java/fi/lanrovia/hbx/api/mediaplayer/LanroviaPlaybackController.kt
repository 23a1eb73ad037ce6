package fi.lanrovia.hbx.api.mediaplayer

import android.app.Activity
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.SurfaceView
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.displaybitmaps.util.ImageFetcher
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.model.PlaybackSession
import fi.lanrovia.hbx.api.client.util.SystemUiHider
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.tasks.SessionCreateAsyncHALContentTask
import fi.lanrovia.hbx.mediaplayer.LanroviaMediaPlayer
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject
import org.koin.core.parameter.parametersOf
import java.io.Serializable

/**
 * Drives one playback screen: creates the player for the screen's surface, opens a channel, a VOD
 * item or a catch-up stream from the intent extras, keeps the controls, the seek bar and the
 * playback session in step with the player and reports player events to the user.
 */
class LanroviaPlaybackController(
        val activity: Activity,
        extras: Bundle,
        private val imageFetcher: ImageFetcher? = null) : ChannelMediaHolder.ProgramSetChangedListener,
        LanroviaMediaPlayer.OnPreparedListener, LanroviaMediaPlayer.OnCompletionListener,
        LanroviaMediaPlayer.OnErrorListener, LanroviaMediaPlayer.OnInfoListener,
        LanroviaMediaPlayer.OnBufferingUpdateListener, LanroviaMediaPlayer.OnSeekCompleteListener,
        KoinComponent {

    enum class VideoMode : Serializable { CHANNEL, VOD, NPTV }

    /** Told when the stream ends; without one the activity finishes. */
    interface CompletionHandler {
        fun onCompletion()
    }

    /** Decides whether a selected channel may be opened. */
    interface ChannelAccessDelegate {
        fun shouldOpenChannel(channel: ChannelMedia): Boolean
    }

    interface LanguageDialogListener {
        fun onLanguageDialogClose(success: Boolean)
    }

    interface SubtitleDialogListener {
        fun onSubtitleDialogClose(success: Boolean)
    }

    /** Shows the audio track choice. */
    interface LanguageDelegate {
        fun showLanguageDialog(styleId: Int)
    }

    /** Shows the subtitle track choice. */
    interface SubtitleDelegate {
        fun showSubtitleDialog(styleId: Int)
    }

    /** Audio track dialog of the phone screens. */
    inner class DefaultLanguageDelegate : LanguageDelegate {
        override fun showLanguageDialog(styleId: Int) {
            val capability = mMediaPlayer?.audioTrackCapability ?: return
            val tracks = capability.availableAudioTracks ?: return
            val builder = AlertDialog.Builder(activity, styleId)
            val adapter = LanguageListAdapter(activity, android.R.layout.simple_list_item_single_choice,
                    tracks, capability, this, builder)
            builder.setSingleChoiceItems(adapter, tracks.indexOf(capability.currentAudioTrack),
                    AudioTrackClickListener(capability, this, builder)).show()
        }
    }

    /** Subtitle dialog of the phone screens; the track list holds the "none" entry. */
    inner class DefaultSubtitleDelegate : SubtitleDelegate {
        override fun showSubtitleDialog(styleId: Int) {
            val capability = mMediaPlayer?.subtitleCapability ?: return
            val tracks = capability.availableSubtitleTracks ?: return
            val builder = AlertDialog.Builder(activity, styleId)
            val adapter = SubtitleListAdapter(activity, android.R.layout.simple_list_item_single_choice,
                    tracks, capability, this, builder)
            builder.setSingleChoiceItems(adapter, tracks.indexOf(capability.currentSubtitleTrack),
                    SubtitleTrackClickListener(capability, this, builder)).show()
        }
    }

    private val mChannelMediaHolder: ChannelMediaHolder by inject()
    private val handler = Handler(Looper.getMainLooper())
    private val hideTask = ControlActionTask(0, this)
    private val seekTask = ControlActionTask(1, this)
    private val progressTask = object : Runnable {
        override fun run() {
            ControlActionTask(2, this@LanroviaPlaybackController).run()
            handler.postDelayed(this, PROGRESS_INTERVAL_MS)
        }
    }

    var videoMode: VideoMode? = null
    var mMediaPlayer: LanroviaMediaPlayer? = null
    var completionHandler: CompletionHandler? = null
    var orientation: Int = activity.resources.configuration.orientation
    var pendingSeekOffset: Int = 0
    var systemUiHider: SystemUiHider? = null
    var videoOverlayFrame: View? = null
    var actionBar: ActionBar? = null
    var showAnimations = true
    var autoHide = true

    /** Session rights of the stream being played: seek limits, position and the extend form. */
    val sessionConstraints = SessionConstraints()

    /** Channel being played in CHANNEL mode. */
    var currentChannel: ChannelMedia? = null
        private set

    private var mSubtitleDelegate: SubtitleDelegate = DefaultSubtitleDelegate()
    private var mLanguageDelegate: LanguageDelegate = DefaultLanguageDelegate()
    private var channelAccessDelegate: ChannelAccessDelegate? = null
    private var surfaceView: SurfaceView? = null
    private var controlsFrame: FrameLayout? = null
    private var playPauseButton: ImageButton? = null
    private var seekBar: SeekBar? = null
    private var programInfoView: TextView? = null
    private var channelLogoView: ImageView? = null
    private var streamTitle: String? = null
    private var savedProgress = 0
    private var errorMessage: String? = null

    val subtitleDelegate: SubtitleDelegate
        get() = mSubtitleDelegate

    val languageDelegate: LanguageDelegate
        get() = mLanguageDelegate

    /** Any touch on the controls restarts the hide countdown. */
    val mDelayHideTouchListener = View.OnTouchListener { _, _ ->
        if (autoHide) delayedHide(AUTO_HIDE_DELAY_MS)
        false
    }

    /** A cast session taking over stops local playback. */
    val sessionManagerListener: SessionManagerListener<CastSession> = object : SessionManagerListener<CastSession> {
        override fun onSessionStarted(session: CastSession, sessionId: String) { pause() }
        override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) { pause() }
    }

    /** Position in milliseconds; while no player reports one, the position last stored. */
    var playerProgress: Int
        get() {
            val position = mMediaPlayer?.currentPosition ?: 0
            return if (position > 0) position else savedProgress
        }
        set(value) {
            savedProgress = value
        }

    val playerDuration: Int
        get() = (mMediaPlayer?.duration ?: 0).coerceAtLeast(0)

    val isPlaying: Boolean
        get() = mMediaPlayer?.isPlaying ?: false

    init {
        setupVideoMode(extras)
    }

    fun setSubtitleDelegate(delegate: SubtitleDelegate) {
        mSubtitleDelegate = delegate
    }

    fun setLanguageDelegate(delegate: LanguageDelegate) {
        mLanguageDelegate = delegate
    }

    fun setChannelAccessDelegate(delegate: ChannelAccessDelegate) {
        channelAccessDelegate = delegate
    }

    fun setupVideoMode(bundle: Bundle) {
        videoMode = bundle.getSerializable(EXTRA_VIDEO_MODE) as? VideoMode
    }

    /**
     * Finds the screen's views; a layout may leave out any control but the surface.
     */
    fun initViews() {
        surfaceView = activity.findViewById(R.id.video_surface)
        videoOverlayFrame = activity.findViewById(R.id.video_overlay_frame)
        controlsFrame = activity.findViewById(R.id.video_controls)
        programInfoView = activity.findViewById(R.id.text_program_info)
        channelLogoView = activity.findViewById(R.id.image_channel_logo)
        playPauseButton = activity.findViewById<ImageButton>(R.id.button_play_pause)?.apply {
            setOnClickListener { togglePlay() }
        }
        seekBar = activity.findViewById<SeekBar>(R.id.video_seekbar)?.apply {
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {}
                override fun onStartTrackingTouch(bar: SeekBar) = cancelDelayedHide()
                override fun onStopTrackingTouch(bar: SeekBar) {
                    seek(bar.progress)
                    delayedHide(AUTO_HIDE_DELAY_MS)
                }
            })
            if (videoMode != VideoMode.VOD && videoMode != VideoMode.NPTV) visibility = View.GONE
        }
        activity.findViewById<View>(R.id.button_audio_language)?.setOnClickListener {
            languageDelegate.showLanguageDialog(0)
        }
        activity.findViewById<View>(R.id.button_subtitles)?.setOnClickListener {
            subtitleDelegate.showSubtitleDialog(0)
        }
        activity.findViewById<Button>(R.id.button_debug)?.let { it.setOnClickListener(DebugToggleListener(it, this)) }
        activity.findViewById<RecyclerView>(R.id.hlist_live_tv)?.addOnItemTouchListener(DelayHideTouchInterceptor(this))
        controlsFrame?.setOnTouchListener(mDelayHideTouchListener)

        val appCompatActivity = activity as? AppCompatActivity
        actionBar = appCompatActivity?.supportActionBar
        val anchor = surfaceView
        if (appCompatActivity != null && anchor != null && controlsFrame != null) {
            systemUiHider = SystemUiHider.getInstance(appCompatActivity, anchor, SystemUiHider.FLAG_HIDE_NAVIGATION).apply {
                setup()
                setOnVisibilityChangeListener(ControlVisibilityListener(controlsFrame, this@LanroviaPlaybackController))
            }
            anchor.setOnClickListener { systemUiHider?.toggle() }
        }
        updatePlayButton()
    }

    /**
     * Creates the player and opens what the extras name: the channel of "stream_id" (or the first
     * playable one without an id) in CHANNEL mode, else "stream_uri" under the constraints of
     * "session_constraint_bundle".
     */
    fun setupMedia(extras: Bundle?) {
        if (mMediaPlayer == null) {
            // The player definition makes the player for the surface with this controller as its listener
            mMediaPlayer = get<LanroviaMediaPlayer> { parametersOf(this, surfaceView ?: SurfaceView(activity)) }
        }
        streamTitle = extras?.getString(EXTRA_STREAM_TITLE)
        when (videoMode) {
            VideoMode.VOD, VideoMode.NPTV -> {
                sessionConstraints.setSessionConstraintBundle(extras?.getBundle(EXTRA_SESSION_CONSTRAINTS))
                extras?.getString(EXTRA_STREAM_URI)?.let { playUri(it) }
                updateProgramInfo()
            }
            else -> {
                val id = extras?.getString(EXTRA_STREAM_ID)
                val channel = mChannelMediaHolder.getChannelById(id)
                if (channel == null && id != null) fetchChannel(id)
                else (channel ?: mChannelMediaHolder.channelMediaListPlayableOnDevice.firstOrNull())?.let { openMedia(it) }
            }
        }
    }

    /**
     * Plays a channel: through a new playback session when it has a session link, else straight
     * from its playback url. The access delegate may refuse it.
     */
    fun openMedia(channel: ChannelMedia) {
        if (channelAccessDelegate?.shouldOpenChannel(channel) == false) return
        currentChannel = channel
        savedProgress = 0
        updateProgramInfo()
        val sessionLink = channel.playbackLink
        if (channel.hasPlaybackLink() && sessionLink != null) {
            createSession(channel, sessionLink.href)
        } else if (channel.hasPlaybackUri()) {
            sessionConstraints.setSessionConstraintBundle(null)
            playUri(channel.playbackUrlHref)
        }
    }

    /**
     * A channel the holder lacks (a radio channel: it keeps TV channels only) is read from its
     * resource, which the stream id names; without it the first playable channel plays.
     */
    private fun fetchChannel(href: String) {
        AsyncHALContentTask(object : AsyncHALContentTaskBase.DummyAsyncHALContentTaskCallbackHandler(activity) {
            override fun onAsyncHALContentTaskDone(status: Int, result: ReadableRepresentationAdapter?,
                                                   resultingRR: ReadableRepresentation?): Boolean {
                if (mMediaPlayer != null) {
                    (resultingRR?.let { HalObjectInstantiator.getObjectFromReadableRepresentation(it) } as? ChannelMedia
                            ?: mChannelMediaHolder.channelMediaListPlayableOnDevice.firstOrNull())?.let { openMedia(it) }
                }
                return false
            }
        }, R.id.async_task_channel_data).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, href)
    }

    /** The session's stream plays only while its channel is still the one chosen. */
    private fun createSession(channel: ChannelMedia, href: String) {
        val task = SessionCreateAsyncHALContentTask(
                object : AsyncHALContentTaskBase.DummyAsyncHALContentTaskCallbackHandler(activity) {
                    override fun onAsyncHALContentTaskDone(status: Int, result: ReadableRepresentationAdapter?,
                                                           resultingRR: ReadableRepresentation?): Boolean {
                        if (resultingRR != null && mMediaPlayer != null && currentChannel === channel) {
                            val session = PlaybackSession(resultingRR)
                            sessionConstraints.setSessionConstraintBundle(session.sessionConstraints)
                            playUri(session.playbackUri)
                        }
                        return false
                    }
                }, R.id.async_task_create_playback_session)
        task.setJsonData("")
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, href)
    }

    private fun playUri(uri: String) {
        errorMessage = null
        mMediaPlayer?.setVideoURI(Uri.parse(uri))
    }

    /** Opens the channel [step] places away in the playable channel list, wrapping around. */
    private fun zap(step: Int): Boolean {
        val channels = mChannelMediaHolder.channelMediaListPlayableOnDevice
        if (channels.isEmpty()) return false
        val index = channels.indexOfFirst { it === currentChannel }
        openMedia(channels[Math.floorMod(if (index < 0) 0 else index + step, channels.size)])
        return true
    }

    fun onResume() {
        mMediaPlayer?.run {
            if (videoMode != VideoMode.CHANNEL && savedProgress > 0) seekTo(savedProgress)
            resume()
        }
        startProgressTimer()
    }

    fun onPause() {
        savedProgress = playerProgress
        stopProgressTimer()
        cancelDelayedHide()
        if (isPlaying) mMediaPlayer?.pause()
    }

    fun suspend() {
        mMediaPlayer?.suspend()
    }

    fun destroy() {
        handler.removeCallbacksAndMessages(null)
        sessionConstraints.clearSession()
        mMediaPlayer?.run {
            stopPlayback()
            release(true)
            destroy()
        }
        mMediaPlayer = null
    }

    fun pause(): Boolean {
        val player = mMediaPlayer ?: return false
        if (!player.isPlaying) return false
        player.pause()
        updatePlayButton()
        return true
    }

    fun play(): Boolean {
        val player = mMediaPlayer ?: return false
        if (player.isPlaying) return false
        player.start()
        updatePlayButton()
        return true
    }

    fun togglePlay(): Boolean = if (isPlaying) pause() else play()

    /**
     * Seeks to [position] kept within the session's seek limits; live channels don't seek.
     */
    fun seek(position: Int): Boolean {
        val player = mMediaPlayer ?: return false
        if (videoMode == VideoMode.CHANNEL || videoMode == null) return false
        // An unknown duration limits nothing but what the session forbids.
        sessionConstraints.mediaDuration = if (playerDuration > 0) playerDuration else Int.MAX_VALUE
        // Where the player is now has been played; the seek bar's timer stops while the controls hide.
        sessionConstraints.maxPosition = maxOf(sessionConstraints.maxPosition, playerProgress)
        player.seekTo(sessionConstraints.seekLimits.limit(position))
        return true
    }

    fun scaleVideoView() {
        mMediaPlayer?.scaleVideoView()
    }

    /**
     * Channel keys zap in CHANNEL mode; fast-forward and rewind gather a relative seek that is
     * applied shortly after the last press.
     */
    fun onKeyDown(keyCode: Int): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_CHANNEL_UP -> return videoMode != VideoMode.VOD && videoMode != VideoMode.NPTV && zap(1)
            KeyEvent.KEYCODE_CHANNEL_DOWN -> return videoMode != VideoMode.VOD && videoMode != VideoMode.NPTV && zap(-1)
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> return togglePlay()
            KeyEvent.KEYCODE_MEDIA_PLAY -> return play()
            KeyEvent.KEYCODE_MEDIA_PAUSE -> return pause()
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.KEYCODE_MEDIA_REWIND -> {
                if (videoMode != VideoMode.VOD && videoMode != VideoMode.NPTV) return false
                pendingSeekOffset += if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) SEEK_STEP_MS else -SEEK_STEP_MS
                handler.removeCallbacks(seekTask)
                handler.postDelayed(seekTask, SEEK_DELAY_MS)
                return true
            }
        }
        return false
    }

    fun delayedHide(delayMillis: Int) {
        handler.removeCallbacks(hideTask)
        handler.postDelayed(hideTask, delayMillis.toLong())
    }

    fun cancelDelayedHide() {
        handler.removeCallbacks(hideTask)
    }

    fun startProgressTimer() {
        handler.removeCallbacks(progressTask)
        handler.post(progressTask)
    }

    fun stopProgressTimer() {
        handler.removeCallbacks(progressTask)
    }

    /** Shows the channel and its current programme, or the title of the stream. */
    fun updateProgramInfo() {
        val channel = currentChannel
        if (channel != null && videoMode != VideoMode.VOD && videoMode != VideoMode.NPTV) {
            val program = channel.currentProgram?.name
            programInfoView?.text = if (program.isNullOrEmpty()) channel.title else "${channel.title} - $program"
            channelLogoView?.let { imageFetcher?.loadImage(channel.channelLogoUri, it) }
        } else if (streamTitle != null) {
            programInfoView?.text = streamTitle
        }
    }

    fun updateDuration() {
        sessionConstraints.mediaDuration = playerDuration
        seekBar?.max = playerDuration
    }

    /** Moves the seek bar and records the furthest position the session has played. */
    fun updateSeekBar() {
        val position = playerProgress
        if (isPlaying) sessionConstraints.position = position
        seekBar?.progress = position
        updatePlayButton()
    }

    private fun updatePlayButton() {
        playPauseButton?.setImageResource(if (isPlaying) R.drawable.selector_btn_pause else R.drawable.selector_btn_play)
    }

    override fun onProgramsUpdated() = updateProgramInfo()

    override fun onProgramsDeleted() = updateProgramInfo()

    /**
     * Starts playback and resumes at the stored or bookmarked position; a session with an extend
     * form gets its end-time check running.
     */
    override fun onPrepared() {
        val player = mMediaPlayer ?: return
        if (!player.isPlaying) player.start()
        updateDuration()
        if (videoMode == VideoMode.VOD || videoMode == VideoMode.NPTV) {
            val resumeAt = maxOf(savedProgress, sessionConstraints.position)
            if (resumeAt > 0) seek(resumeAt)
        }
        if (sessionConstraints.sessionExtendForm != null) {
            sessionConstraints.checkSessionEnd(activity, R.id.async_task_post_extend_form)
        }
        updatePlayButton()
        startProgressTimer()
        if (autoHide) delayedHide(AUTO_HIDE_DELAY_MS)
    }

    override fun onCompletion() {
        stopProgressTimer()
        completionHandler?.onCompletion() ?: handler.post(FinishActivityTask(activity))
    }

    override fun setErrorMessage(msg: String?) {
        errorMessage = msg
    }

    /** Shows the message the player mapped the error to, or a general one. */
    override fun onError(what: Int, extra: Int): Boolean {
        Log.w(TAG, "Playback error $what/$extra: $errorMessage")
        stopProgressTimer()
        val message = errorMessage ?: StringService.getText(activity, R.string.error_unknown)
        errorMessage = null
        if (!activity.isFinishing) {
            android.app.AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
        }
        return true
    }

    override fun onInfo(what: Int, extra: Int): Boolean = false

    override fun onBufferingUpdate(percent: Int) {
        seekBar?.let { it.secondaryProgress = it.max * percent / 100 }
    }

    override fun onSeekComplete() = updateSeekBar()

    companion object {
        val TAG: String = LanroviaPlaybackController::class.java.simpleName
        const val EXTRA_VIDEO_MODE = "video_mode"
        const val EXTRA_STREAM_ID = "stream_id"
        const val EXTRA_STREAM_URI = "stream_uri"
        const val EXTRA_STREAM_TITLE = "stream_title"
        const val EXTRA_SESSION_CONSTRAINTS = "session_constraint_bundle"
        private const val AUTO_HIDE_DELAY_MS = 3000
        private const val PROGRESS_INTERVAL_MS = 1000L
        private const val SEEK_STEP_MS = 10000
        private const val SEEK_DELAY_MS = 500L
    }
}
