/*
 * Parses return-code XML through SAX callbacks and collects one ReturnCodeItem per RC element into
 * mReturnCodeItems. startElement opens a fresh item on RC, and characters gathers text into
 * stringBuffer. endElement then copies the trimmed text into the open item according to the
 * closing element's name, and appends the item when RC closes. Field elements must sit inside an
 * RC, because they write to the item that startElement created.
 */
package com.telvinex.AppBehavior;

import com.telvinex.AppPlayerCommonFeatures.CommonFunc;
import com.telvinex.AppPlayerCommonFeatures.voLog;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ReturnCodeXMLAnalysis extends DefaultHandler {
	public static final String TAG = "ReturnCodeXMLAnalysis";
	public ArrayList mReturnCodeItems = null;
	public ReturnCodeItem mReturnCodeItem = null;
	/**
	 * Holds the text for one field. It is cleared at every element end, so each field sees only
	 * the text since the previous closing tag, and trim strips the whitespace between tags.
	 */
	public StringBuffer stringBuffer = new StringBuffer();
	public static final String RC = "RC";
	public static final String ERROR_CODE = "ErrorCode";
	public static final String ENABLE = "Enable";
	public static final String ACTION = "Action";
	public static final String APP_BEHAVIOR = "AppBehavior";
	public static final String DESCRIPTION = "Description";

	public ReturnCodeXMLAnalysis() {
		mReturnCodeItems = new ArrayList();
	}

	public void characters(char ch[], int start, int length) {
		stringBuffer.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String name) {
		String value = stringBuffer.toString().trim();
		try {
			// Matching uses localName, which SAX fills in when the parser is namespace-aware.
			if (localName.equals(RC)) {
				mReturnCodeItems.add(mReturnCodeItem);
				mReturnCodeItem = null;
			} else if (localName.equals(ERROR_CODE)) {
				mReturnCodeItem.setId(CommonFunc.parseNumber(value));
			} else if (localName.equals(ENABLE)) {
				// Only the value 1 enables the item; 0 or any other integer disables it.
				mReturnCodeItem.setEnable(Integer.parseInt(value) == 1 ? true : false);
			} else if (localName.equals(ACTION)) {
				mReturnCodeItem.setType(Integer.parseInt(value));
			} else if (localName.equals(APP_BEHAVIOR)) {
				mReturnCodeItem.setAppBehavior(AppBehaviorManager.APP_BEHAVIOR_EVENT_ID.valueOf(Integer.parseInt(value)));
			} else if (localName.equals(DESCRIPTION)) {
				mReturnCodeItem.setDescription(value);
			}
		} catch (NullPointerException ex) {
			ex.printStackTrace();
			voLog.e(TAG, "Fail to set attribute for null pointer, please check.");
		}
		stringBuffer.setLength(0);
	}

	public ArrayList getReturnCodeItems() {
		return mReturnCodeItems;
	}
	public void startElement(String uri, String localName, String name, Attributes attributes) {
		if (localName.equals(RC)) {
			mReturnCodeItem = new ReturnCodeItem();
		}
	}
}
