/*
 * Hosts a ProgramsFragment and passes the filter context and title from its own launching intent
 * to it as fragment arguments under the same keys.
 */
package fi.lanrovia.hbx.api.client.tv.view.programs

import android.os.Bundle

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.ui.tv.TVDataAccessActivity

class ProgramsActivity : TVDataAccessActivity() {
    override public fun initData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_programs)

        val fragment = ProgramsFragment()

        val bundle = Bundle()
        bundle.putSerializable(KEY_FILTER_CONTEXT, intent.getSerializableExtra(KEY_FILTER_CONTEXT))
        bundle.putString(KEY_TITLE, intent.getStringExtra(KEY_TITLE))
        fragment.arguments = bundle

        // On recreation the fragment manager restores the earlier fragment, so adding only on
        // first creation avoids a second copy in the container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.programs_fragment_container, fragment).commit()
        }
    }

    companion object {
        const val KEY_FILTER_CONTEXT = "filterContext"
        const val KEY_TITLE = "title"
    }
}
