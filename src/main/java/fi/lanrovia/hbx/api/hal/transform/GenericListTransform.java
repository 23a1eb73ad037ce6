package fi.lanrovia.hbx.api.hal.transform;

import com.theoryinpractise.halbuilder.api.ReadableRepresentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps each embedded resource under one rel with the element transform, in order.
 */
public class GenericListTransform<T> implements ListTransform<T> {

	private final String rel;
	private final Transform<? extends T> element;

	public GenericListTransform(String rel, Transform<? extends T> element) {
		this.rel = rel;
		this.element = element;
	}

	@Override
	public List<T> apply(ReadableRepresentation rr) {
		List<T> out = new ArrayList<>();
		List<? extends ReadableRepresentation> resources = rr.getResourcesByRel(rel);
		if (resources != null) {
			for (ReadableRepresentation resource : resources)
				out.add(element.apply(resource));
		}
		return out;
	}
}
