package fi.lanrovia.hbx;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.ContextFunctionsKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.HalReader;
import fi.lanrovia.hbx.api.hal.TestBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as its users would here: the backend stand-in on this machine, the server
 * setting pointed at it, and the manifest's launcher activity run under Robolectric. Follows the
 * screens it opens (typing the user name and password on the sign-in screen) and prints what each
 * one shows. Not matched by Surefire's default includes, so `mvn test` doesn't run it:
 *   mvn -q test -Dtest=RunMain -Dsurefire.failIfNoSpecifiedTests=false
 * Options: -Drun.launcher=tv (the LEANBACK_LAUNCHER activity), -Drun.user=.. -Drun.password=..,
 * -Drun.port=N (the stand-in's port; a free one by default).
 */
@RunWith(RobolectricTestRunner.class)
public class RunMain {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    private String lastToast;

    @Test
    public void run() throws Exception {
        BackendServer server = TestBackend.INSTANCE.start(app, Integer.getInteger("run.port", 0));
        try {
            System.out.println("backend stand-in at " + server.baseUrl());
            // A first start: no token kept from an earlier run in this JVM.
            new HalReader(app, HalReader.XRTV_REALM).removeContextToken(HalReader.XRTV_REALM);

            String category = "tv".equals(System.getProperty("run.launcher"))
                    ? Intent.CATEGORY_LEANBACK_LAUNCHER : Intent.CATEGORY_LAUNCHER;
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(app.getPackageName());
            ActivityInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo;
            Activity screen = open(launcher.setClassName(info.packageName, info.name));
            for (int step = 0; step < 10 && screen != null; step++) {
                settle(screen);
                print(screen);
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next == null) {
                    showDrawer(screen);
                    break;
                }
                Activity opened = open(next);
                if (opened.findViewById(R.id.login_button) != null) {
                    signIn(opened);
                    if (!opened.isFinishing()) break; // refused: the sign-in screen stays
                    shadowOf(screen).receiveResult(next, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
                } else {
                    screen = opened;
                }
            }
        } finally {
            server.stop();
            ContextFunctionsKt.stopKoin();
        }
    }

    private Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("\nstarting " + cls.getSimpleName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private void signIn(Activity login) throws InterruptedException {
        settle(login);
        print(login);
        String user = System.getProperty("run.user", "demo");
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(System.getProperty("run.password", "demo1234"));
        System.out.println("signing in as " + user);
        login.findViewById(R.id.login_button).performClick();
        View error = login.findViewById(R.id.login_error);
        long end = System.currentTimeMillis() + 20_000;
        while (!login.isFinishing() && error.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        print(login);
    }

    /** Opens the screen's navigation drawer, if it has one, and prints the menu it lists. */
    private void showDrawer(Activity screen) {
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        if (drawer == null) return;
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + screen.getClass().getSimpleName() + " drawer");
        System.out.print(texts(screen.findViewById(R.id.navigation_drawer), "  "));
    }

    /**
     * Runs the main looper, and the services the screens start (Robolectric only records them),
     * until the screen opens another, closes, or, no longer busy, shows
     * the same for -Drun.settle ms (3 s by default; 30 s at most).
     */
    private void settle(Activity screen) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        long stableSince = System.currentTimeMillis();
        String shown = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            if (shadowOf(screen).peekNextStartedActivity() != null || screen.isFinishing()) return;
            String now = texts(screen.getWindow().getDecorView(), "");
            if (!now.equals(shown)) {
                shown = now;
                stableSince = System.currentTimeMillis();
            } else if (!now.contains("(busy)") && System.currentTimeMillis() - stableSince > Integer.getInteger("run.settle", 3000)) {
                return;
            }
            Thread.sleep(50);
        }
    }

    /** As the system does: one instance of each service, created on its first start. */
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> service = services.get(cls);
                if (service == null) {
                    service = Robolectric.buildService(cls, intent).create();
                    services.put(cls, service);
                }
                service.withIntent(intent).startCommand(0, ++startId);
            } catch (Exception e) {
                System.out.println("service " + intent.getComponent() + " failed: " + e);
            }
        }
    }

    private void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (closed)" : "")
                + " title \"" + screen.getTitle() + "\"");
        System.out.print(texts(screen.getWindow().getDecorView(), "  "));
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) System.out.println("  toast: \"" + toast + "\"");
        lastToast = toast;
    }

    /** The texts of the shown views, lists with their item counts, indented by list. */
    private static String texts(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder();
        String id = "";
        try {
            if (v.getId() != View.NO_ID) id = v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            // an id made at run time
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence text = t.getTransformationMethod() == null ? t.getText() : t.getTransformationMethod().getTransformation(t.getText(), t);
            if (text.length() == 0 && v instanceof EditText) text = "[" + t.getHint() + "]";
            if (text.length() > 0) out.append(indent).append(id.isEmpty() ? "" : id + ": ").append(text.toString().replace('\n', ' ')).append('\n');
        } else if (v instanceof ImageView && v.getContentDescription() != null) {
            out.append(indent).append("(image ").append(v.getContentDescription()).append(")\n");
        } else if (v instanceof ProgressBar && ((ProgressBar) v).isIndeterminate()) {
            out.append(indent).append("(busy)\n");
        } else if (v instanceof RecyclerView || v instanceof AdapterView) {
            int count = v instanceof RecyclerView
                    ? (((RecyclerView) v).getAdapter() == null ? 0 : ((RecyclerView) v).getAdapter().getItemCount())
                    : ((AdapterView<?>) v).getCount();
            out.append(indent).append("[").append(id).append(": ").append(count).append(" items]\n");
            indent += "  ";
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) out.append(texts(g.getChildAt(i), indent));
        }
        return out.toString();
    }
}
