package app.monitor;

import android.content.Context;

import com.lannebex.vdc.HeadsetUtils;
import com.lannebex.vdc.MonitorAgent;

public class HeadsetListener implements HeadsetUtils.OnChangeHeadsetStatusListener {
    public final PlaybackMonitor owner;

    public HeadsetListener(PlaybackMonitor owner) {
        this.owner = owner;
    }

    @Override
    public void onStatusChanged(boolean connected) {
        MonitorAgent agent = MonitorAgent.getInstance();
        Context context = owner.context;
        agent.reportHeadsetStatus(context, false);
    }
}
