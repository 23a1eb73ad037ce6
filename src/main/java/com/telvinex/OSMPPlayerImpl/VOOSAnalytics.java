/*
 * Gathers device and app metrics on Android and forwards each as an event subtype plus values
 * through VOCommonPlayerJNI.reportAnalyticsData. Init stores the player and context, creates the
 * device UUID and registers a battery receiver seeded from the sticky battery intent. FirstReport
 * sends the app name and static device properties, while start runs a Timer that reports memory,
 * connection and power every m_nInterval seconds while holding mMutex. stop cancels that timer;
 * Uninit also unregisters the receiver and clears mPlayer under the same lock, after which every
 * Report returns -1. The static helpers read sysfs and procfs files, or check a permission before
 * querying a system service.
 */
package com.telvinex.OSMPPlayerImpl;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.telvinex.AppPlayerCommonFeatures.voLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

public class VOOSAnalytics {

    /**
     * Message encodings for the analytics data; the rest of this class never reads them.
     */
    public enum VOAC_MESSAGE_FORMAT {
        VOAC_MSGFMT_JSON,
        VOAC_MSGFMT_BSON,
    }

    /**
     * The int in value, not the constant's position, is what reportDeviceStatus sends as the
     * connection type, so renumbering these changes the reported data.
     */
    public enum VOAC_NETWORK_SUBTYPE {
        VOAC_NETWORK_NONE(0),
        VOAC_NETWORK_WIFI(1),
        VOAC_NETWORK_WWAN(2),
        VOAC_NETWORK_2G(3),
        VOAC_NETWORK_3G(4),
        VOAC_NETWORK_4G(5),
        VOAC_NETWORK_ETHERNET(6);

        public int value;

        private VOAC_NETWORK_SUBTYPE(int value) {
            this.value = value;
        }

        private int getValue() {
            return value;
        }
    }

    /**
     * Each constant's value identifies the event passed to the player; the trailing notes list the
     * argument types each event carries, s for string and n for number.
     */
    public enum VOAC_EVENT_SUBTYPE {
        VOAC_Player_AppName(100),  //s

        // device
        VOAC_Device_Type(200),  //s //reported once
        VOAC_Device_CPU(201),   //s: arch, n[]: num of cores, max freq
        VOAC_Device_CPULoad(202),  //n
        VOAC_Device_MemoryUsage(203),   //n, n, n
        VOAC_Device_Threads(204),
        VOAC_Device_OS(205),    //s: os release //reported once
        VOAC_Device_Connection(206),    //n, s, n // s: ssid
        @Deprecated VOAC_Device_Location(207),   //lat, lon
        VOAC_Device_Power(208),
        VOAC_Device_ScreenResolution(209), // n, n // x, y

        /**
         * A -1 value marks an invalid subtype; nothing in this class reports it.
         */
        VOAC_INVALID_SUBTYPE(-1);

        public int value;
        VOAC_EVENT_SUBTYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Parameter IDs for the player side; the codes here do not use them.
     */
    public static final int VOAC_PID_CONFIG_FILE = 0x77880000;
    public static final int VOAC_PID_SERVER_NAME = 0x77880001;

    //@@@@ battery
    public class BatteryInfo {
        /**
         * Power-state codes stored in m_powerState and sent along with the power event.
         */
        public static final int VOANA_BATTERY_UNKNOWN = 0;
        public static final int VOANA_BATTERY_PLUGGED = 1;
        public static final int VOANA_BATTERY_UNPLUGGED = 2;

        /**
         * Battery charge as a percentage; the 50 stands until Init or the receiver replaces it.
         */
        public int m_level = 50;
        public int m_powerState = 0; //BatteryManager::BATTERY_UNKNOWN
    }

