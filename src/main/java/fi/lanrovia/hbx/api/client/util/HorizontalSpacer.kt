/*
 * Adds horizontal padding in a RecyclerView before the first item and after the last, limited to
 * whichever ends were chosen at construction.
 */
package fi.lanrovia.hbx.api.client.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.common.collect.ImmutableSet

internal class HorizontalSpacer : RecyclerView.ItemDecoration {

	enum class Position {
		BEGINNING,
		END
	}

	private val spacing: Int
	private val positions: ImmutableSet<Position>

	/**
	 * Adds spacing at both the beginning and the end.
	 */
	constructor(spacePx: Int) : this(spacePx, Position.BEGINNING, Position.END)


	constructor(spacePx: Int, vararg positions: Position) {
		spacing = spacePx
		// Duplicate positions collapse in the set; with none given, no spacing is ever applied.
		this.positions = ImmutableSet.copyOf(positions)
	}


	override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
		val layoutParams = view.layoutParams as RecyclerView.LayoutParams
		val position = layoutParams.viewLayoutPosition
		val adapterPosition = parent.getChildAdapterPosition(view)
		val itemCount = state.itemCount

		// No need to adapt if the view is gone.
		if (adapterPosition == RecyclerView.NO_POSITION) {
			return
		}

		// The first item is tested by layout position, the last by adapter position; the else-if
		// means a lone item gets only left spacing even when END is set.
		if (position == 0 && positions.contains(Position.BEGINNING)) {
			outRect.left = spacing
		} else if (positions.contains(Position.END) && state.itemCount > 0 && adapterPosition == itemCount - 1) {
			outRect.right = spacing
		}
	}
}
