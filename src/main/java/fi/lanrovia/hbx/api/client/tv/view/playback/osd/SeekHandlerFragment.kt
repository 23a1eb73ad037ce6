/*
 * Adds up seek jumps in milliseconds and shows the running total as signed hh:mm:ss text. It calls
 * tickle() after each jump. When onTimeout fires, it hands a nonzero total to every listener and
 * resets the total to zero. The four seek buttons map to fixed jumps.
 */
package fi.lanrovia.hbx.api.client.tv.view.playback.osd

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import fi.lanrovia.hbx.api.client.R
import org.joda.time.Duration
import org.joda.time.format.PeriodFormatter
import org.joda.time.format.PeriodFormatterBuilder

class SeekHandlerFragment : AbstractOSDFragment() {
    private val seekListeners = HashSet<Listener>()
    private var offsetText: TextView? = null
    private var accumulatedOffset = 0

    companion object {
        /**
         * Always prints hours, minutes and seconds with two digits each. For example, 330000 ms
         * prints as 00:05:30.
         */
        private val timeFormatter: PeriodFormatter = PeriodFormatterBuilder().printZeroAlways().minimumPrintedDigits(2).appendHours().appendSeparator(":").appendMinutes().appendSeparator(":").appendSeconds().toFormatter()
    }
    fun addListener(listener: Listener): Boolean {
        return seekListeners.add(listener)
    }

    fun seek(jump: Int) {
        accumulatedOffset += jump
        val textHolder = offsetText
        // If no view exists, the offset still accumulates but nothing is displayed.
        if (textHolder != null) {
            // Formats the magnitude and prepends the sign separately. For example, -15000 then
            // +30000 gives 15000, shown as +00:00:15.
            val duration = Duration.millis(Math.abs(accumulatedOffset).toLong())
            val timeFormat = timeFormatter.print(duration.toPeriod())
            textHolder.text = (if (accumulatedOffset >= 0) '+' else '-') + timeFormat
        }
        tickle()
    }

    override val timeout: Long get() {
        return 1000L
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_osd, container, false)
        offsetText = rootView.findViewById(R.id.text_field)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onTimeout() {
        super.onTimeout()
        // A burst that cancels out, such as +30000, -15000 and -15000, sends nothing.
        if (accumulatedOffset != 0) {
            for (listener in seekListeners) {
                listener.onSeek(accumulatedOffset)
            }
            // Resetting after delivery makes the next burst start from zero.
            accumulatedOffset = 0
        }
    }

    fun removeListener(listener: Listener): Boolean {
        return seekListeners.remove(listener)
    }

    // Interface

    interface Listener {
        /**
         * offset is the signed total in milliseconds.
         */
        fun onSeek(offset: Int)
    }

    @Synchronized
    fun seekBackwardPrimary() {
        // -300000 ms, which is 5 minutes back.
        seek(-5 * 60 * 1000)
    }

    @Synchronized
    fun seekBackwardSecondary() {
        // -15000 ms, which is 15 seconds back.
        seek(-15 * 1000)
    }

    @Synchronized
    fun seekForwardPrimary() {
        // +300000 ms, which is 5 minutes forward.
        seek(5 * 60 * 1000)
    }

    @Synchronized
    fun seekForwardSecondary() {
        // +30000 ms, which is 30 seconds forward.
        seek(30 * 1000)
    }
}
