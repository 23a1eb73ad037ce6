/*
 * Leanback browse screen with one row per channel category. Each row holds that category's
 * channels that also appear in the holder's device-playable list. Rows are built from the injected
 * `ChannelMediaHolder` in `onCreate` and rebuilt whenever the holder reports category or channel
 * changes; the listeners are registered in `onCreate` and removed in `onDestroy`. While the
 * fragment is resumed, a handler loop makes every row rebind its cards, first after 2 s and then
 * every 10 s, without changing the data.
 */
package fi.lanrovia.hbx.api.client.tv.view.category

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import androidx.core.content.ContextCompat
import androidx.leanback.app.BackgroundManager
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.listener.ChannelMediaClickListener
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector
import fi.lanrovia.hbx.api.client.tv.presenter.ChannelPresenter
import fi.lanrovia.hbx.api.client.util.AndroidTvUtil
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import org.koin.android.ext.android.inject
import java.lang.ref.WeakReference

/**
 * Channel category fragment.
 */
class ChannelCategoryFragment : BrowseSupportFragment(), ChannelMediaHolder.CategorySetChangedListener, ChannelMediaHolder.ChannelSetChangedListener {

    /**
     * Top-level adapter of `ListRow`s; `updateRows` replaces its whole contents each time.
     */
    private var rowsAdapter: ArrayObjectAdapter? = null
    private var backgroundManager: BackgroundManager? = null
    private var displayMetrics: DisplayMetrics? = null
    /**
     * Created in `onCreate`; it carries the refresh messages with `what` set to 0.
     */
    private var handler: ProgressUpdateHandler? = null

    internal val channelMediaHolder: ChannelMediaHolder by inject()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Attached to the activity window here and released in `onStop`.
        backgroundManager = BackgroundManager.getInstance(activity)
        backgroundManager?.setThemeDrawableResourceId(R.drawable.tv_default_background)
        backgroundManager?.attach(activity?.getWindow())
        displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        // Sets the default background at the full screen size in pixels.
        displayMetrics?.let { AndroidTvUtil.setBackground(activity,backgroundManager,null,it.widthPixels, it.heightPixels) }
    }

    /**
     * Holds the fragment weakly so queued delayed messages do not keep a destroyed fragment alive.
     * If the fragment is gone or not resumed, the message is dropped, and the loop stops because
     * nothing reschedules it.
     */
    private class ProgressUpdateHandler constructor(fragment: ChannelCategoryFragment) : Handler() {

        private val fragmentRef: WeakReference<ChannelCategoryFragment> = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            val fragment: ChannelCategoryFragment? = fragmentRef.get()
            if (fragment != null && msg.what == 0 && fragment.isResumed) {
                fragment.updateProgress()
                fragment.handler?.sendEmptyMessageDelayed(0, 10000L)
            }
        }
    }

    private fun setProgressUpdates(on: Boolean) {
        handler?.apply {
            if (on) {
                // The check keeps repeated resumes from starting parallel refresh loops.
                if (!(hasMessages(0))) {
                    sendEmptyMessageDelayed(0, 2000L)
                }
            } else {
                // Removing the pending message ends the chain, since each step schedules the next
                // one.
                removeMessages(0)
            }
        }
    }

    override fun onCategoriesUpdated() {
        updateRows()
    }

    override fun onChannelsUpdated() {
        updateRows()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            // The transition is prepared only on fresh creation; it is started by the delayed post
            // at the end of `onCreate`.
            prepareEntranceTransition()
        }
        setHeadersTransitionOnBackEnabled(false)
        handler = ProgressUpdateHandler(this)

        context?.let {
            brandColor = ContextCompat.getColor(it, R.color.tv_browse_header)
        }

        // Title argument supplied by `CategoryActivity`.
        title = arguments?.getString(KEY_TITLE)
        rowsAdapter = ArrayObjectAdapter(ListRowPresenter())
        adapter = rowsAdapter

        // Initial fill happens before the listeners are registered; later changes arrive through
        // `onCategoriesUpdated` and `onChannelsUpdated`.
        updateRows()

        channelMediaHolder.also {
            it.registerCategorySetChangedListener(this)
            it.registerChannelSetChangedListener(this)
        }

        // Clicks on `ChannelMedia` items go to `ChannelMediaClickListener`.
        onItemViewClickedListener = ClickListenerSelector.builder()
            .addListener(ChannelMedia::class.java, ChannelMediaClickListener(this))
            .build()

        Handler().postDelayed({
            startEntranceTransition()
        }, 500)
    }

    override fun onDestroy() {
        // Unregistering mirrors the registration in `onCreate`, so the holder stops calling into a
        // destroyed fragment.
        channelMediaHolder.also {
            it.unregisterCategorySetChangedListener(this)
            it.unregisterChannelSetChangedListener(this)
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        // The refresh loop is stopped before the fragment leaves the resumed state.
        setProgressUpdates(false)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        setProgressUpdates(true)
    }

    override fun onStop() {
        backgroundManager?.release()
        super.onStop()
    }

    private fun updateRows() {
        val playableMediaList = channelMediaHolder.channelMediaListPlayableOnDevice
        // Filters each category's channels against the playable list, keeping the category's
        // order; for example, channels A, B, C with only A and C playable give a row of A, C. A
        // category with nothing playable still gets an empty row. `toMap` keeps first-seen key
        // order, but equal categories collapse into one row holding the last one's list.
        channelMediaHolder.channelCategoryList.map { Pair(it, it.channelMediaList.filter { playableMediaList.contains(it) }.toList()) }.toMap().map {
                val adapter = ArrayObjectAdapter(ChannelPresenter())
                adapter.addAll(0, it.value)
                ListRow(HeaderItem(it.key.name), adapter)
            }.toList().let {
                // The whole row list is cleared and refilled rather than diffed.
                rowsAdapter?.clear()
                rowsAdapter?.addAll(0, it)
            }
    }

    private fun updateProgress() {
        // Notifying the full item range of every `ArrayObjectAdapter` row makes its presenter
        // rebind each card with unchanged data. Rows that are not `ListRow`s, or that use another
        // adapter type, are skipped.
        rowsAdapter?.let { rows -> (0 until rows.size()).map { rows[it] as? ListRow }.filterNotNull().map { it.adapter }.map { it as? ArrayObjectAdapter }.filterNotNull().forEach {
                it.notifyArrayItemRangeChanged(0, it.size())
            } }
    }

    companion object {
        val TAG = ChannelCategoryFragment::class.java.simpleName
        /**
         * Must match `CategoryActivity.KEY_TITLE`, which writes this argument.
         */
        const val KEY_TITLE = "title"
    }
}
