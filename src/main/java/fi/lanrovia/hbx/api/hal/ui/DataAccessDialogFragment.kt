package fi.lanrovia.hbx.api.hal.ui

import androidx.fragment.app.DialogFragment
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The dialog form of [DataAccessFragment]: dialogs that change recordings reach the shared
 * channel data through it.
 */
open class DataAccessDialogFragment : DialogFragment(), KoinComponent {
    val channelMediaHolder: ChannelMediaHolder by inject()
}
