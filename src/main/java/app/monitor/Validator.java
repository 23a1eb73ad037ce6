/*
 * Static argument checks for monitor calls. Each check returns true for an accepted value.
 * Otherwise it logs a warning under tag "b" and returns false, except isUnsignedRange, which only
 * returns the result. The unsigned checks accept -1 through 4294967294.
 */
package app.monitor;

import android.text.TextUtils;
import android.util.Log;

import com.lannebex.vdc.Monitor;

import app.util.Utils;

import java.util.Iterator;
import java.util.Map;

public class Validator {
	
	public static boolean isUnsignedRange(long minValue, long maxValue) {
		boolean isInRange = true;
		// Each bound is checked on its own. Example: (-1, 10) passes, and (0, 4294967295) fails on
		// the max.
		isInRange &= (minValue >= -1 && minValue <= 4294967294L);
		isInRange &= (maxValue >= -1 && maxValue <= 4294967294L);
		return isInRange;
	}
	
	public static boolean checkNotNegative (String name, long value) {
		// Zero passes; only values below zero fail.
		if (value < 0) {
			Utils.logWarningWithString(new StringBuilder().append("validation fail: ").append(name).append("=").append(value), " not positive", "b");
			return false;
		}
		return true;
	}
	
	public static boolean checkNotNull (String name, Object value) {
		if (value == null) {
			Log.w("b", "validation fail: "+name+" is null");
			return false;
		}
		return true;
	}
	
	public static boolean checkNotEmpty (String name, String value) {
		if (TextUtils.isEmpty(value)) {
			Log.w("b", "validation fail: "+name+"="+value+" is empty");
			return false;
		}
		return true;
	}
	
	public static boolean checkGenericAttributes (Map map) {
		// A null or empty map is valid. Each key must match some GenericAttributeKey, either by
		// string form or by getValue, and the first key that matches none returns false.
		if(map != null) {
			Iterator it = map.entrySet().iterator();
			while (it.hasNext()) {
				boolean isValid = false;
				Monitor.GenericAttributeKey[] attributeKeys = Monitor.GenericAttributeKey.values();
				Map.Entry<Monitor.GenericAttributeKey, String> pairs = (Map.Entry<Monitor.GenericAttributeKey, String>) it.next();
				for (Monitor.GenericAttributeKey attributeKey : attributeKeys) {
					// A key that throws here, such as a null key or one of another type, just
					// fails to match this constant.
					try {
						if (String.valueOf(pairs.getKey()).equals(String.valueOf(attributeKey)) || pairs.getKey().getValue()==attributeKey.getValue()){
							isValid=true;
							break;
						}
					} catch (Exception e) {
						
					}
				}
				if (!isValid){
					Log.w("b", "validation fail: "+"genericAttributes key(s) not valid");
					return false;
				}
			}
		}
		return true;
	}
	
	public static boolean checkConvertibleToUnsigned (String name, long value) {
		// Same range as isUnsignedRange, but for one value and with a logged reason.
		if (value < -1 || 4294967294L < value) {
			Utils.logWarningWithString(new StringBuilder().append("validation fail: ").append(name).append("=").append(value), " can't be converted to unsigned integer", "b");
			return false;
		}
		return true;
	}
}
