package fi.lanrovia.hbx.api.hal.ui.tv;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.ProgressBarManager;

import com.theoryinpractise.halbuilder.api.Link;
import com.theoryinpractise.halbuilder.api.ReadableRepresentation;

import fi.lanrovia.hbx.api.client.tv.view.main.TVActivity;
import fi.lanrovia.hbx.api.hal.HalReader;
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase;
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter;
import fi.lanrovia.hbx.api.hal.ui.LoginActivity;
import fi.lanrovia.hbx.api.hal.ui.TaskRegistry;

/**
 * Base of the TV activities. Without a stored session token the sign-in screen is opened for
 * request code 1000. It receives the results of the activity's HAL tasks, keeps the last response
 * code and error message of each task id, shows a progress spinner while tasks run (when asked
 * to), and signs out, which also happens when HalLoader gets a 401.
 */
public abstract class TVDataAccessActivity extends FragmentActivity
        implements AsyncHALContentTaskBase.AsyncHALContentTaskBaseCallbacks {

    public static final int REQUEST_LOGIN = 1000;

    private final TaskRegistry tasks = new TaskRegistry();
    private ProgressBarManager progressBarManager;
    private boolean showWaitSpinner = false;
    private boolean loginShowing = false;
    private int runningTasks = 0;

    public abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null && !isLoggedIn()) {
            doLogin();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN) {
            loginShowing = false;
        }
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(new HalReader(this, HalReader.XRTV_REALM).getAuthToken());
    }

    /**
     * Opens the sign-in screen unless it is already waiting for its result.
     */
    public void doLogin() {
        if (!loginShowing) {
            loginShowing = true;
            startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
        }
    }

    /**
     * Forgets the token and starts over from the TV launcher screen, which asks to sign in. May be
     * called from any thread.
     */
    public void signOut() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(this::signOut);
            return;
        }
        new HalReader(this, HalReader.XRTV_REALM).removeContextToken(HalReader.XRTV_REALM);
        Intent intent = new Intent(this, TVActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Removes this device from the account (DELETE on the device resource), then signs out.
     */
    public void signOutAndUnassignDevice(final Link deviceLink) {
        final Context context = getApplicationContext();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            new HalReader(context, HalReader.XRTV_REALM).getHal(HalReader.RequestMethod.DELETE, deviceLink.getHref());
            signOut();
        });
    }

    public boolean getShowWaitSpinner() {
        return showWaitSpinner;
    }

    public void setShowWaitSpinner(boolean show) {
        showWaitSpinner = show;
        updateSpinner();
    }

    private void updateSpinner() {
        if (progressBarManager == null) {
            if (!showWaitSpinner) {
                return;
            }
            progressBarManager = new ProgressBarManager();
            progressBarManager.setRootView((ViewGroup) findViewById(android.R.id.content));
        }
        if (showWaitSpinner && runningTasks > 0) {
            progressBarManager.show();
        } else {
            progressBarManager.hide();
        }
    }

    public int getLastResponseCodeForTask(int taskID) {
        return tasks.lastResponseCode(taskID);
    }

    public String getLastErrorMessageForTask(int taskID) {
        return tasks.lastErrorMessage(taskID);
    }

    @Override
    public boolean onAsyncHALContentTaskDone(int taskID, ReadableRepresentationAdapter result, ReadableRepresentation resultingRR) {
        taskEnded();
        return resultingRR != null;
    }

    @Override
    public void onAsyncHALContentTaskCanceled(int taskID) {
        taskEnded();
    }

    @Override
    public void onPreExecuteAsyncHALContentTask(int taskID) {
        runningTasks++;
        updateSpinner();
    }

    @Override
    public void registerOnFinishedListener(AsyncHALContentTaskBase<?> asyncTask) {
        tasks.register(asyncTask);
    }

    @Override
    public Context getCallbackContext() {
        return this;
    }

    private void taskEnded() {
        runningTasks = Math.max(0, runningTasks - 1);
        updateSpinner();
    }
}
