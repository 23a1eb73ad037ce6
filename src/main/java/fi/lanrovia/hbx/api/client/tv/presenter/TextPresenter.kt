/*
 * Presents arbitrary items as plain text cards in a Leanback list. onCreateViewHolder inflates the
 * text card layout into a TextCardViewHolder, and onBindViewHolder stores the item on that holder
 * and fills its text view from the injected string provider. The provider defaults to
 * StringifyFunction, which renders an item with toString. The holder gives its normal and selected
 * background colors to the selection base classes and paints whichever color it is handed onto the
 * card root.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.leanback.widget.Presenter

import com.google.common.base.Function

import fi.lanrovia.hbx.api.client.R

class TextPresenter @JvmOverloads constructor(
        private val stringProvider: Function<Any, CharSequence> = DEFAULT_STRING_PROVIDER
) : AbstractSelectionPresenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_text_card, parent, false)
        return TextCardViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        // The base class binding runs before the item and text are set.
        super.onBindViewHolder(viewHolder, item)

        (viewHolder as TextCardViewHolder).run {
            // Keeps the bound item on the holder so it can be read back from the view holder
            // later.
            this.item = item
            textView.text = stringProvider.apply(item)
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        // Note: Necessary to override abstract method; does nothing
    }

    private object StringifyFunction : Function<Any, CharSequence> {
        override fun apply(`object`: Any): CharSequence {
            return `object`?.toString() ?: ""
        }
    }

    class TextCardViewHolder(view: View) : SelectableViewHolder(view) {
        var item: Any? = null
        var textView: TextView = view.findViewById(R.id.card_text_view)

        init {
            setColor(ContextCompat.getColor(view.context, R.color.tv_card_background))
            colorSelected = ContextCompat.getColor(view.context, R.color.tv_card_background_selected)
        }

        /**
         * The given color replaces the background of the whole card view.
         */
        public override fun updateSelectionColor(@ColorInt color: Int) {
            view.setBackgroundColor(color)
        }
    }

    companion object {
        val DEFAULT_STRING_PROVIDER: Function<Any, CharSequence> = StringifyFunction
    }
}
