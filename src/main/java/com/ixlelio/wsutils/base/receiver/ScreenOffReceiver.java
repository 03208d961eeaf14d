/*
 * On a screen-off broadcast, opens WSLockScreenActivity while GNTAudioService reports playback.
 * The current stream and stream list from WSBaseActivity go along as Gson JSON extras. Any other
 * action, or no playback, starts nothing.
 */
package com.ixlelio.wsutils.base.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.ixlelio.gntutils.audio.GNTAudioService;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.lockscreen.WSLockScreenActivity;

public class ScreenOffReceiver extends BroadcastReceiver {

    private static final String TAG = "com.ixlelio.wsutils.base.receiver.ScreenOffReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Intent lockIntent = new Intent(context, WSLockScreenActivity.class);
            // If the lock screen is already in the task, the activities above it are closed
            // instead of a second copy being stacked.
            lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if (WSBaseActivity.STREAM != null)
                lockIntent.putExtra("content", new Gson().toJson(WSBaseActivity.STREAM));
            if (WSBaseActivity.STREAM_LIST != null)
                lockIntent.putExtra("content_list", new Gson().toJson(WSBaseActivity.STREAM_LIST));

            // Show the lock screen only while audio is playing
            if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // The cast requires the receiver to be registered with an Activity context;
                // otherwise the ClassCastException is caught and printed.
                if (GNTAudioService.mAudioService != null && GNTAudioService.mAudioService.isPlaying())
                    ((Activity) context).startActivityForResult(lockIntent, 10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
