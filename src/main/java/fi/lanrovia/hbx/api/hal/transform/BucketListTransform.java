package fi.lanrovia.hbx.api.hal.transform;

import android.content.Context;

import com.theoryinpractise.halbuilder.api.ReadableRepresentation;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator;
import fi.lanrovia.hbx.api.hal.datastructures.HalResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps a media query result to its items: the embedded media items, or the buckets of a grouped
 * query, each built as the class its profile names.
 */
public class BucketListTransform implements ListTransform<HalResource> {

	private final String itemRel;
	private final String bucketRel;

	public BucketListTransform(Context context) {
		itemRel = context.getString(R.string.xrtv_media_item);
		bucketRel = context.getString(R.string.xrtv_media_bucket);
	}

	@Override
	public List<HalResource> apply(ReadableRepresentation rr) {
		List<HalResource> out = new ArrayList<>();
		for (String rel : new String[] { itemRel, bucketRel }) {
			List<? extends ReadableRepresentation> resources = rr.getResourcesByRel(rel);
			if (resources != null) {
				for (ReadableRepresentation resource : resources)
					out.add(HalObjectInstantiator.Companion.getObjectFromReadableRepresentation(resource));
			}
		}
		return out;
	}
}
