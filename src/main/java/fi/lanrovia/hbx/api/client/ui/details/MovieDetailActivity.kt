/*
 * Shows one or more media items in a swipeable pager and runs their watch, trailer and rental
 * actions. On create it reads links from the intent extras and starts a HAL load.
 * onAsyncHALContentTaskDone routes each finished task by its numeric ID and fills the pager
 * adapter for list or single-item loads. A buy click fetches a purchase form, which opens a PIN
 * dialog that can switch to a voucher dialog. The entered code is posted with the form, and the
 * response code decides whether the stored dialog is dismissed or an error toast is shown; the
 * content is then reloaded.
 */
package fi.lanrovia.hbx.api.client.ui.details

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatEditText
import androidx.viewpager.widget.ViewPager
import com.google.android.displaybitmaps.util.ImageFetcher
import com.google.common.base.Strings
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import com.theoryinpractise.halbuilder.api.RepresentationException
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.adapters.MediaCollectionPagerAdapter
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.datastructures.forms.PurchaseIntentForm
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.PostFormAsyncHalContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity

/**
 * Acts as the controls callback for its detail fragments. Task IDs used below are 0 for list
 * pages, 1 for a single item, 2 for the purchase form, 4 for a PIN submit, and the submit resource
 * ID for a voucher submit.
 */
class MovieDetailActivity : DataAccessActivity(), MediaDetailFragment.MediaDetailControlsCallbacks
{
	// Created in onCreate before any load starts; holds the pages the pager shows.
	private var mediaAdapter: MediaCollectionPagerAdapter? = null
	private lateinit var viewPager: ViewPager
	private var container: ViewGroup? = null
	private var thumbnailWidth: Int = 0
	private var thumbnailHeight: Int = 0
	// Pager position to jump to once a list page (task 0) has loaded; read from the media_item_id
	// extra.
	private var initialItemId: Int = 0
	// Both links are kept so a submit result can reload the same content; the pagination link wins
	// when both are set.
	private var itemLink: String? = null
	private var paginationLink: String? = null
	private var paused: Boolean = false

	// The thumbnail fetcher is sized 1:1.25 in onCreate; the backdrop fetcher starts at 0×0 and
	// gets its width from the pager's onMeasure.
	internal lateinit var mImageFetcher: ImageFetcher
	internal lateinit var mBackdropImageFetcher: ImageFetcher

