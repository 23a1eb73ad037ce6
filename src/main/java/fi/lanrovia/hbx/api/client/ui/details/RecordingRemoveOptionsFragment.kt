package fi.lanrovia.hbx.api.client.ui.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.RecordingRemoveOptionsAdapter
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia

import kotlinx.coroutines.runBlocking

/**
 * Dialog for removing the recordings of one program: one row per recorded target; the checked
 * rows are removed on save (task ids ASYNC_TASK_REMOVE_RECORDING + row index).
 */
class RecordingRemoveOptionsFragment : RecordingOptionsFragment(), View.OnClickListener {
    private lateinit var mFragment: View
    private var targetList: List<RecordingTargetOption> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mFragment = inflater.cloneInContext(ContextThemeWrapper(activity, R.style.DetailActivity))
                .inflate(R.layout.fragment_schedule_options, container, false)
        mFragment.findViewById<View>(R.id.bt_cancel).setOnClickListener(this)
        mFragment.findViewById<View>(R.id.bt_save).setOnClickListener(this)
        mFragment.findViewById<RecyclerView>(R.id.lv_options).layoutManager = LinearLayoutManager(context)
        return mFragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindMedia(program)
    }

    override fun bindMedia(media: ProgramMedia) {
        mFragment.findViewById<TextView>(R.id.media_title).text = media.title
        mFragment.findViewById<TextView>(R.id.media_description).text = media.description
        targetList = media.favoriteSubscriptions.mapNotNull { subscription ->
            subscription.recordLocation?.let {
                RecordingTargetOption(program = media, target = it.title.getTranslatedNetworkTarget(), type = null)
                        .apply { favoriteSubscription = subscription }
            }
        }
        activity?.let {
            mFragment.findViewById<RecyclerView>(R.id.lv_options).adapter = RecordingRemoveOptionsAdapter(it, targetList)
        }
    }

    override fun postUpdates() {
        runBlocking {
            val queryDatas = targetList.mapIndexedNotNull { index, option ->
                option.favoriteSubscription?.resourceLink
                        ?.takeIf { option.selection == RecordingTargetOption.Selection.REMOVE_RECORDING }
                        ?.let { deleteRecordingAsync(it, ASYNC_TASK_REMOVE_RECORDING + index) }
            }
            var errorFlag = false
            for (deferred in queryDatas) {
                val queryData = deferred.await()
                val code = queryData.halReader.responseCode
                val msg = handleResponse(queryData)
                if (code < 200 || code > 204) {
                    errorFlag = true
                    targetList[queryData.taskId % 100].error = msg
                    mFragment.findViewById<RecyclerView>(R.id.lv_options).adapter?.notifyDataSetChanged()
                }
                Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show()
            }
            activity?.let {
                EPGService.runFetchProgramData(it, program.resourceHref)
                if (!errorFlag) {
                    dismiss()
                }
            }
        }
    }

    companion object {
        fun newInstance(media: Media): RecordingRemoveOptionsFragment {
            val fragment = RecordingRemoveOptionsFragment()
            if (media is ProgramMedia) {
                fragment.setMedia(media)
            }
            return fragment
        }
    }
}
