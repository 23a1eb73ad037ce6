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
 * Customized [ImageCardView] to add a progress bar.
 */
class ProgramCardView : ImageCardView {
    /**
     * Null when the style did not request a progress bar.
     */
    var progressBar: ProgressBar? = null
        private set
    @ColorInt
    private var mCardBackgroundColor = 0

    constructor(context: Context?) : super(context) {
        initStyle(null, R.attr.imageCardViewStyle, R.style.Widget_Leanback_ImageCardView)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initStyle(attrs, R.attr.imageCardViewStyle, R.style.Widget_Leanback_ImageCardView)
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initStyle(attrs, defStyleAttr, R.style.Widget_Leanback_ImageCardView)
    }

    /**
     * Applies the styled attributes and adds the progress bar when requested.
     *
     * @param attrs attributes of the view
     * @param defStyleAttr The attribute to fetch a default value for this view from.
     * This can be 0 to not look for a default value.
     * @param defStyleRes A resource identifier of style resource that
     * supplies default values for the view, used only if
     * defStyleAttr is 0 or can not be found in the theme.
     */
    private fun initStyle(attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        var hasProgressBar = false
        val styledAttributes = context.obtainStyledAttributes(
            attrs,
            R.styleable.ProgramCardView,
            defStyleAttr,
            defStyleRes
        )
        try {
            // Index 1 of the ProgramCardView styleable is read as the progress bar flag; it
            // defaults to false, so no bar is added unless the style asks for it.
            hasProgressBar =
                styledAttributes.getBoolean(1, false)
            // Index 0 of the styleable is read as the background colour, falling back to gray;
            // this setter also paints the info field, so it needs the inflated card.
            cardBackgroundColor = styledAttributes.getColor(
                0,
                Color.GRAY
            )
        } finally {
            // The typed array must be recycled even if reading throws, so this runs in finally.
            styledAttributes.recycle()
        }
        // The bar is added to the info field from the inflated card layout; this cast fails if
        // that view is not a RelativeLayout.
        val infoArea = findViewById<View>(R.id.info_field) as RelativeLayout
        if (hasProgressBar) {
            progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
            progressBar!!.id = R.id.card_progress_bar
            progressBar!!.isIndeterminate = false
            progressBar!!.progressDrawable = ContextCompat.getDrawable(
                progressBar!!.context,
                R.drawable.tv_progress_bar
            )
            // The bar starts hidden and must be made visible by whoever sets its progress.
            progressBar!!.visibility = View.INVISIBLE
            val progressBarParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                progressBar!!.resources.getDimensionPixelSize(R.dimen.tv_progress_bar_height)
            )
            // Pinned to the top edge of the info area, spanning its full width.
            progressBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
            progressBar!!.layoutParams = progressBarParams
            infoArea.addView(progressBar)
        }
    }

    /**
     * Setting this paints both the card and its info field, so the two never differ in colour.
     */
    @get:ColorInt
    var cardBackgroundColor: Int
        get() = mCardBackgroundColor
        set(color) {
            mCardBackgroundColor = color
            setBackgroundColor(mCardBackgroundColor)
            findViewById<View>(R.id.info_field).setBackgroundColor(mCardBackgroundColor)
        }
}
