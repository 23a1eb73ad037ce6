/*
 * Validates the arguments of monitoring calls by chaining Validator checks with &&. Evaluation
 * stops at the first failing check, and the method then returns false instead of throwing. Most
 * checks take the parameter's name as their first argument, while isUnsignedRange takes only the
 * two values. Every method is static, and the class keeps no state.
 */
package app.monitor;

import android.util.Log;

import com.lannebex.vdc.Monitor.AppStatus;
import com.lannebex.vdc.Monitor.AreaType;
import com.lannebex.vdc.Monitor.DeliveryType;
import com.lannebex.vdc.Monitor.EndCause;
import com.lannebex.vdc.Monitor.IdentifiedType;
import com.lannebex.vdc.Monitor.LoadErrorType;
import com.lannebex.vdc.Monitor.MediaType;
import com.lannebex.vdc.Monitor.OnProfileGetListener;
import com.lannebex.vdc.Monitor.PlaybackErrorType;
import com.lannebex.vdc.Monitor.ProfileDataType;
import com.lannebex.vdc.Monitor.ProfilePrivacyType;
import com.lannebex.vdc.Monitor.ProfileSetType;
import com.lannebex.vdc.Monitor.StartCause;
import com.lannebex.vdc.Monitor.StreamType;

import java.util.Map;

public class MonitorValidator {

    public static boolean validatePlaybackEvent(IdentifiedType identifiedType, String identifier,
            DeliveryType deliveryType, MediaType mediaType, StreamType streamType,
            StartCause startCause, Map map) {

        // The delivery type is checked under the name "method", not "deliveryType".
        boolean valid = Validator.checkNotNull("identifiedType", identifiedType)
                && Validator.checkNotEmpty("identifier", identifier)
                && Validator.checkNotNull("method", deliveryType)
                && Validator.checkNotNull("mediaType", mediaType);

        // Prefixing with valid means getValue is not called after an earlier check failed, which
        // includes a null mediaType. IDLE is matched by comparing the numeric values returned by
        // getValue.
        if(valid && mediaType.getValue() == MediaType.IDLE.getValue()) {
            Log.w("b",
                    "validation fail: mediaType=" + mediaType.getValue() + " is " + MediaType.IDLE.getValue());

            valid = false;
        }

        // The remaining checks run only while everything so far has passed. The map goes straight
        // to checkGenericAttributes, with no separate null check as in validateGenericAttributes.
        return valid
                && Validator.checkNotNull("streamType", streamType)
                && Validator.checkNotNull("startCause", startCause)
                && Validator.checkGenericAttributes(map);
    }

    public static boolean validateDataCodes(int code, long data0, long data1, long data2, long data3) {
        // The code must be non-negative, and each of the four data values must pass
        // checkConvertibleToUnsigned.
        return Validator.checkNotNegative("code", code)
                && Validator.checkConvertibleToUnsigned("data0", data0)
                && Validator.checkConvertibleToUnsigned("data1", data1)
                && Validator.checkConvertibleToUnsigned("data2", data2)
                && Validator.checkConvertibleToUnsigned("data3", data3);
    }

    public static boolean validateExpiry(long expiryTimeSecs) {
        return Validator.checkConvertibleToUnsigned("expiryTimeSecs", expiryTimeSecs);
    }

    public static boolean validatePair(long startDelayMs, long num) {
        // Both values are passed as one pair, so no parameter name goes with this check.
        return Validator.isUnsignedRange(startDelayMs, num);
    }

    public static boolean validateRateStats(long expectedPlayTime, long indicatedAudioRate,
            long observedAudioRate, long indicatedVideoRate, long observedVideoRate,
            StreamType streamType, long nominal, long observed) {

        // The checks run in parameter order. The first rate that fails the unsigned check stops
        // the chain, and the later rates, the stream type and the nominal and observed values are
        // then not checked.
        return Validator.checkConvertibleToUnsigned("expectedPlayTime", expectedPlayTime)
                && Validator.checkConvertibleToUnsigned("indicatedAudioRate", indicatedAudioRate)
                && Validator.checkConvertibleToUnsigned("observedAudioRate", observedAudioRate)
                && Validator.checkConvertibleToUnsigned("indicatedVideoRate", indicatedVideoRate)
                && Validator.checkConvertibleToUnsigned("observedVideoRate", observedVideoRate)
                && Validator.checkNotNull("streamType", streamType)
                && Validator.checkConvertibleToUnsigned("nominal", nominal)
                && Validator.checkConvertibleToUnsigned("observed", observed);
    }

