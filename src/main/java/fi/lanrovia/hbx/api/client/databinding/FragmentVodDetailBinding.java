/*
 * Gives typed access to the views of the fragment_vod_detail layout and holds one bindable value,
 * the VodMedia being shown. The constructor takes every view by position and stores each in a
 * final field. A subclass implements setVodMedia, while getVodMedia reads mVodMedia back.
 * Instances come from the inflate overloads, which inflate R.layout.fragment_vod_detail, or from
 * bind on a view already inflated from it. Overloads without a component argument use
 * DataBindingUtil's default component.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia;
import fi.lanrovia.view.ServerTextView;

public abstract class FragmentVodDetailBinding extends ViewDataBinding {
  /**
   * Declared as ServerTextView rather than TextView, so callers reach that class's own methods
   * without a cast.
   */
  @NonNull
  public final ServerTextView audioLanguagesTitle;

  /**
   * Declared only as View, so code that needs the concrete widget must cast it; the same holds for
   * mediaDescriptionControls, mediaHeader, moreVod, textView and vodCustomImage.
   */
  @NonNull
  public final View backdrop;

  @Nullable
  public final RelativeLayout backdropContainer;

  @Nullable
  public final LinearLayoutCompat belowPoster;

  /**
   * Both buttonBuy and buttonWatch are text views, whereas buttonWatchTrailer below is a
   * FrameLayout and imageWatchTrailer a separate ImageView.
   */
  @NonNull
  public final ServerTextView buttonBuy;

  @NonNull
  public final ServerTextView buttonWatch;

  @NonNull
  public final FrameLayout buttonWatchTrailer;

  @Nullable
  public final FrameLayout frameLayout;

  /**
   * No adapter or layout manager is assigned in this class, so whoever uses the binding must
   * attach them before the list shows anything.
   */
  @NonNull
  public final RecyclerView hlistSimilar;

  @NonNull
  public final ImageView imageWatchTrailer;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final FrameLayout logoContainer;

  /**
   * Held as a LinearLayoutCompat group, apart from the mediaActorsValue TextView; mediaDirector
   * and mediaDirectorValue are split the same way.
   */
  @NonNull
  public final LinearLayoutCompat mediaActors;

  @NonNull
  public final TextView mediaActorsValue;

  @NonNull
  public final TextView mediaDescription;

  @Nullable
  public final LinearLayoutCompat mediaDescriptionContainer;

  @NonNull
  public final View mediaDescriptionControls;

  @Nullable
  public final LinearLayout mediaDescriptionDetailsContainer;

  @NonNull
  public final RelativeLayout mediaDetailContainer;

  @NonNull
  public final LinearLayoutCompat mediaDirector;

  @NonNull
  public final TextView mediaDirectorValue;

  @NonNull
  public final TextView mediaDurationValue;

  @NonNull
  public final TextView mediaGenre;

  @NonNull
  public final View mediaHeader;

  @NonNull
  public final TextView mediaRating;

  @NonNull
  public final TextView mediaTitle;

  @NonNull
  public final TextView mediaYear;

  @NonNull
  public final View moreVod;

  @NonNull
  public final ServerTextView movieServiceTimeLeftTitle;

  @Nullable
  public final FrameLayout paddingBottom;

  @NonNull
  public final LinearLayoutCompat providerGroup;

  @NonNull
  public final ServerTextView providerTitle;

  /**
   * A RatingBar shows its value as stars, separately from the mediaRating TextView.
   */
  @NonNull
  public final RatingBar ratingBar;

  @NonNull
  public final RelativeLayout rlSimilar;

  @NonNull
  public final ServerTextView serviceTimeLeftTitle;

  @NonNull
  public final ServerTextView subtitleLanguagesTitle;

  @NonNull
  public final View textView;

  @NonNull
  public final TextView tvAudioLanguages;

  @NonNull
  public final TextView tvMovieServiceTimeLeft;

  @NonNull
  public final TextView tvProvider;

  @NonNull
  public final TextView tvServiceTimeLeft;

  @NonNull
  public final TextView tvSubtitleLanguages;

  @NonNull
  public final View vodCustomImage;

  @Nullable
  public final RelativeLayout vodDetailIntro;

  /**
   * The only bindable value; it starts null and is written by the subclass's setVodMedia.
   */
  @Bindable
  public VodMedia mVodMedia;

  /**
   * Parameters follow the field order and are assigned by position. Many share a type (View,
   * TextView, ServerTextView), so swapping two of them still compiles but wires the wrong view to
   * a field.
   */
  public FragmentVodDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ServerTextView audioLanguagesTitle, View backdrop, RelativeLayout backdropContainer,
      LinearLayoutCompat belowPoster, ServerTextView buttonBuy, ServerTextView buttonWatch,
      FrameLayout buttonWatchTrailer, FrameLayout frameLayout, RecyclerView hlistSimilar,
      ImageView imageWatchTrailer, ImageView logo, FrameLayout logoContainer,
      LinearLayoutCompat mediaActors, TextView mediaActorsValue, TextView mediaDescription,
      LinearLayoutCompat mediaDescriptionContainer, View mediaDescriptionControls,
      LinearLayout mediaDescriptionDetailsContainer, RelativeLayout mediaDetailContainer,
      LinearLayoutCompat mediaDirector, TextView mediaDirectorValue, TextView mediaDurationValue,
      TextView mediaGenre, View mediaHeader, TextView mediaRating, TextView mediaTitle,
      TextView mediaYear, View moreVod, ServerTextView movieServiceTimeLeftTitle,
      FrameLayout paddingBottom, LinearLayoutCompat providerGroup, ServerTextView providerTitle,
      RatingBar ratingBar, RelativeLayout rlSimilar, ServerTextView serviceTimeLeftTitle,
      ServerTextView subtitleLanguagesTitle, View textView, TextView tvAudioLanguages,
      TextView tvMovieServiceTimeLeft, TextView tvProvider, TextView tvServiceTimeLeft,
      TextView tvSubtitleLanguages, View vodCustomImage, RelativeLayout vodDetailIntro) {
    // _localFieldCount goes to ViewDataBinding unchanged, and the view fields are filled only
    // after super returns.
    super(_bindingComponent, _root, _localFieldCount);
    this.audioLanguagesTitle = audioLanguagesTitle;
    this.backdrop = backdrop;
    this.backdropContainer = backdropContainer;
    this.belowPoster = belowPoster;
    this.buttonBuy = buttonBuy;
    this.buttonWatch = buttonWatch;
    this.buttonWatchTrailer = buttonWatchTrailer;
    this.frameLayout = frameLayout;
    this.hlistSimilar = hlistSimilar;
    this.imageWatchTrailer = imageWatchTrailer;
    this.logo = logo;
    this.logoContainer = logoContainer;
    this.mediaActors = mediaActors;
    this.mediaActorsValue = mediaActorsValue;
    this.mediaDescription = mediaDescription;
    this.mediaDescriptionContainer = mediaDescriptionContainer;
    this.mediaDescriptionControls = mediaDescriptionControls;
    this.mediaDescriptionDetailsContainer = mediaDescriptionDetailsContainer;
    this.mediaDetailContainer = mediaDetailContainer;
    this.mediaDirector = mediaDirector;
    this.mediaDirectorValue = mediaDirectorValue;
    this.mediaDurationValue = mediaDurationValue;
    this.mediaGenre = mediaGenre;
    this.mediaHeader = mediaHeader;
    this.mediaRating = mediaRating;
    this.mediaTitle = mediaTitle;
    this.mediaYear = mediaYear;
    this.moreVod = moreVod;
    this.movieServiceTimeLeftTitle = movieServiceTimeLeftTitle;
    this.paddingBottom = paddingBottom;
    this.providerGroup = providerGroup;
    this.providerTitle = providerTitle;
    this.ratingBar = ratingBar;
    this.rlSimilar = rlSimilar;
    this.serviceTimeLeftTitle = serviceTimeLeftTitle;
    this.subtitleLanguagesTitle = subtitleLanguagesTitle;
    this.textView = textView;
    this.tvAudioLanguages = tvAudioLanguages;
    this.tvMovieServiceTimeLeft = tvMovieServiceTimeLeft;
    this.tvProvider = tvProvider;
    this.tvServiceTimeLeft = tvServiceTimeLeft;
    this.tvSubtitleLanguages = tvSubtitleLanguages;
    this.vodCustomImage = vodCustomImage;
    this.vodDetailIntro = vodDetailIntro;
  }

  /**
   * Abstract; the implementing subclass decides whether storing the value also requests a rebind.
   */
  public abstract void setVodMedia(@Nullable VodMedia vodMedia);

  @Nullable
  public VodMedia getVodMedia() {
    // Returns null until setVodMedia has been called with a value.
    return mVodMedia;
  }

  @NonNull
  public static FragmentVodDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument form with DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentVodDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and attachToRoot false, so layout params from a container are not applied and the
    // caller must add the view itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentVodDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Inflates R.layout.fragment_vod_detail through ViewDataBinding.inflateInternal and casts the
    // result to this type.
    return (FragmentVodDetailBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_vod_detail, root, attachToRoot, bindingComponent);
  }

  @Deprecated
  @NonNull
  public static FragmentVodDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return (FragmentVodDetailBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_vod_detail, null, false, bindingComponent);
  }

  public static FragmentVodDetailBinding bind(@NonNull View view) {
    // Wraps a view already inflated from fragment_vod_detail instead of inflating a new tree.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentVodDetailBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // Hands the explicit component and layout id to ViewDataBinding's bind, then casts the result.
    return (FragmentVodDetailBinding)bind(bindingComponent, view, R.layout.fragment_vod_detail);
  }
}
