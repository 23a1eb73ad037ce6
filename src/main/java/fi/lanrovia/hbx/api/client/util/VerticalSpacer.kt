/*
 * An item decoration that adds vertical space before the first item and after the last item of a
 * RecyclerView, on whichever ends the positions select.
 */
package fi.lanrovia.hbx.api.client.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.common.collect.ImmutableSet

class VerticalSpacer(private val space: Int, vararg positions: Position) : RecyclerView.ItemDecoration() {
    private val positions: ImmutableSet<Position>


    constructor(spacePx: Int) : this(spacePx, Position.BEGINNING, Position.END) {

    }

    enum class Position {
        BEGINNING, END
    }

    init {
        this.positions = ImmutableSet.copyOf(positions)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The layout position decides which item is first, while the adapter position compared
        // with state.itemCount decides which is last.
        val itemPosition = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
        val recyclerViewPosition = parent.getChildAdapterPosition(view)
        // Views with no adapter position, such as ones being removed, get no offset.
        if (recyclerViewPosition == RecyclerView.NO_POSITION) {
            return
        }
        if (itemPosition == 0 && positions.contains(Position.BEGINNING)) {
            outRect.top = space
        } else if (positions.contains(Position.END) && state.itemCount > 0 && recyclerViewPosition == state.itemCount - 1) {
            outRect.bottom = space
        }
    }
}