	override fun onMediaControlsClick(v: View, mediaItem: Media)
	{
		// Play and trailer actions use the page currently shown, not the mediaItem argument; only
		// the buy branch uses the argument.
		val media = if (mediaAdapter != null) mediaAdapter!!.getItemMedia(viewPager.currentItem) else null
		val vodMedia = media as VodMedia?
		if (vodMedia != null)
		{
			if (v.getId() == R.id.button_watch)
			{
				getPlaybackStarter().createPlaybackIntent(vodMedia, R.id.async_task_create_playback_session)
			}
			else if (v.getId() == R.id.button_watch_trailer)
			{
				getPlaybackStarter().createTrailerPlaybackIntent(vodMedia, R.id.async_task_create_trailer_playback_session)
			}
			else if (v.getId() == R.id.button_buy)
			{
				if (mediaItem is VodMedia)
				{
					// ID 2 has no case in onAsyncHALContentTaskDone; this task's own onPostExecute
					// opens the PIN dialog.
					val task = PurchaseFormHalContentTask(this, mediaItem, getContext(), 2)
					// Without a purchase form link the task is started with a null href.
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, if (mediaItem.getPurchaseFormLink() != null) mediaItem.getPurchaseFormLink()!!.getHref() else null)
				}
				else
				{
					Log.w(TAG, "Invalid object type: " + mediaItem.javaClass)
				}
			}
		}
	}

	// Loads the purchase form and shows the PIN dialog once it has arrived
	private class PurchaseFormHalContentTask(private val activity: MovieDetailActivity,
	                                         private val media: VodMedia,
	                                         context: Context, callback: Int) : AsyncHALContentTask(context, callback)
	{
		override fun onPostExecute(result: Void?)
		{
			// The form is built, the base completion run and the PIN dialog opened only when a
			// representation arrived; otherwise nothing follows.
			val representation = getTaskRR()
			if (representation != null)
			{
				val voucherForm = PurchaseIntentForm(representation)
				super.onPostExecute(result)
				activity.showNumberDialog(media, voucherForm)
			}
		}
	}

	// Starts a list load (ID 0) from the pagination link or, failing that, a single-item load (ID
	// 1); with both links null nothing is loaded.
	private fun loadContent(itemLink: String?, paginationLink: String?)
	{
		var task: AsyncHALContentTask? = null
		if (paginationLink != null)
		{
			task = AsyncHALContentTask(this, 0)
			task!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paginationLink)
		}
		else if (itemLink != null)
		{
			task = AsyncHALContentTask(this, 1)
			task!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, itemLink)
		}
	}

	override fun initData()
	{

	}

	// Returns false without touching the UI when there is no representation or the activity is
	// finishing or destroyed, so results arriving after close are ignored. Otherwise it returns
	// true after the matching case, and also for IDs with no case.
	override fun onAsyncHALContentTaskDone(taskID: Int, result: ReadableRepresentationAdapter?, resultingRR: ReadableRepresentation?): Boolean
	{
		super.onAsyncHALContentTaskDone(taskID, result, resultingRR)
		if (resultingRR != null && !isFinishing && !isDestroyed)
		{
			when (taskID)
			{
				0 ->
				{
					val adapter = mediaAdapter
					// A query with a group term lists buckets, so the bucket relation is read;
					// otherwise the item relation is read.
					val q = MediaQueryFilter(resultingRR)
					if (adapter != null)
					{
						if (q.hasTerm("group"))
						{
							val items = resultingRR.getResourcesByRel(getString(R.string.xrtv_media_bucket))
							adapter.setMediaItems(items)
						}
						else
						{
							val items = resultingRR.getResourcesByRel(getString(R.string.xrtv_media_item))
							adapter.setMediaItems(items)
						}
					}
					mediaAdapter?.notifyDataSetChanged()
					// Restores the position from the extras, e.g. media_item_id 3 shows the fourth
					// page.
					viewPager.currentItem = initialItemId
				}
				1 ->
				{
					val adapter = mediaAdapter
					if (adapter != null)
					{
						// Places the loaded object at the adapter's current count, that is after
						// any pages already present (position 0 when empty).
						adapter.setInitialObject(HalObjectInstantiator.getObjectFromReadableRepresentation(resultingRR) as Media, adapter.count)
						adapter.notifyDataSetChanged()
					}
				}
				// Shared handling for the PIN submit (4) and the voucher submit.
				4, R.id.async_task_purchase_form_submit ->
				{
					val responseCode = getTaskObjectForId(taskID)?.getLastResponseCode()
					// 201 means the purchase went through, so the dialog stored by
					// sendPurchaseForm is dismissed. A 400 goes to the last branch and shows the
					// server's message. Any other code, or none, shows a fallback chosen by task:
					// e.g. a 403 after a PIN submit shows the wrong-PIN text unless the body
					// carries a message.
					if (responseCode != null && responseCode == 201)
					{
						if (mPurchaseDialog != null)
						{
							mPurchaseDialog!!.dismiss()
						}
					}
					else if (responseCode == null || responseCode != 400)
					{
						// The default text is replaced per task, then by the body's message when
						// reading it succeeds; a RepresentationException keeps the fallback.
						var errorText = getString(R.string.login_invalid_username_or_password)
						if (4 == taskID)
						{
							errorText = getString(R.string.error_wrong_pin_code)
						}
						else if (R.id.async_task_purchase_form_submit == taskID)
						{
							errorText = getString(R.string.error_invalid_voucher_code)
						}
						try
						{
							resultingRR.getValue("logref") as? String
							errorText = resultingRR.getValue("message") as String
						}
						catch (e: RepresentationException)
						{
							Log.w(TAG, "Representation exception: ${e.message}")
						}

						Toast.makeText(this, errorText, Toast.LENGTH_LONG).show()
					}
					else
					{
						try
						{
							val logref = resultingRR.getValue("logref") as? String
							val message = resultingRR.getValue("message") as String
							Toast.makeText(this, message, Toast.LENGTH_LONG).show()
						}
						catch (e: RepresentationException)
						{
							Log.w(TAG, "Representation exception: " + e.message)
						}

					}
					// Reloads the same content after every submit result, success or error, with
					// the same link priority as onCreate.
					loadContent(itemLink, paginationLink)
				}
			}
		}
		else
		{
			return false
		}
		return true
	}

	// Stores the dialog after starting the post. Both run on the UI thread, so the store happens
	// before the task's completion callback can look for it. The dialog lives in the companion and
	// is shared by all instances.
	fun sendPurchaseForm(dialog: DialogInterface, form: PurchaseIntentForm, callback: Int)
	{
		val task = PostFormAsyncHalContentTask(this, callback)
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, form)
		mPurchaseDialog = dialog
	}

	// Rents with a voucher code instead of a PIN; the price shown is that of the first product,
	// matching setSelectedProduct(0).
	private fun showVoucherDialog(media: VodMedia, form: PurchaseIntentForm)
	{
		val builder = AlertDialog.Builder(this, R.style.AuraAlertDialog)
		builder.setTitle(StringService.getText(this, R.string.title_voucher_dialog))
		builder.setMessage(StringService.getText(this, R.string.title_sub_voucher_dialog) + "\n" + media.getProducts().get(0).getFormattedPrice())
		val input = AppCompatEditText(ContextThemeWrapper(this, R.style.AuraAlertDialog))
		input.setInputType(InputType.TYPE_CLASS_TEXT)
		input.setHint(getString(R.string.title_voucher_dialog))
		builder.setView(input)
		// The positive listener is left null here and set after show, so a click with empty input
		// keeps the dialog open instead of auto-dismissing it.
		builder.setPositiveButton(StringService.getText(this, R.string.general_rent_vod), null)
		builder.setNegativeButton(StringService.getText(this, R.string.general_cancel), DialogInterface.OnClickListener { dialog, which -> dialog.cancel() })
		val dialog = builder.show()
		// Gives the custom view container horizontal padding; this is skipped when the container
		// is not found.
		val found = dialog.findViewById<View>(android.R.id.custom)
		val content = if (found is View)
		{
			found
		}
		else
		{
			null
		}
		if (content != null)
		{
			content.setPadding(resources.getDimensionPixelSize(R.dimen.alert_dialog_text_padding), 0, resources.getDimensionPixelSize(R.dimen.alert_dialog_text_padding), 0)
		}
		(dialog.getButton(-1) as View).setOnClickListener(
		View.OnClickListener {
			// Empty input shows a centred toast and leaves the dialog open. Non-empty input sets
			// the code, selects product 0 and posts with the voucher submit ID.
			val codeText = input.getText().toString()
			if (!Strings.isNullOrEmpty(codeText))
			{
				form.setVoucherCode(codeText)
				form.setSelectedProduct(0)
				sendPurchaseForm(dialog, form, R.id.async_task_purchase_form_submit)
			}
			else
			{
				val dialogToast = Toast.makeText(this@MovieDetailActivity, StringService.getText(this@MovieDetailActivity, R.string.error_invalid_voucher_code), Toast.LENGTH_SHORT)
				dialogToast.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL, 0, 0)
				dialogToast.show()
			}
		})
	}

	// Called by the purchase form task; asks for a numeric, masked PIN and posts it with task ID
	// 4.
	fun showNumberDialog(media: VodMedia, form: PurchaseIntentForm)
	{
		val builder = AlertDialog.Builder(this, R.style.AuraAlertDialog)
		builder.setTitle(StringService.getText(this, R.string.title_pin_dialog))
		builder.setMessage(StringService.getText(this, R.string.title_sub_purchase_dialog) + "\n" + media.getProducts().get(0).getFormattedPrice())
		val input = AppCompatEditText(ContextThemeWrapper(this, R.style.AuraAlertDialogInput))
		input.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
		input.setHint(getString(R.string.title_pin_dialog))
		builder.setView(input)
		builder.setPositiveButton(StringService.getText(this, R.string.general_rent_vod), null)
		builder.setNegativeButton(StringService.getText(this, R.string.general_cancel), DialogInterface.OnClickListener { dialog, which -> dialog.cancel() })
		// The voucher option appears only when the form offers one. It cancels this dialog and
		// opens the voucher dialog with the same form.
		if (form.hasVoucher())
		{
			builder.setNeutralButton(StringService.getText(this, R.string.general_use_voucher), { dialog, which ->
				dialog.cancel()
				showVoucherDialog(media, form)
			})
		}
		val dialog = builder.show()
		val found = dialog.findViewById<View>(R.id.custom)
		val content = if (found is View)
		{
			found
		}
		else
		{
			null
		}
		if (content != null)
		{
			content.setPadding(getResources().getDimensionPixelSize(R.dimen.alert_dialog_text_padding), 0, getResources().getDimensionPixelSize(R.dimen.alert_dialog_text_padding), 0)
		}
		(dialog.getButton(-1) as View).setOnClickListener(
		View.OnClickListener {
			// Same pattern as the voucher dialog: empty input shows a toast and keeps the dialog
			// open.
			val pinCodeText = input.getText().toString()
			if (!Strings.isNullOrEmpty(pinCodeText))
			{
				form.setLockCode(pinCodeText)
				form.setSelectedProduct(0)
				sendPurchaseForm(dialog, form, 4)
			}
			else
			{
				val dialogToast = Toast.makeText(this@MovieDetailActivity, StringService.getText(getContext(), R.string.error_wrong_pin_code), Toast.LENGTH_SHORT)
				dialogToast.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL, 0, 0)
				dialogToast.show()
			}
		})
	}

	public override fun onConfigurationChanged(newConfig: Configuration)
	{
		// The diff is taken against the stored configuration before super runs. Only an
		// orientation change updates it and redraws the pages; e.g. a font-scale change alone does
		// nothing here.
		val diff = newConfig.diff(lastConfiguration)
		super.onConfigurationChanged(newConfig)
		if (diff and ActivityInfo.CONFIG_ORIENTATION != 0)
		{
			lastConfiguration = Configuration(newConfig)
			if (mediaAdapter != null)
			{
				mediaAdapter!!.notifyDataSetChanged()
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?)
	{
		// Set before super.onCreate: when the resource says the detail is not a full activity,
		// touching outside closes it.
		if (!getResources().getBoolean(R.bool.detail_dialog_as_full_activity))
		{
			setFinishOnTouchOutside(true)
		}
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_media_detail)
		lastConfiguration = Configuration(getResources().getConfiguration())
		container = findViewById<View>(R.id.container_frame) as ViewGroup
		thumbnailWidth = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_width)
		// Thumbnails keep a 4:5 ratio, e.g. a width of 160 px gives a height of 200 px.
		thumbnailHeight = (1.25f * thumbnailWidth).toInt()
		mImageFetcher = ImageFetcherHelper.getImageFetcher(this, thumbnailWidth, thumbnailHeight)
		mBackdropImageFetcher = ImageFetcherHelper.getImageFetcher(this, 0, 0)
		mediaAdapter = MediaCollectionPagerAdapter(getSupportFragmentManager(), this, null, mImageFetcher, mBackdropImageFetcher)
		// Pager that sizes itself to its tallest page
		viewPager = object : ViewPager(this@MovieDetailActivity)
		{
			override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int)
			{
				// Measures each attached page with unconstrained height and takes the largest
				// height and width. E.g. pages of 300 and 420 px make the pager exactly 420 px
				// tall. Pages not attached are not counted.
				val count = getChildCount()
				var maxHeight = 0
				var maxWidth = 0
				for (i in 0 until count)
				{
					val view = getChildAt(i)
					view.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
					val h = view.getMeasuredHeight()
					if (h > maxHeight)
					{
						maxHeight = h
					}
					val w = view.getMeasuredWidth()
					if (w > maxWidth)
					{
						maxWidth = w
					}
				}
				// Backdrop images are fetched for the widest page, with height 0.
				mBackdropImageFetcher.setImageSize(maxWidth, 0)
				super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.EXACTLY))
			}
		}
		viewPager.setId(R.id.pager)
		viewPager.setAdapter(mediaAdapter)
		viewPager.setCurrentItem(0)
		container?.addView(viewPager)
		val extras = getIntent().getExtras()
		if (extras != null)
		{
			// The keys match the ARG_ constants; without extras nothing is loaded.
			paginationLink = extras.getString("media_item_pagination_link")
			itemLink = extras.getString("media_item_link")
			initialItemId = extras.getInt("media_item_id")
			extras.getInt("media_item_total_count")
			loadContent(itemLink, paginationLink)
		}
		if (getSupportActionBar() != null)
		{
			getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
		}
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean
	{
		if (item.itemId == android.R.id.home)
		{
			// Up navigation finishes with RESULT_CANCELED.
			setResult(Activity.RESULT_CANCELED)
			finish()
			return true
		}
		return super.onOptionsItemSelected(item)
	}

	override fun onPause()
	{
		super.onPause()
		paused = true
	}

	override fun onResume()
	{
		super.onResume()
		if (paused)
		{
			paused = false
		}
	}

	override fun onStart()
	{
		super.onStart()
	}

	override fun onStop()
	{
		super.onStop()
	}

	companion object
	{
		val TAG: String = MovieDetailActivity::class.java.simpleName
		const val ARG_ITEM_ID: String = "media_item_id"
		const val ARG_ITEM_TOTAL_COUNT: String = "media_item_total_count"
		const val ARG_ITEM_LINK: String = "media_item_link"
		const val ARG_ITEM_PAGINATION_LINK: String = "media_item_pagination_link"
		// Companion-level, so one pending purchase dialog is shared by all instances; it is set by
		// sendPurchaseForm and dismissed on a 201 result.
		var mPurchaseDialog: DialogInterface? = null
	}

	// The configuration last acted on; set in onCreate and on orientation changes only.
	private var lastConfiguration: Configuration? = null

}
