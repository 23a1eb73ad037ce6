/*
 * Replaces one of Typeface's static default fonts, picked by field name, with a font loaded from
 * the app's assets.
 */
package fi.lanrovia.hbx.api.client.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.google.common.base.Strings;

import java.lang.reflect.Field;

public class TypefaceUtil {
  public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
    // A null or empty asset name leaves the defaults untouched.
    if (Strings.isNullOrEmpty(customFontFileNameInAssets)) {
      return;
    }
    try {
      final Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);
      final Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
      defaultFontTypefaceField.setAccessible(true);
      // The field is static, so it is set with a null instance; any failure, such as an unknown
      // field name or missing asset, is only logged.
      defaultFontTypefaceField.set(null, customFontTypeface);
    } catch (Exception e) {
      Log.e("TypefaceUtil", "Can not set custom font " + customFontFileNameInAssets + " instead of " + defaultFontNameToOverride + ": " + e.getMessage());
    }
  }
}
