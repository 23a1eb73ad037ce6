/*
 * Keeps channels, channel categories and their EPG programs in memory for the whole app, and tells
 * registered listeners about changes through handler-posted notifiers. Parsed HAL representations
 * come in through the add methods. Channels are first put in the id map by addChannelsToSet, and
 * addChannels then lists them and links them into categories already loaded by
 * addOrUpdateChannelCategories. Programs go into each channel's program container. A weighted LRU
 * cache holds, per channel and day, the program load state; evicting an entry deletes that day's
 * programs from the channel. Changed channels collect in a shared set that the programs-updated
 * notifier drains on the main thread.
 */
package fi.lanrovia.hbx.api.hal.data

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.google.common.collect.Lists
import com.google.common.collect.Sets
import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap
import com.googlecode.concurrentlinkedhashmap.EntryWeigher
import com.googlecode.concurrentlinkedhashmap.EvictionListener
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.datastructures.ChannelCategory
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.ProgramContainer
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.pmap

import java.util.LinkedHashSet
import java.util.LinkedList
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingDeque

import kotlinx.coroutines.runBlocking

import org.joda.time.DateTime

class ChannelMediaHolder : EvictionListener<String, ChannelMediaHolder.StateHolder> {
    /**
     * Weighs a cache entry by the number of its channel's programs that start within the 24 hours
     * from the entry's day start, so the cache capacity bounds programs held rather than days.
     */
    object ProgramCountWeigher : EntryWeigher<String, StateHolder> {
        override fun weightOf(key: String, value: StateHolder): Int {
            // Entries still loading always weigh one
            if (value.state == CacheState.LOADING) {
                return 1
            }

            val endTimeMs: Long = value.startTimeMs + 24*60*60*1000

            var skipped = 0
            var counted = 0

            // Programs are assumed to be in start-time order: the loop stops at the first one past
            // the window. Programs before the window are counted and then subtracted. Example: 3
            // programs before the day, 10 inside it, then one after gives counted 13, skipped 3,
            // weight 10.
            for (program in value.channel.getPrograms()) {
                if (program.mStartTime.millis < value.startTimeMs) {
                    skipped++
                }
                if (program.mStartTime.millis > endTimeMs) {
                    break
                } else {
                    counted++
                }
            }

            val weigth: Int = counted - skipped

            if (weigth <= 0) {
                // Do not allow zero or negative weighted cache items
                return 1
            } else {
                return weigth
            }
        }
    }

    /**
     * Order matters: setEPGCacheState and channelHasEpgForDate compare states by declaration
     * order, so PARTIAL < LOADING < LOADED.
     */
    enum class CacheState {
        PARTIAL,
        LOADING,
        LOADED
    }

    companion object {
        const val MODE_EPG: Int = 0
        const val MODE_CATCHUP: Int = 1
        const val MODE_RETV: Int = 2
        private val logTag: String = ChannelMediaHolder::class.java.simpleName

    }

    /**
     * A cache value: the load state of one channel for the day starting at startTimeMs. The state
     * is mutable so it can be raised in place.
     */
    class StateHolder(var state: CacheState, val startTimeMs: Long, val channel: ChannelMedia)

    interface ProgramSetChangedListener {
        fun onProgramsUpdated()
        fun onProgramsDeleted()
    }
    interface ChannelSetChangedListener {
        fun onChannelsUpdated()
    }
    interface CategorySetChangedListener {
        fun onCategoriesUpdated()
    }


    /**
     * The no-argument Handler binds to the looper of the constructing thread. The notifiers only
     * act when run on the main looper thread, so listeners are reached only when this holder is
     * built on the main thread.
     */
    val mainHandler = Handler()
    val categoryHandler = Handler()
    val programHandler = Handler()
    val removalHandler = Handler()

