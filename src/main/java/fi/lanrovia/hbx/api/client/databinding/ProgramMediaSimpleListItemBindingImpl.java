/*
 * Shows a program's start time and title in a list row through Android data binding. The
 * constructor finds the row's views into a slot array, hands them to the base class and
 * invalidates everything, so the first binding pass fills both text views. The context and program
 * setters store the value, set a dirty bit, notify observers and request a rebind. executeBindings
 * later takes and clears the bits under the object's lock and rewrites only the text views whose
 * inputs changed. The index setter only stores its value, so it never causes a rebind.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.lanrovia.breedbandhelmond.R;
import fi.lanrovia.hbx.api.client.util.DateFormatHelper;

import org.joda.time.base.AbstractInstant;
import org.joda.time.format.DateTimeFormatter;

public class ProgramMediaSimpleListItemBindingImpl extends ProgramMediaSimpleListItemBinding  {

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Views that carry no binding expression are looked up by id and put into slots 3 and 4;
        // slots 0 to 2 hold the views whose binding tags the constructor clears.
        sViewsWithIds.put(R.id.recording_indicator, 3);
        sViewsWithIds.put(fi.lanrovia.hbx.api.client.R.id.favorite_indicator, 4);
    }
    // views
    @NonNull
    public final android.widget.LinearLayout mboundView0;

    public ProgramMediaSimpleListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 5 is the size of the slot array and must cover every index used below, 0 through 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }
    private ProgramMediaSimpleListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are tracked, which is why onFieldChange always returns
        // false; the slot indices cast here must agree with sViewsWithIds and the layout, or the
        // casts fail with ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.programPosterAiring.setTag(null);
        this.programPosterTitle.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flags with the single invalidate bit, queuing a first full
        // bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x8 lies inside both masks used in executeBindings (0xe and 0xc), so every
                // text view is recomputed.
                mDirtyFlags = 0x8L;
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
        boolean variableSet = true;
        if (7 == variableId) {
            setIndex((java.lang.Integer) variable);
        }
        else if (4 == variableId) {
            setContext((android.content.Context) variable);
        }
        else if (9 == variableId) {
            setProgram((fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIndex(@Nullable java.lang.Integer Index) {
        // No bit, notification or rebind follows, and executeBindings never reads the index.
        this.mIndex = Index;
    }
    @Override
    public void setContext(@Nullable android.content.Context Context) {
        this.mContext = Context;
        synchronized(this) {
            // Bit 0x2 is in the start-time mask 0xe, since the time format comes from the context,
            // but not in the title mask 0xc.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Override
    public void setProgram(@Nullable fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia Program) {
        this.mProgram = Program;
        synchronized(this) {
            // Bit 0x4 is in both masks, so a new program refreshes the start time and the title.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(9);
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
            // Taking and zeroing the flags inside the lock means a setter that runs during this
            // pass sets fresh bits for the next pass instead of having them wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.content.Context context = mContext;
        fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia program = mProgram;
        java.lang.String programStartTime = null;
        java.lang.String programTitle = null;

        // Example: after only setContext the flags are 0x2; 0x2 & 0xe is nonzero so the start time
        // is rebuilt, while 0x2 & 0xc is zero so the title is neither read nor written.
        if ((dirtyFlags & 0xeL) != 0) {

                DateTimeFormatter timeFormat = DateFormatHelper.getTimeFormat(context);
                AbstractInstant programStartTimeInstant = null;
                if (program != null) {
                    programStartTimeInstant = program.getMStartTime();
                }
                if (programStartTimeInstant != null) {
                    // A null program or null start time leaves the string null, and the airing
                    // view is given null.
                    programStartTime = programStartTimeInstant.toString(timeFormat);
                }
                if ((dirtyFlags & 0xcL) != 0 && program != null) {
                    programTitle = program.getTitle();
                }
        }
        if ((dirtyFlags & 0xeL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.programPosterAiring, programStartTime);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.programPosterTitle, programTitle);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): index
        flag 1 (0x2L): context
        flag 2 (0x4L): program
        flag 3 (0x8L): null
    flag mapping end*/
}
