package fi.lanrovia.hbx.api.hal.transform;

import com.theoryinpractise.halbuilder.api.ReadableRepresentation;

import java.lang.reflect.InvocationTargetException;

import fi.lanrovia.hbx.api.hal.datastructures.Media;

/**
 * Builds the class through its public (ReadableRepresentation) constructor.
 */
public class GenericConstructorTransform<T> implements Transform<T> {

	private final Class<T> type;

	public GenericConstructorTransform(Class<T> type) {
		this.type = type;
	}

	@Override
	public T apply(ReadableRepresentation rr) {
		try {
			T out = type.getConstructor(ReadableRepresentation.class).newInstance(rr);
			// Media reads its links and resources in init(), as HalObjectInstantiator has it do.
			if (out instanceof Media)
				((Media) out).init();
			return out;
		} catch (NoSuchMethodException | InstantiationException | IllegalAccessException e) {
			throw new IllegalStateException(e.getMessage(), e);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause() != null ? e.getCause().getMessage() : e.getMessage(), e);
		}
	}
}
