/*
 * Handles a click on the voucher dialog's button: an empty code shows a centred short toast and
 * stops, otherwise the code is written into the purchase form, the first product is selected, and
 * the movie detail activity submits the form along with the dialog.
 */
package details.options

import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import com.google.common.base.Strings
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.details.MovieDetailActivity
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.forms.PurchaseIntentForm

class VoucherClickListener(val activity: MovieDetailActivity, val voucherInput: AppCompatEditText, val form: PurchaseIntentForm, val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        val voucherCode = voucherInput.text.toString()
        // Only null or empty text counts as missing, so a code made only of spaces is still sent.
        if(Strings.isNullOrEmpty(voucherCode)) {
            var toast = Toast.makeText(activity, StringService.getText(activity.context, R.string.error_invalid_voucher_code), Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
            return
        }

        form.setVoucherCode(voucherCode)
        form.setSelectedProduct(0)
        activity.sendPurchaseForm(dialog, form, R.id.async_task_purchase_form_submit)
    }
}
