/*
 * Creates ImageFetcher instances that show the shared placeholder image while loading, and clears
 * Glide's memory and disk caches.
 */
package fi.lanrovia.hbx.api.client.util

import android.app.Activity
import android.content.Context
import com.bumptech.glide.Glide
import com.google.android.displaybitmaps.util.ImageFetcher
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity

object ImageFetcherHelper {
    private val TAG = ImageFetcher::class.java.simpleName

    fun getImageFetcher(context: Activity, mImageWidth:Int, mImageHeight:Int):ImageFetcher {
        val mImageFetcher = ImageFetcher(context, mImageWidth, mImageHeight)
        mImageFetcher.setLoadingImage(fi.lanrovia.hbx.api.client.R.drawable.image_placeholder)

        // Hands the fetcher to the activity's registerImageFetcher; other activities get it back
        // unregistered.
        if (context is DataAccessActivity) {
            (context as DataAccessActivity).registerImageFetcher(mImageFetcher)
        }
        return mImageFetcher
    }

    fun clearCache(context: Context) {
        val clearCacheThread = object : Thread() {
            override fun run() {
                // Glide requires the disk cache to be cleared off the main thread, so the work
                // runs on a separate thread.
                Glide.get(context).clearDiskCache()
            }
        }
        // Clearing memory must run on the main thread instead, so this method is meant to be
        // called from it.
        Glide.get(context).clearMemory()
        clearCacheThread.start()
    }

    fun getImageFetcher(context: Activity, mImageHeight:Int):ImageFetcher {
        // Passes 0 as the width.
        return getImageFetcher(context, 0, mImageHeight)
    }
}
