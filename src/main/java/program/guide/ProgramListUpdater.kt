/*
 * Refills the guide's channel rows: for each pair, the channel's programs between startTime and
 * endTime go into that row's RecyclerView adapter, which is redrawn, and maxCount keeps the
 * largest list size.
 */
package program.guide

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import fi.lanrovia.hbx.api.client.datasource.ProgramArrayAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.ProgramMediaRVAdapter
import fi.lanrovia.hbx.api.hal.datastructures.pmap
import kotlin.jvm.internal.Ref
import org.joda.time.DateTime

class ProgramListUpdater(val adapter: ProgramArrayAdapter, val programs: List<Pair<Int, *>>, val layout: LinearLayout, val startTime: DateTime, val endTime: DateTime, val maxCount: Ref.IntRef) {
    suspend fun update() = programs.pmap {
        // The pair's first value indexes both the layout child and the channel.
        val child = layout.getChildAt(it.first)
        child as RecyclerView

        // the programs of the channel that run within the time window
        val list = adapter.channels[it.first].getProgramsBetween(startTime, endTime)

        val rv = child.adapter as ProgramMediaRVAdapter
        rv.set(list)
        rv.notifyDataSetChanged()

        // The count only rises, so lists of 3 then 7 leave 7.
        maxCount.element = kotlin.math.max(maxCount.element, list.size)
    }
}
