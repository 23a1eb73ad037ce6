package fi.lanrovia.hbx.api.hal.data.filter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TermTest {
    @Test
    public void searchTermMakesEveryWordAPrefixMatch() {
        Term term = SearchTerm.of("star wars**");
        assertEquals("search", term.getType());
        assertEquals("star* wars*", term.getTerm());
    }

    @Test(expected = IllegalArgumentException.class)
    public void intervalTermRefusesAnEndBeforeItsStart() {
        IntervalTerm.of(5000, 1000);
    }
}
