package fi.lanrovia.hbx.api.client.tv.view.step

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import androidx.leanback.widget.SparseArrayObjectAdapter
import fi.lanrovia.hbx.api.client.tv.model.TVLink
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController
import fi.lanrovia.hbx.mediaplayer.LocalizedAsset

/**
 * Common part of the track choices of the TV playback screens: a link in the playback options row
 * while the stream offers a choice, and a guided step listing the tracks. The chosen track goes
 * to the player; closing reports whether one was chosen.
 */
abstract class TrackStepFragment : GuidedStepSupportFragment() {

    protected var playbackFragment: Fragment? = null
    protected var controller: LanroviaPlaybackController? = null
    private var actionAdapter: SparseArrayObjectAdapter? = null
    private var actionIndex = 0
    private var tracks: List<LocalizedAsset> = emptyList()
    private var selected = false

    protected abstract val linkType: TVLink.Type
    protected abstract val titleId: Int
    protected abstract val availableTracks: List<LocalizedAsset>?
    protected abstract val currentTrack: LocalizedAsset?
    protected abstract fun select(track: LocalizedAsset)
    protected abstract fun onClose(success: Boolean)

    protected open fun label(track: LocalizedAsset): String = track.title

    protected fun attach(fragment: Fragment, controller: LanroviaPlaybackController) {
        playbackFragment = fragment
        this.controller = controller
    }

    fun setActionAdapter(adapter: SparseArrayObjectAdapter, index: Int) {
        actionAdapter = adapter
        actionIndex = index
    }

    /**
     * Shows the link only when there is more than one track to choose from.
     */
    protected fun updateLink() {
        val adapter = actionAdapter ?: return
        if ((availableTracks?.size ?: 0) > 1) {
            adapter.set(actionIndex, TVLink.builder()
                    .type(linkType)
                    .title(StringService.getText(playbackFragment?.activity, titleId))
                    .build())
        } else {
            adapter.clear(actionIndex)
        }
    }

    protected fun show() {
        val fragment = playbackFragment ?: return
        tracks = availableTracks ?: return
        if (isAdded) return
        selected = false
        add(fragment.parentFragmentManager, this)
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        return GuidanceStylist.Guidance(StringService.getText(activity, titleId), null, null, null)
    }

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        val current = currentTrack
        tracks.forEachIndexed { index, track ->
            actions.add(GuidedAction.Builder(requireContext())
                    .id(index.toLong())
                    .title(label(track))
                    .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                    .checked(current != null && track.id == current.id)
                    .build())
        }
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        select(tracks[action.id.toInt()])
        selected = true
        onClose(true)
        finishGuidedStepSupportFragments()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (!selected) onClose(false)
    }
}
