/*
 * Holds the recording state of one program on one target: the offered record and subscribe
 * options, their forms, any existing favorite or continuous subscription, and the user's current
 * Selection. Assigning a subscription moves the selection along with it. The derived flags compare
 * the program's start time with the current time on each read.
 */
package fi.lanrovia.hbx.api.client.ui.details

import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.Subscription
import fi.lanrovia.hbx.api.hal.datastructures.forms.IntentForm
import fi.lanrovia.hbx.api.hal.datastructures.forms.RecordIntentForm
import fi.lanrovia.hbx.api.hal.datastructures.forms.RecordSubscribeForm

/**
 * Being a data class, equality, hashCode and copy use only program, target and type; the body
 * properties are ignored.
 */
data class RecordingTargetOption(val program: ProgramMedia, val target: String, var type: IntentForm.Option.Type? = null) {

    enum class Selection {
        DO_NOT_RECORD,
        RECORD,
        SUBSCRIBE,
        REMOVE_RECORDING
    }

    var recordingOption: IntentForm.Option? = null
    var subscriptionOption: IntentForm.Option? = null

    var recordForm: RecordIntentForm? = null
    var subscribeForm: RecordSubscribeForm? = null

    /**
     * True also when an existing favorite subscription is present, even if no record option is
     * offered.
     */
    fun getHasRecordingOption(): Boolean {
        return (recordingOption != null) or (favoriteSubscription != null)
    }

    fun getHasSubscriptionOption(): Boolean {
        return (subscriptionOption != null) or (continuousSubscription != null)
    }

    var favoriteSubscription: Subscription? = null
        set(value) {
            // Any assignment, including null, sets RECORD unless SUBSCRIBE is already chosen. For
            // example, setting continuousSubscription first and then favoriteSubscription keeps
            // SUBSCRIBE.
            selection = if (selection != Selection.SUBSCRIBE) Selection.RECORD else selection
            field = value
        }

    var continuousSubscription: Subscription? = null
        set(value) {
            selection = Selection.SUBSCRIBE
            field = value
        }

    var error: String? = null

    val isContinuousRecording: Boolean
        get() = continuousSubscription != null

    val isFavoriteRecording: Boolean
        get() = favoriteSubscription != null

    /**
     * Read once from program when the object is built.
     */
    val startTime = program.mStartTime

    val willBeRecorded: Boolean
        get() = (isFavoriteRecording && startTime.isAfterNow) || isContinuousRecording

    val isRecorded:Boolean
        get() = isFavoriteRecording && startTime.isBeforeNow

    var selection: Selection = Selection.DO_NOT_RECORD

    /**
     * A new choice clears any earlier error.
     */
    fun select(selection: Selection) {
        this.selection = selection
        this.error = null
    }
}
