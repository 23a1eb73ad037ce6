/*
 * Shows a fixed grid of link cards copied from the links argument. No data is loaded, so onLoad is
 * signalled as soon as onCreate fills the adapter. Clicks on TVLink items go to LinkClickListener.
 */
package fi.lanrovia.hbx.api.client.tv.view.main

import android.os.Bundle
import androidx.leanback.widget.ArrayObjectAdapter
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector
import fi.lanrovia.hbx.api.client.tv.listener.LinkClickListener
import fi.lanrovia.hbx.api.client.tv.model.TVLink
import fi.lanrovia.hbx.api.client.tv.presenter.LinkPresenter

class LinkAdapterFragment : AbstractAdapterFragment() {

    /**
     * Narrowed to ArrayObjectAdapter; reading it before onCreate throws.
     */
    override lateinit var adapter: ArrayObjectAdapter

    override val clickListenerSelector: ClickListenerSelector
        get() = ClickListenerSelector.builder()
            .addListener(TVLink::class.java, LinkClickListener(this))
            .build()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter =
            ArrayObjectAdapter(LinkPresenter(R.dimen.tv_grid_item_width, R.dimen.tv_grid_item_height))
        // links is filled by super.onCreate, so that call has to run first.
        adapter.addAll(0, links)
        onLoad()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
