/*
 * Opens GridActivity for a media category, passing its title and this listener's filter context.
 * The mode depends on the category's level: levels below the sub-collection level get the category
 * grid, and all others get the VOD grid.
 */
package fi.lanrovia.hbx.api.client.tv.listener;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.Presenter;

import com.google.common.base.Preconditions;

import fi.lanrovia.hbx.api.client.tv.model.FilterContext;
import fi.lanrovia.hbx.api.client.tv.view.grid.GridActivity;
import fi.lanrovia.hbx.api.hal.data.filter.MediaCategoryLevelTerm;
import fi.lanrovia.hbx.api.hal.datastructures.MediaCategory;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MediaCategoryClickListener extends AbstractClickListener {
    /**
     * Parsed once when the class is initialised. A term that is not an integer makes class
     * initialisation fail with a NumberFormatException.
     */
    public final static int subCollectionLevel = Integer.parseInt(MediaCategoryLevelTerm.SUB_COLLECTION.getTerm());

    public final FilterContext filterContext;

    public MediaCategoryClickListener(Fragment fragment, FilterContext filterContext) {
        super(fragment);

        this.filterContext = Preconditions.checkNotNull(filterContext);
    }

    public void onClick(@NonNull MediaCategory category, @NonNull Presenter.ViewHolder itemViewHolder) {
        Intent intent = new Intent(getFragment().getActivity(), GridActivity.class);
        Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getFragment().getActivity()).toBundle();

        GridActivity.Mode mode;
        // If subCollectionLevel were 2, a level-1 category would open in CATEGORY mode, while
        // levels 2 and up would open in VOD mode.
        if (category.getLevel() < subCollectionLevel) {
            mode = GridActivity.Mode.CATEGORY;
        } else {
            mode = GridActivity.Mode.VOD;
        }

        intent.putExtra("mode", mode);
        intent.putExtra("title", category.getTitle());
        intent.putExtra("filterContext", filterContext);

        getFragment().startActivity(intent, bundle);
    }

    @Override
    public void onClick(@NonNull Object item, @NonNull Presenter.ViewHolder itemViewHolder) {
        // Throws ClassCastException if this listener receives items that are not MediaCategory.
        onClick((MediaCategory) item, itemViewHolder);
    }
}
