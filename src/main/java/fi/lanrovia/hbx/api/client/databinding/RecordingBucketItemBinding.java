/*
 * Declares the views and bindable variables of the recording bucket row and the static ways to
 * create it. The five views arrive already found through the constructor and stay fixed. The
 * bucket, bucket index and context fields are read by the getters here and written by a subclass's
 * setters. Each inflate and bind overload ends in a ViewDataBinding call carrying
 * R.layout.recording_bucket_item, with the default binding component unless one is passed.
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
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket;

public abstract class RecordingBucketItemBinding extends ViewDataBinding {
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
     * Subclass setters write these fields; the getters return them as stored, null until set.
     */
    @Bindable
    public MediaBucket mBucket;

    @Bindable
    public Integer mBucketIndex;

    @Bindable
    public Context mContext;

    /**
     * _localFieldCount is the number of observable fields the subclass tracks and is passed
     * straight to ViewDataBinding.
     */
    public RecordingBucketItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView logo, RelativeLayout mediaItem, TextView programPosterAired,
        TextView programPosterDescription, TextView programPosterTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.logo = logo;
        this.mediaItem = mediaItem;
        this.programPosterAired = programPosterAired;
        this.programPosterDescription = programPosterDescription;
        this.programPosterTitle = programPosterTitle;
    }

    /**
     * Whether a new value triggers a rebind is up to the subclass.
     */
    public abstract void setBucket(@Nullable MediaBucket bucket);

    @Nullable
    public MediaBucket getBucket() {
        return mBucket;
    }

    public abstract void setBucketIndex(@Nullable Integer bucketIndex);

    @Nullable
    public Integer getBucketIndex() {
        return mBucketIndex;
    }

    public abstract void setContext(@Nullable Context context);

    @Nullable
    public Context getContext() {
        return mContext;
    }

    /**
     * With attachToRoot true the row is added to root; with it false root only supplies layout
     * parameters.
     */
    @NonNull
    public static RecordingBucketItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * No parent is given, so the row is not attached and gets no layout parameters from a parent.
     */
    @NonNull
    public static RecordingBucketItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The other inflate overloads all end here or in the next overload.
     */
    @Deprecated
    @NonNull
    public static RecordingBucketItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.<RecordingBucketItemBinding>inflateInternal(inflater, R.layout.recording_bucket_item, root, attachToRoot, bindingComponent);
    }

    @Deprecated
    @NonNull
    public static RecordingBucketItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object bindingComponent) {
        return ViewDataBinding.<RecordingBucketItemBinding>inflateInternal(inflater, R.layout.recording_bucket_item, null, false, bindingComponent);
    }

    /**
     * Meant for a view already inflated from recording_bucket_item, and binds it with the default
     * component.
     */
    public static RecordingBucketItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static RecordingBucketItemBinding bind(@NonNull View view,
        @Nullable Object bindingComponent) {
        return (RecordingBucketItemBinding)bind(bindingComponent, view, R.layout.recording_bucket_item);
    }
}
