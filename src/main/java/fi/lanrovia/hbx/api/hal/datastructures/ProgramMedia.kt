/*
 * Wraps one EPG program resource read from a HAL representation, pulling record and subscription
 * forms and embedded subscriptions from its resources and times and credits from its metadata.
 * Subscriptions found in resources or links are routed by type into three lazily created lists,
 * and these lists, the channel link and start time feed the hash, the recording state checks and
 * the unique id. The constructor's init block reads mStartTime, so metadata must already have been
 * read by the time it runs. Channel lookups for the current program go through an injected
 * ChannelMediaHolder.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import android.content.Context

import com.google.common.base.Objects
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.datastructures.forms.IntentForm
import fi.lanrovia.hbx.api.hal.datastructures.forms.RecordIntentForm
import fi.lanrovia.hbx.api.hal.datastructures.forms.RecordSubscribeForm

import org.joda.time.DateTime
import org.joda.time.Period
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Media type for program resources. These represent the actual programs in an EPG guide.
 */
open class ProgramMedia(mediaItem: ReadableRepresentation) : Media(mediaItem), Comparable<ProgramMedia>, UniquelyIdentifiable, KoinComponent {

  override val typeString: String
    get() = PROGRAM_TYPE

  /**
   * Falls back to shortDescription whenever no description was read from metadata.
   */
  var description: String? = null
    get() = field ?: shortDescription
    private set

  var actors: String? = null
    private set
  var mDuration: Period? = null
    private set
  var director: String? = null
    private set
  /**
   * Exposes the same start time under two JVM names, mStartTime() and getMStartTime().
   */
  @get:JvmName("mStartTime") // read both as mStartTime and getMStartTime()
  lateinit var mStartTime: DateTime
  fun getMStartTime(): DateTime = mStartTime
  lateinit var mStopTime: DateTime
  var channelLink: Link? = null
    internal set
  private var alternateChannels: List<Link>? = null
  var recordingLink: Link? = null
    private set
  private val autoRecordListLazy = lazy { ArrayList<Subscription>() }
  private val continuousListLazy = lazy { ArrayList<Subscription>() }
  private val favoriteListLazy = lazy { ArrayList<Subscription>() }
  /**
   * Resolved through Koin on first access, so isCurrentProgram needs a ChannelMediaHolder
   * registered in the Koin context.
   */
  private val channelHolderLazy: ChannelMediaHolder by inject()
  private var continuousRecordable: Boolean = false
  var subscribeForm: RecordSubscribeForm? = null
    private set
  private var hasSubscriptionResources = false
  private var recordable: Boolean = false
  var recordForm: RecordIntentForm? = null
    private set
  private val uniqueId: Long

  init {

    // Process resources
    for ((key, value) in mediaItem.resources) {
      when (key) {
        "xrtv:record-intent-form" -> {
          val form = RecordIntentForm(value as ReadableRepresentation)

          for (f in form.options) {
            if (IntentForm.Option.Type.NETWORK == f.type) {
              recordable = true
              name
            }
          }
          recordForm = form
        }
        "xrtv:subscription" -> {
          // Recorded so that setLinks skips subscription links and does not count the same
          // subscription twice.
          hasSubscriptionResources = true
          addSubscription(Subscription(value as ReadableRepresentation))
        }
        "xrtv:schedule-subscription-form" -> {
          val form = RecordSubscribeForm(value as ReadableRepresentation)
          for (f in form.options) {
            if (IntentForm.Option.Type.NETWORK == f.type) {
              continuousRecordable = true
              name
            }
          }
          subscribeForm = form
        }
      }
    }
    // When the href is non-empty, the id puts the parsed program id in the upper 32 bits and adds
    // the masked start time in seconds. For example, an id of 3 gives 3 shl 32 = 12884901888, plus
    // those masked seconds; with an empty href the id is -1.
    uniqueId = if (resourceHref.isEmpty()) -1L else {
      val apiId = parseId()
      // Throws if mStartTime has not been set yet, because it is lateinit.
      val time = mStartTime.millis / 1000
      ((apiId.toLong() shl 32) + (time and 0x1FFFFFFL))
    }
  }

