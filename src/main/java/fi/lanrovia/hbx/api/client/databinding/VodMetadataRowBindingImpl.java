/*
 * Fills a table of video-on-demand metadata rows from one media item and hides each row whose
 * value is missing. The rows cover director, year, genre, actors, age rating, audio and subtitle
 * languages, access period and availability. setVodMedia stores the item, sets bit 0x1 and
 * requests a rebind, and invalidateAll sets bit 0x2. Each pass of executeBindings takes and clears
 * these bits. It then reads every field, derives a GONE or VISIBLE state for each row, and formats
 * the two time values only when present. Finally it writes every row and text in one step.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.client.util.DateFormatHelper;
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.base.AbstractInstant;

public class VodMetadataRowBindingImpl extends VodMetadataRowBinding  {

    /**
     * Provides slot 19 for the provider logo, the one view found by id rather than by layout tag.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.provider_logo, 19);
    }
    /* flag mapping
        flag 0 (0x1L): vodMedia
        flag 1 (0x2L): null
    flag mapping end*/
    public long mDirtyFlags = -1L;
    /**
     * Root layout in slot 0; slots 1 to 18 alternate as a TableRow followed by the TextView that
     * shows its value.
     */
    @NonNull
    public final LinearLayout mboundView0;
    @NonNull
    public final TableRow mboundView1;
    @NonNull
    public final TextView mboundView10;
    @NonNull
    public final TableRow mboundView11;
    @NonNull
    public final TextView mboundView12;
    @NonNull
    public final TableRow mboundView13;
    @NonNull
    public final TextView mboundView14;
    @NonNull
    public final TableRow mboundView15;
    @NonNull
    public final TextView mboundView16;
    @NonNull
    public final TableRow mboundView17;
    @NonNull
    public final TextView mboundView18;
    @NonNull
    public final TextView mboundView2;
    @NonNull
    public final TableRow mboundView3;
    @NonNull
    public final TextView mboundView4;
    @NonNull
    public final TableRow mboundView5;
    @NonNull
    public final TextView mboundView6;
    @NonNull
    public final TableRow mboundView7;
    @NonNull
    public final TextView mboundView8;
    @NonNull
    public final TableRow mboundView9;

    public VodMetadataRowBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Maps 20 views: slots 0 to 18 are tagged in the layout and slot 19 is the logo.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 20, null, sViewsWithIds));
    }
    private VodMetadataRowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[19]
            );
        // Each mapped view has the tag that located it cleared.
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TableRow) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (TableRow) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (TextView) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView13 = (TableRow) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView14 = (TextView) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView15 = (TableRow) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView16 = (TextView) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView17 = (TableRow) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView18 = (TextView) bindings[18];
        this.mboundView18.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TableRow) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (TableRow) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (TableRow) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (TableRow) bindings[9];
        this.mboundView9.setTag(null);
        setRootTag(root);
        // Runs a full pass on first bind, so rows for missing fields start hidden.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The invalidate-all bit alone satisfies the 0x3 mask, so every row is written.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Accepts only the id matched to setVodMedia and returns false for any other.
        if (12 == variableId) {
            setVodMedia((VodMedia) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVodMedia(@Nullable VodMedia VodMedia) {
        this.mVodMedia = VodMedia;
        synchronized(this) {
            // Sets the bit before notifying and requesting the rebind, so the scheduled pass sees
            // it.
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
            // Works on a local copy of the flags, so the extra case bits added below stay inside
            // this pass and never reach mDirtyFlags.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        VodMedia vodMedia = mVodMedia;
        String vodMediaAgeRating = null;
        String vodMediaAudioLanguages = null;
        String vodMediaDirector = null;
        AbstractInstant vodMediaAvailableUntil = null;
        DateTime vodMediaAccessEnd = null;
        String vodMediaGenre = null;
        String vodMediaYearString = null;
        String vodMediaActors = null;
        String vodMediaSubtitleLanguages = null;
        boolean vodMediaAvailableUntilIsNull = false;
        boolean vodMediaAccessEndIsNull = false;
        int vodMediaAgeRatingVisibility = 0;
        int vodMediaAudioLanguagesVisibility = 0;
        int vodMediaDirectorVisibility = 0;
        int vodMediaAvailableUntilVisibility = 0;
        int vodMediaAccessEndVisibility = 0;
        int vodMediaGenreVisibility = 0;
        int vodMediaActorsVisibility = 0;
        int vodMediaSubtitleLanguagesVisibility = 0;
        int vodMediaYearStringVisibility = 0;
        String vodMediaAccessEndPeriodString = null;
        String vodMediaAvailableUntilString = null;

        // A null vodMedia leaves every field null, which hides every row on this pass.
        if ((dirtyFlags & 0x3L) != 0) {
                if (vodMedia != null) {
                    // read vodMedia.ageRating
                    vodMediaAgeRating = vodMedia.getAgeRating();
                    // read vodMedia.audioLanguages
                    vodMediaAudioLanguages = vodMedia.getAudioLanguages();
                    // read vodMedia.director
                    vodMediaDirector = vodMedia.getDirector();
                    // read vodMedia.availableUntil
                    vodMediaAvailableUntil = vodMedia.getAvailableUntil();
                    // read vodMedia.accessEnd
                    vodMediaAccessEnd = vodMedia.getAccessEnd();
                    // read vodMedia.genre
                    vodMediaGenre = vodMedia.getGenre();
                    // read vodMedia.yearString
                    vodMediaYearString = vodMedia.getYearString();
                    // read vodMedia.actors
                    vodMediaActors = vodMedia.getActors();
                    // read vodMedia.subtitleLanguages
                    vodMediaSubtitleLanguages = vodMedia.getSubtitleLanguages();
                }


                // Each null check decides both the row's visibility and, for the two time values,
                // whether formatting runs at all.
                boolean vodMediaAgeRatingIsNull = vodMediaAgeRating == null;
                boolean vodMediaAudioLanguagesIsNull = vodMediaAudioLanguages == null;
                boolean vodMediaDirectorIsNull = vodMediaDirector == null;
                vodMediaAvailableUntilIsNull = vodMediaAvailableUntil == null;
                vodMediaAccessEndIsNull = vodMediaAccessEnd == null;
                boolean vodMediaGenreIsNull = vodMediaGenre == null;
                boolean vodMediaActorsIsNull = vodMediaActors == null;
                boolean vodMediaSubtitleLanguagesIsNull = vodMediaSubtitleLanguages == null;
                // of these flags, 0x10 (access end set) and 0x4000 (available until set) select the texts formatted below
                if((dirtyFlags & 0x3L) != 0) {
                    if(vodMediaAgeRatingIsNull) {
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x40000L;
                    }
                }
                if((dirtyFlags & 0x3L) != 0) {
                    if(vodMediaAudioLanguagesIsNull) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }
                if((dirtyFlags & 0x3L) != 0) {
                    if(vodMediaDirectorIsNull) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }
                if((dirtyFlags & 0x3L) != 0) {
                    // Bit 0x4000 is set only when availableUntil is present, which gates its
                    // formatting below.
                    if(vodMediaAvailableUntilIsNull) {
                            dirtyFlags |= 0x8L;
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                            dirtyFlags |= 0x4000L;
                    }
                }
                if((dirtyFlags & 0x3L) != 0) {
                    // Bit 0x10 is set only when accessEnd is present, which gates the period text
                    // below.
                    if(vodMediaAccessEndIsNull) {
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x200000L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                            dirtyFlags |= 0x100000L;
                    }
                }
                if((dirtyFlags & 0x3L) != 0) {
                    if(vodMediaGenreIsNull) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
                if((dirtyFlags & 0x3L) != 0) {
                    if(vodMediaActorsIsNull) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }
                if((dirtyFlags & 0x3L) != 0) {
                    if(vodMediaSubtitleLanguagesIsNull) {
                            dirtyFlags |= 0x800000L;
                    }
                    else {
                            dirtyFlags |= 0x400000L;
                    }
                }
                // read vodMedia.yearString.length()
                int vodMediaYearStringLength = vodMediaYearString != null ? vodMediaYearString.length() : 0;
                // Unlike the year, these rows hide only on null; an empty string still shows its
                // row with blank text.
                vodMediaAgeRatingVisibility = vodMediaAgeRatingIsNull ? View.GONE : View.VISIBLE;
                vodMediaAudioLanguagesVisibility = vodMediaAudioLanguagesIsNull ? View.GONE : View.VISIBLE;
                vodMediaDirectorVisibility = vodMediaDirectorIsNull ? View.GONE : View.VISIBLE;
                vodMediaAvailableUntilVisibility = vodMediaAvailableUntilIsNull ? View.GONE : View.VISIBLE;
                vodMediaAccessEndVisibility = vodMediaAccessEndIsNull ? View.GONE : View.VISIBLE;
                vodMediaGenreVisibility = vodMediaGenreIsNull ? View.GONE : View.VISIBLE;
                vodMediaActorsVisibility = vodMediaActorsIsNull ? View.GONE : View.VISIBLE;
                vodMediaSubtitleLanguagesVisibility = vodMediaSubtitleLanguagesIsNull ? View.GONE : View.VISIBLE;
                boolean vodMediaYearStringIsEmpty = vodMediaYearStringLength == 0;
                if((dirtyFlags & 0x3L) != 0) {
                    if(vodMediaYearStringIsEmpty) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }
                // read vodMedia.yearString.length() == 0 ? View.GONE : View.VISIBLE
                vodMediaYearStringVisibility = vodMediaYearStringIsEmpty ? View.GONE : View.VISIBLE;
        }
        // The period text is read from getAccessEndPeriod, not from accessEnd itself; accessEnd
        // being non-null only decides that it runs.
        if ((dirtyFlags & 0x10L) != 0) {
                    Period vodMediaAccessEndPeriod = null;
                    if (vodMedia != null) {
                        // read vodMedia.accessEndPeriod
                        vodMediaAccessEndPeriod = vodMedia.getAccessEndPeriod();
                    }


                    // read DateFormatHelper.getPeriodString(getRoot().getContext(), vodMedia.accessEndPeriod)
                    vodMediaAccessEndPeriodString = DateFormatHelper.getPeriodString(getRoot().getContext(), vodMediaAccessEndPeriod);
        }
        // The extra null test repeats the one behind bit 0x4000, since the value is dereferenced
        // directly.
        if ((dirtyFlags & 0x4000L) != 0 && vodMediaAvailableUntil != null) {
                // read vodMedia.availableUntil.toString(DateFormatHelper.getDateTimeFormatter(getRoot().getContext()))
                vodMediaAvailableUntilString = vodMediaAvailableUntil.toString(DateFormatHelper.getDateTimeFormatter(getRoot().getContext()));
        }
        // Hidden rows get "" rather than null for the two time texts. For example, a null
        // accessEnd skips the period lookup, sets 0x20, yields "" here, and hides row 15.
        if ((dirtyFlags & 0x3L) != 0) {
            if (vodMediaAccessEndIsNull) {
                vodMediaAccessEndPeriodString = "";
            }
            if (vodMediaAvailableUntilIsNull) {
                vodMediaAvailableUntilString = "";
            }
        }
        else {
            vodMediaAccessEndPeriodString = null;
            vodMediaAvailableUntilString = null;
        }
        // All rows and texts are written together under the same mask, so a pass that cleared no
        // 0x1 or 0x2 bit changes no view.
        if ((dirtyFlags & 0x3L) != 0) {

            this.mboundView1.setVisibility(vodMediaDirectorVisibility);
            TextViewBindingAdapter.setText(this.mboundView10, vodMediaAgeRating);
            this.mboundView11.setVisibility(vodMediaAudioLanguagesVisibility);
            TextViewBindingAdapter.setText(this.mboundView12, vodMediaAudioLanguages);
            this.mboundView13.setVisibility(vodMediaSubtitleLanguagesVisibility);
            TextViewBindingAdapter.setText(this.mboundView14, vodMediaSubtitleLanguages);
            this.mboundView15.setVisibility(vodMediaAccessEndVisibility);
            // Shows the period text for the access end in the row made visible by accessEnd being
            // set.
            TextViewBindingAdapter.setText(this.mboundView16, vodMediaAccessEndPeriodString);
            this.mboundView17.setVisibility(vodMediaAvailableUntilVisibility);
            // Shows the formatted availability time, or "" when the row is hidden.
            TextViewBindingAdapter.setText(this.mboundView18, vodMediaAvailableUntilString);
            TextViewBindingAdapter.setText(this.mboundView2, vodMediaDirector);
            // The year row is the one whose visibility comes from string length rather than a null
            // check.
            this.mboundView3.setVisibility(vodMediaYearStringVisibility);
            TextViewBindingAdapter.setText(this.mboundView4, vodMediaYearString);
            this.mboundView5.setVisibility(vodMediaGenreVisibility);
            TextViewBindingAdapter.setText(this.mboundView6, vodMediaGenre);
            this.mboundView7.setVisibility(vodMediaActorsVisibility);
            TextViewBindingAdapter.setText(this.mboundView8, vodMediaActors);
            this.mboundView9.setVisibility(vodMediaAgeRatingVisibility);
        }
    }
}
