/*
 * A base Leanback vertical grid fragment that sets itself up from its argument bundle in onCreate
 * and gives the activity a default, screen-sized background in onStart. Subclasses supply the item
 * click selector and the search click listener, and onCreate installs both. The filter context
 * comes from the arguments and falls back to a default. Because the subclass hooks read
 * filterContext, it is assigned before either hook is called.
 */
package fi.lanrovia.hbx.api.client.tv.view.grid

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import androidx.core.content.ContextCompat
import androidx.leanback.app.BackgroundManager
import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.VerticalGridPresenter
import androidx.loader.app.LoaderManager
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector
import fi.lanrovia.hbx.api.client.tv.model.FilterContext
import fi.lanrovia.hbx.api.client.tv.presenter.CustomGridPresenter
import fi.lanrovia.hbx.api.client.util.AndroidTvUtil

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
abstract class AbstractGridFragment : VerticalGridSupportFragment() {

    companion object {

        /**
         * Argument keys read in onCreate. Subclasses also reuse KEY_TITLE as an intent extra.
         */
        const val KEY_FILTER_CONTEXT = "filterContext"

        const val KEY_TITLE = "title"

        const val KEY_COLUMNS = "columns"

        const val KEY_ENABLE_SEARCH = "enableSearch"

        const val KEY_STYLE = "style"

    }

    /**
     * Assigned only in onCreate, so reading it earlier throws the lateinit access error.
     */
    lateinit var filterContext: FilterContext
        private set

    abstract fun getOnSearchClickedListener(): View.OnClickListener

    abstract fun getItemClickListenerSelector(): ClickListenerSelector

    protected lateinit var backgroundManager: BackgroundManager

    protected lateinit var displayMetrics: DisplayMetrics

    override fun onStart() {
        super.onStart()

        backgroundManager = BackgroundManager.getInstance(requireActivity())

        // BackgroundManager is one instance per activity, so a later fragment in the same activity
        // finds it attached and skips the theme and attach steps.
        if (!backgroundManager.isAttached) {

            backgroundManager.setThemeDrawableResourceId(R.drawable.tv_default_background)

            backgroundManager.attach(requireActivity().window)

        }

        // Kept in a field so subclasses can reuse the measured full-screen pixel size.
        displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width: Int = displayMetrics.widthPixels
        val height: Int = displayMetrics.heightPixels

        AndroidTvUtil.setBackground(activity, backgroundManager, null, width, height)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LoaderManager.enableDebugLogging(true)

        // Prepared only on a fresh creation. The subclass must later call startEntranceTransition,
        // or the grid stays in its pre-transition state.
        if (savedInstanceState == null) {
            prepareEntranceTransition()
        }

        // A fragment created without arguments fails right away.
        val bundle: Bundle = this.arguments ?: throw IllegalStateException("Arguments was null")

        // A missing key or a value of another type both yield DEFAULT_CONTEXT.
        filterContext = (bundle.getSerializable(KEY_FILTER_CONTEXT) as? FilterContext)
                ?: FilterContext.DEFAULT_CONTEXT

        setTitle(bundle.getString(KEY_TITLE))

        setSearchAffordanceColor(ContextCompat.getColor(requireActivity(), R.color.tv_search_icon))

        // Style 0 selects the stock presenter, and any other value is handed to
        // CustomGridPresenter.
        val i = bundle.getInt(KEY_STYLE, 0)

        val gridPresenter: VerticalGridPresenter = if (i != 0)
            CustomGridPresenter(i)
        else
            VerticalGridPresenter()

        // Without a columns argument, the count comes from the tv_grid_columns integer resource.
        gridPresenter.numberOfColumns = bundle.getInt(KEY_COLUMNS, resources.getInteger(R.integer.tv_grid_columns))

        setGridPresenter(gridPresenter)

        // This must follow the filterContext assignment, because subclasses build their listeners
        // from it.
        setOnItemViewClickedListener(getItemClickListenerSelector())

        // Search is on by default. Passing false leaves the search listener unset.
        if (bundle.getBoolean(KEY_ENABLE_SEARCH, true)) {
            setOnSearchClickedListener(getOnSearchClickedListener())
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
