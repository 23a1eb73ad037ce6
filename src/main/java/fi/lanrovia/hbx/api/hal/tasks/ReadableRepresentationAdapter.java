package fi.lanrovia.hbx.api.hal.tasks;

import com.google.android.displaybitmaps.util.ImageFetcher;

import com.theoryinpractise.halbuilder.api.ReadableRepresentation;

import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector;
import fi.lanrovia.hbx.api.hal.datastructures.HalResource;

import java.util.List;

/**
 * Adapter filled by the representation tasks; implementations built by reflection need a public
 * constructor taking only a Context.
 */
public interface ReadableRepresentationAdapter {

	public void addFromReadableRepresentation(List<ReadableRepresentation> deviceList);

	/**
	 * add a collection of items
	 * 
	 * @param items
	 */
	public void add(List<HalResource> items);

	/**
	 * initialize the adapter
	 * 
	 * @param selector
	 * @param imageFetcher
	 */
	public void initAdapter(MediaLayoutSelector selector, ImageFetcher imageFetcher);

}
