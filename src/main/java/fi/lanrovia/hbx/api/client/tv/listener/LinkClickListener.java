/*
 * Routes a click on a TVLink by the ordinal of its type. Most branches start an activity with a
 * scene transition, passing some mix of title, mode and filter context as extras. Ordinal 7 shows
 * a system info dialog instead, and ordinal 8 starts the logout step for a result from the
 * outermost fragment. Ordinals with no case do nothing.
 */
package fi.lanrovia.hbx.api.client.tv.listener;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.Presenter;

import fi.lanrovia.hbx.api.client.tv.model.TVLink;
import fi.lanrovia.hbx.api.client.tv.view.category.CategoryActivity;
import fi.lanrovia.hbx.api.client.tv.view.dialog.SystemInfoDialogFragment;
import fi.lanrovia.hbx.api.client.tv.view.epg.EpgActivity;
import fi.lanrovia.hbx.api.client.tv.view.grid.GridActivity;
import fi.lanrovia.hbx.api.client.tv.view.programs.ProgramsActivity;
import fi.lanrovia.hbx.api.client.tv.view.step.GuidedStepActivity;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LinkClickListener extends AbstractClickListener {
    public LinkClickListener(Fragment fragment) {
        super(fragment);
    }

    /**
     * Climbs the parent chain recursively and returns the first fragment that has no parent. That
     * may be the argument itself.
     */
    public final Fragment findRootFragment(Fragment frag) {
        if (frag.getParentFragment() != null) {
            return findRootFragment(frag.getParentFragment());
        }
        return frag;
    }

    public void onClick(@NonNull TVLink item, @NonNull Presenter.ViewHolder itemViewHolder) {
        Bundle bundle;
        Intent intent;
        // The branch depends on the enum's declaration order, so reordering the constants of that
        // type changes which screen opens.
        switch (item.getType().ordinal()) {
            // Category screen in channel mode. No filter context is passed.
            case 0:
                intent = new Intent(getFragment().getActivity(), CategoryActivity.class);
                bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getFragment().getActivity()).toBundle();

                intent.putExtra("mode", CategoryActivity.Mode.CHANNEL);
                intent.putExtra("title", item.getTitle());

                getFragment().startActivity(intent, bundle);
                break;
            // Grid in channel mode, also without a filter context.
            case 1:
                intent = new Intent(getFragment().getActivity(), GridActivity.class);
                bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getFragment().getActivity()).toBundle();

                intent.putExtra("mode", GridActivity.Mode.CHANNEL);
                intent.putExtra("title", item.getTitle());

                getFragment().startActivity(intent, bundle);
                break;
            // The VOD and recording grids both pass the link's filter context so the grid can
            // apply it.
            case 2:
                intent = new Intent(getFragment().getActivity(), GridActivity.class);
                bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getFragment().getActivity()).toBundle();

                intent.putExtra("mode", GridActivity.Mode.VOD);

                intent.putExtra("title", item.getTitle());
                intent.putExtra("filterContext", item.getFilterContext());

                getFragment().startActivity(intent, bundle);
                break;
            case 3:
                intent = new Intent(getFragment().getActivity(), GridActivity.class);
                bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getFragment().getActivity()).toBundle();

                intent.putExtra("mode", GridActivity.Mode.RECORDING);

                intent.putExtra("title", item.getTitle());
                intent.putExtra("filterContext", item.getFilterContext());

                getFragment().startActivity(intent, bundle);
                break;
            // Ordinals 4 and 6 open the same programs screen, which gets no mode extra.
            case 4:
            case 6:
                intent = new Intent(getFragment().getActivity(), ProgramsActivity.class);
                bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getFragment().getActivity()).toBundle();

                intent.putExtra("title", item.getTitle());
                intent.putExtra("filterContext", item.getFilterContext());

                getFragment().startActivity(intent, bundle);
                break;
            // The EPG screen gets only the current/next mode. It receives no title or filter
            // context.
            case 5:
                intent = new Intent(getFragment().getActivity(), EpgActivity.class);
                bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getFragment().getActivity()).toBundle();

                intent.putExtra("mode", EpgActivity.Mode.CURRENT_NEXT);

                getFragment().startActivity(intent, bundle);
                break;
            // Provider grid. The case sits out of numeric order but behaves like the VOD and
            // recording branches apart from its mode.
            case 9:
                intent = new Intent(getFragment().getActivity(), GridActivity.class);
                bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getFragment().getActivity()).toBundle();

                intent.putExtra("mode", GridActivity.Mode.PROVIDER);

                intent.putExtra("title", item.getTitle());
                intent.putExtra("filterContext", item.getFilterContext());

                getFragment().startActivity(intent, bundle);
                break;
            // Any dialog already shown under this tag is dismissed first, so repeated clicks leave
            // one dialog showing, not a stack of them.
            case 7:
                FragmentManager fm = getFragment().getFragmentManager();
                DialogFragment systemInfoFragment =
                        (DialogFragment) fm.findFragmentByTag("system_info_dialog");
                if (systemInfoFragment != null) {
                    systemInfoFragment.dismiss();
                }

                systemInfoFragment = new SystemInfoDialogFragment();
                systemInfoFragment.show(fm, "system_info_dialog");
                break;
            case 8:
                intent = new Intent(getFragment().getActivity(), GuidedStepActivity.class);
                bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getFragment().getActivity()).toBundle();

                intent.putExtra("action", GuidedStepActivity.Action.LOGOUT);

                // The logout step is started for a result with request code 0 from the outermost
                // fragment, which then receives the result. Climbing from the parent reaches the
                // same root as climbing from the fragment itself.
                Fragment rootFragment = getFragment();
                if (rootFragment.getParentFragment() != null) {
                    rootFragment = findRootFragment(rootFragment.getParentFragment());
                }
                rootFragment.startActivityForResult(intent, 0, bundle);
                break;
        }
    }

    @Override
    public void onClick(@NonNull Object item, @NonNull Presenter.ViewHolder itemViewHolder) {
        // Throws ClassCastException if this listener receives items that are not TVLink.
        onClick((TVLink) item, itemViewHolder);
    }
}
