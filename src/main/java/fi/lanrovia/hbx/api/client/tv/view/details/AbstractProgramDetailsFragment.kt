/*
 * Base screen for a TV program's details, built on the Leanback library. It loads a program, its
 * channel and its recording through loaders, then builds the action buttons (watch, play, record,
 * remove, always record, stop always recording) in one sparse adapter keyed by the SORTING_*
 * positions. A program load runs setupProgram, which starts the channel load; setupChannel then
 * starts the recording load, and setupRecording fills whatever the program did not supply. A
 * button click opens an option picker, or skips it when there is only one option, and
 * onActivityResult turns the chosen index into a record, subscribe or delete request. After a
 * successful change, the program and recording hrefs are fetched again through EPGService.
 */
package fi.lanrovia.hbx.api.client.tv.view.details

import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.leanback.widget.Action
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.DetailsOverviewRow
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnActionClickedListener
import androidx.leanback.widget.SparseArrayObjectAdapter
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.model.PlaybackSession
import fi.lanrovia.hbx.api.client.tv.view.playback.PlaybackActivity
import fi.lanrovia.hbx.api.client.tv.view.step.GuidedStepActivity
import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.Subscription
import fi.lanrovia.hbx.api.hal.datastructures.forms.IntentForm
import fi.lanrovia.hbx.api.hal.loader.HalRequest
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.transform.GenericTransformFactory
import fi.lanrovia.hbx.api.hal.transform.HalResourceTransformFactory
import fi.lanrovia.hbx.api.hal.transform.Transform
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController

/**
 * The fragment that is used to show program details.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
abstract class AbstractProgramDetailsFragment : AbstractDetailsFragment(),
    LoaderManager.LoaderCallbacks<HalResponse?>, ChannelMediaHolder.ProgramSetChangedListener {


    /**
     * Loader ids shared by onCreateLoader and onLoadFinished; each task is told apart only by
     * these values, so they must stay distinct.
     */
    companion object {
        const val TASK_PROGRAM = 0

        const val TASK_CHANNEL = 1

        const val TASK_RECORDING = 2

        const val TASK_SESSION = 3

        const val TASK_RECORD = 4

        const val TASK_DELETE = 5

        const val TASK_SUBSCRIBE = 6

        /**
         * Bundle key whose value type depends on the task: an Int option index for TASK_RECORD and
         * TASK_SUBSCRIBE, and a String href for TASK_DELETE.
         */
        const val KEY_OPTION = "option"

        /**
         * The key for program media item.
         */
        private const val KEY_MEDIA_ITEM = "mediaItem"

        /**
         * The key for channel media item.
         */
        const val KEY_CHANNEL = "channel"

        /**
         * The key for recording media item.
         */
        const val KEY_RECORDING = "recording"

        /**
         * The key for session media item.
         */
        const val KEY_SESSION = "session"

        /**
         * The action id for playing live channel.
         */
        const val ACTION_PLAY_CHANNEL = 0L

        /**
         * The action id for playing recording.
         */
        const val ACTION_PLAY_RECORDING = 1L

        /**
         * The action id for record.
         */
        const val ACTION_RECORD = 2L

        /**
         * The action id for remove.
         */
        const val ACTION_REMOVE = 3L

        /**
         * The action id for always record.
         */
        const val ACTION_SUBSCRIBE = 4L

        /**
         * The action id for unsubscribe.
         */
        const val ACTION_UNSUBSCRIBE = 5L

        /**
         * The request code.
         */
        const val REQUEST_REMOVE = 0

        /**
         * The request code.
         */
        const val REQUEST_RECORD = 1

        /**
         * The request code.
         */
        const val REQUEST_SUBSCRIBE = 2

        /**
         * The request code.
         */
        const val REQUEST_UNSUBSCRIBE = 3

        /**
         * The sort order position for watch live option button.
         */
        const val SORTING_WATCH = 0

        /**
         * The sort order position for play option button.
         */
        const val SORTING_PLAY = 1

        /**
         * The sort order position for record option button.
         */
        const val SORTING_RECORD = 2

        /**
         * The sort order position for remove option button.
         */
        const val SORTING_REMOVE = 3

        /**
         * The sort order position for always record option.
         */
        const val SORTING_SUBSCRIBE = 4

        /**
         * The sort order position for unsubscribe option.
         */
        const val SORTING_UNSUBSCRIBE = 5


        /**
         * Plucks label text. Returns empty string if no label available.
         * @param option the option
         * @return the label if any
         */
        fun pluckFromLabel(option: IntentForm.Option?): String {
            // Both a null option and a null label give "", so mapping a form's options yields one
            // entry per option and the picker index still matches the option's position in the
            // form.
            var result: String? = ""
            if (option != null) {
                result = option.label
            }
            if (result == null) {
                result = ""
            }
            return result
        }

        /**
         * Plucks subscription label text. Returns empty string if no texts available.
         * @param subscription the subscription
         * @return the lable if any
         */
        fun pluckSubscriptionLabel(subscription: Subscription?): String {
            // Prefers the readable record location and falls back to the subscription name; a null
            // subscription, or one where both are null, gives "". The list stays aligned with the
            // subscription list, so a picked index addresses the same subscription.
            var result: String? = ""
            if (subscription != null) {
                result = subscription.getReadableRecordLocation()
                if (result == null) {
                    result = subscription.name
                }
            }
            if (result == null) {
                result = ""
            }
            return result
        }
    }

    /**
     * Shows option to record.
     * @param selectOption the request code
     * @param title the title
     * @param desc the description
     * @param options the options
     */
    private fun showOptionsFragment(
        selectOption: Int,
        title: String,
        desc: String,
        options: Collection<String>
    ) {
        // With exactly one option no picker is shown and index 0 goes straight to
        // onActivityResult. That method never checks resultCode, so RESULT_CANCELED still goes
        // ahead; for example, a record form with a single option starts TASK_RECORD with option 0
        // at once.
        if (options.size == 1) {
            // Just start with the first data option when only one available.
            onActivityResult(selectOption, Activity.RESULT_CANCELED, Intent().putExtra("selected-option", 0))
            return
        }
        // An empty collection is not caught by the check above, so it still opens the picker.
        val strOptions = options.toTypedArray<String>()
        // The picker activity runs in OPTIONS mode and receives title, description and option
        // labels in one "arguments" bundle; it replies with a "selected-option" extra.
        val intent = Intent(activity, GuidedStepActivity::class.java)
        // The cast needs the fragment to be attached; the bundle carries the scene transition into
        // the picker.
        val bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
            activity as Activity).toBundle()
        intent.putExtra("action", GuidedStepActivity.Action.OPTIONS)
        val arguments = Bundle()
        arguments.putString("title", title)
        arguments.putString("description", desc)
        arguments.putStringArray("options", strOptions)
        intent.putExtra("arguments", arguments)
        // The request code is the REQUEST_* value, which onActivityResult switches on to decide
        // what the chosen index refers to.
        startActivityForResult(intent, selectOption, bundle)
    }


    // The rows adapter.
    private lateinit var adapter: ArrayObjectAdapter

    // The actions adapter.
    private lateinit var actionAdapter: SparseArrayObjectAdapter

    /**
     * The row presenter.
     */
    abstract fun createPresenter(): FullWidthDetailsOverviewRowPresenter

    /**
     * Initializes data.
     */
    abstract fun initData()

    /**
     * Reloads data.
     */
    abstract fun reloadData()


    // The program media item, if any.
    var programMedia: ProgramMedia? = null
        /**
         * The three media fields are written only in onLoadFinished and then read by the setup
         * methods and by subclasses.
         */
        private set

    // The recording program media, if any.
    var recordingMedia: RecordingProgramMedia? = null
        private set

    // The channel media, if any.
    var channelMedia: ChannelMedia? = null
        private set

    // The recording form, which is used to record this program.
    private var recordForm: IntentForm? = null

    // The subscribe form, which is used to always record this program.
    private var subscribeForm: IntentForm? = null

    // The favorite subscriptions containing this program, if any.
    private var recordingLinks: List<Subscription>? = null

    // the continuous subscriptions for this channel the program is showing on
    private var subscriptionLinks: List<Subscription>? = null

    // the transform factory
    private lateinit var transformFactory: GenericTransformFactory;

    // the hal transform factory
    private lateinit var halTransformFactory: HalResourceTransformFactory;



    // Whether we allow recordings of only open access channels or not.
    protected var openChannelsOnly = false

    // Whether record option is enabled or not.
    protected var recordOptionEnabled = false

    // Whether subscribe option is enabled or not.
    protected var subscribeOptionEnabled = false

    /**
     * Override to support additional underlying data fetch to update program details visual layout
     */
    open fun setupProgram() {
        // With no program, every action button is removed, including watch and play, until a later
        // load puts them back.
        if (programMedia == null) {
            actionAdapter.clear()
            return
        }
        val program = programMedia
        // A program's own record form comes first; a recording media object that has none offers
        // its favorite form as the record form.
        var recordForm: IntentForm? = if (program != null) program.recordForm else null
        if (recordForm == null && programMedia is RecordingProgramMedia) {
            recordForm = (programMedia as RecordingProgramMedia?)!!.favoriteForm
        }
        if (recordForm != null) {
            this.recordForm = recordForm
            // In open-channels-only mode only the flag is set here; setupChannel adds the record
            // button once the loaded channel reports open access.
            if (openChannelsOnly) {
                // Record option is shown once the channel is known to have open access.
                recordOptionEnabled = true
            } else {

                // The sparse adapter orders buttons by key, so the record button sits after watch
                // and play whatever order the setters run in; setting an existing key replaces its
                // button.
                actionAdapter.set(SORTING_RECORD, Action(
                    ACTION_RECORD, StringService.getText(activity,
                        R.string.recording_schedule)))
            }
        } else {
            if (openChannelsOnly) {
                recordOptionEnabled = false
            } else {
                actionAdapter.clear(SORTING_RECORD)
            }
            // Clearing the stored form here lets setupRecording take the recording's favorite form
            // as a replacement.
            this.recordForm = null
        }
        // Same pattern as recording: the open-channels flag defers the "always save" button to
        // setupChannel.
        val subscribeForm = if (program != null) program.subscribeForm else null
        if (subscribeForm != null) {
            this.subscribeForm = subscribeForm
            if (openChannelsOnly) {
                // Subscribe option is shown once the channel is known to have open access.
                subscribeOptionEnabled = true
            } else {

                actionAdapter.set(SORTING_SUBSCRIBE, Action(
                    ACTION_SUBSCRIBE, StringService.getText(activity,
                        R.string.recording_always_save)))
            }
        } else {
            if (openChannelsOnly) {
                subscribeOptionEnabled = false
            } else {
                actionAdapter.clear(SORTING_SUBSCRIBE)
            }
            this.subscribeForm = null
        }
        // The stored subscriptions become the remove picker's list, so a picked index maps
        // straight back to one of them in onActivityResult.
        if (!program?.favoriteSubscriptions.isNullOrEmpty()) {
            recordingLinks = program?.favoriteSubscriptions

            actionAdapter.set(SORTING_REMOVE, Action(
                ACTION_REMOVE, StringService.getText(activity,
                    R.string.general_remove)))


        } else {
            actionAdapter.clear(SORTING_REMOVE)
            recordingLinks = null
        }
        if (program?.continuousSubscriptions?.isNotEmpty()!!) {
            // These continuous subscriptions are the candidates offered by the unsubscribe picker.
            subscriptionLinks = program?.continuousSubscriptions

            actionAdapter.set(SORTING_UNSUBSCRIBE, Action(
                ACTION_UNSUBSCRIBE, StringService.getText(
                    activity, R.string.recordings_do_not_always_save)))


        } else {
            actionAdapter.clear(SORTING_UNSUBSCRIBE)
            subscriptionLinks = null
        }
        val channelLink = program?.channelLink
        // Loading the channel leads on to setupChannel, and from there to the recording load;
        // restartLoader drops any earlier channel request under the same id.
        if (channelLink != null) {
            val bundle = Bundle()
            bundle.putString(KEY_CHANNEL, channelLink.href)
            LoaderManager.getInstance(this).restartLoader(TASK_CHANNEL, bundle, this)
        }
    }

    // The details overview row, if set.
    var row: DetailsOverviewRow? = null
        set(row) {
            // The row must not be null. It gets the shared action adapter, so buttons set at any
            // time show on it, and it becomes the only row in the rows adapter, which exists only
            // after onCreate.
            checkNotNull(row)
            row.actionsAdapter = actionAdapter
            adapter.clear()
            adapter.add(row)
            field = row
        }

    /**
     * Sets up recording details
     */
    open fun setupRecording() {
        // The play button needs a recording that has a playback link; otherwise its slot is
        // emptied.
        if (recordingMedia != null && recordingMedia!!.hasPlaybackLink()) {

            actionAdapter.set(SORTING_PLAY, Action(
                ACTION_PLAY_RECORDING, StringService.getText(
                    activity, R.string.movie_play), null))

        } else {
            actionAdapter.clear(SORTING_PLAY)
        }
        // The recording fills the record option only when the program gave none. The open-access
        // check happens here directly, because on the setupChannel path channelMedia is already
        // loaded when the recording arrives.
        if (programMedia == null || recordForm == null) {
            // create record form from favorite form
            val favoriteForm = recordingMedia?.favoriteForm
            if (favoriteForm != null && (!openChannelsOnly || channelMedia != null && channelMedia!!.hasOpenAccess())) {
                recordForm = favoriteForm

                actionAdapter.set(SORTING_RECORD, Action(
                    ACTION_RECORD, StringService.getText(activity,
                        R.string.recording_schedule)))

            } else {
                actionAdapter.clear(SORTING_RECORD)
            }
        }
        // Remove links are taken from the recording only when the program supplied none; the
        // stored list is not cleared when the recording has none either.
        if (programMedia == null || recordingLinks == null) {
            val newFavoriteSubscriptions = recordingMedia?.favoriteSubscriptions
            if (!newFavoriteSubscriptions.isNullOrEmpty()) {
                recordingLinks = newFavoriteSubscriptions

                actionAdapter.set(SORTING_REMOVE, Action(
                    ACTION_REMOVE, StringService.getText(activity,
                        R.string.general_remove)))

            } else {
                actionAdapter.clear(SORTING_REMOVE)
            }
        }
        // Same fallback for the subscribe form, with the same open-access condition as the record
        // form above.
        if (programMedia == null || subscribeForm == null) {
            var subscribeForm = recordingMedia?.subscribeForm
            if (subscribeForm != null && (!openChannelsOnly
                        || channelMedia != null && channelMedia!!.hasOpenAccess())
            ) {
                this.subscribeForm = subscribeForm

                actionAdapter.set(SORTING_SUBSCRIBE, Action(
                    ACTION_SUBSCRIBE, StringService.getText(activity,
                        R.string.recording_always_save)))

            } else {
                actionAdapter.clear(SORTING_SUBSCRIBE)
            }
        }
        // Unsubscribe candidates fall back to the recording's continuous subscriptions when the
        // program had none.
        if (programMedia == null || subscriptionLinks == null) {
            val newContinuousSubscriptions = recordingMedia?.continuousSubscriptions
            if (!newContinuousSubscriptions.isNullOrEmpty()) {
                subscriptionLinks = newContinuousSubscriptions

                actionAdapter.set(SORTING_UNSUBSCRIBE, Action(
                    ACTION_UNSUBSCRIBE, StringService.getText(
                        activity, R.string.recordings_do_not_always_save)))

            } else {
                actionAdapter.clear(SORTING_UNSUBSCRIBE)
            }
        }
    }

    /**
     * Sets up channel details
     */
    open fun setupChannel() {
        // Watch live appears when the channel has either a direct playback URI or a playback link;
        // a missing channel also clears it.
        if (channelMedia != null) {
            if (channelMedia!!.hasPlaybackUri() ||
                channelMedia!!.hasPlaybackLink()
            ) {

                actionAdapter.set(SORTING_WATCH,
                    (Action(
                        ACTION_PLAY_CHANNEL,
                        StringService.getText(
                            activity,
                            R.string.general_watch_live
                        ), null
                    ))
                )
            } else {
                actionAdapter.clear(SORTING_WATCH)
            }
        } else {
            actionAdapter.clear(SORTING_WATCH)
        }
        // In open-channels-only mode a button needs both the flag from setupProgram and an
        // open-access channel; for example, a record form on a channel without open access leaves
        // the record slot empty.
        if (openChannelsOnly) {
            if (recordOptionEnabled && channelMedia != null && channelMedia?.hasOpenAccess() == true) {

                actionAdapter.set(SORTING_RECORD, Action(
                    ACTION_RECORD, StringService.getText(activity,
                        R.string.recording_schedule)))

            } else {
                actionAdapter.clear(SORTING_RECORD)
            }
            if (subscribeOptionEnabled && channelMedia != null && channelMedia?.hasOpenAccess() == true) {

                actionAdapter.set(SORTING_SUBSCRIBE, Action(
                    ACTION_SUBSCRIBE, StringService.getText(activity,
                        R.string.recording_always_save)))

            } else {
                actionAdapter.clear(SORTING_SUBSCRIBE)
            }
        }
        // The recording is fetched only after the channel, so when setupRecording runs through
        // this path the open-access checks can see channelMedia.
        if (programMedia?.hasRecordingLink() == true) {
            val bundle = Bundle()
            bundle.putString(KEY_RECORDING, programMedia!!.recordingLink!!.href)
            LoaderManager.getInstance(this).restartLoader(TASK_RECORDING, bundle, this)
        }
    }


    /**
     * Handles clicks on the detail actions.
     */
    private inner class ActionClickListener(private val fragment: Fragment) :
        OnActionClickedListener {
        /**
         * Each branch also checks the media it needs, so a click that arrives before that data has
         * loaded does nothing.
         */
        override fun onActionClicked(action: Action) {
            val actionId = action.id
            // Live playback takes only the channel id and the CHANNEL video mode of the playback
            // controller; the flags start the player in a new task and clear the activities above
            // it.
            if (actionId == ACTION_PLAY_CHANNEL && channelMedia != null) {
                val intent = Intent(activity, PlaybackActivity::class.java)
                intent.putExtra("video_mode", LanroviaPlaybackController.VideoMode.CHANNEL)
                intent.putExtra("stream_id", channelMedia!!.channelId)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            } else if (actionId == ACTION_PLAY_RECORDING && recordingMedia != null &&
                recordingMedia!!.hasPlaybackLink()) {
                // Recording playback first posts to the playback link to create a session, and the
                // player starts from onLoadFinished once TASK_SESSION returns.
                val bundle = Bundle()
                bundle.putString(KEY_SESSION, recordingMedia!!.playbackLink!!.href)
                LoaderManager.getInstance(fragment).restartLoader(TASK_SESSION, bundle, this@AbstractProgramDetailsFragment)
            } else if (actionId == ACTION_RECORD || actionId == ACTION_REMOVE
                || actionId == ACTION_SUBSCRIBE) {
                val requestCode: Int
                val title: String
                val desc: String
                val optionsList: List<String>
                // Record lists the record form's option labels; remove lists the stored favorite
                // subscriptions. Both rely on the stored values that setupProgram or
                // setupRecording set along with the button.
                if (actionId == ACTION_RECORD) {
                    requestCode = REQUEST_RECORD
                    title = StringService.getText(activity, R.string.recording_schedule)
                    desc = StringService.getText(activity, R.string.general_record_sub)
                    optionsList = recordForm!!.options.map { option -> pluckFromLabel(option) }
                } else if (actionId == ACTION_REMOVE) {
                    requestCode = REQUEST_REMOVE
                    title = StringService.getText(activity, R.string.general_remove)
                    desc = StringService.getText(activity, R.string.general_record_remove_sub)
                    optionsList = recordingLinks!!.map { subscription -> pluckSubscriptionLabel(subscription) }
                } else {
                    requestCode = REQUEST_SUBSCRIBE
                    title = StringService.getText(activity, R.string.recording_always_save)
                    desc = StringService.getText(activity, R.string.general_record_subscribe_sub)
                    // A missing subscribe form gives an empty option list instead of failing.
                    optionsList = subscribeForm?.options?.map { option -> pluckFromLabel(option) } ?: emptyList()
                }
                showOptionsFragment(requestCode, title, desc, optionsList)
            } else if (actionId == ACTION_UNSUBSCRIBE) {
                val title = StringService.getText(activity, R.string.recordings_do_not_always_save)
                val desc = StringService.getText(activity, R.string.general_record_subscribe_remove_sub)
                // Unsubscribe reuses the picker, with the continuous subscriptions as its options.
                val optionsList = subscriptionLinks!!.map { subscription -> pluckSubscriptionLabel(subscription) }
                showOptionsFragment(REQUEST_UNSUBSCRIBE, title, desc, optionsList)
            }
        }
    }

    /**
     * The literal request codes 0 to 3 equal REQUEST_REMOVE, REQUEST_RECORD, REQUEST_SUBSCRIBE and
     * REQUEST_UNSUBSCRIBE.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data == null) {
            return
        }
        // A missing extra gives -1, which counts as no selection and ends the method without any
        // request.
        val selectedOption = data.getIntExtra("selected-option", -1)
        if (selectedOption < 0) {
            return
        }
        val mLoaderManager = LoaderManager.getInstance(this)
        val bundle = Bundle()
        when (requestCode) {
            0 -> {
                val locations = recordingLinks
                // The index points back into the list the picker was built from; for example,
                // picking the second of two entries deletes the second subscription's
                // resourceHref.
                bundle.putString(KEY_OPTION, locations!![selectedOption].resourceHref)
                mLoaderManager.restartLoader(TASK_DELETE, bundle, this)
            }
            1 -> {
                // Record and subscribe pass only the index; onCreateLoader applies it to the
                // stored form when it builds the POST.
                bundle.putInt(KEY_OPTION, selectedOption)
                if (recordForm == null) {
                    return
                }
                mLoaderManager.restartLoader(TASK_RECORD, bundle, this)
            }
            2 -> {
                bundle.putInt(KEY_OPTION, selectedOption)
                if (subscribeForm == null) {
                    return
                }
                mLoaderManager.restartLoader(TASK_SUBSCRIBE, bundle, this)
            }
            3 -> {
                val subscriptions = subscriptionLinks
                // Unsubscribing is a DELETE of the chosen continuous subscription under the same
                // TASK_DELETE id, so it replaces any delete still pending.
                bundle.putString(KEY_OPTION, subscriptions!![selectedOption].resourceHref)
                mLoaderManager.restartLoader(TASK_DELETE, bundle, this)
            }
        }
    }

    /**
     * Order matters: the factories and both adapters must exist before initData, and the rows
     * adapter must exist before any subclass sets the row. openChannelsOnly is read only after
     * initData has run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        transformFactory = GenericTransformFactory(requireActivity())
        halTransformFactory = HalResourceTransformFactory(requireActivity());
        val rowPresenter = createPresenter()
        rowPresenter.setOnActionClickedListener(ActionClickListener(this))
        val detailsOverviewRowListener = FullWidthDetailsOverviewSharedElementHelper()
        // The shared element named "hero" animates into the overview row when the screen opens.
        detailsOverviewRowListener.setSharedElementEnterTransition(activity, "hero")
        rowPresenter.setListener(detailsOverviewRowListener)
        // The overview row stays out of the entrance transition, which prepareEntranceTransition
        // holds back until it is started.
        rowPresenter.isParticipatingEntranceTransition = false
        prepareEntranceTransition()
        val presenterSelector = ClassPresenterSelector()
        presenterSelector.addClassPresenter(DetailsOverviewRow::class.java, rowPresenter)
        // The presenter is chosen by row class, so the overview row and any list rows can share
        // the one adapter.
        presenterSelector.addClassPresenter(ListRow::class.java, ListRowPresenter())
        adapter = ArrayObjectAdapter(presenterSelector)
        actionAdapter = SparseArrayObjectAdapter()
        setAdapter(adapter)
        initData()
        // A boolean resource switches on the mode where recording actions wait for the channel's
        // open-access check.
        openChannelsOnly = resources.getBoolean(R.bool.hack_allow_recording_of_only_open_channels)
        // Holder changes trigger reloadData until onDestroy unregisters this listener.
        channelMediaHolder.registerProgramSetChangedListener(this)
    }

    /**
     * Every task needs an args bundle; GET loads data, POST creates a session or submits a form,
     * and DELETE removes a subscription.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<HalResponse?> {
        checkNotNull(args)
        when (id) {
            TASK_PROGRAM -> {
                return HalRequest.builder().method(HalRequest.Method.GET)
                    .path(checkNotNull(args.getString(KEY_MEDIA_ITEM)))
                    .transform(halTransformFactory.getTransformForClass(ProgramMedia::class.java))
                    .build().toLoader(activity)
            }
            TASK_CHANNEL -> {
                return HalRequest.builder().method(HalRequest.Method.GET)
                    .path(checkNotNull(args.getString(KEY_CHANNEL)))
                    .transform(halTransformFactory.getTransformForClass(ChannelMedia::class.java))
                    .build().toLoader(activity)
            }
            TASK_RECORDING -> {
                // The recording loader is the only one here with an update throttle.
                val loader = HalRequest.builder().method(HalRequest.Method.GET)
                    .path(checkNotNull(args.getString(KEY_RECORDING)))
                    .transform(halTransformFactory.getTransformForClass(RecordingProgramMedia::class.java))
                    .build().toLoader(activity)
                // Minimum of 3 seconds between reloads.
                loader.setUpdateThrottle(3000)
                return loader
            }
            TASK_SESSION -> {
                return HalRequest.builder().method(HalRequest.Method.POST)
                    .path(checkNotNull(args.getString(KEY_SESSION)))
                    .transform(transformFactory.getTransformForClass(PlaybackSession::class.java))
                    .build().toLoader(activity)
            }
            TASK_RECORD -> {
                // The stored form gets the chosen index written into it and is posted as the body;
                // a cleared form fails here with an explanatory message.
                val recordForm = requireNotNull(recordForm) { "Record form option not found." }
                val selectedOption = args.getInt(KEY_OPTION)
                recordForm.setSelectedOption(selectedOption)
                return HalRequest.builder().method(HalRequest.Method.POST)
                    .body(recordForm)
                    .transform(Transform.TRANSFORM_NOOP)
                    .build().toLoader(activity)
            }
            TASK_DELETE -> {
                // The path is the subscription href that onActivityResult put under KEY_OPTION.
                return HalRequest.builder().method(HalRequest.Method.DELETE)
                    .path(args.getString(KEY_OPTION))
                    .transform(Transform.TRANSFORM_NOOP)
                    .build().toLoader(activity)
            }
            TASK_SUBSCRIBE -> {
                val subscribeForm = requireNotNull(subscribeForm) { "No subscribe form found." }
                val selectedOption = args.getInt(KEY_OPTION)
                subscribeForm.setSelectedOption(selectedOption)
                return HalRequest.builder().method(HalRequest.Method.POST)
                    .body(subscribeForm)
                    .transform(Transform.TRANSFORM_NOOP)
                    .build().toLoader(activity)
            }
            else -> {
                // Ids not listed here are rejected, since onLoadFinished has no branch for them.
                throw IllegalArgumentException("No loader with id $id specified.")
            }
        }
    }

    override fun onDestroy() {
        // The activity result is set to RESULT_OK with an empty intent whenever the fragment is
        // destroyed.
        channelMediaHolder.unregisterProgramSetChangedListener(this)
        activity?.setResult(Activity.RESULT_OK, Intent())
        super.onDestroy()
    }

    override fun onLoadFinished(loader: Loader<HalResponse?>, data: HalResponse?) {
        // A null response is ignored, so the screen keeps its current data.
        if (data == null) {
            return
        }
        when (loader.id) {
            TASK_PROGRAM -> {
                // A 404 finishes the activity, but the body is still stored and setupProgram still
                // runs; a missing body clears every button.
                if (data.responseCode == 404) {
                    activity?.finish()
                }
                programMedia = data.getBody().orNull() as ProgramMedia?
                setupProgram()
            }
            TASK_CHANNEL -> {
                channelMedia = data.getBody().orNull() as ChannelMedia?
                setupChannel()
            }
            TASK_RECORDING -> {
                // A missing recording closes the screen only when there is no program to show
                // either.
                if (programMedia == null && data.responseCode == 404) {
                    activity?.finish()
                }
                recordingMedia = data.getBody().orNull() as RecordingProgramMedia?
                setupRecording()
            }
            // The session response supplies the stream URI and constraints, and the loaded
            // recording supplies the title, poster and description shown by the player.
            TASK_SESSION -> if (data.getBody().isPresent && recordingMedia != null) {
                val playbackSession = data.getBody().get() as PlaybackSession
                val recording = recordingMedia
                val intent = Intent(activity, PlaybackActivity::class.java)
                intent.putExtra("video_mode", LanroviaPlaybackController.VideoMode.VOD)
                intent.putExtra("stream_uri", playbackSession.playbackUri)
                intent.putExtra("session_constraint_bundle", playbackSession.sessionConstraints)
                intent.putExtra("stream_title", recording!!.title)
                intent.putExtra("stream_poster", recording.posterHref)
                intent.putExtra("stream_description", recording.description)
                // Primary info is the recording's start as date, a space, then time, using the
                // helper's date format and the activity's time format.
                intent.putExtra("primary-info", StringBuilder()
                    .append(DateFormatHelper.dateFormat.print(recording.mStartTime)).append(' ')
                    .append(DateFormatHelper.getTimeFormat(activity).print(recording.mStartTime))
                    .toString())
                // The channel title becomes the secondary info, or "" when no channel is loaded.
                intent.putExtra("secondary-info",
                    if (channelMedia != null) channelMedia!!.title else "")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
            // Any of 200, 201 or 204 counts as success; other codes change nothing on screen.
            TASK_RECORD, TASK_SUBSCRIBE -> if (data.responseCode == 200 ||
                data.responseCode == 201 || data.responseCode == 204) {
                // Up to two hrefs, program then recording, are handed to EPGService to fetch
                // again.
                val dataHrefList = ArrayList<String>(2)
                // Store href for data item and fetch
                if (programMedia != null) {
                    dataHrefList.add(programMedia!!.resourceHref)
                }
                if (recordingMedia != null) {
                    dataHrefList.add(recordingMedia!!.resourceHref)
                }
                EPGService.runFetchProgramData(requireActivity(), dataHrefList)
            }
            TASK_DELETE -> if (data.responseCode == 200 ||
                data.responseCode == 201 || data.responseCode == 204) {
                val dataHrefList = ArrayList<String>(2)
                // Store href for data item and fetch
                if (programMedia != null) {
                    dataHrefList.add(programMedia!!.resourceHref)
                }
                if (recordingMedia != null) {
                    dataHrefList.add(recordingMedia!!.resourceHref)
                }
                // The recording is removed from the holder only when one is loaded.
                if (recordingMedia != null) channelMediaHolder.removeRecording(recordingMedia!!.channelId,
                    recordingMedia!!.mStartTime)
                EPGService.runFetchProgramData(requireActivity(), dataHrefList)
            }
        }
    }

    /**
     * There is nothing to release here, because loaded data is kept in the fields and not in the
     * loaders.
     */
    override fun onLoaderReset(loader: Loader<HalResponse?>) {}

    /**
     * Deleted or updated programs in the holder both lead to a full reload by the subclass.
     */
    override fun onProgramsDeleted() {
        reloadData()
    }

    override fun onProgramsUpdated() {
        reloadData()
    }

    /**
     * The overview row is always put in the half state, whatever position is selected.
     */
    override fun onSetDetailsOverviewRowStatus(presenter: FullWidthDetailsOverviewRowPresenter, viewHolder: FullWidthDetailsOverviewRowPresenter.ViewHolder, adapterPosition: Int, selectedPosition: Int, selectedSubPosition: Int) {
        presenter.setState(viewHolder, FullWidthDetailsOverviewRowPresenter.STATE_HALF)
    }

    override fun onStart() {
        super.onStart()
        // A null argument is passed here each time the fragment starts.
        updateBackground(null)
    }
}
