package fi.lanrovia.hbx.api.hal.datastructures

import org.joda.time.DateTime
import java.util.LinkedList
import java.util.TreeSet
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds one channel's programs sorted by start order in programsList, with programsMap keyed by
 * start time for lookup; most list reads and writes lock on programsList.
 */
class ProgramContainer(mChannelId : String) {

    // Find currently played program
    var currentProgram : ProgramMedia?
        set(media) {
            currentProgramValue = media
            currentProgramIndex = if(media == null) 0 else programsList.indexOf(media)
        }

        get() {
            var timestamp : DateTime? = null
            synchronized(programsList) {
                val dateTimeNow = DateTime()
                // A cached program that has not started yet or has already ended is dropped, and
                // the search restarts from index 0.
                if(currentProgramValue != null && (currentProgramValue!!.mStartTime.isAfter(dateTimeNow) || currentProgramValue!!.mStopTime.isBefore(dateTimeNow))) {
                    currentProgramValue = null
                    currentProgramIndex = 0
                }

                if(currentProgramValue == null) {
                    // Last program that started before now
                    val media: ProgramMedia? = programsList.listIterator(currentProgramIndex).asSequence().lastOrNull { it.mStartTime.isBefore(dateTimeNow) }

                    // Store the program for later referral
                    currentProgramValue = if(media != null && media.mStopTime.isAfter(dateTimeNow)) media else null
                }
            }
            // timestamp is never assigned, so a found program always resets this to null; a miss
            // copies the search timestamp.
            currentProgramNotFoundTimeStamp = if(currentProgramValue == null) currentProgramSearchTimeStamp else timestamp
            return currentProgramValue
        }
    /**
     * Cached currently played program
     */
    internal var currentProgramValue: ProgramMedia? = null
        set(value) {
            field = value
        }

    var currentProgramNotFoundTimeStamp: DateTime? = null
    var currentProgramSearchTimeStamp: DateTime? = null
    internal var hasNoEPGServerSide: Boolean = false

    internal var currentProgramIndex = 0

    // Store Program position within content space
    val programsMap: MutableMap<DateTime, ProgramMedia> = LinkedHashMap()

    val programsList: MutableList<ProgramMedia> = CopyOnWriteArrayList()
    internal var bulkAdditions = mutableListOf<ProgramMedia>()

    /**
     * Falls back to 0 when there is no cached program or it is no longer in the list, so the index
     * is always usable by listIterator and subList.
     */
    private fun updateCurrentProgramIndex() { currentProgramIndex = if(currentProgramValue != null) programsList.indexOf(currentProgramValue).takeIf { it >= 0} ?: -1 else -1; if(currentProgramIndex < 0) currentProgramIndex = 0; }

    // Insert program in order, or defer it to bulk additions when noProps is set
    private fun insertProgram(programs: MutableList<ProgramMedia>, program: ProgramMedia, noProps: Boolean): Boolean {
        // Fast path: a program later than the current last one is appended without a scan.
        if(programs.isEmpty() || programs.last().compareTo(program) < 0 ) {
            // With noProps the program goes into bulkAdditions, kept sorted by the same rule, and
            // false is returned to say the main list is untouched.
            if(noProps) { insertProgram(bulkAdditions, program, false); return false }
            programs.add(program)
        } else {
            if(noProps) { insertProgram(bulkAdditions, program, false); return false }

            updateCurrentProgramIndex()
            // A program that compares equal to every existing one finds no smaller element here
            // and is not added.
            for ((index, p) in programs.withIndex()) {
                if (program.compareTo(p) < 0) {
                    programs.add(index, program)
                    break
                }
            }
        }
        updateCurrentProgramIndex()
        return true
    }

    fun updateContent(startTime: DateTime, programMedia: ProgramMedia): Boolean {
        val existingContent = programsMap.remove(startTime) ?: return false

        synchronized(programsList) {
            // The replacement is placed by its own start time, which is also its new key in
            // programsMap.
            val index = programsList.indexOf(existingContent)
            if (index >= 0) {
                programsList.remove(existingContent)
                insertProgram(programsList, programMedia, false)

                // XXX: re-index in case start time changes
                programsMap[programMedia.mStartTime] = programMedia

                // Cleanup program reference to avoid mistakes
                currentProgramValue = null
            } else {
                // Content still waiting in the bulk additions is replaced there, or the commit
                // would add it beside its replacement.
                val bulkIndex = bulkAdditions.indexOf(existingContent)
                if (bulkIndex >= 0) { bulkAdditions.removeAt(bulkIndex); insertProgram(bulkAdditions, programMedia, false) }
                else insertProgram(programsList,  programMedia, false)
                // XXX: re-index in case start time changes
                programsMap[programMedia.mStartTime] = programMedia
            }
        }
        return true
    }

    // Add content into bulk additions, moved to the program list by commitBulkAdditions()
    fun addContent(channelContent: ProgramMedia): Boolean {
        // The map is updated at once, while the list only changes at commitBulkAdditions.
        programsMap[channelContent.mStartTime] = channelContent
        return insertProgram(programsList, channelContent, true)
    }

