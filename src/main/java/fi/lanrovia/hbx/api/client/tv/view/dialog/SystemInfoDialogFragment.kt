/*
 * Dialog that shows app and account details. The app version name and code come from the package
 * manager, and the server URL comes from HttpClientHelper; all of these are set as soon as the
 * view is created. Loader 0 then fetches the service root and follows a named link, and its result
 * fills in the username, full name and email. The views must be bound before the loader starts,
 * because onLoadFinished writes into them. The loader is destroyed together with the view.
 */
package fi.lanrovia.hbx.api.client.tv.view.dialog

import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.loader.HalLoader
import fi.lanrovia.hbx.api.hal.loader.HalRequest
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.transform.Transform

class SystemInfoDialogFragment : DialogFragment(), LoaderManager.LoaderCallbacks<HalResponse> {

    companion object {
        private val TAG = SystemInfoDialogFragment::class.java.simpleName
    }

    private lateinit var systemReleaseView: TextView

    private lateinit var systemVersionView: TextView

    private lateinit var systemServerView: TextView

    private lateinit var systemAccountUsernameView: TextView

    private lateinit var systemAccountFullNameView: TextView

    private lateinit var systemAccountEmailView: TextView

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_system_info_dialog, container, false)
        systemReleaseView = view.findViewById(R.id.system_release)
        systemVersionView = view.findViewById(R.id.system_version)
        systemServerView = view.findViewById(R.id.system_server)

        systemAccountUsernameView = view.findViewById(R.id.system_account_username)
        systemAccountFullNameView = view.findViewById(R.id.system_account_full_name)
        systemAccountEmailView = view.findViewById(R.id.system_account_email)

        // If the package cannot be found, the failure is logged and the release and version fields
        // keep their layout text.
        val info = try {
            activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            Log.w(TAG, "Could not find package ${activity!!.packageName}", e)
            null
        }
        info?.let {
            systemReleaseView.text = it.versionName
            systemVersionView.text = it.versionCode.toString()
        }

        systemServerView.text = HttpClientHelper.getServiceUrl(requireContext())

        // Started after every view is bound, so a cached result delivered at once can be shown
        // safely.
        LoaderManager.getInstance(this).initLoader(0, null, this)
        return view
    }

    override fun onDestroyView() {
        // Destroying the loader before the view goes away stops a late response from touching
        // views that no longer exist.
        LoaderManager.getInstance(this).destroyLoader(0)
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A window feature has to be requested before content is added, so it is set right after
        // super creates the dialog and before it is shown.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE);
        return dialog
    }

    override fun onCreateLoader(id: Int, args: Bundle?): HalLoader {
        return when (id) {
            0 -> {
                // GETs the service root with no transform, then follows the link named "xrtv:"
                // plus the hal_me string. The response is the representation reached through that
                // link.
                val halRequest = HalRequest.builder()
                        .method(HalRequest.Method.GET)
                        .path(HttpClientHelper.getServiceUrl(activity!!))
                        .transform(Transform.TRANSFORM_NOOP)
                        .then(HalRequest.thenOpenLinkByName(
                                "xrtv:" + getString(R.string.hal_me)
                        ))
                        .build()

                halRequest.toLoader(activity)
            }
            else -> HalRequest.builder().build().toLoader(Activity())
        }
    }

    override fun onLoaderReset(loader: Loader<HalResponse>) {
        // NOOP
    }

    override fun onLoadFinished(loader: Loader<HalResponse>, data: HalResponse?) {
        // A null response is logged and the account fields are left unchanged.
        data ?: run {
            Log.w(TAG, "Response was null")
            return
        }
        if (loader.id == 0) {
            // An empty body leaves the account fields as they are.
            if (!data.body.isPresent) return
            val representation = data.body.get() as ReadableRepresentation
            // Stops if the fragment has been detached, so the views are not written after that
            // point.
            if (isDetached) return
            with(representation.properties) {
                // A missing property is shown as an empty string. Each value present is cast to
                // String.
                systemAccountUsernameView.text = (get("username") ?: "") as String
                systemAccountFullNameView.text = (get("name") ?: "") as String
                systemAccountEmailView.text = (get("email") ?: "") as String
            }
        }
    }
}
