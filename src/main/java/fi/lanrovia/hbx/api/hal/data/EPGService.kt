/*
 * Runs as an Android foreground service that downloads program guide data (channel categories,
 * channels and programs) from a HAL media API and stores it in the injected ChannelMediaHolder.
 * Callers use the companion's run* helpers, which put a ServiceCommand ordinal and extras into an
 * Intent. onStartCommand decodes the command and parks it in the holder's intentQueue while
 * loading work is in flight or the channel list is missing. Otherwise it builds a MediaQueryFilter
 * and starts an AsyncTask or coroutine. Completion callbacks follow paged "next" links and then
 * call runNextQueued, which restarts the service with the next queued intent or stops it once all
 * work has finished.
 */
package fi.lanrovia.hbx.api.hal.data

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Build
import android.os.IBinder
import android.util.Log
import app.epg.jobs.EpgJobRemover
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.data.filter.ChannelListTerm
import fi.lanrovia.hbx.api.hal.data.filter.ChannelTypeTerm
import fi.lanrovia.hbx.api.hal.data.filter.Logic
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.MediaUsageTerm
import fi.lanrovia.hbx.api.hal.data.filter.OngoingLimitTerm
import fi.lanrovia.hbx.api.hal.data.filter.OngoingTerm
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.koin.android.ext.android.inject
import java.util.ArrayList
import java.util.LinkedList
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.max

/**
 * Serves as the callback target of every HAL task it starts, so task completion, cancellation and
 * registration all come back here, and that is what moves the queue forward.
 */
class EPGService : Service(), AsyncHALContentTaskBase.AsyncHALContentTaskBaseCallbacks {

    /**
     * Resolved lazily by Koin on first use; the pending-intent queue, channel data, per-date cache
     * states and the record of run tasks all live in this holder rather than in the service.
     */
    private val channelHolder: ChannelMediaHolder by inject()

    /**
     * Counts FETCH_PROGRAMS_FOR_NOW intents dispatched or merged by runNextQueued across
     * consecutive calls; reaching 10 drops the channel list so the next run covers every channel,
     * and any other command resets it to 0.
     */
    private var ongoingBatchCount: Int = 0
    /**
     * Filled only by registerOnFinishedListener and read by isAnyTaskRunning and by the stop check
     * in runNextQueued; a task that never registers is invisible to the queue gating.
     */
    private lateinit var asyncTasks: CopyOnWriteArrayList<AsyncHALContentTaskBase<*>>
    /**
     * Coroutine jobs started by UPDATE_PROGRAMS; cancelAll cancels them and runNextQueued waits
     * for all of them to complete before stopping.
     */
    lateinit var jobs: CopyOnWriteArrayList<Job>

    /**
     * Order is part of the contract: onStartCommand compares ordinals, so commands after
     * CLEAR_PROGRAMS (4) trigger the media options check, those after CANCEL (2) are queued while
     * loading, and those after FETCH_DEVICE_CHANNELS (8) need the channel list. Intents carry the
     * ordinal, so reordering changes what queued intents mean.
     */
    enum class ServiceCommand {
        // Ordinal 0 is also the default when the command extra is missing, so such an intent only
        // drains the queue.
        NOTHING,
        NOTIFY_DATA_SET_CHANGED,
        CANCEL,
        CLEAR,
        CLEAR_PROGRAMS,
        FETCH_MEDIA_LINK,
        FETCH_CHANNEL_CATEGORIES,
        FETCH_CHANNELS,
        FETCH_DEVICE_CHANNELS,
        UPDATE_PROGRAMS,
        FETCH_PROGRAMS_FOR_NOW,
        FETCH_PROGRAMS_FOR_TODAY,
        FETCH_PROGRAMS_FOR_TWO_WEEKS,
        FETCH_PROGRAMS_FOR_INTERVAL,
        FETCH_PROGRAMS_FOR_DATE,
        FETCH_PROGRAMS_FOR_DATE_AND_CHANNEL_LIST,
        LOAD_PREVIOUS_PROGRAMS;

        companion object {
            /**
             * values() builds a new array on every call, so it is cached once for repeated
             * lookups.
             */
            private val commands = ServiceCommand.values()
            /**
             * No bounds check: an ordinal outside 0..16 throws ArrayIndexOutOfBoundsException from
             * onStartCommand or runNextQueued.
             */
            fun fromOrdinal(ordinal: Int): ServiceCommand { return commands[ordinal]; }
        }
    }

    //region Android lifecycle methods

    override fun onBind(intent: Intent): IBinder? {
        // Started-only service; all requests arrive as intents, so binding is refused.
        return null
    }

    override fun onCreate() {
        // onCreate runs once per service instance before any onStartCommand, so the lateinit lists
        // are ready when commands arrive; a service restarted after stopSelf begins with empty
        // lists, while the queue in the holder is untouched by this method.
        super.onCreate()

        asyncTasks = CopyOnWriteArrayList()
        jobs = CopyOnWriteArrayList()
    }

