/*
 * Hosts a category screen. It reads a `Mode` from the intent extras and forwards the title extra
 * as a fragment argument. It adds the matching fragment only on first creation, because after
 * recreation the fragment manager restores the existing one.
 */
package fi.lanrovia.hbx.api.client.tv.view.category

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.common.base.Optional
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.ui.tv.TVDataAccessActivity

/**
 * Category activity.
 */
class CategoryActivity : TVDataAccessActivity() {
    enum class Mode {
        CHANNEL
    }

    /**
     * Left empty; the child fragment reads its own data.
     */
    override fun initData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)
        val extras = Optional.fromNullable(
            intent.extras
        )
        // The mode extra counts only if it is a `Mode` value; a missing extra or any other type
        // falls back to `CHANNEL`.
        val mode = if (extras.isPresent && extras.get()[KEY_MODE] is Mode) extras.get()[KEY_MODE] as Mode else Mode.CHANNEL
        val bundle = Bundle()
        when (mode) {
            Mode.CHANNEL -> bundle.putString(KEY_TITLE, intent.getStringExtra(KEY_TITLE))
        }
        var childFragment: Fragment? = null
        when (mode) {
            Mode.CHANNEL -> childFragment = ChannelCategoryFragment()
        }
        // Skipping this when state is restored prevents a second copy of the fragment from being
        // stacked in the container.
        if (childFragment != null && savedInstanceState == null) {
            childFragment.setArguments(bundle)
            supportFragmentManager.beginTransaction().add(R.id.category_fragment_container, childFragment).commit()
        }
    }

    companion object {
        const val KEY_MODE = "mode"
        /**
         * Same string as `ChannelCategoryFragment.KEY_TITLE`, which reads this argument back.
         */
        const val KEY_TITLE = "title"
    }
}