    public static boolean validateAreaStatus(AreaType areaType, AppStatus appStatus, int reportCode) {
        // reportCode is an int, so only the non-negative check applies to it, unlike the long
        // values checked for unsigned conversion elsewhere.
        return Validator.checkNotNull("areaType", areaType)
                && Validator.checkNotNull("appStatus", appStatus)
                && Validator.checkNotNegative("reportCode", reportCode);
    }

    public static boolean validateEndCause(EndCause endCause) {
        return Validator.checkNotNull("endCause", endCause);
    }

    public static boolean validateIdentifiedMedia(IdentifiedType identifiedType, String identifier,
            MediaType mediaType, Map map) {

        // These are the same identifier and media checks as in validatePlaybackEvent, without the
        // delivery, stream and start cause checks and without rejecting IDLE.
        return Validator.checkNotNull("identifiedType", identifiedType)
                && Validator.checkNotEmpty("identifier", identifier)
                && Validator.checkNotNull("mediaType", mediaType)
                && Validator.checkGenericAttributes(map);
    }

    public static boolean validateLoadError(LoadErrorType type, long reason) {
        return Validator.checkNotNull("type", type)
                && Validator.checkConvertibleToUnsigned("reason", reason);
    }

    public static boolean validateStartCause(StartCause startCause, int startDelayMs, int bitrate) {
        // The start delay and bitrate are checked together as one unsigned range, after the start
        // cause is confirmed non-null.
        return Validator.checkNotNull("startCause", startCause)
                && Validator.isUnsignedRange(startDelayMs, bitrate);
    }

    public static boolean validatePlaybackError(StreamType streamType,
            PlaybackErrorType playbackErrorType, int count) {

        return Validator.checkNotNull("streamType", streamType)
                && Validator.checkNotNull("playbackErrorType", playbackErrorType)
                && Validator.checkNotNegative("count", count);
    }

    public static boolean validateConsumptionMethod(String consumptionMethod) {
        return Validator.checkNotEmpty("consumptionMethod", consumptionMethod);
    }

    @Deprecated
    public static boolean validateUrlMethod(String url, DeliveryType deliveryType) {
        // The delivery type is reported under the name "method", as in validatePlaybackEvent.
        return Validator.checkNotEmpty("url", url)
                && Validator.checkNotNull("method", deliveryType);
    }

    @Deprecated
    public static boolean validateReferenceType(String referenceCode, MediaType mediaType) {
        // The media type is reported under the name "type" here.
        return Validator.checkNotEmpty("referenceCode", referenceCode)
                && Validator.checkNotNull("type", mediaType);
    }

    public static boolean validateProfileListener(String key, OnProfileGetListener listener) {
        return Validator.checkNotEmpty("key", key)
                && Validator.checkNotNull("listener", listener);
    }

    public static boolean validateProfileSetting(String key, String value, ProfileSetType setType,
            ProfileDataType dataType, ProfilePrivacyType privacyType) {

        // Empty strings fail for both key and value, so a profile setting cannot store an empty
        // value.
        return Validator.checkNotEmpty("key", key)
                && Validator.checkNotEmpty("value", value)
                && Validator.checkNotNull("setType", setType)
                && Validator.checkNotNull("dataType", dataType)
                && Validator.checkNotNull("privacyType", privacyType);
    }

    public static boolean validateGenericAttributes(Map genericAttributes) {
        // This rejects a null map before checking its attributes, unlike the playback and
        // identified-media validators.
        return Validator.checkNotNull("genericAttributes", genericAttributes)
                && Validator.checkGenericAttributes(genericAttributes);
    }

    public static boolean validateRangeValues(long count, long startIndex) {
        return Validator.isUnsignedRange(count, startIndex);
    }

    public static boolean validateMetadata(Map map) {
        // Only nullness is checked. The map's entries are not looked at here.
        return Validator.checkNotNull("metadata", map);
    }
}
