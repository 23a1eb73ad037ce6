package com.lannebex.vdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;

import app.monitor.ConfigStore;
import app.monitor.RetryPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules the agent's jobs rest on: configuration, retries and event filtering. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MonitorRulesTest {

    @Test
    public void configParsingAppliesValuesAndKeepsPreviousOnBadDocument() {
        ConfigStore config = new ConfigStore();
        assertTrue(config.parseConfig("<configuration version=\"7\"><monitor server=\"http://127.0.0.1:9\"/>"
                + "<heartbeat active=\"no\" interval=\"soon\" severity=\"NOTICE\"/><location interval=\"once\"/>"
                + "<encryption><key>k1</key><iv>v1</iv></encryption><holdoff>250</holdoff></configuration>", true, "fallback"));
        assertEquals("7", config.getValue("configuration_version"));
        assertEquals("http://127.0.0.1:9", config.getValue("monitor_server"));
        assertFalse(config.getBoolean("heartbeat_active"));
        assertEquals(600000L, config.getLong("heartbeat_interval").longValue());
        assertEquals(Monitor.Severity.NOTICE.getId(), config.getInteger("heartbeat_severity").intValue());
        assertEquals(0L, config.getLong("location_interval").longValue());
        assertEquals("k1", config.getValue("encrypt_key"));
        assertEquals(250L, config.getLong("holdoff").longValue());

        // an unknown severity name fails the whole document; nothing of it is applied
        assertFalse(config.parseConfig("<configuration version=\"8\"><cpu severity=\"LOUD\"/></configuration>", false, "fallback"));
        assertEquals("7", config.getValue("configuration_version"));
        // without url or server the caller's server is used
        assertTrue(config.parseConfig("<configuration><monitor active=\"yes\"/></configuration>", false, "http://127.0.0.1:8"));
        assertEquals("http://127.0.0.1:8", config.getValue("monitor_server"));

        // an empty severity is left out like other empty values; the rest of the document applies
        assertTrue(config.parseConfig("<configuration version=\"9\"><cpu active=\"yes\" severity=\"\"/>"
                + "<asset-identification><region>north</region><user_id>u7</user_id></asset-identification>"
                + "<holdoff>300</holdoff>\n<key/></configuration>", false, "fallback"));
        assertEquals("9", config.getValue("configuration_version"));
        assertEquals("u7", config.getValue("assets_user_id"));
        // an element without text of its own takes no text of an earlier one
        assertEquals("0000000000000000", config.getValue("key_value"));
    }

    @Test
    public void retriesBackOffLinearlyUpToTheLimitAndStopAtTheMaximum() {
        final int[] attempts = {0};
        long start = SystemClock.uptimeMillis();
        Object result = new RetryPolicy(RuntimeEnvironment.getApplication(), new ConfigStore(), "test", 100, 150, 4)
                .executeWithRetry(new RetryPolicy.RetryAttempt() {
                    @Override
                    public Object attempt() {
                        return ++attempts[0];
                    }

                    @Override
                    public boolean shouldRetry(int attempt, Object result) {
                        return true;
                    }
                });
        assertEquals(4, attempts[0]);
        assertEquals(4, result);
        assertEquals(100 + 150 + 150, SystemClock.uptimeMillis() - start);
    }

    @Test
    public void eventsFilteredByCategorySwitchSeverityAndDirectList() {
        Application app = RuntimeEnvironment.getApplication();
        ConfigStore config = new ConfigStore();
        assertNotNull(EventsFactory.createEventNow(app, config, EventsFactory.HEARTBEAT, null, null));
        config.setBoolean("heartbeat_active", false);
        assertNull(EventsFactory.createEventNow(app, config, EventsFactory.HEARTBEAT, null, null));
        config.setBoolean("heartbeat_active", true);
        // heartbeat is INFO: a NOTICE limit drops it, an INFO limit lets it through
        config.setInteger("heartbeat_severity", Monitor.Severity.NOTICE.getId());
        assertNull(EventsFactory.createEventNow(app, config, EventsFactory.HEARTBEAT, null, null));
        config.setInteger("heartbeat_severity", Monitor.Severity.INFO.getId());
        assertNotNull(EventsFactory.createEventNow(app, config, EventsFactory.HEARTBEAT, null, null));

        // codes without a category of their own pass only when the direct list names them
        assertNull(EventsFactory.createEventNow(app, config, 5001, null, null));
        config.setValue("direct_event_code_list", "17,5000-5005");
        SendEvent direct = EventsFactory.createEventNow(app, config, 5001, new long[]{1, 2}, null);
        assertNotNull(direct);
        assertEquals("direct", direct.category);
        assertNull(EventsFactory.createEventNow(app, config, 5006, null, null));
    }

    @Test
    public void unacknowledgedEventStaysStoredAndIsSentLater() throws Exception {
        AgentHarness h = new AgentHarness();
        try {
            h.startThroughAdapter();
            h.waitFor(() -> h.storedCodes().isEmpty() && h.server.eventCodes().contains(377));
            String meId = h.agent.settings.majorVersion;
            // the server refuses events of an agent it does not know: held off, retried, kept
            h.agent.settings.majorVersion = "unknown";
            h.adapter.applicationStatus(Monitor.AreaType.EPG, Monitor.AppStatus.ACTIVE, 200);
            h.runServices();
            assertEquals(1, h.storedCodes().size());
            assertFalse(h.server.eventCodes().contains(24));

            h.agent.settings.majorVersion = meId;
            app.monitor.CachedEventSender.sendCachedEvents(h.app);
            h.waitFor(() -> h.storedCodes().isEmpty());
            assertTrue(h.server.eventCodes().contains(24));
            // an acknowledgement written with a closing tag is a success as well
            assertEquals("success", app.monitor.XmlResponseParser.parseSendResponse("<mirimon status=\"success\"></mirimon>").status);
        } finally {
            h.close();
        }
    }
}
