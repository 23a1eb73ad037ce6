package fi.lanrovia.hbx.api.hal.transform;

import android.content.Context;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.client.tv.model.Page;
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator;
import fi.lanrovia.hbx.api.hal.datastructures.HalResource;

/**
 * Transforms for HalResource classes, built as HalObjectInstantiator builds them.
 */
public class HalResourceTransformFactory {

	private final Context context;

	public HalResourceTransformFactory(Context context) {
		this.context = context;
	}

	public <T extends HalResource> Transform<T> getTransformForClass(Class<T> type) {
		return rr -> type.cast(HalObjectInstantiator.Companion.getObjectFromReadableRepresentation(rr, type));
	}

	/**
	 * The embedded media items, each built as the given class.
	 */
	public <T extends HalResource> ListTransform<T> getListTransformForClass(Class<T> type) {
		return new GenericListTransform<>(context.getString(R.string.xrtv_media_item), getTransformForClass(type));
	}

	/**
	 * The embedded media items, each built as the class its profile names.
	 */
	public ListTransform<HalResource> getListTransformForClass() {
		return new GenericListTransform<HalResource>(context.getString(R.string.xrtv_media_item),
				HalObjectInstantiator.Companion::getObjectFromReadableRepresentation);
	}

	public <T extends HalResource> Transform<Page> getPageTransformForClass(Class<T> type) {
		ListTransform<T> elements = getListTransformForClass(type);
		return rr -> Page.Companion.of(rr, elements);
	}
}
