/*
 * On drop, starts a session-create task with an empty JSON body against the link's href on the
 * thread pool executor. Results go back to the hosting activity under the push-to-device task id.
 */
package fi.lanrovia.hbx.api.client.ui.listener;

import android.os.AsyncTask;

import com.theoryinpractise.halbuilder.api.Link;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase;
import fi.lanrovia.hbx.api.hal.tasks.SessionCreateAsyncHALContentTask;
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity;

/**
 * Push event listener that creates a session through the given HAL link when pushed.
 */
public class IntentPushEventListener extends AbstractPushEventListener {

	public Link link;


	public IntentPushEventListener(DataAccessActivity context, Link l) {
		super(context);
		this.link = l;
	}

	@Override
	public void onPush() {
		SessionCreateAsyncHALContentTask sessionCreateTask =
				new SessionCreateAsyncHALContentTask(
						(AsyncHALContentTaskBase.AsyncHALContentTaskBaseCallbacks)getContext(), R.id.async_task_push_to_device);
		sessionCreateTask.setJsonData("");
		if (null != link) {
			sessionCreateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, link.getHref());
		}
	}

}
