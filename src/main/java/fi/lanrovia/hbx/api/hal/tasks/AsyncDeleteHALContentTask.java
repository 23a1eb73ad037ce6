/*
 * Sends an HTTP DELETE for each HAL link on a background thread. It stores the response and status
 * code of each request in the shared base-class state, where later callbacks can read them.
 */
package fi.lanrovia.hbx.api.hal.tasks;

import android.content.Context;

import androidx.annotation.NonNull;

import com.theoryinpractise.halbuilder.api.Link;

import fi.lanrovia.hbx.api.hal.HalReader;

public class AsyncDeleteHALContentTask extends AsyncHALContentTaskBase<Link> {

	public static final String TAG = AsyncDeleteHALContentTask.class.getSimpleName();

	/**
	 * constructor
	 * 
	 * @param context
	 * @param taskID
	 */
	public AsyncDeleteHALContentTask(@NonNull Context context, int taskID) {
		super(context, taskID);
	}

	/**
	 * constructor
	 * 
	 * @param callbacks
	 * @param taskID
	 */
	public AsyncDeleteHALContentTask(@NonNull AsyncHALContentTaskBaseCallbacks callbacks, int taskID) {
		super(callbacks, taskID);
	}

	@Override
	public Void doInBackground(Link... params) {
		// A new reader is created on each run, so the requests below use it rather than any reader
		// left from an earlier run.
		setMHalReader(new HalReader(this.getContext(), "xrtv"));

		if (isCancelled())
			return null;

		for (Link link : params) {
			// Each request overwrites the stored response and code, so deleting links A then B
			// leaves only B's outcome.
			setTaskRR(getMHalReader().getHal(HalReader.RequestMethod.DELETE, link.getHref()));
			setLastResponseCode(getMHalReader().getResponseCode());

			// Cancellation is checked only between requests, so a request already sent completes
			// first.
			if (isCancelled())
				break;
		}
		return null;
	}
}
