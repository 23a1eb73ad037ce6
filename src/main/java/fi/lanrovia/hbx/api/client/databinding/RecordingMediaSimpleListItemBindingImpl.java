/*
 * Fills a recording row with its start date and time, description and title. The constructor maps
 * the views into a slot array, clears binding tags and invalidates everything, so the first pass
 * fills all three text views. Setting the program or the context stores it, sets a dirty bit and
 * requests a rebind. executeBindings takes and clears the bits under lock, rebuilding the
 * start-time text on 0xe (program, context, invalidate) and description and title on 0xa (program,
 * invalidate). The index is stored without any bit or rebind.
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

public class RecordingMediaSimpleListItemBindingImpl extends RecordingMediaSimpleListItemBinding {

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Logo and play button have no expressions and are found by id into slots 4 and 5.
        sViewsWithIds.put(R.id.logo, 4);
        sViewsWithIds.put(fi.lanrovia.hbx.api.client.R.id.image_button_play, 5);
    }

    public RecordingMediaSimpleListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots, indices 0 through 5, matching the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    private RecordingMediaSimpleListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the root, so mediaItem is the row's root view; slots 1 to 3 are title, aired
        // and description, the views cleared of tags below.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        this.mediaItem.setTag(null);
        this.programPosterAired.setTag(null);
        this.programPosterDescription.setTag(null);
        this.programPosterTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is inside both 0xe and 0xa, so all three text views are rebuilt.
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
        // Ids 7, 9 and 4 select index, program and context; other ids return false, and a wrong
        // value type throws ClassCastException.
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
        // Only stored; no bit, no rebind, and executeBindings never reads it.
        this.mIndex = Index;
    }
    @Override
    public void setProgram(@Nullable fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia Program) {
        this.mProgram = Program;
        synchronized(this) {
            // Bit 0x2 is in both masks, so a new program refreshes all three text views.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    public void setContext(@Nullable android.content.Context Context) {
        this.mContext = Context;
        synchronized(this) {
            // Bit 0x4 is only in the start-time mask 0xe, since the context only supplies the two
            // formatters.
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
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Zeroing inside the lock keeps bits set by a setter during this pass for the next
            // pass.
            mDirtyFlags = 0;
        }
        fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia program = mProgram;
        android.content.Context context = mContext;
        java.lang.String programStartTime = null;
        java.lang.String programStartTimeTimeValueValue = null;
        java.lang.String programStartTimeDateValueValueProgramStartTimeTimeValueValue = null;
        java.lang.String programDescription = null;
        AbstractInstant programStartTime1 = null;
        java.lang.String programTitle = null;

        // Example: after only setContext the flags are 0x4; 0x4 & 0xe is nonzero so the date-time
        // text is rebuilt, and 0x4 & 0xa is zero so description and title are skipped.
        if ((dirtyFlags & 0xeL) != 0) {

                if (program != null) {
                    // read program.startTime
                    programStartTime1 = program.getMStartTime();
                }

                // Both formatters come from the same context and are built on every pass through
                // this branch.
                DateTimeFormatter dateTimeFormatter = DateFormatHelper.getDateTimeFormatter(context);
                DateTimeFormatter timeFormat = DateFormatHelper.getTimeFormat(context);

                // Both strings format the same instant; with a null program or start time the
                // combined text below is null rather than a concatenation of nulls.
                if (programStartTime1 != null) {
                    programStartTime = programStartTime1.toString(dateTimeFormatter);
                    programStartTimeTimeValueValue = programStartTime1.toString(timeFormat);
                }

                // date and time, separated by a space
                programStartTimeDateValueValueProgramStartTimeTimeValueValue = (programStartTime1 != null) ? programStartTime + " " + programStartTimeTimeValueValue : null;

                // Description and title are read together, and only when the program or invalidate
                // bit is set.
                if ((dirtyFlags & 0xaL) != 0 && program != null) {
                    // read program.description
                    programDescription = program.getDescription();
                    // read program.title
                    programTitle = program.getTitle();
                }
        }
        if ((dirtyFlags & 0xeL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.programPosterAired, programStartTimeDateValueValueProgramStartTimeTimeValueValue);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            // Both views are written under the same mask, so they always change together.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.programPosterDescription, programDescription);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.programPosterTitle, programTitle);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): index
        flag 1 (0x2L): program
        flag 2 (0x4L): context
        flag 3 (0x8L): null
    flag mapping end*/
}
