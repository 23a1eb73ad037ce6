package fi.lanrovia.hbx.api.client.databinding;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.client.util.DateFormatHelper;
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia;
import fi.lanrovia.view.ServerTextView;

import org.joda.time.DateTime;

/**
 * Binds the fields of fragment_vod_detail that VodMediaDetailFragment leaves to data binding: the
 * audio and subtitle languages, the provider names and the two times left (rental access end and
 * the end of availability). A language or time row, title and value, is GONE while its value is
 * absent. Every view is found by its id (slots 1 to 44); the layout root carries only the layout
 * tag. Views marked @Nullable in FragmentVodDetailBinding may be missing from a variant.
 */
public class FragmentVodDetailBindingImpl extends FragmentVodDetailBinding {

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Slot order is the constructor's argument order; slot 0 is the root.
        int[] ids = {
            R.id.audio_languages_title, R.id.backdrop, R.id.backdrop_container, R.id.below_poster,
            R.id.button_buy, R.id.button_watch, R.id.button_watch_trailer, R.id.frame_layout,
            R.id.hlist_similar, R.id.image_watch_trailer, R.id.logo, R.id.logo_container,
            R.id.media_actors, R.id.media_actors_value, R.id.media_description,
            R.id.media_description_container, R.id.media_description_controls,
            R.id.media_description_details_container, R.id.media_detail_container,
            R.id.media_director, R.id.media_director_value, R.id.media_duration_value,
            R.id.media_genre, R.id.media_header, R.id.media_rating, R.id.media_title,
            R.id.media_year, R.id.more_vod, R.id.movie_service_time_left_title,
            R.id.padding_bottom, R.id.provider_group, R.id.provider_title, R.id.ratingBar,
            R.id.rl_similar, R.id.service_time_left_title, R.id.subtitle_languages_title,
            R.id.textView, R.id.tv_audio_languages, R.id.tv_movie_service_time_left,
            R.id.tv_provider, R.id.tv_service_time_left, R.id.tv_subtitle_languages,
            R.id.vod_custom_image, R.id.vod_detail_intro,
        };
        sViewsWithIds = new SparseIntArray();
        for (int i = 0; i < ids.length; i++) {
            sViewsWithIds.put(ids[i], i + 1);
        }
    }

    public FragmentVodDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, withRoot(root, mapBindings(bindingComponent, root, 45, null, sViewsWithIds)));
    }

    /** A named view that is the layout root itself sits in slot 0, not in its id's slot. */
    private static Object[] withRoot(View root, Object[] bindings) {
        int slot = sViewsWithIds.get(root.getId(), -1);
        if (slot > 0) {
            bindings[slot] = root;
        }
        return bindings;
    }

    private FragmentVodDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ServerTextView) bindings[1]
            , (View) bindings[2]
            , (RelativeLayout) bindings[3]
            , (LinearLayoutCompat) bindings[4]
            , (ServerTextView) bindings[5]
            , (ServerTextView) bindings[6]
            , (FrameLayout) bindings[7]
            , (FrameLayout) bindings[8]
            , (RecyclerView) bindings[9]
            , (ImageView) bindings[10]
            , (ImageView) bindings[11]
            , (FrameLayout) bindings[12]
            , (LinearLayoutCompat) bindings[13]
            , (TextView) bindings[14]
            , (TextView) bindings[15]
            , (LinearLayoutCompat) bindings[16]
            , (View) bindings[17]
            , (LinearLayout) bindings[18]
            , (RelativeLayout) bindings[19]
            , (LinearLayoutCompat) bindings[20]
            , (TextView) bindings[21]
            , (TextView) bindings[22]
            , (TextView) bindings[23]
            , (View) bindings[24]
            , (TextView) bindings[25]
            , (TextView) bindings[26]
            , (TextView) bindings[27]
            , (View) bindings[28]
            , (ServerTextView) bindings[29]
            , (FrameLayout) bindings[30]
            , (LinearLayoutCompat) bindings[31]
            , (ServerTextView) bindings[32]
            , (RatingBar) bindings[33]
            , (RelativeLayout) bindings[34]
            , (ServerTextView) bindings[35]
            , (ServerTextView) bindings[36]
            , (View) bindings[37]
            , (TextView) bindings[38]
            , (TextView) bindings[39]
            , (TextView) bindings[40]
            , (TextView) bindings[41]
            , (TextView) bindings[42]
            , (View) bindings[43]
            , (RelativeLayout) bindings[44]
            );
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Variable id 12 is vodMedia; any other id returns false.
        if (12 == variableId) {
            setVodMedia((VodMedia) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setVodMedia(@Nullable VodMedia VodMedia) {
        this.mVodMedia = VodMedia;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x3L) == 0) {
            return;
        }
        VodMedia vodMedia = mVodMedia;
        Context context = getRoot().getContext();
        String audioLanguages = vodMedia == null ? null : vodMedia.getAudioLanguages();
        String subtitleLanguages = vodMedia == null ? null : vodMedia.getSubtitleLanguages();
        String provider = vodMedia == null ? null : vodMedia.getProviderString();
        DateTime accessEnd = vodMedia == null ? null : vodMedia.getAccessEnd();
        DateTime availableUntil = vodMedia == null ? null : vodMedia.getAvailableUntil();
        // Hidden rows get an empty text, so no stale time stays from a previous media.
        String serviceTimeLeft = accessEnd == null ? "" : DateFormatHelper.getPeriodString(context, vodMedia.getAccessEndPeriod());
        String movieServiceTimeLeft = availableUntil == null ? "" : availableUntil.toString(DateFormatHelper.getDateTimeFormatter(context));

        showRow(audioLanguages != null, this.audioLanguagesTitle, this.tvAudioLanguages);
        TextViewBindingAdapter.setText(this.tvAudioLanguages, audioLanguages);
        showRow(subtitleLanguages != null, this.subtitleLanguagesTitle, this.tvSubtitleLanguages);
        TextViewBindingAdapter.setText(this.tvSubtitleLanguages, subtitleLanguages);
        showRow(accessEnd != null, this.serviceTimeLeftTitle, this.tvServiceTimeLeft);
        TextViewBindingAdapter.setText(this.tvServiceTimeLeft, serviceTimeLeft);
        showRow(availableUntil != null, this.movieServiceTimeLeftTitle, this.tvMovieServiceTimeLeft);
        TextViewBindingAdapter.setText(this.tvMovieServiceTimeLeft, movieServiceTimeLeft);
        TextViewBindingAdapter.setText(this.tvProvider, provider);
    }

    private static void showRow(boolean visible, View title, View value) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        title.setVisibility(visibility);
        value.setVisibility(visibility);
    }

    // dirty flags: 0x1 vodMedia, 0x2 invalidateAll
    public long mDirtyFlags = 0xffffffffffffffffL;
}
