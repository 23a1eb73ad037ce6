package fi.lanrovia.hbx.api.hal.transform;

import android.content.Context;

import fi.lanrovia.hbx.api.client.R;

/**
 * Transforms for classes built straight from a representation (sessions, forms, menu items).
 */
public class GenericTransformFactory {

	private final Context context;

	public GenericTransformFactory(Context context) {
		this.context = context;
	}

	public <T> Transform<T> getTransformForClass(Class<T> type) {
		return new GenericConstructorTransform<>(type);
	}

	/**
	 * The elements are the embedded media items of the representation.
	 */
	public <T> ListTransform<T> getListTransformForClass(Class<T> type) {
		return new GenericListTransform<>(context.getString(R.string.xrtv_media_item), getTransformForClass(type));
	}
}
