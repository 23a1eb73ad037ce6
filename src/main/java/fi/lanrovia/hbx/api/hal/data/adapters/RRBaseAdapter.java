package fi.lanrovia.hbx.api.hal.data.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.google.android.displaybitmaps.util.ImageFetcher;
import com.theoryinpractise.halbuilder.api.ReadableRepresentation;

import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector;
import fi.lanrovia.hbx.api.hal.datastructures.HalResource;
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter;

import java.util.List;

/**
 * List adapter base for the representation tasks: keeps the layout selector and image fetcher
 * handed over by initAdapter; subclasses keep the items.
 */
public abstract class RRBaseAdapter extends BaseAdapter implements ReadableRepresentationAdapter {

	protected final Context mContext;
	protected final LayoutInflater mInflater;
	protected MediaLayoutSelector mMediaLayoutSelector = new MediaLayoutSelector(0);
	protected ImageFetcher mImageFetcher;

	public RRBaseAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public void initAdapter(MediaLayoutSelector selector, ImageFetcher imageFetcher) {
		mMediaLayoutSelector = selector;
		mImageFetcher = imageFetcher;
	}

	/**
	 * Subclasses add the items to their own list; this tells the views that the data changed.
	 */
	@Override
	public void add(List<HalResource> items) {
		notifyDataSetChanged();
	}

	@Override
	public void addFromReadableRepresentation(List<ReadableRepresentation> items) {
	}
}
