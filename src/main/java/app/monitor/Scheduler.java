package app.monitor;

/**
 * One reading of the traffic counters (TrafficStats), kept between two monitoring alarms so the
 * network event can report the difference.
 */
public class Scheduler {
    public long totalTxPackets, totalTxBytes, totalRxPackets, totalRxBytes, totalRxDropped;
    public long mobileTxPackets, mobileTxBytes, mobileRxPackets, mobileRxBytes, mobileRxDropped;
}
