/*
 * Builds AlertDialogs for the caller without showing them. The OK, yes/no, delete and input
 * variants all pass through createDialog, which inflates one message layout and fills in its title
 * and text. Each button then calls the listener with that same dialog. createMessageDialog builds
 * a list of actions instead, and maps each row to a callback through a parallel list of action
 * codes. createErrorDialog hands the job to Google Play services.
 */
package com.ixlelio.gntutils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;

/**
 * Builds the app's dialogs. The caller shows the dialog; a listener gets the dialog so that it
 * can dismiss it.
 */
public final class DialogUtils {
    private static final String TAG = "com.ixlelio.gntutils.DialogUtils";

    private DialogUtils() {
    }

    /**
     * The dialog of Google Play services for a connection error code.
     */
    public static Dialog createErrorDialog(Activity activity, int errorCode) {
        // The 0 is the request code that Play services passes along when it starts its resolution
        // activity.
        return GoogleApiAvailability.getInstance().getErrorDialog(activity, errorCode, 0);
    }

    public static AlertDialog createOKDialog(Activity activity, String text, DialogListener listener) {
        // The title is an empty string, not null, so the title view is still set, just with no
        // text.
        return createOKDialog(activity, "", text, listener);
    }

    /**
     * Title and text sit in the views dialog_title and dialog_text, so a caller may change them
     * after show().
     */
    public static AlertDialog createOKDialog(Activity activity, String title, String text, DialogListener listener) {
        AlertDialog dialog = createDialog(activity, title, text);
        // The OK dialog sets only a positive button, so onNegativeClick is never called from it.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(android.R.string.ok), (d, which) -> listener.onPositiveClick(dialog));
        return dialog;
    }

    public static AlertDialog createDeleteDialog(Activity activity, String positive, String negative, String title, String text, DialogListener listener) {
        return createYesNoDialog(activity, positive, negative, title, text, listener);
    }

    public static AlertDialog createYesNoDialogWithInput(Activity activity, String positive, String negative, String title, String text, DialogListener listener) {
        return createYesNoDialog(activity, positive, negative, title, text, listener);
    }

    /**
     * Share is always offered, delete when the message is owned or may be deleted, hide when it
     * may be hidden, and flag for messages of others.
     */
    public static AlertDialog createMessageDialog(Activity activity, boolean owned, boolean canDelete, boolean canHide, MessageDialogListener listener) {
        // labels and actions grow together, so row i of the list runs actions.get(i). For example,
        // owned=false, canDelete=false, canHide=false gives [Share, Flag] and [0, 3]. Tapping row
        // 1 reads 3, which falls to the default case and calls onFlag.
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<Integer> actions = new ArrayList<>();
        labels.add(activity.getString(R.string.button_share));
        actions.add(0);
        if (owned || canDelete) {
            labels.add(activity.getString(R.string.delete_message_title));
            actions.add(1);
        }
        if (canHide) {
            labels.add(activity.getString(R.string.hide_message_title));
            actions.add(2);
        }
        // Owned messages get no flag row, and delete is offered whenever owned is true, whatever
        // canDelete says.
        if (!owned) {
            labels.add(activity.getString(R.string.flag_message));
            actions.add(3);
        }
        // A one-element array lets the click lambda reach the dialog, which is only assigned after
        // the builder chain ends. Clicks come after create(), so dialog[0] is set by then.
        AlertDialog[] dialog = new AlertDialog[1];
        dialog[0] = new AlertDialog.Builder(activity)
                .setItems(labels.toArray(new String[0]), (d, which) -> {
                    switch (actions.get(which)) {
                        case 0:
                            listener.onShare(dialog[0]);
                            break;
                        case 1:
                            listener.onDelete(dialog[0]);
                            break;
                        case 2:
                            listener.onHide(dialog[0]);
                            break;
                        // Code 3 is the only value that reaches here, because the list holds only
                        // 0 to 3.
                        default:
                            listener.onFlag(dialog[0]);
                            break;
                    }
                })
                .create();
        return dialog[0];
    }

    private static AlertDialog createYesNoDialog(Activity activity, String positive, String negative, String title, String text, DialogListener listener) {
        AlertDialog dialog = createDialog(activity, title, text);
        // Both buttons capture the local dialog, so each listener call gets the dialog it can
        // dismiss.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, positive, (d, which) -> listener.onPositiveClick(dialog));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negative, (d, which) -> listener.onNegativeClick(dialog));
        return dialog;
    }

    private static AlertDialog createDialog(Activity activity, String title, String text) {
        // With a null parent, the inflated view gets no root layout params and becomes the
        // dialog's whole content through setView.
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_message, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) view.findViewById(R.id.dialog_text)).setText(text);
        return new AlertDialog.Builder(activity).setView(view).create();
    }

    public interface DialogListener {
        void onPositiveClick(AlertDialog dialog);

        void onNegativeClick(AlertDialog dialog);
    }

    public interface MessageDialogListener {
        void onShare(AlertDialog dialog);

        void onDelete(AlertDialog dialog);

        void onHide(AlertDialog dialog);

        void onFlag(AlertDialog dialog);
    }
}
