package app.monitor;

import android.util.Log;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Xml parsing functionality.
 */
public final class XmlResponseParser {

    public static class SendResponse {
        public String status = "failure";
    }

    public static class LoginResponse {
        public String id;
        public String config;
        public String result = "Failure";
        public boolean success = false;
    }

    public static class LogoutResponse {
        public String result = "Failure";
        public boolean success = false;
    }

    /**
     * Null or non-numeric input logs the error and returns defaultValue.
     */
    public static long parseLongOrDefault(String longValue, long defaultValue) {
        try {
            return Long.parseLong(longValue);
        } catch (NumberFormatException e) {
            Log.e("k0", "Error while parsing long " + longValue, e);
            return defaultValue;
        }
    }

    public static XmlPullParser createPullParser(String xml) throws XmlPullParserException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        // With namespaces off, getName() returns the tag as written, prefix included, so the names
        // compared below must match it exactly.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(xml));
        return parser;
    }

    /**
     * Parse the result from the login request send to the monitor server.
     *
     * @param responseData The response from the login request.
     * @return A LoginResponse object that can be used to check if the result was success.
     */
    public static LoginResponse parseLoginResponse(String responseData) {
        LoginResponse loginResponse = new LoginResponse();
        try {
            XmlPullParser parser = createPullParser(responseData);
            int eventType = parser.getEventType();
            String currentTag = null;
            // text holds the most recent TEXT event, so an empty element takes the text of an
            // earlier one. Whitespace between tags also overwrites it.
            String text = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                currentTag = parser.getName();
                switch (eventType) {
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if ("result".equals(currentTag)) {
                            loginResponse.result = text;
                            // Success is matched case-insensitively, but result keeps the text
                            // exactly as received.
                            if (text != null && "Success".equalsIgnoreCase(text)) {
                                loginResponse.success = true;
                            }
                        } else if ("id".equals(currentTag)) {
                            loginResponse.id = text;
                        } else if ("config".equals(currentTag)) {
                            loginResponse.config = text;
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            Log.e("k0", "parseLoginResponse: Error while parsing XML", e);
        }

        return loginResponse;
    }

    /**
     * Parse the result from the logout request send to the monitor server.
     *
     * @param responseData The response from the logout request.
     * @return A LogoutResponse object that can be used to check if the result was success.
     */
    public static LogoutResponse parseLogoutResponse(String responseData) {
        LogoutResponse logoutResponse = new LogoutResponse();
        try {
            XmlPullParser parser = createPullParser(responseData);
            int eventType = parser.getEventType();
            String currentTag = null;
            String text = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                currentTag = parser.getName();
                switch (eventType) {
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if ("result".equals(currentTag)) {
                            logoutResponse.result = text;
                            if (text != null && "Success".equalsIgnoreCase(text)) {
                                logoutResponse.success = true;
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            Log.e("k0", "parseLogoutResponse: Error while parsing XML", e);
        }

        return logoutResponse;
    }

    /**
     * Parse the result from the event send request send to the monitor server.
     *
     * @param responseData The response from the event send request.
     * @return A SendResponse object holding the status attribute of the response.
     */
    public static SendResponse parseSendResponse(String responseData) {
        SendResponse response = new SendResponse();
        try {
            XmlPullParser parser = createPullParser(responseData);
            int eventType = parser.getEventType();
            String currentTag;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                currentTag = parser.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Attributes are read at the START_TAG of mirimon, where the parser
                        // reports them for both self-closing and ordinary tags.
                        if ("mirimon".equals(currentTag)) {
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                if ("status".equals(parser.getAttributeName(i))) {
                                    response.status = parser.getAttributeValue(i);
                                } else if ("version".equals(parser.getAttributeName(i))
                                        || "status_code".equals(parser.getAttributeName(i))) {
                                    // The version and status code values are read but not kept.
                                    parser.getAttributeValue(i);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            Log.e("k0", "parseEventSendResponse: Error while parsing XML", e);
        }

        return response;
    }
}
