/*
 * Vertical grid presenter that inflates the standard leanback grid layout through a theme chosen
 * by styleId, so the grid takes custom styling. The three constructors match the superclass ones
 * and differ only in which focus options they forward.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StyleRes
import androidx.leanback.widget.VerticalGridPresenter
import androidx.leanback.widget.VerticalGridView
import fi.lanrovia.hbx.api.client.R

class CustomGridPresenter : VerticalGridPresenter {
    @StyleRes
    val styleId: Int
    var context: Context? = null

    constructor(styleId: Int) {
        this.styleId = styleId
    }

    constructor(styleId: Int, focusZoomFactor: Int) : super(focusZoomFactor) {
        this.styleId = styleId
    }

    constructor(styleId: Int, focusZoomFactor: Int, useFocusDimmer: Boolean) : super(focusZoomFactor, useFocusDimmer) {
        this.styleId = styleId
    }

    override fun createGridViewHolder(parent: ViewGroup): VerticalGridPresenter.ViewHolder {
        // The themed context is built once from the first parent and reused for every later grid.
        if (context == null) {
            context = ContextThemeWrapper(parent.context, styleId)
        }
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.lb_vertical_grid, parent, false)
        val gridView = view.findViewById<View>(R.id.browse_grid) as VerticalGridView

        // Only the inner VerticalGridView is wrapped, not the outer inflated view.
        return VerticalGridPresenter.ViewHolder(gridView)

    }
}
