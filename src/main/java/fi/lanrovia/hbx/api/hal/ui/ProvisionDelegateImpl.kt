package fi.lanrovia.hbx.api.hal.ui

import android.content.Context
import com.theoryinpractise.halbuilder.api.Link
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.HalReader
import fi.lanrovia.hbx.api.hal.datastructures.forms.ProvisionDeviceForm
import fi.lanrovia.hbx.mediaplayer.util.Security
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection

class ProvisionDelegateImpl(private val context: Context) : ProvisionDelegate {

    override val deviceSerial: String
        get() = Security.getSerial(context)

    /**
     * The provisioning link leads to the form; its first device option is posted with this
     * device's serial as the identifier. A token in the answer is kept as the one HalReader sends.
     */
    override suspend fun autoProvision(link: Link): Boolean = withContext(Dispatchers.IO) {
        val halReader = HalReader(context, HalReader.XRTV_REALM)
        val formRR = halReader.getHal(link) ?: return@withContext false
        val form = ProvisionDeviceForm(formRR)
        if (form.options.isEmpty()) return@withContext false
        form.identifier = deviceSerial
        val token = halReader.sendForm(form)?.getValue(LoginActivity.KEY_API_KEY, null) as String?
        if (!token.isNullOrEmpty())
            halReader.storeContextToken(HttpClientHelper.getServiceUri(context).host, token, false)
        halReader.responseCode in HttpURLConnection.HTTP_OK..HttpURLConnection.HTTP_ACCEPTED
    }
}
