/*
 * Shows the details screen for one video-on-demand item and drives its play, trailer and rent
 * actions. onCreate reads the item path from the hosting activity's intent, sets up a row adapter
 * and starts the media loader; onLoadFinished then fills a details row, a metadata row and an
 * action strip, and loads the poster with Glide. Each action click starts another loader or a PIN
 * dialog, and their results come back through onLoadFinished or onActivityResult. vodMedia,
 * product, purchaseIntentForm and actionsAdapter are shared between these callbacks and read with
 * !!, so the media load must finish before the purchase form load, and the form before a rent
 * click.
 */
package fi.lanrovia.hbx.api.client.tv.view.details

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.leanback.widget.Action
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.DetailsOverviewRow
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper
import androidx.leanback.widget.OnActionClickedListener
import androidx.leanback.widget.SparseArrayObjectAdapter
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.model.PlaybackSession
import fi.lanrovia.hbx.api.client.tv.presenter.RecommendedVodMediaPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.VodDescriptionPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.VodDetailsRowPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.VodLogoPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.VodMetadataRowPresenter
import fi.lanrovia.hbx.api.client.tv.view.dialog.PinDialogFragment
import fi.lanrovia.hbx.api.client.tv.view.playback.PlaybackActivity
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.Product
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.datastructures.forms.PurchaseIntentForm
import fi.lanrovia.hbx.api.hal.loader.HalRequest
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.transform.GenericTransformFactory
import fi.lanrovia.hbx.api.hal.transform.HalResourceTransformFactory
import fi.lanrovia.hbx.api.hal.transform.Transform
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController

class VodDetailsFragment : AbstractDetailsFragment(), LoaderManager.LoaderCallbacks<HalResponse> {

    /**
     * Row list: index 0 holds the DetailsOverviewRow and index 1 the VodMedia object shown by the
     * metadata presenter; it is only initialised when the intent carries a media item.
     */
    private lateinit var adapter: ArrayObjectAdapter
    /**
     * Last media item loaded by LOADER_PRODUCT_REQUEST_ID; null until that loader delivers a body.
     */
    private var vodMedia: VodMedia? = null
    /**
     * Created on the first successful media load and kept for later reloads, so the same row gets
     * refreshed in place.
     */
    private var detailsRow: DetailsOverviewRow? = null
    /**
     * Keys 0, 1 and 2 hold the play, trailer and rent actions, and each Action id equals its key
     * so ActionClickListener can dispatch on it.
     */
    private var actionsAdapter: SparseArrayObjectAdapter? = null
    /**
     * Set by the purchase form loader, filled with PIN or voucher in onActivityResult, then sent
     * as the body of the purchase POST.
     */
    private var purchaseIntentForm: PurchaseIntentForm? = null
    /**
     * First product of vodMedia; used for the rent action labels and the PIN dialog description.
     */
    private var product: Product? = null

    /**
     * Used by the playback session and purchase form loaders in onCreateLoader.
     */
    private var transformFactory: GenericTransformFactory? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        transformFactory = GenericTransformFactory(requireActivity())

