package com.telvinex.AppBehavior;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the player SDK sample's event item (not available): one Event, DLEvent or UIEvent
 * of the behaviour configuration, with the descriptions of known param1/param2 values.
 */
public class EventItem extends BaseItemImpl {
    private int mEventCategory;
    private final List<Param> mParam1 = new ArrayList<>();
    private final List<Param> mParam2 = new ArrayList<>();

    /** A described value of an event parameter. */
    public class Param {
        private long mValue;
        private String mDescription;

        public void setParamValue(long value) {
            mValue = value;
        }

        public void setDescription(String description) {
            mDescription = description;
        }
    }

    public void setEventCategory(int category) {
        mEventCategory = category;
    }

    public void addParam1(Param param) {
        mParam1.add(param);
    }

    public void addParam2(Param param) {
        mParam2.add(param);
    }

    /** The description given for this value of param1 or param2, or null. */
    public String describeParams(int param1, int param2) {
        for (Param p : mParam1) {
            if ((int) p.mValue == param1) {
                return p.mDescription;
            }
        }
        for (Param p : mParam2) {
            if ((int) p.mValue == param2) {
                return p.mDescription;
            }
        }
        return null;
    }
}
