/*
 * Concrete binding that fills the four text views of a channel poster from the current and next
 * ProgramMedia and a Joda DateTimeFormatter. Each of the three tracked setters stores its value,
 * sets a dirty bit and requests a rebind. executeBindings later takes and clears the bits under
 * the object lock, works out which text each view needs and writes only the views whose inputs
 * changed. Context, channel and index are stored but set no bit, so changing only those never
 * refreshes the views. A missing program falls back to string resources: tv_no_program for the
 * current title, empty_text for the other three texts.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.TextViewBindingAdapter;

import fi.lanrovia.breedbandhelmond.R;
import fi.lanrovia.hbx.api.client.BR;

import org.joda.time.DateTime;

public class ChannelItemTopPosterBindingImpl extends ChannelItemTopPosterBinding  {

    /**
     * Views that are found by id rather than by binding tag: mapBindings puts logo in slot 5 and
     * the progress bar in slot 6, after the tagged views in slots 0 to 4.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.logo, 5);
        sViewsWithIds.put(R.id.program_progress_bar, 6);
    }

    public ChannelItemTopPosterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the length of the bindings array that mapBindings fills: slots 0 to 4 come from
        // binding tags in the layout, slots 5 and 6 from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }
    private ChannelItemTopPosterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order matters: 0 is the root mediaItem, 1 programStart, 2 channelProgram, 3
        // programStartNext and 4 channelProgramNext.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.ProgressBar) bindings[6]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            );
        // The binding tags are cleared once the views are found, so these views no longer carry
        // the layout tag.
        this.channelProgram.setTag(null);
        this.channelProgramNext.setTag(null);
        this.mediaItem.setTag(null);
        this.programStart.setTag(null);
        this.programStartNext.setTag(null);
        // Stores this binding on the root view so it can be found from the view later.
        setRootTag(root);
        // Marks everything dirty so the first executeBindings pass writes all four text views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 intersects every mask used in executeBindings (0x43, 0x42, 0x49 and 0x48),
                // so all four views are written on the next pass.
                mDirtyFlags = 0x40L;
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
        // Ids this layout does not use, such as BR.bucket or BR.vodMedia, leave the binding
        // unchanged and return false.
        boolean variableSet = true;
        if (BR.datetimePrinter == variableId) {
            setDatetimePrinter((org.joda.time.format.DateTimeFormatter) variable);
        }
        else if (BR.nextProgram == variableId) {
            setNextProgram((fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia) variable);
        }
        else if (BR.context == variableId) {
            setContext((android.content.Context) variable);
        }
        else if (BR.currentProgram == variableId) {
            setCurrentProgram((fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia) variable);
        }
        else if (BR.index == variableId) {
            setIndex((java.lang.Integer) variable);
        }
        else if (BR.channel == variableId) {
            setChannel((fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDatetimePrinter(@Nullable org.joda.time.format.DateTimeFormatter Datetime_Printer) {
        this.mDatetimePrinter = Datetime_Printer;
        synchronized(this) {
            // The printer bit is part of masks 0x43 and 0x49 only, so a new printer refreshes the
            // two start times and leaves both titles untouched.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.datetimePrinter);
        super.requestRebind();
    }
    @Override
    public void setNextProgram(@Nullable fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia nextProgram) {
        this.mNextProgram = nextProgram;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.nextProgram);
        super.requestRebind();
    }
    @Override
    public void setContext(@Nullable android.content.Context context) {
        // No dirty bit and no rebind: executeBindings never reads mContext.
        this.mContext = context;
    }
    @Override
    public void setCurrentProgram(@Nullable fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia currentProgram) {
        this.mCurrentProgram = currentProgram;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.currentProgram);
        super.requestRebind();
    }
    @Override
    public void setChannel(@Nullable fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia channel) {
        // Same as setContext: mChannel is stored but not read when the views are written.
        this.mChannel = channel;
    }
    @Override
    public void setIndex(@Nullable java.lang.Integer index) {
        this.mIndex = index;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // This layout has no observable fields, so no field change ever causes a rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // Copying and clearing the flags under the lock means a setter that runs during this pass
        // sets its bit for the next pass rather than losing it.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String channelCurrentProgramStartTimeJavaLangStringDatetimePrinter = null;
        org.joda.time.format.DateTimeFormatter datetimePrinter = mDatetimePrinter;
        fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia nextProgram = mNextProgram;
        fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia currentProgram = mCurrentProgram;
        java.lang.String channelNextProgramNameNextProgramNameCharSequence = null;
        java.lang.String channelCurrentProgramNameCurrentProgramNameCharSequence = null;
        java.lang.String channelNextProgramStartTimeJavaLangStringDatetimePrinter = null;
        java.lang.String channelCurrentProgramNameCurrentProgramNameCharSequenceChannelCurrentProgramNameStringTvNoProgram = null;
        java.lang.String channelNextProgramNameNextProgramNameCharSequenceEmptyText = null;
        java.lang.String channelCurrentProgramStartTimeJavaLangStringDatetimePrinterStringEmptyText = null;
        java.lang.String channelNextProgramStartTimeJavaLangStringDatetimePrinterStringEmptyText = null;
        boolean channelNextProgramNull = false;
        boolean ChannelCurrentProgramNull = false;

        // 0x43 is full rebind, printer or nextProgram. Example: if only setDatetimePrinter ran,
        // dirtyFlags is 0x1. This block is entered, the 0x42 test fails and only the 0x4000 or
        // 0x2000 branch bit is added, so the next title is not recomputed.
        if ((dirtyFlags & 0x43L) != 0) {
            // channelNextProgramNull ends up true when nextProgram is present, which is the
            // opposite of what its name suggests; every later branch uses it in this sense.
            if (nextProgram != null) {
                // read channel.nextProgram != null
                channelNextProgramNull = true;
            }
            // The next title depends only on the program, not on the printer. Bit 0x400 means read
            // the name and 0x200 means use the fallback. These branch bits live only in the local
            // copy, never in mDirtyFlags.
            if ((dirtyFlags & 0x42L) != 0) {
                if (channelNextProgramNull) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
            // For the next start time, 0x4000 means format the time and 0x2000 means use the
            // empty_text fallback.
            if ((dirtyFlags & 0x43L) != 0) {
                if (channelNextProgramNull) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }
            }
        }
        // Same scheme for the current program: 0x49 is full rebind, printer or currentProgram;
        // 0x100 and 0x80 choose the title branch, 0x1000 and 0x800 choose the start-time branch.
        if ((dirtyFlags & 0x49L) != 0) {
            if (currentProgram != null) {
                // read channel.currentProgram != null
                ChannelCurrentProgramNull = true;
            }
            if ((dirtyFlags & 0x48L) != 0) {
                if (ChannelCurrentProgramNull) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            if ((dirtyFlags & 0x49L) != 0) {
                if (ChannelCurrentProgramNull) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }
        }

        // 0x1000 is set only when currentProgram is non-null. If getMStartTime returns null,
        // Joda's print formats the current time. If the printer is null, the string stays null and
        // the view gets null text.
        if ((dirtyFlags & 0x1000L) != 0) {
            // read channel.currentProgram.startTime, printed with datetimePrinter
            DateTime currentProgramStartTime = (currentProgram == null) ? null : currentProgram.getMStartTime();
            if (datetimePrinter != null) {
                channelCurrentProgramStartTimeJavaLangStringDatetimePrinter = datetimePrinter.print(currentProgramStartTime);
            }
        }

        // Reached only when nextProgram is present; a null name from getName is passed to the view
        // as it is.
        if ((dirtyFlags & 0x400L) != 0) {
            if (nextProgram != null) {
                // read channel.nextProgram.name
                channelNextProgramNameNextProgramNameCharSequence = nextProgram.getName();
            }
        }

        if ((dirtyFlags & 0x100L) != 0) {
            if (currentProgram != null) {
                // read channel.currentProgram.name
                channelCurrentProgramNameCurrentProgramNameCharSequence = currentProgram.getName();
            }
        }

        // Mirrors the current start-time block, but for nextProgram and bit 0x4000.
        if ((dirtyFlags & 0x4000L) != 0) {
            // read channel.nextProgram.startTime, printed with datetimePrinter
            DateTime nextProgramStartTime = (nextProgram == null) ? null : nextProgram.getMStartTime();
            if (datetimePrinter != null) {
                channelNextProgramStartTimeJavaLangStringDatetimePrinter = datetimePrinter.print(nextProgramStartTime);
            }
        }

        if ((dirtyFlags & 0x48L) != 0) {
            // With no current program the title shows the tv_no_program string; only this view
            // uses that resource, the other three fall back to empty_text.
            channelCurrentProgramNameCurrentProgramNameCharSequenceChannelCurrentProgramNameStringTvNoProgram = ChannelCurrentProgramNull ?
                    channelCurrentProgramNameCurrentProgramNameCharSequence : this.channelProgram.getResources().getString(fi.lanrovia.hbx.api.client.R.string.tv_no_program);
        }
        if ((dirtyFlags & 0x42L) != 0) {
            channelNextProgramNameNextProgramNameCharSequenceEmptyText = channelNextProgramNull ?
                    channelNextProgramNameNextProgramNameCharSequence : this.channelProgramNext.getResources().getString(fi.lanrovia.hbx.api.client.R.string.empty_text);
        }
        if ((dirtyFlags & 0x49L) != 0) {
            channelCurrentProgramStartTimeJavaLangStringDatetimePrinterStringEmptyText = ChannelCurrentProgramNull ?
                    channelCurrentProgramStartTimeJavaLangStringDatetimePrinter : this.programStart.getResources().getString(fi.lanrovia.hbx.api.client.R.string.empty_text);
        }
        if ((dirtyFlags & 0x43L) != 0) {
            channelNextProgramStartTimeJavaLangStringDatetimePrinterStringEmptyText = channelNextProgramNull ?
                    channelNextProgramStartTimeJavaLangStringDatetimePrinter : this.programStartNext.getResources().getString(fi.lanrovia.hbx.api.client.R.string.empty_text);
        }

        // Each view is written under the same mask that produced its text, so a view whose inputs
        // did not change keeps its current text.
        if ((dirtyFlags & 0x48L) != 0) {
            TextViewBindingAdapter.setText(this.channelProgram, channelCurrentProgramNameCurrentProgramNameCharSequenceChannelCurrentProgramNameStringTvNoProgram);
        }
        if ((dirtyFlags & 0x42L) != 0) {
            TextViewBindingAdapter.setText(this.channelProgramNext, channelNextProgramNameNextProgramNameCharSequenceEmptyText);
        }
        if ((dirtyFlags & 0x49L) != 0) {
            TextViewBindingAdapter.setText(this.programStart, channelCurrentProgramStartTimeJavaLangStringDatetimePrinterStringEmptyText);
        }
        if ((dirtyFlags & 0x43L) != 0) {
            TextViewBindingAdapter.setText(this.programStartNext, channelNextProgramStartTimeJavaLangStringDatetimePrinterStringEmptyText);
        }
    }
    // dirty flags: 0x1 datetimePrinter, 0x2 nextProgram, 0x8 currentProgram, 0x40 full rebind
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
