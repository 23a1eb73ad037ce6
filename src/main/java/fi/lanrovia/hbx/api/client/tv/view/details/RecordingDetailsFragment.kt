/*
 * Shows the details screen for one recording and loads its artwork. initData or reloadData
 * restarts loader 2 with the recording link, and the loader callbacks go to this fragment through
 * the inherited ProgramDetailsFragment. setupRecording then reads the inherited recordingMedia,
 * creates the shared row once, and asks an ordered list of image selectors for a picture. The
 * USE_CHANNEL_LOGO intent extra sets the order of that list. Glide then loads the picture, and the
 * entrance transition starts on success, on failure and when no image is found.
 */
package fi.lanrovia.hbx.api.client.tv.view.details

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.leanback.widget.DetailsOverviewRow
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter
import androidx.loader.app.LoaderManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.presenter.ImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.MediaImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.OrderedImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.ProgramChannelImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.ProgramLogoPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.RecordingDescriptionPresenter

class RecordingDetailsFragment : ProgramDetailsFragment() {

    companion object {
        /**
         * Boolean intent extra key. When it is true, ProgramChannelImageSelector is placed ahead
         * of MediaImageSelector in the list handed to OrderedImageSelector.
         */
        const val USE_CHANNEL_LOGO = "useChannelLogo"
    }

    override fun createPresenter(): FullWidthDetailsOverviewRowPresenter {
        val resources = resources
        val width = resources.getDimensionPixelSize(R.dimen.tv_program_card_width)
        val height = resources.getDimensionPixelSize(R.dimen.tv_program_card_height)
        // Description text goes on the left and the logo presenter gets the program card size, so
        // artwork matches the cards elsewhere.
        val detailsPresenter = FullWidthDetailsOverviewRowPresenter(
                RecordingDescriptionPresenter(requireContext()), ProgramLogoPresenter(width, height)
        )
        detailsPresenter.backgroundColor = ContextCompat.getColor(requireActivity(), R.color.tv_details_background)
        detailsPresenter.actionsBackgroundColor = ContextCompat.getColor(requireActivity(), R.color.tv_details_actions_background)
        detailsPresenter.initialState = FullWidthDetailsOverviewRowPresenter.STATE_HALF
        return detailsPresenter
    }

    override fun initData() {
        val activity = requireActivity()
        // The "mediaItem" extra holds the recording link. If it is missing, no loader starts and
        // the screen stays empty.
        activity.intent.getStringExtra("mediaItem")?.let {
            val args = Bundle()
            args.putString("recording", it)
            // restartLoader, unlike initLoader, drops any earlier loader 2 result and fetches
            // again with the new args.
            LoaderManager.getInstance(this).restartLoader(2, args, this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun reloadData() {
        recordingMedia?.let {
            val args = Bundle()
            // Reloads from the link of the recording already loaded. If that recording has no
            // resource link, the "recording" argument is null.
            args.putString("recording", it.resourceLink?.getHref())
            LoaderManager.getInstance(this).restartLoader(2, args, this)
        }
    }

    /**
     * Returns early, with no image and no transition, until recordingMedia has been loaded.
     */
    override fun setupRecording() {
        (recordingMedia ?: return).also {
            // The row is created only once, so later reloads update the same row rather than
            // replacing it.
            if (row == null) {
                row = DetailsOverviewRow(it)
            }
            super.setupRecording()
        }
        val activity = requireActivity()
        val useChannelLogo = with(activity.intent) { extras?.getBoolean(USE_CHANNEL_LOGO, false) ?: false }
        val imageSelector: ImageSelector = OrderedImageSelector(
                when (useChannelLogo) {
                    true -> listOf(ProgramChannelImageSelector(), MediaImageSelector())
                    else -> listOf(MediaImageSelector(), ProgramChannelImageSelector())
                }
        )
        (imageSelector.apply(recordingMedia) as ImageSelector.ImageInfo?)?.also {
            val dimen: Int = resources.getDimensionPixelSize(R.dimen.tv_program_card_width)
            // Asks the server for artwork at the card width. For example, a 300 px card width
            // appends width=300 to the selector's URI.
            val uri = it.uri.buildUpon()
                    .appendQueryParameter("width", dimen.toString())
                    .build()

            Glide.with(activity)
                    .load(uri.toString())
                    .asBitmap()
                    .centerCrop()
                    .dontAnimate()
                    .error(R.drawable.tv_recording_placeholder)
                    .placeholder(R.drawable.tv_recording_placeholder)
                    .into(object : SimpleTarget<Bitmap>() {
                        // On failure the placeholder is still set and the transition still starts,
                        // so the screen does not stay hidden.
                        override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                            row?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.tv_recording_placeholder))
                            startEntranceTransition()
                        }

                        override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                            // view is null if the fragment's view is gone by the time the bitmap
                            // arrives. In that case only the row image is set.
                            var imageView: ImageView? = view?.let { v -> v.findViewById<View>(R.id.details_overview_image) as ImageView }
                            imageView?.scaleType = it.scaleType
                            // CENTER_INSIDE images get logo padding. Any other scale type resets
                            // the padding to zero, so padding from an earlier load does not linger
                            // on the same view.
                            if (it.scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                                val res = resources
                                imageView?.setPadding(
                                        res.getDimensionPixelSize(R.dimen.tv_channel_logo_paddingLeft),
                                        res.getDimensionPixelSize(R.dimen.tv_channel_logo_paddingTop),
                                        res.getDimensionPixelSize(R.dimen.tv_channel_logo_paddingRight),
                                        res.getDimensionPixelSize(R.dimen.tv_channel_logo_paddingBottom)
                                )
                            } else {
                                imageView?.setPadding(0, 0, 0, 0)
                            }

                            row?.setImageBitmap(requireContext(), resource)
                            startEntranceTransition()
                        }
                    })
        } ?: run {
            // No selector produced an image, so the placeholder is shown and the transition starts
            // right away.
            row?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.tv_recording_placeholder))
            startEntranceTransition()
        }
    }
}
