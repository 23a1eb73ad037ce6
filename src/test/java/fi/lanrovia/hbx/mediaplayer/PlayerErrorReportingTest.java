package fi.lanrovia.hbx.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.telvinex.OSMPPlayerImpl.VOCommonPlayerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import fi.lanrovia.hbx.api.hal.TestBackend;

/**
 * Errors of the player SDK reach the app's player (TelviNexServiceMediaPlayer) through
 * MediaPlayerService as the message TelviNexMediaPlayerService maps them to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerErrorReportingTest {

    /** The error listener the playback screens give the player. */
    static final class Errors implements LanroviaMediaPlayer.OnErrorListener {
        final List<String> messages = new ArrayList<>();
        final List<Integer> codes = new ArrayList<>();

        @Override
        public boolean onError(int what, int extra) {
            codes.add(what);
            return true;
        }

        @Override
        public void setErrorMessage(String msg) {
            messages.add(msg);
        }
    }

    private Application app;
    private ServiceController<MediaPlayerService> service;
    private TelviNexServiceMediaPlayer player;
    private final Errors errors = new Errors();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        VOCommonPlayerImpl.markLicensedForTest(false);
        if (service != null) {
            service.destroy();
        }
    }

    /** Plays the URI with an audio-only player the way the radio and channel screens do. */
    private void play(String uri) {
        Intent intent = new Intent(app, MediaPlayerService.class).setAction(TelviNexMediaPlayerService.ACTION_PLAY).setData(Uri.parse(uri));
        service = Robolectric.buildService(MediaPlayerService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                service.get().onBind(intent));
        player = new TelviNexServiceMediaPlayer(app, true);
        player.setOnHBErrorListener(errors);
        player.setVideoURI(Uri.parse(uri));
        // the system starts the service the player started, then connects the binding
        service.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutLicenceTheOpenFailsWithTheLicenceMessage() {
        play("http://streams.invalid/channel.m3u8");

        assertEquals(1, errors.messages.size());
        assertTrue(errors.messages.get(0), errors.messages.get(0).startsWith(app.getString(R.string.VO_OSMP_CB_LICENSE_FAIL)));
        assertEquals(Arrays.asList(1), errors.codes);
        // the player was released after the error
        assertEquals(false, player.bound);
    }

    @Test
    public void aStreamThatCannotBeReachedEndsPlaybackWithTheConnectionMessage() throws Exception {
        VOCommonPlayerImpl.markLicensedForTest(true);
        File missing = new File(app.getCacheDir(), "missing.m3u8");

        play(Uri.fromFile(missing).toString());
        TestBackend.idleUntil(() -> !errors.codes.isEmpty());

        assertEquals(1, errors.messages.size());
        assertTrue(errors.messages.get(0), errors.messages.get(0).startsWith(app.getString(R.string.VO_OSMP_SRC_CB_CONNECTION_FAIL)));
        assertEquals(Arrays.asList(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_FAIL.getValue()), errors.codes);
        assertEquals(false, player.bound);
    }
}