    public Context mContext;
    public BatteryInfo m_battery = new BatteryInfo();
    public VOCommonPlayerJNI mPlayer = null;
    public static final String TAG = "@@@voOSAnalytics";
    public Timer timer = null;
    public TimerTask timerTask = null;
    /**
     * Cached process ID; getmem_SELF overwrites it with the pid it finds, and the initial -1 is
     * never used for a lookup.
     */
    public int pid = -1;
    /**
     * Report period in seconds; startTimer multiplies it by 1000, so the default 3 gives a 3000 ms
     * period.
     */
    public int m_nInterval = 3;
    /**
     * Held for the whole of each timed report and while Uninit clears mPlayer, so a report never
     * starts with a player that is then cleared partway through.
     */
    public final ReentrantLock mMutex = new ReentrantLock();

    /**
     * Static, so the UUID from the latest Init is shared by every instance and read through
     * getUUID.
     */
    public static String m_uuid;

    private int Report(VOAC_EVENT_SUBTYPE subType, Object obj1, Object obj2) {
        return Report(subType, obj1, obj2, null);
    }

    /**
     * Central send point for all events; unused trailing values are passed as null, and -1 is
     * returned while no player is set.
     */
    private int Report(VOAC_EVENT_SUBTYPE subType, Object obj1, Object obj2, Object obj3) {
        if (mPlayer != null) {
            return mPlayer.reportAnalyticsData(subType, obj1, obj2, obj3);
        }
        return -1;
    }
    /**
     * Keeps m_battery current after Init; it runs on the thread that delivers broadcasts, not on
     * the timer thread.
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int level;
            int scale;

                String action = intent.getAction();
                if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                    scale = intent.getIntExtra("scale", -1);
                    level = intent.getIntExtra("level", -1);
                    // Converts the raw level to a percentage, e.g. level 45 with scale 100 stores
                    // 45, and level 3 with scale 5 stores 60.
                    m_battery.m_level = level * 100 / scale;
                } else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
                    m_battery.m_powerState = BatteryInfo.VOANA_BATTERY_PLUGGED;
                } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                    m_battery.m_powerState = BatteryInfo.VOANA_BATTERY_UNPLUGGED;
                }
            }
    };

    /**
     * Returns the player process's private dirty memory in kilobytes, or 0 when the
     * running-process list is null or no match is found.
     */
    private int getmem_SELF() {

        int[] myMempid = new int[] {pid};

        ActivityManager activityManager =
                (ActivityManager) mContext
                        .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> runningApps =
                activityManager.getRunningAppProcesses();

        if (runningApps != null) {
            for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                // Matches by substring, so the first process whose name contains the package name,
                // including any ":service" suffix process, is the one measured.
                if (procInfo.processName.indexOf(mContext.getPackageName()) != -1) {
                    myMempid[0] = procInfo.pid;
                    pid = procInfo.pid;
                    Debug.MemoryInfo[] memoryInfoArray =
                            activityManager.getProcessMemoryInfo(myMempid);

                    // One pid was requested, so the result array holds exactly one entry.
                    Debug.MemoryInfo memoryInfo = memoryInfoArray[0];
                    int totalPrivateDirty = memoryInfo.getTotalPrivateDirty();
                    return totalPrivateDirty;
                }
            }

        } else {
            voLog.i( TAG, "there is no running process." );
        }
        return 0;

    }

