/*
 * An item decoration that gives every RecyclerView item the same pixel offset on each chosen side.
 */
package fi.lanrovia.hbx.api.client.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.common.collect.ImmutableSet

/**
 * Adds spacing in pixels on the given directions to [RecyclerView] item.
 */
open class SpaceDecoration(var space: Int, vararg directions: Direction) : RecyclerView.ItemDecoration() {

    /**
     * Create space decoration with default direction set, with left and right directions
     */
    constructor(spacepx: Int) : this(spacepx, Direction.LEFT, Direction.RIGHT) {}

    private val directions: ImmutableSet<Direction>

    /**
     * Copying into an ImmutableSet drops duplicate directions and detaches the set from the
     * caller's array.
     */
    init {
        this.directions = ImmutableSet.copyOf<Direction>(directions)
    }


    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The base call sets all offsets to zero, so sides that were not chosen stay at zero.
        super.getItemOffsets(outRect, view, parent, state)
        // For example, SpaceDecoration(8) gives each item 8 px on the left and right, so two
        // neighbours in a horizontal list sit 16 px apart.
        for (direction in directions) {
            if (direction == null) {
                continue
            }
            when (direction) {
                Direction.TOP -> outRect.top = space
                Direction.LEFT -> outRect.left = space
                Direction.RIGHT -> outRect.right = space
                Direction.BOTTOM -> outRect.bottom = space
            }
        }
    }

    enum class Direction {
        TOP, BOTTOM, LEFT, RIGHT
    }

}
