package com.telvinex.OSMPUtils;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Range;

/**
 * Stand-in for the player SDK's decoder capability check (the SDK is not available): the largest
 * picture an AVC decoder of the device's codec list takes, null when there is none.
 */
public class voCheckMediaCodecInfo {
    private Integer mMaxWidth;
    private Integer mMaxHeight;

    public voCheckMediaCodecInfo() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase("video/avc")) {
                    MediaCodecInfo.VideoCapabilities caps = info.getCapabilitiesForType(type).getVideoCapabilities();
                    Range<Integer> widths = caps.getSupportedWidths();
                    Range<Integer> heights = caps.getSupportedHeights();
                    if (mMaxWidth == null || widths.getUpper() > mMaxWidth) {
                        mMaxWidth = widths.getUpper();
                        mMaxHeight = heights.getUpper();
                    }
                }
            }
        }
    }

    public Integer getSupportMaxWidth() {
        return mMaxWidth;
    }

    public Integer getSupportMaxHeight() {
        return mMaxHeight;
    }
}