    fun clearBulkAdditions() = bulkAdditions.clear()

    fun clearPrograms() {
        currentProgramValue = null
        currentProgramIndex = 0
        synchronized(programsList) {
            programsList.clear()
            programsMap.clear()
        }
    }

    // After adding content to bulk additions, commit the batch to real program listing -> this assures no operations on actual program container while being modified
    fun commitBulkAdditions() : Set<Long> {

        val dailyEPGRequestQueue : TreeSet<Long> = TreeSet()

        if(bulkAdditions.size == 0) return dailyEPGRequestQueue

        synchronized(programsList) {
            // Brute-force all potential insertion points and note the items that can be inserted
            var i = 0
            // Runs up to size inclusive so that items later than every existing program are
            // appended at the end; i also steps past inserted items because size grows.
            while (i <= programsList.size && bulkAdditions.isNotEmpty()) {
                var itemsToMove = 0
                val insertionPoint = if (programsList.size > i) programsList[i] else null
                for( bulkItem in bulkAdditions ) {
                    // bulkAdditions is sorted, so the first item starting after the insertion
                    // point ends this run.
                    if (insertionPoint != null && bulkItem.mStartTime.isAfter(insertionPoint.mStartTime)) break
                    itemsToMove++
                    // Collect the start day of programs that begin and end on the same day and do not start at midnight
                    if( bulkItem.mStartTime.withTimeAtStartOfDay().millis == bulkItem.mStopTime.withTimeAtStartOfDay().millis && bulkItem.mStartTime != bulkItem.mStartTime.withTimeAtStartOfDay() )
                        // Each day is collected once through the TreeSet, returned in ascending
                        // millis.
                        dailyEPGRequestQueue.add(bulkItem.mStartTime.withTimeAtStartOfDay().millis)
                }
                // On to insertion
                if (itemsToMove > 0) {
                    programsList.addAll(i, bulkAdditions.subList(0, itemsToMove))
                    // Drops the moved items from the list itself
                    bulkAdditions.subList(0, itemsToMove).clear()
                }
                i++
            }
            // Items never inserted are dropped here.
            bulkAdditions.clear()
            // XXX: add check for non-insertable items and channel change actions to identify wrong assumptions
        }
        updateCurrentProgramIndex()
        // getCurrentPrograms reads currentProgram, which can refresh currentProgramValue and the
        // not-found timestamp as a side effect.
        if(currentProgramNotFoundTimeStamp != null && getCurrentPrograms(1).isNotEmpty()) {
            // A current program is available again, clear the not-found marker
            currentProgramNotFoundTimeStamp = null
        }

        return dailyEPGRequestQueue
    }

    /**
     * Removes only map keys; programsList is left unchanged, and items whose start time is missing
     * are collected without further handling.
     */
    fun deleteListFromMap(deletedList : List<ProgramMedia>) {

        val keyErrorList = mutableListOf<ProgramMedia>()
        for(item in deletedList) {
            val removeVal = programsMap.remove(item.mStartTime)
            if( removeVal == null ){
                keyErrorList.add(item)
            }
        }

        for(error in keyErrorList) {
        }
    }

    fun getCurrentPrograms(count: Int): List<ProgramMedia> {
        synchronized(programsList) {
            val currentProgram: ProgramMedia = currentProgram ?: return emptyList()
            val index = programsList.indexOf(currentProgram)
            // Example: index 5, count 3, size 7 gives endIndex 7, so fewer than count items are
            // returned near the end.
            val endIndex = Math.min(count + index, programsList.size)
            return if (index < 0 || programsList.size < index) emptyList() else programsList.subList(index, endIndex).toList()
        }
    }

    fun getNextProgram(): ProgramMedia? {
        synchronized(programsList) {
            if(programsList.size == 0) return null
            // Skips the current program itself; with no current program the search starts at the
            // cached index.
            val index = if (currentProgram == null) currentProgramIndex else currentProgramIndex + 1
            val dateTimeNow = DateTime.now()
            return programsList.subList(index, programsList.size).firstOrNull { media -> media.mStartTime.isAfter(dateTimeNow) }
        }
    }

    fun hasProgramWithStartTime(startTime: DateTime): Boolean = programsMap.containsKey(startTime)

    /**
     * Leaves programsMap as it was.
     */
    fun remove(program: ProgramMedia) : Boolean {
        return programsList.remove(program).also { updateCurrentProgramIndex() }
    }

    fun removeRange(from: Long, to: Long) : List<ProgramMedia> {
        val dateTimeFrom = DateTime(from)
        val dateTimeTo = DateTime(to)
        val removeList = LinkedList<ProgramMedia>()

        synchronized(programsList) {
            for (program in programsList) {
                // Half-open range: a start equal to from is removed, a start equal to to is kept.
                if (program.mStartTime >= dateTimeFrom && program.mStartTime < dateTimeTo) {
                    removeList.add(program)
                }
            }

            programsList.removeAll(removeList)
        }
        updateCurrentProgramIndex()
        return removeList
    }

    companion object {
        val TAG: String = ProgramContainer::class.java.simpleName
    }
}
