/*
 * Feeds a fragment pager with one detail page per media item and chooses a program or on-demand
 * detail fragment by the item's type. setInitialObject first leaves the list holding only the
 * initial media. setMediaItems then replaces the whole list and returns the index where the
 * initial media now sits. Because getItemPosition reports every page as gone, each data-set change
 * rebuilds all fragments.
 */
package fi.lanrovia.hbx.api.hal.data.adapters

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.details.ProgramMediaDetailFragment
import fi.lanrovia.hbx.api.client.ui.details.VodMediaDetailFragment
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia

class MediaCollectionPagerAdapter (fm: FragmentManager,
                                   val context: Context,
                                   initialObject: Media?,
                                   val imageFetcher: ImageFetcher,
                                   val backdropImageFetcher: ImageFetcher):
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    var currentPosition : Int = 0
    var initialMedia : Media? = initialObject
    private var items : List<Media> = mutableListOf()

    /**
     * Whether the list was empty or not, it ends up holding only the initial media, and the
     * position is reset to that single page.
     */
    fun setInitialObject(initialObject: Media, totalCount:Int) {

        initialMedia = initialObject
        items = if (items.isEmpty()) items + initialMedia!! else listOf(initialMedia!!)
        currentPosition = 0

    }

    //  Overrides

    override fun getCount(): Int {

        return items.size

    }

    /**
     * Any item that is neither ProgramMedia nor VodMedia throws IllegalStateException, so the list
     * must hold only those two types.
     */
    override fun getItem(position: Int): Fragment {

        return when (val obj = items[position]) {

            is ProgramMedia -> ProgramMediaDetailFragment().apply { setImageFetcher(obj, imageFetcher, backdropImageFetcher) }
            is VodMedia     -> VodMediaDetailFragment().apply { setImageFetcher(obj, imageFetcher, backdropImageFetcher) }

            else -> throw IllegalStateException()

        }

    }

    /**
     * Positions at or past the end give null instead of throwing.
     */
    fun getItemMedia(position: Int): Media? {

        return if (items.size > position) items[position] else null

    }

    override fun getItemPosition(item: Any): Int {

        //  pages are always recreated
        if (-1 == items.indexOf(item)) return POSITION_NONE
        return POSITION_NONE

    }

    //  Media
    fun setMediaItems(mediaItems: List<ReadableRepresentation>): Int {

        var expandedList: MutableList<Media> = mutableListOf()
        var expandedPosition = 0
        val initialHRef = initialMedia?.resourceLink?.href ?: ""

        for (item in mediaItems) {

            //  use the top hit when there is one
            val currentItem: ReadableRepresentation =
                    if (item.getResourcesByRel(context.getString(R.string.xrtv_top_hit)).size > 0)
                        item.getResourcesByRel(context.getString(R.string.xrtv_top_hit))[0]
                    else
                        item

            // The match uses the top hit's link, but the object stored below is built from the
            // outer item. If nothing matches, currentPosition keeps its earlier value. Example: if
            // the initial href equals the third item's top-hit href, this returns 2.
            if (initialHRef == currentItem.resourceLink.href) {

                //  currentPosition
                currentPosition = expandedPosition

            }

            expandedList.add(expandedPosition, HalObjectInstantiator.getObjectFromReadableRepresentation(item) as Media)
            expandedPosition++

        }

        items = expandedList.toList()

        return currentPosition 

    }

    /**
     * Only the current page is resumed under BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT. This call also
     * tells an on-demand page that it is current, and it can repeat for the same page.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {

        super.setPrimaryItem(container, position, obj)

        //  VodMediaDetailFragment playback
        (obj as? VodMediaDetailFragment)?.setIsCurrentFragment()

    }

}
