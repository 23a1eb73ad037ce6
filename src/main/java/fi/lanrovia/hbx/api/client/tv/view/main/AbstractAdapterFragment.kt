/*
 * Base for Leanback fragments that show one adapter: onCreate copies row settings from the
 * arguments Bundle, subclasses supply the ObjectAdapter and click routing, and onLoad reports
 * readiness to one listener. Subclasses must call super.onCreate before reading rowItems,
 * mediaQueryLink, filterContext or links, because only that call fills them. The
 * ChannelMediaHolder is fetched through Koin on first access.
 */
package fi.lanrovia.hbx.api.client.tv.view.main

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.leanback.widget.ObjectAdapter
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector
import fi.lanrovia.hbx.api.client.tv.model.FilterContext
import fi.lanrovia.hbx.api.client.tv.model.TVLink
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import org.koin.android.ext.android.inject

abstract class AbstractAdapterFragment : Fragment() {

    companion object {
        /**
         * Keys of the arguments Bundle that onCreate reads.
         */
        const val KEY_ROW_ITEMS = "rowItems"
        const val KEY_MEDIA_QUERY_LINK = "mediaQueryLink"
        const val KEY_FILTER_CONTEXT = "filterContext"
        const val KEY_LINKS = "links"
    }

    /**
     * Koin's inject returns a Lazy, so the holder is looked up only on the first read of
     * channelMediaHolder.
     */
    private val channelMediaLazy: Lazy<ChannelMediaHolder> = inject()
    val channelMediaHolder get() = channelMediaLazy.value

    /**
     * Stays 0 with no arguments; it becomes -1 when arguments exist but lack KEY_ROW_ITEMS.
     */
    var rowItems = 0
        private set
    var mediaQueryLink: String? = null
        private set
    var filterContext: FilterContext? = null
    /**
     * Starts as an empty list, and onCreate only swaps in another list, so it is non-null after
     * onCreate.
     */
    var links: MutableList<TVLink?>? = ArrayList()
        private set

    interface OnLoadListener {
        fun onLoad(f: AbstractAdapterFragment)
    }

    /**
     * Holds one listener; a new call replaces the old one, and null clears it.
     */
    private var onLoadListener: OnLoadListener? = null

    fun setOnLoadListener(listener: OnLoadListener?) {
        onLoadListener = listener
    }

    abstract val adapter: ObjectAdapter

    abstract val clickListenerSelector: ClickListenerSelector

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            rowItems = it.getInt(
                KEY_ROW_ITEMS,
                -1
            )
            mediaQueryLink = it.getString(KEY_MEDIA_QUERY_LINK)
            // The safe cast gives null for a missing or foreign value instead of throwing.
            filterContext = it.getSerializable(KEY_FILTER_CONTEXT) as? FilterContext
            links = it.getParcelableArrayList(KEY_LINKS) ?: ArrayList()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Subclasses call this when their adapter has content; it does nothing without a listener.
     */
    fun onLoad() {
        onLoadListener?.onLoad(this)
    }
}
