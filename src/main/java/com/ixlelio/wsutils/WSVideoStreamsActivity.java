/*
 * Loads one content item by id from the server and plays the URL in its content as a video stream.
 * launch passes the id as the content_id extra. onCreate gives it to WSApi.getContent, also as the
 * id parameter, and the callback hands the result to play, which sets the title and starts
 * playback once the VideoView is prepared. Errors from loading or playing are logged and shown as
 * a generic toast.
 */
package com.ixlelio.wsutils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.wsutils.objects.Content;

/**
 * Plays a video stream: the item of the given content id is loaded from the server, and its
 * content, the stream's URL, plays in full screen with its title above it.
 */
public class WSVideoStreamsActivity extends AppCompatActivity {

    private static final String TAG = WSVideoStreamsActivity.class.getName();

    private VideoView mVideoView;
    private TextView mTitle;

    public static void launch(com.ixlelio.wsutils.base.WSBaseActivity activity, String contentId) {
        Intent intent = new Intent(activity, WSVideoStreamsActivity.class);
        // This key must match the one that onCreate reads.
        intent.putExtra("content_id", contentId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_streams);
        mVideoView = findViewById(R.id.video_view);
        mTitle = findViewById(R.id.title);

        String contentId = getIntent().getStringExtra("content_id");
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        params.put("id", contentId);
        WSApi.getContent(this, contentId, params, new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<Content>() {
            @Override
            public void onSuccess(Content content) {
                // The reply can arrive after the user has left; isFinishing skips the UI work on a
                // screen that is closing.
                if (!isFinishing()) {
                    play(content);
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.e(TAG, "The stream could not be loaded: " + error);
                if (!isFinishing()) {
                    ToastUtils.showToast(WSVideoStreamsActivity.this, getString(R.string.other_error));
                }
            }
        });
    }

    private void play(Content content) {
        mTitle.setText(content.getTitle());
        // An empty content string leaves nothing to play, so only the title is shown, with an
        // error toast.
        if (content.getContent().isEmpty()) {
            ToastUtils.showToast(this, getString(R.string.other_error));
            return;
        }
        // Both listeners are set before setVideoURI, so they are in place when preparation
        // completes or an error occurs.
        mVideoView.setOnPreparedListener(player -> mVideoView.start());
        mVideoView.setOnErrorListener((player, what, extra) -> {
            Logger.e(TAG, "The stream stopped with error " + what + "/" + extra);
            ToastUtils.showToast(WSVideoStreamsActivity.this, getString(R.string.other_error));
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own and the toast stands in its place.
            return true;
        });
        mVideoView.setVideoURI(Uri.parse(content.getContent()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopPlayback stops the stream and releases its media player when the screen goes away.
        mVideoView.stopPlayback();
    }
}