    // Read as a property outside, beside getChannelMediaList() which returns a copy.
    @get:JvmName("channelMediaList")
    val channelMediaList: CopyOnWriteArrayList<ChannelMedia> = Lists.newCopyOnWriteArrayList()
    /**
     * Categories keyed by resourceHref, plus allChannelsCategory under its name. Insertion order
     * is kept, so the all-channels category, inserted first, stays first.
     */
    val channelCategoryMap = LinkedHashMap<String, ChannelCategory>()
    /**
     * Channels keyed by channelId, filled by addChannelsToSet. The first instance stored for an id
     * is kept.
     */
    val channelMediaMap = LinkedHashMap<String, ChannelMedia>()

    private val channelSetListeners : MutableSet<ChannelSetChangedListener> = Sets.newConcurrentHashSet()
    private val channelListNotifier: Runnable = ChangeNotifier(ChangeNotifier.CHANNELS_UPDATED, this)

    private val programSetListeners : MutableSet<ProgramSetChangedListener> = Sets.newConcurrentHashSet()
    private val categorySetListeners : MutableSet<CategorySetChangedListener> = Sets.newConcurrentHashSet()
    private val categoryListNotifier: Runnable = ChangeNotifier(ChangeNotifier.CATEGORIES_UPDATED, this)

    /**
     * Channels whose program lists changed and are not yet announced. The programs-updated
     * notifier drains this set.
     */
    private val changedPrograms: MutableSet<ChannelMedia> = Sets.newConcurrentHashSet()
    private val programListNotifier: Runnable = ChangeNotifier(ChangeNotifier.PROGRAMS_UPDATED, this)
    private val programRemovedNotifier: Runnable = ChangeNotifier(ChangeNotifier.PROGRAMS_DELETED, this)

    var allChannelsCategory : ChannelCategory = ChannelCategory("All placeholder")
        set(value) {
            // The category is given the live channel list itself, so it follows later additions to
            // channelMediaList.
            value.channelMediaList = channelMediaList
            field = value
        }

    // Earliest and latest program start times seen so far
    var minAvailEpg: DateTime? = DateTime()
        @JvmName("minAvailEpg") get
        private set
    fun getMinAvailEpg(): DateTime? = minAvailEpg
    var maxAvailEpg: DateTime? = DateTime()
        @JvmName("maxAvailEpg") get
        private set
    fun getMaxAvailEpg(): DateTime? = maxAvailEpg

    private var weigher: EntryWeigher<String, StateHolder> = ProgramCountWeigher

    /**
     * The key is epgId concatenated with the day-start millis. Total weight is capped at 6000, and
     * evictions go to onEviction.
     */
    private val epgCache: ConcurrentLinkedHashMap<String, StateHolder> =
        ConcurrentLinkedHashMap.Builder<String, StateHolder>()
            .maximumWeightedCapacity(6000)
            .listener(this)
            .weigher(this.weigher)
            .build()


    val intentQueue: LinkedBlockingDeque<Intent> = LinkedBlockingDeque<Intent>()
    /**
     * Integers marked by addTaskRun, so callers can see whether a task already ran since the last
     * clear or clearEPG.
     */
    private val taskRuns: MutableSet<Int> = Sets.newConcurrentHashSet()

    private val checkedChannelCategories: MutableSet<ChannelCategory> = Sets.newConcurrentHashSet()
    val channelCategoryList get() = channelCategoryMap.values.toList()
    val internalChannelCategoryList get() = channelCategoryMap.values.toList()
    val channelMediaListPlayableOnDevice get() = channelMediaList.filter { it.playbackAccessStatus== ChannelMedia.PlaybackAccessStatus.PLAYABLE }
    val channelMediaListCatchup @JvmName("channelMediaListCatchup") get() = channelMediaList.filter { it.isCatchupChannel() }
    fun getChannelMediaListCatchup() = channelMediaListCatchup
    val channelMediaListReTV @JvmName("channelMediaListReTV") get() = channelMediaList.filter { it.isRetvChannel() }
    fun getChannelMediaListReTV() = channelMediaListReTV
    val channelMediaListAutoRecorded get() = channelMediaList.filter { it.isAutoRecorded  }

