package com.telvinex.OSMPPlayer;

import android.view.View;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_HORIZONTAL;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_VERTICAL;

/** Stand-in for the player SDK's subtitle view of the player (the SDK is not available). */
public interface VOCommonPlayerSubtitle {
    VO_OSMP_RETURN_CODE enableSubtitle(boolean enable);

    VO_OSMP_RETURN_CODE enableSubtitleAutoAdjustment(boolean enable);

    VO_OSMP_RETURN_CODE previewSubtitle(String sample, View view);

    VO_OSMP_RETURN_CODE resetSubtitleParameter();

    VO_OSMP_RETURN_CODE setSubtitleBoundingBox(int top, int left, int bottom, int right);

    VO_OSMP_RETURN_CODE setSubtitleFontBackgroundColor(int color);

    VO_OSMP_RETURN_CODE setSubtitleFontBackgroundOpacity(int opacity);

    VO_OSMP_RETURN_CODE setSubtitleFontBold(boolean enable);

    VO_OSMP_RETURN_CODE setSubtitleFontColor(int color);

    VO_OSMP_RETURN_CODE setSubtitleFontEdgeColor(int color);

    VO_OSMP_RETURN_CODE setSubtitleFontEdgeOpacity(int opacity);

    VO_OSMP_RETURN_CODE setSubtitleFontEdgeType(int type);

    VO_OSMP_RETURN_CODE setSubtitleFontItalic(boolean enable);

    VO_OSMP_RETURN_CODE setSubtitleFontName(String name);

    VO_OSMP_RETURN_CODE setSubtitleFontOpacity(int opacity);

    VO_OSMP_RETURN_CODE setSubtitleFontSizeScale(int scale);

    VO_OSMP_RETURN_CODE setSubtitleFontUnderline(boolean enable);

    VO_OSMP_RETURN_CODE setSubtitleGravity(VO_OSMP_HORIZONTAL horizontal, VO_OSMP_VERTICAL vertical);

    VO_OSMP_RETURN_CODE setSubtitleImageSizeScale(int scale);

    VO_OSMP_RETURN_CODE setSubtitlePath(String path);

    VO_OSMP_RETURN_CODE setSubtitleTrim(String trim);

    VO_OSMP_RETURN_CODE setSubtitleWindowBackgroundColor(int color);

    VO_OSMP_RETURN_CODE setSubtitleWindowBackgroundOpacity(int opacity);
}
