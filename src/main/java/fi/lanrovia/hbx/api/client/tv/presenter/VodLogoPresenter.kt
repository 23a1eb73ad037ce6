/*
 * Presents the logo of a Leanback details overview row as a fixed-size, center-cropped image.
 * onCreateViewHolder inflates the Leanback logo layout, sizes it from dimension resources and
 * wraps it in a LogoViewHolder. onBindViewHolder shows the row's image drawable. When
 * isBoundToImage returns true, it also calls notifyOnBindLogo on the parent presenter.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.leanback.widget.DetailsOverviewLogoPresenter
import androidx.leanback.widget.DetailsOverviewRow
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter
import androidx.leanback.widget.Presenter

import fi.lanrovia.hbx.api.client.R

class VodLogoPresenter : DetailsOverviewLogoPresenter() {

    /**
     * Makes the base holder's protected parent accessors public so onBindViewHolder can reach the
     * parent row presenter and its holder.
     */
    class LogoViewHolder(view: View?) : DetailsOverviewLogoPresenter.ViewHolder(view) {
        public override fun getParentPresenter(): FullWidthDetailsOverviewRowPresenter {
            return mParentPresenter
        }

        public override fun getParentViewHolder(): FullWidthDetailsOverviewRowPresenter.ViewHolder {
            return mParentViewHolder
        }
    }

    public override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val imageView = LayoutInflater.from(parent.context)
                .inflate(R.layout.lb_fullwidth_details_overview_logo, parent, false) as ImageView

        val resources = parent.resources
        val width = resources.getDimensionPixelSize(R.dimen.tv_vod_description_logo_width)
        val height = resources.getDimensionPixelSize(R.dimen.tv_vod_description_logo_height)

        imageView.layoutParams = ViewGroup.MarginLayoutParams(width, height)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP

        return LogoViewHolder(imageView)
    }

    public override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        val row: DetailsOverviewRow = item as DetailsOverviewRow
        (viewHolder.view as ImageView).setImageDrawable(row.imageDrawable)
        // Throws ClassCastException if the holder was not created by this presenter.
        val vh: ViewHolder = viewHolder as LogoViewHolder
        if (isBoundToImage(vh, row)) {
            vh.parentPresenter.notifyOnBindLogo(vh.parentViewHolder)
        }
    }
}
