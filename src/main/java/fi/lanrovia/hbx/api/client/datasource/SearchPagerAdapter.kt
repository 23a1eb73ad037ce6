/*
 * Builds the fixed set of search result pages for one search string: an optional movies grid, a
 * recordings list and a programs list. Each page is stored as a pair of a title string resource id
 * and its fragment. All fragments and their filters are created once in the init block. The pager
 * callbacks then only read that list by position.
 */
package fi.lanrovia.hbx.api.client.datasource

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.theoryinpractise.halbuilder.api.Link
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.RecordingsListFragment
import fi.lanrovia.hbx.api.client.ui.vod.MediaGridFragment
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.filter.ChannelTypeTerm
import fi.lanrovia.hbx.api.hal.data.filter.GroupingTerm
import fi.lanrovia.hbx.api.hal.data.filter.IntervalTerm
import fi.lanrovia.hbx.api.hal.data.filter.Logic
import fi.lanrovia.hbx.api.hal.data.filter.MediaCategoryLevelTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import fi.lanrovia.hbx.api.hal.data.filter.SearchTerm
import fi.lanrovia.hbx.api.hal.datastructures.ProgramCallbacksHandler
import org.joda.time.DateTime
import java.util.LinkedList

class SearchPagerAdapter(
    fm: FragmentManager,
    private val mContext: Context,
    mQueryUrl: String,
    mSearchString: String,
    mProgramCallbackHandler: ProgramCallbacksHandler.ProgramCallbacks,
    mMediaGridCallbackHandler: MediaGridFragment.Callbacks) : FragmentStatePagerAdapter(fm) {
    /**
     * Order of insertion is the page order; the first value of each pair is the title resource id
     * that getPageTitle resolves.
     */
    private val fragments = LinkedList<Pair<Int, Fragment>>()
    private val searchString: String
    private val queryUrl: String

    init {
        this.queryUrl = mQueryUrl
        this.searchString = mSearchString
        // The movies page exists only when this bool resource is true, so the pager holds either
        // two or three pages and the recordings page is at index 1 or 0 accordingly.
        if (mContext.resources.getBoolean(R.bool.enable_vod_search)) {
            // Only this filter gets a query link, pointing at the constructor's queryUrl, and the
            // search term is added with Logic.MUST.
            val vodSearchFilter = MediaQueryFilter()
                    .setQueryLink(Link(null, null, queryUrl))
                    .addTerm(MediaProfileTerm.VIDEO_ON_DEMAND)
                    .addTerm(SearchTerm.of(searchString), Logic.MUST).setView(MediaQueryFilter.MediaView.PARTIAL)
            fragments.add(Pair(R.string.general_movies,
                            MediaGridFragment.newInstance(R.layout.fragment_movie_search_grid, queryUrl,
                                    vodSearchFilter, MediaCategoryLevelTerm.GENERAL.getTerm())))
        }

        // Recordings are grouped by title, ordered latest first and limited to TV channels; the
        // list fragment is given the media query URL from HttpClientHelper, not queryUrl.
        val recordingSearchFilter = MediaQueryFilter()
                .addTerm(MediaProfileTerm.RECORDING)
                .addTerm(SearchTerm.of(searchString)).addTerm(GroupingTerm.TITLE)
                .addTerm(OrderTerm.LATEST).addTerm(ChannelTypeTerm.TV).setView(MediaQueryFilter.MediaView.PARTIAL)
        fragments.add(Pair(R.string.general_recordings,
                        RecordingsListFragment.newInstance(HttpClientHelper.getMediaQueryUrl(mContext),
                                recordingSearchFilter, false, R.layout.recordings_fragment_list, true, false)))


        // Programs are ordered oldest first within an interval from the start of today to the same
        // time 30 days later. For example, a search made in the afternoon still covers programs
        // from midnight of that day until midnight thirty days on.
        val programSearchFilter = MediaQueryFilter()
                .addTerm(MediaProfileTerm.PROGRAM).addTerm(GroupingTerm.TITLE)
                .addTerm(OrderTerm.OLDEST).addTerm(SearchTerm.of(searchString))
                .addTerm(ChannelTypeTerm.TV)
                .addTerm(
                        IntervalTerm.of(DateTime.now().withTimeAtStartOfDay(),
                                DateTime.now().withTimeAtStartOfDay().plusDays(30)))
                .setView(MediaQueryFilter.MediaView.PARTIAL)
        fragments.add(Pair(R.string.general_programs,
                RecordingsListFragment.newInstance(HttpClientHelper.getMediaQueryUrl(mContext),
                        programSearchFilter, false, R.layout.recordings_fragment_list, true, false)))
        Log.i(TAG, "setupFragments: " + searchString)
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position].second
    }

    /**
     * A fragment found in the list yields the first value of its pair, the title resource id; any
     * other object falls back to the base class result.
     */
    override fun getItemPosition(obj: Any): Int {
        for (pair in fragments) {
            if (pair.second == obj) {
                return pair.first
            }
        }
        return super.getItemPosition(obj)
    }

    override fun getPageTitle(position: Int): CharSequence {
        return StringService.getText(mContext, fragments[position].first)
    }

    /**
     * The container is tagged with the requested position before the base class creates or
     * restores the fragment.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.tag = position
        val item = super.instantiateItem(container, position)
        return item
    }

    companion object {
        private val TAG = SearchPagerAdapter::class.java.simpleName
    }
}
