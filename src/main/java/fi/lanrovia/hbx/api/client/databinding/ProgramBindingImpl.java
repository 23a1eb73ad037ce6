/*
 * Binds one ProgramMedia to a row that shows its start time and its title. setProgram and
 * setContext store their value, OR a bit into mDirtyFlags and call requestRebind. executeBindings
 * later takes and clears those bits under the object lock and rewrites only the text views whose
 * inputs changed. The constructor passes the six views found by mapBindings to the superclass
 * fields, then marks everything dirty so the first pass fills both texts.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import fi.lanrovia.breedbandhelmond.R;
import fi.lanrovia.hbx.api.client.util.DateFormatHelper;
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia;

import org.joda.time.base.AbstractInstant;
import org.joda.time.format.DateTimeFormatter;

public class ProgramBindingImpl extends ProgramBinding {

    /**
     * Maps the ids of views that carry no binding expression to their slot in the bindings array;
     * slots 0 to 2 hold the root and the two text views this class writes.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.recording_indicator, 3);
        sViewsWithIds.put(fi.lanrovia.hbx.api.client.R.id.favorite_indicator, 4);
        sViewsWithIds.put(fi.lanrovia.hbx.api.client.R.id.recording_indicator_playable, 5);
    }

    public ProgramBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a six-slot array, one slot for each view the superclass constructor
        // takes.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    private ProgramBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[4]
            , (TextView) bindings[1]
            , (ConstraintLayout) bindings[0]
            , (TextView) bindings[2]
            , (ImageView) bindings[3]
            , (ImageView) bindings[5]
            );
        // Resets the tags of the views this class writes to, now that they are held as fields.
        this.include.setTag(null);
        this.linearLayout.setTag(null);
        this.mediaTitle.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings writes both the start time and the
        // title.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Replaces the flags instead of ORing into them: 0x8 alone is enough, because both masks
        // tested in executeBindings include it.
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a rebind is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Routes each known variable id to its setter; any other id returns false so the caller
        // knows this layout has no such variable.
        if (7 == variableId) {
            setIndex((java.lang.Integer) variable);
        }
        else if (9 == variableId) {
            setProgram((ProgramMedia) variable);
        }
        else if (4 == variableId) {
            setContext((Context) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only stores the index: it sets no dirty bit, requests no rebind, and executeBindings never
     * reads it.
     */
    @Override
    public void setIndex(@Nullable java.lang.Integer Index) {
        this.mIndex = Index;
    }
    @Override
    public void setProgram(@Nullable ProgramMedia Program) {
        this.mProgram = Program;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Uses id 9, the same id that setVariable routes to setProgram, so listeners and
        // setVariable agree.
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    public void setContext(@Nullable Context Context) {
        this.mContext = Context;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    /**
     * The local field count passed to the superclass is 0, so no observed field can change and
     * there is nothing to react to.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the same lock means a setter that runs during the pass leaves
        // its bit for the next pass instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String programTitleString = null;
        AbstractInstant programMStartTime = null;
        ProgramMedia program = mProgram;
        java.lang.String programStartTimeConverterdateTimeToHourMinutesTimePrintFormat1Context = null;
        Context context = mContext;

        // 0xe covers program, context and invalidateAll, which are the inputs of the start-time
        // text. For example, after only setContext the flags are 0x4, so the time is reformatted
        // with the new context's format, while the title check (0x4 & 0xa = 0) leaves the title
        // untouched.
        if ((dirtyFlags & 0xeL) != 0) {



                if (program != null) {
                    // read program.mStartTime
                    programMStartTime = program.getMStartTime();
                }


                // read DateFormatHelper.getTimeFormat(context)
                DateTimeFormatter timeFormat = DateFormatHelper.getTimeFormat(context);
                // read program.mStartTime != null ? program.mStartTime.toString(DateFormatHelper.getTimeFormat(context)) : null
                programStartTimeConverterdateTimeToHourMinutesTimePrintFormat1Context = ((programMStartTime) != (null)) ? (programMStartTime.toString(timeFormat)) : (null);

                // 0xa covers only program and invalidateAll. With a null program the title stays
                // null, and the title view is then given null text.
                if ((dirtyFlags & 0xaL) != 0 && program != null) {
                    // read program.title
                    programTitleString = program.getTitle();
                }
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // The include view receives the formatted start time, or null when the program or its
            // start time is missing.
            TextViewBindingAdapter.setText(this.include, programStartTimeConverterdateTimeToHourMinutesTimePrintFormat1Context);
        }
        // A context change alone never reaches here, so a title that is already set is not written
        // again.
        if ((dirtyFlags & 0xaL) != 0) {

            TextViewBindingAdapter.setText(this.mediaTitle, programTitleString);
        }
    }
    /**
     * Bits 1 to 3 follow the mapping below; the constructor replaces this all-ones start value
     * with 0x8.
     */
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 1 (0x2L): program
        flag 2 (0x4L): context
        flag 3 (0x8L): invalidateAll
    flag mapping end*/
}
