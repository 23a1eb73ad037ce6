/*
 * Binds an array of channel media to list rows, showing each item's title in a caller-chosen text
 * view and its logo in the view with id logo. The logo is loaded through the shared image fetcher.
 * A row view is reused when the list passes one in, and every row is widened to a fixed dimension
 * resource.
 */
package fi.lanrovia.hbx.api.client.datasource

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.google.android.displaybitmaps.util.ImageFetcher
import fi.lanrovia.breedbandhelmond.R
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia

/**
 * objects is both the adapter's backing data and mStaticChannelItems, so getItem and the logo
 * lookup read the same array by position.
 */
class ContentProviderArrayAdapter @JvmOverloads constructor(context: Context, resourceId: Int, textViewResourceId: Int, objects: Array<ChannelMedia>, imageFetcher: ImageFetcher) : ArrayAdapter<ChannelMedia>(context, resourceId, objects) {

    var mInflater: LayoutInflater = LayoutInflater.from(context)
    private val resourceId: Int
    private val textViewResourceId: Int
    var mItemHeight: Int = 0
    var mContext: Context = context
    var mStaticChannelItems: Array<ChannelMedia>
    var mImageFetcher: ImageFetcher = imageFetcher

    init {
        this.resourceId = resourceId
        this.textViewResourceId = textViewResourceId
        this.mStaticChannelItems = objects
    }

    override fun areAllItemsEnabled(): Boolean {
        return false
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            convertView = mInflater.inflate(resourceId, parent, false)
        }

        val imageView = convertView!!.findViewById<View>(R.id.logo) as ImageView
        val textView = convertView.findViewById<View>(textViewResourceId) as TextView

        textView.text = getItem(position)!!.title

        // The width is overwritten on every bind, including recycled views. Each row therefore
        // takes channel_wide_default_width in pixels, whatever its layout declared.
        val params = convertView.layoutParams
        val res = mContext.resources
        val width = res.getDimensionPixelSize(fi.lanrovia.hbx.api.client.R.dimen.channel_wide_default_width)
        params.width = width
        convertView.layoutParams = params

        mImageFetcher.loadImage(mStaticChannelItems[position].channelLogoUri, imageView, false)

        return convertView
    }
}
