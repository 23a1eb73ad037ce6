/*
 * Data-binding adapter that applies android:layout_marginTop values to views inside a
 * RelativeLayout.
 */
package fi.lanrovia.hbx.api.client.util;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.BindingAdapter;

import org.jetbrains.annotations.NotNull;

public final class BindingUtils {

    @BindingAdapter({"android:layout_marginTop"})
    public static void setTopMargin(@NotNull View view, float margin) {
        Log.w(BindingUtils.class.getSimpleName(), "Top margin: " + margin);
        // The parent must be a RelativeLayout; other layout params make this cast throw.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
        // The float is truncated, so 12.7 becomes a 12 px margin.
        layoutParams.topMargin = ((Number) margin).intValue();
        view.setLayoutParams(layoutParams);
    }
}
