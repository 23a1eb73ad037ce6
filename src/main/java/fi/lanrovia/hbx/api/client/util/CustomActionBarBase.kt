/*
 * Drives an app-compat action bar from a scroll view and a swipe-refresh layout. The bar fades
 * from transparent to the theme's action bar color as content scrolls, and pull-to-refresh is
 * allowed only at the top. setUpScrollFade and setUpSwipeRefresh must run first to find the views.
 * After a refresh, isRateLimited and a main-dispatcher coroutine keep the refresh gesture off for
 * seven seconds.
 */
package fi.lanrovia.hbx.api.client.util

import android.annotation.TargetApi
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks
import com.github.ksoichiro.android.observablescrollview.ScrollState
import com.github.ksoichiro.android.observablescrollview.ScrollUtils
import com.google.common.primitives.Floats
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.widgets.ComponentFragment
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Suppress("UNCHECKED_CAST")
open class CustomActionBarBase(activity: AppCompatActivity) : ObservableScrollViewCallbacks {
	var observableScrollView: ObservableScrollView? = null
	/**
	 * Set only by setUpScrollFade; resetActionbarBackground and setSolidActionbar return early
	 * while it is false.
	 */
	var scrollFadeEnabled: Boolean = false

	var activity: AppCompatActivity
	val actionBar: ActionBar?

	// Swipe refresh:
	var swipeRefreshLayout: SwipeRefreshLayout? = null
	var fragment: Fragment? = null
	/**
	 * True for seven seconds after refreshView refreshes; meanwhile onScrollChanged won't
	 * re-enable refreshing at the top.
	 */
	open var isRateLimited: Boolean = false
	val job: CompletableJob = Job()
	/**
	 * Main dispatcher so the delayed re-enable in refreshView touches views on the UI thread.
	 */
	val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + job)

	init {
		this.activity = activity
		this.actionBar = this.activity.supportActionBar
	}

	fun getActionBarColor(): Int {
		var color: Int

		// API 23 and up resolves the color against the activity theme; older levels use the
		// deprecated overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			color = this.activity.resources.getColor(R.color.actionbar_background, this.activity.theme)
		} else {
			@Suppress("DEPRECATION")
			color = this.activity.resources.getColor(R.color.actionbar_background)
		}

		return color
	}

   open fun onResume() {

   }

   open fun onPause() {

   }
	override fun onScrollChanged(scrollY: Int, firstScroll: Boolean, dragging: Boolean) {
		// Disable swipeRefreshLayout if user is scrolling
		if (scrollY <= 0) {
			if (!this.isRateLimited) {
				this.swipeRefreshLayout?.isEnabled = true
				this.swipeRefreshLayout?.isRefreshing = false
			}
		} else if (scrollY > 0){
			this.swipeRefreshLayout?.isEnabled = false
		}

		val color = getActionBarColor()
		// Alpha grows by 0.01 per scrolled pixel and is capped at 1: scrollY 40 gives 0.4, and
		// anything from 100 up is fully opaque.
		val alphaCalc = (scrollY * 0.01)
		val minAlpha = Floats.min(1f, `alphaCalc`.toFloat()) // Min from opaque and scroll
		this.actionBar?.setBackgroundDrawable(ColorDrawable(ScrollUtils.getColorWithAlpha(minAlpha, color)))
	}

	override fun onDownMotionEvent() {}

	override fun onUpOrCancelMotionEvent(scrollState: ScrollState?) {}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	open fun setupActionBar() {
      this.actionBar?.elevation = 0f
	}

	fun refreshView(frag: Fragment) {
		// No-op until setUpSwipeRefresh has found a layout.
		val swipeRefreshLayout = this.swipeRefreshLayout ?: return

		this.fragment = frag

		// Don't disallow scrolling:
		if (!swipeRefreshLayout.isRefreshing) {
			// When no refresh is in progress, the layout is only switched off and components are
			// not refreshed.
			swipeRefreshLayout.isEnabled = false
			swipeRefreshLayout.clearAnimation()
			return
		}

		// Refresh components:
		if (this.fragment is ComponentFragment) {
			(this.fragment as ComponentFragment).refreshComponents()
		}

		swipeRefreshLayout.isRefreshing = false
		swipeRefreshLayout.isEnabled = false

		this.isRateLimited = true // ...prevent spamming

		// After 7000 ms refreshing is re-enabled only if the scroll view is at the top or missing,
		// then the rate limit is lifted.
		this.scope.launch {
			delay(7000)
			swipeRefreshLayout.isEnabled = (observableScrollView?.scrollY ?: 0) <= 0
			this@CustomActionBarBase.isRateLimited = false
		}
	}

	fun resetActionbarBackground() {
		if (!this.scrollFadeEnabled) {
			return
		}

		val color = getActionBarColor()
		// Recomputes the same scroll-based alpha from the current position, so it restores the
		// fade after setSolidActionbar.
		val alphaCalc = ((observableScrollView?.scrollY ?: 0) * 0.01)
		val minAlpha = Floats.min(1f, `alphaCalc`.toFloat()) // Min from opaque and scroll
		this.actionBar?.setBackgroundDrawable(ColorDrawable(ScrollUtils.getColorWithAlpha(`minAlpha`, color)))
	}

	fun setSolidActionbar() {
		if (!this.scrollFadeEnabled) {
			return
		}

		val color = getActionBarColor()
		this.actionBar?.setBackgroundDrawable(ColorDrawable(color))
	}

	/**
	 * Does nothing unless the uses_fadein_actionbar resource is true; the id must resolve to an
	 * ObservableScrollView under view, since the hard cast throws otherwise.
	 */
	fun setUpScrollFade(view: View, observableId: Int) {
		// Are we using custom behavior:
		if (!activity.resources.getBoolean(R.bool.uses_fadein_actionbar)) {
			return
		}

		// Set defaults to no color / alpha:
		this.actionBar?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))

		// Find scroll view from id and activate it:
		observableScrollView = view.findViewById<View>(observableId) as ObservableScrollView
		scrollFadeEnabled = true
		observableScrollView?.setScrollViewCallbacks(this)
	}

	/**
	 * Activate swipe refresh:
	 */
	fun setUpSwipeRefresh(view: View, swipeId: Int) {
		// as? leaves the field null when the id is missing or names another view type, which makes
		// refreshView a no-op.
		this.swipeRefreshLayout = view.findViewById<View>(swipeId) as? SwipeRefreshLayout
	}

	interface CustomActionbar {
		fun setupActionBar()
		fun setUpScrollFade()
	}

	companion object {
		private val TAG: String = CustomActionBarBase::class.java.simpleName
	}
}
