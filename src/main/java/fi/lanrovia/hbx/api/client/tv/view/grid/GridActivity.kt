/*
 * Reads the launching intent's extras to choose one of six grid fragments, copies only the extras
 * that fragment needs into a fresh argument bundle, and adds the fragment to the layout's grid
 * container. The mode comes from the KEY_MODE extra, and the keys in the companion object are the
 * contract with whoever builds the intent.
 */
package fi.lanrovia.hbx.api.client.tv.view.grid

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.common.base.Optional
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.ui.tv.TVDataAccessActivity

class GridActivity : TVDataAccessActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_grid)

        val gridFragment: Fragment
        val args = Bundle()
        val intent = intent

        val extras = Optional.fromNullable(intent.extras)

        // CHANNEL is the fallback for an intent with no extras and for a KEY_MODE value that is
        // missing or not a Mode instance, since the bundle lookup returns an untyped value.
        var mode = Mode.CHANNEL
        if (extras.isPresent) {
            val extra = extras.get()
            val value = extra[KEY_MODE]
            mode = if (value is Mode) value else Mode.CHANNEL
        }

        // The title is forwarded in every mode and is null when the intent has none.
        args.putString(KEY_TITLE, intent.getStringExtra(KEY_TITLE))
        // The when covers every enum constant, so gridFragment is always assigned. Each branch
        // forwards a different set of keys; for example, only VOD forwards KEY_UNLOCK_FORM_LINK.
        gridFragment = when (mode) {
            Mode.PROGRAM -> {
                args.putSerializable(
                    KEY_FILTER_CONTEXT,
                    intent.getSerializableExtra(KEY_FILTER_CONTEXT)
                )
                args.putString(
                    KEY_BUCKET_LINK,
                    intent.getStringExtra(KEY_BUCKET_LINK)
                )

                ProgramGridFragment()
            }
            Mode.CHANNEL -> {
                // A missing extra defaults to false.
                args.putBoolean(
                    KEY_FILTERED_CHANNEL_LIST,
                    intent.getBooleanExtra(KEY_FILTERED_CHANNEL_LIST, false)
                )
                ChannelGridFragment()
            }
            Mode.VOD -> {
                args.putSerializable(
                    KEY_FILTER_CONTEXT,
                    intent.getSerializableExtra(KEY_FILTER_CONTEXT)
                )
                args.putString(
                    KEY_BUCKET_LINK,
                    intent.getStringExtra(KEY_BUCKET_LINK)
                )
                args.putString(
                    KEY_UNLOCK_FORM_LINK,
                    intent.getStringExtra(KEY_UNLOCK_FORM_LINK)
                )
                VodGridFragment()
            }
            Mode.RECORDING -> {
                args.putString(
                    KEY_BUCKET_LINK,
                    intent.getStringExtra(KEY_BUCKET_LINK)
                )
                args.putSerializable(
                    KEY_FILTER_CONTEXT,
                    intent.getSerializableExtra(KEY_FILTER_CONTEXT)
                )
                RecordingGridFragment()
            }
            Mode.CATEGORY -> {
                args.putSerializable(
                    KEY_FILTER_CONTEXT,
                    intent.getSerializableExtra(KEY_FILTER_CONTEXT)
                )
                CategoryGridFragment()
            }
            Mode.PROVIDER -> {
                args.putSerializable(
                    KEY_FILTER_CONTEXT,
                    intent.getSerializableExtra(KEY_FILTER_CONTEXT)
                )
                ProviderGridFragment()
            }
        }

        gridFragment.setArguments(args)
        // On a restore the fragment manager recreates the earlier fragment itself, so adding again
        // would stack a second grid. The fragment built above is then simply discarded.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.grid_fragment_container, gridFragment).commit()
        }
        // Runs the pending add at once, so the fragment is attached before onCreate returns.
        supportFragmentManager.executePendingTransactions()
    }

    enum class Mode {
        CHANNEL, VOD, RECORDING, CATEGORY, PROVIDER, PROGRAM
    }

    /**
     * The activity loads no data itself.
     */
    override fun initData() {
    }

    /**
     * KEY_BUCKET_LINK and KEY_UNLOCK_FORM_LINK must keep the same strings as
     * PaginatedGridFragment's keys, or the fragment will not find the forwarded arguments.
     */
    companion object {
        const val KEY_MODE = "mode"
        const val KEY_TITLE = "title"
        const val KEY_FILTERED_CHANNEL_LIST = "useFilteredChannelList"
        const val KEY_FILTER_CONTEXT = "filterContext"
        const val KEY_BUCKET_LINK = "bucketLink"
        const val KEY_UNLOCK_FORM_LINK = "unlockFormLink"
    }
}
