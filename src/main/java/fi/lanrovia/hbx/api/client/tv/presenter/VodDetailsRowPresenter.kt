/*
 * Creates full-width details rows as the Leanback superclass does. It then replaces the overview
 * view's layout params with FrameLayout params that copy the originals but use a fixed height from
 * a dimension resource.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.leanback.widget.DetailsOverviewLogoPresenter
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowPresenter

import fi.lanrovia.hbx.api.client.R

/**
 * Overrides the default [FullWidthDetailsOverviewRowPresenter] implementation so that we can change the height of
 * the row before it is rendered.
 *
 */
class VodDetailsRowPresenter(detailsPresenter: Presenter, logoPresenter: DetailsOverviewLogoPresenter)
    : FullWidthDetailsOverviewRowPresenter(detailsPresenter, logoPresenter) {

    public override fun createRowViewHolder(parent: ViewGroup): RowPresenter.ViewHolder {
        val result = super.createRowViewHolder(parent)
        // With the safe cast, a holder of any other type is returned unchanged.
        val holder = result as? ViewHolder
        if (holder != null) {
            val params = holder.overviewView.layoutParams
            // Copying the existing params keeps their width and other values; only the height is
            // overridden.
            val frameParams = FrameLayout.LayoutParams(params)
            frameParams.height = parent.resources.getDimensionPixelSize(R.dimen.tv_vod_details_height)

            holder.overviewView.layoutParams = frameParams
        }

        return result
    }
}
