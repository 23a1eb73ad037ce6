package fi.lanrovia.hbx.api.client.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binding of the layout-land variant of fragment_vod_detail: the same views by the same ids and the
 * same bindings as the default variant; the containers it lacks stay null.
 */
public class FragmentVodDetailBindingLandImpl extends FragmentVodDetailBindingImpl {
    public FragmentVodDetailBindingLandImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
