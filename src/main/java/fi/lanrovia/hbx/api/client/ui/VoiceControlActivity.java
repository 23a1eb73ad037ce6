/*
 * Sends spoken commands to a chosen device. onCreate starts task 1, which loads the device list,
 * and its result keeps only links whose title contains "STB". With the selector UI, the devices
 * fill a grid, and a tap saves the device's href and opens the speech recognizer. Without it, the
 * activity is translucent, picks the saved device or the first one, and opens the recognizer
 * directly. onActivityResult shows the phrase as a toast. It then opens a numeric password dialog
 * for phrases starting with "password", or logs the phrase and posts it as JSON to the device's
 * command URL. In the headless mode the activity finishes after the result.
 */
package fi.lanrovia.hbx.api.client.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.common.collect.ImmutableMap;
import com.theoryinpractise.halbuilder.api.Link;
import com.theoryinpractise.halbuilder.api.ReadableRepresentation;

import org.json.JSONObject;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.client.util.HttpClientHelper;
import fi.lanrovia.hbx.api.hal.LinkArrayAdapter;
import fi.lanrovia.hbx.api.hal.data.StringService;
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask;
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter;
import fi.lanrovia.hbx.api.hal.tasks.SessionCreateAsyncHALContentTask;
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public class VoiceControlActivity extends DataAccessActivity implements LinkArrayAdapter.DeviceAdapterCallbacks {

    public static final String TAG = VoiceControlActivity.class.getSimpleName();
    /**
     * Intent extra for the mode; if it is missing, the selector UI is shown.
     */
    public static final String ARG_SHOW_UI = "show_device_selector_ui";

    /**
     * Stays null until a device is tapped or picked from the loaded list.
     */
    public Link selectedDevice = null;
    public GridView deviceGrid;
    public ArrayAdapter logAdapter;
    public ArrayAdapter deviceAdapter;
    public boolean showDeviceSelector;
    public SharedPreferences preferences;
    public String password = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate, or the translucent theme would not take
        // effect.
        showDeviceSelector = getIntent().getBooleanExtra(ARG_SHOW_UI, true);
        // without the device selector the activity is shown translucent
        if (!showDeviceSelector) {
            setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        }

        super.onCreate(savedInstanceState);

        // Without a content view, findViewById below returns null. logList is guarded for that,
        // and deviceGrid is only used when the selector is shown.
        if (showDeviceSelector) {
            setContentView(R.layout.voice_control);
        }

        // The preferences are private to this activity and hold the last chosen device href.
        preferences = getPreferences(Context.MODE_PRIVATE);
        logAdapter = new ArrayAdapter<String>(this,
                R.layout.text_view_setting);

        ListView logList = ((ListView) findViewById(R.id.lv_voice_log));
        if (null != logList) {
            logList.setAdapter(logAdapter);
        }
        deviceGrid = (GridView) findViewById(R.id.device_grid);
        deviceAdapter = new LinkArrayAdapter(this, ImmutableMap.of("http://api.hbx.fi/a/xrtv/profiles/device/tv/", R.layout.box_item));
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the recognizer started by startSpeechRecognition.
        if (0 == requestCode) {
            if (RESULT_OK == resultCode) {
                List<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // The first entry is the recognizer's top match.
                String text = result.get(0);
                Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
                // A screen made again while the recognizer was shown has no device chosen yet, so
                // the phrase has nowhere to go.
                if (selectedDevice == null) {
                    return;
                }
                // Matches phrases that start with "password" in any case. For example, "Password
                // now" opens the dialog and sends nothing yet.
                if (text.toLowerCase().indexOf("password") == 0) {
                    showNumberDialog();
                    return;
                } else {
                    // For example, with a device titled Box and the phrase "next", the log line is
                    // "Sent command to Box: next".
                    String logLine = "Sent command"
                            + ((selectedDevice == null) ? "Tv" : " to "
                            + selectedDevice.getTitle()) + ": " + text;
                    logAdapter.add(logLine);
                    // Blocks this thread until the device list task (id 1) has fetched the list.
                    waitForDataTask();

                    SessionCreateAsyncHALContentTask task = new SessionCreateAsyncHALContentTask(this, 0);
                    String url = HttpClientHelper.getServiceUrl(this) + "/xrtv/media/hacks/intent/command/" + selectedDevice.getName();

                    // JSONObject.quote adds the quotes and escapes the phrase. For example, next
                    // becomes {"type":"voice-command","data":"next"}.
                    task.setJsonData("{\"type\":\"voice-command\",\"data\":" + JSONObject.quote(text) + "}");
                    task.execute(url);
                }
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            List<String> languages = data.getStringArrayListExtra(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
            // the language list is walked through but not used
            for (String lang : languages) {
            }
            return;
        }
        // In headless mode, a failed or cancelled recognition also closes the activity. The
        // password path returned above and leaves finishing to the dialog.
        if (!showDeviceSelector) {
            finish();
        }
    }

    /**
     * Waits for the background work of task 1; returns at once if no such task exists. The task
     * turns FINISHED only on the main thread, which is the one waiting here.
     */
    public final void waitForDataTask() {
        AsyncHALContentTask task = (AsyncHALContentTask) getTaskObjectForId(1);
        if (task != null) {
            try {
                task.get();
            } catch (InterruptedException | ExecutionException | CancellationException e) {
                // Failures are only printed, so the caller still goes on to send its command.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAsyncHALContentTaskCanceled(int taskId) {
        super.onAsyncHALContentTaskCanceled(taskId);
        // Any cancelled task closes the activity.
        finish();
    }

    @Override
    public boolean onAsyncHALContentTaskDone(int taskId, ReadableRepresentationAdapter contentAdapter, ReadableRepresentation data) {
        super.onAsyncHALContentTaskDone(taskId, contentAdapter, data);

        // Results that arrive while the activity is closing, or that carry no data, are dropped.
        if (isFinishing()) {
            return false;
        }
        if (data == null) {
            return false;
        }

        if (taskId == 1) {
            for (Link link : data.getLinksByRel("xrtv:device")) {
                if (link.getTitle().contains("STB")) {
                    // Links are appended to whatever the adapter already holds, so a second load
                    // would add duplicates.
                    deviceAdapter.add(link);
                }
            }

            deviceAdapter.notifyDataSetChanged();
            if (!showDeviceSelector && deviceAdapter.getCount() > 0) {
                // The first device is the default, and a later link whose href equals the saved
                // value replaces it. With nothing saved the key yields an empty string, so the
                // first device stays.
                String lastSelectedDeviceName = preferences.getString("selected_voice_control_device", "");
                selectedDevice = (Link) deviceAdapter.getItem(0);
                for (Link l : ((LinkArrayAdapter) deviceAdapter).getLinks()) {
                    if (l.getHref().compareTo(lastSelectedDeviceName) == 0) {
                        selectedDevice = l;
                    }
                }
            }
            if (showDeviceSelector) {
                deviceGrid.setAdapter(deviceAdapter);
            } else {
                // Headless mode goes straight to listening once a device has been picked.
                startSpeechRecognition();
            }
        }
        // Returns true for every result that gets past the finishing and null checks, whatever its
        // id.
        return true;
    }

    @Override
    public void initData() {
        getDeviceData();
    }

    public void getDeviceData() {
        // Id 1 is the one onAsyncHALContentTaskDone and waitForDataTask look for.
        new AsyncHALContentTask((Context) this, 1)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{HttpClientHelper.getServiceUrl(this), getString(R.string.hal_devices)});
    }

    @Override
    public void onDeviceClick(Link device) {
        selectedDevice = device;
        // The href is stored under the same key that headless mode reads, so the next headless
        // launch targets this device.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("selected_voice_control_device",
                selectedDevice.getHref());
        editor.apply();
        startSpeechRecognition();
    }

    public final void startSpeechRecognition() {
        // selectedDevice must be set, because its title is appended to the prompt. The result
        // returns to onActivityResult under request code 0.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        String prompt = StringService.Companion.getText(this, R.string.send_voice_command_to_device_prompt);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                prompt + selectedDevice.getTitle());
        startActivityForResult(intent, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void showNumberDialog() {
        // Collects a numeric password and sends it to the selected device as "password " followed
        // by the digits, using the same command URL and JSON shape as the spoken commands.
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AuraAlertDialog);

        alert.setTitle("Enter password");
        final EditText input = new EditText(new ContextThemeWrapper(this, R.style.AuraAlertDialog));

        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                password = input.getText().toString();
                SessionCreateAsyncHALContentTask task = new SessionCreateAsyncHALContentTask(VoiceControlActivity.this, 0);
                // Waits for the device list task before the command is sent.
                waitForDataTask();

                String url = HttpClientHelper.getServiceUrl(VoiceControlActivity.this) + "/xrtv/media/hacks/intent/command/" + selectedDevice.getName();

                task.setJsonData("{\"type\":\"voice-command\",\"data\":" + JSONObject.quote("password " + password) + "}");
                task.execute(url);

                // Only OK closes a headless activity. Cancel dismisses the dialog but leaves the
                // translucent activity open.
                if (!showDeviceSelector) {
                    finish();
                }
            }
        });

        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        dialog.cancel();
                    }
                });

        alert.show();
    }
}
