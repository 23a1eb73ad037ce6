/*
 * Renders ProgramMedia items on the grid page as cards with a title, start and stop times, and a
 * description. Each card view gets one shared listener at creation, and that listener forwards
 * clicks to whatever clickListener holds at click time. The listener can therefore be set or
 * replaced after the cards exist. GridProgramViewHolder caches its child views and a time
 * formatter, and it rewrites all of them on every bind.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.Presenter
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import org.joda.time.format.DateTimeFormatter

/**
 * Presents the programs on the grid page
 *
 *
 */
class GridProgramPresenter : Presenter() {
    /**
     * One instance is shared by every card this presenter creates.
     */
    private val defaultClickListener: View.OnClickListener = ClickForwarder()
    var clickListener: View.OnClickListener? = null

    class GridProgramViewHolder(view: View) : ViewHolder(view) {
        private val titleView: TextView
        private val startTimeView: TextView
        private val separatorView: View
        private val stopTimeView: TextView
        private val descriptionView: TextView
        var program: ProgramMedia? = null
            private set
        private val timeFormatter: DateTimeFormatter

        /**
         * A null program blanks the texts and hides the separator; INVISIBLE rather than GONE
         * keeps the layout size. A missing start or stop time empties only that side. Returns the
         * holder for chaining.
         */
        fun setProgram(program: ProgramMedia?): GridProgramViewHolder {
            this.program = program
            titleView.text = program?.title ?: ""

            startTimeView.text = program?.mStartTime?.let { timeFormatter.print(it) } ?: ""
            separatorView.visibility = if (program == null) View.INVISIBLE else View.VISIBLE
            stopTimeView.text = program?.mStopTime?.let { timeFormatter.print(it) } ?: ""
            descriptionView.text = program?.description
            return this
        }

        init {
            // The formatter comes from the view's context, once per holder.
            timeFormatter  = DateFormatHelper.getTimeFormat(view.context)

            titleView = view.findViewById(R.id.program_card_title) as TextView
            startTimeView = view.findViewById(R.id.program_card_time_start) as TextView
            separatorView = view.findViewById(R.id.program_card_time_separator) as View
            stopTimeView = view.findViewById(R.id.program_card_time_stop) as TextView
            descriptionView = view.findViewById(R.id.program_card_description) as TextView
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val inflater = parent.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.layout_grid_program, parent, false)
        view.isClickable = true
        view.setOnClickListener(defaultClickListener)
        return GridProgramViewHolder(view)
    }

    /**
     * Items that are not ProgramMedia bind as null through the safe cast, so they show an empty
     * card instead of throwing.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        val programViewHolder = viewHolder as GridProgramViewHolder
        programViewHolder.setProgram(item as? ProgramMedia)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {}

    private inner class ClickForwarder : View.OnClickListener {
        /**
         * Clicks are ignored while no clickListener is set.
         */
        override fun onClick(view: View) {
            if (clickListener != null) {
                clickListener!!.onClick(view)
            }
        }
    }
}
