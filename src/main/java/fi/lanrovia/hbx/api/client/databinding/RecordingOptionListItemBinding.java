/*
 * Declares the views and the two bindable variables of the recording_option_list_item layout, and
 * leaves the variable setters to a concrete subclass that turns them into view state. The static
 * factories either inflate that layout or bind an already inflated view, and each ends in
 * ViewDataBinding with this layout id. The overloads without a component argument pass
 * DataBindingUtil's default component.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.client.ui.details.RecordingTargetOption;
import fi.lanrovia.view.ServerCheckBox;
import fi.lanrovia.view.ServerRadioButton;

public abstract class RecordingOptionListItemBinding extends ViewDataBinding {
  @NonNull
  public final ServerCheckBox cbRecordingLocation;

  @NonNull
  public final ServerRadioButton rbAllEpisodes;

  @NonNull
  public final ServerRadioButton rbDoNotRecord;

  @NonNull
  public final ServerRadioButton rbThisEpisode;

  @NonNull
  public final RadioGroup rgRecordingOptions;

  /**
   * The subclass reads both variables during binding; assign them through the setters, since
   * writing the fields directly raises no dirty bit and schedules no rebind.
   */
  @Bindable
  public Boolean mShowOnlyRadioOptions;

  @Bindable
  public RecordingTargetOption mRecordingTargetOption;

  /**
   * Receives the views already resolved from the layout, in the order the subclass takes them from
   * its bindings array.
   */
  public RecordingOptionListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ServerCheckBox cbRecordingLocation, ServerRadioButton rbAllEpisodes,
      ServerRadioButton rbDoNotRecord, ServerRadioButton rbThisEpisode,
      RadioGroup rgRecordingOptions) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cbRecordingLocation = cbRecordingLocation;
    this.rbAllEpisodes = rbAllEpisodes;
    this.rbDoNotRecord = rbDoNotRecord;
    this.rbThisEpisode = rbThisEpisode;
    this.rgRecordingOptions = rgRecordingOptions;
  }

  /**
   * The shown implementation stores the value, raises a dirty bit and requests a rebind; a null
   * value is treated as false when bound.
   */
  public abstract void setShowOnlyRadioOptions(@Nullable Boolean showOnlyRadioOptions);

  @Nullable
  public Boolean getShowOnlyRadioOptions() {
    return mShowOnlyRadioOptions;
  }

  public abstract void setRecordingTargetOption(@Nullable RecordingTargetOption recordingTargetOption);

  @Nullable
  public RecordingTargetOption getRecordingTargetOption() {
    return mRecordingTargetOption;
  }

  @NonNull
  public static RecordingOptionListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the component overload with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RecordingOptionListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must add the root view itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static RecordingOptionListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RecordingOptionListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<RecordingOptionListItemBinding>inflateInternal(inflater, R.layout.recording_option_list_item, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static RecordingOptionListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<RecordingOptionListItemBinding>inflateInternal(inflater, R.layout.recording_option_list_item, null, false, component);
  }

  @Deprecated
  public static RecordingOptionListItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up or creates the binding for this layout id and casts it to this type.
    return (RecordingOptionListItemBinding)bind(component, view, R.layout.recording_option_list_item);
  }
}
