/*
 * Opens DetailsActivity in VOD mode for the item's resource href. The clicked card's main image is
 * animated into the new screen as the shared element named "hero".
 */
package fi.lanrovia.hbx.api.client.tv.listener;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import fi.lanrovia.hbx.api.client.tv.view.details.DetailsActivity;
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class VodMediaClickListener extends AbstractClickListener {
    public VodMediaClickListener(Fragment fragment) {
        super(fragment);
    }

    public void onClick(@NonNull VodMedia vodMedia, @NonNull Presenter.ViewHolder itemViewHolder) {
        Intent intent = new Intent(getFragment().getActivity(), DetailsActivity.class);
        // Assumes the presenter's views are ImageCardView. Any other view type throws
        // ClassCastException here.
        Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getFragment().getActivity(),
                ((ImageCardView) itemViewHolder.view).getMainImageView(),
                "hero").toBundle();

        intent.putExtra("mode", DetailsActivity.Mode.VOD);
        intent.putExtra("mediaItem", vodMedia.getResourceHref());

        getFragment().startActivity(intent, bundle);
    }

    @Override
    public void onClick(@NonNull Object item, @NonNull Presenter.ViewHolder itemViewHolder) {
        // Throws ClassCastException if this listener receives items that are not VodMedia.
        onClick((VodMedia) item, itemViewHolder);
    }
}
