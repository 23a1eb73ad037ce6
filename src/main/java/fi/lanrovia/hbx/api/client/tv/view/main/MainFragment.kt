/*
 * Builds the TV home screen as a Leanback browse page whose rows come from a chain of HAL
 * requests. initData starts loader 0 on the service root, whose links lead to loader 1 (media
 * root), then loader 3 (an explicit-provider query), and finally loader 2 (the menu). Each menu
 * item becomes a row backed by a child adapter fragment, followed by a purchased row when VOD rows
 * exist and then a settings row. Every row fragment reports back through onLoad, and pendingLoads
 * counts the reports still outstanding. The entrance transition starts when that count reaches
 * zero or when MainHandler's startup timeout fires, whichever comes first; the same handler also
 * delays background image updates after the selection changes.
 */
package fi.lanrovia.hbx.api.client.tv.view.main

import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.leanback.app.BackgroundManager
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.SparseArrayObjectAdapter
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector
import fi.lanrovia.hbx.api.client.tv.model.FilterContext
import fi.lanrovia.hbx.api.client.tv.model.TVLink
import fi.lanrovia.hbx.api.client.tv.presenter.RecommendedVodMediaPresenter
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.filter.Logic
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.RatingTerm
import fi.lanrovia.hbx.api.hal.datastructures.MediaProvider
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.loader.HalLoader
import fi.lanrovia.hbx.api.hal.loader.HalRequest
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.transform.GenericConstructorTransform
import fi.lanrovia.hbx.api.hal.transform.GenericListTransform
import fi.lanrovia.hbx.api.hal.transform.GenericTransformFactory
import fi.lanrovia.hbx.api.hal.transform.HalResourceTransformFactory
import fi.lanrovia.hbx.api.hal.transform.Transform
import fi.lanrovia.hbx.api.hal.ui.tv.TVDataAccessActivity
import fi.lanrovia.hbx.api.provider.HbxMenuItem
import java.lang.ref.WeakReference

