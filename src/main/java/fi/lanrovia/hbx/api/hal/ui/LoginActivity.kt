package fi.lanrovia.hbx.api.hal.ui

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.BaseAppCompatActivity
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.HalReader
import fi.lanrovia.hbx.api.hal.JsonHelper
import fi.lanrovia.hbx.api.hal.data.StringService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection

/**
 * Sign-in: the user name and password are posted to the service's sessions link, and the api key
 * it answers with is stored as the token HalReader sends. Finishes with RESULT_OK once signed in.
 */
class LoginActivity : BaseAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<View>(R.id.login_button).setOnClickListener { signIn() }
    }

    private fun signIn() {
        val username = findViewById<EditText>(R.id.login_username).text.toString()
        val password = findViewById<EditText>(R.id.login_password).text.toString()
        lifecycleScope.launch {
            val error = withContext(Dispatchers.IO) { authenticate(username, password) }
            if (error == null) {
                setResult(RESULT_OK)
                finish()
            } else {
                findViewById<TextView>(R.id.login_error).apply {
                    text = error
                    visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * @return null when signed in, otherwise the text telling why not.
     */
    private fun authenticate(username: String, password: String): String? {
        val halReader = HalReader(this, HalReader.XRTV_REALM)
        val sessionsLink = halReader.getHal(HttpClientHelper.getServiceUrl(this))?.getLinkByRel(REL_SESSIONS)
                ?: return StringService.getText(this, R.string.error_server_no_data)
        val credentials = JsonHelper.getObjectMapper().writeValueAsString(
                mapOf(KEY_USERNAME to username, KEY_PASSWORD to password))
        val token = halReader.postHal(sessionsLink.href, credentials)?.getValue(KEY_API_KEY, null) as String?
        if (token.isNullOrEmpty()) {
            return when (halReader.responseCode) {
                HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_FORBIDDEN ->
                    StringService.getText(this, R.string.login_invalid_username_or_password)
                else -> halReader.getErrorResponseRR()?.getValue(HalReader.MESSAGE_ATTRIB, null) as String?
                        ?: StringService.getText(this, R.string.error_server_no_data)
            }
        }
        halReader.storeContextToken(HttpClientHelper.getServiceUri(this).host, token, false)
        return null
    }

    companion object {
        const val REL_SESSIONS = "xrtv:sessions"
        const val KEY_USERNAME = "username"
        const val KEY_PASSWORD = "password"
        const val KEY_API_KEY = "apikey"
    }
}
