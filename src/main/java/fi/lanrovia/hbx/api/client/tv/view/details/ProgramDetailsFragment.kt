/*
 * Shows a program's details in a full-width overview row. The href from the intent starts loader
 * 0, with this fragment as its callbacks. After the base class fills in programMedia, setupProgram
 * creates the overview row once, and setupChannel loads a program or channel image into that row.
 * Every path through setupChannel ends in startEntranceTransition, whether the image loads, fails
 * or is missing, so the screen is shown in all three cases.
 */
package fi.lanrovia.hbx.api.client.tv.view.details

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.leanback.widget.DetailsOverviewRow
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter
import androidx.loader.app.LoaderManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.google.common.collect.ImmutableList
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.presenter.MediaImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.OrderedImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.ProgramChannelImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.ProgramDescriptionPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.ProgramLogoPresenter

open class ProgramDetailsFragment : AbstractProgramDetailsFragment() {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Pairs a text description presenter with a logo presenter sized to the program card
     * dimensions, and opens the overview half expanded.
     */
    override fun createPresenter(): FullWidthDetailsOverviewRowPresenter {
        val detailsPresenter = FullWidthDetailsOverviewRowPresenter(
                ProgramDescriptionPresenter(requireActivity()),
                ProgramLogoPresenter(
                        resources.getDimensionPixelSize(R.dimen.tv_program_card_width),
                        resources.getDimensionPixelSize(R.dimen.tv_program_card_height)
                )
        )

        detailsPresenter.backgroundColor = ContextCompat.getColor(requireActivity(), R.color.tv_details_background)
        detailsPresenter.actionsBackgroundColor = ContextCompat.getColor(requireActivity(), R.color.tv_details_actions_background)

        detailsPresenter.setInitialState(FullWidthDetailsOverviewRowPresenter.STATE_HALF)

        return detailsPresenter
    }

    override fun initData() {
        val activity = requireActivity()
        // Without an href no loader is started, and the screen stays empty.
        val mediaHref = activity.intent.getStringExtra(DetailsActivity.MEDIA_ITEM) ?: return

        val arg = Bundle()
        arg.putString(DetailsActivity.MEDIA_ITEM, mediaHref)
        LoaderManager.getInstance(this).restartLoader(0, arg, this)
    }

    /**
     * Restarts the same loader with the href of the media already shown, and does nothing before
     * any media has been loaded.
     */
    override fun reloadData() {
        val programMedia = programMedia
        if (programMedia != null) {
            val arg = Bundle()
            val link = programMedia.resourceLink!!
            // This literal matches DetailsActivity.MEDIA_ITEM, the key that initData uses.
            arg.putString("mediaItem", link.href)

            LoaderManager.getInstance(this).restartLoader(0, arg, this)
        }
    }

    override fun setupChannel() {
        super.setupChannel()


        // Passes a media image selector and a program channel selector in that order. A null
        // result falls through to the placeholder below.
        val info = OrderedImageSelector(
                ImmutableList.of(MediaImageSelector(), ProgramChannelImageSelector())
        ).apply(programMedia)

        if (info != null) {
            var finalWidth: Int = resources.getDimensionPixelSize(R.dimen.tv_program_card_width)
            // Centered-inside images are requested at a reduced width
            if (info.scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                // For example, a 300 px card width requests a 225 px image.
                finalWidth = (finalWidth.toDouble() * 0.75).toInt()
            }

            // Appends the chosen width as a query parameter on the image URI.
            val uri = info.uri.buildUpon()
                    .appendQueryParameter("width", finalWidth.toString())
                    .build()

            Glide.with(requireContext())
                    .load(uri.toString())
                    .asBitmap()
                    .fitCenter()
                    .error(R.drawable.tv_program_placeholder)
                    .into(object : SimpleTarget<Bitmap>() {
                        // Shows the placeholder in the row, and the transition still starts so the
                        // screen doesn't stay hidden.
                        override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                            row?.let {
                                it.setImageDrawable(
                                        ContextCompat.getDrawable(activity!!, R.drawable.tv_program_placeholder)
                                )
                            }

                            startEntranceTransition()
                        }

                        override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                            row?.let {
                                // Uses the Bitmap overload of setImageBitmap, which takes the
                                // activity as its context.
                                it.setImageBitmap(activity!!, resource)
                            }
                            startEntranceTransition()
                        }
                    })

            // Returns early so the placeholder path below runs only when no image info was found.
            return

        }


        row!!.setImageDrawable(
                ContextCompat.getDrawable(requireActivity(), R.drawable.tv_program_placeholder)
        )

        startEntranceTransition()
    }

    override fun setupProgram() {
        if (programMedia == null) {
            return
        }

        // The row is created only once and then reused on later calls, for example after
        // reloadData, before the base class fills it in.
        if (row == null) {
            row = DetailsOverviewRow(programMedia)
        }

        super.setupProgram()
    }


}
