package fi.lanrovia.hbx.api.hal.tasks;

/**
 * Creates a session by posting the JSON data (empty by default) to the given URL.
 */
public class SessionCreateAsyncHALContentTask extends AsyncHALContentTaskBase<String> {

	private String jsonData = "";

	public SessionCreateAsyncHALContentTask(AsyncHALContentTaskBaseCallbacks callbacks, int taskID) {
		super(callbacks, taskID);
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}

	@Override
	public Void doInBackground(String... urls) {
		super.doInBackground(urls);
		if (urls.length > 0 && !isCancelled()) {
			setTaskRR(getMHalReader().postHal(urls[0], jsonData));
			setLastResponseCode(getMHalReader().getResponseCode());
		}
		return null;
	}
}
