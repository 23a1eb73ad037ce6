/*
 * Lists app menu items, each row showing a title from getName, a logo loaded through the image
 * fetcher and a checked state marking the current screen's entry. Items come from a constructor or
 * from HAL representations, which are turned into menu items. Items without a target activity are
 * dropped, and the static main menu is used when none remain. The layout selector and image
 * fetcher are lateinit, so with the context-only constructor initAdapter must run before getView
 * or setItemHeight. On some paths getView and isEnabled cast the context to DataAccessActivity,
 * and getView casts the parent to ListView.
 */
package fi.lanrovia.hbx.api.client.datasource

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.google.android.displaybitmaps.util.ImageFetcher
import com.google.common.base.Strings
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.MainActivity
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity
import fi.lanrovia.hbx.api.provider.HbxMenuItem
import fi.lanrovia.hbx.api.provider.MainMenu

class MenuItemArrayAdapter : BaseAdapter, ReadableRepresentationAdapter {

    companion object {
        val TAG: String = MenuItemArrayAdapter::class.java.simpleName
    }

    private var items: List<HbxMenuItem> = emptyList()
    private val context: Context
    private var inflater: LayoutInflater
    private var textViewResourceId: Int = 0
    /**
     * -1 means not yet known, and the first bound row adopts its logo's layout width.
     */
    private var mItemHeight = -1
    private lateinit var mMediaLayoutSelector: MediaLayoutSelector
    private lateinit var mImageFetcher: ImageFetcher

    constructor(context: Context) {
        this.context = context
        this.inflater = LayoutInflater.from(context)
        this.textViewResourceId = R.id.menu_title
        this.items = emptyList()
    }

    /**
     * Registers menu_item as the layout for HbxMenuItem, which getView then inflates.
     */
    constructor(context: Context, textViewResourceId: Int, imageFetcher: ImageFetcher) {
        this.inflater = LayoutInflater.from(context)
        this.mMediaLayoutSelector = MediaLayoutSelector()
        mMediaLayoutSelector.addClassView(HbxMenuItem::class.java, R.layout.menu_item)
        this.textViewResourceId = textViewResourceId
        this.items = emptyList()
        this.context = context
        this.mImageFetcher = imageFetcher
    }

    /**
     * Constructor
     *
     * @param context  The current context.
     * @param mediaLayoutSelector Selects the layout used for the menu items.
     * @param objects  The menu items to show.
     * @param imageFetcher Loads the menu item images.
     */
    constructor(
        context: Context,
        mediaLayoutSelector: MediaLayoutSelector,
        objects: List<HbxMenuItem>,
        imageFetcher: ImageFetcher
    ) {
        this.inflater = LayoutInflater.from(context)
        this.mMediaLayoutSelector = mediaLayoutSelector
        this.textViewResourceId = R.id.menu_title
        this.items = objects
        this.context = context
        this.mImageFetcher = imageFetcher
    }

    override fun add(halResources: List<HalResource>) {
        // IGNORE
    }

    /**
     * Each representation becomes an HbxMenuItem, and one whose linkActivity is null or empty is
     * dropped. When nothing remains, the items are replaced by a copy of the static main menu.
     */
    override fun addFromReadableRepresentation(readableRepresentations: MutableList<ReadableRepresentation>) {
        val l = readableRepresentations.map {
            val menu = it.getValue("menu") as String
            val item = HbxMenuItem(it)
            if (Strings.isNullOrEmpty(item.linkActivity)) null else item
        }.filterNotNull()
        this.items = l
        if (this.items.isEmpty()) {
            this.items = mutableListOf(*MainMenu.staticMainMenu)
        }
    }

    override fun areAllItemsEnabled(): Boolean {
        return false
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): HbxMenuItem {
        return this.items[position]
    }

    override fun getItemId(position: Int): Long {
        // Items of the same type share an id, and an item without a type gets 0.
        val type = this.items[position].type
        return if (type == null) 0 else type!!.hashCode().toLong()

    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            convertView = inflater.inflate(mMediaLayoutSelector.getLayout(HbxMenuItem::class.java), parent, false)
        }

        val imageView = convertView.findViewById<View>(fi.lanrovia.breedbandhelmond.R.id.logo) as ImageView
        val textView = convertView.findViewById<View>(textViewResourceId) as TextView
        val mediaItem = getItem(position)

        textView.text = mediaItem.getName(context)

        // Once the size is known, a logo whose width and height both differ from it is made square
        // at that size: 120 by 120 becomes 96 by 96 when mItemHeight is 96. If either side already
        // matches, the logo is left unchanged.
        val lp = imageView.layoutParams
        if (mItemHeight < 0) {
            mItemHeight = lp.width
        } else if (lp.height != mItemHeight && lp.width != mItemHeight) {
            lp.height = mItemHeight
            lp.width = lp.height
            imageView.layoutParams = lp
        }

        // A row linking to MainActivity is always checked while the context is MainActivity.
        // Otherwise a row is checked only when it is enabled and has a non-empty identifier equal
        // to the current activity's identifier.
        if (context.javaClass.name != MainActivity::class.java.name
            || items[position].linkActivity != MainActivity::class.java.name
        ) {
            if (mediaItem.enabled && !Strings.isNullOrEmpty(this.items[position].identifier)) {
                if (this.items[position].identifier == (context as DataAccessActivity).getIdentifier()) {
                    (parent as ListView).setItemChecked(position, true)
                } else {
                    (parent as ListView).setItemChecked(position, false)
                }
            } else {
                (parent as ListView).setItemChecked(position, false)
            }
        } else {
            (parent as ListView).setItemChecked(position, true)
        }

        mImageFetcher.loadImage(items[position].imageLink, imageView, false)

        return convertView
    }

    override fun initAdapter(layoutSelector: MediaLayoutSelector, imageFetcher: ImageFetcher) {
        this.mImageFetcher = imageFetcher
        this.mMediaLayoutSelector = layoutSelector
    }

    /**
     * An enabled item is still disabled when its name equals the activity's mTitle, so the entry
     * for the current screen cannot be picked.
     */
    override fun isEnabled(position: Int): Boolean {
        var value = this.items[position].enabled
        if (value) {
            val name = this.items[position].getName(context)
            value =
                name != (context as DataAccessActivity).mTitle
            this.items[position].getName(context)
        }
        return value
    }

    /**
     * Passing the current height returns early. Otherwise the image fetcher is resized and rows
     * rebind, and getView then applies the new size to the logos.
     */
    fun setItemHeight(height: Int) {
        if (height == this.mItemHeight) {
            return
        }
        this.mItemHeight = height
        this.mImageFetcher.setImageSize(height)
        this.notifyDataSetChanged()
    }
}
