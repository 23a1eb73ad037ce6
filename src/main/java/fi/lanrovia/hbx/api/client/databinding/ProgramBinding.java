package fi.lanrovia.hbx.api.client.databinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia;

/**
 * Base binding for the program layout: a start time (the include view), a title and three
 * indicator icons; the Impl subclass decides which setters trigger a rebind.
 */
public abstract class ProgramBinding extends ViewDataBinding {
  @Bindable
  public Context mContext;

  @Bindable
  public Integer mIndex;

  @Bindable
  public ProgramMedia mProgram;

  @NonNull
  public final ImageView favoriteIndicator;

  @NonNull
  public final TextView include;

  @NonNull
  public final ConstraintLayout linearLayout;

  @NonNull
  public final TextView mediaTitle;

  @NonNull
  public final ImageView recordingIndicator;

  @NonNull
  public final ImageView recordingIndicatorPlayable;

  /**
   * The views come in the order ProgramBindingImpl passes them, alphabetical by view name.
   */
  public ProgramBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView favoriteIndicator, TextView include, ConstraintLayout linearLayout,
      TextView mediaTitle, ImageView recordingIndicator, ImageView recordingIndicatorPlayable) {
    super(_bindingComponent, _root, _localFieldCount);
    this.favoriteIndicator = favoriteIndicator;
    this.include = include;
    this.linearLayout = linearLayout;
    this.mediaTitle = mediaTitle;
    this.recordingIndicator = recordingIndicator;
    this.recordingIndicatorPlayable = recordingIndicatorPlayable;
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

  public abstract void setProgram(@Nullable ProgramMedia program);

  @Nullable
  public ProgramMedia getProgram() {
    return mProgram;
  }

  @NonNull
  public static ProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<ProgramBinding>inflateInternal(inflater, R.layout.program, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The view must be the root of the program layout, or the mapper throws.
   */
  public static ProgramBinding bind(@NonNull View view) {
    return (ProgramBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.program);
  }
}
