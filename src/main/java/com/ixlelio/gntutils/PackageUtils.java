package com.ixlelio.gntutils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Questions about the packages installed on the device.
 */
public final class PackageUtils {
    private static final String TAG = PackageUtils.class.getSimpleName();

    private PackageUtils() {
    }

    /**
     * False for a null context or a package the PackageManager does not know.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
