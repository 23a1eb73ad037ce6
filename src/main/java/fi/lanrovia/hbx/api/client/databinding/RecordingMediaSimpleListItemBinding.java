/*
 * Declares the six views and three bindable variables of the recording list row, plus static
 * inflate and bind helpers. The constructor receives views already found and keeps them final. The
 * context, index and program fields are written by a subclass's setters and read back unchanged by
 * the getters. Every inflate and bind overload ends in a ViewDataBinding call with
 * R.layout.recording_media_simple_list_item, using the default binding component unless one is
 * passed.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia;

public abstract class RecordingMediaSimpleListItemBinding extends ViewDataBinding {
    @NonNull
    public final ImageView imageButtonPlay;

    @NonNull
    public final ImageView logo;

    @NonNull
    public final RelativeLayout mediaItem;

    @NonNull
    public final TextView programPosterAired;

    @NonNull
    public final TextView programPosterDescription;

    @NonNull
    public final TextView programPosterTitle;

    /**
     * Read by the getters below and written only through subclass setters; null until set.
     */
    @Bindable
    public Context mContext;

    @Bindable
    public Integer mIndex;

    @Bindable
    public RecordingProgramMedia mProgram;

    /**
     * _localFieldCount, the number of observable fields the subclass tracks, goes straight to
     * ViewDataBinding; each view is kept exactly as the subclass passes it.
     */
    public RecordingMediaSimpleListItemBinding(Object _bindingComponent, View _root,
        int _localFieldCount, ImageView imageButtonPlay, ImageView logo, RelativeLayout mediaItem,
        TextView programPosterAired, TextView programPosterDescription, TextView programPosterTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imageButtonPlay = imageButtonPlay;
        this.logo = logo;
        this.mediaItem = mediaItem;
        this.programPosterAired = programPosterAired;
        this.programPosterDescription = programPosterDescription;
        this.programPosterTitle = programPosterTitle;
    }

    public abstract void setContext(@Nullable Context context);

    @Nullable
    public Context getContext() {
        return mContext;
    }

    public abstract void setIndex(@Nullable Integer index);

    @Nullable
    public Integer getIndex() {
        return mIndex;
    }

    /**
     * The subclass decides which dirty bits and rebinds a new value causes.
     */
    public abstract void setProgram(@Nullable RecordingProgramMedia program);

    @Nullable
    public RecordingProgramMedia getProgram() {
        return mProgram;
    }

    /**
     * With attachToRoot true the row is added to root; with it false root is used only for layout
     * parameters.
     */
    @NonNull
    public static RecordingMediaSimpleListItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * No parent is given, so the row is not attached and gets no parent layout parameters.
     */
    @NonNull
    public static RecordingMediaSimpleListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The other inflate overloads all end here or in the next overload.
     */
    @Deprecated
    @NonNull
    public static RecordingMediaSimpleListItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.<RecordingMediaSimpleListItemBinding>inflateInternal(inflater, R.layout.recording_media_simple_list_item, root, attachToRoot, bindingComponent);
    }

    @Deprecated
    @NonNull
    public static RecordingMediaSimpleListItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object bindingComponent) {
        return ViewDataBinding.<RecordingMediaSimpleListItemBinding>inflateInternal(inflater, R.layout.recording_media_simple_list_item, null, false, bindingComponent);
    }

    /**
     * Meant for a view already inflated from this layout, and binds it with the default component.
     */
    public static RecordingMediaSimpleListItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static RecordingMediaSimpleListItemBinding bind(@NonNull View view,
        @Nullable Object bindingComponent) {
        return (RecordingMediaSimpleListItemBinding)bind(bindingComponent, view, R.layout.recording_media_simple_list_item);
    }
}
