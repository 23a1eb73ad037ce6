package fi.lanrovia.hbx.api.hal.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.displaybitmaps.util.ImageFetcher;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.theoryinpractise.halbuilder.api.ReadableRepresentation;

import java.util.ArrayList;
import java.util.List;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.client.ui.BaseAppCompatActivity;
import fi.lanrovia.hbx.api.client.ui.CustomActionBar;
import fi.lanrovia.hbx.api.client.ui.MainActivity;
import fi.lanrovia.hbx.api.client.ui.NavigationDrawerFragment;
import fi.lanrovia.hbx.api.client.util.CustomActionBarBase;
import fi.lanrovia.hbx.api.hal.HalReader;
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder;
import fi.lanrovia.hbx.api.hal.datastructures.Media;
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase;
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter;
import fi.lanrovia.hbx.api.mediaplayer.PlaybackStarterDelegate;
import fi.lanrovia.hbx.api.provider.HbxComponent;
import fi.lanrovia.hbx.api.provider.HbxMenuItem;

import static org.koin.java.KoinJavaComponent.get;

/**
 * Base of the phone screens that read the service: signs in when needed, receives the results of
 * the HAL tasks it starts, hosts the navigation drawer with the service menu and opens the screen
 * of a menu item.
 */
public abstract class DataAccessActivity extends BaseAppCompatActivity
        implements AsyncHALContentTaskBase.AsyncHALContentTaskBaseCallbacks,
        NavigationDrawerFragment.NavigationDrawerCallbacks {

    private static final String TAG = DataAccessActivity.class.getSimpleName();
    public static final int REQUEST_CODE_LOGIN = 1000;

    public CastContext mCastContext;
    public SessionManagerListener<CastSession> mSessionManagerListener;
    public ChannelMediaHolder channelMediaHolder;
    public PlaybackStarterDelegate playbackStarter;

    /** Title, identifier and widgets of the menu item that opened this screen. */
    public CharSequence mTitle;
    public String identifier;
    public ArrayList<HbxComponent> mComponents;

    private NavigationDrawerFragment navigationDrawerFragment;
    private CustomActionBarBase customActionBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean showWaitSpinner;
    private View waitSpinner;
    private final List<ImageFetcher> imageFetchers = new ArrayList<>();
    private final TaskRegistry tasks = new TaskRegistry();

    /** Starts loading the screen's data; called once signed in. */
    public abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channelMediaHolder = get(ChannelMediaHolder.class);
        playbackStarter = new PlaybackStarterDelegate(this, this);
        if (getResources().getBoolean(R.bool.enable_cast)) {
            try {
                mCastContext = CastContext.getSharedInstance(this);
            } catch (RuntimeException e) {
                Log.w(TAG, "Cast is not available", e);
            }
        }
        handleIntent(getIntent());
    }

    /**
     * The screen's layout is placed in a drawer layout whose drawer holds the navigation drawer,
     * under the wait spinner.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_drawer);
        ViewGroup content = findViewById(R.id.drawer_content);
        LayoutInflater.from(this).inflate(layoutResID, content, true);
        waitSpinner = findViewById(R.id.wait_spinner);
        setShowWaitSpinner(showWaitSpinner);
        navigationDrawerFragment = new NavigationDrawerFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.navigation_drawer, navigationDrawerFragment)
                .commitNow();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (navigationDrawerFragment != null) {
            navigationDrawerFragment.setUp(R.id.navigation_drawer, findViewById(R.id.drawer_layout), null);
        }
        if (!isLoggedIn()) {
            doLogin();
        } else if (navigationDrawerFragment != null) {
            navigationDrawerFragment.getMenu();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCastContext != null && mSessionManagerListener != null) {
            mCastContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);
        }
    }

    @Override
    protected void onPause() {
        if (mCastContext != null && mSessionManagerListener != null) {
            mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        imageFetchers.clear();
        super.onDestroy();
    }

    /**
     * Reads the settings of the menu item that opened this screen (see HbxMenuItem.getSettingsBundle).
     */
    public void handleIntent(Intent intent) {
        Bundle settings = intent == null ? null : intent.getBundleExtra(HbxMenuItem.ARG_SETTINGS_BUNDLE_KEY);
        if (settings == null) {
            return;
        }
        String name = settings.getString(HbxMenuItem.ARG_ACTIVITY_NAME);
        if (name != null) {
            mTitle = name;
            setTitle(name);
        }
        identifier = settings.getString(HbxMenuItem.ARG_ACTIVITY_IDENTIFIER);
        ArrayList<HbxComponent> components = settings.getParcelableArrayList(HbxMenuItem.ARG_ACTIVITY_COMPONENTS);
        // A menu item without widgets gives no components.
        mComponents = components == null || components.isEmpty() ? null : components;
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(new HalReader(this, HalReader.XRTV_REALM).getAuthToken());
    }

    /** Opens the sign-in screen; its result comes back under REQUEST_CODE_LOGIN. */
    public void doLogin() {
        startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_CODE_LOGIN);
    }

    /**
     * Forgets the token and starts over from the launcher screen, which asks to sign in.
     */
    public void signOut() {
        new HalReader(this, HalReader.XRTV_REALM).removeContextToken(HalReader.XRTV_REALM);
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the screen of a menu item with the item's settings; the sign-in screen answers with a
     * result, and the sign-out item signs out.
     */
    public void startActivityFromMenuItem(HbxMenuItem menuItem) {
        if (menuItem.getType() == HbxMenuItem.MainMenuType.SIGN_OUT) {
            signOut();
            return;
        }
        String activity = menuItem.getLinkActivity();
        if (TextUtils.isEmpty(activity)) {
            Log.w(TAG, "No screen for menu item " + menuItem.getName(this));
            return;
        }
        Intent intent = new Intent().setClassName(this, activity);
        intent.putExtra(HbxMenuItem.ARG_SETTINGS_BUNDLE_KEY, menuItem.getSettingsBundle());
        if (menuItem.getType() == HbxMenuItem.MainMenuType.SIGN_IN) {
            startActivityForResult(intent, REQUEST_CODE_LOGIN);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        HbxMenuItem menuItem = navigationDrawerFragment == null ? null : navigationDrawerFragment.getMenuItemAt(position);
        if (menuItem != null) {
            startActivityFromMenuItem(menuItem);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (navigationDrawerFragment == null || !navigationDrawerFragment.isDrawerOpen()) {
            restoreActionBar();
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && mTitle != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(mTitle);
        }
    }

    public void onSectionAttached(String number) {
        mTitle = number;
    }

    /**
     * Results of the tasks this screen started. A 401 signs out; otherwise the result is handed on
     * unless the screen is closing.
     */
    @Override
    public boolean onAsyncHALContentTaskDone(int taskID, ReadableRepresentationAdapter result, ReadableRepresentation resultingRR) {
        setShowWaitSpinner(false);
        if (resultingRR == null && getLastResponseCodeForTask(taskID) == 401) {
            if (!isFinishing()) {
                signOut();
            }
            return false;
        }
        return !isFinishing();
    }

    @Override
    public void onAsyncHALContentTaskCanceled(int taskID) {
        setShowWaitSpinner(false);
    }

    @Override
    public void onPreExecuteAsyncHALContentTask(int taskID) {
        setShowWaitSpinner(true);
    }

    @Override
    public void registerOnFinishedListener(AsyncHALContentTaskBase<?> asyncTask) {
        tasks.register(asyncTask);
    }

    @Override
    public Context getCallbackContext() {
        return this;
    }

    public AsyncHALContentTaskBase<?> getTaskObjectForId(int taskID) {
        return tasks.last(taskID);
    }

    public List<AsyncHALContentTaskBase<?>> getTaskObjectListForId(int taskID) {
        return tasks.all(taskID);
    }

    public int getLastResponseCodeForTask(int taskID) {
        return tasks.lastResponseCode(taskID);
    }

    public String getLastErrorMessageForTask(int taskID) {
        return tasks.lastErrorMessage(taskID);
    }

    public void setShowWaitSpinner(boolean show) {
        showWaitSpinner = show;
        if (waitSpinner != null) {
            waitSpinner.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public CustomActionBarBase getCustomActionBar() {
        if (customActionBar == null && getSupportActionBar() != null) {
            customActionBar = new CustomActionBar(this);
            customActionBar.setupActionBar();
        }
        return customActionBar;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    public void registerImageFetcher(ImageFetcher imageFetcher) {
        imageFetchers.add(imageFetcher);
    }

    public CastContext getMCastContext() {
        return mCastContext;
    }

    public ArrayList<HbxComponent> getMComponents() {
        return mComponents;
    }

    public String getIdentifier() {
        return identifier;
    }

    public PlaybackStarterDelegate getPlaybackStarter() {
        return playbackStarter;
    }

    public Context getContext() {
        return this;
    }

    public boolean getDrawerIndicatorEnabled() {
        return navigationDrawerFragment != null && navigationDrawerFragment.getDrawerIndicatorEnabled();
    }

    public void setDrawerIndicatorEnabled(boolean enabled) {
        if (navigationDrawerFragment != null) navigationDrawerFragment.setDrawerIndicatorEnabled(enabled);
    }

    // Usage events: the analytics service is not part of this build, so they are logged.
    public void setCurrentScreenName(String screenName) {
        Log.d(TAG, "screen: " + screenName);
    }

    public void sendSearchEvent(String query) {
        Log.d(TAG, "search: " + query);
    }

    public void sendViewItemEvent(Media media) {
        Log.d(TAG, "view item: " + (media == null ? null : media.getResourceHref()));
    }
}