        // Without this extra no adapter is set and no loader is started.
        val mediaItem = activity!!.intent.getStringExtra(EXTRA_MEDIA_ITEM)
        if (mediaItem != null) {
            val presenter = prepareFullWidthDetailsOverviewRowPresenter()

            // Holds back the entrance animation until startEntranceTransition runs after the
            // poster has loaded or failed.
            prepareEntranceTransition()

            val presenterSelector = ClassPresenterSelector()
            // The selector picks a presenter by the row object's class: the DetailsOverviewRow
            // gets the full-width presenter and the VodMedia placed at index 1 gets the metadata
            // presenter.
            presenterSelector.addClassPresenter(DetailsOverviewRow::class.java, presenter)
            presenterSelector.addClassPresenter(VodMedia::class.java, VodMetadataRowPresenter())

            adapter = ArrayObjectAdapter(presenterSelector)
            this.setAdapter(adapter)

            val args = Bundle()
            args.putString(ARG_MEDIA_ITEM, mediaItem)
            // restartLoader drops any existing loader with this id, so a fresh GET runs for this
            // media item.
            LoaderManager.getInstance(this).restartLoader(LOADER_PRODUCT_REQUEST_ID, args, this)
        }
    }

    /**
     * Builds the top row presenter with description and logo presenters, theme colours, the click
     * listener and the shared element helper.
     */
    private fun prepareFullWidthDetailsOverviewRowPresenter(): FullWidthDetailsOverviewRowPresenter {
        val presenter: FullWidthDetailsOverviewRowPresenter = VodDetailsRowPresenter(VodDescriptionPresenter(), VodLogoPresenter())
        presenter.backgroundColor = ContextCompat.getColor(activity!!, R.color.tv_details_background)
        presenter.actionsBackgroundColor = ContextCompat.getColor(activity!!, R.color.tv_details_actions_background)
        presenter.initialState = FullWidthDetailsOverviewRowPresenter.STATE_HALF
        presenter.onActionClickedListener = ActionClickListener()

        // Shared element enter transition for the details image
        val helper = FullWidthDetailsOverviewSharedElementHelper()
        // The helper uses SHARED_ELEMENT_NAME for the details image's enter transition.
        helper.setSharedElementEnterTransition(activity, SHARED_ELEMENT_NAME)
        presenter.setListener(helper)
        // The row presenter is kept out of the fragment's entrance transition.
        presenter.setParticipatingEntranceTransition(false)
        return presenter
    }

    /**
     * Dispatches on loader id; a null response is ignored in every branch.
     */
    override fun onLoadFinished(loader: Loader<HalResponse>, data: HalResponse?) {
        if (data == null) return
        when (loader.id) {
            LOADER_PRODUCT_REQUEST_ID -> {
                // An empty body makes vodMedia null, so the block below is skipped, though the
                // background is still updated with the selector applied to null.
                vodMedia = data.body.orNull() as VodMedia?

                updateBackground(RecommendedVodMediaPresenter.IMAGE_SELECTOR.apply(vodMedia))

                vodMedia?.let {
                    // Only the first load creates and adds the row; a reload after purchase reuses
                    // it.
                    if (detailsRow == null) {
                        val row = DetailsOverviewRow(it)
                        if (actionsAdapter == null) {
                            actionsAdapter = SparseArrayObjectAdapter()
                        }
                        row.actionsAdapter = actionsAdapter
                        adapter.add(row)
                        detailsRow = row
                    }

                    // Add supported actions
                    if (it.hasVideo()) {
                        // Slots 0 and 1 are set or cleared on every load, so a reload can add or
                        // remove play and trailer to match the new media state.
                        actionsAdapter!!.set(0, Action(0, StringService.getText(activity, R.string.movie_play), null))
                    } else {
                        actionsAdapter!!.clear(0)
                    }
                    if (it.hasTrailer()) {
                        actionsAdapter!!.set(1, Action(1, StringService.getText(activity, R.string.general_watch_trailer), null))
                    } else {
                        actionsAdapter!!.clear(1)
                    }
                    // Rent is always removed here and only re-added once the purchase form loader
                    // returns non-empty product options.
                    actionsAdapter!!.clear(2)

                    // This loader gets no args; onCreateLoader reads the link from vodMedia
                    // instead.
                    if (it.purchaseFormLink != null) {
                        // Load purchase options from the purchase form link
                        LoaderManager.getInstance(this).restartLoader(LOADER_PURCHASE_MOVIE_FORM_REQUEST_ID, null, this)
                    }

                    val posterHref = it.posterHref
                    if (posterHref != null) {
                        // The poster is requested at the card width; for example a 300px dimension
                        // appends width=300 to the poster URL.
                        val backgroundSize = resources.getDimensionPixelSize(R.dimen.tv_vod_card_width)
                        val posterUri = Uri.parse(posterHref).buildUpon()
                            .appendQueryParameter("width", backgroundSize.toString())
                            .build()
                        Glide.with(requireContext())
                            .load(posterUri.toString())
                            .asBitmap()
                            .centerCrop()
                            .dontAnimate()
                            .error(R.drawable.tv_vod_placeholder)
                            .into(object : SimpleTarget<Bitmap>() {
                                // Both Glide callbacks set an image and then start the deferred
                                // entrance transition, so the screen animates in even when the
                                // poster fails.
                                override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                                    detailsRow!!.setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.tv_vod_placeholder))
                                    startEntranceTransition()
                                }

                                override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                                    detailsRow!!.setImageBitmap(activity!!, resource)
                                    startEntranceTransition()
                                }
                            })
                    } else {
                        // Without a poster link the placeholder is shown at once and the
                        // transition starts immediately.
                        detailsRow!!.setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.tv_vod_placeholder))
                        startEntranceTransition()
                    }

                    // Add or replace the metadata row below the details row
                    if (adapter.size() == 1) {
                        adapter.add(1, it)
                    } else if (adapter.size() > 1) {
                        adapter.replace(1, it)
                    }
                }
            }

            LOADER_PURCHASE_MOVIE_FORM_REQUEST_ID -> {
                // The rent action stays cleared when the form is empty or has an empty option
                // list; a null option list does not return here.
                if (!data.body.isPresent()) {
                    return
                } else {
                    purchaseIntentForm = data.body.get() as PurchaseIntentForm
                    if (purchaseIntentForm?.productOptions?.isEmpty() == true) return
                }
                // Always takes the first product of the media item, independent of the form's
                // options.
                product = vodMedia!!.products[0]
                // The Action's two labels are the product name and its formatted price.
                actionsAdapter!!.set(2, Action(2, product!!.getProductName(requireActivity(), R.string.general_rent_vod), product!!.formattedPrice))
            }

            LOADER_PRODUCT_PROCESSOR_REQUEST_ID -> {
                // A 201 response reloads the media item through loader 0, which recomputes all
                // actions and rows.
                if (data.responseCode == 201) {
                    // Reload the media item after purchase
                    val args = Bundle()
                    args.putString(ARG_MEDIA_ITEM, vodMedia!!.resourceHref)
                    LoaderManager.getInstance(this).restartLoader(LOADER_PRODUCT_REQUEST_ID, args, this)
                } else {
                    var errorMsg: String? = null
                    if (data.error != null) {
                        // Error text comes from the error resource's message property, falling
                        // back to the generic unknown-error string.
                        errorMsg = data.error.properties["message"] as String?
                    }
                    if (errorMsg == null) errorMsg = StringService.getText(activity, R.string.error_unknown)
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show()
                }
            }

            // Play session result: opens PlaybackActivity with the session URI, its constraint
            // bundle and the item's display metadata.
            LOADER_PLAYBACK_SESSION_REQUEST_ID -> {
                if (!data.body.isPresent()) return

                val playbackSession = data.body.get() as PlaybackSession
                val playbackIntent = Intent(activity, PlaybackActivity::class.java)
                playbackIntent.putExtra("video_mode", LanroviaPlaybackController.VideoMode.VOD)
                playbackIntent.putExtra("stream_uri", playbackSession.playbackUri)
                playbackIntent.putExtra("session_constraint_bundle", playbackSession.sessionConstraints)
                playbackIntent.putExtra("stream_title", vodMedia!!.title)
                playbackIntent.putExtra("stream_poster", vodMedia!!.posterHref)
                playbackIntent.putExtra("stream_description", vodMedia!!.getShortDescription(resources.getBoolean(R.bool.vod_show_only_description)))
                playbackIntent.putExtra("primary-info", vodMedia!!.director)
                playbackIntent.putExtra("secondary-info", vodMedia!!.yearString)

                // NEW_TASK together with CLEAR_TOP reuses an existing PlaybackActivity in the task
                // instead of stacking another.
                playbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                activity!!.startActivity(playbackIntent)
            }

            // Same as the play branch except the title gets the trailer label appended in
            // parentheses.
            LOADER_TRAILER_PLAYBACK_SESSION_REQUEST_ID -> {
                if (!data.body.isPresent()) return

                val playbackSession = data.body.get() as PlaybackSession
                val playbackIntent = Intent(activity, PlaybackActivity::class.java)
                playbackIntent.putExtra("video_mode", LanroviaPlaybackController.VideoMode.VOD)
                playbackIntent.putExtra("stream_uri", playbackSession.playbackUri)
                playbackIntent.putExtra("session_constraint_bundle", playbackSession.sessionConstraints)
                playbackIntent.putExtra("stream_title", vodMedia!!.title + " (" + StringService.getText(activity, R.string.general_watch_trailer) + ")")
                playbackIntent.putExtra("stream_poster", vodMedia!!.posterHref)
                playbackIntent.putExtra("stream_description", vodMedia!!.getShortDescription(resources.getBoolean(R.bool.vod_show_only_description)))
                playbackIntent.putExtra("primary-info", vodMedia!!.director)
                playbackIntent.putExtra("secondary-info", vodMedia!!.yearString)

                playbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                activity!!.startActivity(playbackIntent)
            }
        }
    }

    /**
     * Dispatches action clicks by id: 0 play, 1 trailer, 2 rent.
     */
    inner class ActionClickListener : OnActionClickedListener {
        override fun onActionClicked(action: Action) {
            when (action.id) {
                0L -> {
                    val args = Bundle()
                    // Posts to the item's playback link; the session arrives in the
                    // LOADER_PLAYBACK_SESSION_REQUEST_ID branch of onLoadFinished.
                    args.putString("sessionUri", vodMedia!!.playbackLink!!.href)
                    LoaderManager.getInstance(this@VodDetailsFragment).restartLoader(LOADER_PLAYBACK_SESSION_REQUEST_ID, args, this@VodDetailsFragment)
                }

                // Trailers that need a session go through loader 2 like play; others start
                // playback directly from the trailer link with no session constraint extra.
                1L -> if (vodMedia!!.trailerRequireSession()) {
                    val args = Bundle()
                    args.putString("sessionUri", vodMedia!!.trailerLink!!.href)
                    LoaderManager.getInstance(this@VodDetailsFragment).restartLoader(LOADER_TRAILER_PLAYBACK_SESSION_REQUEST_ID, args, this@VodDetailsFragment)
                } else {
                    val playbackIntent = Intent(activity, PlaybackActivity::class.java)
                    playbackIntent.putExtra("video_mode", LanroviaPlaybackController.VideoMode.VOD)
                    playbackIntent.putExtra("stream_uri", vodMedia!!.trailerLink!!.href)
                    playbackIntent.putExtra("stream_title", vodMedia!!.title + " (" + StringService.getText(activity, R.string.general_watch_trailer) + ")")
                    playbackIntent.putExtra("stream_poster", vodMedia!!.posterHref)
                    playbackIntent.putExtra("stream_description", vodMedia!!.getShortDescription(resources.getBoolean(R.bool.vod_show_only_description)))
                    playbackIntent.putExtra("primary-info", vodMedia!!.director)
                    playbackIntent.putExtra("secondary-info", vodMedia!!.yearString)

                    playbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    activity!!.startActivity(playbackIntent)
                }
                // Rent goes through the PIN dialog, whose result returns in onActivityResult.
                2L -> showPinDialog()
            }
        }
    }

    private fun showPinDialog() {
        // Dismissing any dialog under the same tag keeps repeated rent clicks from stacking
        // dialogs.
        val existingPinDialog = fragmentManager!!.findFragmentByTag(PIN_DIALOG_TAG) as DialogFragment?
        existingPinDialog?.dismiss()
        val pinDialog = PinDialogFragment()
            .setTitle(StringService.getText(activity, R.string.title_pin_dialog))
            .setDescription(vodMedia!!.title + " - " + product!!.getProductName(requireActivity(), R.string.general_rent_vod) + ", " + product!!.formattedPrice)
            .enableVoucher(true)
        // Request code 0 here is what onActivityResult checks before submitting the purchase.
        pinDialog.setTargetFragment(this, 0)
        pinDialog.show(fragmentManager!!, PIN_DIALOG_TAG)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result for request code 0 submits a purchase; cancelling leaves the form
        // untouched.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // Populate product request with pin code information
            purchaseIntentForm!!.setSelectedProduct(0)
            // A PIN takes precedence; the voucher is used only when no PIN is returned, and with
            // neither the form is posted without either.
            val pinCode = data!!.getStringExtra("pin")
            if (pinCode != null) {
                purchaseIntentForm!!.setLockCode(pinCode)
            } else {
                // User skipped the pin entry and proceeded with voucher code
                val voucherCode = data.getStringExtra("voucherCode")
                voucherCode?.let { purchaseIntentForm!!.setVoucherCode(it) }
            }
            // Posts the filled form; the outcome is handled in the
            // LOADER_PRODUCT_PROCESSOR_REQUEST_ID branch.
            LoaderManager.getInstance(this).restartLoader(LOADER_PRODUCT_PROCESSOR_REQUEST_ID, null, this)
        }
    }

    /**
     * Builds the HAL request for each loader id; an unknown id throws IllegalArgumentException.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<HalResponse> {
        when (id) {
            LOADER_PRODUCT_REQUEST_ID -> {
                // This loader needs the media path in args; a missing value fails checkNotNull.
                val mediaItem = checkNotNull(args!!.getString(ARG_MEDIA_ITEM))
                return HalRequest.builder()
                    .method(HalRequest.Method.GET)
                    .path(mediaItem)
                    .transform(HalResourceTransformFactory(activity!!).getTransformForClass(VodMedia::class.java))
                    .build()
                    .toLoader(activity)
            }

            // Play and trailer share this POST to the session URI in args; the 1000 ms throttle
            // delivers updates at most once per second.
            LOADER_PLAYBACK_SESSION_REQUEST_ID, LOADER_TRAILER_PLAYBACK_SESSION_REQUEST_ID -> {
                if (args == null) throw IllegalArgumentException("No args provided.")
                return HalRequest.builder()
                    .method(HalRequest.Method.POST)
                    .path(args.getString("sessionUri"))
                    .transform(transformFactory!!.getTransformForClass(PlaybackSession::class.java))
                    .build()
                    .toLoader(activity)
                    .apply { setUpdateThrottle(1000) }
            }

            // Requires vodMedia and its purchase form link to be loaded before this loader is
            // started.
            LOADER_PURCHASE_MOVIE_FORM_REQUEST_ID -> {
                return HalRequest.builder()
                    .method(HalRequest.Method.GET)
                    .path(vodMedia!!.purchaseFormLink!!.href)
                    .transform(transformFactory!!.getTransformForClass(PurchaseIntentForm::class.java))
                    .build()
                    .toLoader(activity)
            }

            // Posts the purchase form as the body with a no-op transform, so onLoadFinished reads
            // only the response code and error.
            LOADER_PRODUCT_PROCESSOR_REQUEST_ID -> {
                return HalRequest.builder()
                    .method(HalRequest.Method.POST)
                    .body(purchaseIntentForm)
                    .transform(Transform.TRANSFORM_NOOP)
                    .build()
                    .toLoader(activity)
            }
            else -> throw IllegalArgumentException("No loader with id $id specified.")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * No loader data is held, so there is nothing to release on reset.
     */
    override fun onLoaderReset(loader: Loader<HalResponse>) {}

    /**
     * Reapplies the background from the current item, or null before the first load.
     */
    override fun onStart() {
        super.onStart()
        updateBackground(vodMedia?.let { RecommendedVodMediaPresenter.IMAGE_SELECTOR.apply(it) })
    }

    companion object {
        /**
         * Loader ids, matched both in onCreateLoader and in onLoadFinished.
         */
        private const val LOADER_PRODUCT_REQUEST_ID = 0
        private const val LOADER_PLAYBACK_SESSION_REQUEST_ID = 1
        private const val LOADER_TRAILER_PLAYBACK_SESSION_REQUEST_ID = 2
        private const val LOADER_PURCHASE_MOVIE_FORM_REQUEST_ID = 3
        private const val LOADER_PRODUCT_PROCESSOR_REQUEST_ID = 4
        private const val SHARED_ELEMENT_NAME = "hero"
        private const val PIN_DIALOG_TAG = "pinDialog"

        /**
         * Same key string as ARG_MEDIA_ITEM, but this reads the intent extra while ARG_MEDIA_ITEM
         * keys the loader's args.
         */
        const val EXTRA_MEDIA_ITEM = "mediaItem"
        const val ARG_MEDIA_ITEM = "mediaItem"
    }
}
