/*
 * Shows a ChannelMedia as one row: a header with the channel name, then a horizontal list of
 * program cells that starts at the program now airing. The presenter builds each view holder and
 * routes every inner GridProgramPresenter click through one shared forwarder to the settable
 * clickListener. Bind and unbind only assign the holder's channel. The channel setter handles
 * listener registration and the header, refills the adapter through onProgramsUpdated, and asks
 * EPGService for ongoing programs when fewer than programCount are visible. onProgramsUpdated is
 * also the ProgramSetChangedListener callback the holder registers with its channel.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.Presenter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.common.collect.ImmutableList
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.SpaceDecoration
import fi.lanrovia.hbx.api.client.util.SpaceDecoration.Direction
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import org.joda.time.DateTime

/**
 * programCount is both the number of program slots each row keeps and the count requested when
 * fetching.
 */
class GridRowPresenter(private val programCount: Int) : Presenter() {
    /**
     * One forwarder is shared by all holders, so clickListener can be set or replaced after
     * holders exist; it is read at click time.
     */
    private val forwardingClickListener: View.OnClickListener = ClickForwarder()
    var clickListener: View.OnClickListener? = null

    private inner class ClickForwarder : View.OnClickListener {
        override fun onClick(v: View?) {
            // Clicks that arrive before a listener is set are dropped.
            if (clickListener != null) {
                clickListener!!.onClick(v)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(R.layout.layout_grid_row, parent, false)
        // programCount becomes the holder's maxPrograms.
        val holder: GridRowViewHolder = GridRowViewHolder(view, programCount)
        holder.listView.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        holder.listView.addItemDecoration(SpaceDecoration(
                2, Direction.LEFT, Direction.RIGHT
        ))
        // The view passed on to clickListener is the clicked program cell, not the row.
        holder.presenter.clickListener = forwardingClickListener
        return holder
    }

    /**
     * The item must be a ChannelMedia, or the cast throws ClassCastException.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        (viewHolder as GridRowViewHolder).channel = item as ChannelMedia
    }

    /**
     * Setting null unregisters the listener and clears the header, but the adapter keeps its last
     * program items.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        (viewHolder as GridRowViewHolder).channel = null
    }

    class GridRowViewHolder(view: View, private val maxPrograms: Int)  : ViewHolder(view), ChannelMedia.ProgramSetChangedListener {
        val headerView: TextView
        val listView: RecyclerView
        val programAdapter: ArrayObjectAdapter
        val presenter: GridProgramPresenter

        var channel: ChannelMedia? = null
        set(value) {
            // If the new channel has the same channelId as the current one, registration and
            // header are left as they are; only programs are refreshed.
            if (field != null) {
                if (value == null) {
                    field!!.unregisterProgramSetChangedListener(this)
                    headerView.text = ""
                } else if (field!!.channelId != value.channelId) {
                    field!!.unregisterProgramSetChangedListener(this)
                    value.registerProgramSetChangedListener(this)
                    headerView.text = value.name
                }
            } else if (value != null) {
                value.registerProgramSetChangedListener(this)
                headerView.text = value.name
            }
            // The field must be assigned before onProgramsUpdated, because getVisiblePrograms
            // reads channel and would otherwise see the previous one.
            field = value
            if (value != null) {
                onProgramsUpdated(value)
            }
            // Example: maxPrograms 5, and the current program is at index 3 of 6 programs, so 3
            // are visible and a fetch starting now is requested.
            if (field != null && getVisiblePrograms().size < maxPrograms) {
                EPGService.runFetchOngoingPrograms(view.context, listOf(field!!), DateTime.now(), 0, maxPrograms)
            }
        }

        /**
         * The program list is an ArrayObjectAdapter over GridProgramPresenter, bridged into the
         * RecyclerView by ItemBridgeAdapter.
         */
        init {
            headerView = view.findViewById(R.id.grid_row_header)
            listView = view.findViewById(R.id.grid_row_list)
            presenter = GridProgramPresenter()
            programAdapter = ArrayObjectAdapter(presenter)
            listView.adapter = ItemBridgeAdapter(programAdapter)
        }

        /**
         * The adapter grows to maxPrograms on the first call and is only replaced in place
         * afterwards, so it never shrinks. Example: maxPrograms 4 with 2 visible gives programs in
         * slots 0–1 and null in slots 2–3.
         */
        override fun onProgramsUpdated(channelMedia: ChannelMedia) {
            val visiblePrograms: List<ProgramMedia?> = getVisiblePrograms()
            // Always fill maxPrograms slots, padding with nulls.
            for (i in 0 until maxPrograms) {
                val media = if (i < visiblePrograms.size) visiblePrograms[i] else null
                if (i < programAdapter.size()) {
                    programAdapter.replace(i, media)
                } else {
                    programAdapter.add(media)
                }
            }
        }

        // Programs from the currently airing one onwards.
        fun getVisiblePrograms(): List<ProgramMedia?> {
            // With no channel or no current program, the row shows only null slots.
            if (channel == null || channel!!.currentProgram == null) {
                return ImmutableList.of()
            }
            val programs: List<ProgramMedia> = channel!!.programs
            // indexOf relies on equals; if the current program is not in the list, the result is
            // empty. The copy keeps later list changes out of the row.
            val currentProgramIndex = programs.indexOf(channel!!.currentProgram)
            return if (currentProgramIndex == -1) {
                ImmutableList.of()
            } else ImmutableList.copyOf(
                    programs.subList(currentProgramIndex, programs.size))
        }

    }
}
