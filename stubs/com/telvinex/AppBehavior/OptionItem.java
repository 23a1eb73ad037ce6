package com.telvinex.AppBehavior;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the player SDK sample's player option (not available): one Optionitem of the
 * behaviour configuration with its selection and its list of values.
 */
public class OptionItem extends BaseItemImpl {
    private int mSelect;
    private boolean mStatusChanged;
    private String mTitle;
    private String mDefaultValue;
    private String mPreferenceCategoryTitle;
    private int mPlatform;
    private int mUIType;
    private final List<ValueListItem> mValueList = new ArrayList<>();
    private final List<OptionItem> mChildren = new ArrayList<>();
    private final List<OptionItem> mParents = new ArrayList<>();

    /** One value of the option's list. */
    public class ValueListItem {
        private String mTitle = "";
        private int mValue;
        private String mText = "";
        private int mPlatform;

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public Integer getValue() {
            return mValue;
        }

        public void setValue(int value) {
            mValue = value;
        }

        public String getText() {
            return mText;
        }

        public void setText(String text) {
            mText = text;
        }

        public void setPlatform(int platform) {
            mPlatform = platform;
        }
    }

    public int getSelect() {
        return mSelect;
    }

    /** A new selection marks the option changed until the player has taken it up. */
    public void setSelect(int select) {
        if (select != mSelect) {
            mStatusChanged = true;
        }
        mSelect = select;
    }

    public boolean getStatusChanged() {
        return mStatusChanged;
    }

    public void setStatusChanged(boolean changed) {
        mStatusChanged = changed;
    }

    public ValueListItem getValueListItem(int index) {
        return mValueList.get(index);
    }

    public void addValueListItem(ValueListItem item) {
        mValueList.add(item);
    }

    public void addChildItem(OptionItem item) {
        mChildren.add(item);
    }

    public void addParentItem(OptionItem item) {
        mParents.add(item);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDefaultValue(String value) {
        mDefaultValue = value;
    }

    public void setPreferenceCategoryTitle(String title) {
        mPreferenceCategoryTitle = title;
    }

    public void setPlatform(int platform) {
        mPlatform = platform;
    }

    public void setUIType(int type) {
        mUIType = type;
    }
}
