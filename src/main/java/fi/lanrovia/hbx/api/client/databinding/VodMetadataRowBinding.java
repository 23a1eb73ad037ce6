/*
 * Declares the binding for a video-on-demand metadata block, holding the provider logo view and
 * the bound media item. The static factories all inflate or bind the same layout, filling in
 * DataBindingUtil's default component when none is given. The subclass supplies the setter that
 * turns a new media item into view updates.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia;

public abstract class VodMetadataRowBinding extends ViewDataBinding {

    /**
     * The one view exposed by name here; the metadata rows are held by the subclass.
     */
    @NonNull
    public final ImageView providerLogo;

    /**
     * Backing value for the bindable media item; the subclass setter writes it.
     */
    @Bindable
    public VodMedia mVodMedia;

    /**
     * The logo is found by id during view mapping and passed in here.
     */
    public VodMetadataRowBinding(Object _bindingComponent, View _root,
            int _localFieldCount, ImageView providerLogo) {
        super(_bindingComponent, _root, _localFieldCount);
        this.providerLogo = providerLogo;
    }

    /**
     * Implementations must store the item and schedule a rebind so every row follows it.
     */
    public abstract void setVodMedia(@Nullable VodMedia vodMedia);

    @Nullable
    public VodMedia getVodMedia() {
        return mVodMedia;
    }

    @NonNull
    public static VodMetadataRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Fills in the default component and passes on the parent and attach choice.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static VodMetadataRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static VodMetadataRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates this layout and returns its binding cast to this type.
        return ViewDataBinding.<VodMetadataRowBinding>inflateInternal(inflater, R.layout.vod_metadata_row, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static VodMetadataRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Null parent and no attach: the caller adds the returned root view itself.
        return ViewDataBinding.<VodMetadataRowBinding>inflateInternal(inflater, R.layout.vod_metadata_row, null, false, component);
    }

    public static VodMetadataRowBinding bind(@NonNull View view) {
        // Binds an existing view of this layout using the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static VodMetadataRowBinding bind(@NonNull View view, @Nullable Object component) {
        return (VodMetadataRowBinding)bind(component, view, R.layout.vod_metadata_row);
    }
}
