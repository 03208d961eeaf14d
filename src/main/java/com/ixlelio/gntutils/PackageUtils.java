package com.ixlelio.gntutils;

import android.content.Context;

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
        return SocialShare.isPackageInstalled(context, packageName);
    }
}
