package fi.lanrovia.hbx.api.client.tv.view.step

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.data.StringService

/**
 * Asks one question as a guided step. LOGOUT confirms signing out and returns RESULT_OK; OPTIONS
 * lists the "options" of the "arguments" bundle under its "title" and "description" and returns
 * the chosen index as "selected-option". Leaving with back returns RESULT_CANCELED.
 */
class GuidedStepActivity : FragmentActivity() {

    enum class Action {
        LOGOUT, OPTIONS
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            GuidedStepSupportFragment.addAsRoot(this, StepFragment(), android.R.id.content)
        }
    }

    class StepFragment : GuidedStepSupportFragment() {

        private val action: Action
            get() = requireActivity().intent.getSerializableExtra(KEY_ACTION) as? Action ?: Action.OPTIONS

        private val stepArguments: Bundle
            get() = requireActivity().intent.getBundleExtra(KEY_ARGUMENTS) ?: Bundle()

        override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
            return when (action) {
                Action.LOGOUT -> GuidanceStylist.Guidance(
                        StringService.getText(activity, R.string.login_logout),
                        StringService.getText(activity, R.string.login_sub_logout), null, null)
                Action.OPTIONS -> GuidanceStylist.Guidance(
                        stepArguments.getString(KEY_TITLE), stepArguments.getString(KEY_DESCRIPTION), null, null)
            }
        }

        override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
            val titles = when (action) {
                Action.LOGOUT -> arrayOf(StringService.getText(activity, R.string.login_logout),
                        StringService.getText(activity, R.string.general_cancel))
                Action.OPTIONS -> stepArguments.getStringArray(KEY_OPTIONS) ?: emptyArray()
            }
            titles.forEachIndexed { index, title ->
                actions.add(GuidedAction.Builder(requireContext()).id(index.toLong()).title(title).build())
            }
        }

        override fun onGuidedActionClicked(guidedAction: GuidedAction) {
            val activity = requireActivity()
            when (action) {
                Action.LOGOUT -> activity.setResult(
                        if (guidedAction.id == 0L) Activity.RESULT_OK else Activity.RESULT_CANCELED)
                Action.OPTIONS -> activity.setResult(Activity.RESULT_OK,
                        Intent().putExtra(KEY_SELECTED_OPTION, guidedAction.id.toInt()))
            }
            activity.finish()
        }
    }

    companion object {
        const val KEY_ACTION = "action"
        const val KEY_ARGUMENTS = "arguments"
        const val KEY_TITLE = "title"
        const val KEY_DESCRIPTION = "description"
        const val KEY_OPTIONS = "options"
        const val KEY_SELECTED_OPTION = "selected-option"
    }
}