    /**
     * Handles exactly one command per call, and every path that returns uses START_NOT_STICKY.
     * Branches that start a task return at once and leave draining to the task callback; branches
     * that find nothing to do fall through to runNextQueued.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        // startForeground runs first on every start, because callers use
        // ContextCompat.startForegroundService, which on API 26 and later requires the service to
        // call it soon after starting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val CHANNEL_ID = "com.example.epgservice"
            // Creating a channel whose ID already exists does not duplicate it, so repeating this
            // on every start is harmless.
            val channel = NotificationChannel(CHANNEL_ID, "Epg service",
                NotificationManager.IMPORTANCE_LOW)

            channel.lightColor = Color.BLUE
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(channel)

            val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)

            val notification =
                notificationBuilder.setOngoing(true)
                    .setContentTitle("Fetching epg in background")
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build()
            // The same notification ID on every start updates the one ongoing notification instead
            // of adding more.
            startForeground(EPG_NOTIFICATION_ID, notification)
        } else {
            // Before API 26 there are no notification channels, so a bare Notification is posted.
            startForeground(EPG_NOTIFICATION_ID, Notification())
        }

        if (intent == null) {
            // A null intent carries no command; the service is already in the foreground, and
            // nothing is queued or drained.
            return START_NOT_STICKY
        }

        // A missing command extra reads as 0 and therefore runs NOTHING.
        val command = ServiceCommand.fromOrdinal(intent.getIntExtra(EPG_SERVICE_PARAMETER_COMMAND, 0))

        // Always know what media system the server has in use
        if (command > ServiceCommand.CLEAR_PROGRAMS && multipleEnabled == null && !isAnyTaskRunning(loadingTaskIds)) {
            // For any fetch command (ordinal above 4), if the server's media options are still
            // unknown and no loading task runs, fetch them; the result fills multipleEnabled in
            // onAsyncHALContentTaskDone, which fetchPrograms reads to decide whether to also ask
            // for recordings.
            AsyncHALContentTask(this, R.id.async_task_media_data).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,
                HttpClientHelper.getServiceUrl(this), getString(R.string.hal_media)
            )
        }

        // Commands after CANCEL are queued while loading tasks are running
        if (command > ServiceCommand.CANCEL) {
            // While any loading task runs, every command above CANCEL is appended to the queue;
            // NOTHING, NOTIFY_DATA_SET_CHANGED and CANCEL still run at once, so a cancel can
            // interrupt loading. Since runNextQueued takes from the tail once channels are loaded,
            // the newest request runs first.
            if (isAnyTaskRunning(loadingTaskIds)) {
                Log.v(logTag, "Queuing command: ${command}")
                channelHolder.intentQueue.add(intent)
                return START_NOT_STICKY
            }
        }
        // Can not run any other command unless the channel list has been loaded
        if (command.ordinal > ServiceCommand.FETCH_DEVICE_CHANNELS.ordinal && !channelHolder.isChannelListLoaded()) {
            // UPDATE_PROGRAMS and every program command (ordinal above 8) need the channel list.
            // The load starts only when none of these four tasks runs, so repeated requests do not
            // start duplicate loads.
            if (!isAnyTaskRunning(listOf(R.id.async_task_media_data,
                R.id.async_task_program_data_forward,
                R.id.async_task_channel_data,
                R.id.async_task_channel_device_data))) {
                Log.w(logTag, "Loading channel list")
                // Each of these two calls checks again for its own running task and existing data
                // before starting anything.
                fetchChannelCategories()
                fetchChannels()
            }
            // Put at the head because runNextQueued takes from the head while the channel list is
            // not loaded, so deferred commands are retried before newer ones.
            channelHolder.intentQueue.addFirst(intent)
            return START_NOT_STICKY
        }
        Log.v(logTag, "Running command: ${command}")

        //region Run commands
        val filter: MediaQueryFilter = MediaQueryFilter()

        when(command) {

            // runNextQueued sends NOTHING when the queue is empty but work is still in flight, so
            // this branch re-checks the queue on each such start until everything has finished.
            ServiceCommand.NOTHING -> {
                runNextQueued()
                return START_NOT_STICKY
            }

            ServiceCommand.CANCEL -> {
                // Clears the queue and cancels work but does not drain here; the cancelled tasks
                // report through onAsyncHALContentTaskCanceled, which calls runNextQueued on the
                // now empty queue.
                cancelAll()
                return START_NOT_STICKY
            }

            ServiceCommand.CLEAR -> {
                cancelAll()
                // Wiping the holder also makes the channel list unloaded, so the next program
                // command first reloads channels through the gate above.
                channelHolder.clear()
                return START_NOT_STICKY
            }

            ServiceCommand.CLEAR_PROGRAMS -> {
                // Leaves channel list in place so channel loading wont have to be run again
                channelHolder.clearEPG()
                return START_NOT_STICKY
            }

            ServiceCommand.FETCH_CHANNELS -> {
                // An already loaded list falls through to runNextQueued; otherwise both loads
                // start and the callbacks drain later. FETCH_CHANNELS (7) is below the
                // channel-list gate, so it is never deferred by it.
                if (channelHolder.isChannelListLoaded()) {
                    Log.d(logTag, "Aborted command: ${command}")
                } else {
                    fetchChannelCategories()
                    fetchChannels()
                    return START_NOT_STICKY
                }
            }

            ServiceCommand.FETCH_CHANNEL_CATEGORIES -> {
                // Loads only categories; fetchChannelCategories does nothing if categories exist
                // or are already loading.
                fetchChannelCategories()
                return START_NOT_STICKY
            }

            ServiceCommand.UPDATE_PROGRAMS -> {
                /*
                TODO: Replace this with MediaQueryFilter if batching is needed for this
                 */
                if (intent.hasExtra(EPG_SERVICE_PARAMETER_PROGRAMS_LINK)) {
                    // Folds every queued UPDATE_PROGRAMS into this intent: link lists are unioned,
                    // so duplicates drop out, and the queued intents are removed. Example: this
                    // intent [a, b] with a queued [b, c] becomes [a, b, c], and one coroutine
                    // refreshes all three.
                    channelHolder.intentQueue.forEach { queuedIntent ->
                        if (ServiceCommand.UPDATE_PROGRAMS.ordinal == queuedIntent
                                .getIntExtra(EPG_SERVICE_PARAMETER_COMMAND, ServiceCommand.NOTHING.ordinal)) {
                            intent.putStringArrayListExtra(EPG_SERVICE_PARAMETER_PROGRAMS_LINK, ArrayList(
                                (intent.getStringArrayListExtra(EPG_SERVICE_PARAMETER_PROGRAMS_LINK) ?: emptyList<String>())
                                union (queuedIntent.getStringArrayListExtra(EPG_SERVICE_PARAMETER_PROGRAMS_LINK) ?: emptyList())
                            ))
                            channelHolder.intentQueue.remove(queuedIntent)
                        }
                    }
                    val links = intent.getStringArrayListExtra(EPG_SERVICE_PARAMETER_PROGRAMS_LINK) ?: emptyList()
                    Log.v(logTag, "Updating program information for: ${links}")
                    // Runs on GlobalScope, outside any lifecycle; only cancelAll cancels it
                    // through jobs. Links are fetched one after another; a null response is logged
                    // as deleted and skipped. After the last link the collected additions are
                    // committed as PARTIAL and the queue drains.
                    val job = GlobalScope.launch {
                        links.forEach { link ->
                            HalAPI.getHal(this@EPGService, arrayOf(link), R.id.async_task_refresh_program_data).responseRR?.also {
                                channelHolder.addOrUpdatePrograms(it)
                            } ?: run {
                                Log.d(logTag, "Resource deleted on server: $link")
                            }
                        }
                        channelHolder.commitBulkProgramAdditions(ChannelMediaHolder.CacheState.PARTIAL)
                        runNextQueued()
                    }
                    // The job is added before the handler is attached because invokeOnCompletion
                    // runs the handler at once if the job has already finished.
                    jobs.add(job)
                    job.invokeOnCompletion(EpgJobRemover(this@EPGService, job))
                }
                return START_NOT_STICKY
            }

            // Finds programs running at the current time, or at the date extra, for a set of
            // channels, paged by offset and limit, and commits them as PARTIAL through the partial
            // task id.
            ServiceCommand.FETCH_PROGRAMS_FOR_NOW -> {
                val channelList: MutableList<ChannelMedia>
                var message: StringBuilder

                if (intent.hasExtra(EPG_SERVICE_PARAMETER_CHANNEL_LIST)) {
                    // Ids unknown to the holder resolve to null and are dropped.
                    val channelIdList = intent.getStringArrayListExtra(EPG_SERVICE_PARAMETER_CHANNEL_LIST)?.toList() ?: emptyList()

                    // When fetching for current time skip channels searched within the timeout
                    if (!intent.hasExtra(EPG_SERVICE_PARAMETER_DATE)) {
                        // The timeout window, for example: at 12:00 the threshold is 11:55; a
                        // channel whose not-found stamp is 11:57 is skipped, one stamped 11:50 or
                        // with no stamp is fetched.
                        val currentTime = DateTime()
                        val updateThreshold = DateTime(currentTime).minusMinutes(EPG_FETCH_TIMEOUT_MINUTES)

                        channelList = channelIdList.mapNotNull { channelId ->
                            val channelMedia = channelHolder.getChannelById(channelId) ?: return@mapNotNull null

                            // This path reads the no-server-EPG flag from the channel's program
                            // container, while the all-channels path below reads it from the
                            // channel itself.
                            val hasNoServerSideEpg = channelHolder.getProgramContainerByChannelId(channelId).hasNoEPGServerSide
                            if (hasNoServerSideEpg) {
                                // No server side EPG for this channel
                                Log.v(logTag, "Channel ${channelMedia.name} has no server side EPG!")
                                return@mapNotNull null
                            }

                            val noProgramTimeStamp = channelMedia.currentProgramNotFoundTimeStamp
                            val alreadySearched = noProgramTimeStamp != null && !noProgramTimeStamp.isBefore(updateThreshold)
                            if (alreadySearched) {
                                Log.v(logTag, "No program for channel ${channelMedia.name} (${channelMedia.channelId})")
                                return@mapNotNull null
                            } else {
                                // Chosen channels get the search time stamped with the same
                                // instant used for the threshold.
                                channelMedia.setCurrentProgramSearchTimeStamp(currentTime)
                                return@mapNotNull channelMedia
                            }
                        }.toMutableList()
                    } else {
                        // With an explicit date, no timeout or server-EPG filtering applies; every
                        // resolvable id is included.
                        channelList = channelIdList.mapNotNull {
                            channelHolder.getChannelById(it)
                        }.toMutableList()
                    }

                    // Everything filtered out: drain the queue and return without starting a
                    // query.
                    if (channelList.isEmpty()) {
                        Log.v(logTag, "${command}: Already up to date for all requested channels")
                        runNextQueued()
                        return START_NOT_STICKY
                    }

                    message = StringBuilder("Fetching ongoing programs for: ")

                } else {
                    // With no channel list extra, every channel in the holder goes through the
                    // same timeout check and then the no-server-EPG check.
                    val channels = channelHolder.channelMediaList
                    val currentTime = DateTime()
                    val updateThreshold = DateTime(currentTime).minusMinutes(EPG_FETCH_TIMEOUT_MINUTES)
                    channelList = channels.filter { channel ->
                        val noProgramTimeStamp = channel.currentProgramNotFoundTimeStamp
                        val alreadySearched = noProgramTimeStamp != null && !noProgramTimeStamp.isBefore(updateThreshold)
                        if (!alreadySearched) Log.v(logTag, "Program search for channel ${channel.name} (${channel.channelId}) is over ${EPG_FETCH_TIMEOUT_MINUTES} minutes old.")
                        !alreadySearched
                    }.filter { channel ->
                        val hasNoServerSideEpg = channel.hasNoEPGServerSide
                        if (hasNoServerSideEpg) Log.v(logTag, "Channel ${channel.name} has no server side EPG!")
                        !hasNoServerSideEpg
                    }.toMutableList()

                    message = StringBuilder("Fetching ongoing programs for: ")
                }

                message.append(channelList)
                // With the all-channels path the list may be empty, and this check then falls
                // through to the drain at the end of the method.
                filter.setChannelObjectListFilter(channelList)
                if (!filter.hasTerms()) {
                    Log.v(logTag, "${command}: Epg is up to date")
                } else {
                    // The date extra is epoch milliseconds; without it the term is anchored to the
                    // present moment.
                    val ongoing: OngoingTerm = if (intent.hasExtra(EPG_SERVICE_PARAMETER_DATE)) {
                        OngoingTerm.of(DateTime(intent.getLongExtra(EPG_SERVICE_PARAMETER_DATE, 0L)))
                    } else {
                        OngoingTerm.now()
                    }
                    filter.addTerm(ongoing)
                    // Defaults are limit 2 and offset 0, clamped to offset ≥ 0 and limit ≥ 1; for
                    // example limit 0 becomes 1 and offset -3 becomes 0.
                    val limit = intent.getIntExtra(EPG_SERVICE_PARAMETER_LIMIT, 2)
                    val offset = intent.getIntExtra(EPG_SERVICE_PARAMETER_OFFSET, 0)
                    filter.addTerm(OngoingLimitTerm.of(max(0, offset), max(1, limit)))
                    // The partial task id makes ProgramDataTask commit with PARTIAL state rather
                    // than LOADED.
                    fetchPrograms(filter, R.id.async_task_program_data_partial)
                    return START_NOT_STICKY
                }
            }

            ServiceCommand.FETCH_PROGRAMS_FOR_TODAY -> {
                // Today's range is set first; the channel restriction is added only if some
                // channel still lacks programs for today.
                filter.setTodayFilter()
                val dateTime = DateTime()
                // This call also marks the returned channels as LOADING for today before the fetch
                // starts.
                val channelsToUpdate = collectChannelsNeedingEpg(dateTime, channelHolder.channelMediaList)

                if (channelsToUpdate.isNotEmpty()) {
                    filter.setChannelObjectListFilter(channelsToUpdate)
                    Log.v(logTag, "Fetching programs for ${dateTime.toString("dd.MM.yyyy")} ${channelsToUpdate}")
                    // The forward task id means ProgramDataTask commits these pages as LOADED.
                    fetchPrograms(filter, R.id.async_task_program_data_forward)
                    return START_NOT_STICKY
                } else {
                    Log.v(logTag, "${command}: Epg is up to date")
                }
            }

            ServiceCommand.FETCH_PROGRAMS_FOR_TWO_WEEKS -> {
                // The two-week fetch runs only once per set of runs recorded in the holder. Later
                // requests only drain the queue.
                if (channelHolder.taskIsRun(command.ordinal)) {
                    // Already run: nothing is fetched, the queue just drains.
                    runNextQueued()
                    return START_NOT_STICKY
                } else {
                    // No channel restriction: the two-week range is requested for every channel
                    // the server returns.
                    filter.setTwoWeekFilter()
                    fetchPrograms(filter, R.id.async_task_program_data_forward)
                    // Recorded right after starting, so later two-week commands are no-ops until
                    // the holder forgets its runs.
                    channelHolder.addTaskRun(command.ordinal)
                }
                return START_NOT_STICKY
            }

            // Fetches one day for every holder channel that lacks programs on that day.
            ServiceCommand.FETCH_PROGRAMS_FOR_DATE -> {
                if (intent.hasExtra(EPG_SERVICE_PARAMETER_DATE))  {
                    // Epoch milliseconds become a DateTime in the default time zone; the day
                    // boundary is computed in that zone.
                    val date = DateTime(intent.getLongExtra(EPG_SERVICE_PARAMETER_DATE, 0L))
                    filter.setDayFilter(date)
                    val channelsToUpdate = collectChannelsNeedingEpg(date, channelHolder.channelMediaList)

                    if (channelsToUpdate.isNotEmpty()) {
                        filter.setChannelObjectListFilter(channelsToUpdate)
                        Log.v(logTag, "Fetching programs for ${date.toString("dd.MM.yyyy")} ${channelsToUpdate}")
                        fetchPrograms(filter, R.id.async_task_program_data_forward)
                        return START_NOT_STICKY
                    } else {
                        Log.v(logTag, "${command}: Epg is up to date")
                    }
                } else {
                    // The exception propagates out of onStartCommand; the date extra is required
                    // here.
                    throw IllegalStateException("Missing parameter :${EPG_SERVICE_PARAMETER_DATE}")
                }
            }

            // Fetches one day for an explicit channel id list; both extras are required and each
            // missing one throws.
            ServiceCommand.FETCH_PROGRAMS_FOR_DATE_AND_CHANNEL_LIST -> {
                when {
                    !intent.hasExtra(EPG_SERVICE_PARAMETER_DATE) -> {
                        throw IllegalStateException("Missing parameter: ${EPG_SERVICE_PARAMETER_DATE}")
                    }
                    !intent.hasExtra(EPG_SERVICE_PARAMETER_CHANNEL_LIST) -> {
                        throw IllegalStateException("Missing parameter: ${EPG_SERVICE_PARAMETER_CHANNEL_LIST}")
                    }
                    else -> {
                        val date = DateTime(intent.getLongExtra(EPG_SERVICE_PARAMETER_DATE, 0L))
                        val channelList = intent.getStringArrayListExtra(EPG_SERVICE_PARAMETER_CHANNEL_LIST) ?: emptyList()

                        // A date of exactly 0 ms is rejected as an invalid query and returns
                        // without starting a fetch.
                        if (date.millis != 0L) {
                            // Unknown ids are dropped before the day check, and the returned
                            // channels are marked LOADING.
                            val channelsToUpdate = collectChannelsNeedingEpg(date, channelList.mapNotNull { channelHolder.getChannelById(it) })

                            if (channelsToUpdate.isNotEmpty()) {
                                filter.setDayFilter(date)
                                filter.setChannelObjectListFilter(channelsToUpdate)
                                Log.v(logTag, "Fetching programs for ${date.toString("dd.MM.yyyy")} ${channelsToUpdate}")
                                fetchPrograms(filter, R.id.async_task_program_data_forward)
                                return START_NOT_STICKY
                            } else {
                                Log.v(logTag, "${command}: Epg is up to date")
                            }
                        } else {
                            Log.v(logTag, "${command}: Invalid search query")
                            return START_NOT_STICKY
                        }
                    }
                }
            }

            else -> {
                // Reached by NOTIFY_DATA_SET_CHANGED, FETCH_MEDIA_LINK, FETCH_DEVICE_CHANNELS,
                // FETCH_PROGRAMS_FOR_INTERVAL and LOAD_PREVIOUS_PROGRAMS; after the log the queue
                // still drains.
                Log.e(logTag, "Command not implemented: ${command}")
            }
        }
        //endregion
        runNextQueued()
        // Only branches that started nothing get here, so the queue moves on at once.
        return START_NOT_STICKY
    }

    /**
     * The single point where queued work advances, called after finished, failed or cancelled
     * tasks, after UPDATE_PROGRAMS jobs and after idle commands. It restarts the service with the
     * chosen intent rather than running it inline, so the intent passes all the gates in
     * onStartCommand again.
     */
    private fun runNextQueued() {

        val isChannelListLoaded = channelHolder.isChannelListLoaded()
        // Head while channels are unloaded, which returns the commands deferred with addFirst;
        // tail afterwards, so the newest request wins. Example: queue [A, B, C] with channels
        // loaded yields C.
        val nextIntent = if (!isChannelListLoaded) { channelHolder.intentQueue.pollFirst() } else { channelHolder.intentQueue.pollLast() }

        if (nextIntent == null) {
            // Stops only when the queue is empty, every registered task is FINISHED and every job
            // is complete (both true for empty lists); LOADING marks are cleared first, so
            // channels left marked by cancelled or failed fetches are not stuck.
            if (channelHolder.intentQueue.isEmpty() &&
                asyncTasks.all { it.status == AsyncTask.Status.FINISHED } &&
                jobs.all { it.isCompleted}) {
                channelHolder.clearEpgCacheStateLoading()
                stopSelf()
                return
            }
            // Work is still running, so a NOTHING start is sent; its onStartCommand calls back
            // here, repeating until the work finishes.
            runNothingToDo(this)
            return
        }

        val currentCommand = ServiceCommand.fromOrdinal(nextIntent.getIntExtra(EPG_SERVICE_PARAMETER_COMMAND, 0))
        when (currentCommand) { //TODO: Actually write this / this may be useless for now
            // Merges queued FOR_NOW intents with the same date extra (missing counts as 0) into
            // this one: the channel id lists are combined, duplicates kept, or the list is removed
            // if either side has none. Example: counter 7, this intent adds 1 and three merges add
            // 3, giving 11, which is at least 10, so all channels are fetched and the counter
            // resets.
            ServiceCommand.FETCH_PROGRAMS_FOR_NOW -> {
                ongoingBatchCount++
                channelHolder.intentQueue.forEach { queuedIntent ->
                    if (ServiceCommand.FETCH_PROGRAMS_FOR_NOW.ordinal == queuedIntent
                            .getIntExtra(EPG_SERVICE_PARAMETER_COMMAND, ServiceCommand.NOTHING.ordinal)) {
                        //If date is same, then merge channel list into nextIntent
                        if (nextIntent.getLongExtra(EPG_SERVICE_PARAMETER_DATE, 0L) == queuedIntent.getLongExtra(EPG_SERVICE_PARAMETER_DATE, 0)) {
                            val nextChannelIdList = nextIntent.getStringArrayListExtra(EPG_SERVICE_PARAMETER_CHANNEL_LIST)
                            val queuedChannelIdList = queuedIntent.getStringArrayListExtra(EPG_SERVICE_PARAMETER_CHANNEL_LIST)
                            if (nextChannelIdList != null && queuedChannelIdList != null) {
                                nextChannelIdList.addAll(queuedChannelIdList)
                            } else {
                                nextIntent.removeExtra(EPG_SERVICE_PARAMETER_CHANNEL_LIST)
                            }
                            channelHolder.intentQueue.remove(queuedIntent)

                            ongoingBatchCount++
                        }
                    }
                }
                if (ongoingBatchCount >= 10) {
                    nextIntent.removeExtra(EPG_SERVICE_PARAMETER_CHANNEL_LIST)
                    ongoingBatchCount = 0
                }
            }

            // Same-date merging as above, without the batch counter; queued ids are added to the
            // next intent's list and the merged intents leave the queue.
            ServiceCommand.FETCH_PROGRAMS_FOR_DATE_AND_CHANNEL_LIST -> {
                channelHolder.intentQueue.forEach { queuedIntent ->
                    if (ServiceCommand.FETCH_PROGRAMS_FOR_DATE_AND_CHANNEL_LIST.ordinal == queuedIntent
                            .getIntExtra(EPG_SERVICE_PARAMETER_COMMAND, ServiceCommand.NOTHING.ordinal)) {
                        //If date is same, then merge channel list into nextIntent
                        if (nextIntent.getLongExtra(EPG_SERVICE_PARAMETER_DATE, 0L) == queuedIntent.getLongExtra(EPG_SERVICE_PARAMETER_DATE, 0)) {
                            val nextChannelIdList = nextIntent.getStringArrayListExtra(EPG_SERVICE_PARAMETER_CHANNEL_LIST)
                            val queuedChannelIdList = queuedIntent.getStringArrayListExtra(EPG_SERVICE_PARAMETER_CHANNEL_LIST)
                            if (nextChannelIdList != null && queuedChannelIdList != null) {
                                nextChannelIdList.addAll(queuedChannelIdList)
                            } else {
                                Log.w(logTag, "Fetching all channels for date. This should not happen")
                                nextIntent.removeExtra(EPG_SERVICE_PARAMETER_CHANNEL_LIST)
                            }
                            channelHolder.intentQueue.remove(queuedIntent)
                        }
                    }
                }
            }

            else -> {
                // Any other command breaks the run of FOR_NOW dispatches, so only consecutive ones
                // accumulate toward 10.
                ongoingBatchCount = 0
            }
        }

        // Goes through startForegroundService, so the new start calls startForeground again at the
        // top of onStartCommand.
        Log.v(logTag, "Running next in queue: ${currentCommand}"); startService(applicationContext, nextIntent)
    }

    /**
     * A null representation means the task failed. Failed media, category or channel loads stop
     * the service and leave the queue as it is; other failures drain. A successful page with a
     * "next" link starts a task with the same id for that page and returns without draining, so
     * draining happens after the last page. Every path returns false.
     */
    override fun onAsyncHALContentTaskDone(taskID: Int, result: ReadableRepresentationAdapter?, resultingRR: ReadableRepresentation?): Boolean {
        var rootPropertyObject: Any? = null

        if (resultingRR == null) {
            Log.w(logTag, "HAL task failed: $taskID")
            if (listOf(R.id.async_task_media_data, R.id.async_task_channel_data,
                R.id.async_task_channel_device_data, R.id.async_task_channel_category_data).contains(taskID)) {
                Log.w(logTag, "Category and channel load failed, stopping the service now!")
                stopSelf()
                return false
            }
            runNextQueued()
            return false // TODO: Retry failed task
        }

        when (taskID) {

            R.id.async_task_channel_category_data -> {
                // Category pages are followed through their "next" links, one task per page.
                val nextLink: Link? = resultingRR.getLinkByRel(getString(R.string.hal_next))
                if (nextLink != null) {
                    CategoryDataTask(R.id.async_task_channel_category_data).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, nextLink.href)
                }
                return false
            }

            R.id.async_task_channel_data, R.id.async_task_channel_device_data -> {
                val nextLink: Link? = resultingRR.getLinkByRel(getString(R.string.hal_next))
                // The holder is notified after every channel page, not only the last.
                channelHolder.notifyDataSetChanged();

                if (nextLink != null) {
                    ChannelDataTask(taskID).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, nextLink.href)
                    return false
                }
                // After the last page of the full channel set, if the device channel list is still
                // not loaded and its task is not running, query device channels: TV type must
                // match, personal list should, partial view, 500 per page.
                if (taskID == R.id.async_task_channel_data &&
                        !isTaskRunning(R.id.async_task_channel_device_data) &&
                        !channelHolder.isChannelListLoaded()) {
                    val task = ChannelDataTask(R.id.async_task_channel_device_data)
                    val filter = MediaQueryFilter()
                        .setView(MediaQueryFilter.MediaView.PARTIAL)
                        .setLimit(500)
                        .setProfile(MediaProfileTerm.CHANNEL)
                        .addTerm(ChannelTypeTerm.TV, Logic.MUST)
                        .addTerm(ChannelListTerm.PERSONAL, Logic.SHOULD)
                    // The resource flag picks the extra SHOULD term: server-listed channels, or
                    // the player term.
                    if (resources.getBoolean(R.bool.show_only_server_side_listed_channels)) {
                        filter.addTerm(ChannelListTerm.LISTED, Logic.SHOULD)
                    } else {
                        filter.setPlayerTerm("__this__", "should") //TODO: This is a stupid workaround
                    }
                    task.setFilter(filter)
                    task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, HttpClientHelper.getMediaQueryUrl(this))
                }
            }

            R.id.async_task_media_data -> { // TODO: A major hack and need to re-examine if needed
                // options[0].multiple
                rootPropertyObject = resultingRR.properties["options"]

                val rootProperty = (rootPropertyObject as ArrayList<*>)[0]

                val property = (rootProperty as Map<*, *>)["multiple"]

                // Stored in the companion, so the value outlives this service instance for the
                // rest of the process.
                multipleEnabled = property as Boolean
            }

            R.id.async_task_program_data_forward, R.id.async_task_program_data_partial -> {
                val nextLink: Link? = resultingRR.getLinkByRel(getString(R.string.hal_next))
                if (nextLink != null) {
                    // Same task id on the next page, so the commit state (LOADED or PARTIAL) stays
                    // the same for every page.
                    ProgramDataTask(taskID).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, nextLink.href)
                    return false
                }
            }

        }
        // Reached after the last page of channels, programs or media options.
        runNextQueued()
        return false
    }

    override fun onAsyncHALContentTaskCanceled(taskID: Int) {
        // Cancellation still advances the queue, so CANCEL ends with the service stopping once
        // every task is finished.
        runNextQueued()
    }

    override fun onPreExecuteAsyncHALContentTask(taskID: Int) {
    }

    /**
     * Lets the tasks resolve strings and services through this service.
     */
    override fun getCallbackContext(): Context = this

    override fun onLowMemory() {
        super.onLowMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
    }

    //endregion

    //region Async tasks

    // Returns the channels that have no EPG for the given day and marks them as loading
    private fun collectChannelsNeedingEpg(dateTime: DateTime, channels: List<ChannelMedia>): LinkedList<ChannelMedia> {
        // The holder is read once and reused for each channel in the loop.
        val holder = channelHolder
        // Compares and marks by whole day in the default zone; 14:30 becomes 00:00 of the same
        // day.
        val date = dateTime.withTimeAtStartOfDay()
        val channelsToUpdate = LinkedList<ChannelMedia>()
        for (channel in channels) {
            // Marking LOADING is a side effect of the check, so callers must start a fetch
            // whenever the result is non-empty.
            if (!holder.channelHasEpgForDate(channel, date)) {
                holder.setEPGCacheState(channel, date, ChannelMediaHolder.CacheState.LOADING)
                channelsToUpdate.add(channel)
            }
            Log.v(logTag, "Checked EPG of ${channel.epgId} ${channel.name} for ${date.toString("dd.MM.yyyy")}")
        }
        // Keeps the input order of the channels.
        return channelsToUpdate
    }

    /**
     * One task per task id: a second request while one runs is logged and its filter discarded.
     * The profile is set to PROGRAM, and RECORDING is added only when multipleEnabled is true and
     * the filter has no "ongoing" term, so FOR_NOW queries and queries sent before the media
     * options arrive never ask for recordings. Pages hold at most 300 items.
     */
    private fun fetchPrograms(filter: MediaQueryFilter?, taskId: Int) {
        if (isTaskRunning(taskId)) {
            Log.e(logTag, "Skipped task")
        } else {
            val task = ProgramDataTask(taskId)
            if (filter != null) {
                filter.setProfile(MediaProfileTerm.PROGRAM)
                if (multipleEnabled != null) {
                    if (multipleEnabled!! && filter.getTerm("ongoing") == null) {
                        //Response will have both media_programs and recordings for these
                        filter.addProfile(MediaProfileTerm.RECORDING)
                    }
                }
                filter.setLimit(300) // Request default limit
                filter.setView(MediaQueryFilter.MediaView.PARTIAL)
                task.setFilter(filter)
            } else {
                // A null filter sends the query with no terms, limit or view.
                Log.w(logTag, "Fetching all programs!")
            }
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, HttpClientHelper.getMediaQueryUrl(
                this))
        }
    }

    private fun isTaskRunning(taskId: Int): Boolean {
        return isAnyTaskRunning(listOf(taskId))
    }

    private fun isAnyTaskRunning(taskIds: List<Int>): Boolean {
        // PENDING and RUNNING both count as running; only registered tasks are checked.
        return asyncTasks.any { taskIds.contains(it.taskID) && it.status != AsyncTask.Status.FINISHED }
    }

    /**
     * Drops finished tasks before adding the new one, so the list tracks only live work; removing
     * during the loop is allowed because CopyOnWriteArrayList iterates over a snapshot.
     */
    override fun registerOnFinishedListener(asyncTask: AsyncHALContentTaskBase<*>) {
        for (task in asyncTasks) {
            if (task.status == AsyncTask.Status.FINISHED) {
                asyncTasks.remove(task)
            }
        }
        asyncTasks.add(asyncTask)
    }

    private fun cancelAll() {
        // The queue is cleared before cancelling, so the cancellation callbacks that drain find
        // nothing left to restart.
        channelHolder.intentQueue.clear()
        for (task in asyncTasks) {
            // cancel(true) may interrupt the background thread; the tasks also check isCancelled
            // themselves.
            task.cancel(true)
        }
        for (job in jobs) {
            // Coroutine cancellation is cooperative; a job stops at its next suspension point.
            job.cancel()
        }
    }

    /**
     * Task to receive and assign [ChannelMedia]'s to [ChannelListCategory]'s
     * For example result from: http://server:port/media;_max=50;_media_usage=channel;_media_profile=category;_view=full
     *
     */
    private fun fetchChannelCategories() {
        // Categories load at most once: skipped while a category task runs or once any category is
        // stored. 50 per page, with later pages followed through "next" links.
        if (!isTaskRunning(R.id.async_task_channel_category_data)
            && channelHolder.internalChannelCategoryList.isEmpty()) {
            val task = CategoryDataTask(R.id.async_task_channel_category_data)
            val filter = MediaQueryFilter()
                .addTerm(MediaUsageTerm.CHANNEL, Logic.SHOULD)
                .addTerm(MediaProfileTerm.CATEGORY)
                .setView(MediaQueryFilter.MediaView.FULL)
                .setLimit(50) // Request for max 50 elements
            task.setFilter(filter)
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, HttpClientHelper.getMediaQueryUrl(this))
        }
    }

    /**
     * Task to receive and assign [ChannelMedia]'s to user id in [ChannelMediaHolder]
     * For example result from: http://server:port/media;_max=50;_media_usage=channel;_view=full
     */
    private fun fetchChannels() {
        // Skipped while a channel task runs or once the channel map is loaded; requests TV
        // channels only, full view, 300 per page, optionally restricted to server-listed channels.
        if (!isTaskRunning(R.id.async_task_channel_data) && !channelHolder.isChannelMapLoaded()) { //TODO: Add intent param to control limit
            val task = ChannelDataTask(R.id.async_task_channel_data)
            val filter = MediaQueryFilter()
                .setProfile(MediaProfileTerm.CHANNEL)
                .setLimit(300)
                .addTerm(ChannelTypeTerm.TV, Logic.MUST)
                .setView(MediaQueryFilter.MediaView.FULL)
            if (resources.getBoolean(R.bool.show_only_server_side_listed_channels)) {
                filter.addTerm(ChannelListTerm.LISTED, Logic.SHOULD)
            }
            task.setFilter(filter)
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, HttpClientHelper.getMediaQueryUrl(this))
        }
    }

    /**
     * Runs the base fetch on the background thread, then hands the page's media items to the
     * holder; a cancelled task adds nothing.
     */
    inner class CategoryDataTask(taskId: Int) : AsyncHALContentTask(this@EPGService, taskId) {
        override fun doInBackground(vararg strings: String): Void? {
            super.doInBackground(*strings)
            if (!isCancelled) {
                taskRR?.apply {
                    val resources: List<ReadableRepresentation>? =  getResourcesByRel(getString(R.string.xrtv_media_item))

                    if (resources != null) {
                        channelHolder.addOrUpdateChannelCategories(resources)
                    }
                }
            }
            return null
        }
    }

    // Task to receive and assign ChannelMedia to user id in ChannelMediaHolder
    // result from: http://server:port/media;_max=50;_media_usage=channel;_media_profile=tv;_view=full

    inner class ChannelDataTask(taskId: Int) : AsyncHALContentTask(this@EPGService, taskId) {

        /**
         * Stores one page of channels; one class serves both the full channel set and the device
         * list, chosen by task id.
         */
        override fun doInBackground(vararg strings: String): Void? {
            super.doInBackground(*strings)
            if (!isCancelled) {

                taskRR?.apply {
                    // A page without media items ends doInBackground with nothing stored.
                    val resources: List<ReadableRepresentation> = getResourcesByRel(getString(R.string.xrtv_media_item)) ?: return null
                    when (taskID) {
                        R.id.async_task_channel_data -> {
                            channelHolder.addChannelsToSet(resources) //Store everything in the system
                        }

                        R.id.async_task_channel_device_data -> {
                            channelHolder.addChannels(resources) //Store device channels inside the map
                        }
                    }
                }
            }
            return null
        }
    }

    /**
     * Adds one page of programs in bulk and then commits or discards the batch; isCancelled is
     * checked before and after the add, so a cancel during the add clears the batch instead of
     * committing it. Partial and refresh ids commit PARTIAL, every other id LOADED.
     */
    inner class ProgramDataTask(taskId: Int) : AsyncHALContentTask(this@EPGService, taskId) {

        override fun doInBackground(vararg strings: String): Void? {
            super.doInBackground(*strings)

            taskRR?.apply {
                val resourceList = getResourcesByRel(getString(R.string.xrtv_media_item))

                if (isCancelled) {
                    return null
                }
                channelHolder.addOrUpdatePrograms(resourceList)

                if (isCancelled) {
                    channelHolder.clearBulkProgramAdditions()
                    return null
                }
                channelHolder.commitBulkProgramAdditions(
                    if ((taskID == R.id.async_task_program_data_partial || taskID == R.id.async_task_refresh_program_data))
                        ChannelMediaHolder.CacheState.PARTIAL
                    else ChannelMediaHolder.CacheState.LOADED
                )
            }
            return null
        }
    }

    //endregion

    companion object {

        /**
         * Shared by every start, so the service keeps a single notification.
         */
        const val EPG_NOTIFICATION_ID = 6
        /**
         * Values are ServiceCommand ordinals; they must match the enum order used by fromOrdinal.
         */
        const val EPG_SERVICE_PARAMETER_COMMAND = "command" // Int ordinal of ServiceCommand
        const val EPG_SERVICE_PARAMETER_CHANNEL_LIST = "channel_list"
        /**
         * Holds an ArrayList of program resource links for UPDATE_PROGRAMS.
         */
        const val EPG_SERVICE_PARAMETER_PROGRAMS_LINK = "self"
        const val EPG_SERVICE_PARAMETER_LIMIT = "limit"
        const val EPG_SERVICE_PARAMETER_OFFSET = "offset"
        /**
         * Epoch milliseconds of a DateTime.
         */
        const val EPG_SERVICE_PARAMETER_DATE = "date"

        /**
         * Window within which a channel's recent "no current program" result suppresses a new
         * FOR_NOW search.
         */
        const val EPG_FETCH_TIMEOUT_MINUTES = 5
        // TODO: Some day/week we should probably manage loadingTaskIds as TaskID enum
        private val loadingTaskIds = listOf(R.id.async_task_media_data, R.id.async_task_program_data_forward, R.id.async_task_channel_data,
            R.id.async_task_channel_device_data, R.id.async_task_channel_category_data, R.id.async_task_channel_data_and_programs,
            R.id.async_task_refresh_program_data, R.id.async_task_program_data_partial)

        private val logTag = EPGService::class.java.simpleName

        /**
         * Null until the media options task succeeds in this process; read by onStartCommand to
         * decide whether to fetch it and by fetchPrograms to add recordings.
         */
        var multipleEnabled: Boolean? = null

        private fun startService(context: Context, intent : Intent) {
            // Every helper starts the service in the foreground, which is why onStartCommand calls
            // startForeground before anything else.
            ContextCompat.startForegroundService(context, intent)
        }

        private fun runNothingToDo(context: Context) {
            // Used when the queue is empty but tasks or jobs are still running.
            startService(context, Intent(context, EPGService::class.java).apply {
                putExtra(EPG_SERVICE_PARAMETER_COMMAND, ServiceCommand.NOTHING.ordinal)
            })
        }

        /**
         * Clears the queue and cancels all tasks and jobs; the data in the holder is kept.
         */
        fun runCancelAllTasks(context: Context) {
            startService(context, Intent(context, EPGService::class.java).apply {
                putExtra(EPG_SERVICE_PARAMETER_COMMAND, ServiceCommand.CANCEL.ordinal)
            })
        }

        /**
         * Cancels everything and also wipes the holder's data.
         */
        fun runClearAllData(context: Context) {
            startService(context, Intent(context, EPGService::class.java).apply {
                putExtra(EPG_SERVICE_PARAMETER_COMMAND, ServiceCommand.CLEAR.ordinal)
            })
        }

        /**
         * Keeps the channel list and clears only program data, so no channel reload is needed.
         */
        fun runClearAllProgramData(context: Context) {
            startService(context, Intent(context, EPGService::class.java).apply {
                putExtra(EPG_SERVICE_PARAMETER_COMMAND, ServiceCommand.CLEAR_PROGRAMS.ordinal)
            })
        }

        /**
         * Channels are sent as channelId strings and resolved back through the holder; unknown ids
         * are dropped there.
         */
        fun runFetchByChannelListAndTime(context: Context, channelMediaList: List<ChannelMedia>, date: DateTime) {
            startService(context, Intent(context, EPGService::class.java).apply {
                putExtra(EPG_SERVICE_PARAMETER_COMMAND, ServiceCommand.FETCH_PROGRAMS_FOR_DATE_AND_CHANNEL_LIST.ordinal)
                putExtra(EPG_SERVICE_PARAMETER_DATE, date.millis)
                val channelIdList = ArrayList<String>(channelMediaList.size)
                for (channelMedia in channelMediaList) {
                    channelIdList.add(channelMedia.channelId)
                }
                putExtra(EPG_SERVICE_PARAMETER_CHANNEL_LIST, channelIdList)
            })
        }

        /**
         * Sends the two-week program command; the channel-list gate in onStartCommand loads
         * channels first when they are missing.
         */
        fun runFetchChannelAndProgramData(context: Context) {
            startService(context, Intent(context, EPGService::class.java).apply {
                putExtra(EPG_SERVICE_PARAMETER_COMMAND, ServiceCommand.FETCH_PROGRAMS_FOR_TWO_WEEKS.ordinal)
            })
        }

        /**
         * Ignored by the service when the channel list is already loaded.
         */
        fun runFetchChannelData(context: Context) {
            startService(context, Intent(context, EPGService::class.java).apply {
                Log.v(logTag, "runFetchChannelData initiated")
                putExtra(EPG_SERVICE_PARAMETER_COMMAND, ServiceCommand.FETCH_CHANNELS.ordinal)
            })
        }

        /**
         * Rejects an empty list, a negative offset or a limit below 1 with a warning and sends
         * nothing; a null dateTime means "ongoing now" with the timeout filtering.
         */
        fun runFetchOngoingPrograms(context: Context, channelMediaList: List<ChannelMedia>,
           dateTime: DateTime?, offset: Int, limit: Int) {
            if (channelMediaList.isEmpty() || offset < 0 || limit < 1) {
                Log.w(logTag, "runFetchOngoingPrograms called with invalid arguments")
                return
            }
            val channelIdList = ArrayList<String>(channelMediaList.size)
            for (channelMedia in channelMediaList) {
                channelIdList.add(channelMedia.channelId)
            }
            startService(context, Intent(context, EPGService::class.java).apply {
                putExtra(EPG_SERVICE_PARAMETER_COMMAND, ServiceCommand.FETCH_PROGRAMS_FOR_NOW.ordinal)
                putExtra(EPG_SERVICE_PARAMETER_CHANNEL_LIST, channelIdList)
                if (dateTime != null) {
                    putExtra(EPG_SERVICE_PARAMETER_DATE, dateTime.millis)
                }
                putExtra(EPG_SERVICE_PARAMETER_OFFSET, offset)
                putExtra(EPG_SERVICE_PARAMETER_LIMIT, limit)
            })
        }

        fun runFetchProgramData(context: Context, link: String) {
            startService(context, Intent(context, EPGService::class.java).apply {
                putExtra(EPG_SERVICE_PARAMETER_COMMAND, ServiceCommand.UPDATE_PROGRAMS.ordinal)
                // A single link is wrapped in a one-item list so it merges with other queued
                // UPDATE_PROGRAMS intents.
                putStringArrayListExtra(EPG_SERVICE_PARAMETER_PROGRAMS_LINK, ArrayList<String>(1).apply { add(link) })
            })
        }

        fun runFetchProgramData(context: Context, linkList: ArrayList<String>) {
            startService(context, Intent(context, EPGService::class.java).apply {
                putExtra(EPG_SERVICE_PARAMETER_COMMAND, ServiceCommand.UPDATE_PROGRAMS.ordinal)
                // Same key as the single-link variant, so both merge with each other in the queue.
                putExtra(EPG_SERVICE_PARAMETER_PROGRAMS_LINK, linkList)
            })
        }

        /**
         * No date extra, so the 5-minute timeout and the no-server-EPG filter apply.
         */
        fun runFetchProgramsNowByChannelIdStringListData(context: Context, channelIdList: List<String>) {
            startService(context, Intent(context, EPGService::class.java).apply {
                putExtra(EPG_SERVICE_PARAMETER_COMMAND, ServiceCommand.FETCH_PROGRAMS_FOR_NOW.ordinal)
                putExtra(EPG_SERVICE_PARAMETER_CHANNEL_LIST, ArrayList<String>(channelIdList))
            })
        }

        /**
         * With a date extra, the timeout and server-EPG filtering are skipped and every resolvable
         * channel is queried.
         */
        fun runFetchProgramsNowByChannelListData(context: Context, channelMediaList: List<ChannelMedia>,
           dateTime: DateTime) {
            startService(context, Intent(context, EPGService::class.java).apply {
                putExtra(EPG_SERVICE_PARAMETER_COMMAND, ServiceCommand.FETCH_PROGRAMS_FOR_NOW.ordinal)
                val channelIdList = ArrayList<String>(channelMediaList.size)
                for (channelMedia in channelMediaList) {
                    channelIdList.add(channelMedia.channelId)
                }
                putExtra(EPG_SERVICE_PARAMETER_CHANNEL_LIST, channelIdList)
                putExtra(EPG_SERVICE_PARAMETER_DATE, dateTime.millis)
            })
        }

        fun runFetchProgramsNowByChannelListData(context: Context, channelMediaList: List<ChannelMedia>) {
            // Defaults: current time, offset 0, limit 2.
            runFetchOngoingPrograms(context, channelMediaList, null, 0, 2)
        }

        /**
         * Without a channel list the service considers every channel in the holder.
         */
        fun runFetchProgramsNowData(context: Context) {
            startService(context, Intent(context, EPGService::class.java).apply {
                putExtra(EPG_SERVICE_PARAMETER_COMMAND, ServiceCommand.FETCH_PROGRAMS_FOR_NOW.ordinal)
            })
        }

        /**
         * Fetches today's programs for channels that do not yet have them.
         */
        fun runFetchProgramsTodayData(context: Context) {
            startService(context, Intent(context, EPGService::class.java).apply {
                putExtra(EPG_SERVICE_PARAMETER_COMMAND, ServiceCommand.FETCH_PROGRAMS_FOR_TODAY.ordinal)
            })
        }
    }

}
