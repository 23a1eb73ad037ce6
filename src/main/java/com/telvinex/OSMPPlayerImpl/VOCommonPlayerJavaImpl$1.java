package com.telvinex.OSMPPlayerImpl;

import com.telvinex.OSMPUtils.voOSType;

// Switch table for output control types.
public class VOCommonPlayerJavaImpl$1 {
    public static final int[] $SwitchMap$com$telvinex$OSMPUtils$voOSType$VOOSMP_OUTPUT_CONTROL_TYPE = new int[voOSType.VOOSMP_OUTPUT_CONTROL_TYPE.values().length];

    static {
        try {
            voOSType.VOOSMP_OUTPUT_CONTROL_TYPE type = voOSType.VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_HDCP;
            $SwitchMap$com$telvinex$OSMPUtils$voOSType$VOOSMP_OUTPUT_CONTROL_TYPE[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            voOSType.VOOSMP_OUTPUT_CONTROL_TYPE type = voOSType.VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_ANTI_MIRRORING;
            $SwitchMap$com$telvinex$OSMPUtils$voOSType$VOOSMP_OUTPUT_CONTROL_TYPE[2] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
