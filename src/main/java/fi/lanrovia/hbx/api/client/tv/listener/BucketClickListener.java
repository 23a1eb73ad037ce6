/*
 * On a bucket click, opens GridActivity with a scene transition. The intent carries the bucket's
 * name as the title, this listener's filter context, a grid mode chosen by Type, and the href of a
 * resource link. For the VOD type, that link is the bucket's season link when one is present;
 * otherwise it is the bucket's media link. A bucket with no media link is ignored.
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

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.theoryinpractise.halbuilder.api.Link;

import fi.lanrovia.hbx.api.client.tv.model.FilterContext;
import fi.lanrovia.hbx.api.client.tv.view.grid.GridActivity;
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BucketClickListener extends AbstractClickListener {
    /**
     * Picks both the grid mode and which of the bucket's links is passed on.
     */
    public enum Type {
        RECORDING,
        VOD,
        PROGRAM
    }

    public final Type type;
    public final FilterContext filterContext;

    public BucketClickListener(Fragment fragment, Type type, FilterContext filterContext) {
        super(fragment);

        this.type = Preconditions.checkNotNull(type);
        this.filterContext = Preconditions.checkNotNull(filterContext);
    }

    public void onClick(@NonNull MediaBucket bucket, @NonNull Presenter.ViewHolder itemViewHolder) {
        Link bucketLink = bucket.getMediaLink();
        // Returns before building any intent, so a bucket without a media link does nothing on
        // click.
        if (bucketLink == null) {
            return;
        }

        Intent intent = new Intent(getFragment().getActivity(), GridActivity.class);
        Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getFragment().getActivity()).toBundle();

        intent.putExtra("title", bucket.getName());
        intent.putExtra("filterContext", filterContext);

        String resourceHref;
        switch (type) {
            case RECORDING:
                intent.putExtra("mode", GridActivity.Mode.RECORDING);
                resourceHref = bucketLink.getHref();
                break;
            case VOD:
                intent.putExtra("mode", GridActivity.Mode.VOD);
                // The season link takes precedence. The plain media link is the fallback for VOD
                // buckets without one.
                Optional<Link> optionalSeasonLink = bucket.getOptionalSeasonMediaLink();
                if (optionalSeasonLink.isPresent()) {
                    resourceHref = optionalSeasonLink.get().getHref();
                } else {
                    resourceHref = bucketLink.getHref();
                }
                break;
            case PROGRAM:
                intent.putExtra("mode", GridActivity.Mode.PROGRAM);
                resourceHref = bucketLink.getHref();
                break;
            default:
                // None of the three constants reaches this. It throws only if a new Type constant
                // is added without its own case.
                throw new IllegalArgumentException("Unsupported type: " + type);
        }
        intent.putExtra("bucketLink", resourceHref);

        getFragment().startActivity(intent, bundle);
    }

    @Override
    public void onClick(@NonNull Object item, @NonNull Presenter.ViewHolder itemViewHolder) {
        // Throws ClassCastException if this listener is registered for items that are not
        // MediaBucket.
        onClick((MediaBucket) item, itemViewHolder);
    }
}
