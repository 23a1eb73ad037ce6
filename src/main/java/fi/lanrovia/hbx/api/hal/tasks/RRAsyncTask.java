/*
 * Loads a HAL representation in the background and converts it with mTransform into a list of
 * representations. It appends that list to a ReadableRepresentationAdapter. When no adapter is
 * present, getInstanceOfT builds one by reflection from mTypeArgumentClass, initialised with the
 * selector and image fetcher as they stand at that point. Later runs reuse that adapter.
 * onPostExecute reports the task ID, adapter and representation to the callbacks without checking
 * for cancellation itself.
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

public class RRAsyncTask extends AsyncHALContentTask {

	public static final String LOG_TAG = RRAsyncTask.class.getSimpleName();

	/**
	 * Passed to initAdapter when an adapter is created here; changing it afterwards does not
	 * re-run initAdapter.
	 */
	public MediaLayoutSelector mMediaLayoutSelector;

	/**
	 * Class instantiated by getInstanceOfT; it needs a public constructor taking only a Context.
	 */
	public Class mTypeArgumentClass;

	public ListTransform mTransform;

	public ReadableRepresentationAdapter mDataAdapter = null;

	public ImageFetcher mImageFetcher;

	/**
	 * constructor
	 * 
	 * @param context
	 * @param taskID
	 */
	public RRAsyncTask(Context context, int taskID) {
		super(context, taskID);
	}

	/**
	 * constructor
	 * 
	 * @param callbacks
	 * @param taskID
	 */
	public RRAsyncTask(AsyncHALContentTaskBaseCallbacks callbacks, int taskID) {
		super(callbacks, taskID);
	}

	/**
	 * constructor
	 * 
	 * @param clazz
	 * @param callbacks
	 * @param selector
	 * @param jsonTransform
	 * @param taskID
	 */
	public RRAsyncTask(Class clazz, AsyncHALContentTaskBaseCallbacks callbacks, MediaLayoutSelector selector,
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
	public RRAsyncTask(RRAsyncTask original) {
		// Goes through the getters, so the copy shares the same adapter, transform, selector,
		// class and image fetcher objects as the original.
		super(original);
		mDataAdapter = original.getDataAdapter();
		mTransform = original.getTransform();
		mMediaLayoutSelector = original.getMediaLayoutSelector();
		mTypeArgumentClass = original.getTypeArgumentClass();
		mImageFetcher = original.getImageFetcher();
	}

	@Override
	public Void doInBackground(String... params) {
		super.doInBackground(params);

		// A null representation ends the run before the transform, and the adapter then stays as
		// it was.
		if (this.getTaskRR() == null) {
			Log.i(LOG_TAG, new StringBuilder().append("Readable resource was null for:").append(Arrays.toString(params)).toString());
			return null;
		}

		if (isCancelled())
			return null;

		List linkList = mTransform.apply(getTaskRR());
		// The adapter is created only once per task; a reused or copied task keeps appending to
		// the same adapter.
		if (mDataAdapter == null) {
			mDataAdapter = getInstanceOfT();
		}

		// Checked again because the transform and reflective construction may take time, so a
		// cancelled task adds nothing.
		if (isCancelled())
			return null;

		// Unlike add(List<HalResource>), this passes the transformed representations directly for
		// the adapter to convert.
		mDataAdapter.addFromReadableRepresentation(linkList);

		return null;
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
	}

	@Override
	public void onPostExecute(Void result) {
		// The adapter and representation are passed as they stand, and either may be null, for
		// example after a null fetch on a task with no adapter.
		this.getCallbacks().onAsyncHALContentTaskDone(this.getTaskID(), mDataAdapter, this.getTaskRR());
	}

	public ReadableRepresentationAdapter getDataAdapter() {
		return mDataAdapter;
	}

	public ImageFetcher getImageFetcher() {
		return mImageFetcher;
	}

	/**
	 * Looks up the public Context constructor, creates the adapter with this task's context, and
	 * calls initAdapter with the current selector and image fetcher. Any of the four caught
	 * reflective exceptions is printed and the method returns null.
	 */
	public ReadableRepresentationAdapter getInstanceOfT() {
		ReadableRepresentationAdapter returnValue = null;

		try {
			Constructor constructor = mTypeArgumentClass.getConstructor(new Class[] { Context.class });
			/* The adapter class must have a constructor taking only a Context */
			returnValue = (ReadableRepresentationAdapter) constructor.newInstance(this.getContext());
			returnValue.initAdapter(mMediaLayoutSelector, mImageFetcher);
		} catch (InstantiationException e) {
			e.printStackTrace();
			returnValue = null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			returnValue = null;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			returnValue = null;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			returnValue = null;
		}

		return returnValue;
	}

	public MediaLayoutSelector getMediaLayoutSelector() {
		return mMediaLayoutSelector;
	}

	public ListTransform getTransform() {
		return mTransform;
	}

	public Class getTypeArgumentClass() {
		return mTypeArgumentClass;
	}

	/**
	 * Takes effect only for adapters created after this call, because an existing adapter is never
	 * re-initialised here.
	 */
	public void setImageFetcher(ImageFetcher imageFetcher) {
		mImageFetcher = imageFetcher;
	}

}
