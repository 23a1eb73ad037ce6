/*
 * Keeps a list of HAL media resources and serves one PromoFragment page per item to a ViewPager.
 * Each add call appends resources, then rebuilds the whole list in a repeating vod, recording,
 * EPG-program order and drops every other media type. Pages are built lazily in instantiateItem,
 * which stores the new fragment before the base class asks getItem for it. initAdapter must run
 * before any page is instantiated, because the layout selector is lateinit. Fragment clicks come
 * back here and open a detail activity for the clicked item.
 */
package fi.lanrovia.hbx.api.client.datasource

import android.content.Context
import android.content.Intent
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter

import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.ui.details.MovieDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.ProgramDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.RecordingDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.RecordingDetailFragment
import fi.lanrovia.hbx.api.client.ui.widgets.PromoFragment
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter

/**
 * The context must be an AppCompatActivity, or the cast in the constructor call throws
 * ClassCastException.
 */
class PromoViewPagerAdapter(private val context: Context) : FragmentStatePagerAdapter((context as AppCompatActivity).supportFragmentManager),
	ReadableRepresentationAdapter, PromoFragment.OnPromoItemClickListener
{
	// ---------------
	// Public fields
	//
	lateinit var mMediaLayoutSelector: MediaLayoutSelector
	var imageFetcher: ImageFetcher? = null
	// Passed to every PromoFragment built after it is set; pages that already exist keep the
	// fetcher they were given.
	private var channelImageFetcher: ImageFetcher? = null

	// ------------------------
	// Private data structures
	//
	private val media = mutableListOf<Media>()
	// Indexed by page position and filled only from instantiateItem, so it can be shorter than
	// media.
	private val fragments = mutableListOf<Fragment>()

	override fun add(halResources: List<HalResource>?)
	{
		synchronized(media) {
			halResources?.iterator()?.forEach {
				// Throws ClassCastException if any resource is not a Media.
				media.add(it as Media)
			}

			val vods = mutableListOf<Media>()
			val programs = mutableListOf<Media>()

			// Separate vods from programs
			media.iterator().forEach {
				if (it is VodMedia)
					vods.add(it)
				else
					programs.add(it)
			}

			// Split recordings from programs
			val recordings = mutableListOf<Media>()
			val otherPrograms = mutableListOf<Media>()
			programs.iterator().forEach { half ->
				if (half is RecordingProgramMedia)
					recordings.add(half)
				else
					otherPrograms.add(half)
			}

			// Do the same from the side of the programs: separate ProgramMedias from all others.
			val epgPrograms = mutableListOf<Media>()
			// Collected but never added back, so media of this kind disappears from the pager
			// after the reorder.
			val nonProgramMedias = mutableListOf<Media>()
			otherPrograms.iterator().forEach { quarter ->
				if (quarter is ProgramMedia)
					epgPrograms.add(quarter)
				else
					nonProgramMedias.add(quarter)
			}

			// Re-order the content in a repeatable pattern: vod, recording, EPG-program, then repeat...
			val maximumSize = maxOf(vods.size, maxOf(recordings.size, epgPrograms.size))
			// Earlier items are cleared and re-interleaved together with the new ones, so adding
			// later can move pages that were already shown.
			media.clear()
			val lists = listOf(vods, recordings, epgPrograms)
			// Example: vods [V1,V2], recordings [R1], EPG [P1,P2,P3] give maximumSize 3 and the
			// order V1 R1 P1 V2 P2 P3; the extra pass at i = 3 adds nothing because the filter
			// leaves no list.
			for (i in 0..maximumSize) {
				lists.filter { it.size > i }.iterator().forEach {
					media.add(it[i])
				}
			}
		}
	}

	// Appends as is, without the synchronized block or the reordering done in add.
	override fun addFromReadableRepresentation(readableRepresentations: MutableList<ReadableRepresentation>?) {
		readableRepresentations?.iterator()?.forEach {
			val resource = HalObjectInstantiator.getObjectFromReadableRepresentation(it)
			media.add(resource as Media)
		}
	}

	fun getMediaItem(position: Int): Media = media[position]

	// Counts media, not fragments; getItem relies on instantiateItem having filled the matching
	// slot.
	override fun getCount(): Int = media.size

	override fun getItem(position: Int): Fragment = fragments[position]

	// Pager items are fragments rather than Media, so indexOf normally returns -1, which is mapped
	// to POSITION_NONE and makes the pager recreate every page on notifyDataSetChanged.
	override fun getItemPosition(item: Any): Int = media.indexOf(item).let { if (it < 0) POSITION_NONE else it }

	override fun initAdapter(mediaLayoutSelector: MediaLayoutSelector, imageFetcher: ImageFetcher)
	{
		this.imageFetcher = imageFetcher
		this.mMediaLayoutSelector = mediaLayoutSelector
	}

	override fun instantiateItem(container: ViewGroup, position: Int): Any
	{
		val layoutId = mMediaLayoutSelector.getLayout(media[position]::class.java)
		// The fragment's click callbacks are routed to the on...MediaItemClick methods below.
		val newFragment = PromoFragment.newInstance(media[position], imageFetcher, channelImageFetcher, layoutId)
		newFragment.setOnClickListener(this)

		// Pages can be created out of order. If a position lies past the end of fragments, the list
		// is padded up to that index; padded slots are replaced when their pages are created.
		if (position >= fragments.size) {
			while (fragments.size <= position) fragments.add(newFragment)
		}
		else {
			fragments[position] = newFragment
		}

		// The base class calls getItem for pages it has no saved state for, so fragments must
		// already hold the new fragment at this position.
		return super.instantiateItem(container, position)
	}

	override fun onVodMediaItemClick(media: VodMedia)
	{
		val intent = Intent(context, MovieDetailActivity::class.java)
		intent.putExtra("media_item_link", media.getResourceHref())
		context.startActivity(intent)
	}

	override fun onRecordingMediaItemClick(media: RecordingProgramMedia)
	{
		val intent = Intent(context, RecordingDetailActivity::class.java)
		intent.putExtra(RecordingDetailFragment.ARG_ITEM_URI, media.getResourceHref())
		intent.putExtra("content_title", media.title)
		// The program start time in milliseconds is sent under the program_index key.
		intent.putExtra("program_index", media.mStartTime.millis)
		intent.putExtra("stream_id", media.getChannelId())
		context.startActivity(intent)
	}

	override fun onProgramMediaItemClick(media: ProgramMedia)
	{
		val intent = Intent(context, ProgramDetailActivity::class.java)
		intent.putExtra("media_resource", media.getResourceHref())
		intent.putExtra("program_index", media.mStartTime.millis)
		intent.putExtra("stream_id", media.getChannelId())
		context.startActivity(intent)
	}

	internal fun setChannelImageFetcher(fetcher: ImageFetcher?) {
		channelImageFetcher = fetcher
	}

	internal fun getChannelImageFetcher(): ImageFetcher? = channelImageFetcher

	companion object
	{
		private val TAG = PromoViewPagerAdapter::class.java.simpleName
	}
}