  fun isCurrentProgram(): Boolean {
    // True only when the channel's current program starts at exactly the same instant as this one.
    val container = channelHolderLazy.getProgramContainerByChannelId(getChannelId())
    return (container.currentProgram?.mStartTime == mStartTime)
  }

  fun updateDuration() {
    // Integer division truncates to whole minutes. For example, 5430000 ms (90 min 30 s) becomes
    // 90 minutes, giving a Period of 5400000 ms.
    val difference = mStopTime.millis - mStartTime.millis
    val minutes = difference / 60000 // 60 * 1000
    val plus = Math.round(minutes * 1.0)
    mDuration = Period(plus * 60000)
  }

  val autoRecordList: ArrayList<Subscription>
    get() = autoRecordListLazy.value

  fun addSubscription(subscription: Subscription) {
    val list: ArrayList<Subscription>

    // Subscriptions of any other type are dropped without being stored.
    when (subscription.type) {
      Subscription.Type.AUTO_RECORDED -> list = autoRecordList
      Subscription.Type.SCHEDULED -> {
        name
        list = continuousList
      }
      Subscription.Type.RECORDED -> {
        name
        list = favoriteList
      }
      else -> return
    }
    list.add(subscription)
  }

  val continuousList: ArrayList<Subscription>
    get() = continuousListLazy.value

  val favoriteList: ArrayList<Subscription>
    get() = favoriteListLazy.value

  /**
   * Orders programs by start time alone, so two programs that start together compare as equal.
   */
  override fun compareTo(o: ProgramMedia): Int {
    return mStartTime.compareTo(o.mStartTime)
  }

  override fun equals(other: Any?): Boolean {
    if (other == null) {
      return false
    }
    if (this.javaClass != other.javaClass) {
      return false
    }
    val that = other as ProgramMedia
    return this.hashCode() == that.hashCode()
  }

  fun getAutoRecordSubscriptions(): List<Subscription> {
    return autoRecordList
  }

  open fun getChannelId(): String {
    return channelLink?.href ?: ""
  }

  // Kotlin callers read it both as a property and as getChannelId().
  val channelId: String
    @JvmName("channelId") get() = getChannelId()

  fun getChannelName(): String {
    return channelLink?.name ?: ""
  }
  val channelName: String
    @JvmName("channelName") get() = getChannelName()

  val continuousSubscriptions: List<Subscription>
    get() = continuousList

  fun getDuration(context: Context): String {
    return mDuration?.let { DateFormatHelper.getPeriodString(context, it) } ?: ""
  }

  val favoriteSubscriptions: List<Subscription>
    get() = favoriteList

  /**
   * Clamps to 0 before the start and 100 after the stop. For example, with a 10:00 to 11:00
   * program at 10:15, 900000 / 3600000 * 100 gives 25.
   */
  fun getProgressPercent(): Int {
    val now = DateTime()
    return if (now.isBefore(mStartTime)) {
      0
    } else if (now.isAfter(mStopTime)) {
      100
    } else {
      (1.0 * (now.millis - mStartTime.millis) / (mStopTime.millis - mStartTime.millis) * 100.0).toInt()
    }
  }

  fun hasActors(): Boolean {
    return actors != null
  }

  fun hasContinuousSubscriptions(): Boolean {
    return !continuousSubscriptions.isEmpty()
  }

  fun hasDirector(): Boolean {
    return director != null
  }

  fun hasFavoriteSubscription(): Boolean {
    // Counts continuous (scheduled) subscriptions as favorites as well as recorded ones.
    return hasFavoriteSubscriptions() || hasContinuousSubscriptions()
  }

  fun hasFavoriteSubscriptions(): Boolean {
    return !favoriteList.isEmpty()
  }

  fun hasRecordingLink(): Boolean {
    return recordingLink != null
  }

