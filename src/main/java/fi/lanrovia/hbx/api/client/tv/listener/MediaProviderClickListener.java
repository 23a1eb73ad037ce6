/*
 * Opens the VOD grid for a media provider, titled with the provider's name. It builds a fresh VOD
 * filter context restricted to the provider's datalist term. An unlock form link is added when the
 * provider requires conditional authentication.
 */
package fi.lanrovia.hbx.api.client.tv.listener;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.Presenter;

import fi.lanrovia.hbx.api.client.tv.model.FilterContext;
import fi.lanrovia.hbx.api.client.tv.view.grid.GridActivity;
import fi.lanrovia.hbx.api.hal.datastructures.MediaProvider;

public class MediaProviderClickListener extends AbstractClickListener {
    public MediaProviderClickListener(Fragment fragment) {
        super(fragment);
    }

    public void onClick(@NonNull MediaProvider provider, @NonNull Presenter.ViewHolder itemViewHolder) {
        Intent intent = new Intent(getFragment().getActivity(), GridActivity.class);
        Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getFragment().getActivity()).toBundle();

        intent.putExtra("mode", GridActivity.Mode.VOD);
        intent.putExtra("title", provider.getName());
        // The filter context lists this provider alone, so the grid shows only that provider's
        // items.
        intent.putExtra("filterContext", FilterContext.builder()
                .type(FilterContext.Profile.VOD)
                .title(provider.getName())
                .providers(new String[] {provider.getDatalistTerm()}).build());

        // The extra is added only when both conditions hold. Checking for a link first keeps
        // getHref from being called on a null link.
        if (provider.needsConditionalAuth() && provider.getConditionalAuthFormLink() != null) {
            intent.putExtra("unlockFormLink", provider.getConditionalAuthFormLink().getHref());
        }

        getFragment().startActivity(intent, bundle);
    }

    @Override
    public void onClick(@NonNull Object item, @NonNull Presenter.ViewHolder itemViewHolder) {
        // Throws ClassCastException if this listener receives items that are not MediaProvider.
        onClick((MediaProvider) item, itemViewHolder);
    }
}
