/*
 * Opens DetailsActivity in recording mode for a recording's resource href. The card's main image
 * is animated into the new screen as the shared element named "hero". An optional flag requests
 * the channel logo on the details screen.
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
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RecordingMediaClickListener extends AbstractClickListener {
    public final boolean useChannelLogo;

    public RecordingMediaClickListener(Fragment fragment) {
        // The one-argument form leaves the channel logo flag off.
        this(fragment, false);
    }

    public RecordingMediaClickListener(Fragment fragment, boolean useChannelLogo) {
        super(fragment);

        this.useChannelLogo = useChannelLogo;
    }

    public void onClick(@NonNull RecordingProgramMedia media, @NonNull Presenter.ViewHolder itemViewHolder) {
        Intent intent = new Intent(getFragment().getActivity(), DetailsActivity.class);
        // Assumes the presenter's views are ImageCardView. Any other view type throws
        // ClassCastException here.
        Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getFragment().getActivity(),
                ((ImageCardView) itemViewHolder.view).getMainImageView(),
                "hero").toBundle();

        intent.putExtra("mode", DetailsActivity.Mode.RECORDING);
        intent.putExtra("mediaItem", media.getResourceHref());

        // When the flag is off, the extra is left out entirely rather than set to false.
        if (useChannelLogo) {
            intent.putExtra("useChannelLogo", true);
        }

        getFragment().startActivity(intent, bundle);
    }

    @Override
    public void onClick(@NonNull Object item, @NonNull Presenter.ViewHolder itemViewHolder) {
        // Throws ClassCastException if this listener receives items that are not
        // RecordingProgramMedia.
        onClick((RecordingProgramMedia) item, itemViewHolder);
    }
}
