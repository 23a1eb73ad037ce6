/*
 * A paginated grid of media categories. For each page it builds a POST query for VOD categories,
 * narrowed to the filter context's categories when it has any, and turns the response into a page
 * of MediaCategory items. The presenter selector draws categories as cards and Dummy placeholders
 * at the same card size. Clicking a category goes to a listener that holds this fragment and its
 * context. The search button opens SearchActivity with the current title and context.
 */
package fi.lanrovia.hbx.api.client.tv.view.grid

import android.content.Intent
import android.content.res.Resources
import android.view.View
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.PresenterSelector
import com.google.common.collect.ImmutableList
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector
import fi.lanrovia.hbx.api.client.tv.listener.MediaCategoryClickListener
import fi.lanrovia.hbx.api.client.tv.model.Dummy
import fi.lanrovia.hbx.api.client.tv.presenter.DummyPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.MediaCategoryPresenter
import fi.lanrovia.hbx.api.client.tv.view.search.SearchActivity
import fi.lanrovia.hbx.api.hal.data.filter.CategoryTerm
import fi.lanrovia.hbx.api.hal.data.filter.Logic
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.MediaUsageTerm
import fi.lanrovia.hbx.api.hal.datastructures.MediaCategory
import fi.lanrovia.hbx.api.hal.loader.HalLoader
import fi.lanrovia.hbx.api.hal.loader.HalRequest
import fi.lanrovia.hbx.api.hal.transform.HalResourceTransformFactory

class CategoryGridFragment : PaginatedGridFragment() {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Dummy items get the category card width and height, so placeholders fill the same grid cells
     * as real cards.
     */
    override fun createPresenterSelector(): PresenterSelector {
        val presenterSelector = ClassPresenterSelector()

        val resources: Resources = this.resources

        presenterSelector.addClassPresenter(MediaCategory::class.java, MediaCategoryPresenter())
        presenterSelector.addClassPresenter(Dummy::class.java,
                DummyPresenter(resources.getDimensionPixelSize(R.dimen.tv_media_category_card_width),
                        resources.getDimensionPixelSize(R.dimen.tv_media_category_card_height)
                )
        )

        return presenterSelector
    }

    /**
     * Each call builds a new loader for one page. The limit is pageSize and the page number goes
     * straight into the filter, so results arrive in pageSize chunks.
     */
    override fun createQuery(page: Int): HalLoader {

        val query = MediaQueryFilter()
                .addProfile(MediaProfileTerm.CATEGORY)
                .addTerm(MediaUsageTerm.VOD, Logic.MUST)
                .setLimit(pageSize)
                .setPage(page)

        // With no categories in the context, the query covers every VOD category.
        if (filterContext.hasCategories()) {
            query.addTerm(CategoryTerm.of(filterContext.categories), Logic.MUST)
        }

        // The filter is sent as the POST body, and the page transform maps the response to
        // MediaCategory objects.
        return HalRequest.builder()
                .method(HalRequest.Method.POST).path(mediaQueryLink?.href).body(query)
                .transform(HalResourceTransformFactory(requireActivity()).getPageTransformForClass(MediaCategory::class.java))
                .build()
                .toLoader(activity)
    }

    /**
     * Only MediaCategory items get a click listener, and it is built with the current
     * filterContext.
     */
    override fun getItemClickListenerSelector(): ClickListenerSelector {
        return ClickListenerSelector.builder()
                .addListener(MediaCategory::class.java, MediaCategoryClickListener(this, filterContext))
                .build()
    }

    override fun getOnSearchClickedListener(): View.OnClickListener {
        // The "contexts" extra is a one-element immutable list holding this fragment's context.
        // The title travels under the same KEY_TITLE key the grid reads.
        return View.OnClickListener {
            val intent = Intent(activity, SearchActivity::class.java)
            intent.putExtra(KEY_TITLE, filterContext.title)
            intent.putExtra("contexts", ImmutableList.of(filterContext))
            startActivity(intent)
        }
    }

}
