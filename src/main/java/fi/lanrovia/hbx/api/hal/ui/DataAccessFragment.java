package fi.lanrovia.hbx.api.hal.ui;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.theoryinpractise.halbuilder.api.ReadableRepresentation;

import java.util.List;

import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder;
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase;
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter;
import fi.lanrovia.hbx.api.hal.transform.HalResourceTransformFactory;
import fi.lanrovia.hbx.api.mediaplayer.PlaybackStarterDelegate;

import static org.koin.java.KoinJavaComponent.get;

/**
 * Base of the phone fragments that read the service: receives the results of the HAL tasks it
 * starts and offers playback and the shared channel data.
 */
public class DataAccessFragment extends Fragment implements AsyncHALContentTaskBase.AsyncHALContentTaskBaseCallbacks {

    public ChannelMediaHolder channelMediaHolder = get(ChannelMediaHolder.class);
    public PlaybackStarterDelegate mPlaybackStarter;
    public HalResourceTransformFactory mHalResourceTransformFactory;

    private final TaskRegistry tasks = new TaskRegistry();

    /** Starts loading the fragment's data; the host calls it once its own data is there. */
    public void init() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mPlaybackStarter = new PlaybackStarterDelegate(context, this);
        mHalResourceTransformFactory = new HalResourceTransformFactory(context);
    }

    /**
     * Results of the tasks this fragment started. A 401 signs the host out; otherwise the result
     * is handed on while the fragment is attached.
     */
    @Override
    public boolean onAsyncHALContentTaskDone(int taskID, ReadableRepresentationAdapter result, ReadableRepresentation resultingRR) {
        if (resultingRR == null && getLastResponseCodeForTask(taskID) == 401) {
            if (getActivity() instanceof DataAccessActivity && !getActivity().isFinishing()) {
                ((DataAccessActivity) getActivity()).signOut();
            }
            return false;
        }
        return isAdded();
    }

    @Override
    public void onAsyncHALContentTaskCanceled(int taskID) {
    }

    @Override
    public void onPreExecuteAsyncHALContentTask(int taskID) {
    }

    @Override
    public void registerOnFinishedListener(AsyncHALContentTaskBase<?> asyncTask) {
        tasks.register(asyncTask);
    }

    @Override
    public Context getCallbackContext() {
        return getContext();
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

    public HalResourceTransformFactory getMHalResourceTransformFactory() {
        return mHalResourceTransformFactory;
    }
}
