package fi.lanrovia.hbx.api.hal.tasks;

import android.content.Context;

import com.theoryinpractise.halbuilder.api.ReadableRepresentation;

import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter;

/**
 * Fetches a resource from a URL and follows the given rels in turn: execute(url, rel, rel...).
 * With a filter set, the first step posts the filter's query to the URL instead of a GET.
 */
public class AsyncHALContentTask extends AsyncHALContentTaskBase<String> {

	private MediaQueryFilter filter;

	public AsyncHALContentTask(Context context, int taskID) {
		super(context, taskID);
	}

	public <T extends AsyncHALContentTaskBaseCallbacks> AsyncHALContentTask(T callbacks, int taskID) {
		super(callbacks, taskID);
	}

	public AsyncHALContentTask(AsyncHALContentTask original) {
		super(original);
		filter = original.filter;
	}

	@Override
	public Void doInBackground(String... params) {
		super.doInBackground(params);
		if (params.length == 0 || params[0] == null)
			return null;

		ReadableRepresentation rr = filter != null
				? getMHalReader().postHal(params[0], filter.toString()) : getMHalReader().getHal(params[0]);
		for (int i = 1; i < params.length && rr != null && !isCancelled(); i++)
			rr = getMHalReader().getHalFromRelLink(rr, params[i]);

		setTaskRR(rr);
		setLastResponseCode(getMHalReader().getResponseCode());
		return null;
	}

	public MediaQueryFilter getFilter() {
		return filter;
	}

	public void setFilter(MediaQueryFilter filter) {
		this.filter = filter;
	}
}
