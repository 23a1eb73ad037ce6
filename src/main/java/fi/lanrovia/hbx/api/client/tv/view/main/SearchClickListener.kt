package fi.lanrovia.hbx.api.client.tv.view.main

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.leanback.app.BrandedSupportFragment
import fi.lanrovia.hbx.api.client.tv.model.FilterContext
import fi.lanrovia.hbx.api.client.tv.view.search.SearchActivity
import java.util.ArrayList

/**
 * Opens the TV search over the given content types, titled like the fragment it was clicked in.
 */
class SearchClickListener(private val fragment: Fragment, private val contexts: List<FilterContext>) : View.OnClickListener {

    override fun onClick(v: View?) {
        val intent = Intent(fragment.activity, SearchActivity::class.java)
        intent.putExtra(SearchActivity.KEY_TITLE, (fragment as? BrandedSupportFragment)?.title?.toString())
        intent.putExtra(SearchActivity.KEY_CONTEXTS, ArrayList(contexts))
        fragment.startActivity(intent)
    }
}
