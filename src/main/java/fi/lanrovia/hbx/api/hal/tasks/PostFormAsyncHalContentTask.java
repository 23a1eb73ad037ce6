package fi.lanrovia.hbx.api.hal.tasks;

import android.content.Context;

import com.theoryinpractise.halbuilder.api.ReadableRepresentation;

import fi.lanrovia.hbx.api.hal.datastructures.forms.IntentForm;

/**
 * Sends each given form with its own method, href and type; the last response is kept.
 */
public class PostFormAsyncHalContentTask extends AsyncHALContentTaskBase<IntentForm> {

	public PostFormAsyncHalContentTask(Context context, int taskID) {
		super(context, taskID);
	}

	public <T extends AsyncHALContentTaskBaseCallbacks> PostFormAsyncHalContentTask(T callbacks, int taskID) {
		super(callbacks, taskID);
	}

	@Override
	public Void doInBackground(IntentForm... forms) {
		super.doInBackground(forms);
		for (IntentForm form : forms) {
			if (isCancelled())
				break;
			// A refused form hands on the server's error body, whose message callers show.
			ReadableRepresentation rr = getMHalReader().sendForm(form);
			setTaskRR(rr != null ? rr : getMHalReader().getErrorResponseRR());
			setLastResponseCode(getMHalReader().getResponseCode());
		}
		return null;
	}
}
