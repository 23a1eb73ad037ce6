// Stand-in for org.jetbrains.anko.internals.AnkoInternals (anko-commons, not served here): the
// two context helpers that app/util/Utils.kt's extension calls.
package org.jetbrains.anko.internals

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewManager

object AnkoInternals {
    /** The context of the view or view group that manager is. */
    fun getContext(manager: ViewManager): Context = when (manager) {
        is View -> manager.context
        else -> throw IllegalArgumentException("$manager is not a View")
    }

    /** ctx wrapped with theme, or ctx itself for theme 0. */
    fun wrapContextIfNeeded(ctx: Context, theme: Int): Context =
        if (theme != 0) ContextThemeWrapper(ctx, theme) else ctx
}
