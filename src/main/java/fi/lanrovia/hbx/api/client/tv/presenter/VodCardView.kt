/*
 * Extends Leanback's ImageCardView with a configurable background color and an optional horizontal
 * progress bar. Every constructor ends in applyStyle, which reads the VodCardView styleable
 * attributes, falling back to the Leanback image card style. It sets cardBackgroundColor and, only
 * when the progressBar attribute is true, builds a progress bar and adds it to the info field.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.leanback.widget.ImageCardView

import fi.lanrovia.hbx.api.client.R

/**
 * A card view customized for Vod Media: it displays poster image, title and optionally a progress bar.
 */
class VodCardView : ImageCardView {
    /**
     * Public read, private write; it is assigned only in applyStyle and stays null when the style
     * does not ask for a bar, so callers must handle null.
     */
    var progressBar: ProgressBar? = null
        private set

    @get:ColorInt
    var cardBackgroundColor = 0
        set(@ColorInt value) {
            // The setter paints both the card itself and its info_field child, so the two always
            // share one color.
            field = value
            setBackgroundColor(value)

            val infoField = findViewById<View>(R.id.info_field)
            infoField.setBackgroundColor(value)
        }

    constructor(context: Context?) : super(context) {
        applyStyle(null, R.attr.imageCardViewStyle, R.style.Widget_Leanback_ImageCardView)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        applyStyle(attrs, R.attr.imageCardViewStyle, R.style.Widget_Leanback_ImageCardView)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyStyle(attrs, defStyleAttr, R.style.Widget_Leanback_ImageCardView)
    }

    private fun applyStyle(attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VodCardView, defStyleAttr, defStyleRes)

        // The boolean is returned out of the try block so it is still available after recycle; the
        // finally block recycles the typed array even if reading throws.
        val showProgressBar = try {
            val show = typedArray.getBoolean(R.styleable.VodCardView_progressBar, false)
            // Gray is used when the style sets no background color.
            cardBackgroundColor = typedArray.getColor(R.styleable.VodCardView_backgroundColor, Color.GRAY)
            show
        } finally {
            typedArray.recycle()
        }

        // Create the progress bar widget
        val infoField = findViewById<View>(R.id.info_field) as RelativeLayout
        if (showProgressBar) {
            ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).also {
                it.run {
                    id = R.id.card_progress_bar
                    isIndeterminate = false
                    progressDrawable = ContextCompat.getDrawable(context, R.drawable.tv_progress_bar)
                    // Starts invisible, so callers must show it when there is progress to display.
                    visibility = View.INVISIBLE
                }

                val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        it.resources.getDimensionPixelSize(R.dimen.tv_progress_bar_height))
                // Pinned to the top edge of the info field, full width, with its height taken from
                // a dimension resource.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
                it.layoutParams = layoutParams

                progressBar = it
                infoField.addView(it)
            }
        }
    }
}
