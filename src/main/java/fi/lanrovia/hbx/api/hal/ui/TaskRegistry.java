package fi.lanrovia.hbx.api.hal.ui;

import com.theoryinpractise.halbuilder.api.ReadableRepresentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.lanrovia.hbx.api.hal.HalReader;
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase;

/**
 * The HAL tasks a screen started, by task id, for looking up their results afterwards.
 */
public class TaskRegistry {
    private final Map<Integer, List<AsyncHALContentTaskBase<?>>> tasks = new HashMap<>();

    public void register(AsyncHALContentTaskBase<?> task) {
        List<AsyncHALContentTaskBase<?>> list = tasks.get(task.getTaskID());
        if (list == null) {
            list = new ArrayList<>();
            tasks.put(task.getTaskID(), list);
        }
        list.add(task);
    }

    public List<AsyncHALContentTaskBase<?>> all(int taskID) {
        List<AsyncHALContentTaskBase<?>> list = tasks.get(taskID);
        return list == null ? new ArrayList<>() : list;
    }

    /** The newest task started under taskID, or null. */
    public AsyncHALContentTaskBase<?> last(int taskID) {
        List<AsyncHALContentTaskBase<?>> list = all(taskID);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** HTTP status the newest task under taskID received, or -1. */
    public int lastResponseCode(int taskID) {
        AsyncHALContentTaskBase<?> task = last(taskID);
        return task == null ? -1 : task.getLastResponseCode();
    }

    /** The "message" of the error the newest task under taskID received, or null. */
    public String lastErrorMessage(int taskID) {
        AsyncHALContentTaskBase<?> task = last(taskID);
        HalReader reader = task == null ? null : task.getMHalReader();
        ReadableRepresentation error = reader == null ? null : reader.getErrorResponseRR();
        Object message = error == null ? null : error.getValue(HalReader.MESSAGE_ATTRIB, null);
        return message == null ? null : message.toString();
    }
}
