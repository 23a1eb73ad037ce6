/*
 * Fetches HAL content through the inherited string-parameter loader. It then copies the links
 * under one relation into a list adapter, keeping that list in mDataList.
 */
package fi.lanrovia.hbx.api.hal.tasks;

import android.content.Context;

import fi.lanrovia.hbx.api.hal.LinkArrayAdapter;

import java.util.List;

public class LinkArrayAsyncHalContentTask extends AsyncHALContentTask {

	public final String mDataAdapterRel;
	public List mDataList;
	public LinkArrayAdapter mDataAdapter;
	public int mLayoutResourceID;

	/**
	 * constructor
	 * 
	 * @param context
	 * @param layoutResID
	 * @param dataAdapterRel
	 * @param taskID
	 */
	public LinkArrayAsyncHalContentTask(Context context, int layoutResID, String dataAdapterRel, int taskID) {
		super(context, taskID);
		mLayoutResourceID = layoutResID;
		mDataAdapterRel = dataAdapterRel;
	}

	@Override
	public Void doInBackground(String... params) {
		super.doInBackground(params);
		if (this.isCancelled())
			return null;

		// Filling is skipped when no relation was given or the fetch produced no representation,
		// and mDataList then keeps its previous value.
		if (mDataAdapterRel != null && this.getTaskRR() != null) {
			mDataList = this.getTaskRR().getLinksByRel(mDataAdapterRel);
			mDataAdapter.addAll(mDataList);
		}

		return null;
	}

}
