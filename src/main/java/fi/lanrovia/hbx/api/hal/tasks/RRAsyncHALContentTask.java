/*
 * Loads a HAL representation in the background and turns it into a list with mTransform. It
 * appends that list to a ReadableRepresentationAdapter, which is either passed into a constructor
 * or built by reflection from mTypeArgumentClass on the first run that finds none. The adapter is
 * then kept and reused. Unless the task was cancelled, onPostExecute hands the task ID, adapter
 * and representation to the callbacks.
 */
package fi.lanrovia.hbx.api.hal.tasks;

import android.content.Context;
import android.util.Log;

import com.google.android.displaybitmaps.util.ImageFetcher;

import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector;
import fi.lanrovia.hbx.api.hal.transform.ListTransform;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

public class RRAsyncHALContentTask extends AsyncHALContentTask {

	public static final String LOG_TAG = RRAsyncHALContentTask.class.getSimpleName();

	public ReadableRepresentationAdapter mDataAdapter = null;
	public ImageFetcher mImageFetcher;
	public ListTransform mTransform;
	public MediaLayoutSelector mMediaLayoutSelector;
	/**
	 * Adapter class used when mDataAdapter is null; it needs a public constructor whose only
	 * parameter is a Context.
	 */
	public Class mTypeArgumentClass;

	/**
	 * constructor
	 * 
	 * @param context
	 * @param taskID
	 */
	public RRAsyncHALContentTask(Context context, int taskID) {
		super(context, taskID);
	}

	/**
	 * constructor
	 * 
	 * @param callbacks
	 * @param taskID
	 * @param jsonTransform
	 * @param dataAdapter
	 */
	public RRAsyncHALContentTask(AsyncHALContentTaskBaseCallbacks callbacks, int taskID, ListTransform jsonTransform,
			ReadableRepresentationAdapter dataAdapter) {
		super(callbacks, taskID);
		mDataAdapter = dataAdapter;
		mTransform = jsonTransform;
	}

	/**
	 * constructor
	 * 
	 * @param clazz
	 * 
	 * @param callbacks
	 * @param selector
	 * @param jsonTransform
	 * @param taskID
	 */
	public RRAsyncHALContentTask(Class clazz, AsyncHALContentTaskBaseCallbacks callbacks, MediaLayoutSelector selector,
			ListTransform jsonTransform, int taskID) {
		super(callbacks, taskID);
		mTransform = jsonTransform;
		mDataAdapter = null;
		mMediaLayoutSelector = selector;
		mTypeArgumentClass = clazz;
		mImageFetcher = null;
	} // constructor

	/**
	 * copy constructor
	 * 
	 * @param original
	 */
	public RRAsyncHALContentTask(RRAsyncHALContentTask original) {
		// Copies references, so both tasks share one adapter and items added by either task land
		// in the same list.
		super(original);
		mDataAdapter = original.mDataAdapter;
		mTransform = original.getTransform();
		mMediaLayoutSelector = original.mMediaLayoutSelector;
		mTypeArgumentClass = original.mTypeArgumentClass;
		mImageFetcher = original.getImageFetcher();
	}

	@Override
	public Void doInBackground(String... params) {
		super.doInBackground(params);

		// A null representation ends the run before the transform is applied, and nothing is added
		// to any adapter.
		if (this.getTaskRR() == null) {
			Log.i(LOG_TAG, new StringBuilder().append("Readable resource was null for:").append(Arrays.toString(params)).toString());
			return null;
		}

		if (isCancelled())
			return null;

		List linkList = mTransform.apply(getTaskRR());
		// A reflective failure of any of the four caught kinds is printed and leaves the adapter
		// null. The add step below is then skipped, and the callback receives null.
		if (mDataAdapter == null) {
			try {
				Constructor constructor = mTypeArgumentClass.getConstructor(new Class[] { Context.class });
				/* The adapter class must have a constructor taking only a Context */
				mDataAdapter = (ReadableRepresentationAdapter) constructor.newInstance(this.getContext());
				// Passes the selector and image fetcher as they are at this moment, so
				// setImageFetcher must be called before execution to reach a newly built adapter.
				mDataAdapter.initAdapter(mMediaLayoutSelector, mImageFetcher);
			} catch (InstantiationException e) {
				e.printStackTrace();
				mDataAdapter = null;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				mDataAdapter = null;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				mDataAdapter = null;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				mDataAdapter = null;
			}
		}

		// Checking cancellation again after the transform and reflection keeps a cancelled task
		// from adding items to the adapter.
		if (!isCancelled() && mDataAdapter != null) {
			mDataAdapter.add(linkList);
		}

		return null;
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
	}

	@Override
	public void onPostExecute(Void result) {
		if (!isCancelled()) {
			// The adapter is reported even if this run created it, so the caller can keep it for
			// later tasks or copies.
			getCallbacks().onAsyncHALContentTaskDone(this.getTaskID(), mDataAdapter, this.getTaskRR());
		}
	}

	public ImageFetcher getImageFetcher() {
		return mImageFetcher;
	}

	public ListTransform getTransform() {
		return mTransform;
	}

	public void setImageFetcher(ImageFetcher imageFetcher) {
		mImageFetcher = imageFetcher;
	}
}
