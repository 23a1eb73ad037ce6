/*
 * Hosts a single details fragment, picked by the MODE intent extra, with VOD as the default when
 * the extra is missing. The companion constants are the extra keys shared with the fragments. The
 * fragment is added only on a fresh start, so after recreation the fragment manager keeps the one
 * it restored.
 */
package fi.lanrovia.hbx.api.client.tv.view.details

import android.os.Bundle
import com.google.common.base.Optional
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.ui.tv.TVDataAccessActivity

class DetailsActivity : TVDataAccessActivity() {

    companion object {

        /**
         * Key for the media href string that the fragments read from the intent.
         */
        const val MEDIA_ITEM = "mediaItem"
        const val SHARED_ELEMENT_NAME = "hero"
        const val MODE = "mode"

    }

    override fun initData() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val options = Optional.fromNullable(intent.extras)

        var mode: DetailsActivity.Mode = DetailsActivity.Mode.VOD

        if (options.isPresent) {
            // The extra must be a Mode value (an enum is Serializable), and anything else leaves
            // the mode as VOD.
            val modeExtra = options.get()[DetailsActivity.MODE]
            if (modeExtra is DetailsActivity.Mode) {
                mode = modeExtra
            }
        }

        var fragment: AbstractDetailsFragment
        when (mode) {
            DetailsActivity.Mode.VOD -> {
                fragment = VodDetailsFragment()
            }
            DetailsActivity.Mode.RECORDING -> {
                fragment = RecordingDetailsFragment()
            }
            DetailsActivity.Mode.PROGRAM -> {
                fragment = ProgramDetailsFragment()
            }
        }


        setContentView(R.layout.activity_details)
        // On recreation the restored fragment is already attached, so the instance built above
        // goes unused rather than being added a second time.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.details_container, fragment).commit()
        }
    }

    enum class Mode {
        VOD, RECORDING, PROGRAM
    }

}
