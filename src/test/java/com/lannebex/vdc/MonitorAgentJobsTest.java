package com.lannebex.vdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;

import app.monitor.PrefsStore;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import monitorserver.MonitoringServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.spongycastle.openssl.PEMParser;
import org.spongycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;

/**
 * The agent's jobs, driven with the calls and attributes the player SDK's VOVMXAdapter uses,
 * against the monitoring-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MonitorAgentJobsTest {
    private AgentHarness h;

    @Before
    public void setUp() throws Exception {
        h = new AgentHarness();
    }

    @After
    public void tearDown() {
        h.close();
    }

    private List<String> alarmTargets() {
        List<String> targets = new ArrayList<>();
        AlarmManager am = (AlarmManager) h.app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            targets.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        return targets;
    }

    @Test
    public void initLoginLoadsConfigStartsServicesAndLogsOut() throws Exception {
        h.initAndLogin();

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
        assertTrue(alarmTargets().contains(MonitoringService.class.getName()));
        assertTrue(alarmTargets().contains(LocationService.class.getName()));
        // config loaded (83) and platform version (377) reach the server
        h.waitFor(() -> h.server.eventCodes().contains(83) && h.server.eventCodes().contains(377));

        h.agent.logout();
        h.waitFor(() -> h.server.sessions.isEmpty());
        assertEquals("me1", h.server.logouts.get(0).param("m"));
        assertFalse(alarmTargets().contains(MonitoringService.class.getName()));
    }

    @Test
    public void playbackSessionBecomesStoredThenUploadedEvents() {
        h.initAndLogin();
        h.waitFor(() -> h.server.eventCodes().contains(377));
        Map<String, String> generic = new HashMap<>();
        String uri = "http://127.0.0.1:1/live/channel1.m3u8";

        int stream = h.agent.getStreamHandle(Monitor.StreamFunction.DOWNLOAD_AND_PLAYBACK);
        assertEquals(Monitor.Status.OK, h.agent.playbackRequestWithStreamHandle(Monitor.IdentifiedType.URL, uri, stream,
                Monitor.DeliveryType.STREAM, Monitor.MediaType.LINEAR_CHANNEL, Monitor.StreamType.AUDIO_VIDEO,
                Monitor.StartCause.APP_USER_INPUT, uri, "", generic, new HashMap<String, String>(), 5));
        assertEquals(Monitor.Status.OK, h.agent.playbackStartedVideoWithStreamHandle(stream, 0, 1280, 720, 5));
        assertEquals(Monitor.Status.OK, h.agent.playbackStartedAudioWithStreamHandle(stream, 0, "en", 5));
        assertEquals(Monitor.Status.OK, h.agent.playbackPausedWithStreamHandle(stream, 4000, 5));
        assertEquals(Monitor.Status.OK, h.agent.playbackResumedWithStreamHandle(stream, 4000, 5));
        // the upload started by the first event is still pending: the session waits in the database
        List<Long> stored = h.storedCodes();
        for (long code : new long[]{160, 127, 128, 369, 373}) {
            assertTrue("stored " + code, stored.contains(code));
        }
        assertEquals(Monitor.Status.OK, h.agent.playbackStoppedWithStreamHandle(stream, 9000, Monitor.EndCause.END_OF_ASSET, 5));

        h.waitFor(() -> h.server.eventCodes().contains(161) && h.storedCodes().isEmpty());
        List<Integer> sent = h.server.eventCodes();
        for (int code : new int[]{160, 127, 128, 369, 373, 161, 164, 165}) {
            assertTrue("sent " + code, sent.contains(code));
        }
        MonitoringServer.Request stop = h.server.events.get(sent.indexOf(161));
        assertEquals("me1", stop.param("m"));
        assertEquals("00000002", stop.param("d3")); // END_OF_ASSET
    }

    @Test
    public void heartbeatAndDeviceChangesDuringPlaybackBecomeEvents82And419() {
        h.initAndLogin();
        int stream = h.agent.getStreamHandle(Monitor.StreamFunction.DOWNLOAD_AND_PLAYBACK);
        h.agent.playbackRequestWithStreamHandle(Monitor.IdentifiedType.URL, "http://127.0.0.1:1/a.m3u8", stream,
                Monitor.DeliveryType.STREAM, Monitor.MediaType.ON_DEMAND, Monitor.StreamType.AUDIO,
                Monitor.StartCause.APP_USER_INPUT, null, "", new HashMap<String, String>(), new HashMap<String, String>(), 0);
        h.agent.playbackStartedAudioWithStreamHandle(stream, 0, "en", 0);

        // the monitoring alarm fires: heartbeat with the device status
        new MonitoringService().onReceive(h.app, new Intent(h.app, MonitoringService.class));
        h.waitFor(() -> h.server.eventCodes().contains(82) && h.server.eventCodes().contains(419));
        int statusEvents = count(419);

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
    public void eventsQueuedOfflineAreSentWhenConnectivityReturns() {
        h.initAndLogin();
        h.waitFor(() -> h.server.eventCodes().contains(377));
        ConnectivityChangeReceiver receiver = new ConnectivityChangeReceiver();
        Intent change = new Intent("android.net.conn.CONNECTIVITY_CHANGE");

        h.setOnline(false);
        receiver.onReceive(h.app, change);
        h.agent.applicationStatus(Monitor.AreaType.EPG, Monitor.AppStatus.ACTIVE, 200, 0);
        h.agent.applicationStatus(Monitor.AreaType.EPG, Monitor.AppStatus.INACTIVE, 200, 0);
        h.runServices();
        assertEquals(2, h.storedCodes().size());
        assertFalse(h.server.eventCodes().contains(24));

        h.setOnline(true);
        receiver.onReceive(h.app, change);     // schedules the send after the settle delay
        assertTrue(alarmTargets().contains(ConnectivityChangeReceiver.class.getName()));
        receiver.onReceive(h.app, change);     // the alarm fires
        h.waitFor(() -> h.storedCodes().isEmpty());
        assertEquals(2, count(24));
    }

    @Test
    public void metadataProfileDebugLogRegistrationAndBind() throws Exception {
        h.initAndLogin();
        String uri = "http://127.0.0.1:1/live/channel7.m3u8";
        int stream = h.agent.getStreamHandle(Monitor.StreamFunction.DOWNLOAD_AND_PLAYBACK);
        h.agent.playbackRequestWithStreamHandle(Monitor.IdentifiedType.URL, uri, stream, Monitor.DeliveryType.STREAM,
                Monitor.MediaType.LINEAR_CHANNEL, Monitor.StreamType.AUDIO_VIDEO, Monitor.StartCause.APP_USER_INPUT,
                uri, "", new HashMap<String, String>(), new HashMap<String, String>(), 0);

        // metadata export: channels-<fnv of the source>.xml under the app id
        Map<String, String> metadata = new HashMap<>();
        metadata.put("FULL_LABEL", "Channel Seven");
        metadata.put("SHORT_LABEL", "Seven");
        assertEquals(Monitor.Status.OK, h.agent.playbackMetadataChangeWithStreamHandle(stream, 0, metadata));
        String file = "channels-" + MonitorUtils.fnvHash(uri) + ".xml";
        h.waitFor(() -> h.server.metadataFiles.containsKey(file));
        assertTrue(h.server.metadataFiles.get(file).contains("<full_label>Channel Seven</full_label>"));
        assertEquals(Boolean.TRUE, h.agent.getStream(stream).metadataState.sentFlags.get(MonitorUtils.fnvHash(uri)));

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
        h.agent.applicationStatus(Monitor.AreaType.EPG, Monitor.AppStatus.ACTIVE, 200);
        h.waitFor(() -> !h.server.debugLog.isEmpty());
        assertTrue(h.server.debugLog.get(0).startsWith(h.agent.readIuid() + " "));
    }
}
