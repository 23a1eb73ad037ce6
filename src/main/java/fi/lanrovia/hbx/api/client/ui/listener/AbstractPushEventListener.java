/*
 * Drag listener for a drop target that highlights the target while a drag is over it and starts a
 * push action on drop. It accepts drags only when the clip carries plain text. While a drag is in
 * progress the action bar, if present, is made solid, and it is reset when the drag ends. Nothing
 * clears the pushed flag, so onPush runs at most once per listener instance.
 */
package fi.lanrovia.hbx.api.client.ui.listener;

import android.content.ClipDescription;
import android.content.Context;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.client.util.CustomActionBarBase;
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity;

/**
 * Per screen implementation of general functionality required for either push-to-tv
 * or push-to-device events.
 */
public abstract class AbstractPushEventListener implements View.OnDragListener {

	public final static String TAG = AbstractPushEventListener.class.getSimpleName();

	public boolean pushed = false;

	public DataAccessActivity activity;
	public CustomActionBarBase actionBar;


	public AbstractPushEventListener(@NonNull DataAccessActivity activity) {
		this.activity = activity;
		this.actionBar = activity.getCustomActionBar();
	}

	public Context getContext() {
		return this.activity;
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		final int action = event.getAction();

		switch(action) {
		case DragEvent.ACTION_DRAG_STARTED:
			// Returning false here means this view gets no further events for this drag, including
			// the drop.
			if (event.getClipDescription().hasMimeType(
					ClipDescription.MIMETYPE_TEXT_PLAIN)) {
				if (null != actionBar) {
					actionBar.setSolidActionbar();
				}
				return true;
			}
			return false;

		case DragEvent.ACTION_DRAG_ENTERED:
			v.setBackgroundColor(activity.getResources().getColor(R.color.drag_entered));
			// The dragged-over view must contain an iv_drop_target image, whose drawable switches
			// between on and off as the drag enters and leaves.
			ImageView pushToTvTarget = (ImageView)v.findViewById(R.id.iv_drop_target);
			pushToTvTarget.setImageDrawable(activity.getResources().getDrawable(R.drawable.push_to_tv_on));
			return true;

		case DragEvent.ACTION_DRAG_EXITED:
			v.setBackgroundColor(activity.getResources().getColor(R.color.drag_exited));
			pushToTvTarget = (ImageView)v.findViewById(R.id.iv_drop_target);
			pushToTvTarget.setImageDrawable(activity.getResources().getDrawable(R.drawable.push_to_tv_off));
			return true;

		case DragEvent.ACTION_DRAG_ENDED:
			if (null != actionBar) {
				actionBar.resetActionbarBackground();
			}
			return true;

		case DragEvent.ACTION_DROP:
			// Later drops on the same listener are still accepted but ignored.
			if (!pushed) {
				pushed = true;
				onPush();
			}
			return true;
		}
		// Other drag actions, such as location updates, are also reported as handled.
		return true;
	}

	public abstract void onPush();

}
