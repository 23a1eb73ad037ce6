/*
 * Embeds a titled leanback VerticalGridSupportFragment in this fragment's playback_options_grid
 * container, with the column count from tv_grid_columns. Callers supply its items through
 * setAdapter.
 */
package fi.lanrovia.hbx.api.client.tv.view.playback.osd

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.VerticalGridPresenter
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.data.StringService

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class PlaybackOptionsFragment : AbstractOSDFragment()
{
    private lateinit var grid: VerticalGridSupportFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_playback_options, container, false)
        // A new grid fragment is created and added every time the view is created.
        grid = VerticalGridSupportFragment()

        grid.title = StringService.getText(activity, R.string.general_options)

        val presenter = VerticalGridPresenter()
        presenter.numberOfColumns = resources.getInteger(R.integer.tv_grid_columns)
        grid.gridPresenter = presenter

        val fragmentManager = childFragmentManager
        fragmentManager.beginTransaction()
                .add(R.id.playback_options_grid, grid).commit()
        // Runs the add at once rather than later, so the grid is attached by the time the view is
        // returned.
        fragmentManager.executePendingTransactions()

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * grid is lateinit, so calling this before onCreateView throws. A null adapter is passed on to
     * the grid as is.
     */
    fun setAdapter(adapter: ObjectAdapter?) {
        grid.adapter = adapter
    }
}
