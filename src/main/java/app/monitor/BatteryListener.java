package app.monitor;

import android.content.Context;

import com.lannebex.vdc.BatteryUtils;
import com.lannebex.vdc.MonitorAgent;

public class BatteryListener implements BatteryUtils.OnChangeBatteryLevelListener {
    public final PlaybackMonitor owner;

    public BatteryListener(PlaybackMonitor owner) {
        this.owner = owner;
    }

    /**
     * The battery level is ignored; any change triggers the same headset and Bluetooth check.
     */
    @Override
    public void onLevelChanged(int level) {
        MonitorAgent agent = MonitorAgent.getInstance();
        Context context = owner.context;
        agent.reportHeadsetStatus(context, false);
    }
}
