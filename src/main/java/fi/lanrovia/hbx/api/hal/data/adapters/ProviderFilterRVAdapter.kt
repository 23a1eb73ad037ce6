/*
 * Lists media providers as logo tiles that act as a filter, and reports the selected providers to
 * a listener after each tap. Providers come in through add, addFromListOfRR or
 * addFromReadableRepresentation. A starting selection can be set with setSelectedMediaProvider.
 * Each bind marks a tile as selected when its provider is in the selection set, and onClick
 * changes that set.
 */
package fi.lanrovia.hbx.api.hal.data.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaItemViewHolder
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.MediaProvider

class ProviderFilterRVAdapter(context: Context?) : RRRecyclerViewAdapter(context), View.OnClickListener {

    interface OnProviderSelectionListener {
        fun onUpdateProviderSelection(mediaProviders: Collection<HalResource>)
    }

    private val providers: MutableList<MediaProvider> = mutableListOf()
    private var selectionListener: OnProviderSelectionListener? = null

    private val selectedProviders: MutableSet<HalResource> =  HashSet()


    /**
     * Each entry is cast to MediaProvider, so a null or any other type throws.
     */
    override fun add(halResources: List<HalResource?>) {

        for (halResource in halResources)
            this.providers.add(halResource as MediaProvider)

    }

    /**
     * A null list is ignored, but a null entry throws.
     */
    fun addFromListOfRR(mediaProviders: List<ReadableRepresentation?>?) {

        if (mediaProviders != null)
            for (readableRepresentation in mediaProviders)
                providers.add(MediaProvider(readableRepresentation!!))

    }

    override fun addFromReadableRepresentation(readableRepresentations: MutableList<ReadableRepresentation>) {

        for (readableRepresentation in readableRepresentations)
            providers.add(HalObjectInstantiator.getObjectFromReadableRepresentation(readableRepresentation) as MediaProvider)

    }

    fun getItem(position: Int) = providers[position]

    override fun getItemCount() = providers.size

    /**
     * Ids are plain positions, so they change when providers are inserted ahead of a row.
     */
    override fun getItemId(position: Int) = position.toLong()

    /**
     * Every row has the same view type, and onCreateViewHolder maps it back to a layout.
     */
    override fun getItemViewType(position: Int): Int {

        return mMediaLayoutSelector.getType(MediaProvider::class.java)

    }

    //  Term

    fun getProviderByTerm(term: String?): MediaProvider? {

        // Returns the first provider whose term compares equal to term. A null term throws, and no
        // match gives null.
        for (provider in providers) {

            val providerTerm = provider.datalistTerm

            if (providerTerm.compareTo(term!!) == 0)
                return provider

        }

        return null

    }

    //  RecyclerView.Adapter

    override fun onBindViewHolder(holder:  MediaItemViewHolder<HalResource>, position: Int) {
        onBindViewHolder(holder as ViewHolder, position)
    }
    fun onBindViewHolder(holder:  ViewHolder, position: Int) {

        // The selected state comes from membership in the set, so it depends on how the providers
        // define equality.
        val mediaProvider = providers[position]
        holder.mediaItem = mediaProvider

        //  Image view

        mImageFetcher?.loadImage(mediaProvider.logoUri, holder.ivProviderImage, false)

        //  Selection state

        holder.itemView.isSelected = selectedProviders.contains(holder.mediaItem!!)

    }

    class ViewHolder(v: View): MediaItemViewHolder<HalResource>(v) {
        var ivProviderImage: ImageView = v.findViewById<View>(R.id.provider_image) as ImageView

    }

    /**
     * Tapping the selected provider deselects it and leaves the set empty. Tapping any other
     * provider clears the set and asks for a rebind so the old tile loses its selected state, then
     * selects this one. The listener gets the live set itself. It must be set before any tap, or
     * the call throws.
     */
    override fun onClick(v: View) {

        val holder = v.tag as ViewHolder

        if (selectedProviders.contains(holder.mediaItem)) {

            selectedProviders.remove(holder.mediaItem)
            v.isSelected = false

        } else {

            selectedProviders.clear()
            notifyDataSetChanged()
            v.isSelected = true
            selectedProviders.add(holder.mediaItem!!)

        }

        selectionListener!!.onUpdateProviderSelection(selectedProviders)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        //  Media layout
        val layout = mMediaLayoutSelector.getLayout(viewType)
        val view = mInflater.inflate(layout, parent, false)
        val viewHolder = ViewHolder(view)

        view.setOnClickListener(this)
        view.tag = viewHolder
        return viewHolder

    }


    fun setProviderAdapterListener(mProviderAdapterListener: OnProviderSelectionListener?) {
        selectionListener = mProviderAdapterListener
    }


    /**
     * Adds to the current selection without clearing it or notifying, so the set can hold several
     * providers. The change shows at the next bind.
     */
    fun setSelectedMediaProvider(selectedMediaProviders: Collection<MediaProvider>) {
        selectedProviders.addAll(selectedMediaProviders)
    }



}
