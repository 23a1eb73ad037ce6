package fi.lanrovia.hbx.api.client.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.ObjectAdapter;

import com.theoryinpractise.halbuilder.api.ReadableRepresentation;
import com.theoryinpractise.halbuilder.json.JsonRepresentationFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import fi.lanrovia.hbx.api.client.tv.adapter.PageAdapter;
import fi.lanrovia.hbx.api.client.tv.model.Dummy;
import fi.lanrovia.hbx.api.client.tv.model.Page;
import fi.lanrovia.hbx.api.hal.transform.ListTransform;

/**
 * The paging rules the grids and rows rest on: a loading card after the last page while there is
 * a next one, requests for pages not held, the page cache, the item cap, and the notifications.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageAdapterTest {

    private final List<Integer> requested = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    private PageAdapter adapter(int maxItems) {
        PageAdapter adapter = PageAdapter.builder().selector(new ClassPresenterSelector()).cacheSize(2).pageSize(3).maxItems(maxItems)
                .delegate(requested::add).loadingText("Loading").build();
        adapter.registerObserver(new ObjectAdapter.DataObserver() {
            @Override
            public void onChanged() {
                events.add("changed");
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                events.add("changed " + start + "+" + count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                events.add("inserted " + start + "+" + count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                events.add("removed " + start + "+" + count);
            }
        });
        return adapter;
    }

    /** A page of the given items, with a next link unless it is the last one. */
    private static Page page(int number, boolean last, String... items) throws Exception {
        StringBuilder json = new StringBuilder("{\"_links\":{\"self\":{\"href\":\"http://h/q?page=" + number + "\"}");
        if (!last) {
            json.append(",\"next\":{\"href\":\"http://h/q?page=").append(number + 1).append("\"}");
        }
        json.append("},\"page\":{\"number\":").append(number).append("}}");
        ReadableRepresentation rr = new JsonRepresentationFactory()
                .readRepresentation("application/hal+json", new StringReader(json.toString()));
        ListTransform<String> transform = r -> List.of(items);
        return Page.Companion.of(rr, transform);
    }

    @Test
    public void pagesLoadAsTheGridReachesThemAndOnlyTheCacheIsHeld() throws Exception {
        PageAdapter adapter = adapter(-1);
        assertEquals(0, adapter.size());

        adapter.pageLoaded(page(1, false, "a", "b", "c"));
        // three items and the loading card that asks for page 2
        assertEquals(List.of("inserted 0+4"), events);
        assertEquals(4, adapter.size());
        assertEquals("b", adapter.get(1));
        Object loading = adapter.get(3);
        assertEquals("Loading", ((Dummy) loading).getReason());
        assertEquals(List.of(2), requested);

        adapter.pageLoaded(page(2, false, "d", "e", "f"));
        adapter.pageLoaded(page(3, true, "g"));
        // the last page has no loading card after it
        assertEquals(7, adapter.size());
        assertEquals("g", adapter.get(6));
        assertEquals(List.of("inserted 0+4", "changed 3+1", "inserted 4+3", "changed 6+1"), events);

        // two pages are held: page 1 was dropped and is asked for again
        requested.clear();
        assertTrue(adapter.get(0) instanceof Dummy);
        assertEquals("d", adapter.get(3));
        assertEquals(List.of(1), requested);

        // invalidate keeps the positions and loads them again
        adapter.invalidate();
        assertEquals(7, adapter.size());
        assertTrue(adapter.get(3) instanceof Dummy);
        assertEquals(List.of(1, 2), requested);

        adapter.clear();
        assertEquals(0, adapter.size());
    }

    @Test
    public void rowsShowAtMostMaxItemsAndNoLoadingCardPastThem() throws Exception {
        PageAdapter adapter = adapter(2);
        adapter.pageLoaded(page(1, false, "a", "b", "c"));

        assertEquals(2, adapter.size());
        assertEquals("b", adapter.get(1));
        assertTrue(requested.isEmpty());
    }

    @Test
    public void anEmptyPageEndsTheListEvenWithANextLink() throws Exception {
        PageAdapter adapter = adapter(-1);
        adapter.pageLoaded(page(1, false));

        assertEquals(0, adapter.size());
    }
}
