/*
 * Reports whether every named permission is currently granted to the given context.
 */
package com.zaldetra.myit.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    public static boolean hasPermission(Context context, String[] permissionsArray) {
        // Below API 23 no runtime check is made and true is returned; an empty array also gives
        // true.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            for (String permission : permissionsArray) {
                if (!(ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)) {
                    return false;
                }
            }
        }

        return true;
    }
}
