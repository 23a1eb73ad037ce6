/*
 * Fallback presenter that shows any item's toString centered in a fixed-size, focusable text tile,
 * sized from the grid item dimension resources.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.annotation.TargetApi
import android.os.Build
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.leanback.widget.Presenter
import fi.lanrovia.hbx.api.client.R

/**
 * TargetApi only suppresses lint API-level warnings; it does not gate the code at runtime.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class ObjectPresenter : Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val context = parent.context
        val view = TextView(context)
        val resources = parent.resources
        val width = resources.getDimensionPixelSize(R.dimen.tv_grid_item_width)
        val height = resources.getDimensionPixelSize(R.dimen.tv_grid_item_height)
        val layoutParams = ViewGroup.LayoutParams(width, height)
        view.layoutParams = layoutParams
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.tv_card_background))
        view.setTextColor(ContextCompat.getColor(context, R.color.tv_card_text))
        view.gravity = Gravity.CENTER
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        val view = viewHolder.view as TextView
        // Each bind overwrites the text, so unbind has nothing to reset.
        view.text = item.toString()
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {}
}
