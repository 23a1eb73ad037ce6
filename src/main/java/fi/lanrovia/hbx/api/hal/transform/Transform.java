package fi.lanrovia.hbx.api.hal.transform;

import com.theoryinpractise.halbuilder.api.ReadableRepresentation;

/**
 * Maps a HAL representation to the object a caller works with.
 */
public interface Transform<T> {

	/**
	 * Hands the representation on as it is. Raw, so that it fits any element type.
	 */
	@SuppressWarnings("rawtypes")
	Transform TRANSFORM_NOOP = rr -> rr;

	T apply(ReadableRepresentation rr);
}
