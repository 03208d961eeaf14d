/*
 * Builds the shell's confirmation, update, error and notification flows on top of DialogUtils
 * dialogs. Most yes/no prompts go through showYesNo, which labels the buttons Yes and No and
 * forwards clicks to a DialogListener that has to dismiss the dialog itself; the listeners defined
 * here do that first. The rebranding and close prompts stop the audio service before ending the
 * activity, and the rebranding one also relaunches the launcher activity in a fresh task.
 * showNotificationDialog acts at once and shows no dialog of its own.
 */
package com.ixlelio.wsutils.d;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.audio.GNTAudioService;
import com.ixlelio.gntutils.DialogUtils;
import com.ixlelio.gntutils.g.PlayStore;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSApi;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Interaction;

/**
 * The shell's dialogs.
 */
public final class ShellDialogs {
    private static final String TAG = "com.ixlelio.wsutils.d.ShellDialogs";

    private ShellDialogs() {
    }

    /**
     * "Return to the apps list": drops the branding, stops the audio and starts the root app
     * afresh.
     */
    public static void showReBrandingDialog(WSBaseActivity activity, com.ixlelio.wsutils.j.AudioServiceConnection connection) {
        showYesNo(activity, activity.getString(R.string.app_list_title), activity.getString(R.string.rebranding_dialog_text), new DialogListener() {
            @Override
            public void onPositiveClick(AlertDialog dialog) {
                dialog.dismiss();
                // The connection or its service can be null; either one skips the stop, and the
                // return to the apps list still goes ahead.
                if (connection != null && connection.getService() != null) {
                    connection.getService().stop();
                }
                // The branding app id is dropped before the restart, and the intent carries the
                // root app id from the resources, so the relaunched screen starts as the root app.
                com.ixlelio.wsutils.e.BrandingStore.deleteBrandingAppId(activity);
                Intent intent = new Intent();
                // Aims the intent at the manifest's launcher activity, the same screen the
                // launcher icon opens.
                com.ixlelio.wsutils.base.LauncherUtils.setClass(activity, intent);
                intent.putExtra("app_id", activity.getString(R.string.app_id));
                // CLEAR_TASK only takes effect together with NEW_TASK; the pair empties the
                // current task so Back cannot return to the branded screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                activity.finish();
            }

            @Override
            public void onNegativeClick(AlertDialog dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The notification badge: tells the server that the notifications were seen, clears the
     * counter and opens the notification history.
     */
    public static void showNotificationDialog(WSBaseActivity activity, String appId, TextView counter) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // The count is read before the stored counter is reset below, so the server receives the
        // number the user saw, for example 5 rather than 0.
        params.put("count", String.valueOf(com.ixlelio.gntutils.e.BadgeCounter.readBadgeCounter(activity, appId)));
        // The request is asynchronous and its result is not awaited: the counter is cleared and
        // the history opened even if the call later fails, which is only logged.
        WSApi.putNotificationStatus(activity, params, new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<Interaction>() {
            @Override
            public void onSuccess(Interaction interaction) {
            }

            @Override
            public void onError(VolleyError error) {
                Logger.e(TAG, error);
            }
        });
        com.ixlelio.gntutils.e.BadgeCounter.saveBadgeCounter(activity, appId, 0);
        // A null counter view is allowed; only the stored count is reset then.
        if (counter != null) {
            counter.setText("0");
            counter.setVisibility(View.GONE);
        }
        WSFragmentActivity.launchNotificationHistory(activity);
    }

    /**
     * A newer version is in the store: "Update" opens the app's store page.
     */
    public static void showUpdateDialog(Activity activity) {
        // createDeleteDialog serves here as a generic two-button dialog, taking the positive
        // label, negative label, title, then text.
        DialogUtils.createDeleteDialog(activity, activity.getString(R.string.update_dialog_button), activity.getString(R.string.update_dialog_later),
                activity.getString(R.string.update_dialog_title), activity.getString(R.string.update_dialog_text), new DialogUtils.DialogListener() {
                    @Override
                    public void onPositiveClick(AlertDialog dialog) {
                        dialog.dismiss();
                        // Opens the store page for this app's own package name.
                        PlayStore.openPlayStore(activity, activity.getPackageName());
                    }

                    @Override
                    public void onNegativeClick(AlertDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * The caller's listener receives the clicks directly and has to dismiss the dialog itself.
     */
    public static void showLogoutDialog(Activity activity, DialogUtils.DialogListener listener) {
        DialogUtils.createDeleteDialog(activity, activity.getString(R.string.yes), activity.getString(R.string.no),
                activity.getString(R.string.logout), activity.getString(R.string.logout_dialog_text), listener).show();
    }

    /**
     * The settings could not be loaded and none are kept: the app cannot start, OK closes it.
     */
    public static void showErrorDialog(WSBaseActivity activity) {
        AlertDialog dialog = DialogUtils.createOKDialog(activity, activity.getString(R.string.error_dialog_title), activity.getString(R.string.no_connection), new DialogUtils.DialogListener() {
            @Override
            public void onPositiveClick(AlertDialog dialog) {
                dialog.dismiss();
                activity.finish();
            }

            @Override
            public void onNegativeClick(AlertDialog dialog) {
                dialog.dismiss();
            }
        });
        // Back and outside taps cannot close the dialog, so the only way out is OK, which finishes
        // the activity.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Closing the app stops the audio that plays.
     */
    public static void showCloseDialog(WSBaseActivity activity, GNTAudioService service) {
        showYesNo(activity, activity.getString(R.string.app_name), activity.getString(R.string.close_dialog_text), new DialogListener() {
            @Override
            public void onPositiveClick(AlertDialog dialog) {
                dialog.dismiss();
                if (service != null) {
                    // A null service skips the stop; the activity still finishes.
                    service.stop();
                }
                activity.finish();
            }

            @Override
            public void onNegativeClick(AlertDialog dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The consent a "/wsl/" code asks for before the user joins.
     */
    public static void showInformedConsentDialog(Activity activity, DialogListener listener) {
        showYesNo(activity, activity.getString(R.string.consent_dialog_title), activity.getString(R.string.consent_dialog_text), listener);
    }

    private static void showYesNo(Activity activity, String title, String text, DialogListener listener) {
        // Wraps the shell's listener in the DialogUtils listener type, forwarding each click
        // unchanged.
        DialogUtils.createDeleteDialog(activity, activity.getString(R.string.yes), activity.getString(R.string.no), title, text, new DialogUtils.DialogListener() {
            @Override
            public void onPositiveClick(AlertDialog dialog) {
                listener.onPositiveClick(dialog);
            }

            @Override
            public void onNegativeClick(AlertDialog dialog) {
                listener.onNegativeClick(dialog);
            }
        }).show();
    }

    /**
     * Same two callbacks as DialogUtils.DialogListener; dismissing the dialog is left to the
     * implementation.
     */
    public interface DialogListener {
        void onPositiveClick(AlertDialog dialog);

        void onNegativeClick(AlertDialog dialog);
    }
}
