package fi.lanrovia.hbx.api.mediaplayer

import android.app.Activity
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.google.common.base.Strings
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import com.theoryinpractise.halbuilder.api.RepresentationException

import fi.lanrovia.hbx.api.hal.datastructures.asMapOfType

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.datastructures.forms.IntentForm
import fi.lanrovia.hbx.api.hal.datastructures.forms.SessionForm
import fi.lanrovia.hbx.api.hal.tasks.PostFormAsyncHalContentTask
import fi.lanrovia.hbx.api.mediaplayer.datastructures.SeekLimits

import java.net.HttpURLConnection

import kotlin.math.max

import org.joda.time.DateTime
import org.joda.time.Period

class SessionConstraints {

	/**
	 * session position
	 */
	var position: Int
		get() = currentPosition
		set(p) {
			currentPosition = p
			if (p > maxPosition) {
				// Update max-pos when moving normally forward
				maxPosition = p
			}
		}

	// Position storage; written directly when max-pos must stay untouched
	private var currentPosition: Int = 0

	/**
	 *  if skip is not allowed, this is maximum time user can seek to
	 */
	var maxPosition: Int = 0

	/**
	 *  Valid seekLimits for media-player
	 */
	var mediaDuration: Int = 0

	/**
	 *  End time as set up from Bundle ("end", in milliseconds).
	 */
	var endTime: Long = 0

	/**
	 * Timer for finding correct time to end play-back session (if needed); its checks run on the
	 * main thread, as the extend task shows the activity's wait spinner.
	 */
	var mFiveMinTimer: Handler? = null

	/**
	 * Protection type of the session ("type" in session data).
	 */
	var protectionType: String? = null

	/**
	 * "Bookmark" stop-point form.
	 */
	var bookmarkForm: SessionForm? = null

	/**
	 * "Expire" form of the session.
	 */
	var sessionExpireForm: SessionForm? = null

	/**
	 * [SessionForm] to "Square off" session(s).
	 *
	 * Is also used as indicator to which Player can request new end-time as need.
	 * For managing session is a task {@link PostFormAsyncHalContentTask} started.
	 */
	var sessionExtendForm: SessionForm? = null

	/**
	 * Whether the session is timeshifting ("isTimeshifting" in session data).
	 */
	var timeshifting = false

	/**
	 * If it is allowed to skip forward in timeline.
	 * If false = MaxPos is set to last-ever played seek-pos ({@link SessionConstraints#maxPosition}).
	 * {@link SessionConstraints#getSeekLimits} will take it in action.
	 */
	var skipForwardAllowed = false

	/**
	 * Our new end-point is current time plus new "extend-length". e.g. 'PT01H30M'.
	 * End-task is started and end-time is updated only if less than 5 minutes remain before it.
	 */
	private var endCheckTask: PostFormAsyncHalContentTask? = null

	fun checkSessionEnd(activity: Activity, taskId: Int) {

		// Only a task still running blocks a new request. A finished or never-started task lets a
		// new extend request go out.
		if (endCheckTask != null && (endCheckTask?.status == AsyncTask.Status.RUNNING)) {
			return  // Already in executing
		}

		// Without an extend form, no timer is scheduled, so periodic checking stops until a form
		// arrives.
		sessionExtendForm?.let { endForm ->

			mFiveMinTimer?.removeCallbacksAndMessages(null)

			// This timer can be cancelled
			val timer = Handler(Looper.getMainLooper())
			// Each call cancels the previous timer before scheduling this one, so only one check
			// is pending and it re-runs every 3 minutes.
			timer.postDelayed(object : Runnable {
				override fun run() {
					// Stops the periodic checks once the activity is gone, so no further requests
					// are made for a destroyed activity.
					if (activity.isDestroyed) {
						mFiveMinTimer?.removeCallbacksAndMessages(null)
					} else {
						checkSessionEnd(activity, taskId)
					}
				}
				// 3 min
			}, 3 * 60 * 1000L)
			mFiveMinTimer = timer

			// Less than 5 min left before end: request for new end-time.
			if (DateTime.now().plusMinutes(5).isAfter(endTime)) {

				// For example, a resource value of 90 gives "PT90M" as the form value.
				val extendLength = Period.minutes(activity.resources.getInteger(R.integer.playback_session_extend_length_minutes)).toString()
				endForm.setValue(extendLength)

				endCheckTask = object: PostFormAsyncHalContentTask(activity, taskId) {
					override fun doInBackground(vararg params: IntentForm) : Void? {

						super.doInBackground(*params)
						// Runs on the background thread. Only 200 and 202 responses replace the
						// constraints; other codes leave the current state untouched.
						if (mHalReader.responseCode==HttpURLConnection.HTTP_OK || mHalReader.responseCode == HttpURLConnection.HTTP_ACCEPTED) {
							if (taskRR != null) { // Got result ok (from doPostForm)
								var bundle = populateSessionConstraints(taskRR)
								// initFromBundle resets all forms first, so forms missing from the
								// response end up null and stop further extension.
								initFromBundle(bundle)
							}
						}
						return null
					}
				}
				// What if error happens here?
				endCheckTask?.execute(endForm)
			}
		}
	}

