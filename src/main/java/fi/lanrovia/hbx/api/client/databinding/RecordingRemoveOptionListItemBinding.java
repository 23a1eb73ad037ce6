/*
 * Declares the binding for a list item that shows one recording location as a checkbox, holding
 * the checkbox view and the bound option. Every static inflate and bind entry point comes down to
 * the same layout resource. The overloads without a component fill in DataBindingUtil's default
 * component. The concrete setter lives in a subclass, which turns a new option into a view update.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.client.ui.details.RecordingTargetOption;
import fi.lanrovia.view.ServerCheckBox;

public abstract class RecordingRemoveOptionListItemBinding extends ViewDataBinding {

    /**
     * The only view exposed for this layout, passed in by the subclass constructor after view
     * mapping.
     */
    @NonNull
    public final ServerCheckBox cbRecordingLocation;

    /**
     * Backing value for the bindable option; the subclass setter writes it and requests a rebind.
     */
    @Bindable
    public RecordingTargetOption mRecordingTargetOption;

    /**
     * The local field count is passed through to ViewDataBinding, where it sizes the table of
     * observed fields.
     */
    public RecordingRemoveOptionListItemBinding(Object _bindingComponent, View _root,
            int _localFieldCount, ServerCheckBox cbRecordingLocation) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cbRecordingLocation = cbRecordingLocation;
    }

    /**
     * Implementations must store the option and schedule a rebind so the checkbox text follows it.
     */
    public abstract void setRecordingTargetOption(@Nullable RecordingTargetOption recordingTargetOption);

    @Nullable
    public RecordingTargetOption getRecordingTargetOption() {
        return mRecordingTargetOption;
    }

    @NonNull
    public static RecordingRemoveOptionListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Fills in the default component and passes on the parent and attach choice unchanged.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RecordingRemoveOptionListItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching, through the component overload below.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static RecordingRemoveOptionListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates this layout and returns its binding cast to this type.
        return ViewDataBinding.<RecordingRemoveOptionListItemBinding>inflateInternal(inflater, R.layout.recording_remove_option_list_item, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static RecordingRemoveOptionListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // A null parent with attachToRoot false leaves the caller to add the returned root view.
        return ViewDataBinding.<RecordingRemoveOptionListItemBinding>inflateInternal(inflater, R.layout.recording_remove_option_list_item, null, false, component);
    }

    public static RecordingRemoveOptionListItemBinding bind(@NonNull View view) {
        // Binds an already inflated view using the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static RecordingRemoveOptionListItemBinding bind(@NonNull View view,
            @Nullable Object component) {
        // Checks the view against this layout id and casts the result.
        return (RecordingRemoveOptionListItemBinding)bind(component, view, R.layout.recording_remove_option_list_item);
    }
}
