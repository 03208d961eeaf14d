package com.ixlelio.wsutils.d;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.objects.User;

/**
 * What the shell does with the follow its settings require and with the results its detail
 * screens hand back.
 */
public final class ActionHandler {
    private static final String TAG = "com.ixlelio.wsutils.d.ActionHandler";

    private ActionHandler() {
    }

    /**
     * At the start of the shell: a required follow whose display type is not the login one is
     * made at once, for a user with a session.
     */
    public static void initRequiredFollowOnStart(Activity activity, String loginType, String appId) {
        DefaultSettings.FollowRequirement requirement = getRequirement();
        if (!requirement.getDisplayType().equals(loginType)) {
            follow(activity, requirement, appId);
        }
    }

    /**
     * On the first resume after a start or a login (resumed is 0), a required follow of the login
     * display type is made, for a user with a session.
     */
    public static void initRequiredFollowOnLogin(Activity activity, String loginType, int resumed, String appId) {
        DefaultSettings.FollowRequirement requirement = getRequirement();
        if (resumed == 0 && requirement.getDisplayType().equals(loginType)) {
            follow(activity, requirement, appId);
        }
    }

    /**
     * Result 7 of a detail screen: the content picked there is opened.
     */
    public static void handleActionClick(WSBaseActivity activity, int requestCode, Object result) {
        if (result instanceof Content) {
            Content.resolveContentType(activity, null, (Content) result);
        }
    }

    /**
     * Result 9 of a detail screen: a changed user updates the shell's user views, a changed
     * content refreshes the fragments.
     */
    public static void handleActionUpdate(WSBaseActivity activity, int requestCode, Object result) {
        if (result instanceof User) {
            activity.onFragmentActionCallback(9, TAG, result);
        } else if (result instanceof Content) {
            Intent intent = new Intent("ws_view_observer");
            intent.putExtra("action", WSBaseFragment.ACTION_UPDATE_ONLY);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    private static DefaultSettings.FollowRequirement getRequirement() {
        return DefaultSettings.getInstance().getSettings().getWorldShaking().getRequiredFollow();
    }

    /**
     * Follows the required object once per app; nothing happens without a
     * session, an object, or when the server says it is already followed.
     */
    private static void follow(Activity activity, DefaultSettings.FollowRequirement requirement, String appId) {
        if (requirement.getID().isEmpty() || requirement.getAlreadyFollowing() != 0
                || !com.ixlelio.wsutils.k.SessionManager.getInstance().isSessionActive()) {
            return;
        }
        SharedPreferences prefs = com.ixlelio.gntutils.Utils.getDefaultSharedPreferences(activity);
        String key = "required_follow_" + appId + "_" + requirement.getID();
        if (prefs.getBoolean(key, false)) {
            return;
        }
        WsApi.follow(activity, true, requirement.getID(), new com.ixlelio.gntutils.h.ApiCallbacks.Callback<Interaction>() {
            @Override
            public void onSuccess(Interaction interaction) {
                prefs.edit().putBoolean(key, true).apply();
            }

            @Override
            public void onError(Throwable error) {
                Logger.e(TAG, error);
            }
        });
    }
}
