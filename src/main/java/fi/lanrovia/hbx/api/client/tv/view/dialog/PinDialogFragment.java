/*
 * Dialog that asks for a PIN or a voucher code and hands the entry back to its target fragment
 * through onActivityResult, using the target request code. Callers configure it with the chained
 * setters before it is shown, because onCreateView copies the title, description, input type and
 * voucher visibility into the views only once. The voucher button closes this dialog and opens a
 * second instance in voucher mode that answers the same target and request code.
 */
package fi.lanrovia.hbx.api.client.tv.view.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.data.StringService;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PinDialogFragment extends DialogFragment {
    public static final String KEY_PIN = "pin";
    public static final String KEY_VOUCHER_CODE = "voucherCode";

    public String title = "";
    public String description = "";
    public EditText pinInput;
    public Button okButton;
    public Button voucherButton;
    public TextView titleView;
    public TextView subtitleView;
    public boolean hideInput = true;
    public boolean voucherEnabled = false;
    /**
     * Extra key under which the OK button returns the entered text; showVoucherDialog switches it
     * to KEY_VOUCHER_CODE so the target can tell a voucher code from a PIN.
     */
    public String resultKey = KEY_PIN;

    /**
     * Replaces the given dialog with a voucher entry dialog: same description, visible input, no
     * voucher button, and the same target fragment and request code, so the answer reaches the
     * original caller. It is shown under the old dialog's tag through the parent fragment's
     * manager when nested, otherwise through the activity's support manager; if neither exists,
     * nothing is shown.
     */
    public static void showVoucherDialog(final PinDialogFragment fragment) {
        fragment.dismiss();

        PinDialogFragment voucherDialog = new PinDialogFragment()
                .setTitle(StringService.Companion.getText(fragment.getActivity(), R.string.title_voucher_dialog))
                .setDescription(fragment.description)
                .setHideInput(false)
                .enableVoucher(false);
        voucherDialog.resultKey = KEY_VOUCHER_CODE;
        voucherDialog.setTargetFragment(fragment.getTargetFragment(), fragment.getTargetRequestCode());

        FragmentManager fm = null;
        Fragment parentFragment = fragment.getParentFragment();
        if (parentFragment != null) {
            fm = parentFragment.getFragmentManager();
        } else {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                fm = activity.getSupportFragmentManager();
            }
        }

        if (fm != null) {
            voucherDialog.show(fm, fragment.getTag());
        }
    }

    public PinDialogFragment enableVoucher(boolean enable) {
        voucherEnabled = enable;
        return this;
    }

    /**
     * A back press or outside touch reports RESULT_CANCELED with no data, the same as an empty OK.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Window features have to be requested before content is set, so the title is removed
        // here, before DialogFragment puts the fragment view into the dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.requestFeature(Window.FEATURE_NO_TITLE);
            }
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_pin_dialog, container, false);
        okButton = view.findViewById(R.id.pin_dialog_button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pin = pinInput.getText().toString();
                // An empty entry counts as a cancel, so the target never receives an empty string
                // as a result.
                if (pin.length() == 0) {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                } else {
                    Intent i = new Intent();
                    i.putExtra(resultKey, pin);
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
                }
                dismiss();
            }
        });

        voucherButton = view.findViewById(R.id.pin_dialog_button_voucher);
        voucherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVoucherDialog(PinDialogFragment.this);
            }
        });

        pinInput = view.findViewById(R.id.pin_dialog_input);
        titleView = view.findViewById(R.id.pin_dialog_title);
        subtitleView = view.findViewById(R.id.pin_dialog_title_sub);

        // Values from the setters reach the views only here; setter calls made after the view
        // exists do not change a dialog already on screen.
        titleView.setText(title);
        subtitleView.setText(description);
        pinInput.setInputType(hideInput ? 129 : 1);
        // The voucher button appears only after enableVoucher(true); the voucher dialog turns it
        // off, so a voucher dialog cannot open another one.
        voucherButton.setVisibility(voucherEnabled ? View.VISIBLE : View.GONE);

        return view;
    }

    public PinDialogFragment setDescription(String description) {
        this.description = description;
        return this;
    }

    public PinDialogFragment setHideInput(boolean hideInput) {
        this.hideInput = hideInput;
        return this;
    }

    public PinDialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }
}
