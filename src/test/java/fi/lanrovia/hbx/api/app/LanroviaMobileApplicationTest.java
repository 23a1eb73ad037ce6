package fi.lanrovia.hbx.api.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.koin.java.KoinJavaComponent.get;

import android.content.SharedPreferences;
import android.net.http.HttpResponseCache;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.ContextFunctionsKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.function.BooleanSupplier;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.client.ui.LoginPreferenceActivity;
import fi.lanrovia.hbx.api.client.util.FastDateTimeZoneProvider;
import fi.lanrovia.hbx.api.client.util.LocaleHelper;
import fi.lanrovia.hbx.api.hal.HalReader;
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder;
import fi.lanrovia.hbx.api.hal.data.StringService;
import fi.lanrovia.hbx.api.hal.ui.ProvisionDelegate;
import fi.lanrovia.hbx.api.hal.ui.ProvisionDelegateImpl;

@RunWith(RobolectricTestRunner.class)
public class LanroviaMobileApplicationTest {
    private static final String ZONE_PROVIDER = "org.joda.time.DateTimeZone.Provider";

    @After
    public void stopKoin() {
        ContextFunctionsKt.stopKoin();
    }

    @Test
    public void startSetsUpKoinHttpCacheTokenNameSavedLanguageAndZoneProvider() throws Exception {
        LanroviaMobileApplication app = (LanroviaMobileApplication) RuntimeEnvironment.getApplication();
        // Start again, from nothing set up, with a language saved by an earlier run.
        ContextFunctionsKt.stopKoin();
        waitFor(() -> HttpResponseCache.getInstalled() != null);
        HttpResponseCache.getInstalled().delete();
        HalReader.Companion.setTokenName("");
        LocaleHelper.INSTANCE.setCurrentLocale(Locale.ENGLISH);
        System.clearProperty(ZONE_PROVIDER);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(LanroviaMobileApplication.SETTINGS_LANGUAGE_VALUE, "fi").commit();
        app.onCreate();

        // What is injected is what app/koin/definitions build.
        assertEquals(StringService.Companion.getText(app, R.string.general_all), get(ChannelMediaHolder.class).getAllChannelsCategory().getName());
        assertTrue(get(ProvisionDelegate.class) instanceof ProvisionDelegateImpl);
        assertEquals("HBX-TOKEN", HalReader.Companion.getTokenName());
        waitFor(() -> HttpResponseCache.getInstalled() != null);
        waitFor(() -> "fi".equals(LocaleHelper.INSTANCE.getCurrentLocale().getLanguage()));
        waitFor(() -> FastDateTimeZoneProvider.class.getName().equals(System.getProperty(ZONE_PROVIDER)));
    }

    @Test
    public void serverPreferenceChangeRestartsKoinAndHalReader() {
        LoginPreferenceActivity activity = Robolectric.buildActivity(LoginPreferenceActivity.class).setup().get();
        ChannelMediaHolder before = get(ChannelMediaHolder.class);
        HalReader.Companion.setTokenName("");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        preferences.edit().putString(activity.getString(R.string.server_preference_key), "http://127.0.0.1:1").commit();

        assertNotSame(before, get(ChannelMediaHolder.class));
        assertEquals("HBX-TOKEN", HalReader.Companion.getTokenName());
    }

    /** Work started in the background by the application is given a few seconds to finish. */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
