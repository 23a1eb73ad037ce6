/*
 * Shows a program's recording and subscription targets as a list of options, then sends the user's
 * choices to the server. bindMedia merges the program's record form options, subscribe form
 * options and existing subscriptions into one RecordingTargetOption per target href. It sorts
 * these rows and hands them to the adapter. postUpdates reads the same targetList and turns each
 * row's selection into delete or form requests. It waits for each result in turn, marks failed
 * rows with an error and toasts every response.
 */
package fi.lanrovia.hbx.api.client.ui.details

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.RecordingScheduleOptionsAdapter
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.Subscription
import fi.lanrovia.hbx.api.hal.datastructures.forms.IntentForm
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.view.ServerTextView

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking

/**
 * A simple [Fragment] subclass.
 * Use the [RecordingScheduleOptionsFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class RecordingScheduleOptionsFragment : RecordingOptionsFragment(), View.OnClickListener {
    /**
     * Root of the inflated layout. It is lateinit, so onCreateView must set it before bindMedia or
     * postUpdates reads it.
     */
    private lateinit var mFragment: View
    /**
     * Sorted rows built by bindMedia. The adapter shows this same list and postUpdates indexes
     * into it by position, so an error written to an element appears once the adapter is notified.
     */
    private var targetList: List<RecordingTargetOption> = ArrayList()

    /**
     * Binds the program into the layout on every call before returning the view, so each getView
     * rebuilds targetList and the adapter from the current program.
     */
    override fun getView(): View? {
        bindMedia(program)
        return super.getView()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        var inflater = inflater
        // The inflater is cloned with the DetailActivity style so the fragment's views take that
        // theme. The super call receives the themed inflater, but the view it returns is not used.
        val contextThemeWrapper: Context =
                ContextThemeWrapper(activity, R.style.DetailActivity)
        inflater = inflater.cloneInContext(contextThemeWrapper)
        super.onCreateView(inflater, container, savedInstanceState)

        // Inflate the layout for this fragment
        mFragment = inflater!!.inflate(R.layout.fragment_schedule_options, container, false)!!

        // set click listeners
        mFragment.findViewById<ServerTextView>(R.id.bt_cancel)?.setOnClickListener(this)
        mFragment.findViewById<ServerTextView>(R.id.bt_save)?.setOnClickListener(this)

        // Only the layout manager is set up here. The adapter is attached later in bindMedia, once
        // the targets are known, and nested scrolling is off so the list scrolls with its parent.
        val lvAlbums = mFragment.findViewById(R.id.lv_options) as RecyclerView
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        lvAlbums.layoutManager = layoutManager
        lvAlbums.setNestedScrollingEnabled(false)
        return mFragment
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun bindMedia(media: ProgramMedia) {
        mFragment.findViewById<TextView>(R.id.media_title).apply {
            text = media.title
        }

        mFragment.findViewById<TextView>(R.id.media_description).apply {
            text = media.description
        }

        // Keyed by target href so that a record option, a subscribe option and existing
        // subscriptions pointing at the same target collapse into one row.
        val targetMap: MutableMap<String, RecordingTargetOption> = mutableMapOf()

        // add recording schedule options
        media.recordForm?.options?.let { // add options
            // The map is still empty here, so every option with a non-null href gets a row. If two
            // options share an href, the later one replaces the earlier.
            val filtered = it.filter { !targetMap.containsKey(it.href) }
            filtered.forEach { option ->
                option.href?.let { href ->
                    val name = option.label.getTranslatedNetworkTarget()
                    val type = option.type
                    targetMap[href] = RecordingTargetOption(
                            program = media,
                            target = name,
                            type = type
                    )
                }
            }

            // A second pass attaches the form and the concrete option to each row by href; with
            // duplicate hrefs the last option wins.
            it.forEach { option ->
                targetMap[option.href]?.apply {
                    this.recordForm = media.recordForm
                    recordingOption = option
                }
            }
        }

        // Add subscription options
        media.subscribeForm?.options?.let { // Add options
            // Only hrefs not already created by the record options get new rows, so a target
            // offering both record and subscribe keeps its single row from the step above.
            val filtered = it.filter { !targetMap.containsKey(it.href) }
            filtered.forEach { option ->
                option.href?.let { href ->
                    val name = option.label.getTranslatedNetworkTarget()
                    val type = option.type
                    targetMap[href] = RecordingTargetOption(
                            program = media,
                            target = name,
                            type = type
                    )
                }
            }

            // Runs over all subscribe options, so rows created by record options also receive the
            // subscribe form and option when their hrefs match.
            it.forEach { option ->
                targetMap[option.href]?.apply {
                    this.subscribeForm = media.subscribeForm
                    subscriptionOption = option
                }
            }
        }

        // Add current recordings
        val recordings = media.favoriteSubscriptions + media.continuousSubscriptions
        // Subscriptions with no recordLocation are dropped, and those whose location is already a
        // row add nothing new. The rest produce rows for targets the forms do not offer.
        val currentRecordings = recordings.filter { it.recordLocation?.let { location -> !targetMap.containsKey(location.href) } ?: false }
        currentRecordings.forEach {
            it.recordLocation?.let { location ->
                val type = if ("network" == location.title) {
                    IntentForm.Option.Type.NETWORK
                } else {
                    IntentForm.Option.Type.DEVICE
                }

                val target = location.title.getTranslatedNetworkTarget()

                targetMap[location.href] = RecordingTargetOption(
                        program = media,
                        target = target,
                        type = type
                )
            }
        }

        // Fill existing options (if any)
        recordings.forEach { // For all subscriptions
            // SCHEDULED subscriptions become the row's continuousSubscription and RECORDED ones
            // its favoriteSubscription, matched by recordLocation href. A later subscription of
            // the same type and href overwrites an earlier one.
            when (it.type) {
                Subscription.Type.SCHEDULED -> {
                    val option = targetMap[it.recordLocation?.href]
                    option?.continuousSubscription = it
                }

                Subscription.Type.RECORDED -> {
                    val option = targetMap[it.recordLocation?.href]
                    option?.favoriteSubscription = it
                }

                else -> {
                    "Unexpected subscription type: ${it.type}"
                }

            }
        }

        // Sorted first by option type, then by target name, so rows of one type group together.
        targetList = targetMap.values.toList().sortedWith(compareBy({ it.type }, { it.target }))
        activity?.let { activity ->
            val options = RecordingScheduleOptionsAdapter(activity, targetList)
            mFragment.findViewById<RecyclerView>(R.id.lv_options)?.adapter = options

            // With exactly one target, the header names it directly: the device text followed by
            // that row's target name.
            if (targetList.size == 1) {
                val option = targetList[0]
                mFragment.findViewById<ServerTextView>(R.id.schedule_to_target)?.apply {
                    text = "${StringService.getText(activity, R.string.recording_schedule_target_device)} ${option.target}"
                }
            }
        }

        mFragment.requestLayout()
    }

    @ExperimentalCoroutinesApi
    override fun postUpdates() {
        // Blocks the calling thread until every request queued below has completed and been
        // handled.
        runBlocking {
            val queryDatas = mutableListOf<Deferred<HalAPI.QueryData>>()
            // Each request's taskId is the row index plus an offset naming the action. The offsets
            // are 0 for the record form, 100 for the subscribe form, 200 for a favorite delete
            // when not recording, 300 for a continuous delete and 400 for a favorite delete when
            // removing. For example, row 3 subscribing gets 103.
            targetList.forEachIndexed { index, option ->
                // Execute selection

                when (option.selection) {
                    RecordingTargetOption.Selection.DO_NOT_RECORD -> {
                        if (option.isFavoriteRecording) { // Remove old recording
                            option.favoriteSubscription?.resourceLink?.let {
                                queryDatas.add(deleteRecordingAsync(it, index + 200))
                            }
                        }
                        if (option.isContinuousRecording) { // unsubscribe
                            option.continuousSubscription?.resourceLink?.let {
                                queryDatas.add(deleteRecordingAsync(it, index + 300))
                            }
                        }
                    }

                    // RECORD first cancels any continuous subscription on this target, then
                    // submits the record form with this row's option selected.
                    RecordingTargetOption.Selection.RECORD -> { // unsubscribe
                        option.continuousSubscription?.resourceLink?.let {
                            queryDatas.add(deleteRecordingAsync(it, index + 300))
                        }

                        option.recordingOption?.let { recordingOption ->
                            option.recordForm?.let {
                                it.setSelectedOption(recordingOption)
                                queryDatas.add(sendFormAsync(it, index))
                            }
                        }
                    }

                    RecordingTargetOption.Selection.REMOVE_RECORDING -> {
                        if (option.isFavoriteRecording) { // Remove old recording
                            option.favoriteSubscription?.resourceLink?.let {
                                queryDatas.add(deleteRecordingAsync(it, index + 400))
                            }
                        }
                    }

                    RecordingTargetOption.Selection.SUBSCRIBE -> { // Subscribe
                        option.subscriptionOption?.let { subscriptionOption ->
                            option.subscribeForm?.let {
                                it.setSelectedOption(subscriptionOption)
                                queryDatas.add(sendFormAsync(it, index + 100))
                            }
                        }
                    }

                    else -> {
                    }
                }
            }

            var errorFlag = false

            // Wait for operations to be finished
            queryDatas.forEach { datas ->
                datas.join()
                // getCompleted is read only after join, and results are processed in the order
                // they were queued.
                val queryData = datas.getCompleted()
                val code = queryData.halReader.responseCode

                val msg = handleResponse(queryData)
                // Only status codes 200 through 204 count as success; anything else flags the
                // whole update as failed.
                if ((200 > code) || (204 < code)) {
                    errorFlag = true

                    // The row index is recovered from the taskId, e.g. 103 % 100 gives row 3. This
                    // holds only while there are fewer than 100 rows.
                    targetList[queryData.taskId % 100].error = msg

                    mFragment.findViewById<RecyclerView>(R.id.lv_options)?.adapter?.notifyDataSetChanged()
                }

                // Every response message is toasted on the UI thread, whether the request
                // succeeded or failed.
                requireActivity().runOnUiThread {
                    val toast = Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT)
                    toast.show()
                }
            }

            // Program data is refetched whether or not requests failed. The dialog is dismissed
            // only when all succeeded, so failed rows stay visible with their errors.
            activity?.let {
                EPGService.runFetchProgramData(it, program.resourceHref)

                if (!errorFlag) {
                    requireActivity().runOnUiThread { dismiss() }
                }
            }
        }
    }

    companion object {
        private val TAG = RecordingScheduleOptionsFragment::class.java.simpleName

        /**
         * Media that is not ProgramMedia yields a fragment with no media set.
         */
        fun newInstance(media: Media): RecordingScheduleOptionsFragment {
            val fragment = RecordingScheduleOptionsFragment()
            if (media is ProgramMedia) {
                fragment.setMedia(media)
            }
            return fragment
        }
    }
}
