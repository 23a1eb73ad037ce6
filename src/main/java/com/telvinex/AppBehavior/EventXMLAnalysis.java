/*
 * SAX handler that turns event configuration XML into EventItem objects and files them in three
 * maps: player events (Event), downloader events (DLEvent) and app events (UIEvent). startElement
 * opens an EventItem and raises a flag inside Param1, Param2 or ObjParam. characters buffers text.
 * endElement copies the trimmed text into the open event, and at the event's end tag stores the
 * event under its id. After parsing, callers read the maps through the getters.
 */
package com.telvinex.AppBehavior;

import com.telvinex.AppPlayerCommonFeatures.CommonFunc;
import com.telvinex.AppPlayerCommonFeatures.voLog;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class EventXMLAnalysis extends DefaultHandler {

    public static final String TAG = "EventXMLAnalysis";
    /**
     * Holds the text gathered since the last end tag. endElement trims it and then empties it, so
     * whitespace between tags is dropped.
     */
    public StringBuffer stringBuffer = new StringBuffer();
    /**
     * Keyed by each event's id. A later event with the same id in the same map replaces the
     * earlier one.
     */
    public HashMap mOSMPEventItems = new HashMap();
    public HashMap mDownloadEventItems = new HashMap();
    public HashMap mAppEventItems = new HashMap();
    public EventItem mEventItem = null;
    public EventItem.Param mParam1 = null;
    public EventItem.Param mParam2 = null;
    public EventItem.Param mObjParam = null;
    /**
     * Each flag is true between its Param1, Param2 or ObjParam start and end tags, and decides
     * which slot an item element fills.
     */
    public boolean mIsParam1 = false;
    public boolean mIsParam2 = false;
    public boolean mIsObjParam = false;
    public HashMap getOSMPEventItem() {
        return mOSMPEventItems;
    };
    public HashMap getDownloadEventItem(){
        return mDownloadEventItems;
    };
    public HashMap getAppEventItem() {
        return mAppEventItems;
    };
    /**
     * Config item Tags
     */
    public static final String APP_BEHAVIOR = "AppBehavior";
    public static final String EVENT = "Event";
    public static final String DLEVENT = "DLEvent";
    public static final String UIEvent = "UIEvent";
    public static final String EVENT_ID = "EventId";
    public static final String ENABLE = "Enable";
    public static final String ACTION = "Action";
    public static final String DESCRIPTION = "Description";

    public static final String PARAM1 = "Param1";
    public static final String PARAM2 = "Param2";
    public static final String OBJPARAM = "ObjParam";
    public static final String ITEM = "item";
    public static final String VALUE = "value";

    /**
     * Checks Param2, then Param1, then ObjParam. Item end tags null the Param1 and Param2 slots,
     * so the Param just created for the current item is the one found.
     */
    private EventItem.Param getCurParam(){
        if(null != mParam2)
            return mParam2;
        else if(null != mParam1)
            return mParam1;
        else
            return mObjParam;
    }


    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {

        if(localName.equals(EVENT) || localName.equals(DLEVENT) || localName.equals(UIEvent))
        {
            mEventItem = new EventItem();
        }
        else if (localName.equals(PARAM1)){
            mIsParam1 = true;
        }
        else if(localName.equals(PARAM2)){
            mIsParam2 = true;
        }
        else if(localName.equals(OBJPARAM)){
            mIsObjParam = true;
        }
        else if(localName.equals(ITEM)){
            // A Param is created only when a flag is set. Otherwise getCurParam can return null,
            // and the NullPointerException below is logged.
            if(mIsParam1)
                mParam1 = mEventItem.new Param();
            else if(mIsParam2)
                mParam2 = mEventItem.new Param();
            else if(mIsObjParam)
                mObjParam = mEventItem.new Param();

            // The item's numeric value comes from its value attribute. Its description comes from
            // its text at the end tag.
            String strValue = attributes.getValue(VALUE);

                try {
                    getCurParam().setParamValue(CommonFunc.parseNumber(strValue));
                }catch(NullPointerException e){
                    e.printStackTrace();
                    voLog.e(TAG,"Fail to set attribute for null pointer, please check.");
                }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        stringBuffer.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String name) {

        String strValue = stringBuffer.toString().trim();
        // An element outside any event leaves mEventItem null, so its setter throws and the
        // exception is logged below. Non-integer text for Enable, Action or AppBehavior throws
        // NumberFormatException, which is not caught here.
        try {
            if (localName.equals(EVENT) || localName.equals(DLEVENT) || localName.equals(UIEvent))
            {
                if (localName.equals(EVENT)) {
                    // EventItem.EVENT_CATEGORY.PLAYER_EVENT
                    mEventItem.setEventCategory(0);
                    mOSMPEventItems.put(mEventItem.getId(), mEventItem);
                } else if (localName.equals(DLEVENT)) {
                    // EventItem.EVENT_CATEGORY.DOWNLOADER_EVENT
                    mEventItem.setEventCategory(1);
                    mDownloadEventItems.put(mEventItem.getId(), mEventItem);

                } else if(localName.equals(UIEvent)){
                    // EventItem.EVENT_CATEGORY.APP_EVENT
                    mEventItem.setEventCategory(2);
                    mAppEventItems.put(mEventItem.getId(),mEventItem);
                }
                // Clearing the open event sends stray child tags down the null-pointer path
                // instead of changing an already stored item. Enable is true only for the value 1.
                mEventItem = null;

            }
            else if (localName.equals(EVENT_ID))
                mEventItem.setId((CommonFunc.parseNumber(strValue)));
            else if (localName.equals(ENABLE))
                mEventItem.setEnable(Integer.parseInt(strValue) == 1);
            else if (localName.equals(ACTION))
                mEventItem.setType(Integer.parseInt(strValue));
            else if (localName.equals(APP_BEHAVIOR))
                mEventItem.setAppBehavior(AppBehaviorManager.APP_BEHAVIOR_EVENT_ID.valueOf(Integer.parseInt(strValue)));
            else if (localName.equals(DESCRIPTION))
                mEventItem.setDescription(strValue);
            else if (localName.equals(PARAM1))
                mIsParam1 = false;
            else if (localName.equals(PARAM2))
                mIsParam2 = false;
            else if (localName.equals(OBJPARAM))
                mIsObjParam = false;
            else if(localName.equals(ITEM)){
                // Clearing the slot after adding it makes the next item start a fresh Param, and
                // lets getCurParam fall back to the other slots.
                if(mIsParam1){
                    mParam1.setDescription(strValue);
                    mEventItem.addParam1(mParam1);
                    mParam1= null;
                }
                else if(mIsParam2){
                    mParam2.setDescription(strValue);
                    mEventItem.addParam2(mParam2);
                    mParam2 = null;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            voLog.e(TAG,"Fail to set attribute for null pointer, please check.");
        }
        // The buffer is reset after every end tag, even after a logged exception, so text never
        // spills into the next element.
        stringBuffer.setLength(0);
    }

}
