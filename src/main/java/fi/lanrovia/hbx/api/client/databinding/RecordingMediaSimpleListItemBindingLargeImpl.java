/*
 * Fills a recording list item from a RecordingProgramMedia and a Context. The setters store a
 * variable, raise a dirty bit and ask for a rebind. executeBindings later reads and clears the
 * bits under the object lock and writes only the texts those bits reach. The aired text is built
 * from the program's start time with a date formatter and a time formatter chosen for the context.
 * Title and description come straight from the program.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.Utils;

import fi.lanrovia.breedbandhelmond.R;
import fi.lanrovia.hbx.api.client.util.DateFormatHelper;

import org.joda.time.format.DateTimeFormatter;

public class RecordingMediaSimpleListItemBindingLargeImpl extends RecordingMediaSimpleListItemBinding  {

    /**
     * Maps the ids of two views that have no binding expressions to slots 4 and 5 of the bindings
     * array, so mapBindings can find them by id; slots 0 to 3 are filled from tagged views
     * instead.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.logo, 4);
        sViewsWithIds.put(fi.lanrovia.hbx.api.client.R.id.image_button_play, 5);
    }

    public RecordingMediaSimpleListItemBindingLargeImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots cover the root layout (0), the three text views (1 to 3), the logo (4) and the
        // play button (5).
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    private RecordingMediaSimpleListItemBindingLargeImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes zero observable local fields, which is why onFieldChange has nothing to handle.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        // Clears the tags mapBindings used to locate these views; the root gets its own tag
        // through setRootTag.
        this.mediaItem.setTag(null);
        this.programPosterAired.setTag(null);
        this.programPosterDescription.setTag(null);
        this.programPosterTitle.setTag(null);
        setRootTag(root);
        // The field initializer has already set every bit, and this call narrows the word to the
        // invalidate-all bit, so the first executeBindings writes every text.
        invalidateAll();
    }

    /**
     * Replaces the whole flag word with 0x8 rather than OR-ing it in, which is enough because both
     * masks in executeBindings, 0xe and 0xa, contain 0x8.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reports pending work while any bit remains set, until executeBindings resets the word to
        // zero.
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
        if (7 == variableId) {
            setIndex((java.lang.Integer) variable);
        }
        else if (9 == variableId) {
            setProgram((fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia) variable);
        }
        else if (4 == variableId) {
            setContext((android.content.Context) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIndex(@Nullable java.lang.Integer Index) {
        this.mIndex = Index;
    }
    /**
     * Setting the program raises 0x2, which lies in both masks (aired text and title/description);
     * a context change raises 0x4 and reaches only the aired text.
     */
    @Override
    public void setProgram(@Nullable fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia Program) {
        this.mProgram = Program;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    public void setContext(@Nullable android.content.Context Context) {
        this.mContext = Context;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Snapshots and zeroes the flags inside the lock, so a setter that runs during this pass
        // raises new bits for the next pass instead of having them wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia program = mProgram;
        android.content.Context context = mContext;
        org.joda.time.base.AbstractInstant startTime = null;
        java.lang.String programTitle = null;
        java.lang.String programDescription = null;
        java.lang.String programPosterAiredText = null;

        // 0xe covers program, context and invalidate-all; after setContext alone the flags are
        // 0x4, so the aired text is rebuilt but the 0xa title and description step is skipped.
        if ((dirtyFlags & 0xeL) != 0) {


            // A null program leaves startTime null, which makes the aired text null below and
            // clears that TextView.
            if (program != null) {
                // read program.startTime
                startTime = program.getMStartTime();
            }

            if((dirtyFlags & 0xaL) != 0) {
                if(program != null) {
                    // read program.description
                    programDescription = program.getDescription();
                    // read program.title
                    programTitle = program.getTitle();
                }
            }
            // Both formatters are looked up from the context each time this branch runs, even when
            // the start time is null and they go unused.
            DateTimeFormatter dateTimeFormatter = DateFormatHelper.getDateTimeFormatter(context);
            DateTimeFormatter timeFormat = DateFormatHelper.getTimeFormat(context);
            java.lang.String startDate = null;
            java.lang.String startClock = null;

            if(startTime != null) {
                // read program.startTime.toString(DateFormatHelper.getDateTimeFormatter(context))
                startDate = startTime.toString(dateTimeFormatter);
                // read program.startTime.toString(DateFormatHelper.getTimeFormat(context))
                startClock = startTime.toString(timeFormat);
            }
            // date and time separated by a space
            programPosterAiredText = (startTime != null) ? Utils.concatPair(Utils.concatPair(startDate, " "), startClock) : null;
        }
        // Each view is written only under the same mask that computed its value, so a view whose
        // inputs did not change keeps its text.
        if ((dirtyFlags & 0xeL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.programPosterAired, programPosterAiredText);
        }
        // A null program writes null to both title and description.
        if ((dirtyFlags & 0xaL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.programPosterDescription, programDescription);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.programPosterTitle, programTitle);
        }
    }
    // dirty flag: 0x2L program, 0x4L context, 0x8L invalidate all
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
