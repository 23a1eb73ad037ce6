/*
 * Turns a RecordingTargetOption and a showOnlyRadioOptions flag into the state of a location
 * checkbox, a radio group and three radio buttons, and sends radio clicks back to the option as a
 * selection. Setters raise low dirty bits (0x1, 0x2) and request a rebind. executeBindings
 * snapshots the bits, adds higher bits to record which way each boolean went, computes
 * visibilities and checked states, and writes only the views whose inputs changed. Click listeners
 * numbered 1 to 3 call _internalCallbackOnClick and are attached only on a full invalidation,
 * which the constructor triggers.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class RecordingOptionListItemBindingImpl extends RecordingOptionListItemBinding implements fi.lanrovia.hbx.api.client.generated.callback.OnClickListener.Listener {

    @NonNull
    public final LinearLayout rootLayout;
    @Nullable
    public final android.view.View.OnClickListener mCallback1;
    @Nullable
    public final android.view.View.OnClickListener mCallback2;
    @Nullable
    public final android.view.View.OnClickListener mCallback3;

    public RecordingOptionListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Passes no id map because all six views carry binding tags: 0 root layout, 1 checkbox, 2
        // radio group, 3 to 5 radio buttons.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, null));
    }
    private RecordingOptionListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (fi.lanrovia.view.ServerCheckBox) bindings[1]
            , (fi.lanrovia.view.ServerRadioButton) bindings[4]
            , (fi.lanrovia.view.ServerRadioButton) bindings[5]
            , (fi.lanrovia.view.ServerRadioButton) bindings[3]
            , (android.widget.RadioGroup) bindings[2]
            );
        this.cbRecordingLocation.setTag(null);
        // The root layout is kept here rather than in the base class, which only receives slots 1
        // to 5.
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.rbAllEpisodes.setTag(null);
        this.rbDoNotRecord.setTag(null);
        this.rbThisEpisode.setTag(null);
        this.rgRecordingOptions.setTag(null);
        setRootTag(root);
        // Each listener carries its source id back to _internalCallbackOnClick: 1 goes to
        // rbThisEpisode, 2 to rbAllEpisodes, 3 to rbDoNotRecord, as wired in executeBindings. They
        // must exist before invalidateAll, whose rebind attaches them.
        mCallback2 = new fi.lanrovia.hbx.api.client.generated.callback.OnClickListener(this, 2);
        mCallback3 = new fi.lanrovia.hbx.api.client.generated.callback.OnClickListener(this, 3);
        mCallback1 = new fi.lanrovia.hbx.api.client.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only 0x4, which narrows the all-ones value left by the field initializer.
                // This is the one bit that attaches the click listeners, and it also falls inside
                // every other write mask (0x5, 0x6, 0x7).
                mDirtyFlags = 0x4L;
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
        // Accepts ids 10 and 11 only; any other id returns false.
        if (10 == variableId) {
            setRecordingTargetOption((fi.lanrovia.hbx.api.client.ui.details.RecordingTargetOption) variable);
        }
        else if (11 == variableId) {
            setShowOnlyRadioOptions((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setRecordingTargetOption(@Nullable fi.lanrovia.hbx.api.client.ui.details.RecordingTargetOption RecordingTargetOption) {
        // Raises 0x1, which reaches the option-driven views (mask 0x5) and the checkbox checked
        // state and radio group visibility (mask 0x7), but not the visibility of the checkbox or
        // rbDoNotRecord.
        this.mRecordingTargetOption = RecordingTargetOption;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Override
    public void setShowOnlyRadioOptions(@Nullable java.lang.Boolean ShowOnlyRadioOptions) {
        // Raises 0x2, which reaches masks 0x6 and 0x7: checkbox and rbDoNotRecord visibility, the
        // checkbox checked state and radio group visibility.
        this.mShowOnlyRadioOptions = ShowOnlyRadioOptions;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock; the bits added further down go only
        // into this local copy.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int recordingTargetOptionHasSubscriptionOptionViewVISIBLEViewGONE = 0;
        int recordingTargetOptionHasRecordingOptionViewVISIBLEViewGONE = 0;
        fi.lanrovia.hbx.api.client.ui.details.RecordingTargetOption recordingTargetOption = mRecordingTargetOption;
        boolean recordingTargetOptionHasSubscriptionOption = false;
        boolean recordingTargetOptionHasRecordingOption = false;
        boolean selectionNotDoNotRecord = false;
        boolean showOnlyRadioOptions = false;
        int showOnlyRadioOptionsViewGONEViewVISIBLE = 0;
        int showOnlyRadioOptionsViewVISIBLEViewGONE = 0;
        boolean recordingTargetOptionIsFavoriteRecording = false;
        java.lang.String cbRecordingLocationAndroidTextRecordingTargetOptionTarget = null;
        boolean recordingTargetOptionIsContinuousRecording = false;
        java.lang.String cbRecordingLocationErrorRecordingTargetOptionError = null;
        fi.lanrovia.hbx.api.client.ui.details.RecordingTargetOption.Selection recordingTargetOptionSelection = null;
        java.lang.Boolean showOnlyRadioOptions1 = mShowOnlyRadioOptions;
        boolean rbThisEpisodeChecked = false;
        boolean cbRecordingLocationChecked = false;
        int rgRecordingOptionsVisibility = 0;

        if ((dirtyFlags & 0x7L) != 0) {

            if((dirtyFlags & 0x5L) != 0) {
                // With a null option every value keeps its default of false or null, so both
                // episode buttons become GONE and the checkbox text and error are set to null.
                if (recordingTargetOption != null) {
                    // read recordingTargetOption.isContinuousRecording
                    recordingTargetOptionIsContinuousRecording = recordingTargetOption.isContinuousRecording();
                    // read recordingTargetOption.error
                    cbRecordingLocationErrorRecordingTargetOptionError = recordingTargetOption.getError();
                    // read recordingTargetOption.isFavoriteRecording
                    recordingTargetOptionIsFavoriteRecording = recordingTargetOption.isFavoriteRecording();
                    // read recordingTargetOption.hasSubscriptionOption
                    recordingTargetOptionHasSubscriptionOption = recordingTargetOption.getHasSubscriptionOption();
                    // read recordingTargetOption.target
                    cbRecordingLocationAndroidTextRecordingTargetOptionTarget = recordingTargetOption.getTarget();
                    // read recordingTargetOption.hasRecordingOption
                    recordingTargetOptionHasRecordingOption = recordingTargetOption.getHasRecordingOption();
                }
                // These higher bits only record which way each boolean went; 0x10 is tested later
                // to handle the favorite case.
                if(recordingTargetOptionIsFavoriteRecording) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
                if(recordingTargetOptionHasSubscriptionOption) {
                        dirtyFlags |= 0x10000L;
                }
                else {
                        dirtyFlags |= 0x8000L;
                }
                if(recordingTargetOptionHasRecordingOption) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }

                    // read recordingTargetOption.hasSubscriptionOption ? View.VISIBLE : View.GONE
                    recordingTargetOptionHasSubscriptionOptionViewVISIBLEViewGONE = ((recordingTargetOptionHasSubscriptionOption) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read recordingTargetOption.hasRecordingOption ? View.VISIBLE : View.GONE
                    recordingTargetOptionHasRecordingOptionViewVISIBLEViewGONE = ((recordingTargetOptionHasRecordingOption) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }

            // The selection is read on any change, not only when the option changed, because the
            // checkbox checked state below combines it with showOnlyRadioOptions. A null option
            // leaves the selection null, which is not DO_NOT_RECORD, so selectionNotDoNotRecord
            // becomes true.
            if (recordingTargetOption != null) {
                // read recordingTargetOption.getSelection()
                recordingTargetOptionSelection = recordingTargetOption.getSelection();
            }

                // read recordingTargetOption.getSelection() != RecordingTargetOption.Selection.DO_NOT_RECORD
                selectionNotDoNotRecord = (recordingTargetOptionSelection) != (fi.lanrovia.hbx.api.client.ui.details.RecordingTargetOption.Selection.DO_NOT_RECORD);
                if(selectionNotDoNotRecord) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
        }
        if((dirtyFlags & 0x6L) != 0) {
                    // safeUnbox turns a null Boolean into false, so an unset flag shows the
                    // checkbox and hides rbDoNotRecord.
                    showOnlyRadioOptions = ViewDataBinding.safeUnbox(showOnlyRadioOptions1);
                if(showOnlyRadioOptions) {
                        dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x800L;
                }

                    // read ShowOnlyRadioOptions ? View.GONE : View.VISIBLE
                    showOnlyRadioOptionsViewGONEViewVISIBLE = ((showOnlyRadioOptions) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                    // read ShowOnlyRadioOptions ? View.VISIBLE : View.GONE
                    showOnlyRadioOptionsViewVISIBLEViewGONE = ((showOnlyRadioOptions) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Example: a favorite, non-continuous option gives rbThisEpisodeChecked true with
        // rbAllEpisodes unchecked; a favorite continuous one checks rbAllEpisodes instead.
        if ((dirtyFlags & 0x10L) != 0) {
            // this episode is checked for a favorite recording that is not continuous
            rbThisEpisodeChecked = !recordingTargetOptionIsContinuousRecording;
        }
        // The reload matters when only the option changed: the 0x6 block above was skipped, so
        // showOnlyRadioOptions would still hold its default of false. Example: the option moves to
        // DO_NOT_RECORD while the flag is TRUE; the flags are 0x1 plus 0x20, the reload gives
        // true, and the checkbox stays checked.
        if ((dirtyFlags & 0x20L) != 0) {
            // selection is DO_NOT_RECORD: the location check follows ShowOnlyRadioOptions
            showOnlyRadioOptions = ViewDataBinding.safeUnbox(showOnlyRadioOptions1);
            if((dirtyFlags & 0x6L) != 0) {
                if(showOnlyRadioOptions) {
                        dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x800L;
                }
            }
        }
        // A non-favorite option always leaves rbThisEpisode unchecked, whatever the continuous
        // flag says.
        if ((dirtyFlags & 0x5L) == 0 || !recordingTargetOptionIsFavoriteRecording) {
            rbThisEpisodeChecked = false;
        }
        // The checked state and the radio group's visibility move together: selection RECORD gives
        // true, while DO_NOT_RECORD with showOnlyRadioOptions false gives false and hides the
        // group.
        if ((dirtyFlags & 0x7L) != 0) {
            cbRecordingLocationChecked = selectionNotDoNotRecord || showOnlyRadioOptions;
            if(cbRecordingLocationChecked) {
                    dirtyFlags |= 0x100L;
            }
            else {
                    dirtyFlags |= 0x80L;
            }
            rgRecordingOptionsVisibility = ((cbRecordingLocationChecked) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Writes are grouped by mask, so a change to showOnlyRadioOptions alone leaves the
        // checkbox text, error and episode buttons untouched.
        if ((dirtyFlags & 0x5L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cbRecordingLocation, cbRecordingLocationAndroidTextRecordingTargetOptionTarget);
            // Receives the option's error text, or null when the option is null.
            this.cbRecordingLocation.setError(cbRecordingLocationErrorRecordingTargetOptionError);
            this.rbAllEpisodes.setVisibility(recordingTargetOptionHasSubscriptionOptionViewVISIBLEViewGONE);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.rbAllEpisodes, recordingTargetOptionIsContinuousRecording);
            this.rbThisEpisode.setVisibility(recordingTargetOptionHasRecordingOptionViewVISIBLEViewGONE);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.rbThisEpisode, rbThisEpisodeChecked);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            this.cbRecordingLocation.setVisibility(showOnlyRadioOptionsViewGONEViewVISIBLE);
            this.rbDoNotRecord.setVisibility(showOnlyRadioOptionsViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.cbRecordingLocation, cbRecordingLocationChecked);
            this.rgRecordingOptions.setVisibility(rgRecordingOptionsVisibility);
        }
        // Listeners are attached only under 0x4, once per full invalidation; they read
        // mRecordingTargetOption at click time, not at attach time.
        if ((dirtyFlags & 0x4L) != 0) {

            this.rbAllEpisodes.setOnClickListener(mCallback2);
            this.rbDoNotRecord.setOnClickListener(mCallback3);
            this.rbThisEpisode.setOnClickListener(mCallback1);
        }
    }
    /**
     * The generated listeners call this with their source id. It reads the current option field,
     * so a click after the option is replaced acts on the new one, and a null option or an id
     * outside 1 to 3 does nothing.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        final fi.lanrovia.hbx.api.client.ui.details.RecordingTargetOption recordingTargetOption = mRecordingTargetOption;
        // recordingTargetOption != null
        boolean recordingTargetOptionJavaLangObjectNull = false;



        switch(sourceId) {
            // Id 1 comes from rbThisEpisode and selects RECORD.
            case 1: {
                // recordingTargetOption != null
                recordingTargetOptionJavaLangObjectNull = (recordingTargetOption) != (null);
                if (recordingTargetOptionJavaLangObjectNull) {




                    recordingTargetOption.select(fi.lanrovia.hbx.api.client.ui.details.RecordingTargetOption.Selection.RECORD);
                }
                break;
            }
            // Id 2 comes from rbAllEpisodes and selects SUBSCRIBE.
            case 2: {
                // recordingTargetOption != null
                recordingTargetOptionJavaLangObjectNull = (recordingTargetOption) != (null);
                if (recordingTargetOptionJavaLangObjectNull) {




                    recordingTargetOption.select(fi.lanrovia.hbx.api.client.ui.details.RecordingTargetOption.Selection.SUBSCRIBE);
                }
                break;
            }
            // Id 3 comes from rbDoNotRecord and selects DO_NOT_RECORD.
            case 3: {
                // recordingTargetOption != null
                recordingTargetOptionJavaLangObjectNull = (recordingTargetOption) != (null);
                if (recordingTargetOptionJavaLangObjectNull) {




                    recordingTargetOption.select(fi.lanrovia.hbx.api.client.ui.details.RecordingTargetOption.Selection.DO_NOT_RECORD);
                }
                break;
            }
        }
    }
    // dirty flag: 0x1L recordingTargetOption, 0x2L showOnlyRadioOptions, 0x4L invalidate all
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
