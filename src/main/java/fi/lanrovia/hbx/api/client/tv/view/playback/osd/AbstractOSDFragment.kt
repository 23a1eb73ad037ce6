package fi.lanrovia.hbx.api.client.tv.view.playback.osd

import android.os.Bundle
import android.os.Handler
import android.os.Message
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import java.lang.ref.WeakReference
import org.koin.android.ext.android.inject

abstract class AbstractOSDFragment : Fragment() {

    protected val channelMediaHolder : ChannelMediaHolder by inject()

    private lateinit var handler: Handler
    private var sticky = false

    /**
     * Implementations can override this to extend/change the timeout value in milliseconds.
     */
    protected open val timeout: Long
        get() = 5000

    /**
     * Sticky state of this fragment.
     */
    val isSticky: Boolean
        get() = sticky

    /**
     * Tickles the fragment either causing timeout timer to reset or show the fragment timeout duration.
     */
    fun tickle() {
        // Cancelling first restarts the countdown on every tickle, so the fragment hides a full
        // timeout after the last tickle, not the first.
        cancelTimeout()

        setVisible(true)

        val duration = timeout
        // A timeout of zero or less schedules nothing, so the fragment stays shown until hidden
        // some other way.
        if (!handler.hasMessages(1) && duration > 0) {
            handler.sendEmptyMessageDelayed(1, duration)
        }
    }

    /**
     * Cancels timeout timer watchdog.
     * @return Whether a pending timeout was cancelled
     */
    protected fun cancelTimeout(): Boolean {
        if (handler.hasMessages(1)) {
            handler.removeMessages(1)
            return true
        }
        return false
    }

    /**
     * Default setup for OSD.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The handler is created here, so tickle, cancelTimeout and sticky must not run before
        // onCreate or the lateinit access throws.
        handler = TimeoutHandler(this)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {

        super.onResume()

        // Every resume clears sticky, which also hides the fragment until the next tickle.
        sticky(false)
    }

    override fun onStop() {
        // Dropping the pending message keeps onTimeout from firing on a stopped fragment.
        cancelTimeout()
        super.onStop()
    }


    /**
     * Called by OSD timeout watchdog. Implementations can override this method to provide actions related to timeout events.
     */
    protected open fun onTimeout() {
        // A sticky fragment ignores the timeout and stays visible.
        if (!sticky) {
            setVisible(false)
        }
    }

    /**
     * Sets this fragment visible or invisible. Requires fragment manager to be available to perform these operations.
     * @param visible Whether to set this fragment visible or invisible
     */
    protected fun setVisible(visible: Boolean) {

        // This throws when the fragment is not attached, before the isAdded check is reached.
        val fm = requireFragmentManager()

        if (isAdded) {

            val ft: FragmentTransaction

            val tag = javaClass.simpleName

            // A transaction is committed only when the hidden state actually changes; repeated
            // calls with the same value do nothing.
            if (visible && isHidden) {
                ft = fm.beginTransaction().show(this)
            } else if (!visible && !isHidden) {
                ft = fm.beginTransaction().hide(this)
            } else {
                return
            }

            ft.commit()
        }
    }

    /**
     * Setting sticky state of this fragment. This is used to keep this fragment visible after timeout. Cancels timeout watchdog causing this fragment invisible.
     * @param sticky Whether to set this fragment is sticky state or not
     */
    fun sticky(sticky: Boolean) {
        this.sticky = sticky
        if (sticky) {
            if (handler.hasMessages(1)) {
                handler.removeMessages(1)
            }
        }
        // Turning sticky on shows the fragment at once. Turning it off hides it at once rather
        // than waiting for a timeout.
        setVisible(sticky)
    }

    /**
     * Toggles sticky state of the fragment.
     */
    fun toggleSticky() {
        sticky(!sticky)
    }

    /**
     * Handler used for implementing timeout watchdog.
     */
    private class TimeoutHandler constructor(fragment: AbstractOSDFragment) : Handler() {

        /**
         * A weak reference lets the fragment be collected while a delayed message is still queued;
         * a collected fragment makes the message a no-op.
         */
        private val fragmentRef: WeakReference<AbstractOSDFragment> = WeakReference(fragment)

        override fun handleMessage(msg: Message) {

            val fragment = fragmentRef.get()

            if (msg.what == 1) {
                if (fragment != null) {
                    fragment.onTimeout()
                }
            }
        }
    }

    companion object {
    }
}
