/*
 * Extends the Leanback image card with a background colour that tints both the card and its info
 * area, plus an optional horizontal progress bar pinned to the top of the info area. Each
 * constructor reads the ChannelCardView style attributes once, so whether a progress bar exists is
 * decided at construction, while the colour can still be changed afterwards through its setter.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.leanback.widget.ImageCardView
import fi.lanrovia.hbx.api.client.R

/**
 * ImageCardView with progress bar support.
 */
class ChannelCardView : ImageCardView {
    /**
     * Null unless the show_progress_bar attribute was true, so callers must handle the null case.
     */
    var progressBar: ProgressBar? = null
        private set

    @ColorInt
    var cardBackgroundColor: Int = 0
        set(value) {
            field = value
            setBackgroundColor(value)
            // Looks up info_field on every set, so it works only once the ImageCardView
            // constructor has inflated the card layout.
            findViewById<View>(R.id.info_field).setBackgroundColor(value)
        }

    constructor(context: Context?) : super(context) {
        applyStyle(null, R.attr.imageCardViewStyle, R.style.Widget_Leanback_ImageCardView)
    }

    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs) {
        applyStyle(attrs, R.attr.imageCardViewStyle, R.style.Widget_Leanback_ImageCardView)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        applyStyle(attrs, defStyleAttr, R.style.Widget_Leanback_ImageCardView)
    }

    private fun applyStyle(attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        var showProgressBar: Boolean
        context.obtainStyledAttributes(attrs, R.styleable.ChannelCardView, defStyleAttr, defStyleRes).run {
            try {
                showProgressBar = getBoolean(R.styleable.ChannelCardView_show_progress_bar, false)
                // Assigning through the setter applies the colour at once; it falls back to grey
                // when the style sets none.
                cardBackgroundColor = getColor(R.styleable.ChannelCardView_main_background_color, Color.GRAY)
            } finally {
                recycle()
            }
        }

        val infoField = findViewById<View>(R.id.info_field) as RelativeLayout
        if (showProgressBar) {
            progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
                id = R.id.card_progress_bar
                isIndeterminate = false
                progressDrawable = ContextCompat.getDrawable(context, R.drawable.tv_progress_bar)
                // Starts invisible, so it takes up layout space without drawing until it is made
                // visible.
                visibility = View.INVISIBLE
                layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        resources.getDimensionPixelSize(R.dimen.tv_progress_bar_height))
                        .apply { addRule(RelativeLayout.ALIGN_PARENT_TOP, -1) }
            }
            infoField.addView(progressBar)
        }
    }
}
