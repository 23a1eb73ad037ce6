/*
 * Declares the binding for the simple program media list item layout. It holds final references to
 * two image indicators and two text views, plus three bindable variables (context, index, program)
 * that a subclass writes through the abstract setters. Static factories inflate
 * R.layout.program_media_simple_list_item or bind an existing view. The non-deprecated overloads
 * supply DataBindingUtil.getDefaultComponent() and forward to deprecated ones that carry the
 * layout id.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia;

public abstract class ProgramMediaSimpleListItemBinding extends ViewDataBinding {
  /**
   * Assigned only through a subclass setter; the getter returns the stored value, which may be
   * null.
   */
  @Bindable
  public Context mContext;

  @Bindable
  public Integer mIndex;

  @Bindable
  public ProgramMedia mProgram;

  /**
   * Each view reference is final and set once by the constructor, in the order its parameters are
   * listed.
   */
  @NonNull
  public final ImageView favoriteIndicator;

  @NonNull
  public final TextView programPosterAiring;

  @NonNull
  public final TextView programPosterTitle;

  @NonNull
  public final ImageView recordingIndicator;

  public ProgramMediaSimpleListItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView favoriteIndicator, TextView programPosterAiring,
      TextView programPosterTitle, ImageView recordingIndicator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.favoriteIndicator = favoriteIndicator;
    this.programPosterAiring = programPosterAiring;
    this.programPosterTitle = programPosterTitle;
    this.recordingIndicator = recordingIndicator;
  }

  /**
   * The subclass decides which views a new context refreshes.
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
   * The subclass stores the program and decides which texts and indicators to update from it.
   */
  public abstract void setProgram(@Nullable ProgramMedia Program);

  @Nullable
  public ProgramMedia getProgram() {
    return mProgram;
  }

  @NonNull
  public static ProgramMediaSimpleListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true, the inflated view is added to root, as with LayoutInflater.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ProgramMediaSimpleListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, through the two-argument overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static ProgramMediaSimpleListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProgramMediaSimpleListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ProgramMediaSimpleListItemBinding>inflateInternal(inflater, R.layout.program_media_simple_list_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ProgramMediaSimpleListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ProgramMediaSimpleListItemBinding>inflateInternal(inflater, R.layout.program_media_simple_list_item, null, false, component);
  }

  @Deprecated
  public static ProgramMediaSimpleListItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view was inflated from program_media_simple_list_item.
    return (ProgramMediaSimpleListItemBinding)bind(component, view, R.layout.program_media_simple_list_item);
  }
}
