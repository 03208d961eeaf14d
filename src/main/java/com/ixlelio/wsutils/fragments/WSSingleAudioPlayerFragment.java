/*
 * Shows a content, either given or read by id through WsApi.getContent, and plays its audio link
 * through GNTAudioService. The service is started and bound in each onResume and unbound in
 * onPause; the media listener is added when the connection comes up and removed in onPause. A play
 * asked for before the service is reached is held in mPendingPlay and runs on connection.
 * updatePlayButton sets the button to play or stop from isPlaying, and is called on resume, on
 * each media event and after a toggle. onDestroy stops playback only when mKeepPlaying is false.
 */
package com.ixlelio.wsutils.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.audio.GNTAudioService;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.objects.Content;

/**
 * One audio stream: its picture, title and subtitle and a button that plays it through
 * GNTAudioService and stops it again. The stream is the content's first link of an audio type.
 */
public class WSSingleAudioPlayerFragment extends WSBaseFragment {
    private static final String TAG = WSSingleAudioPlayerFragment.class.getName();

    /**
     * Order is priority: a "stream" link wins over "audio", and "audio" over "audio_preview".
     */
    private static final String[] AUDIO_URL_TYPES = {"stream", "audio", "audio_preview"};

    /**
     * An empty id means there is nothing to read; onCreateView asks the server only for a
     * non-empty one.
     */
    protected String mContentId = "";
    protected Content mContent;
    protected Content mParentContent;
    protected boolean mAutoPlay = false;
    /**
     * Whether the stream goes on playing when the screen closes.
     */
    protected boolean mKeepPlaying = true;
    protected boolean mHasTopMargin = false;

    protected View mView;
    protected ImageView mImage;
    protected TextView mTitle;
    protected TextView mSubtitle;
    protected Button mPlayButton;
    protected ListView mList;

    protected GNTAudioService mAudioService;
    /**
     * Holds what bindService returned, so onPause unbinds only a binding that was made.
     */
    private boolean mBound = false;
    /**
     * Only the latest content asked for waits here; a newer play replaces it.
     */
    private Content mPendingPlay;

    public static WSSingleAudioPlayerFragment newInstance(String contentId, boolean autoPlay) {
        WSSingleAudioPlayerFragment fragment = new WSSingleAudioPlayerFragment();
        // A null id becomes "", so nothing is read.
        fragment.mContentId = contentId != null ? contentId : "";
        fragment.mAutoPlay = autoPlay;
        return fragment;
    }

    /**
     * With the content given nothing is read; the parent content supplies the picture when the
     * content has none.
     */
    public static WSSingleAudioPlayerFragment newInstance(Content parentContent, Content content, boolean autoPlay) {
        WSSingleAudioPlayerFragment fragment = new WSSingleAudioPlayerFragment();
        fragment.mParentContent = parentContent;
        fragment.mContent = content;
        fragment.mAutoPlay = autoPlay;
        return fragment;
    }

