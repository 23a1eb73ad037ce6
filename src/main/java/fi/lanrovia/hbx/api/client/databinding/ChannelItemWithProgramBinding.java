/*
 * Gives typed access to the five views of the channel_item_with_program layout (watch button,
 * channel name, logo, program list and progress bar) and to five bindable values: channel,
 * context, current program, date-time formatter and index. Subclasses implement the setters, and
 * each getter here returns the m-prefixed field those setters write. Instances come from the
 * static inflate methods, which inflate R.layout.channel_item_with_program, or from bind, which
 * wraps a view already inflated from that layout. Overloads without a component argument use
 * DataBindingUtil's default component.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia;
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia;

import org.joda.time.format.DateTimeFormatter;

public abstract class ChannelItemWithProgramBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout buttonWatch;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final RecyclerView programList;

  @NonNull
  public final ProgressBar programProgressBar;

  /**
   * All five bindable fields start null and change only when a subclass setter stores into them,
   * so every getter below may return null.
   */
  @Bindable
  public ChannelMedia mChannel;

  @Bindable
  public Context mContext;

  @Bindable
  public ProgramMedia mCurrentProgram;

  @Bindable
  public DateTimeFormatter mDatetimePrinter;

  /**
   * Boxed Integer, so null is allowed; unboxing getIndex() into an int throws NullPointerException
   * while no index has been set.
   */
  @Bindable
  public Integer mIndex;

  /**
   * Views are matched by position, so callers must pass them in exactly this order;
   * _localFieldCount goes straight to ViewDataBinding.
   */
  public ChannelItemWithProgramBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout buttonWatch, TextView channelName, ImageView logo, RecyclerView programList,
      ProgressBar programProgressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonWatch = buttonWatch;
    this.channelName = channelName;
    this.logo = logo;
    this.programList = programList;
    this.programProgressBar = programProgressBar;
  }

  public abstract void setChannel(@Nullable ChannelMedia channel);

  @Nullable
  public ChannelMedia getChannel() {
    return mChannel;
  }

  public abstract void setContext(@Nullable Context context);

  @Nullable
  public Context getContext() {
    return mContext;
  }

  public abstract void setCurrentProgram(@Nullable ProgramMedia currentProgram);

  @Nullable
  public ProgramMedia getCurrentProgram() {
    return mCurrentProgram;
  }

  public abstract void setDatetimePrinter(@Nullable DateTimeFormatter datetimePrinter);

  @Nullable
  public DateTimeFormatter getDatetimePrinter() {
    return mDatetimePrinter;
  }

  public abstract void setIndex(@Nullable Integer index);

  @Nullable
  public Integer getIndex() {
    return mIndex;
  }

  @NonNull
  public static ChannelItemWithProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ChannelItemWithProgramBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and attachToRoot false, so the caller must add the returned root view to a
    // hierarchy itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ChannelItemWithProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return (ChannelItemWithProgramBinding) ViewDataBinding.inflateInternal(inflater, R.layout.channel_item_with_program, root, attachToRoot, bindingComponent);
  }

  @Deprecated
  @NonNull
  public static ChannelItemWithProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return (ChannelItemWithProgramBinding) ViewDataBinding.inflateInternal(inflater, R.layout.channel_item_with_program, null, false, bindingComponent);
  }

  public static ChannelItemWithProgramBinding bind(@NonNull View view) {
    // Wraps a view already inflated from channel_item_with_program instead of inflating a new
    // tree.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ChannelItemWithProgramBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (ChannelItemWithProgramBinding)bind(bindingComponent, view, R.layout.channel_item_with_program);
  }
}
