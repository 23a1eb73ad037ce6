package com.telvinex.OSMPUtils;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the player SDK's timed-tag (ID3) store (the SDK is not available): it keeps the
 * timed tags by time, passes each request on to the listener, and answers a time with the text of
 * the last tag at or before it.
 */
public class voID3ContainerImpl implements voID3Container {
    private final TreeMap<Long, byte[]> mTags = new TreeMap<>();
    private voCustomerTagWrap.onID3Listener mListener;

    @Override
    public synchronized void onRequest(int id, int param1, int param2, Object obj) {
        if (obj instanceof voOSTimedTag) {
            voOSTimedTag tag = (voOSTimedTag) obj;
            mTags.put(tag.TimeStamp(), tag.Data());
        }
        if (mListener != null) {
            mListener.onSendID3Event(id, param1, param2, obj);
        }
    }

    @Override
    public synchronized String getThumbnailByTime(int time) {
        Map.Entry<Long, byte[]> entry = mTags.floorEntry((long) time);
        return entry == null ? null : new String(entry.getValue(), StandardCharsets.UTF_8);
    }

    @Override
    public synchronized void reset() {
        mTags.clear();
    }

    @Override
    public synchronized void setID3Listener(voCustomerTagWrap.onID3Listener listener) {
        mListener = listener;
    }
}
