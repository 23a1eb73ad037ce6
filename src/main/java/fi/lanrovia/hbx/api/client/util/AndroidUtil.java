/*
 * Checks through the package manager whether this app's own package has been granted the given
 * permission.
 */
package fi.lanrovia.hbx.api.client.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AndroidUtil {

    public static boolean hasPermission(Context context, String permissionString) {
        return context.getPackageManager().checkPermission(
                permissionString, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }
}
