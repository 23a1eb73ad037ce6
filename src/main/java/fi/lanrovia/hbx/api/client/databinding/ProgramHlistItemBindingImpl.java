/*
 * Binds a ProgramMedia to a horizontal poster row: its title, its description, and an aired text
 * made of the short date, a space and the time of its start. setProgram and setContext OR a dirty
 * bit and request a rebind. executeBindings takes and clears the bits under the lock and rewrites
 * only the affected text views. The context matters only to the aired text, because both
 * formatters come from it. The logo and its container are looked up but never written.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.util.Utils;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.client.util.DateFormatHelper;
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia;

import org.joda.time.base.AbstractInstant;
import org.joda.time.format.DateTimeFormatter;

public class ProgramHlistItemBindingImpl extends ProgramHlistItemBinding {

    /**
     * Slots 4 and 5 come from view ids; slots 0 to 3 are the root and the three bound text views.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.logo_container, 4);
        sViewsWithIds.put(fi.lanrovia.breedbandhelmond.R.id.logo, 5);
    }

    public ProgramHlistItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    private ProgramHlistItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order must match the superclass: logo from slot 5, container from 4, root
        // from 0, aired from 1, description from 3, title from 2.
        super(bindingComponent, root, 0
            , (ImageView) bindings[5]
            , (RelativeLayout) bindings[4]
            , (RelativeLayout) bindings[0]
            , (TextView) bindings[1]
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            );
        this.mediaItem.setTag(null);
        this.programPosterAired.setTag(null);
        this.programPosterDescription.setTag(null);
        this.programPosterTitle.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first pass writes all three texts.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Ids 7, 9 and 4 route to the setters; any other id returns false.
        if (7 == variableId) {
            setIndex((Integer) variable);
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

    @Override
    public void setIndex(@Nullable Integer Index) {
        // Stores the index only: it sets no dirty bit, requests no rebind, and no text depends on
        // it.
        this.mIndex = Index;
    }
    @Override
    public void setProgram(@Nullable ProgramMedia Program) {
        this.mProgram = Program;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Uses id 9, matching the id that setVariable routes here.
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
        // Clearing under the lock lets a setter that runs during the pass keep its bit for the
        // next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String programDescription = null;
        AbstractInstant programMStartTime = null;
        java.lang.String programTitle = null;
        ProgramMedia program = mProgram;
        java.lang.String programStartTimeConverterdayMonthToDateTimePrintStringSeparatorprogramStartTimeConverterdateTimeToHourMinutesTimePrintFormat1Context = null;
        java.lang.String programStartTimeConverterdateTimeToHourMinutesTimePrintFormat1Context = null;
        java.lang.String programStartTimeConverterdayMonthToDateTimePrintString = null;
        Context context = mContext;
        java.lang.String programStartTimeConverterdayMonthToDateTimePrintStringSeparator = null;

        // 0xe covers program, context and invalidateAll, which are the inputs of the aired text.
        // For example, setContext alone gives 0x4: the aired text is rebuilt with the new formats,
        // while the 0xa check fails, so the title and description stay as they were.
        if ((dirtyFlags & 0xeL) != 0) {



                if (program != null) {
                    // read program.mStartTime
                    programMStartTime = program.getMStartTime();
                }

                // Both formatters are fetched on every pass this block runs, even when there is no
                // program.
                DateTimeFormatter timeFormat = DateFormatHelper.getTimeFormat(context);
                DateTimeFormatter dateTimeFormatterShort = DateFormatHelper.getDateTimeFormatterShort(context);
                // With no start time, both parts stay null and the aired text is left empty.
                if (programMStartTime != null) {
                    programStartTimeConverterdateTimeToHourMinutesTimePrintFormat1Context = programMStartTime.toString(timeFormat);
                    programStartTimeConverterdayMonthToDateTimePrintString = programMStartTime.toString(dateTimeFormatterShort);
                }


                // short date, a space, then the time
                programStartTimeConverterdayMonthToDateTimePrintStringSeparator = Utils.concatPair(programStartTimeConverterdayMonthToDateTimePrintString, " ");

                // The separator join runs even when there is no start time, but this ternary
                // discards its result and yields null.
                programStartTimeConverterdayMonthToDateTimePrintStringSeparatorprogramStartTimeConverterdateTimeToHourMinutesTimePrintFormat1Context = (programMStartTime != null) ? Utils.concatPair(programStartTimeConverterdayMonthToDateTimePrintStringSeparator, programStartTimeConverterdateTimeToHourMinutesTimePrintFormat1Context) : null;

                // 0xa covers only program and invalidateAll; a null program leaves both title and
                // description null.
                if ((dirtyFlags & 0xaL) != 0 && program != null) {
                    // read program.description
                    programDescription = program.getDescription();
                    // read program.title
                    programTitle = program.getTitle();
                }
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // The aired view receives the combined date and time, or null when the start time is
            // missing.
            TextViewBindingAdapter.setText(this.programPosterAired, programStartTimeConverterdayMonthToDateTimePrintStringSeparatorprogramStartTimeConverterdateTimeToHourMinutesTimePrintFormat1Context);
        }
        if ((dirtyFlags & 0xaL) != 0) {

            // Title and description are always written together, under the same mask.
            TextViewBindingAdapter.setText(this.programPosterDescription, programDescription);
            TextViewBindingAdapter.setText(this.programPosterTitle, programTitle);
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
