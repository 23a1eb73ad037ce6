/*
 * Shows media categories as single-choice rows, starting with two built-in entries, "all" and
 * "purchased", taken from string resources, with "all" selected. Fetched categories are appended
 * after them from HalResources, readable representations or raw maps. A click on an unselected row
 * makes it the only member of selectedCategories and rebinds every row so the highlight follows. A
 * click on the row that is already selected does nothing.
 */
package fi.lanrovia.hbx.api.hal.data.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaItemViewHolder
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.MediaCategory

class GenreRVAdapter(
    context: Context
) : RRRecyclerViewAdapter(context), View.OnClickListener {


    private val allCategory: MediaCategory
    private val purchasedCategory: MediaCategory
    private val items: MutableList<Any?>
    /**
     * Starts holding allCategory, and after any click that changes the selection it holds at most
     * one category.
     */
    private val selectedCategories: MutableSet<MediaCategory?>

    init {
        allCategory = MediaCategory(StringService.getText(context, R.string.general_all))
        purchasedCategory = MediaCategory(StringService.getText(context, R.string.general_purchased))
        items = ArrayList()
        selectedCategories = HashSet()
        // The two built-in categories take positions 0 and 1, ahead of anything appended later.
        items.add(allCategory)
        items.add(purchasedCategory)
        selectedCategories.add(allCategory)
    }

    override fun add(halResources: List<HalResource>?) {
        if (halResources != null) {
            for (aResource in halResources) {
                // Appends without notifying, and any resource that is not a MediaCategory throws
                // ClassCastException.
                items.add(aResource as MediaCategory)
            }
        }
    }

    fun addFromList(mediaCategories: List<Any?>?) {
        if (mediaCategories != null) {
            for (category in mediaCategories) {
                // Each entry is cast to a string-keyed map, which the MediaCategory constructor
                // reads.
                items.add(MediaCategory(category as Map<String, Any?>))
            }
        }
    }

    override fun addFromReadableRepresentation(readableRepresentations: MutableList<ReadableRepresentation>) {
        readableRepresentations.forEach {
            items.add(HalObjectInstantiator.getObjectFromReadableRepresentation(it) as MediaCategory?)
        }
    }

    fun getCount(): Int {
        return items.size
    }

    fun getItem(position: Int): MediaCategory {
        // Positions past the end fall back to the first entry, allCategory; with five items,
        // position 7 returns items[0].
        return if (position >= items.size) items[0] as MediaCategory else items[position] as MediaCategory
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        // Ids are derived from each category's hashCode.
        return (items[position] as MediaCategory).hashCode().toLong()
    }

    val purchasedMediaCategory: MediaCategory
        get() = purchasedCategory

    override fun onBindViewHolder(holder: MediaItemViewHolder<HalResource>, position: Int) {
        onBindViewHolder(holder as ViewHolder, position)
    }

    fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.mediaItem = items[position] as HalResource?
        val view: View = holder.itemView
        val mediaCategory = holder.mediaItem as MediaCategory?
        view.isSelected = if (mediaCategory != null) selectedCategories.contains(mediaCategory) else false
        holder.tvTitle.text = (holder.mediaItem as MediaCategory?)?.title
    }

    override fun onClick(v: View) {
        val vh = v.tag as ViewHolder
        if (!selectedCategories.contains(vh.mediaItem as MediaCategory?)) {
            v.isSelected = true
            selectedCategories.clear()
            // The rebind happens on a later layout pass, after the new category is added below, so
            // every row is redrawn against the updated set.
            notifyDataSetChanged()
            val mediaCategory = vh.mediaItem as MediaCategory?
            if (mediaCategory != null) {
                selectedCategories.add(mediaCategory)
            }
            // The base click handling runs only when the selection changed.
            super.onClick(v)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val v = mInflater.inflate(viewType, parent, false)
        val vh = ViewHolder(v)
        v.setOnClickListener(this)
        v.tag = vh
        return vh
    }

    class ViewHolder(v: View) : MediaItemViewHolder<HalResource>(v) {
        var tvTitle: TextView

        init {
            tvTitle = v.findViewById<View>(R.id.text) as TextView
        }
    }
}
