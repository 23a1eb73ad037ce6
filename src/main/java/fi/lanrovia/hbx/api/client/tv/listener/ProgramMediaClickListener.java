/*
 * Opens DetailsActivity in program mode with a scene transition. The program's resource href is
 * passed as the media item for the details screen.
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

import fi.lanrovia.hbx.api.client.tv.view.details.DetailsActivity;
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ProgramMediaClickListener extends AbstractClickListener {
    public ProgramMediaClickListener(Fragment fragment) {
        super(fragment);
    }

    public void onClick(@NonNull ProgramMedia media, @NonNull Presenter.ViewHolder itemViewHolder) {
        Intent intent = new Intent(getFragment().getActivity(), DetailsActivity.class);
        // No shared element is named, so the clicked view holder's view can be of any type.
        Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getFragment().getActivity()).toBundle();

        intent.putExtra("mode", DetailsActivity.Mode.PROGRAM);
        intent.putExtra("mediaItem", media.getResourceHref());

        getFragment().startActivity(intent, bundle);
    }

    @Override
    public void onClick(@NonNull Object item, @NonNull Presenter.ViewHolder itemViewHolder) {
        // Throws ClassCastException if this listener receives items that are not ProgramMedia.
        onClick((ProgramMedia) item, itemViewHolder);
    }
}
