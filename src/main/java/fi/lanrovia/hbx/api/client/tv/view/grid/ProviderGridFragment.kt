/*
 * Shows a paginated TV grid of content providers. Provider cards come from ProviderPresenter, and
 * Dummy items use the provider card size. Each page is fetched by POSTing a MediaQueryFilter to
 * the media-query link and is decoded with the page transform for MediaProvider. Clicks on
 * providers go to MediaProviderClickListener, and the search button does nothing.
 */
package fi.lanrovia.hbx.api.client.tv.view.grid

import android.view.View
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.PresenterSelector
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector
import fi.lanrovia.hbx.api.client.tv.listener.MediaProviderClickListener
import fi.lanrovia.hbx.api.client.tv.model.Dummy
import fi.lanrovia.hbx.api.client.tv.presenter.DummyPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.ProviderPresenter
import fi.lanrovia.hbx.api.hal.data.filter.Logic
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.RatingTerm
import fi.lanrovia.hbx.api.hal.datastructures.MediaProvider
import fi.lanrovia.hbx.api.hal.loader.HalLoader
import fi.lanrovia.hbx.api.hal.loader.HalRequest
import fi.lanrovia.hbx.api.hal.transform.HalResourceTransformFactory

class ProviderGridFragment : PaginatedGridFragment() {
    override fun createPresenterSelector(): PresenterSelector {
        val resources = resources
        // The width and height come from the provider card dimensions and are only used by the
        // Dummy presenter. ProviderPresenter is built without a size.
        val width = resources.getDimensionPixelSize(R.dimen.tv_provider_card_width)
        val height = resources.getDimensionPixelSize(R.dimen.tv_provider_card_height)
        return ClassPresenterSelector().apply {
            addClassPresenter(Dummy::class.java, DummyPresenter(width, height))
            addClassPresenter(MediaProvider::class.java, ProviderPresenter())
        }
    }

    override fun createQuery(page: Int): HalLoader {
        // The filter asks for content-provider media in full view, page page with pageSize items.
        // It also applies RatingTerm.EXPLICIT with Logic.MUST.
        val filter = MediaQueryFilter()
            .addProfile(MediaProfileTerm.CONTENT_PROVIDER)
            .setPage(page)
            .setLimit(pageSize)
            .setView(MediaQueryFilter.MediaView.FULL)
            .addTerm(RatingTerm.EXPLICIT, Logic.MUST)

        // The path is null when mediaQueryLink is null.
        return HalRequest.builder().method(HalRequest.Method.POST)
            .path(mediaQueryLink?.href)
            .body(filter)
            .transform(HalResourceTransformFactory(requireActivity())
                .getPageTransformForClass(MediaProvider::class.java))
            .build()
            .toLoader(activity)
    }

    // Searching does nothing for providers
    override fun getOnSearchClickedListener(): View.OnClickListener {
        return View.OnClickListener { }
    }

    /**
     * Only MediaProvider gets a click listener, and Dummy items have none in this selector.
     */
    override fun getItemClickListenerSelector(): ClickListenerSelector {
        return ClickListenerSelector.builder()
            .addListener(MediaProvider::class.java, MediaProviderClickListener(this))
            .build()
    }
}