    fun getChannelMediaList(): List<ChannelMedia> {
        return channelMediaList.toList()
    }

    fun getCheckedChannelCategoriesList(): List<ChannelCategory> {
        return checkedChannelCategories.toList()
    }

    fun getCheckedChannelCategorySet(): Set<ChannelCategory> {
        return checkedChannelCategories
    }
    val checkedChannelCategorySet: Set<ChannelCategory>
        @JvmName("checkedChannelCategorySet") get() = checkedChannelCategories
    val checkedChannelCategoriesList: List<ChannelCategory>
        @JvmName("checkedChannelCategoriesList") get() = getCheckedChannelCategoriesList()

    /**
     * Make the given ChannelCategory the only checked category.
     *
     * @param channelCategory
     * The category to be checked
     *
     * @return true if the set of checked categories has changed.
     */
    fun addCheckedChannelCategory(channelCategory: ChannelCategory): Boolean {
        // Adding and then keeping only this category leaves exactly one checked category. The
        // result is true if either step changed the set, for example when switching from A to B,
        // or when A was checked together with others.
        var retval = checkedChannelCategories.add(channelCategory)

        retval = retval or checkedChannelCategories.retainAll(Lists.newArrayList(channelCategory))

        if (retval) {
            mainHandler.post(channelListNotifier)
        }

        return retval
    }

    /**
     * Remove a channel category from the set of checked categories. If no categories remain
     * checked and the allChannelsCategory is among the available categories, the
     * allChannelsCategory is checked instead.
     *
     * @param channelCategory
     * The channel category to be removed
     *
     * @return true if the set of checked categories has changed.
     */
    fun removeCheckedChannelCategory(channelCategory: ChannelCategory): Boolean {
        var retval = checkedChannelCategories.remove(channelCategory)
        // The fallback applies only when the all-channels category has been registered through
        // addOrUpdateChannelCategories. Otherwise the set may be left empty.
        if (channelCategoryMap.containsValue(allChannelsCategory) && checkedChannelCategories.isEmpty()) {
            retval = retval or checkedChannelCategories.add(allChannelsCategory)
        }

        if (retval) {
            mainHandler.post(channelListNotifier)
        }

        return retval
    }

    fun clearCheckedChannelCategories(): Boolean {
        val fakeChannelCategoryList = setOf(allChannelsCategory)
        // Keeps only the all-channels category. If it was not checked, the set becomes empty and
        // it is added, so the set always ends as just that category.
        var retval = checkedChannelCategories.retainAll(fakeChannelCategoryList)
        if (checkedChannelCategories.isEmpty()) {
            retval = checkedChannelCategories.add(allChannelsCategory)
        }

        if (retval) {
            mainHandler.post(channelListNotifier)
        }

        return retval
    }

    fun removeRecording(channelId:String, programStart:DateTime) {
        val channel = this.getChannelById(channelId)
        if (channel != null) {
            // Only a RecordingProgramMedia at exactly that start time is removed. Both notifiers
            // are still posted whenever the channel exists, even if nothing was removed.
            val recording = channel.getProgram(programStart)

            if (recording != null && recording is RecordingProgramMedia) {
                Log.d(logTag, "Removed program " + recording + " from channel: " + channel)
                channel.removeProgram(recording)
                changedPrograms.add(channel)
            }
            removalHandler.post(programRemovedNotifier)
            programHandler.post(programListNotifier)
        }
    }


    fun registerChannelSetChangedListener(aListener: ChannelSetChangedListener) {
        channelSetListeners.add(aListener)
    }
    fun registerProgramSetChangedListener(aListener: ProgramSetChangedListener) {
        programSetListeners.add(aListener)
    }
    fun registerCategorySetChangedListener(aListener: CategorySetChangedListener) {
        categorySetListeners.add(aListener)
    }

    fun unregisterChannelSetChangedListener(aListener: ChannelSetChangedListener) {
        channelSetListeners.remove(aListener)
    }
    fun unregisterProgramSetChangedListener(aListener: ProgramSetChangedListener) {
        programSetListeners.remove(aListener)
    }
    fun unregisterCategorySetChangedListener(aListener: CategorySetChangedListener) {
        categorySetListeners.remove(aListener)
    }


