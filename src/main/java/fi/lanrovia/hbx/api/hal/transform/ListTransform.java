package fi.lanrovia.hbx.api.hal.transform;

import com.theoryinpractise.halbuilder.api.ReadableRepresentation;

import java.util.List;

/**
 * Maps a HAL representation to a list of elements.
 */
public interface ListTransform<T> extends Transform<List<T>> {
	@Override
	List<T> apply(ReadableRepresentation rr);
}
