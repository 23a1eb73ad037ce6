/*
 * Posts authentication forms through the parent form task. When the last response code is HTTP
 * 200, it stores that response's access_token property as the token for the reader's host.
 */
package fi.lanrovia.hbx.api.hal.tasks;

import android.content.Context;

import androidx.annotation.NonNull;

import fi.lanrovia.hbx.api.hal.datastructures.forms.IntentForm;

import java.net.HttpURLConnection;

public class PostConditionalAuthFormTask extends PostFormAsyncHalContentTask {

	/**
	 * constructor
	 * 
	 * @param context
	 * @param taskID
	 */
	public PostConditionalAuthFormTask(@NonNull Context context, int taskID) {
		super(context, taskID);
	}

	/**
	 * constructor
	 * 
	 * @param callbacks
	 * @param taskID
	 */
	public PostConditionalAuthFormTask(@NonNull AsyncHALContentTaskBaseCallbacks callbacks, int taskID) {
		super(callbacks, taskID);
	}

	@Override
	public Void doInBackground(IntentForm... forms) {
		// request TOKEN
		super.doInBackground(forms);
		// Only exactly 200 stores a token; other success codes such as 201 or 204 leave stored
		// tokens as they were.
		if (HttpURLConnection.HTTP_OK == getLastResponseCode()) {
			// store TOKEN
			getMHalReader().storeContextToken(getMHalReader().getHost(), (String) getTaskRR().getProperties().get("access_token"), true);
		}

		return null;
	}

}
