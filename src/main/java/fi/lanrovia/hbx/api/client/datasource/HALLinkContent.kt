/*
 * Exposes the links of a HAL representation under one relation as list adapter data, in the order
 * getLinksByRel returns them. Each link's position serves as its id. The same links are also
 * indexed by name, and registered data-set observers are kept in a set. Every row reports itself
 * disabled.
 */
package fi.lanrovia.hbx.api.client.datasource

import android.database.DataSetObserver
import android.view.View
import android.view.ViewGroup
import android.widget.ListAdapter
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

/**
 * Uses only the links as the content.
 */
class HALLinkContent(rr: ReadableRepresentation, listContent: String?) : ListAdapter {
    /**
     * Filled once at construction by copying, so later changes to the representation are not
     * reflected here.
     */
    var items: MutableList<Link>
    var itemMap: MutableMap<String, Link>

    private val dataSetObservers = HashSet<DataSetObserver>()

    init {
        items = ArrayList()
        itemMap = HashMap()

        for (l in rr.getLinksByRel(listContent)) {
            this.items.add(l)
            // Links sharing a name overwrite earlier ones in the map, while items keeps every one
            // of them.
            itemMap[l.name] = l
        }

    }

    override fun areAllItemsEnabled(): Boolean {
        return false
    }

    override fun getCount(): Int {
        return this.items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getView(position: Int, convertView: View, parent: ViewGroup): View? {
        return null
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    /**
     * Ids are positions, so an id stays tied to a link only while items is not reordered.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    override fun isEmpty(): Boolean {
        return this.items.size == 0
    }

    override fun isEnabled(position: Int): Boolean {
        return false
    }

    override fun registerDataSetObserver(observer: DataSetObserver) {
        // Stored in a set, so registering the same observer twice keeps it once.
        this.dataSetObservers.add(observer)

    }

    override fun unregisterDataSetObserver(observer: DataSetObserver) {
        this.dataSetObservers.remove(observer)
    }
}
