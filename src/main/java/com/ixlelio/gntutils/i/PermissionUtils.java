/*
 * Maps the class's integer codes to Android runtime permissions, checks whether those permissions
 * are declared in the manifest or already granted, and shows the system prompt for them. Each code
 * has two jobs: callers pass it to choose which permissions to check or request, and the same int
 * goes to Activity.requestPermissions as the request code. The activity's
 * onRequestPermissionsResult therefore gets it back and can tell which prompt was answered.
 * Several request methods first ask isPermissionGranted and request nothing when everything is
 * granted, and requestVideoPermissions also checks hasManifestPermission, which reads the manifest
 * through getPermissions. Every public request method does nothing below Android M, where
 * Activity.requestPermissions does not exist.
 */
package com.ixlelio.gntutils.i;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionUtils {
    private static final String TAG = "com.ixlelio.gntutils.i.PermissionUtils";

    /**
     * Request codes for getting user permissions.
     */
    public static final int CAMERA_PERMISSION = 1;
    public static final int STORAGE_WRITE_PERMISSION = 2;
    public static final int LOCATION_PERMISSION = 3;
    public static final int CALL_PHONE_PERMISSION = 4;
    /**
     * Composite codes such as this one, STORAGE_WRITE_AND_AUDIO_RECORD_PERMISSION and
     * VIDEO_PERMISSIONS stand for several permissions at once; isPermissionGranted treats them as
     * granted only when every member is granted, while hasManifestPermission has no case for them
     * and returns false.
     */
    public static final int CAMERA_AND_STORAGE_WRITE_PERMISSION = 5;
    public static final int RECORD_AUDIO_PERMISSION = 6;
    public static final int VIDEO_PERMISSIONS = 7;
    public static final int STORAGE_READ_PERMISSION = 8;
    public static final int STORAGE_WRITE_AND_AUDIO_RECORD_PERMISSION = 9;
    public static final int READ_CALENDAR_PERMISSION = 10;
    /**
     * Used as the request code of requestMultiplePermission, whose permission names come from the
     * caller; isPermissionGranted and hasManifestPermission have no case for it and return false.
     */
    public static final int MULTIPLE_PERMISSIONS = 11;

    /**
     * Package-private and without state; every member is static, so no instance is needed.
     */
    PermissionUtils() {}

    /**
     * Get the permissions on this application.
     * @return ArrayList<String> of the permissions declared.
     */
    private static ArrayList<String> getPermissions(Context context) {
        // Starts empty and is returned as is on every failure path (null context, unknown package,
        // null package info, no declared permissions), so callers never get null.
        ArrayList<String> requestedPermissions = new ArrayList<>();

        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            try {
                // GET_PERMISSIONS makes PackageInfo fill requestedPermissions with the manifest's
                // uses-permission entries; without the flag that array stays null.
                PackageInfo packageInfo = packageManager.getPackageInfo(
                                context.getPackageName(),
                                PackageManager.GET_PERMISSIONS);
                //Get Permissions
                String[] permissions = null;
                if (packageInfo != null) {
                    permissions = packageInfo.requestedPermissions;
                }

                if (permissions != null && permissions.length > 0)
                    requestedPermissions.addAll(Arrays.asList(permissions));

            } catch (PackageManager.NameNotFoundException e) {
                // The trace is printed and the list stays empty, which hasManifestPermission reads
                // as nothing declared.
                e.printStackTrace();
            }
        }

        return requestedPermissions;
    }

    /**
     * Asks for ACCESS_FINE_LOCATION and LOCATION_HARDWARE together under LOCATION_PERMISSION, but
     * only when isPermissionGranted says fine location is missing; the grant check looks at fine
     * location alone.
     */
    private static void handleLocationPermissionRequest(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isPermissionGranted(activity, LOCATION_PERMISSION)) {
                activity.requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.LOCATION_HARDWARE},
                        LOCATION_PERMISSION);
            }
        }
    }

    /**
     * Confirms the permission is declared in the manifest file.
     * @return boolean
     */
    public static boolean hasManifestPermission(Context context, int permission) {
        if (context == null) {
            return false;
        }

        // An empty list, from any failure in getPermissions, makes every code report not declared.
        ArrayList<String> permissions = getPermissions(context);

        if (permissions == null || permissions.size() <= 0) {
            return false;
        }

        String permissionToCheck;
        // Maps one code to one permission name, so LOCATION_PERMISSION checks only
        // ACCESS_FINE_LOCATION; for example, CAMERA_PERMISSION is true only when the manifest
        // lists android.permission.CAMERA.
        switch (permission) {
            case RECORD_AUDIO_PERMISSION:
                permissionToCheck = Manifest.permission.RECORD_AUDIO;
                break;
            case READ_CALENDAR_PERMISSION:
                permissionToCheck = Manifest.permission.READ_CALENDAR;
                break;
            case LOCATION_PERMISSION:
                permissionToCheck = Manifest.permission.ACCESS_FINE_LOCATION;
                break;
            case STORAGE_WRITE_PERMISSION:
                permissionToCheck = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            case CAMERA_PERMISSION:
                permissionToCheck = Manifest.permission.CAMERA;
                break;
            case CALL_PHONE_PERMISSION:
                permissionToCheck = Manifest.permission.CALL_PHONE;
                break;
            case STORAGE_READ_PERMISSION:
                permissionToCheck = Manifest.permission.READ_EXTERNAL_STORAGE;
                break;
            // Composite codes and MULTIPLE_PERMISSIONS end here, so VIDEO_PERMISSIONS yields false
            // even when all three of its permissions are declared.
            default:
                return false;
        }

        return permissions.contains(permissionToCheck);
    }

    /**
     * Returns true if the permission is granted.
     * @return boolean
     */
    public static boolean isPermissionGranted(Activity activity, int requestCode) {
        // Each case compares ContextCompat.checkSelfPermission with PERMISSION_GRANTED, and
        // composite codes join their checks with &&, so evaluation stops at the first denied
        // permission.
        switch(requestCode) {
            case CAMERA_PERMISSION:
                return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED;

            case STORAGE_READ_PERMISSION:
                return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED;

            case RECORD_AUDIO_PERMISSION:
                return ContextCompat.checkSelfPermission(
                        activity, Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED;

            case CALL_PHONE_PERMISSION:
                return ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED;

            case LOCATION_PERMISSION:
                return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;

            case STORAGE_WRITE_PERMISSION:
                return ContextCompat.checkSelfPermission(
                        activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED;

            case CAMERA_AND_STORAGE_WRITE_PERMISSION:
                return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(
                            activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED;

            case STORAGE_WRITE_AND_AUDIO_RECORD_PERMISSION:
                return ContextCompat.checkSelfPermission(
                        activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(
                        activity, Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED;

            case READ_CALENDAR_PERMISSION:
                return ContextCompat.checkSelfPermission(
                        activity, Manifest.permission.READ_CALENDAR)
                        == PackageManager.PERMISSION_GRANTED;

            // True only when CAMERA, WRITE_EXTERNAL_STORAGE and RECORD_AUDIO are all granted; if
            // only RECORD_AUDIO is denied, the whole code is false.
            case VIDEO_PERMISSIONS:
                return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(
                        activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(
                        activity, Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED;

            // MULTIPLE_PERMISSIONS and any unknown code report not granted.
            default:
                return false;
        }
    }

    /**
     * Calls requestPermissions for fine location without checking the grant first, unlike
     * requestPermission(activity, LOCATION_PERMISSION), which checks first and also asks for
     * LOCATION_HARDWARE.
     */
    public static void requestLocationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION
                    },
                    LOCATION_PERMISSION);
        }
    }

    public static void requestMultipleCameraPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The gate looks at CAMERA and storage alike. If either is not granted, a
            // prompt is shown. The result arrives under CAMERA_AND_STORAGE_WRITE_PERMISSION.
            if (!isPermissionGranted(activity, CAMERA_AND_STORAGE_WRITE_PERMISSION)) {
                activity.requestPermissions(
                        new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        CAMERA_AND_STORAGE_WRITE_PERMISSION);
            }
        }
    }
    
    public static void requestMultiplePermission(Activity activity, String[] requestedPermission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks only when one of requestedPermission is not yet granted. The result arrives
            // under MULTIPLE_PERMISSIONS.
            boolean granted = true;
            // The flag starts true and is ANDed with each check, so an empty array requests
            // nothing and a null array throws NullPointerException in the loop; when one
            // permission is missing, every entry goes into the prompt, granted ones included.
            for (String permission : requestedPermission) {
                granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            }
            if (!granted) {
                activity.requestPermissions(
                        requestedPermission,
                        MULTIPLE_PERMISSIONS);
            }
        }
    }

    /**
     * Does nothing for a null activity or below M. The code chooses both the permissions asked for
     * and the request code sent back; STORAGE_READ_PERMISSION, VIDEO_PERMISSIONS and
     * MULTIPLE_PERMISSIONS have no case here and ask for nothing, and each has its own request
     * method.
     */
    public static void requestPermission(Activity activity, int requestCode) {
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (requestCode) {
                // Unlike the location case, this case and the ones below prompt without checking
                // whether the permission is already granted.
                case CAMERA_PERMISSION:
                    activity.requestPermissions(
                            new String[]{Manifest.permission.CAMERA},
                            CAMERA_PERMISSION);
                    break;
                case LOCATION_PERMISSION:
                    // Delegates so that no prompt appears when fine location is already granted.
                    handleLocationPermissionRequest(activity);
                    break;
                case STORAGE_WRITE_PERMISSION:
                    activity.requestPermissions(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            STORAGE_WRITE_PERMISSION);
                    break;
                case CAMERA_AND_STORAGE_WRITE_PERMISSION:
                    break;
                case CALL_PHONE_PERMISSION:
                    activity.requestPermissions(
                            new String[]{Manifest.permission.CALL_PHONE},
                            CALL_PHONE_PERMISSION);
                    break;
                case RECORD_AUDIO_PERMISSION:
                    activity.requestPermissions(
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            RECORD_AUDIO_PERMISSION);
                    break;
                case STORAGE_WRITE_AND_AUDIO_RECORD_PERMISSION:
                    activity.requestPermissions(
                            new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.RECORD_AUDIO
                            },
                            STORAGE_WRITE_AND_AUDIO_RECORD_PERMISSION);
                    break;
                case READ_CALENDAR_PERMISSION:
                    activity.requestPermissions(
                            new String[]{Manifest.permission.READ_CALENDAR},
                            READ_CALENDAR_PERMISSION);
                    break;
            }
        }
    }

    /**
     * Calls requestPermissions on M and up with no grant or manifest check; the answer comes back
     * under STORAGE_READ_PERMISSION.
     */
    public static void requestStorageReadPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    STORAGE_READ_PERMISSION);
        }
    }

    /**
     * If any of the three permissions is missing from the manifest, nothing is requested;
     * otherwise one prompt covers all three, and the answer comes back under VIDEO_PERMISSIONS.
     */
    public static void requestVideoPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // First check the manifest to ensure that these permissions exist.
            if (hasManifestPermission(activity, CAMERA_PERMISSION)
                    && hasManifestPermission(activity, STORAGE_WRITE_PERMISSION)
                    && hasManifestPermission(activity, RECORD_AUDIO_PERMISSION)) {

                // If the permission is granted, don't prompt the user.
                if (isPermissionGranted(activity, CAMERA_PERMISSION) &&
                        isPermissionGranted(activity, STORAGE_WRITE_PERMISSION) &&
                        isPermissionGranted(activity, RECORD_AUDIO_PERMISSION))
                    return;

                // Otherwise, request the permissions.
                activity.requestPermissions(
                        new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO
                        },
                        VIDEO_PERMISSIONS);
            }
        }
    }
}
