/*
 * Declares the binding for the program bucket item layout. It holds final references to the
 * layout's six views and three bindable variables that a subclass writes, plus static factories
 * that inflate the layout or bind an existing view. Each non-deprecated factory fills in
 * DataBindingUtil.getDefaultComponent() and forwards to a deprecated overload that names
 * R.layout.program_bucket_item, so every creation path uses the same layout id.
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

public abstract class ProgramBucketItemBinding extends ViewDataBinding {
  /**
   * Written by the subclass setter; getBucket returns it as is, and it may be null.
   */
  @Bindable
  public MediaBucket mBucket;

  @Bindable
  public Integer mBucketIndex;

  @Bindable
  public Context mContext;

  /**
   * Each view reference is final and set once by the constructor, in the order the subclass reads
   * them from its bindings array.
   */
  @NonNull
  public final ImageView logo;

  @NonNull
  public final RelativeLayout logoContainer;

  @NonNull
  public final RelativeLayout mediaItem;

  @NonNull
  public final TextView programPosterAired;

  @NonNull
  public final TextView programPosterDescription;

  @NonNull
  public final TextView programPosterTitle;

  public ProgramBucketItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView logo, RelativeLayout logoContainer, RelativeLayout mediaItem,
      TextView programPosterAired, TextView programPosterDescription, TextView programPosterTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.logo = logo;
    this.logoContainer = logoContainer;
    this.mediaItem = mediaItem;
    this.programPosterAired = programPosterAired;
    this.programPosterDescription = programPosterDescription;
    this.programPosterTitle = programPosterTitle;
  }

  /**
   * In ProgramBucketItemBindingImpl, setting the bucket marks both the title and the item-count
   * text for rewriting.
   */
  public abstract void setBucket(@Nullable MediaBucket Bucket);

  @Nullable
  public MediaBucket getBucket() {
    return mBucket;
  }

  /**
   * ProgramBucketItemBindingImpl only stores this value, so changing it changes no view.
   */
  public abstract void setBucketIndex(@Nullable Integer BucketIndex);

  @Nullable
  public Integer getBucketIndex() {
    return mBucketIndex;
  }

  /**
   * In ProgramBucketItemBindingImpl, a new context recomputes only the item-count text, because
   * the count needs the context's resources.
   */
  public abstract void setContext(@Nullable Context Context);

  @Nullable
  public Context getContext() {
    return mContext;
  }

  @NonNull
  public static ProgramBucketItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot follows LayoutInflater: when it is true, the inflated view is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ProgramBucketItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, through the two-argument overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static ProgramBucketItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProgramBucketItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ProgramBucketItemBinding>inflateInternal(inflater, R.layout.program_bucket_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ProgramBucketItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ProgramBucketItemBinding>inflateInternal(inflater, R.layout.program_bucket_item, null, false, component);
  }

  @Deprecated
  public static ProgramBucketItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from program_bucket_item.
    return (ProgramBucketItemBinding)bind(component, view, R.layout.program_bucket_item);
  }
}