    /**
     * A Runnable posted to the holder's handlers. kind selects which listener set is called,
     * matching the constants below.
     */
    private class ChangeNotifier(private val kind: Int, private val holder: ChannelMediaHolder ): Runnable {
        companion object {
            const val CATEGORIES_UPDATED = 0
            const val CHANNELS_UPDATED = 1
            const val PROGRAMS_UPDATED = 2
            const val PROGRAMS_DELETED = 3
        }
        override fun run() {
            when (kind) {
                0 -> {
                    if (Looper.getMainLooper().thread == Thread.currentThread()) {
                        holder.categorySetListeners.forEach {
                            it.onCategoriesUpdated()
                        }
                    }
                }
                1 -> {
                    if (Looper.getMainLooper().thread == Thread.currentThread()) {
                        holder.channelSetListeners.forEach {
                            it.onChannelsUpdated()
                        }
                    }
                }
                2 -> {
                    if (Looper.getMainLooper().thread == Thread.currentThread()) {
                        // Checked before draining, so repeated posts of this notifier call the
                        // program listeners only on the run that finds changed channels. Later
                        // runs find the set empty.
                        val sendNotify: Boolean = holder.changedPrograms.size > 0
                        val removalList = LinkedList<ChannelMedia>();

                        holder.changedPrograms.forEach {
                            removalList.add(it)
                            it.notifyProgramListChanged()
                        }

                        // removeAll should work fine with a set.
                        holder.changedPrograms.removeAll(removalList);

                        if (sendNotify) {
                            holder.programSetListeners.forEach {
                                it.onProgramsUpdated()
                            }
                        }
                    }
                }
                3 -> {
                    // No Looper check here, unlike the other notifications
                    holder.programSetListeners.forEach {
                        Log.d(logTag, "Notifying program removed to listener " + it)
                        it.onProgramsDeleted()
                    }

                }
                else -> {
                    throw NullPointerException()
                }
            }
        }
    }



    /**
     * Called when the weighted cache drops an entry for capacity. The channel's programs for that
     * day are deleted, so memory tracks the cache.
     */
    override fun onEviction(key: String, value: StateHolder) {
        val endTimeMs: Long = value.startTimeMs + 24*60*60*1000


        value.channel.deleteDateRange(value.startTimeMs, endTimeMs)

        Log.d(logTag, "Cache eviction for " + value.channel.epgId + " " + value.channel.name + ", date(s): "
            + DateTime(value.startTimeMs).toString("dd.MM.yyyy"))
    }

