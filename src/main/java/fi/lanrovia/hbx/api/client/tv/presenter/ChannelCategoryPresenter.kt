/*
 * Presents channel categories as focusable text tiles whose background and selected state mirror
 * ChannelMediaHolder's set of checked categories. Binding stores the category on the holder,
 * paints the tile and registers the holder as a channel-set listener so that later changes repaint
 * it. Unbinding unregisters the holder. ChannelMediaHolder is resolved lazily through Koin on
 * first use.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.Presenter
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.datastructures.ChannelCategory
import org.koin.core.KoinComponent
import org.koin.core.inject

class ChannelCategoryPresenter : Presenter(), KoinComponent {
    private val channelMediaHolder: ChannelMediaHolder by inject()

    inner class CategoryViewHolder(val titleView: TextView)
        : Presenter.ViewHolder(titleView), ChannelMediaHolder.ChannelSetChangedListener {

        var category: ChannelCategory? = null

        // A category with a colour gets that colour and is marked selected when it appears in the
        // checked list. A null category, or one without a colour, falls back to the default card
        // background and leaves the selected state unchanged.
        fun updateAppearance() {
            category?.run {
                color?.let {
                    titleView.setBackgroundColor(Color.parseColor(it))
                    titleView.isSelected =  category
                            ?.run { channelMediaHolder.getCheckedChannelCategoriesList().contains(this) }
                            ?: false
                    return
                }
            }

            titleView.setBackgroundColor(titleView.resources.getColor(R.color.tv_card_background))
        }

        override fun onChannelsUpdated() {
            updateAppearance()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        return CategoryViewHolder(TextView(parent.context).apply {
            with (parent.resources) {
                layoutParams = ViewGroup.LayoutParams(
                        getDimensionPixelSize(R.dimen.tv_category_width),
                        getDimensionPixelSize(R.dimen.tv_category_height))
            }

            isFocusable = true
            isFocusableInTouchMode = true
            setBackgroundColor(parent.resources.getColor(R.color.tv_card_background))
            setTextColor(parent.resources.getColor(R.color.tv_card_text))
            gravity = Gravity.CENTER
        })
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        (viewHolder as CategoryViewHolder).run {
            category = (item as ChannelCategory)
            category?.run {
                title.let { viewHolder.titleView.text = it }
            } ?: run {
                viewHolder.titleView.text = ""
            }
            updateAppearance()
            // Registration follows the first paint, so the tile already shows the current checked
            // set before any change callback arrives.
            channelMediaHolder.registerChannelSetChangedListener(viewHolder)
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        (viewHolder as CategoryViewHolder).run {
            // Unregistering stops callbacks to a holder that may later be rebound to another item.
            channelMediaHolder.unregisterChannelSetChangedListener(viewHolder)
        }
    }
}
