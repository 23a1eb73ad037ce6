/*
 * Declares the binding for the horizontal program list item layout. It holds final references to
 * six views and three bindable variables (context, index, program) that a subclass writes. Static
 * factories inflate R.layout.program_hlist_item or bind an existing view. The non-deprecated
 * overloads add DataBindingUtil.getDefaultComponent() and forward to deprecated ones that carry
 * the layout id, so every path uses the same layout.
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
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia;

public abstract class ProgramHlistItemBinding extends ViewDataBinding {
  /**
   * Written by the subclass setter, which also queues a rebind there; the getter returns it
   * unchanged.
   */
  @Bindable
  public Context mContext;

  /**
   * ProgramHlistItemBindingImpl stores this value without queuing any rebind.
   */
  @Bindable
  public Integer mIndex;

  @Bindable
  public ProgramMedia mProgram;

  /**
   * Each view is final and set once, from the slot order the subclass reads out of its bindings
   * array.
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

  public ProgramHlistItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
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
   * In ProgramHlistItemBindingImpl, a new context reformats only the aired text, because the date
   * and time formats come from it.
   */
  public abstract void setContext(@Nullable Context Context);

  @Nullable
  public Context getContext() {
    return mContext;
  }

  public abstract void setIndex(@Nullable Integer Index);

  @Nullable
  public Integer getIndex() {
    return mIndex;
  }

  /**
   * In ProgramHlistItemBindingImpl, a new program refreshes the aired, title and description
   * texts.
   */
  public abstract void setProgram(@Nullable ProgramMedia Program);

  @Nullable
  public ProgramMedia getProgram() {
    return mProgram;
  }

  @NonNull
  public static ProgramHlistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true, the inflated view is added to root, as with LayoutInflater.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ProgramHlistItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static ProgramHlistItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProgramHlistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ProgramHlistItemBinding>inflateInternal(inflater, R.layout.program_hlist_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ProgramHlistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ProgramHlistItemBinding>inflateInternal(inflater, R.layout.program_hlist_item, null, false, component);
  }

  @Deprecated
  public static ProgramHlistItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from program_hlist_item.
    return (ProgramHlistItemBinding)bind(component, view, R.layout.program_hlist_item);
  }
}
