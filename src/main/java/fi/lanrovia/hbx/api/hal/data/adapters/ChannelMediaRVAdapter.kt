/*
 * Shows channels as selectable rows with a logo, or with the channel name when there is no logo,
 * and tracks one selected row. Data arrives either as HalResources, of which only ChannelMedia
 * entries are kept, or as readable representations turned into ChannelMedia; both replace the
 * whole list and notify. The view type doubles as a layout resource id, which both
 * onCreateViewHolder and the wide-logo choice in binding rely on. Clicks move the highlight by
 * refreshing just the old and new rows.
 */
package fi.lanrovia.hbx.api.hal.data.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaItemViewHolder
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.HalResource

class ChannelMediaRVAdapter(
    context: Context
) : RRRecyclerViewAdapter(context), View.OnClickListener {

    companion object {
        val TAG = ChannelMediaRVAdapter::class.java.simpleName
    }

    /**
     * Both add and addFromReadableRepresentation replace this list as a whole rather than
     * appending to it.
     */
    private var items : MutableList<ChannelMedia> = mutableListOf()

    /**
     * A value of -1 means no row is selected; binding marks a row selected when its position
     * equals this value.
     */
    private var selectedPosition = -1

    init {
        // Stable ids come from getItemId, which uses each item's hashCode, so an item's hash must
        // stay the same while it is listed.
        setHasStableIds(true)
    }

    override fun add(aHalResourcesList: List<HalResource>) {
        // Resources that are not ChannelMedia are dropped, so an input of three resources with one
        // ChannelMedia gives a one-row list.
        var aMediaList = aHalResourcesList.filterIsInstance<ChannelMedia>().toMutableList()

        val isValidInput = aMediaList.all { it is ChannelMedia }
        if (!isValidInput) {
            aMediaList = aMediaList.filterIsInstance<ChannelMedia>().toMutableList()
        }

        items = aMediaList

        notifyDataSetChanged()
    }

    override fun addFromReadableRepresentation(readableRepresentations: MutableList<ReadableRepresentation>) {
        items = readableRepresentations.map {
            // Each representation is cast to ChannelMedia, so one that maps to another type throws
            // ClassCastException.
            HalObjectInstantiator.getObjectFromReadableRepresentation(it) as ChannelMedia
        }.toMutableList()

        notifyDataSetChanged()
    }

    fun getItem(position: Int): ChannelMedia = items[position]

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long {
        return (items[position] as ChannelMedia).hashCode().toLong()
    }

    override fun onBindViewHolder(holder: MediaItemViewHolder<HalResource>, position: Int) {
        onBindViewHolder(holder as ViewHolder, position)
    }

    fun onBindViewHolder(vh: ViewHolder, position: Int) {
        val channelMedia = items[position] as ChannelMedia
        vh.bind(vh, channelMedia)

        val view = vh.itemView
        view.isSelected = selectedPosition == position

        // The wide static layout shows the large logo, and every other layout uses the regular
        // logo URI.
        val logoUri = if (getItemViewType(position) == R.layout.channel_item_logo_wide_static)
                            channelMedia.channelLogoLargeUri
                        else
                            channelMedia.channelLogoUri

        vh.bindChannelLogo(mImageFetcher, logoUri)

    }

    override fun onClick(view: View) {
        super.onClick(view)
        val vh: ViewHolder = view.tag as ChannelMediaRVAdapter.ViewHolder
        val media: ChannelMedia? = vh.mediaItem as ChannelMedia?
        if (selectedPosition >= 0) {
            // Rebinds the previously selected row so it loses its highlight; moving from row 2 to
            // row 5 refreshes row 2, then row 5. The first click skips this step because the value
            // is still -1.
            notifyItemChanged(selectedPosition)
        }
        selectedPosition = vh.layoutPosition
        notifyItemChanged(selectedPosition)

        media!!.name
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // viewType is inflated directly as a layout resource id.
        val v = mInflater.inflate(viewType, parent, false)
        val vh = ChannelMediaRVAdapter.ViewHolder(v)
        v.tag = vh
        v.setOnClickListener(this)
        return vh
    }

    fun remove(position: Int) {
        // Builds a new list without the entry at position and sends no adapter notification
        // itself.
        val finalItems = items.filterIndexed { index, channelMedia ->
            index != position
        }

        items = finalItems.toMutableList()
    }

    fun setSelectedPosition(pos: Int) {
        // Rebinds all rows, since the previously selected position is not kept here.
        this.selectedPosition = pos
        notifyDataSetChanged()
    }

    class ViewHolder(v: View) : MediaItemViewHolder<HalResource>(v) {
        var logoUri: String? = null

        var tvTitle: TextView? = v.findViewById(R.id.channel_name)
        var ivLogo: ImageView = v.findViewById(R.id.logo)
        private var tvChannelNumber: TextView? = v.findViewById(R.id.channel_number)

        override fun bind(vh: MediaItemViewHolder<HalResource>, aHalResource: HalResource) {
            super.bind(vh, aHalResource)
            val channelMedia = aHalResource as ChannelMedia
            tvTitle?.text = channelMedia.title
            tvChannelNumber?.text = channelMedia.getChannelNumber()
        }

        fun bindChannelLogo(imageFetcher: ImageFetcher?, aLogoUri: String?) {
            if (aLogoUri != null) {
                ivLogo.visibility = View.VISIBLE
                tvTitle?.visibility = View.GONE

                // logoUri remembers the last URI bound to this holder, so rebinding the same
                // channel does not reload its image.
                if (logoUri != aLogoUri) {
                    // Only reload when the logo has changed.
                    imageFetcher?.loadImage(aLogoUri, ivLogo, false)
                }
            } else {
                // Without a logo, the title takes its place.
                ivLogo.visibility = View.GONE
                tvTitle?.visibility = View.VISIBLE
            }
            logoUri = aLogoUri
        }
    }
}