    /**
     * availMem is in bytes and is divided by 1024, so the value is in kilobytes, the same unit
     * /proc/meminfo uses for the total.
     */
    private int getFreeMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long availableMegs = mi.availMem / 1024;
        return (int)(availableMegs);
    }

    /**
     * Each call replaces any running schedule, so calling start twice leaves a single task.
     */
    private boolean startTimer() {

        // Cancels and drops the old Timer too, so a new one is always created below.
        closeTimer();

        timerTask = new TimerTask() {
            public void run() {
                // Guards against Uninit clearing mPlayer while a report is in progress.
                mMutex.lock();
                try {
                    reportDeviceStatus();
                } finally {
                    mMutex.unlock();
                }
            }
        };
        if (timer == null) {
            timer = new Timer();
        }
        // A delay of 0 sends the first report at once; later runs follow at fixed delays of
        // m_nInterval seconds.
        timer.schedule(timerTask, 0, m_nInterval * 1000);
        voLog.v(TAG, "Start Analyze!");
        return true;
    }

    /**
     * Safe to call repeatedly or before any start, since each field is null-checked before cancel.
     */
    private boolean closeTimer() {

        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = null;
        if (timer != null) {
            timer.cancel();
        }
        timer = null;

        return true;
    }


    /**
     * Counts entries named cpu0 to cpu9 under the sysfs cpu directory; any exception, such as
     * listFiles returning null, yields 1.
     */
    public static int getNumCores() {
        //Private Class to display only CPU devices in the directory listing
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                //Check if filename is "cpu", followed by a single digit number
                if(Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());

            //Return the number of cores (virtual CPU devices)
            return files.length;
        } catch(Exception e) {
            //Default to return 1 core
            return 1;
        }
    }

    /**
     * Cache for getMaxCpuFreq; -1 means not yet found, so the scan is repeated on each call until
     * some core reports a frequency.
     */
    public static long s_maxCPUFreq = -1;

    /**
     * Reads one core's maximum frequency from sysfs, in kHz as the kernel reports it; returns -1
     * when the file is missing or reading fails.
     */
    public static long getMaxCPUFreq(int cpuIndex) {
        String result = "/sys/devices/system/cpu/"+"cpu" + cpuIndex + "/cpufreq/cpuinfo_max_freq";
        File cpuInfoMaxFreqFile = new File(result);
        if (!cpuInfoMaxFreqFile.exists()) {
            return -1;
        }
        try {
            BufferedReader br =
                    new BufferedReader(new FileReader(cpuInfoMaxFreqFile));
            long maxFreq = Long.parseLong(br.readLine());
            br.close();
            return maxFreq;
        }catch (IOException e){
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Scans cpu0, cpu1 and so on, stopping at the first index whose file is missing, and keeps the
     * largest value, e.g. 1800000 and 2400000 give 2400000.
     */
    public static Long getMaxCpuFreq() {
        if (s_maxCPUFreq == -1) {
            int i = 0;
            s_maxCPUFreq = -1;
            long f = -1;
            while ((f = getMaxCPUFreq(i)) != -1) {
                s_maxCPUFreq = Math.max(s_maxCPUFreq, f);
                i++;
            }
        }
        return s_maxCPUFreq;
    }

    /**
     * Returns the first line of /proc/meminfo reduced to its number of kilobytes, or an empty
     * string if the file cannot be read.
     */
    public static String getTotalMemory() {
        String str1 = "/proc/meminfo";//系统内存信息文件
        String str2;
        String res="";
        try {
            FileReader localFileReader = new FileReader(str1);
            BufferedReader localBufferedReader = new BufferedReader(
                    localFileReader, 1024);
            str2 = localBufferedReader.readLine();//读取meminfo第一行，系统总内存大小

            if (str2 != null) {
                // Traced on "MemTotal:  3825588 kB": the text after the colon is "  3825588 kB",
                // cutting one character before "k" drops the space, and trim leaves "3825588".
                int idx=str2.indexOf(":");
                if(idx>0) {
                    str2=str2.substring(idx+1);
                    idx=str2.indexOf("k");
                    if(idx>0) {
                        str2=str2.substring(0,idx-1);
                        str2=str2.trim();
                    }
                }
            }
            res=str2;
            localBufferedReader.close();

        } catch (IOException e) {
        }
        return res;
    }

    /**
     * Sends the values that do not change while running: device identity, CPU architecture with
     * core count and top frequency, OS release and screen size.
     */
    private void reportDeviceProperties() {
        Report(VOAC_EVENT_SUBTYPE.VOAC_Device_Type,  Build.MANUFACTURER + "_" +  Build.PRODUCT + "_" + Build.MODEL, null);
        // The second value is a two-element long array of core count then maximum frequency, e.g.
        // {8, 2400000}.
        Report(VOAC_EVENT_SUBTYPE.VOAC_Device_CPU, Build.CPU_ABI,    new long[]{getNumCores(), getMaxCpuFreq().longValue()});
        Report(VOAC_EVENT_SUBTYPE.VOAC_Device_OS,Build.VERSION.RELEASE, null);

        DisplayMetrics dm = new DisplayMetrics();
        // The new DisplayMetrics above is replaced here by the application's own metrics, so the
        // size reflects the current orientation.
        dm = mContext.getApplicationContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        Report(VOAC_EVENT_SUBTYPE.VOAC_Device_ScreenResolution, screenWidth, screenHeight);
    }

    public static String getUUID() {
        return m_uuid;
    }

    /**
     * One timer tick: memory, connection and power are sent as three separate events, in that
     * order.
     */
    private void reportDeviceStatus() {
        int mem_self=getmem_SELF();
        int mem_total = 0;
        try {
            // An empty string from getTotalMemory fails to parse and leaves the total at 0.
            mem_total = Integer.parseInt(getTotalMemory());
        }
        catch (NumberFormatException e)
        {

        }
        int mem_free = getFreeMemory();
        voLog.v(TAG, "MemoryUsage : Report memory usage Player Usage: %d, Total Usage: %d, Free Memory: %d", mem_self, mem_total-mem_free, mem_free);
        // All three values are in kilobytes: the player's own use, used memory computed as total
        // minus free, and free memory.
        Report(VOAC_EVENT_SUBTYPE.VOAC_Device_MemoryUsage, mem_self, mem_total - mem_free, mem_free);

        NetworkInfo networkInfo = getNetworkInfoIfHasPermission(mContext);
        TelephonyManager pm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        String ssid = "";
        // Stays NONE with an empty id and signal 0 when there is no active network or the
        // permission is missing.
        int netType = VOAC_NETWORK_SUBTYPE.VOAC_NETWORK_NONE.getValue();
        int rssi = 0;
        if(networkInfo != null) {
            if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = VOAC_NETWORK_SUBTYPE.VOAC_NETWORK_WIFI.getValue();
                WifiInfo connectionInfo = getWifiInfoIfHasPermission(mContext);
                if (connectionInfo != null) {
                    ssid = connectionInfo.getSSID();
                    // Maps the dBm reading onto five buckets, 0 to 4.
                    rssi = WifiManager.calculateSignalLevel(connectionInfo.getRssi(), 5);
                }

            } else if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                netType = getMobileNetworkType(networkInfo.getSubtype());

                List<CellInfo> cellInfoList = getCellInfoListIfHasPermission(mContext, pm);
                if (cellInfoList != null) {
                    // Every registered cell overwrites ssid and rssi, so the last registered cell
                    // in the list is the one reported.
                    for (CellInfo cellInfo : cellInfoList) {
                        // Unregistered neighbouring cells are skipped.
                        if (cellInfo.isRegistered()) {
                            if (cellInfo instanceof CellInfoGsm) {
                                CellIdentityGsm cellIdentityGsm = ((CellInfoGsm) cellInfo).getCellIdentity();
                                CellSignalStrengthGsm cellSignalStrengthGsm = ((CellInfoGsm) cellInfo).getCellSignalStrength();
                                ssid = String.valueOf(cellIdentityGsm.getCid());
                                rssi = cellSignalStrengthGsm.getLevel();
                            } else if (cellInfo instanceof CellInfoLte) {
                                CellIdentityLte cellIdentityLte = ((CellInfoLte) cellInfo).getCellIdentity();
                                CellSignalStrengthLte cellSignalStrengthLte = ((CellInfoLte) cellInfo).getCellSignalStrength();
                                ssid = String.valueOf(cellIdentityLte.getCi());
                                rssi = cellSignalStrengthLte.getLevel();
                            } else if (cellInfo instanceof CellInfoCdma) {
                                CellIdentityCdma cellIdentityCdma = ((CellInfoCdma) cellInfo).getCellIdentity();
                                CellSignalStrengthCdma cellSignalStrengthCdma = ((CellInfoCdma) cellInfo).getCellSignalStrength();
                                ssid = String.valueOf(cellIdentityCdma.getNetworkId());
                                rssi = cellSignalStrengthCdma.getLevel();
                            } else if (cellInfo instanceof CellInfoWcdma) {
                                CellIdentityWcdma cellIdentityWcdma = ((CellInfoWcdma) cellInfo).getCellIdentity();
                                CellSignalStrengthWcdma cellSignalStrengthWcdma = ((CellInfoWcdma) cellInfo).getCellSignalStrength();
                                ssid = String.valueOf(cellIdentityWcdma.getCid());
                                rssi = cellSignalStrengthWcdma.getLevel();
                            }
                        }
                    }
                }
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                netType = VOAC_NETWORK_SUBTYPE.VOAC_NETWORK_ETHERNET.getValue();
            }
        }

        // The operator prefix is added for every network type, including Wi-Fi, whenever the
        // operator code has five characters.
        if (pm != null) {
          String operation = pm.getNetworkOperator();
          // A five-character code is read as a three-digit MCC and a two-digit MNC, e.g. "31026"
          // with cell id "1234" becomes "310-26-1234", and with no id just "310-26".
          if (operation.length() == 5) {
            // MCC-MNC
            ssid = String.format("%s-%s%s", operation.substring(0, 3), operation.substring(3, 5), ssid.length() > 0 ?  ('-'+ ssid) : (""));
          } else if (operation.length() > 0) {
            voLog.w(TAG, "Unknown format for network operator " + operation);
          }
        } else {
          voLog.e(TAG, "Fail to get network operator for unable to access telephony manager");
        }
        Report(VOAC_EVENT_SUBTYPE.VOAC_Device_Connection, netType, ssid, rssi);

        // Uptime in seconds since boot, excluding deep sleep, sent with the battery state.
        int seconds = (int) (SystemClock.uptimeMillis() / 1000);
        //report battery status
        Report(VOAC_EVENT_SUBTYPE.VOAC_Device_Power, m_battery, seconds);
    }

    /**
    @DESCRIPTION
    start player Analyze reported value
    <V> start analytics timer
    **/
    public int start() {
        startTimer();
        return 0;
    }

    /**
     * Must run before start or FirstReport, since those use mContext and mPlayer; it does not
     * start the timer.
     */
    public int Init(VOCommonPlayerJNI player, Context cmx) {

        mPlayer = player;
        VOOSUniqID uid = new VOOSUniqID(cmx);
        m_uuid = uid.getDeviceUUIDString();
        mContext = cmx;

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // Battery-changed broadcasts are sticky, so registering returns the latest one, which
        // seeds the level and plug state at once.
        Intent batteryInfo = mContext.registerReceiver(mBroadcastReceiver, filter);

        // The -1 defaults mark extras that are missing from the intent.
        int level = batteryInfo.getIntExtra("level", -1);
        int scale = batteryInfo.getIntExtra("scale", -1);
        int state = batteryInfo.getIntExtra("plugged", -1);

        // A missing level or scale keeps the previous percentage.
        if (level >= 0 && scale >= 0) {
            m_battery.m_level = level * 100 / scale;
        }
        // A plugged extra of 0 means running on battery, any positive value means some charger is
        // attached, and -1 means the extra was absent.
        if (state < 0) {
            m_battery.m_powerState = BatteryInfo.VOANA_BATTERY_UNKNOWN;
        } else if (state == 0){
            m_battery.m_powerState = BatteryInfo.VOANA_BATTERY_UNPLUGGED;
        } else {
            m_battery.m_powerState = BatteryInfo.VOANA_BATTERY_PLUGGED;
        }

        return 0;
    }

    /**
     * Stops the timer before unregistering the receiver, and clears the player last under mMutex
     * so any report already in progress finishes first.
     */
    public int Uninit() {
        closeTimer();
        disableLocation();
        try {
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
        catch(Exception e){
            // in case unregisterReceiver is called elsewhere from OS without notice.
            voLog.w(TAG, "Receiver might be unregistered by OS itself.");
        }
        // Takes the same lock as the timer task, so this waits for a running report to finish.
        mMutex.lock();
        try {
            mPlayer = null;
        } finally {
            mMutex.unlock();
        }
        return 0;
    }

    /**
    @DESCRIPTION
    <V> Stop Analyze collect data
    stop analytics close timer
    **/
    public int stop() {
        closeTimer();
        return 0;
    }

    /**
     * Reports the app label, then the static device properties; it needs Init to have set
     * mContext.
     */
    public int FirstReport() {
        PackageManager packageManager = mContext.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        // Falls back to "(unknown)" when the package lookup throws and applicationInfo stays null.
        final String name = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");

        Report(VOAC_EVENT_SUBTYPE.VOAC_Player_AppName,name, null);
        String app_name = name;
        if (voLog.enablePrintLog()) {
            voLog.i(TAG, "voOSAnalytics appname is %s ",app_name);
        }

        reportDeviceProperties();

        return 0;
    }

    /**
     * Buckets a TelephonyManager radio type into the 2G, 3G or 4G code, e.g. NETWORK_TYPE_LTE
     * gives 5 and NETWORK_TYPE_EDGE gives 3; any other type stays WWAN, 2.
     */
    public static int getMobileNetworkType(int subType) {
        // Maps TelephonyManager.NETWORK_TYPE_* values onto VOAC_NETWORK_SUBTYPE.

        VOAC_NETWORK_SUBTYPE conv = VOAC_NETWORK_SUBTYPE.VOAC_NETWORK_WWAN; //Default mobile network type
        switch(subType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:    //IS95A or IS95B
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                //2G Mobile data
                conv = VOAC_NETWORK_SUBTYPE.VOAC_NETWORK_2G;
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                //3G Mobile data
                conv = VOAC_NETWORK_SUBTYPE.VOAC_NETWORK_3G;
                break;

            case TelephonyManager.NETWORK_TYPE_LTE:
                //4G Mobile data
                conv = VOAC_NETWORK_SUBTYPE.VOAC_NETWORK_4G;
                break;
            default:
                break;
        }

        // Returns the numeric code, not the enum, as used in the connection report.
        return conv.getValue();
    }

    /**
     * Returns the current Wi-Fi connection, or null with an error logged when the manager is
     * unavailable or ACCESS_WIFI_STATE is not granted.
     */
    public static WifiInfo getWifiInfoIfHasPermission(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            voLog.e(TAG, "Fail to access wifi manager");
            return null;
        }
        String permission = Manifest.permission.ACCESS_WIFI_STATE;
        int res = context.checkCallingOrSelfPermission(permission);
        if (res == PackageManager.PERMISSION_GRANTED) {
            return wifiManager.getConnectionInfo();
        }
        voLog.e(TAG, "Fail to get wifi info. Missing permission : " + permission);
        return null;
    }

    /**
     * The cell list needs ACCESS_COARSE_LOCATION here; the result is null when the manager is null
     * or the permission is missing.
     */
    public static List getCellInfoListIfHasPermission(Context context, TelephonyManager tm) {
        if (tm == null) {
            voLog.e(TAG, "Fail to get telephony manager");
            return null;
        }

        String permission = Manifest.permission.ACCESS_COARSE_LOCATION;
        int res = context.checkCallingOrSelfPermission(permission);
        if (res == PackageManager.PERMISSION_GRANTED) {
            return tm.getAllCellInfo();
        }

        voLog.e(TAG, "Fail to get cell info list. Missing permission : " + permission);
        return null;
    }

    /**
     * The active network needs ACCESS_NETWORK_STATE; null is returned when it is missing, when the
     * manager is unavailable, or when no network is active.
     */
    public static NetworkInfo getNetworkInfoIfHasPermission(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            voLog.e(TAG, "Fail to access connectivity manager");
            return null;
        }

        String permission = Manifest.permission.ACCESS_NETWORK_STATE;
        int res = context.checkCallingOrSelfPermission(permission);
        if (res == PackageManager.PERMISSION_GRANTED) {
            return cm.getActiveNetworkInfo();
        }
        voLog.e(TAG, "Fail to get network info. Missing permission : " + permission);
        return null;
    }

    /**
     * Logs a message and registers no listener; Uninit calls the matching disableLocation, which
     * does the same.
     */
    public void enableLocation() {
        // Location listeners are currently removed
        voLog.i(TAG, "Location listeners are currently removed");
    }

    public void disableLocation() {
        voLog.i(TAG, "Location listeners are currently removed");
    }
}
