/*
 * Declares the views and three bindable variables (context, index and program) of the
 * recording_program_item layout, with a ProgressBar beside the logo and poster texts; a subclass
 * supplies the setters and the binding logic. The static inflate and bind methods load or attach
 * that layout through ViewDataBinding. The overloads without a component argument use
 * DataBindingUtil's default component.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia;

public abstract class RecordingProgramItemBinding extends ViewDataBinding {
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
   * None of the bindable variables holds a progress value; the field is exposed so code holding
   * the binding can reach the bar.
   */
  @NonNull
  public final ProgressBar programProgress;

  /**
   * Change these through the setters rather than directly, since writing a field alone notifies no
   * one and schedules no rebind.
   */
  @Bindable
  public Context mContext;

  @Bindable
  public Integer mIndex;

  @Bindable
  public RecordingProgramMedia mProgram;

  /**
   * Stores the views resolved from the layout; the subclass decides which binding slot feeds each
   * parameter.
   */
  public RecordingProgramItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView logo, RelativeLayout mediaItem, TextView programPosterAired,
      TextView programPosterDescription, TextView programPosterTitle,
      ProgressBar programProgress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.logo = logo;
    this.mediaItem = mediaItem;
    this.programPosterAired = programPosterAired;
    this.programPosterDescription = programPosterDescription;
    this.programPosterTitle = programPosterTitle;
    this.programProgress = programProgress;
  }

  /**
   * The setters are abstract, leaving dirty flags and rebinding to the subclass, while each getter
   * only returns the current field.
   */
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

  public abstract void setProgram(@Nullable RecordingProgramMedia program);

  @Nullable
  public RecordingProgramMedia getProgram() {
    return mProgram;
  }

  @NonNull
  public static RecordingProgramItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated root is added to root at once; the binding is returned
    // either way.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RecordingProgramItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout parameters are not resolved against a parent and
    // the view is not attached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static RecordingProgramItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RecordingProgramItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<RecordingProgramItemBinding>inflateInternal(inflater, R.layout.recording_program_item, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static RecordingProgramItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<RecordingProgramItemBinding>inflateInternal(inflater, R.layout.recording_program_item, null, false, component);
  }

  @Deprecated
  public static RecordingProgramItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the binding for a view inflated from recording_program_item, cast to this type.
    return (RecordingProgramItemBinding)bind(component, view, R.layout.recording_program_item);
  }
}