  /**
   * Includes the subscription lists and description, so adding a subscription changes the hash and
   * also what equals reports.
   */
  override fun hashCode(): Int {
    return Objects.hashCode(
        getChannelId(),
        mStartTime,
        alternateChannels,
        autoRecordList,
        continuousList,
        favoriteList, description ?: ""
    )
  }

  fun isContinuousRecordable(): Boolean {
    return continuousRecordable
  }

  open fun isFavoriteRecording(): Boolean {
    return hasFavoriteSubscriptions() && mStartTime.isBeforeNow
  }

  fun isRecordable(): Boolean {
    return recordable
  }

  open fun isRecording(): Boolean {
    // Because && binds tighter than ||, a recording link alone is enough; otherwise the program
    // needs a favorite or continuous subscription and a start time in the past.
    return hasRecordingLink() || hasFavoriteSubscription() && mStartTime.isBeforeNow
  }

  open fun parseId(): Long {
    return Media.parseUniqueIdentifier(RE_UNIQUE_IDENTIFIER, resourceHref)
  }

  override fun readMetaData(metaDataRR: ReadableRepresentation) {
    super.readMetaData(metaDataRR)

    // Start and end times are parsed with the DateTime constructor from whatever objects the data
    // map holds.
    val parserData = metaDataRR.getValue("data").asMapOfType<String, Any>()

    with (parserData) {
      mStartTime = DateTime(get("start"))
      mStopTime = DateTime(get(HAL_KEY_PROGRAM_END))
      // Description, actors and director are each nested maps whose "value" entry holds the text.
      description = get(HAL_KEY_DESCRIPTION).asMapOfType<String, String>().get("value")
      actors = get(HAL_KEY_ACTORS).asMapOfType<String, String>().get("value")
      director = get(HAL_KEY_DIRECTOR).asMapOfType<String, String>().get("value")
    }
    // A non-empty length string replaces any earlier duration through Joda's Period.parse; a
    // missing or empty length leaves mDuration unchanged.
    val length = parserData["length"] as String?
    if (length != null && !length.isEmpty()) {
      mDuration = Period.parse(length)
    }
  }

  override fun setLinks(linksIn: List<Link>) {
    // Each link is matched on its rel; links without a rel are skipped.
    super.setLinks(linksIn.takeKeys(listOf("xrtv:subscription", "xrtv:media-recording", "xrtv:media-channel")) { links: List<Link> ->
      links.forEach { link: Link ->
        if (link.rel != null) {
          when (link.rel) {
            "xrtv:alternate-media-channel" -> {
              if (!alternateChannels.isNullOrEmpty()) {
                name
              }
            }
            "xrtv:media-recording" -> recordingLink = link
            "xrtv:subscription" -> if (!hasSubscriptionResources) {
              addSubscription(Subscription(link))
            }
            "xrtv:media-channel" -> channelLink = link
          }
        }
      }
    })
  }

  override fun toString(): String {
    return ProgramMedia::class.java.simpleName +
        "[" + " epgId:" + getChannelId() + " starts:" +
        mStartTime + " name:" + name + " ]"
  }

  override fun uniqueIdentifier(): Long {
    return uniqueId
  }

  companion object {

    private val TAG = ProgramMedia::class.java.simpleName
    /**
     * Captures the digits between "/pr-" and "@" in the resource href, which parseId turns into
     * the program id.
     */
    val RE_UNIQUE_IDENTIFIER = """/pr-(\d+)@""".toRegex()

    const val PROGRAM_TYPE = "program"
    const val PROFILE_STRING = "http://tv.example/a/profiles/media/program/"
    const val PROFILE_STRING_V2 = "http://api.tv.example/a/xrtv/profiles/media/program/"

    const val HAL_KEY_PROGRAM_START = "start"
    const val HAL_KEY_PROGRAM_END = "end"
    const val HAL_KEY_DIRECTOR = "director"
    const val HAL_KEY_ACTORS = "actors"
    const val HAL_KEY_DESCRIPTION = "description"
  }
}