/*
 * The MainFragment class is the TV application's main fragment
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class MainFragment : BrowseSupportFragment(), LoaderManager.LoaderCallbacks<HalResponse>, AbstractAdapterFragment.OnLoadListener {
    /**
     * Obtained in onActivityCreated and released in onStop; null until the activity has been
     * created.
     */
    private var backgroundManager: BackgroundManager? = null
    /**
     * Filled in onActivityCreated; updateBackground reads its pixel width and height for both the
     * image request and the Glide target size.
     */
    private var displayMetrics: DisplayMetrics? = null
    /**
     * Incremented by addRow for each row fragment and decremented by onLoad, so zero means every
     * row added so far has reported.
     */
    private var pendingLoads = 0
    /**
     * Guards startEntrance, which can be reached both from onLoad and from the delayed startup
     * message 1.
     */
    private var entranceCompleted = false
    /**
     * Maps each row's adapter to its fragment's click selector; ItemClickListener finds a click's
     * listener through the clicked row's adapter.
     */
    private var adapterClickListeners: MutableMap<ObjectAdapter, ClickListenerSelector>? = null
    /**
     * Written by the loader 3 result and read while the loader 2 result builds the settings row.
     */
    private var hasExplicitProviders = false
    /**
     * Sparse adapter keyed by row index, so a row's position comes from its place in the menu list
     * and skipped menu items leave gaps instead of shifting later rows.
     */
    private var rowsAdapter: SparseArrayObjectAdapter? = null
    /**
     * Read from resources in onCreate and passed to every row fragment as "rowItems".
     */
    private var rowItemCount = 0
    /**
     * MainHandler instance: message 0 refreshes the background, message 1 is the startup timeout.
     */
    private var handler: Handler? = null
    /**
     * Last item reported by ItemSelectedListener or preselected by startEntrance; the background
     * callback compares against it to drop images of items no longer selected.
     */
    private var selectedItem: Any? = null
    /**
     * Taken from the media root response; addRow dereferences it with !!, so rows can only be
     * built once it is set.
     */
    private var queryFormLink: Link? = null
    /**
     * Menu links from the service root; loader 2 prefers menuNodeLink and falls back to menusLink.
     */
    private var menuNodeLink: Link? = null
    private var menusLink: Link? = null
    /**
     * Its presence in the root response is what starts loader 1.
     */
    private var mediaLink: Link? = null
    /**
     * Used only on logout, to unassign the device as well as sign out.
     */
    private var deviceLink: Link? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The entrance transition is prepared only on a fresh creation; after a state restore it
        // is not prepared.
        if (savedInstanceState == null) {
            prepareEntranceTransition()
        }

        // Prepare the background manager
        backgroundManager = BackgroundManager.getInstance(activity).apply {
            setThemeDrawableResourceId(R.drawable.tv_default_background)
            attach(requireActivity().window)
        }

        // Determine size of background image
        displayMetrics = DisplayMetrics().also {
            requireActivity().windowManager.defaultDisplay.getMetrics(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The handler holds the fragment only through a weak reference, so queued delayed messages
        // do not keep it strongly reachable.
        handler = MainHandler(WeakReference(this))
        adapterClickListeners = HashMap<ObjectAdapter, ClickListenerSelector>()
        // Reset here because the explicit-provider flag is only set again once loader 3 delivers.
        hasExplicitProviders = false

        // Get amount of category row items from resources
        resources.getInteger(R.integer.tv_category_row_items).let {
            rowItemCount = it
        }

        // Prepare interface
        brandColor = ContextCompat.getColor(requireActivity(), R.color.tv_browse_header)
        searchAffordanceColor = ContextCompat.getColor(requireActivity(), R.color.tv_search_icon)
        badgeDrawable = ContextCompat.getDrawable(requireActivity(), R.drawable.tv_badge)
        title = StringService.getText(activity, R.string.app_name)

        // Set adapter for the main view. It is a row view based compact UI, similar to a newspaper's page.
        rowsAdapter = SparseArrayObjectAdapter(ListRowPresenter()).also {
            adapter = it
        }

        // Set click listener for UI items
        onItemViewClickedListener = ItemClickListener()

        // Set listener to detect when selection changes.
        onItemViewSelectedListener = ItemSelectedListener()
        // Starting from zero, the count tracks only the rows added by the next menu load.
        pendingLoads = 0
        entranceCompleted = false
    }

    /**
     * Maps the loader ids used by the chain: 0 service root, 1 media root, 2 menu, 3
     * explicit-provider query; any other id throws.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<HalResponse> {
        val loader: HalLoader
        when (id) {
            // The no-op transform leaves the body as the raw representation, which onLoadFinished
            // casts to ReadableRepresentation.
            0 -> {
                loader = HalRequest.builder()
                        .method(HalRequest.Method.GET)
                        .path(HttpClientHelper.getServiceUrl(requireActivity()))
                        .transform(Transform.TRANSFORM_NOOP)
                        .build()
                        .toLoader(activity)
                return loader
            }
            // Only started after the root response supplied mediaLink, which is why the !! holds
            // on that path.
            1 -> {
                loader = HalRequest.builder()
                        .method(HalRequest.Method.GET)
                        .path(mediaLink!!.href)
                        .transform(Transform.TRANSFORM_NOOP)
                        .build()
                        .toLoader(activity)
                return loader
            }
            // With menuNodeLink the list is read from the embedded xrtv_menu_node entries, each
            // built through the HbxMenuItem constructor; otherwise the generic factory supplies
            // the list transform.
            2 -> {
                loader = HalRequest.builder()
                        .method(HalRequest.Method.GET)
                        .path((menuNodeLink ?: menusLink)!!.href)
                        .transform(if (menuNodeLink != null) GenericListTransform(
                                getString(R.string.xrtv_menu_node), GenericConstructorTransform(HbxMenuItem::class.java)) else
                            GenericTransformFactory(requireActivity()).getListTransformForClass(HbxMenuItem::class.java)
                        )
                        .build()
                        .toLoader(activity)
                return loader
            }
            // Posts a media query for content providers: page 1, at most 10 results, full view,
            // with the explicit rating term required; the body is transformed into a MediaProvider
            // list.
            3 -> {
                loader = HalRequest.builder()
                        .method(HalRequest.Method.POST)
                        .path(queryFormLink!!.href)
                        .body(MediaQueryFilter()
                                .addProfile(MediaProfileTerm.CONTENT_PROVIDER)
                                .setPage(1)
                                .setLimit(10)
                                .setView(MediaQueryFilter.MediaView.FULL)
                                .addTerm(RatingTerm.EXPLICIT, Logic.MUST))
                        .transform(HalResourceTransformFactory(requireActivity()).getListTransformForClass(MediaProvider::class.java))
                        .build()
                        .toLoader(activity)
                return loader
            }
            else -> throw IllegalStateException("Loader id is not handled")
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onLoadFinished(loader: Loader<HalResponse>, data: HalResponse?) {
        // A null result ends the chain here, so no later loader is started.
        if (data == null) {
            return
        }
        when (loader.id) {
            0 -> {
                // A root without a body stops the chain; no links are read and no rows are built.
                if (!data.body.isPresent) {
                    return
                }
                val serviceRepresentation: ReadableRepresentation = data.body.get() as ReadableRepresentation
                // Any of these rels may be missing, leaving the field null.
                deviceLink = serviceRepresentation.getLinkByRel(getString(R.string.xrtv_device))
                mediaLink = serviceRepresentation.getLinkByRel(getString(R.string.xrtv_media))
                menuNodeLink = serviceRepresentation.getLinkByRel(getString(R.string.xrtv_menu))
                menusLink = serviceRepresentation.getLinkByRel(getString(R.string.xrtv_menus))
                // Only the media link moves the chain forward; the menu links are used later by
                // loader 2.
                if (mediaLink != null)
                    LoaderManager.getInstance(this).initLoader(1, null, this)
            }
            1 -> {
                if (!data.body.isPresent) {
                    return
                }
                val mediaRepresentation: ReadableRepresentation = data.body.get() as ReadableRepresentation
                queryFormLink = mediaRepresentation.getLinkByRel(requireActivity().getString(R.string.xrtv_query_form))
                // Without a query form the explicit-provider query and the menu load are never
                // started.
                if (queryFormLink != null) {
                    LoaderManager.getInstance(this).initLoader(3, null, this)
                }
            }
            2 -> {
                // A 404 or an empty body yields an empty menu, but the search listener and
                // settings row are still built below.
                val hbxMenuItemList: List<HbxMenuItem> = if (data.responseCode != 404 && data.body.isPresent) {
                    val menuBody = data.body.get()
                    if (menuBody is List<*>) {
                        // When every element is already an HbxMenuItem the list is cast as is;
                        // otherwise non-matching elements are dropped.
                        if (menuBody.all { it is HbxMenuItem }) menuBody as List<HbxMenuItem> else menuBody.filterIsInstance<HbxMenuItem>()
                    } else emptyList()
                } else ArrayList(0)
                // Rows from an earlier menu result are removed before the new set is added.
                rowsAdapter!!.clear()
                // The index advances for every menu item before its type is checked, so an item
                // with a null or unhandled type still takes a slot; a menu of TV, untyped item and
                // MOVIES puts rows at 0 and 2.
                var index = -1
                var vodRequired = false
                for (hbxMenuItem in hbxMenuItemList) {
                    index++
                    when (hbxMenuItem.type ?: continue) {
                        HbxMenuItem.MainMenuType.MENU_CATCHUP -> {
                            addChannelRow(index, hbxMenuItem.getName(requireActivity()), FilterContext.ChannelType.CATCHUP)
                        }
                        HbxMenuItem.MainMenuType.MENU_RECORDINGS -> {
                            val recordingTitle: String = hbxMenuItem.getName(requireActivity())
                            val tvLinks = ArrayList<TVLink>()
                            val recordingContext: FilterContext = FilterContext.builder()
                                    .type(FilterContext.Profile.RECORDING)
                                    .title(recordingTitle)
                                    .favoritesOnly(true)
                                    .build()
                            tvLinks.add(TVLink.builder()
                                    .type(TVLink.Type.RECORDING_GRID)
                                    .title(recordingTitle)
                                    .subtitle(StringService.getText(activity, R.string.menu_sub_recordings))
                                    .image(R.drawable.tv_recordings)
                                    .filterContext(recordingContext)
                                    .build())
                            val recordingBundle = Bundle()
                            recordingBundle.putSerializable("filterContext", recordingContext)
                            recordingBundle.putParcelableArrayList("links", tvLinks)
                            addRow(index, recordingTitle, RecordingAdapterFragment(), recordingBundle)
                        }
                        HbxMenuItem.MainMenuType.MENU_PROGRAMS -> {
                            val programTitle: String = hbxMenuItem.getName(requireActivity())
                            val settingsBundle: Bundle? = hbxMenuItem.settingsBundle
                            val tvLinks = ArrayList<TVLink>()
                            val programContextBuilder: FilterContext.Builder = FilterContext.builder()
                            // The program filter carries the menu item's settings bundle; its
                            // links list is passed empty.
                            programContextBuilder.type(FilterContext.Profile.PROGRAM).title(programTitle).settingsBundle(settingsBundle)
                            val programBundle: Bundle = Bundle()
                            val programFragment: ProgramAdapterFragment = ProgramAdapterFragment()
                            programBundle.putSerializable("filterContext", programContextBuilder.build())
                            programBundle.putParcelableArrayList("links", tvLinks)
                            addRow(index, programTitle, programFragment, programBundle)
                        }
                        HbxMenuItem.MainMenuType.MENU_TV -> {
                            addRow(index, hbxMenuItem.getName(requireActivity()), ChannelAdapterFragment(), null)
                        }
                        // Movies and series both build VOD rows and flag that a purchased row and
                        // a movie search type are needed.
                        HbxMenuItem.MainMenuType.MENU_MOVIES, HbxMenuItem.MainMenuType.MENU_SERIES -> {
                            vodRequired = true
                            addVodRow(index, hbxMenuItem.getName(requireActivity()), hbxMenuItem.settingsBundle, false)
                        }
                        HbxMenuItem.MainMenuType.MENU_RETV -> {
                            addChannelRow(index, hbxMenuItem.getName(requireActivity()), FilterContext.ChannelType.RETV)
                        }
                        else -> {
                        }
                    }
                }
                // After the loop the index equals the menu size; with three items the purchased
                // row goes to 3 and settings to 4, or settings to 3 when no VOD row exists.
                index++

                if (vodRequired) {
                    addVodRow(index, getString(R.string.general_purchased), null, true)
                    index++
                }

                // Filter contexts offered to search: movies only when a VOD row exists, recordings
                // and programs always.
                val fixTypes: MutableList<FilterContext> = ArrayList()

                if (vodRequired) {
                    fixTypes.add(FilterContext.builder()
                            .title(StringService.getText(activity, R.string.general_movies))
                            .type(FilterContext.Profile.VOD)
                            .build())
                }

                fixTypes.add(FilterContext.builder()
                        .title(StringService.getText(activity, R.string.general_recordings))
                        .type(FilterContext.Profile.RECORDING)
                        .build())

                fixTypes.add(FilterContext.builder()
                        .title(StringService.getText(activity, R.string.general_programs))
                        .type(FilterContext.Profile.PROGRAM)
                        .build())

                setOnSearchClickedListener(SearchClickListener(this, fixTypes))

                // Set settings
                val settingsTitle = getString(R.string.menu_settings)
                val settingsBundle = Bundle()
                val tvLinks = ArrayList<TVLink>()

                tvLinks.add(TVLink.builder()
                        .type(TVLink.Type.LOGOUT)
                        .title(StringService.getText(activity, R.string.login_logout))
                        .subtitle(StringService.getText(activity, R.string.login_sub_logout))
                        .image(R.drawable.tv_logout)
                        .build())

                tvLinks.add(TVLink.builder()
                        .type(TVLink.Type.SYSTEM_INFO)
                        .title(StringService.getText(activity, R.string.general_about))
                        .subtitle(StringService.getText(activity, R.string.general_sub_about))
                        .image(R.drawable.tv_info)
                        .build())

                // The explicit-provider entry needs both providers found by loader 3 and the
                // enable_vod_search resource flag.
                if (hasExplicitProviders && resources.getBoolean(R.bool.enable_vod_search)) {
                    tvLinks.add(TVLink.builder()
                            .type(TVLink.Type.EXPLICIT_PROVIDERS)
                            .title(StringService.getText(activity, R.string.general_explicit_provider))
                            .subtitle(StringService.getText(activity, R.string.general_explicit_provider_sub))
                            .image(R.drawable.tv_explicit)
                            .build())
                }

                settingsBundle.putParcelableArrayList("links", tvLinks)
                // The settings row always comes last, after any purchased row.
                addRow(index, settingsTitle, LinkAdapterFragment(), settingsBundle)
            }
            3 -> {
                // An error or empty answer counts as no explicit providers; the menu still loads.
                val explicitBody = data.body.orNull()
                val explicitProviders: List<MediaProvider> = if (explicitBody is List<*>) {
                    if (explicitBody.all { it is MediaProvider }) explicitBody as List<MediaProvider> else explicitBody.filterIsInstance<MediaProvider>()
                } else emptyList()
                hasExplicitProviders = explicitProviders.isNotEmpty()
                // The menu loader starts only after the provider query, so hasExplicitProviders is
                // set before the settings row reads it. Loader 2 is only started here, so
                // queryFormLink is non-null whenever rows are built, which addRow depends on. It
                // needs a menu link: a root without one builds no rows.
                if (menuNodeLink != null || menusLink != null)
                    LoaderManager.getInstance(this).initLoader(2, null, this)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
        // Drops pending background updates and the startup timeout so neither runs after the
        // fragment is stopped.
        handler?.let {
            it.removeMessages(0)
            it.removeMessages(1)
        }
        backgroundManager?.release()
    }

    override fun onLoaderReset(loader: Loader<HalResponse>) {
    }

    private fun startEntrance() {
        // Cancels the startup timeout so the entrance is not started a second time.
        handler!!.removeMessages(1)
        entranceCompleted = true
        startEntranceTransition()

        // When nothing is selected yet, the first item of the first row by position is remembered;
        // this only stores it and schedules no background update.
        if (selectedItem == null && adapter.size() > 0) {
            val firstRowAdapter = (adapter.get(0) as ListRow).adapter
            if (firstRowAdapter.size() > 0) {
                selectedItem = firstRowAdapter[0]
            }
        }
    }

    /**
     * Called by each row fragment when its data has loaded.
     */
    override fun onLoad(fragment: AbstractAdapterFragment) {
        // Detaching the listener makes each fragment count once, so a repeated report cannot push
        // pendingLoads below the number of rows still loading.
        fragment.setOnLoadListener(null)
        pendingLoads--
        if (pendingLoads == 0) {
            Log.i(TAG, "All tasks completed")
            // If the startup timeout already started the entrance, later completions only log.
            if (!entranceCompleted) {
                startEntrance()
            }
        }
    }

    /**
     * Builds a VOD row whose filter context carries the menu settings and the purchased-only flag;
     * its single VOD_GRID link shares that context.
     */
    private fun addVodRow(index: Int, title: String, settings: Bundle?, purchased: Boolean) {
        val bundle = Bundle()
        val filterContext = FilterContext.builder()
                .title(title)
                .type(FilterContext.Profile.VOD)
                .settingsBundle(settings)
                .purchasedOnly(purchased)
                .build()
        bundle.putSerializable("filterContext", filterContext)
        val links = ArrayList<TVLink>()
        links.add(TVLink.builder()
                .type(TVLink.Type.VOD_GRID)
                .title(title)
                .subtitle(StringService.getText(activity, R.string.menu_sub_movies))
                .image(R.drawable.tv_vod)
                .filterContext(filterContext)
                .build())
        bundle.putParcelableArrayList("links", links)
        addRow(index, title, VodAdapterFragment(), bundle)
    }

    /**
     * Channel rows use the recording profile narrowed by channel type and show the catch-up
     * subtitle and image for both CATCHUP and RETV.
     */
    private fun addChannelRow(index: Int, title: String, channelType: FilterContext.ChannelType) {
        val links = ArrayList<TVLink>()
        val filterContext = FilterContext.builder()
                .type(FilterContext.Profile.RECORDING)
                .title(title)
                .channelType(channelType)
                .build()

        links.add(TVLink.builder()
                .type(TVLink.Type.PROGRAMS_GRID)
                .title(title)
                .subtitle(StringService.getText(activity, R.string.menu_sub_catchup))
                .image(R.drawable.tv_catchup)
                .filterContext(filterContext)
                .build())

        val bundle = Bundle()
        bundle.putSerializable("filterContext", filterContext)
        bundle.putParcelableArrayList("links", links)
        addRow(index, title, RecordingAdapterFragment(), bundle)
    }

    /**
     * Precondition: queryFormLink must be set, since its href is passed to every row as
     * "mediaQueryLink".
     */
    private fun addRow(index: Int, caption: String, fragment: AbstractAdapterFragment, args: Bundle?) {
        val rowBundle = Bundle()
        // Caller arguments are copied first, so the "rowItems" and "mediaQueryLink" values put
        // afterwards win on a key clash.
        if (args != null)
            rowBundle.putAll(args)
        rowBundle.putInt("rowItems", rowItemCount)
        rowBundle.putString("mediaQueryLink", queryFormLink!!.href)
        fragment.arguments = rowBundle
        // Listener and count are set before the fragment is added, so a report arriving during the
        // add is already counted.
        fragment.setOnLoadListener(this)
        pendingLoads++
        childFragmentManager.beginTransaction()
                .add(fragment, null)
                .commit()
        // Runs the add immediately instead of later, so the fragment is attached before its
        // adapter is read below.
        childFragmentManager.executePendingTransactions()
        val fragmentAdapter: ObjectAdapter = fragment.adapter
        // Registering the selector under the row's adapter is what lets ItemClickListener route
        // clicks from this row.
        adapterClickListeners!![fragmentAdapter] = fragment.clickListenerSelector
        // Setting an index that already holds a row replaces that row.
        rowsAdapter!![index] = ListRow(HeaderItem(caption), fragmentAdapter)
    }

    /*
     * Loads a blurred, screen sized background image for the given item, or clears the background without an image
     */
    private fun updateBackground(uri: Uri?, item: Any?) {
        // The screen size is both sent with the request and used as the Glide target size.
        val width: Int = displayMetrics!!.widthPixels
        val height: Int = displayMetrics!!.heightPixels
        val defaultBackground: Drawable? = ContextCompat.getDrawable(requireActivity(), R.drawable.tv_default_background)
        val blurEffect: Int = resources.getInteger(R.integer.tv_background_blur)

        // No image URI clears the bitmap instead of loading anything.
        if (uri == null)
            backgroundManager!!.setBitmap(null)
        else
            Glide.with(context)
                    .load(uri.buildUpon()
                            .appendQueryParameter("width", width.toString())
                            .appendQueryParameter("blur", blurEffect.toString())
                            .build())
                    .asBitmap()
                    .centerCrop()
                    .fallback(defaultBackground)
                    .error(defaultBackground)
                    .into(object : SimpleTarget<Bitmap>(width, height) {
                        override fun onResourceReady(bitmap: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                            // Ignore images of items that are no longer selected
                            if (selectedItem === item)
                                backgroundManager?.setBitmap(bitmap)
                        }
                    })
    }

    /*
     * The main loader for the fragment which retrieves the json from the url provided
     */
    fun initData() {
        // The startup timeout runs alongside the loader chain; whichever finishes first starts the
        // entrance. The handler must already exist, so onCreate has to run first.
        handler!!.sendEmptyMessageDelayed(1, STARTUP_DELAY)
        LoaderManager.getInstance(this).initLoader(0, null, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a confirmed logout result acts; the activity must be a TVDataAccessActivity.
        if (requestCode == REQUEST_LOGOUT && resultCode == Activity.RESULT_OK) {
            val activity = requireActivity() as TVDataAccessActivity
            // With a device link the device is unassigned as well as signed out; without one only
            // sign-out happens.
            if (deviceLink != null)
                activity.signOutAndUnassignDevice(deviceLink!!)
            else
                activity.signOut()
        }
    }

    /*
     * Passes item clicks to the click listener registered for the row's adapter
     */
    private inner class ItemClickListener : OnItemViewClickedListener {
        /**
         * Clicks in a row without a registered selector are ignored.
         */
        override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
            val listRow = row as ListRow
            val listener = adapterClickListeners!![listRow.adapter] as ClickListenerSelector?
            listener?.onItemClicked(itemViewHolder, item, rowViewHolder, row)
        }
    }

    /*
     * Remembers the currently selected item
     */
    private inner class ItemSelectedListener : OnItemViewSelectedListener {
        /**
         * Each selection cancels any pending background update and schedules a new one 300 ms
         * later, so fast scrolling loads only the item the user stays on.
         */
        override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
            selectedItem = item
            handler?.run { removeMessages(0); sendEmptyMessageDelayed(0, BACKGROUND_DELAY) }
        }
    }

    /**
     * Turns delayed messages into fragment calls; the fragment is reached through the weak
     * reference taken in onCreate.
     */
    internal class MainHandler(private val fragmentRef: WeakReference<MainFragment>): Handler() {
        override fun handleMessage(msg: Message) {
            val fragment = fragmentRef.get()
            when (msg.what) {
                0 -> {
                    val item: Any? = fragment!!.selectedItem
                    var uri: Uri? = null

                    // Only VodMedia items supply an image URI; any other item, or no item, clears
                    // the background.
                    if (item is VodMedia)
                        uri = RecommendedVodMediaPresenter.IMAGE_SELECTOR.apply(item)

                    fragment.updateBackground(uri, item)
                }
                // The startup timeout starts the entrance only if the row loads have not already
                // done so.
                1 -> if (!fragment!!.entranceCompleted) {
                    Log.i(TAG, String.format("All tasks not completed after initial delay of %d ms", STARTUP_DELAY))
                    fragment.startEntrance()
                }
            }
        }
    }

    companion object {
        private val TAG: String = MainFragment::class.java.simpleName
        /**
         * Request code the logout flow must use for onActivityResult to act on it.
         */
        const val REQUEST_LOGOUT = 0
        /**
         * Longest wait, in milliseconds, for row loads before the entrance starts anyway.
         */
        private const val STARTUP_DELAY = 3000L
        /**
         * Delay in milliseconds between a selection change and its background update.
         */
        private const val BACKGROUND_DELAY = 300L
    }
}
