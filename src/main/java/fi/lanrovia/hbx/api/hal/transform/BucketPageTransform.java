package fi.lanrovia.hbx.api.hal.transform;

import android.content.Context;

import com.theoryinpractise.halbuilder.api.ReadableRepresentation;

import fi.lanrovia.hbx.api.client.tv.model.Page;

/**
 * Maps a media query result to a Page of its items or buckets.
 */
public class BucketPageTransform implements Transform<Page> {

	private final BucketListTransform elements;

	public BucketPageTransform(Context context) {
		elements = new BucketListTransform(context);
	}

	@Override
	public Page apply(ReadableRepresentation rr) {
		return Page.Companion.of(rr, elements);
	}
}
