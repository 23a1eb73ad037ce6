/*
 * Shows Dummy placeholder items as plain ImageCardViews with a fixed image size. The dummy's
 * reason is the card title, and every card and its info area use the card background colour.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.Presenter
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.model.Dummy

class DummyPresenter(
        private val width: Int,
        private val height: Int
) :
        Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val imageView = ImageCardView(parent.context)

        // The same width and height apply to every card this presenter creates.
        imageView.setMainImageDimensions(width, height)

        val backgroundColor: Int = ContextCompat.getColor(parent.context, R.color.tv_card_background)

        imageView.setBackgroundColor(backgroundColor)

        // The info area gets the same colour so the whole card looks like one surface.
        val infoLayout: View = imageView.findViewById(R.id.info_field)

        infoLayout.setBackgroundColor(backgroundColor)

        return ViewHolder(imageView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        // Only Dummy items are expected; other types throw at the cast.
        val dummy = item as Dummy
        val imageCardView = viewHolder.view as ImageCardView
        imageCardView.titleText = dummy.reason
    }

    /**
     * Binding only sets text, so there is nothing to release.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
    }
}
