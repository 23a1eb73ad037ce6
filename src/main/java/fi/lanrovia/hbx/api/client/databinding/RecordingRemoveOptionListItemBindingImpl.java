/*
 * Shows a recording option's target text on a checkbox and refreshes it whenever the option is
 * replaced. setRecordingTargetOption stores the option, sets bit 0x1 and requests a rebind.
 * executeBindings takes and clears the bits and then writes the text. Bit 0x2 is set by
 * invalidateAll, so the first pass writes the checkbox even before any option is set.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import fi.lanrovia.hbx.api.client.ui.details.RecordingTargetOption;
import fi.lanrovia.view.ServerCheckBox;

public class RecordingRemoveOptionListItemBindingImpl extends RecordingRemoveOptionListItemBinding  {

    /* flag mapping
        flag 0 (0x1L): recordingTargetOption
        flag 1 (0x2L): null
    flag mapping end*/
    public long mDirtyFlags = -1L;

    public RecordingRemoveOptionListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Maps one view with no id lookups; the single slot 0 is the tagged root, which is the
        // checkbox itself.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null));
    }
    private RecordingRemoveOptionListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ServerCheckBox) bindings[0]
            );
        // Clears the tag that mapBindings used to find the checkbox.
        this.cbRecordingLocation.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Resets the flags to the invalidate-all bit only, which the 0x3 mask in
                // executeBindings accepts.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit still set means a pass is owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Accepts only the id matched to the option setter and returns false for any other.
        if (10 == variableId) {
            setRecordingTargetOption((RecordingTargetOption) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setRecordingTargetOption(@Nullable RecordingTargetOption RecordingTargetOption) {
        this.mRecordingTargetOption = RecordingTargetOption;
        synchronized(this) {
            // The bit is set under the same lock that executeBindings uses to take and clear it.
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners of the bindable property before the rebind is scheduled.
        notifyPropertyChanged(10);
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
            // Takes a snapshot of the flags and clears them atomically, so a set that arrives
            // mid-pass schedules its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        RecordingTargetOption recordingTargetOption = mRecordingTargetOption;
        String recordingTargetOptionTarget = null;

        // Mask 0x3 is either the option bit or the invalidate-all bit.
        if ((dirtyFlags & 0x3L) != 0) {



                    // A null option leaves the target null.
                    if (recordingTargetOption != null) {
                        // read recordingTargetOption.target
                        recordingTargetOptionTarget = recordingTargetOption.getTarget();
                    }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Writes the target as the checkbox label; a null option or target clears the label.
            TextViewBindingAdapter.setText(this.cbRecordingLocation, recordingTargetOptionTarget);
        }
    }
}
