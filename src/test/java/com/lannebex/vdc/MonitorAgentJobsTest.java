package com.lannebex.vdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;

import app.monitor.PrefsStore;

import com.telvinex.OSMPPlayer.VOOSMPType;

import java.io.StringReader;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import monitorserver.MonitoringServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTrafficStats;
import org.spongycastle.openssl.PEMParser;
import org.spongycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.xml.sax.InputSource;

/**
 * The agent's jobs, started the way the player SDK's VOVMXAdapter starts it (behind its licence
 * check), against the monitoring-server stand-in. Playback is the SDK player stand-in's: its
 * analytics packets become the adapter's ...WithStreamHandle calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MonitorAgentJobsTest {
    private static final VOOSMPType.VO_OSMP_RETURN_CODE OK = VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    private AgentHarness h;

    @Before
    public void setUp() throws Exception {
        h = new AgentHarness();
    }

    @After
    public void tearDown() throws Exception {
        h.close();
    }

    @Test
    public void initLoginLoadsConfigStartsServicesAndLogsOut() throws Exception {
        h.startThroughAdapter();

        MonitoringServer.Request login = h.server.logins.get(0);
        // user id and subscriber id go out encrypted with the agent's privacy key
        AESCryptoUtils privacy = new AESCryptoUtils(AESCryptoUtils.getKey().getBytes(), AESCryptoUtils.getIV().getBytes());
        assertEquals("DefaultUser", privacy.decode(login.param("user_id")));
        assertEquals("DefaultSubsID", privacy.decode(login.param("sid")));
        assertEquals("DefaultAppID", login.param("app_id"));
        assertEquals("Android", login.param("os"));
        assertEquals("1.2.3", h.agent.settings.getValue("configuration_version"));
        assertEquals(h.server.url() + "/profile", h.agent.settings.getValue("set_get_server"));
        assertEquals("me1", h.agent.settings.majorVersion);
        assertTrue(h.alarmTargets().contains(MonitoringService.class.getName()));
        assertTrue(h.alarmTargets().contains(LocationService.class.getName()));
        // config loaded (83) and platform version (377) reach the server
        h.waitFor(() -> h.server.eventCodes().contains(83) && h.server.eventCodes().contains(377));

        h.adapter.disableVOVMXAdapter();
        h.waitFor(() -> h.server.sessions.isEmpty());
        assertEquals("me1", h.server.logouts.get(0).param("m"));
        assertFalse(h.alarmTargets().contains(MonitoringService.class.getName()));
    }

    @Test
    public void playbackSessionBecomesStoredThenUploadedEvents() throws Exception {
        h.startThroughAdapter();
        h.waitFor(() -> h.server.eventCodes().contains(377));

        h.play(false);
        h.player.pause();
        h.player.start();
        // nothing is uploaded while no service runs: the session waits in the database
        h.idleUntil(() -> h.packetsHandled() && h.storedCodes().contains(373L));
        // an on-demand session: source opened 251 (a channel would be tuned, 160), stopped 252
        List<Long> stored = h.storedCodes();
        for (long code : new long[]{251, 127, 128, 369, 373}) {
            assertTrue("stored " + code, stored.contains(code));
        }
        // the 2 s stream plays to its end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        h.idleUntil(() -> h.packetsHandled() && h.storedCodes().contains(252L));

        h.waitFor(() -> h.server.eventCodes().contains(252) && h.storedCodes().isEmpty());
        List<Integer> sent = h.server.eventCodes();
        for (int code : new int[]{251, 127, 128, 369, 373, 252, 255, 256}) {
            assertTrue("sent " + code, sent.contains(code));
        }
        MonitoringServer.Request stop = h.server.events.get(sent.indexOf(252));
        assertEquals("me1", stop.param("m"));
        assertEquals("00000002", stop.param("d3")); // END_OF_ASSET
    }

    @Test
    public void heartbeatAndDeviceChangesDuringPlaybackBecomeEvents82And419() throws Exception {
        h.startThroughAdapter();
        h.play(true);

        // the monitoring alarm fires: heartbeat with the device status
        h.fireAlarm(MonitoringService.class);
        h.waitFor(() -> h.server.eventCodes().contains(82) && h.server.eventCodes().contains(419));
        int statusEvents = count(419);
        // with it the CPU load; its idle value is a share of the time, in hundredths of a percent
        h.waitFor(() -> h.server.eventCodes().contains(80));
        long idle = Long.parseLong(h.server.events.get(h.server.eventCodes().indexOf(80)).param("d3"), 16);
        assertTrue("idle " + idle, idle >= 0 && idle <= 10000);

        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 15).putExtra(BatteryManager.EXTRA_SCALE, 100);
        h.app.sendStickyBroadcast(battery);
        h.waitFor(() -> lastStatus() != null && lastStatus().param("d2").equals("0000000f"));

        h.app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        h.waitFor(() -> "00000001".equals(lastStatus().param("d1")));

        AudioManager audio = (AudioManager) h.app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        h.app.sendBroadcast(new Intent(VolumeUtils.VOLUME_CHANGED_ACTION));
        h.waitFor(() -> "0000003c".equals(lastStatus().param("d0"))); // 9 of 15 = 60 %
        assertTrue(count(419) >= statusEvents + 3);
    }

    @Test
    public void networkStatisticsCountMobileTrafficOnceInTheTotals() throws Exception {
        h.startThroughAdapter();
        ShadowTrafficStats.setTotalTxPackets(100);
        ShadowTrafficStats.setMobileTxPackets(40);
        h.fireAlarm(MonitoringService.class);    // the first alarm only takes the baseline
        ShadowTrafficStats.setTotalTxPackets(130);
        ShadowTrafficStats.setMobileTxPackets(50);  // 10 of the 30 new packets went over mobile
        h.fireAlarm(MonitoringService.class);
        h.waitFor(() -> h.server.eventCodes().contains(194));
        assertEquals(30, Long.parseLong(h.server.events.get(h.server.eventCodes().indexOf(194)).param("d0"), 16));
    }

    private int count(int code) {
        int n = 0;
        for (int c : h.server.eventCodes()) {
            if (c == code) n++;
        }
        return n;
    }

    private MonitoringServer.Request lastStatus() {
        List<Integer> codes = h.server.eventCodes();
        int i = codes.lastIndexOf(419);
        return i < 0 ? null : h.server.events.get(i);
    }

    @Test
    public void eventsQueuedOfflineAreSentWhenConnectivityReturns() throws Exception {
        h.startThroughAdapter();
        h.waitFor(() -> h.storedCodes().isEmpty() && h.server.eventCodes().contains(377));
        // the system's broadcast reaches the receiver the manifest declares for it
        Intent change = new Intent("android.net.conn.CONNECTIVITY_CHANGE");

        h.setOnline(false);
        h.app.sendBroadcast(change);
        assertEquals(OK, h.adapter.applicationStatus(Monitor.AreaType.EPG, Monitor.AppStatus.ACTIVE, 200));
        assertEquals(OK, h.adapter.applicationStatus(Monitor.AreaType.EPG, Monitor.AppStatus.INACTIVE, 200));
        h.waitFor(() -> true);
        assertEquals(String.valueOf(h.storedCodes()), 2, h.storedCodes().size());
        assertFalse(h.server.eventCodes().contains(24));

        h.setOnline(true);
        h.app.sendBroadcast(change);     // schedules the send after the settle delay
        h.waitFor(() -> h.alarmTargets().contains(ConnectivityChangeReceiver.class.getName()));
        h.fireAlarm(ConnectivityChangeReceiver.class);
        h.waitFor(() -> h.storedCodes().isEmpty());
        assertEquals(2, count(24));
    }

    /**
     * Metadata export goes through the adapter, as does the status call that writes the agent's
     * log; profile set/get, registration and bind are the agent's own API, which neither the
     * adapter nor the app calls, so the test calls the agent.
     */
    @Test
    public void metadataProfileDebugLogRegistrationAndBind() throws Exception {
        h.startThroughAdapter();
        String uri = h.play(true);

        // metadata export: channels-<fnv of the source>.xml under the app id
        Map<String, String> metadata = new HashMap<>();
        metadata.put("FULL_LABEL", "Channel Seven");
        metadata.put("SHORT_LABEL", "Seven & Co");
        assertEquals(OK, h.adapter.playbackMetadataChange(0, metadata));
        String file = "channels-" + MonitorUtils.fnvHash(uri) + ".xml";
        h.waitFor(() -> h.server.metadataFiles.containsKey(file));
        assertTrue(h.server.metadataFiles.get(file).contains("<full_label>Channel Seven</full_label>"));
        // the export is well-formed XML, whatever characters the metadata holds
        assertEquals("Seven & Co", DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(h.server.metadataFiles.get(file))))
                .getElementsByTagName("short_label").item(0).getTextContent());
        assertEquals(Boolean.TRUE, h.agent.getStream(h.adapter.streamHandle).metadataState.sentFlags.get(MonitorUtils.fnvHash(uri)));

        // profile set, then get returns what was set
        assertEquals(Monitor.Status.OK, h.agent.profileSet("favourite_channel", "Channel Seven"));
        h.waitFor(() -> h.server.profiles.containsKey("DefaultUser/DefaultAppID/favourite_channel"));
        final Monitor.ProfileGetResponse[] got = new Monitor.ProfileGetResponse[1];
        assertEquals(Monitor.Status.OK, h.agent.profileGet("favourite_channel", new Monitor.OnProfileGetListener() {
            @Override
            public void onSuccess(Monitor.ProfileGetResponse response) {
                got[0] = response;
            }

            @Override
            public void onError() {
            }
        }));
        h.waitFor(() -> got[0] != null);
        assertEquals("Channel Seven", got[0].getValue());

        // registration: an RSA key pair is stored and a signed CSR returned
        JSONObject csr = h.agent.register(RSAKeyGenUtils.KeySize.KEY_2048, "device-7");
        assertEquals("device-7", csr.getString("deviceId"));
        PKCS10CertificationRequest request = (PKCS10CertificationRequest) new PEMParser(new StringReader(csr.getString("csr"))).readObject();
        StringBuilder pubKey = new StringBuilder();
        new StoreFile(MonitorAgent.storeFilePath).readField("pubKey", pubKey);
        assertTrue(request.isSignatureValid(new JcaContentVerifierProviderBuilder().build(RSAKeyGenUtils.Base64PubKeyToPubKeyObj(pubKey.toString()))));

        // bind: the token the backend encrypted for this device goes to the bind API
        StringBuilder token = new StringBuilder();
        assertEquals(RSAErrorCode.OK, RSACipherUtils.encryptWithPublicKey("jwt-for-device-7", pubKey.toString(), token));
        PrefsStore.getInstance(h.app).prefs.edit().putString("bind_api_url", h.server.url() + "/gpks/1.0/guid/").commit();
        assertTrue(h.agent.SetGuid("guid-7", token.toString()));
        h.waitFor(() -> h.agent.getBindDeviceStatus() == 1);
        assertEquals("jwt-for-device-7", h.server.bindings.get("guid-7"));
        assertEquals(h.server.iuids.get("guid-7"), h.agent.readIuid());

        // with an iuid, the agent's log goes to the debug server
        assertEquals(OK, h.adapter.applicationStatus(Monitor.AreaType.EPG, Monitor.AppStatus.ACTIVE, 200));
        h.waitFor(() -> !h.server.debugLog.isEmpty());
        assertTrue(h.server.debugLog.get(0).startsWith(h.agent.readIuid() + " "));
    }
}
