/*
 * Abstract binding for the channel_item_top_poster layout. It holds the seven views looked up from
 * the layout as final fields and six bindable variables: context, current and next program,
 * channel, index and a Joda date-time formatter. Subclasses implement the setters and decide which
 * variables cause a rebind; the getters here only return the stored fields. Every static inflate
 * and bind helper ends in ViewDataBinding with R.layout.channel_item_top_poster, and the mapper
 * then builds ChannelItemTopPosterBindingImpl from the root view's tag.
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
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia;
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia;

import org.joda.time.format.DateTimeFormatter;

public abstract class ChannelItemTopPosterBinding extends ViewDataBinding {
  @Bindable
  public Context mContext;

  @Bindable
  public ProgramMedia mNextProgram;

  @Bindable
  public ProgramMedia mCurrentProgram;

  @Bindable
  public ChannelMedia mChannel;

  @Bindable
  public Integer mIndex;

  @Bindable
  public DateTimeFormatter mDatetimePrinter;

  @NonNull
  public final TextView channelProgram;

  @NonNull
  public final TextView channelProgramNext;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final RelativeLayout mediaItem;

  @NonNull
  public final ProgressBar programProgressBar;

  @NonNull
  public final TextView programStart;

  @NonNull
  public final TextView programStartNext;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks;
   * ChannelItemTopPosterBindingImpl passes 0. The view arguments come from the subclass's
   * mapBindings result and are stored unchanged.
   */
  public ChannelItemTopPosterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView channelProgram, TextView channelProgramNext, ImageView logo,
      RelativeLayout mediaItem, ProgressBar programProgressBar, TextView programStart,
      TextView programStartNext) {
    super(_bindingComponent, _root, _localFieldCount);
    this.channelProgram = channelProgram;
    this.channelProgramNext = channelProgramNext;
    this.logo = logo;
    this.mediaItem = mediaItem;
    this.programProgressBar = programProgressBar;
    this.programStart = programStart;
    this.programStartNext = programStartNext;
  }

  /**
   * The setter decides whether a rebind follows; the getter below only returns the stored field.
   */
  public abstract void setContext(@Nullable Context context);

  @Nullable
  public Context getContext() {
    return mContext;
  }

  public abstract void setNextProgram(@Nullable ProgramMedia nextProgram);

  @Nullable
  public ProgramMedia getNextProgram() {
    return mNextProgram;
  }

  public abstract void setCurrentProgram(@Nullable ProgramMedia currentProgram);

  @Nullable
  public ProgramMedia getCurrentProgram() {
    return mCurrentProgram;
  }

  public abstract void setChannel(@Nullable ChannelMedia channel);

  @Nullable
  public ChannelMedia getChannel() {
    return mChannel;
  }

  public abstract void setIndex(@Nullable Integer index);

  @Nullable
  public Integer getIndex() {
    return mIndex;
  }

  public abstract void setDatetimePrinter(@Nullable DateTimeFormatter datetimePrinter);

  @Nullable
  public DateTimeFormatter getDatetimePrinter() {
    return mDatetimePrinter;
  }

  /**
   * Uses the process-wide default DataBindingComponent from DataBindingUtil.
   */
  @NonNull
  public static ChannelItemTopPosterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ChannelItemTopPosterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates R.layout.channel_item_top_poster into root and, when attachToRoot is true, adds it
   * there; component may be null.
   */
  @NonNull
  @Deprecated
  public static ChannelItemTopPosterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ChannelItemTopPosterBinding>inflateInternal(inflater, R.layout.channel_item_top_poster, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ChannelItemTopPosterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the returned root view is not attached anywhere.
    return ViewDataBinding.<ChannelItemTopPosterBinding>inflateInternal(inflater, R.layout.channel_item_top_poster, null, false, component);
  }

  /**
   * Binds a view that was already inflated; its tag must be the one the mapper expects for
   * channel_item_top_poster, otherwise the mapper throws.
   */
  public static ChannelItemTopPosterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ChannelItemTopPosterBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the mapper returning the ChannelItemTopPosterBindingImpl subclass for
    // this layout id.
    return (ChannelItemTopPosterBinding)bind(component, view, R.layout.channel_item_top_poster);
  }
}
