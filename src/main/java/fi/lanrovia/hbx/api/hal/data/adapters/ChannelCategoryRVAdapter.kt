/*
 * Shows channel categories as checkable rows, each with a color swatch, and keeps the checked set
 * in channelMediaHolder in step with the checkboxes. Rows come only from setCategoryList, because
 * the HAL-based add methods throw. onCreateViewHolder wires both the checkbox and the whole row to
 * this adapter. A row click toggles the checkbox, and the onCheckedChanged that follows updates
 * the holder's checked set and the swatch visibility. Binding reads the checked state back from
 * channelMediaHolder, so recycled rows show the stored state rather than whatever the reused
 * checkbox held.
 */
package fi.lanrovia.hbx.api.hal.data.adapters

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaItemViewHolder
import fi.lanrovia.hbx.api.hal.datastructures.ChannelCategory
import fi.lanrovia.hbx.api.hal.datastructures.HalResource

class ChannelCategoryRVAdapter(
    private val context: Context
) : RRRecyclerViewAdapter(context), CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    companion object {
        private val TAG = ChannelCategoryRVAdapter::class.java.simpleName
    }

    /**
     * Holds the categories as Any, but getItem and binding cast each entry to ChannelCategory, so
     * a list passed to setCategoryList must hold only that type.
     */
    private val categories = mutableListOf<Any>()

    override fun add(halResources: List<HalResource>) {
        throw IllegalStateException("Not implemented!")
    }

    override fun addFromReadableRepresentation(readableRepresentations: MutableList<ReadableRepresentation>) {
        throw IllegalStateException("Not implemented!")
    }

    fun getItem(position: Int): ChannelCategory {
        return categories[position] as ChannelCategory
    }

    override fun getItemCount(): Int = categories.size

    override fun getItemViewType(position: Int): Int {
        // Every row uses the same view type, the one the layout selector gives for
        // ChannelCategory, and onCreateViewHolder turns it back into a layout with getLayout.
        return mMediaLayoutSelector.getType(ChannelCategory::class.java)
    }

    override fun onBindViewHolder(holder: MediaItemViewHolder<HalResource>, position: Int) {
        onBindViewHolder(holder as ViewHolder, position)
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    fun onBindViewHolder(vh: ViewHolder, position: Int) {
        val aCategory = categories[position] as ChannelCategory
        // Checked state comes from channelMediaHolder, not from the recycled holder, so a reused
        // row does not keep a previous category's tick.
        val checked = channelMediaHolder.getCheckedChannelCategorySet().contains(aCategory)
        vh.bindCategoryItem(aCategory, position, checked)

        // Optionally hide the color view when the category is not checked.
        if (context.resources.getBoolean(R.bool.hide_category_color_when_unchecked)) {
            vh.vCategoryColor.visibility = if (vh.isChecked) View.VISIBLE else View.INVISIBLE
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // bindCategoryItem sets the checkbox tag to its holder, and mediaItem is null until the
        // first bind, in which case the change is ignored.
        val vh = buttonView.tag as ViewHolder
        val aCategory = vh.mediaItem as ChannelCategory?
        if (aCategory != null) {
            if (isChecked) {
                channelMediaHolder.addCheckedChannelCategory(aCategory)
            } else {
                channelMediaHolder.removeCheckedChannelCategory(aCategory)
            }
            // Keeps the holder's isChecked flag matching the box; setting the same value again on
            // the checkbox does not fire this listener a second time.
            vh.setCategoryChecked(isChecked)
            if (context.resources.getBoolean(R.bool.hide_category_color_when_unchecked)) {
                vh.vCategoryColor.visibility = if (isChecked) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    override fun onClick(view: View) {
        // Called when view is clicked (not the checked box, but random view bind to this same callback).
        // Toggle check box on click.
        val vh = view.tag as ViewHolder
        // Setting the checkbox in code fires onCheckedChanged, so a click goes through the same
        // path that updates channelMediaHolder and the color swatch.
        vh.setCategoryChecked(!vh.isChecked)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = mInflater.inflate(mMediaLayoutSelector.getLayout(viewType), parent, false)
        val vh = ViewHolder(v)
        // Checkbox changes and row clicks both go to this adapter, and the row tag lets onClick
        // find its holder.
        vh.cbCategoryName.setOnCheckedChangeListener(this)
        v.setOnClickListener(this)
        v.tag = vh
        return vh
    }

    fun remove(position: Int) {
        categories.removeAt(position)
    }

    fun setCategoryList(categoryList: List<Any>) {
        // Appends without clearing or notifying, so calling it twice with the same list shows each
        // category twice.
        categories.addAll(categoryList)
    }

    class ViewHolder(v: View) : MediaItemViewHolder<HalResource>(v) {
        var cbCategoryName: CheckBox
        var vCategoryColor: View
        var isChecked = false
            private set
        var color: String? = null

        init {
            // The row can take focus from key navigation but not from a touch, so a tap goes
            // straight to onClick.
            v.isFocusable = true
            v.isFocusableInTouchMode = false
            cbCategoryName = v.findViewById(R.id.cb_category_name) as CheckBox
            vCategoryColor = v.findViewById(R.id.category_color) as FrameLayout
        }

        fun bindCategoryItem(aCategory: ChannelCategory, position: Int, checked: Boolean) {
            // mediaItem and the checkbox tag are set before the checkbox state, so if the state
            // change fires onCheckedChanged, the listener already sees this category.
            mediaItem = aCategory
            cbCategoryName.tag = this
            color = aCategory.color
            color = (mediaItem as ChannelCategory?)?.color
            cbCategoryName.text = aCategory.toString()
            isChecked = checked
            cbCategoryName.isChecked = checked

            // Create category color background
            val bgGradientDrawable = GradientDrawable()
            // A null or empty color leaves the drawable without a fill; otherwise parseColor reads
            // a string such as "#FF0000" and throws IllegalArgumentException on one it cannot
            // read.
            if (color != null && !color!!.isEmpty()) {
                bgGradientDrawable.setColor(Color.parseColor(color))
            }
            vCategoryColor.background = bgGradientDrawable
        }

        /**
         * Changes both the flag and the checkbox, and the checkbox change fires onCheckedChanged
         * whenever the value differs.
         */
        fun setCategoryChecked(checked: Boolean) {
            isChecked = checked
            cbCategoryName.isChecked = checked
        }
    }
}
