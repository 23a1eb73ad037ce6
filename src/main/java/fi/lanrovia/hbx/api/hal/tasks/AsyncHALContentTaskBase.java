package fi.lanrovia.hbx.api.hal.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.theoryinpractise.halbuilder.api.ReadableRepresentation;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.HalReader;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Base of the HAL tasks: holds the reader, the resulting representation and response code of the
 * last request, and reports to its callbacks on the UI thread.
 */
public abstract class AsyncHALContentTaskBase<Params> extends AsyncTask<Params, Void, Void> {

	/**
	 * Tasks whose success is told by the response code alone, so a null representation is no
	 * error for them.
	 */
	public static final List<Integer> SKIP_NULL_CHECK_TASKS = Collections.unmodifiableList(Arrays.asList(
			R.id.async_task_purchase_form_submit, R.id.async_task_push_to_device, R.id.async_task_put_device_token));

	private HalReader mHalReader;
	private ReadableRepresentation taskRR;
	private int lastResponseCode = -1;
	private final int taskID;
	private final Context context;
	private final AsyncHALContentTaskBaseCallbacks callbacks;

	/**
	 * A context that is not itself a callbacks handler gets a handler that ignores the results.
	 */
	public AsyncHALContentTaskBase(Context context, int taskID) {
		this.context = context;
		this.callbacks = context instanceof AsyncHALContentTaskBaseCallbacks
				? (AsyncHALContentTaskBaseCallbacks) context : new DummyAsyncHALContentTaskCallbackHandler(context);
		this.taskID = taskID;
	}

	/**
	 * Generic only so that an argument which is both a Context and a callbacks handler picks the
	 * Context constructor in Kotlin; either gives the same task.
	 */
	public <T extends AsyncHALContentTaskBaseCallbacks> AsyncHALContentTaskBase(T callbacks, int taskID) {
		this.callbacks = callbacks;
		this.context = callbacks != null ? callbacks.getCallbackContext() : null;
		this.taskID = taskID;
	}

	public AsyncHALContentTaskBase(AsyncHALContentTaskBase<Params> original) {
		this.callbacks = original.callbacks;
		this.context = original.context;
		this.taskID = original.taskID;
	}

	@Override
	public Void doInBackground(Params... params) {
		mHalReader = new HalReader(context, HalReader.XRTV_REALM);
		return null;
	}

	@Override
	public void onPreExecute() {
		callbacks.registerOnFinishedListener(this);
		callbacks.onPreExecuteAsyncHALContentTask(taskID);
	}

	@Override
	public void onPostExecute(Void result) {
		callbacks.onAsyncHALContentTaskDone(taskID, null, taskRR);
	}

	@Override
	public void onCancelled() {
		callbacks.onAsyncHALContentTaskCanceled(taskID);
	}

	public HalReader getMHalReader() {
		return mHalReader;
	}

	public void setMHalReader(HalReader halReader) {
		mHalReader = halReader;
	}

	public ReadableRepresentation getTaskRR() {
		return taskRR;
	}

	public void setTaskRR(ReadableRepresentation taskRR) {
		this.taskRR = taskRR;
	}

	public int getLastResponseCode() {
		return lastResponseCode;
	}

	public void setLastResponseCode(int lastResponseCode) {
		this.lastResponseCode = lastResponseCode;
	}

	public int getTaskID() {
		return taskID;
	}

	public Context getContext() {
		return context;
	}

	public AsyncHALContentTaskBaseCallbacks getCallbacks() {
		return callbacks;
	}

	/**
	 * Receives the task events on the UI thread.
	 */
	public interface AsyncHALContentTaskBaseCallbacks {
		/**
		 * @return true when the result was accepted
		 */
		boolean onAsyncHALContentTaskDone(int taskID, ReadableRepresentationAdapter result, ReadableRepresentation resultingRR);

		void onAsyncHALContentTaskCanceled(int taskID);

		void onPreExecuteAsyncHALContentTask(int taskID);

		void registerOnFinishedListener(AsyncHALContentTaskBase<?> asyncTask);

		Context getCallbackContext();
	}

	/**
	 * Callbacks that accept every result and do nothing; override what is needed.
	 */
	public static class DummyAsyncHALContentTaskCallbackHandler implements AsyncHALContentTaskBaseCallbacks {
		private final Context context;

		public DummyAsyncHALContentTaskCallbackHandler(Context context) {
			this.context = context;
		}

		@Override
		public boolean onAsyncHALContentTaskDone(int taskID, ReadableRepresentationAdapter result, ReadableRepresentation resultingRR) {
			return true;
		}

		@Override
		public void onAsyncHALContentTaskCanceled(int taskID) {
		}

		@Override
		public void onPreExecuteAsyncHALContentTask(int taskID) {
		}

		@Override
		public void registerOnFinishedListener(AsyncHALContentTaskBase<?> asyncTask) {
		}

		@Override
		public Context getCallbackContext() {
			return context;
		}
	}
}
