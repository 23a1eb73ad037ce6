/*
 * Binds one recorded program to a list item view, showing its title, description and a combined
 * short-date and time start text. Setters store a variable, set its bit in mDirtyFlags and request
 * a rebind. executeBindings later takes and clears those bits and updates only the views whose
 * inputs changed. The bits are program 0x2, context 0x4 and the invalidate-all bit 0x8. The aired
 * text depends on both program and context, while the title and description depend only on
 * program.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import fi.lanrovia.breedbandhelmond.R;
import fi.lanrovia.hbx.api.client.util.DateFormatHelper;
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia;

import org.joda.time.base.AbstractInstant;
import org.joda.time.format.DateTimeFormatter;

public class RecordingProgramItemBindingImpl extends RecordingProgramItemBinding  {

    /**
     * Gives mapBindings the ids of the two views it finds by id rather than by layout tag, for
     * slots 4 and 5; the two ids come from different R classes.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.logo, 4);
        sViewsWithIds.put(fi.lanrovia.hbx.api.client.R.id.program_progress, 5);
    }
    /* flag mapping
        flag 0 (0x1L): index
        flag 1 (0x2L): program
        flag 2 (0x4L): context
        flag 3 (0x8L): null
    flag mapping end*/
    public long mDirtyFlags = -1L;

    public RecordingProgramItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Collects 6 views: slots 0 to 3 are tagged in the layout and slots 4 and 5 come from
        // sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    private RecordingProgramItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 0 means no observable fields are watched, which is why
        // onFieldChange has nothing to handle.
        super(bindingComponent, root, 0
            , (ImageView) bindings[4]
            , (RelativeLayout) bindings[0]
            , (TextView) bindings[1]
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            , (ProgressBar) bindings[5]
            );
        // Clears the tags that mapBindings used to find these views.
        this.mediaItem.setTag(null);
        this.programPosterAired.setTag(null);
        this.programPosterDescription.setTag(null);
        this.programPosterTitle.setTag(null);
        setRootTag(root);
        // Forces the first pass to write every bound view, because 0x8 is part of both masks
        // tested in executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces rather than ORs the flags, so any earlier bits are folded into the
                // single invalidate-all bit, which both update groups accept.
                mDirtyFlags = 0x8L;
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
        // Dispatches by variable id to the matching setter, and returns false for any id this
        // binding does not hold.
        if (7 == variableId) {
            setIndex((Integer) variable);
        }
        else if (9 == variableId) {
            setProgram((RecordingProgramMedia) variable);
        }
        else if (4 == variableId) {
            setContext((Context) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIndex(@Nullable Integer Index) {
        // Only stores the value; no dirty bit is set and no rebind is requested, and
        // executeBindings never reads mIndex.
        this.mIndex = Index;
    }
    @Override
    public void setProgram(@Nullable RecordingProgramMedia Program) {
        this.mProgram = Program;
        synchronized(this) {
            // The bit is set before requestRebind, so the scheduled pass sees the change.
            mDirtyFlags |= 0x2L;
        }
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

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Takes a snapshot of the flags and clears them under the lock; a setter running during
        // the pass sets fresh bits and requests another rebind instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        RecordingProgramMedia program = mProgram;
        Context context = mContext;
        String programAiredTimeDateText = null;
        String programDescription = null;
        String programTitle = null;
        DateTimeFormatter programStartTimeDateFormat = null;
        AbstractInstant programStartTime = null;
        DateTimeFormatter timeFormat = null;
        String programAiredSplit = null;

        // Mask 0xe is program, context or invalidate-all, because the start-time formatters are
        // built from the context.
        if ((dirtyFlags & 0xeL) != 0) {
                // With a null program or start time, both format steps are skipped and the aired
                // text stays null. Otherwise, if the short date formats as D and the time as T,
                // the text becomes "D T".
                if (program != null) {
                    // read program.startTime
                    programStartTime = program.getMStartTime();
                }
                // read DateFormatHelper.getTimeFormat(context)
                timeFormat = DateFormatHelper.getTimeFormat(context);
                // read DateFormatHelper.getDateTimeFormatterShort(context)
                programStartTimeDateFormat = DateFormatHelper.getDateTimeFormatterShort(context);


                // read program.startTime != null ? program.startTime.toString(timeFormat) : null
                programAiredTimeDateText = ((programStartTime) != null) ? programStartTime.toString(timeFormat) : null;
                // read program.startTime != null ? program.startTime.toString(programStartTimeDateFormat) : null
                programAiredSplit = ((programStartTime) != null) ? programStartTime.toString(programStartTimeDateFormat) : null;

                // short date and time, separated by a space
                programAiredTimeDateText = ((programStartTime) != null) ? programAiredSplit + " " + programAiredTimeDateText : null;
        }
        // Mask 0xa leaves out context, since the title and description are read only from the
        // program.
        if ((dirtyFlags & 0xaL) != 0) {



                    if (program != null) {
                        // read program.description
                        programDescription = program.getDescription();
                    }
                    if (program != null) {
                        // read program.title
                        programTitle = program.getTitle();
                    }
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // Receives null when there is no start time, so the view is cleared rather than left
            // showing an older program's time.
            TextViewBindingAdapter.setText(this.programPosterAired, programAiredTimeDateText);
        }
        if ((dirtyFlags & 0xaL) != 0) {

            // A null program gives null for both texts, which clears the description and the
            // title.
            TextViewBindingAdapter.setText(this.programPosterDescription, programDescription);
            TextViewBindingAdapter.setText(this.programPosterTitle, programTitle);
        }
    }
}
