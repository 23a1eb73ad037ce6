/*
 * Swaps the support action bar's content for a layout named by the theme attribute
 * customActionbarLayout, after the base class has done its own setup. If the theme leaves that
 * attribute unset, the bar keeps the base setup and only loses its elevation.
 */
package fi.lanrovia.hbx.api.client.ui;

import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.client.util.CustomActionBarBase;

public class CustomActionBar extends CustomActionBarBase {

    public CustomActionBar(AppCompatActivity activity) {
        super(activity);
    }

    @Override
    public void setupActionBar() {
        super.setupActionBar();

        ActionBar ab = getActivity().getSupportActionBar();
        if (null != ab) {
            ab.setElevation(0);

            TypedValue resource = new TypedValue();
            // With resolveRefs true, resourceId holds the final layout id, and 0 means the theme
            // does not define the attribute.
            getActivity().getTheme().resolveAttribute(R.attr.customActionbarLayout, resource, true);
            if (resource.resourceId != 0) {
                resource.toString();

                ab.setCustomView(resource.resourceId);

                // The mask limits the change to two flags: SHOW_CUSTOM is set and SHOW_HOME is
                // cleared, and all other display options stay as they were.
                ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
                Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;

                // getCustomView returns the view just inflated by setCustomView, which is centered
                // both ways at its wrap-content size.
                ab.getCustomView().setLayoutParams(params);
            }
        }
    }
}
