/*
 * Loads a HAL media root, finds its query-form link and hands paging to a PaginatedQueryFragment
 * whose adapter the grid displays, optionally behind a PIN unlock. Without an unlock link,
 * onCreate starts the root loader directly. With one, it first loads an AuthIntentForm, shows a
 * PIN dialog, puts the returned PIN into the form and posts it, and only a 200 response starts the
 * root loader. The first loaded page schedules the entrance transition after 500 ms. When the
 * unlock path was taken, elevated auth tokens are cleared on destroy.
 */
package fi.lanrovia.hbx.api.client.tv.view.grid

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.view.dialog.PinDialogFragment
import fi.lanrovia.hbx.api.client.tv.view.main.PaginatedQueryFragment
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.HalReader
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.forms.AuthIntentForm
import fi.lanrovia.hbx.api.hal.loader.HalLoader
import fi.lanrovia.hbx.api.hal.loader.HalRequest
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.transform.GenericTransformFactory
import fi.lanrovia.hbx.api.hal.transform.Transform

abstract class PaginatedGridFragment : AbstractGridFragment(),
    LoaderManager.LoaderCallbacks<HalResponse>, PaginatedQueryFragment.Delegate {

    /**
     * This field is replaced each time the media root loads, and the previous instance is removed
     * first.
     */
    protected var queryFragment: PaginatedQueryFragment? = null
    /**
     * Makes sure the entrance transition is scheduled only for the first loaded page.
     */
    private var pageLoaded = false
    var mediaQueryLink: Link? = null
        private set

    /**
     * Read from the fragment arguments under [KEY_BUCKET_LINK].
     */
    var bucketLink: String? = null
        private set
    private var unlockFormLink: String? = null
    private var authForm: AuthIntentForm? = null

    fun invalidate() {
        queryFragment?.invalidate()
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Posted actions therefore run there after the current callback returns.
     */
    val handler = Handler()

    /**
     * Requests pages of 32 items.
     */
    override val pageSize: Int
        get() = 32
    override val maxItems: Int
        get() = -1

    /**
     * Kind 0 starts the entrance transition if the activity is still alive. Kind 1 replaces any
     * open PIN dialog with a new one that targets this fragment. Any other kind throws.
     */
    private class DelayedAction(private val kind: Int, target: Any) : Runnable {
        private val target: Any

        override fun run() {
            when (kind) {
                0 -> {
                    val g = target as PaginatedGridFragment
                    // Checks activity for null first, because requireActivity throws once the
                    // fragment is detached.
                    if (g.activity != null && !g.requireActivity().isFinishing && !g
                            .requireActivity().isDestroyed
                    ) g.startEntranceTransition()

                }
                1 -> {
                    val f = target as PaginatedGridFragment
                    // The dialog is shown only while the fragment is resumed. Otherwise the action
                    // does nothing.
                    if (f.isResumed) {
                        // Dismissing an earlier "pin_dialog" keeps at most one PIN dialog on
                        // screen.
                        val previousDialog =
                            f.parentFragmentManager.findFragmentByTag("pin_dialog") as DialogFragment?
                        previousDialog?.dismiss()
                        val pinDialog = PinDialogFragment()
                            .setTitle(
                                StringService.getText(
                                    f.activity, R.string.title_lock_code_dialog
                                )
                            )
                            .setDescription(
                                StringService.getText(
                                    f.activity,
                                    R.string.title_sub_lock_code_dialog
                                )
                            )
                        // Request code 1 is the value onActivityResult checks to receive the PIN.
                        pinDialog.setTargetFragment(f, 1)
                        pinDialog.show(f.parentFragmentManager, "pin_dialog")
                    }
                }
                else -> {
                    throw NullPointerException()
                }
            }
        }

        init {
            this.target = target
        }
    }

    /**
     * Only the first call schedules the transition, 500 ms later. Later pages only keep the flag
     * true.
     */
    override fun onPageLoaded(page: Int) {
        if (!pageLoaded) {
            handler.postDelayed(
                object : Runnable {
                    override fun run() {
                        if (activity != null && !requireActivity().isFinishing && !requireActivity()
                                .isDestroyed
                        ) {
                            startEntranceTransition()
                        }
                    }
                }, 500
            )
        }
        pageLoaded = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mediaQueryLink = null
        pageLoaded = false
        // Both links are null when the fragment has no arguments.
        bucketLink = arguments?.getString(KEY_BUCKET_LINK)
        unlockFormLink = arguments?.getString(KEY_UNLOCK_FORM_LINK)
        // With an unlock link, the media root is not requested until the PIN submission returns
        // 200.
        if (unlockFormLink == null) {
            LoaderManager.getInstance(this).initLoader(LOADER_HBX_MEDIA_ROOT, null, this)
        } else {
            LoaderManager.getInstance(this).initLoader(LOADER_UNLOCK_FORM, null, this)
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): HalLoader {
        return when (id) {
            // Fetches the service URL, then follows the link named "xrtv:" plus the hal_media
            // string. The result is the media root that onLoadFinished reads.
            LOADER_HBX_MEDIA_ROOT -> {
                val builder = HalRequest.builder()
                    .path(HttpClientHelper.getServiceUrl(requireContext()))
                    .transform(Transform.TRANSFORM_NOOP)
                    .then(
                        HalRequest.thenOpenLinkByName(
                            "xrtv:" + getString(R.string.hal_media)
                        )
                    )
                builder.build().toLoader(activity)
            }
            LOADER_UNLOCK_FORM -> {
                val builder1 = HalRequest.builder()
                    .method(HalRequest.Method.GET)
                    .path(unlockFormLink)
                    .transform(GenericTransformFactory(requireActivity())
                        .getTransformForClass(AuthIntentForm::class.java)
                    )
                builder1.build().toLoader(activity)
            }
            // The body is taken from authForm when the loader is created, so lockCode must be set
            // before this id is started.
            LOADER_UNLOCK_FORM_SUBMIT -> {
                val builder2 = HalRequest.builder()
                    .method(HalRequest.Method.POST)
                    .body(authForm)
                    .transform(Transform.TRANSFORM_NOOP)
                builder2.build().toLoader(activity)
            }
            else -> throw IllegalArgumentException("No loader with id $id specified.")
        }
    }

    override fun onDestroy() {
        // Only a fragment that went through the unlock flow clears the elevated tokens held by
        // HalReader.
        if (unlockFormLink != null) {
            HalReader.clearElevatedAuthTokens()
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLoadFinished(loader: Loader<HalResponse>, data: HalResponse?) {
        val loaderId = loader.id
        when {
            // A null response or an empty body leaves the fragment with no dialog and no grid.
            loaderId == LOADER_UNLOCK_FORM -> {
                if (data == null) {
                    return
                }
                val o = data.body
                if (!o.isPresent) {
                    return
                }
                authForm = data.body.get() as AuthIntentForm
                // Posting defers the dialog's fragment transaction until this loader callback has
                // returned.
                handler.post(DelayedAction(1, this))
            }
            loaderId == LOADER_UNLOCK_FORM_SUBMIT -> {
                if (data != null) {
                    // Only 200 counts as an accepted code. Any other code shows an error and
                    // closes the activity. A null response does nothing.
                    if (data.responseCode == 200) {
                        LoaderManager.getInstance(this)
                            .initLoader(LOADER_HBX_MEDIA_ROOT, null, this)
                    } else {
                        Toast.makeText(activity, StringService.getText(
                                activity, R.string.error_wrong_lock_code
                            ), Toast.LENGTH_SHORT).show()

                        requireActivity().finish()
                        return
                    }
                }
            }
            loaderId == LOADER_HBX_MEDIA_ROOT -> {
                if (data != null) {
                    val o = data.body
                    if (o.isPresent) {
                        val mediaRootNode = data.body.get() as ReadableRepresentation
                        // The query form is located by its rel, taken from the xrtv_query_form
                        // string resource.
                        mediaQueryLink =
                            mediaRootNode.getLinkByRel(requireContext().getString(R.string.xrtv_query_form))

                        // Launch query fragment
                        if (queryFragment != null) {
                            // Removes the previous query fragment so that a reload does not leave
                            // two attached.
                            queryFragment!!.removeFrom(this)
                        }
                        if (mediaQueryLink != null) {
                            queryFragment = PaginatedQueryFragment()
                                .setDelegate(this)
                                .addTo(this)
                            // The grid shows the query fragment's adapter, and load() starts
                            // fetching pages into it.
                            adapter = queryFragment!!.adapter
                            if (queryFragment != null) {
                                queryFragment!!.load()
                                return
                            }
                        }
                        // When the root has no query link, the method returns without scheduling a
                        // transition.
                        return
                    }
                }

                // No media root: still run the entrance transition after a short delay
                handler.postDelayed(DelayedAction(0, this), 500)
            }
        }
    }

    override fun onLoaderReset(loader: Loader<HalResponse>) {}

    override fun onPause() {
        // The query fragment is removed only when the activity is gone or finishing, so an
        // ordinary pause keeps it.
        if (queryFragment != null && (activity == null || requireActivity()
                .isFinishing)
        ) {
            queryFragment!!.removeFrom(this)
        }
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Code 1 matches the target request code set on the PIN dialog.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the dialog's result carries the PIN under "pin". authForm was set
                // when the unlock form loaded, before the dialog was shown.
                val pinToken = data!!.getStringExtra("pin")
                authForm!!.lockCode = pinToken
                LoaderManager.getInstance(this).initLoader(LOADER_UNLOCK_FORM_SUBMIT, null, this)

            } else {
                // Cancelling the dialog or any other non-OK result closes the whole activity.
                requireActivity().finish()
            }
        }
    }

    companion object {
        val TAG = PaginatedGridFragment::class.java.simpleName
        /**
         * These ids are shared by onCreateLoader and onLoadFinished to tell the three requests
         * apart.
         */
        const val LOADER_HBX_MEDIA_ROOT = 0
        const val LOADER_UNLOCK_FORM = 1
        const val LOADER_UNLOCK_FORM_SUBMIT = 2
        const val KEY_BUCKET_LINK = "bucketLink"
        const val KEY_UNLOCK_FORM_LINK = "unlockFormLink"
    }
}
