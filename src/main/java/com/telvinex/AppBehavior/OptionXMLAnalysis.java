/*
 * SAX handler that builds option fragments, and the option items inside them, from options XML.
 * Nested Optionitem elements are tracked on a stack, so each new item is linked both ways to the
 * item enclosing it. endElement writes the trimmed buffered text into whichever object is open,
 * then closes it. After parsing, getOptionFragments returns the fragments. getOptionItems returns
 * every item, nested ones included, in start-tag order.
 */
package com.telvinex.AppBehavior;

import com.telvinex.AppPlayerCommonFeatures.CommonFunc;
import com.telvinex.AppPlayerCommonFeatures.voLog;

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OptionXMLAnalysis extends DefaultHandler {
    public static final String TAG = "OptionXMLAnalysis";
    public StringBuffer stringBuffer = new StringBuffer();
    public ArrayList mOptionFragments = new ArrayList();
    public OptionFragment mOptionFragment = null;
    public ArrayList mOptionItems = new ArrayList();
    public boolean mInPreferenceCategory = false;
    /**
     * The title of the enclosing PreferenceCategory, stamped onto each option item when it starts.
     * It is null outside a category and until the category's title element ends.
     */
    public String mPreferenceCategory = null;
    /**
     * The open Optionitem elements, innermost on top. The top item is the one that child tags such
     * as Title or OptionId update.
     */
    public Stack mStackOptionItem = new Stack();
    /**
     * The value-list entry open inside an item element, or null. While it is non-null, Platform is
     * routed to it instead of to the option item.
     */
    public OptionItem.ValueListItem mValueListItem = null;

    public class OptionFragment{
        public String mTitle = "";
        public ArrayList mOptionItems = new ArrayList();

        public String getFragmentTitle(){
            return mTitle;
        }
        public void setFragmentTitle(String title){
            mTitle = title;
        }
        public ArrayList getOptionItems() {
            return mOptionItems;}
    }

    public ArrayList getOptionFragments() {return mOptionFragments;};
    public ArrayList getOptionItems() {return mOptionItems;};
    /**
     * Config item Tags
     */
    public static final String FRAGMENT = "Fragment";
    public static final String FRAGMENT_TITLE = "FragmentTitle";
    public static final String PREFERENCE_CATEGORY = "PreferenceCategory";
    public static final String PREFERENCE_CATEGORY_TITLE = "PreferenceCategoryTitle";

    public static final String OPTION_ITEM = "Optionitem";
    public static final String ITEM_TITLE = "ItemTitle";
    public static final String OPTION_ID = "OptionId";
    public static final String ENABLE = "Enable";
    public static final String PLATFORM = "Platform";
    public static final String TITLE = "Title";
    public static final String DESCRIPTION = "Description";
    public static final String UI_TYPE = "UIType";
    public static final String SELECTED = "Selected";
    public static final String DEFAULT_VALUE = "DefaultValue";
    public static final String ITEM = "item";
    public static final String ITEM_VALUE = "Value";
    public static final String TEXT = "Text";


    private OptionItem getCurOptionItem(){
       // Returns null when no Optionitem is open. Callers in endElement then fall into the
       // NullPointerException handler.
       return  mStackOptionItem.empty() ? null : (OptionItem)mStackOptionItem.peek();
    }

    @Override
    public void startElement(String uri, String localName, String name,Attributes attributes) {

        if(localName.equals(FRAGMENT)){
            mOptionFragment = new OptionFragment();
        }
        else if(localName.equals(PREFERENCE_CATEGORY)){
            mInPreferenceCategory = true;
        }
        else if (localName.equals(OPTION_ITEM)){
            // Outside a fragment, the item is logged and dropped without being pushed.
            if(null == mOptionFragment){
                voLog.e(TAG, "Found option item but not in fragment");
                return;
            }
            ArrayList curItems=  mOptionFragment.getOptionItems();
            // The parent must be read before the push, because afterwards the top of the stack is
            // the new item itself.
            OptionItem parentItem = getCurOptionItem();
            OptionItem item = new OptionItem();
            mStackOptionItem.push(item);
            item.setPreferenceCategoryTitle(mPreferenceCategory);
            // Nested items go into the fragment's list as well as their parent's children, so the
            // fragment's list holds every level.
            curItems.add(item);
            mOptionItems.add(item);

            if(null != parentItem){
                parentItem.addChildItem(item);
                item.addParentItem(parentItem);
            }
        }
        else if (localName.equals(ITEM)){
            // No catch surrounds this call, so an item element with no open Optionitem throws out
            // of the parse.
            mValueListItem = getCurOptionItem().new ValueListItem();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        stringBuffer.append(ch, start, length);

        super.characters(ch, start, length);

    }

    @Override
    public void endElement(String uri, String localName, String name) {
        String strValue = stringBuffer.toString().trim();

        try {
            if (localName.equals(FRAGMENT)) {
                mOptionFragments.add(mOptionFragment);
                mOptionFragment = null;
            } else if (localName.equals(FRAGMENT_TITLE)) {
                if (null != mOptionFragment) {
                    mOptionFragment.setFragmentTitle(strValue);
                } else
                    voLog.e(TAG, "mOptionMenu is null when setting title");
            } else if (localName.equals(PREFERENCE_CATEGORY)) {
                mInPreferenceCategory = false;
                // Items started after the category closes get no category title.
                mPreferenceCategory = null;
            } else if (localName.equals(PREFERENCE_CATEGORY_TITLE)) {
                if (mInPreferenceCategory)
                    mPreferenceCategory = strValue;
                else
                    voLog.e(TAG, "Find preference title " + strValue + " but not in preference category block, skip");
            } else if (localName.equals(OPTION_ITEM)) {
                // Popping makes the enclosing item current again for the parent's remaining child
                // tags. With nothing open, the end tag is only logged.
                if(!mStackOptionItem.empty())
                    mStackOptionItem.pop();
                else
                    voLog.e(TAG, "Unknown level of option item");
            } else if (localName.equals(OPTION_ID)) {
                // Integer fields use Integer.parseInt, so non-numeric text throws
                // NumberFormatException, which the handler below does not catch. Enable is true
                // only for 1.
                getCurOptionItem().setId(Integer.parseInt(strValue));
            } else if (localName.equals(ENABLE)) {
                getCurOptionItem().setEnable(Integer.parseInt(strValue) == 1);
            } else if (localName.equals(PLATFORM)) {
                int platform = Integer.parseInt(strValue);
                // A Platform inside an item element applies to that value-list entry. Otherwise it
                // applies to the open option item.
                if(null != mValueListItem)
                    mValueListItem.setPlatform(platform);
                else
                    getCurOptionItem().setPlatform(platform);
            } else if (localName.equals(TITLE)) {
                getCurOptionItem().setTitle(strValue);
            } else if (localName.equals(DESCRIPTION)) {
                getCurOptionItem().setDescription(strValue);
            } else if (localName.equals(UI_TYPE)) {
                getCurOptionItem().setUIType(Integer.parseInt(strValue));
            } else if (localName.equals(SELECTED)) {
                getCurOptionItem().setSelect(Integer.parseInt(strValue));
            } else if (localName.equals(DEFAULT_VALUE)) {
                // The number is cast to int and kept as a string, so a parsed value of 3 is stored
                // as "3".
                getCurOptionItem().setDefaultValue(String.valueOf((int) CommonFunc.parseNumber(strValue)));
            } else if (localName.equals(ITEM)) {
                // The finished entry goes to the option item open at this end tag. Clearing
                // mValueListItem sends later Platform tags back to the option item.
                getCurOptionItem().addValueListItem(mValueListItem);
                mValueListItem = null;
            } else if(localName.equals(ITEM_TITLE)){
                // ItemTitle, Value and Text outside an item element find mValueListItem null and
                // reach the logged NullPointerException.
                mValueListItem.setTitle(strValue);
            } else if(localName.equals(ITEM_VALUE)){
                mValueListItem.setValue((int)CommonFunc.parseNumber(strValue));
            } else if(localName.equals(TEXT)){
                mValueListItem.setText(strValue);
            }
        }catch(NullPointerException e){
            e.printStackTrace();
            voLog.e(TAG,"Fail to set attribute for null pointer, please check.");
        }
        stringBuffer.setLength(0);
    }
}
