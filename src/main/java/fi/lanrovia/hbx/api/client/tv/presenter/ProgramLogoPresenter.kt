/*
 * Shows a details row's image drawable as a logo at a fixed width and height given at
 * construction, on the channel card background color. Views are inflated from the leanback logo
 * layout and wrapped in a private view holder that returns the parent presenter and parent view
 * holder, so binding can tell the parent row presenter that the logo has been bound.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.leanback.widget.DetailsOverviewLogoPresenter
import androidx.leanback.widget.DetailsOverviewRow
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter
import androidx.leanback.widget.Presenter

import fi.lanrovia.hbx.api.client.R

/*
 * Logo presenter with a fixed logo size and an overridden ViewHolder.
 */
class ProgramLogoPresenter(private val width: Int, private val height: Int) :
    DetailsOverviewLogoPresenter() {
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        val row: DetailsOverviewRow = item as DetailsOverviewRow
        val view: View? = viewHolder.view
        (view as ImageView).setImageDrawable(row.getImageDrawable())

        // The parent is notified only when isBoundToImage reports true for this holder and row.
        if (isBoundToImage(
                viewHolder as LogoViewHolder,
                row
            )
        ) {
            viewHolder.getParentPresenter().notifyOnBindLogo(viewHolder.getParentViewHolder())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        // The inflated view is cast to ImageView. Its layout params are replaced by margin params
        // of the fixed width and height, so the layout's own size is not used.
        val view: View? =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.lb_fullwidth_details_overview_logo, parent, false)

        (view as ImageView).layoutParams = ViewGroup.MarginLayoutParams(width, height)
        view.setBackgroundColor(
            ContextCompat.getColor(
                parent.context,
                R.color.tv_channel_card_background
            )
        )
        return LogoViewHolder(view)
    }

    // safe access to parents
    private class LogoViewHolder(view: View?) :
        DetailsOverviewLogoPresenter.ViewHolder(view) {
        override fun getParentPresenter(): FullWidthDetailsOverviewRowPresenter {
            return mParentPresenter
        }

        override fun getParentViewHolder(): FullWidthDetailsOverviewRowPresenter.ViewHolder {
            return mParentViewHolder
        }
    }
}