	/**
	 * Clears position, limits, forms and running timer/task.
	 * Protection type is not modified.
	 */
	fun clearSession() {
		mFiveMinTimer?.removeCallbacksAndMessages(null)
		mFiveMinTimer=null
		position = 0
		maxPosition = 0
		mediaDuration = 0
		sessionExpireForm = null
		sessionExtendForm = null
		bookmarkForm = null
		endCheckTask?.cancel(true)
		endCheckTask = null
	}

	/**
	 * MaxIsEnd is false only when skipping forward is not allowed and the
	 * furthest played position is before the end of the media.
	 */
	val seekLimits: SeekLimits
		get() {

			val sl = SeekLimits(0, 0, true)
			sl.mMaxPos = mediaDuration

			// If skipping is not allowed, content beyond the furthest played position cannot be seeked.
			// If skipping is allowed -> MaxPos = media duration (MaxIsEnd = true).
			if (!skipForwardAllowed) {
				// Both values are taken because initFromBundle writes currentPosition directly,
				// bypassing the setter that raises maxPosition. For example, duration 600000,
				// maxPosition 120000 and position 90000 give MaxPos 120000 with MaxIsEnd false.
				val maxPos = max(maxPosition, position)
				if (maxPos < sl.mMaxPos) {
					sl.mMaxIsEnd = false
					sl.mMaxPos = maxPos
				}
			}
			return sl
		}

	/**
	 * Reads session constraints from the bundle.
	 */
	fun initFromBundle(bundle: Bundle?) {

		sessionExtendForm = null
		sessionExpireForm = null
		bookmarkForm = null
		timeshifting = true
		protectionType = null
		// Defaults are set before the null check, so a null bundle still leaves a session that
		// allows skipping and timeshifting.
		skipForwardAllowed = true // If not mentioned, allow skip
		if (bundle == null) return
		// The HAL reader gives these as "true"/"false" strings
		skipForwardAllowed = bundle.get("skipForwardAllowed")?.toString()?.toBoolean() ?: true
		timeshifting = bundle.get("isTimeshifting")?.toString()?.toBoolean() ?: true

		// Current position in referred time-line, in PT01H10M50S -format.
		val positionString = bundle.getString("position", "")
		protectionType = bundle.getString("type", null)
		// A missing "end" gives 0. A non-numeric value throws NumberFormatException from toLong.
		endTime = bundle.getString("end", "0").toLong() // Time is in milliseconds
		val startTime = bundle.getString("start", "0").toLong() // Time is in milliseconds
		if (Strings.isNullOrEmpty(positionString)) {
			// Written directly rather than via position, so maxPosition is not raised from the
			// bundle.
			this.currentPosition = 0
		} else {
			// For example, "PT1M10S" gives 70000 ms, which becomes 66000 after the step back.
			// "PT3S" becomes 0.
			val p = Period.parse(positionString)
			val dur = p.toStandardDuration()
			this.currentPosition = dur.millis.toInt()
			// Step back 4 s, not below zero.
			this.currentPosition = max(this.currentPosition - 4000, 0)
		}

		bookmarkForm = bundle.getSerializable("xrtv:bookmark-form") as SessionForm?
		sessionExtendForm = bundle.getSerializable("xrtv:extend-form") as SessionForm?
		sessionExpireForm = bundle.getSerializable("xrtv:expire-form") as SessionForm?
	}

	/**
	 * Set RR (Play session) info resources into bundles to be used later.
	 */
	fun setSessionConstraintBundle(bundle: Bundle?) {
		// Clearing first cancels any pending timer or extend task before the new constraints are
		// read.
		clearSession()
		initFromBundle(bundle)
	}


	companion object {
		val TAG = SessionConstraints::class.java.simpleName

		/**
		 * From result [ReadableRepresentation] gathering play-constraints values:
		 * typically "end" and a [SessionForm]s.
		 *
		 * @return Bundle should be always returned = representing current session "rights" and forms.
		 */
		fun populateSessionConstraints(taskRR: ReadableRepresentation?): Bundle {

			val bundle = Bundle()

			if (taskRR != null) {
				// With this we can get session actions + urls
				taskRR.resources.forEach {
					// Each resource is stored under its own key, for example "xrtv:extend-form",
					// which initFromBundle reads back.
					bundle.putSerializable(it.key, SessionForm(it.value))
				}
			}

			// With this we can get "position" end etc
			try {
				if (taskRR != null) {
					val sessionPropsRR = taskRR.properties
					// Reading properties may throw RepresentationException. In that case the
					// bundle is still returned, holding only the forms.
					putSessionData(bundle, sessionPropsRR)
				}
			} catch (e: RepresentationException) {
				// No session data from server
			}
			return bundle
		}

		/**
		 * Puts String and Boolean session values into the bundle; nested maps are flattened into it.
		 */
		fun putSessionData(bundle: Bundle, data: Map<*, *>) {

			data.forEach {

				// A non-String key throws ClassCastException.
				val key = it.key as String
				val value = it.value

				// Do we already know type of data?
				if (value is String) {
					bundle.putString(key, value)
				} else if (value is Boolean) {
					bundle.putBoolean(key, value)
				} else if (value is Map<*, *>) {
					// Nested values land in the same flat bundle, so a nested key overwrites an
					// outer key with the same name. Values of other types are skipped.
					value.asMapOfType<String, Any>()?.let { nested ->
						putSessionData(bundle, nested)
					}
				}
			}
		}
	}
}