    fun addChannels(channelMediaRR: List<ReadableRepresentation>) {
        // Incoming channels are used only to look up ids. The instances already in channelMediaMap
        // are the ones listed, so addChannelsToSet must run first. Unknown ids are skipped.
        var addedChannels = channelMediaRR.map { HalObjectInstantiator.getObjectFromReadableRepresentation(it) as ChannelMedia }


        // Known channels matching the incoming ones
        val channelListChanges = addedChannels.mapNotNull { incomingChannel ->
            channelMediaMap.get(incomingChannel.channelId)
        }

        channelListChanges.forEach { channel ->
            channel.channelCategoryList.forEach {
                val catId: String = it
                // Category ids on the channel are looked up in channelCategoryMap. A missing
                // category only logs a warning, so categories should be loaded before channels.
                val category = channelCategoryMap.get(it)
                if (category != null) {
                    Log.v(logTag, "Adding channel " + channel + " To category: " + catId)
                    // plus builds a new list and assigns it, so the category gets a new list
                    // object rather than a change to its old one.
                    category.channelMediaList = category.channelMediaList.plus(channel)
                } else {
                    Log.w(logTag, "Channel category list is not loaded for: " + catId)
                }
            }
        }

        channelMediaList.addAll(channelListChanges)

        // The channel notifier is posted only when this is called on the main thread.
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            mainHandler.post(channelListNotifier)
        }
    }

    fun addOrUpdatePrograms(channelProgramListRR: List<ReadableRepresentation>) {
        // Notify channel container about full list of programs when their update is completed.
        val changedChannels: MutableSet<ChannelMedia> = LinkedHashSet()
        var lastChangedChannelId : String? = null


        // Representations are parsed in chunks of 100 through pmap inside runBlocking. The call
        // blocks until every chunk is parsed, and programs without a channelId are dropped.
        val addedPrograms = runBlocking {
            channelProgramListRR.chunked(100).pmap { chunk ->
                chunk.map {
                    HalObjectInstantiator.getObjectFromReadableRepresentation(it) as ProgramMedia
                }
            }.flatten()
        }.filter {
            it.channelId.length > 0
        }

        addedPrograms.forEach {
            // A recording selects its channel through the map, and clears the target when the
            // channel is unknown. Any other program targets its own channelId and adds every
            // listed channel with that id to the notify set.
            if (it is RecordingProgramMedia) {
                val theChannel: ChannelMedia? = channelMediaMap[it.channelId]
                lastChangedChannelId = null
                if (theChannel != null) {
                    changedChannels.add(theChannel) // notify whole list
                    lastChangedChannelId = theChannel.channelId
                }
            } else {
                lastChangedChannelId = it.channelId
                changedChannels.addAll(getChannelsByChannelId(it))
            }

            if (it.hasRecordingLink()) {
                Log.v(logTag, "\tRecord. link detected: " + it.name)
            }

            // lastChangedChannelId is cleared for an unmapped recording, so it is not placed in
            // the previous program's channel.
            val channelContainer: ChannelMedia? = channelMediaMap.get(lastChangedChannelId)

            if (channelContainer != null) {
                val list = channelContainer.programContainer
                if (list != null) {
                    val drippingAddition = it.mStartTime
                    // With else-if, a program start can widen only one bound per step. Example:
                    // with both bounds at now, a start tomorrow moves max, and a start yesterday
                    // moves min.
                    if (maxAvailEpg != null && maxAvailEpg!!.isBefore(drippingAddition)) {
                        maxAvailEpg = DateTime(drippingAddition)
                    } else if (minAvailEpg != null && minAvailEpg!!.isAfter(drippingAddition)) {
                        minAvailEpg = DateTime(drippingAddition)
                    }

                    // addContent() and updateContent() return whether the in memory data was changed.
                    if (!list.hasProgramWithStartTime(it.mStartTime)) {
                        val retval = list.addContent(it)
                        if (!retval)
                            return@forEach
                        // changedChannels grows over the whole batch, so every change re-marks all
                        // channels touched so far. The set keeps duplicates out.
                        changedPrograms.addAll(changedChannels)
                    } else {
                        val retval = list.updateContent(it.mStartTime, it)
                        if (!retval)
                            return@forEach
                        Log.v(logTag, "Updating program " + it.name)
                        changedPrograms.addAll(changedChannels)
                    }


                    programHandler.post(programListNotifier)
                }
            }
        }
    }


    /**
     * Single-representation form. It goes through the same list path.
     */
    fun addOrUpdatePrograms(channelProgramRR: ReadableRepresentation) {
        addOrUpdatePrograms(listOf<ReadableRepresentation>(channelProgramRR));
    }

    fun addChannelsToSet(channelMediaRR: List<ReadableRepresentation>) {
        // Parsed in chunks of 50 in parallel, blocking until done.
        val addedChannels = runBlocking {
            channelMediaRR.chunked(50).pmap { chunk ->
                chunk.map {
                    HalObjectInstantiator.getObjectFromReadableRepresentation(it) as ChannelMedia
                }
            }.flatten()
        }

        // Channels already in the map are kept as they are.
        val cachedChannelData = addedChannels.filter { !channelMediaMap.containsKey(it.channelId) }

        // Only ids not yet present are stored, so references to existing channel objects held in
        // lists and categories stay valid.
        cachedChannelData.forEach { channelMediaMap.set(it.channelId, it) }
    }

    fun addOrUpdateChannelCategories(channelCategoryListRR: List<ReadableRepresentation>) {
        // On first load, the all-channels category is registered and checked before the parsed
        // ones are added.
        if (!channelCategoryMap.containsValue(allChannelsCategory)) {
            channelCategoryMap.set(allChannelsCategory.name, allChannelsCategory)
            checkedChannelCategories.add(allChannelsCategory)
        }

        val addedChannelCategories = runBlocking {
            channelCategoryListRR.chunked(50).pmap { chunk ->
                chunk.map {
                    HalObjectInstantiator.getObjectFromReadableRepresentation(it, ChannelCategory::class.java) as ChannelCategory
                }
            }.flatten()
        }.sorted()


        addedChannelCategories.forEach {
            channelCategoryMap.set(it.resourceHref, it)
        }

        categoryHandler.post(categoryListNotifier)
    }

    fun setEPGCacheState(channelMedia: ChannelMedia, date: DateTime, newState:CacheState) {
        // The date must be on a full hour, with minute and second zero. It is then reduced to the
        // start of its day, so every hour of one day maps to the same entry.
        if (date.minuteOfHour != 0 || date.secondOfMinute != 0) {
            throw IllegalStateException("Epg cache is grouped by full hours")
        }
        val key: String = channelMedia.epgId + date.withTimeAtStartOfDay().millis
        val current : StateHolder? = epgCache.get(key);
        // Either way the entry ends with newState. When the state is not lowered, the existing
        // holder is changed and passed back through replace so the cache computes its weight
        // again. A LOADING entry weighs 1 until it becomes LOADED.
        if (current != null &&  newState >= current.state) {
            current.state = newState
            epgCache.replace(key, current)
        } else {
            val newHolder = StateHolder(newState, date.withTimeAtStartOfDay().millis, channelMedia)
            epgCache.put(key, newHolder);
        }
    }

    fun channelHasEpgForDate(channelMedia: ChannelMedia, date: DateTime): Boolean {
        if (date.minuteOfHour != 0 || date.secondOfMinute != 0) {
            throw IllegalStateException("Epg cache is grouped by full days")
        }
        // Same key form as setEPGCacheState. LOADING already counts as having EPG, so a day being
        // fetched is not requested again, while PARTIAL does not count.
        val state : StateHolder? = epgCache[channelMedia.epgId + date.withTimeAtStartOfDay().millis];
        return state != null && state.state >= CacheState.LOADING
    }


    fun getChannelById(channelId: String?): ChannelMedia? {
        if (channelId == null)
            return null
        return channelMediaMap.get(channelId)
    }


    /**
     * Uses the first checked category's channels, which is the only one after
     * addCheckedChannelCategory. With nothing checked it falls back to a copy of all listed
     * channels.
     */
    val filteredChannelMediaList @JvmName("filteredChannelMediaList") get () = getCheckedChannelCategoriesList().let { checked ->
        if (checked.isNotEmpty()) checked[0].channelMediaList.toList() else getChannelMediaList()
    }
    fun getFilteredChannelMediaList() = filteredChannelMediaList

    /** List containing playable on device channels filtered with currently selected category **/
    val filteredChannelMediaListPlayableOnDevice get() = filteredChannelMediaList.filter { it.playbackAccessStatus== ChannelMedia.PlaybackAccessStatus.PLAYABLE }

    val filteredChannelMediaListCatchup get() = filteredChannelMediaList.filter { it.isCatchupChannel() }
    val filteredChannelMediaListReTV get() = filteredChannelMediaList.filter { it.isRetvChannel() }
    val filteredChannelMediaListAutoRecorded  get() = filteredChannelMediaList.filter { it.isAutoRecorded  }

    /**
     * Categories with at least one channel. The two lists below narrow it further.
     */
    val channelCategoryListFilterEmpty get() = channelCategoryMap.values.filter { it.channelMediaList.isNotEmpty() }

    val channelCategoryContainingCatchupChannels get() = channelCategoryListFilterEmpty.filter { category -> category.channelMediaList.any { channel -> channel.isCatchupChannel() } }

    val channelCategoryContainingRetvChannels get() = channelCategoryListFilterEmpty.filter { category -> category.channelMediaList.any { channel -> channel.isAutoRecorded } }

    fun getChannelsByChannelId(program: ProgramMedia): List<ChannelMedia> {
        return channelMediaList.filter { it.channelId.equals(program.channelId) }
    }

    fun getChannelsByChannelId(channelId: String): List<ChannelMedia> {
        return channelMediaList.filter { it.channelId.equals(channelId) }
    }

    fun addTaskRun(task: Int) {
        taskRuns.add(task)

    }

    fun taskIsRun(task: Int): Boolean {
        return taskRuns.contains(task)
    }

    /**
     * Removes entries stuck in LOADING so those days can be requested again. The key is rebuilt in
     * the same epgId plus day-millis form used by setEPGCacheState. Direct removal does not go
     * through onEviction, so already loaded programs stay.
     */
    fun clearEpgCacheStateLoading() {
        epgCache.values.forEach {
            if (it.state == CacheState.LOADING) {
                val dbg = it.channel.epgId
                val startMs = it.startTimeMs
                epgCache.remove(it.channel.epgId!! + it.startTimeMs)
            }
        }
    }

    /**
     * Resets all channel, category, cache and task state. It then posts both notifiers so
     * listeners reload.
     */
    fun clear() {
        epgCache.clear();
        channelMediaMap.clear()
        channelMediaList.clear()
        taskRuns.clear()
        checkedChannelCategories.clear()
        channelCategoryMap.clear()
        notifyDataSetChanged()
    }

    /**
     * Drops only programs and cache state. Channels and categories stay, and the programs notifier
     * is posted once per channel.
     */
    fun clearEPG() {
        epgCache.clear();
        clearBulkProgramAdditions()
        channelMediaList.forEach {
            it.clearPrograms()
            programHandler.post(programListNotifier)
        }
        taskRuns.clear()
    }

    fun clearBulkProgramAdditions() {
        channelMediaList.forEach() {
            it.clearBulkAdditions()
        }
    }

    /**
     * Each value returned by a channel's commit is taken as a millisecond time and marked in the
     * cache with newCacheState. setEPGCacheState throws unless that time is on a full hour in the
     * default time zone.
     */
    fun commitBulkProgramAdditions(newCacheState:CacheState) {
        channelMediaList.forEach() { channel ->
            val result = channel.commitBulkAdditions()

            if (result.isNotEmpty()) {
                changedPrograms.add(channel)
                programHandler.post(programListNotifier)
                result.forEach {
                    setEPGCacheState(channel, DateTime(it.toLong()), newCacheState)
                    Log.d(logTag, "Cache added for " + newCacheState.toString() + " " + channel.epgId
                        + " " + channel.name + ", date(s): "
                        + DateTime(it.toLong()).toString("dd.MM.yyyy"))
                }
            }
        }
    }

    /**
     * Reflects addChannels, while isChannelMapLoaded reflects addChannelsToSet.
     */
    fun isChannelListLoaded(): Boolean {
        return channelMediaList.size > 0
    }

    fun isChannelMapLoaded(): Boolean {
        return !channelMediaMap.isEmpty()
    }

    fun getProgramContainerByChannelId(channelId: String): ProgramContainer {
        val channel = channelMediaMap.get(channelId)

        // An unknown channel, or one without a container, gets a fresh empty container that is not
        // stored anywhere.
        return channel?.programContainer ?: ProgramContainer(channelId)
    }

    /**
     * Posts both notifiers. The program listeners are only called if changed channels are waiting.
     */
    fun notifyDataSetChanged() {
        mainHandler.post(channelListNotifier)
        programHandler.post(programListNotifier)
    }
}
