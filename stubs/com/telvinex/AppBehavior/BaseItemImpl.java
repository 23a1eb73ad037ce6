package com.telvinex.AppBehavior;

/**
 * Stand-in for the player SDK sample's behaviour-configuration item (not available): the fields
 * the XML handlers fill in for options, events and return codes. Ids are kept as int so that
 * codes written in hex (0x8000...) compare equal to the player's int codes.
 */
public class BaseItemImpl {
    private int mId;
    private boolean mEnable;
    private int mType;
    private AppBehaviorManager.APP_BEHAVIOR_EVENT_ID mAppBehavior;
    private String mDescription = "";

    public int getId() {
        return mId;
    }

    public void setId(long id) {
        mId = (int) id;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    /** The Action of the item: 1 hands the item's AppBehavior to the delegate, 0 ignores it. */
    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public AppBehaviorManager.APP_BEHAVIOR_EVENT_ID getAppBehavior() {
        return mAppBehavior;
    }

    public void setAppBehavior(AppBehaviorManager.APP_BEHAVIOR_EVENT_ID appBehavior) {
        mAppBehavior = appBehavior;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }
}