    public static WSSingleAudioPlayerFragment newInstance(String contentId, boolean autoPlay, boolean keepPlaying, boolean hasTopMargin) {
        // keepPlaying and hasTopMargin override the defaults of true and false.
        WSSingleAudioPlayerFragment fragment = newInstance(contentId, autoPlay);
        fragment.mKeepPlaying = keepPlaying;
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    /**
     * The link of the content's first URL of an audio type ("stream", "audio", "audio_preview"),
     * else of its first URL, else "".
     */
    public static String getAudioUrl(Content content) {
        if (content == null) {
            return "";
        }
        for (String type : AUDIO_URL_TYPES) {
            // containsURL gives "" when there is no link of that type; e.g. a content with both
            // "audio" and "stream" links plays the "stream" one.
            String url = content.containsURL(type);
            if (!url.isEmpty()) {
                return url;
            }
        }
        return content.getUrls().isEmpty() ? "" : content.getUrls().get(0).getLink();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_audio_player, container, false);
        mImage = mView.findViewById(R.id.image);
        mTitle = mView.findViewById(R.id.title);
        mSubtitle = mView.findViewById(R.id.subtitle);
        mPlayButton = mView.findViewById(R.id.button_play);
        mList = mView.findViewById(R.id.stream_list);
        mPlayButton.setOnClickListener(v -> togglePlay());
        if (mHasTopMargin) {
            try {
                // Left, right and bottom padding become 0; if the settings cannot be read, the
                // exception is printed and the padding is left unchanged.
                mView.setPadding(0, com.ixlelio.gntutils.DefaultSettings.getInstance().getTopMargin(mActivity), 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A given content is shown at once; otherwise it is read by id; with neither, the layout
        // stays as inflated.
        if (mContent != null) {
            onContentLoaded(mContent);
        } else if (!mContentId.isEmpty()) {
            getContent();
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Intent intent = new Intent(mActivity, GNTAudioService.class);
            // Starting the service as well as binding it lets playback go on after onPause
            // unbinds.
            mActivity.startService(intent);
            mBound = mActivity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Logger.e(TAG, "Audio service not bound", e);
        }
        updatePlayButton();
    }

    @Override
    public void onPause() {
        if (mAudioService != null) {
            // Removed so the service stops calling a paused fragment; it is added again on the
            // next connection.
            mAudioService.removeMediaChangeListener(mMediaListener);
        }
        if (mBound) {
            mActivity.unbindService(mConnection);
            mBound = false;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops only when keepPlaying is false and something is playing.
        if (!mKeepPlaying && mAudioService != null && mAudioService.isPlaying()) {
            mAudioService.stop();
        }
        super.onDestroy();
    }

    /**
     * The lock screen (request code 10) returns here; the button then shows what the service does.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        updatePlayButton();
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                mAudioService = ((GNTAudioService.AudioBinder) service).getService();
                mAudioService.addMediaChangeListener(mMediaListener);
                // Cleared before play so the held content plays once; play does not hold it again,
                // because mAudioService is now set.
                if (mPendingPlay != null) {
                    Content content = mPendingPlay;
                    mPendingPlay = null;
                    play(content);
                }
                updatePlayButton();
            } catch (Exception e) {
                Logger.e(TAG, "Audio service not reached", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Until the next connection, play holds its content in mPendingPlay.
            mAudioService = null;
        }
    };

    private final com.ixlelio.gntutils.audio.AudioEvents.OnMediaChangeListener mMediaListener = new com.ixlelio.gntutils.audio.AudioEvents.OnMediaChangeListener() {
        @Override
        public void onGotStreamInfo(com.ixlelio.gntutils.audio.StreamInfo media) {
        }

        @Override
        public void onStart() {
            updatePlayButton();
        }

        @Override
        public void onPause() {
            updatePlayButton();
        }

        @Override
        public void onStop() {
            updatePlayButton();
        }

        @Override
        public void onError(int what, int extra) {
            Logger.e(TAG, "Stream error " + what + "/" + extra);
            updatePlayButton();
        }

        @Override
        public void onInfo(int what, int extra) {
        }
    };

    protected void getContent() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("id", mContentId);
        WsApi.getContent(getContext(), params, new com.ixlelio.gntutils.h.ApiCallbacks.Callback<Content>() {
            @Override
            public void onSuccess(Content content) {
                // A null answer, or one that comes after the fragment has left, is ignored.
                if (content != null && isAdded()) {
                    mContent = content;
                    onContentLoaded(content);
                }
            }

            @Override
            public void onError(Throwable error) {
                // On error the view keeps its layout texts and no picture is loaded.
                Logger.e(TAG, "Content not read: " + error);
            }
        });
    }

    /**
     * Shows the content and, with autoPlay, plays it.
     */
    protected void onContentLoaded(Content content) {
        showContent(content);
        if (mAutoPlay) {
            play(content);
        }
    }

    protected void showContent(Content content) {
        mTitle.setText(Html.fromHtml(content.getTitle()));
        mSubtitle.setText(Html.fromHtml(content.getSubtitle()));
        String image = content.getImage();
        // An empty picture falls back to the parent content's picture, when a parent was given.
        if (image.isEmpty() && mParentContent != null) {
            image = mParentContent.getImage();
        }
        com.ixlelio.gntutils.Utils.loadImageWithErrorHandling(mActivity, mImage, image, null);
    }

    /**
     * Plays the content's stream; until the service is bound the content waits.
     */
    protected void play(Content content) {
        if (content == null) {
            return;
        }
        if (mAudioService == null) {
            mPendingPlay = content;
            return;
        }
        com.ixlelio.gntutils.audio.Track media = new com.ixlelio.gntutils.audio.Track();
        media.setName(content.getTitle());
        media.setImage(content.getImage());
        // The link can be "" when the content has no URLs at all.
        media.setUrl(getAudioUrl(content));
        mAudioService.play(media);
        // The static field shares the playing content with the app's other screens.
        com.ixlelio.wsutils.base.WSBaseActivity.STREAM = content;
        updatePlayButton();
    }

    protected void togglePlay() {
        // A null mContent makes play return, so the tap only refreshes the button.
        if (mAudioService != null && mAudioService.isPlaying()) {
            mAudioService.stop();
        } else {
            play(mContent);
        }
        updatePlayButton();
    }

    protected void updatePlayButton() {
        // Service callbacks can come before the view exists or after the fragment has gone, so the
        // button is changed only when present and attached.
        if (mPlayButton != null && isAdded()) {
            boolean playing = mAudioService != null && mAudioService.isPlaying();
            mPlayButton.setText(playing ? R.string.audio_stop : R.string.audio_play);
        }
    }
}
