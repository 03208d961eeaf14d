package com.ixlelio.wsutils.objects;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.DialogUtils;
import com.ixlelio.gntutils.h.ApiCallbacks;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsApi;
import com.squareup.picasso.Picasso;

/**
 * Class for messages
 */

public class Message extends Sponsor {
    private static final String TAG = Message.class.getName();
    public static final int DOWNVOTED = -1;    // user downvoted the message
    public static final int NOTVOTED = 0;      // user not yet voted the message
    public static final int UPVOTED = 1;       // user upvoted the message
    /**
     * Status values are spaced by 20, and setStatusView matches them by exact equality, so any
     * other value falls into its default branch. NEW shares the value 0 with NOTVOTED, but the two
     * belong to unrelated scales.
     */
    public static final int NEW = 0;           // initial message status
    public static final int UNREAD = 20;       // message is unread
    public static final int READ = 40;         // message is read
    public static final int ANSWERED = 60;     // message is answered
    public static final int CLOSED = 80;       // message is closed
    public static final int DELETED = 99;      // deleted messages

    public static final String TYPE_TXT = "TXT";
    public static final String TYPE_PIC = "PIC";
    public static final String TYPE_SYS = "SYS";
    public static final String TYPE_AD = "AD";

    /**
     * String fields start as empty strings, but the setters accept null. Each getter maps null
     * back to an empty string, so callers never get null from them.
     */
    private String id = "";
    private String app_id = "";
    private int status = NEW;
    private String message = "";
    private String modified = "";
    private String media = "";
    private double mediaratio = 1.;
    private String channel_type = "A";
    private int replies = 0;
    private int score = 0;
    private String color = "";
    private String messagekey = "";
    private String TTL = "";
    private String distance = "";
    private int vote = NOTVOTED;
    private long user_id_from = 0;
    private long user_id_to = 0;
    private String user_from_image = "";
    private String user_to_image = "";
    private String user_from_screenname = "";
    private long timestamp = 0;
    private String username = "";
    private int anonuid = 0;
    private Scopes scopes;
    private boolean owned = false;
    private boolean votingenabled = true;
    private String userrank = "";

    /**
     * Deletes a message after the user confirmed it in a dialog
     *
     * @param activity   current activity
     * @param channelKey key of the public (GNT) ID of the channel
     * @param callback   callback with result
     */
    public void delete(final Context activity, final String channelKey, final ApiCallbacks.ResultCallback<String> callback) {
        // A null context makes this a no-op, and the callback is never called. A non-null context
        // must be an Activity, otherwise the cast throws ClassCastException.
        if (activity != null) {
            AlertDialog dialog = DialogUtils.createDeleteDialog((Activity) activity, activity.getString(R.string.yes), activity.getString(R.string.no), activity.getString(R.string.delete_message_title), com.ixlelio.gntutils.Utils.getPoliteText(activity, R.string.polite_delete_message_text, R.string.delete_message_text), new DialogUtils.DialogListener() {
                @Override
                public void onNegativeClick(AlertDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onPositiveClick(AlertDialog dialog) {
                    // The dialog is dismissed before the request is sent, so the result reaches
                    // the caller only through the callback.
                    dialog.dismiss();
                    androidx.collection.ArrayMap<String, String> deleteParams = new androidx.collection.ArrayMap<>();
                    // The app id is read through App.readAppID here, not taken from this message's
                    // app_id field as hide does.
                    deleteParams.put("app_id", App.readAppID(activity));
                    deleteParams.put("channel", channelKey);
                    deleteParams.put("messagekey", messagekey);

                    com.ixlelio.wsutils.WSApi.deleteMessage(activity, deleteParams, callback);
                }
            });
            dialog.show();
        }
    }

    /**
     * Hides this message after the user confirmed it in a dialog
     *
     * @param activity   activity to attach to
     * @param channelKey key of the channel (GNTID)
     * @param callback   callback for result
     */
    public void hide(final Context activity, final String channelKey, final ApiCallbacks.ResultCallback<String> callback) {
        // Same dialog flow as delete: nothing happens for a null context, and a non-null context
        // must be an Activity.
        if (activity != null) {
            AlertDialog dialog = DialogUtils.createDeleteDialog((Activity) activity, activity.getString(R.string.yes), activity.getString(R.string.no), activity.getString(R.string.hide_message_title), com.ixlelio.gntutils.Utils.getPoliteText(activity, R.string.polite_hide_message_text, R.string.hide_message_text), new DialogUtils.DialogListener() {
                @Override
                public void onNegativeClick(AlertDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onPositiveClick(AlertDialog dialog) {
                    dialog.dismiss();
                    androidx.collection.ArrayMap<String, String> hideParams = new androidx.collection.ArrayMap<>();
                    // Uses this message's own app_id, which may be empty.
                    hideParams.put("app_id", app_id);
                    hideParams.put("channel", channelKey);
                    hideParams.put("messagekey", messagekey);

                    // The message key is passed both as its own argument and inside the parameter
                    // map.
                    com.ixlelio.wsutils.WSApi.hideMessage(activity, messagekey, hideParams, callback);
                }
            });
            dialog.show();
        }
    }

    /**
     * Flag a message as inappropriate
     *
     * @param activity the activity to attach to
     * @param email    value passed along with the flag request
     */
    public void flagMessage(final Context activity, final String email) {
        // A null context makes this a no-op; otherwise the context must be an Activity.
        if (activity != null) {
            AlertDialog dialog = DialogUtils.createYesNoDialogWithInput((Activity) activity, activity.getString(R.string.yes), activity.getString(R.string.cancel), activity.getString(R.string.flag_message), activity.getString(R.string.notify_message), new DialogUtils.DialogListener() {
                @Override
                public void onNegativeClick(AlertDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onPositiveClick(AlertDialog dialog) {
                    dialog.dismiss();
                    WsApi.flagMessage(activity, messagekey, email, new ApiCallbacks.Callback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            // A null response, or one that contains the substring "error"
                            // anywhere, is shown to the user as a failed flag.
                            if (response != null) {
                                Logger.d(response);
                                if (!response.contains("error"))
                                    ToastUtils.showToast(activity, activity.getString(R.string.flag_send_ok), Toast.LENGTH_SHORT);
                                else
                                    ToastUtils.showToast(activity, activity.getString(R.string.flag_send_error), Toast.LENGTH_SHORT);
                            } else
                                ToastUtils.showToast(activity, activity.getString(R.string.flag_send_error), Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onError(Throwable error) {
                            ToastUtils.showToast(activity, activity.getString(R.string.flag_send_error), Toast.LENGTH_SHORT);
                        }
                    });
                }
            });
            // The dialog is shown only when the factory returned one.
            if (dialog != null)
                dialog.show();
        }
    }

    /**
     * Gets the anonymous IUD
     *
     * @return anonymous user id
     */
    public int getAnonUID() {
        return anonuid;
    }

    public String getAppId() {
        if (app_id == null)
            return "";
        return app_id;
    }

    /**
     * Get the type of the channel of the message
     *
     * @return the channel type
     */
    public String getChanneltype() {
        if (channel_type == null)
            return "";
        return channel_type;
    }

    /**
     * Gets the name of the color of the message
     *
     * @return color name
     */
    public String getColor() {
        if (color == null)
            return "";
        return color;
    }

    /**
     * Get's the create date
     *
     * @return created date
     */
    public String getCreated() {
        // created is not declared in this class; it is the field inherited from Sponsor.
        if (created == null)
            return "";
        return created;
    }

    public String getDistance() {
        if (distance == null)
            return "";
        return distance;
    }

    /**
     * Gets the Identity GUID key of the message
     * on the server
     */
    public String getId() {
        if (id == null)
            return "";
        return id;
    }

    /**
     * Gets the media URL of this message
     */
    public String getMedia() {
        if (media == null)
            return "";
        return media;
    }

    /**
     * Return the ration of the media data of this message
     *
     * @return width/height ratio
     */
    public double getMediaRatio() {
        return mediaratio;
    }

    /**
     * Gets the message text
     */
    public String getMessage() {
        if (message == null)
            return "";
        return message;
    }

    public String getMessageKey() {
        if (messagekey == null)
            return "";
        return messagekey;
    }

    /**
     * Gets the modified date of this message
     */
    public String getModified() {
        if (modified == null)
            return "";
        return modified;
    }

    /**
     * Get the counter of the replies
     */
    public int getReplies() {
        return replies;
    }

    public Scopes getScopes() {
        // A fresh Scopes is returned on every call and is not stored, so changes made to it are
        // lost while scopes stays null.
        if (scopes == null)
            return new Scopes();
        return scopes;
    }

    /**
     * Get the count of the score(up/down votes)
     */
    public int getScore() {
        return score;
    }

    /**
     * Gets the status of the message
     */
    public int getStatus() {
        return status;
    }

    /**
     * Gets the time to live value of the message from the server
     */
    public String getTTL() {
        if (TTL == null)
            return "";
        return TTL;
    }

    @Override
    public com.ixlelio.wsutils.d.b.SponsorInterface getTestSponsor(Context context) {
        // Fills this instance itself with sample sponsor data and returns it, overwriting values
        // that were already set.
        setContentTitle("Get a new experience");
        setFromDisplayName("Sample Sponsor Company");
        setRedirectUrlDisplay("https://google.at");
        setSponsoredFlag(true);
        setType("URL");
        setContent_url("https://diepresse.at/");
        setCallToAction("Download App");

        // Without a context, the message text and the description keep their previous values.
        if (context != null) {
            setMessage(context.getString(R.string.lore_ipsum));
            setDescription(context.getResources().getString(R.string.lore_ipsum));
        }
        return this;
    }

    /**
     * Gets the timestamp of this message
     */
    public long getTimeStamp() {
        return timestamp;
    }

    /**
     * Gets the image of the user who wrote the message
     */
    public String getUserImage() {
        // Built only from user_id_from; user_from_image is not used here. With the default id 0,
        // the file name becomes 0.jpg.
        return "https://avatars.sample-host.example/" + user_id_from + ".jpg";
    }

    /**
     * Gets the name of the user who wrote the message
     */
    public String getUserName() {
        if (username == null)
            return "";
        return username;
    }

    public String getUser_From_Screenname() {
        if (user_from_screenname == null)
            return "";
        return user_from_screenname;
    }

    /**
     * Gets the user id of the user who wrote the message
     */
    public long getUser_Id_From() {
        return user_id_from;
    }

    public String getUser_from_image() {
        if (user_from_image == null)
            return "";
        return user_from_image;
    }

    public long getUser_id_to() {
        return user_id_to;
    }

    public String getUser_to_image() {
        if (user_to_image == null)
            return "";
        return user_to_image;
    }

    /**
     * Gets the user rank in the scope
     */
    public String getUserrank() {
        if (userrank == null)
            return "";
        return userrank;
    }

    /**
     * Gets the content of the vote for the message of the user
     * logged into the server
     */
    public int getVote() {
        return vote;
    }

    /**
     * Gets the message is the message is owned by the author
     * (= user)
     */
    public boolean isOwned() {
        return owned;
    }

    /**
     * Gets the if voting is enabled for this message
     *
     * @return true, if voting is enabled
     */
    public boolean isVotingEnabled() {
        return votingenabled;
    }

    /**
     * Sets the anonymous id
     *
     * @param anonuid anonymous id
     */
    public void setAnonUID(int anonuid) {
        this.anonuid = anonuid;
    }

    public void setAppId(String app_id) {
        this.app_id = app_id;
    }

    /**
     * Sets the channel type
     *
     * @param channel_type the chanel type
     */
    public void setChannelType(String channel_type) {
        this.channel_type = channel_type;
    }

    /**
     * Sets the name of the color of the message
     *
     * @param color color name
     */
    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Sets the created date of the message
     *
     * @param created created date
     */
    public void setCreated(String created) {
        this.created = created;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * Sets the Identity GUID key of this message
     * to match on the server. This is not the
     * 'messagekey'
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Sets the media (img url) of the message
     *
     * @param media url of the img
     */
    public void setMedia(String media) {
        this.media = media;
    }

    /**
     * Sets the ration of the media data (width/height) of this message
     *
     * @param mediaratio double that represents the ratio
     */
    public void setMediaRatio(double mediaratio) {
        this.mediaratio = mediaratio;
    }

    /**
     * Sets the message text
     *
     * @param message message text
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Sets the message GUID key
     *
     * @param messagekey key to identify the message on the server
     */
    public void setMessageKey(String messagekey) {
        this.messagekey = messagekey;
    }

    public void setOwned(boolean owned) {
        this.owned = owned;
    }

    /**
     * Set the number of replies of this message
     *
     * @param replies reply count
     */
    public void setReplies(int replies) {
        this.replies = replies;
    }

    public void setScopes(Scopes scopes) {
        this.scopes = scopes;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Sets the TTL (time to live) of the message
     *
     * @param TTL time to live value
     */
    public void setTTL(String TTL) {
        this.TTL = TTL;
    }

    /**
     * Sets the time expressed as timestamp
     *
     * @param timestamp timestamp of the message
     */
    public void setTimeStamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Sets the name of the user how wrote the message
     *
     * @param user_name user name
     */
    public void setUserName(String user_name) {
        this.username = user_name;
    }

    public void setUser_From_Screenname(String user_from_screenname) {
        this.user_from_screenname = user_from_screenname;
    }

    /**
     * Sets the user uid
     *
     * @param user_id_from user id
     */
    public void setUser_Id_From(long user_id_from) {
        this.user_id_from = user_id_from;
    }

    public void setUser_from_image(String user_from_image) {
        this.user_from_image = user_from_image;
    }

    public void setUser_id_to(long user_id_to) {
        this.user_id_to = user_id_to;
    }

    public void setUser_to_image(String user_to_image) {
        this.user_to_image = user_to_image;
    }

    /**
     * Sets the user rank
     *
     * @param userrank rank within scope
     */
    public void setUserrank(String userrank) {
        this.userrank = userrank;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }

    public void setVotingEnabled(boolean enabled) {
        this.votingenabled = enabled;
    }

    /**
     * Sets the viewed status of a message
     *
     * @param itemView      row view that holds the status views
     * @param messageLayout layout of the message that is dimmed when it is closed
     */
    public void setStatusView(View itemView, View messageLayout) {
        if (itemView == null)
            return;
        // These views are looked up in itemView, while alpha and background changes go to
        // messageLayout.
        View statusLayout = itemView.findViewById(R.id.status_layout);
        ImageView statusIcon = itemView.findViewById(R.id.status_icon);
        TextView statusText = itemView.findViewById(R.id.status_text);

        // status is only shown for request channels
        if (getChanneltype().equals("R")) {
            statusLayout.setVisibility(View.VISIBLE);
            // Alpha and icon visibility are reset before branching, so only the CLOSED branch
            // leaves the target half transparent and only ANSWERED shows the icon.
            messageLayout.setAlpha(1);
            statusIcon.setVisibility(View.GONE);

            if (status == NEW) {
                statusText.setText(itemView.getContext().getString(R.string.status_new));
                statusLayout.setBackground(ResourcesCompat.getDrawable(itemView.getResources(), android.R.drawable.ic_notification_overlay, null));
                statusText.setVisibility(View.VISIBLE);
            } else if (status == UNREAD) {
                // The unread label starts with a space; the new label does not.
                statusText.setText(" " + itemView.getContext().getString(R.string.status_unread));
                statusLayout.setBackground(ResourcesCompat.getDrawable(itemView.getResources(), android.R.drawable.ic_notification_overlay, null));
                statusText.setVisibility(View.VISIBLE);
            } else if (status == ANSWERED) {
                statusLayout.setBackgroundColor(Color.TRANSPARENT);
                statusIcon.setVisibility(View.VISIBLE);
                Picasso.get().load(R.drawable.icon_ok).into(statusIcon, null);
                statusText.setVisibility(View.GONE);
            } else if (status == CLOSED) {
                statusLayout.setVisibility(View.GONE);
                // Closed messages lose their click handler and are dimmed to half opacity on a
                // gray background.
                itemView.setOnClickListener(null);
                messageLayout.setBackgroundColor(Color.GRAY);
                messageLayout.setAlpha(.5f);
            } else {
                statusLayout.setVisibility(View.GONE);
            }
        } else {
            statusLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public String toString() {
        return "Message {" + "id='" + id + '\'' + ", app_id='" + app_id + '\'' + ", status='" + status + '\'' + ", message='" + message + '\'' + ", modified='" + modified + '\'' + ", channel_type='" + channel_type + '\'' + ", replies='" + replies + '\'' + ", score='" + score + '\'' + ", color='" + color + '\'' + ", messagekey='" + messagekey + '\'' + ", created='" + created + '\'' + ", TTL='" + TTL + '\'' + ", distance='" + distance + '\'' + ", vote='" + vote + '\'' + ", user_id_from='" + user_id_from + '\'' + ", user_id_to='" + user_id_to + '\'' + ", user_from_image='" + user_from_image + '\'' + ", user_to_image='" + user_to_image + '\'' + ", user_from_screenname='" + user_from_screenname + '\'' + ", timestamp='" + timestamp + '\'' + ", username='" + username + '\'' + ", anonuid='" + anonuid + '\'' + ", scopes='" + scopes + '\'' + ", votingenabled='" + votingenabled + '\'' + ", userrank='" + userrank + '\'' + '}';
    }

    /**
     * Decrements the score counter
     */
    public void voteDown() {
        // Changes only the local counter. The server calls voteDown(Context, ...) and
        // voteUp(Context, ...) do not touch score.
        score--;
    }

    /**
     * Votes down a message on the server
     *
     * @param context  the calling activity context
     * @param callback callback to receive the response
     */
    public void voteDown(final Context context, final WsApi.Callback callback) {
        // The vote is addressed by messagekey, not by id, and the ad key from getAdKey is sent
        // along with it.
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        params.put("id", messagekey);
        params.put("adkey", getAdKey());

        WsApi.voteDown(context, params, messagekey, new ApiCallbacks.Callback<Interaction>() {
            @Override
            public void onSuccess(Interaction result) {
                // A non-empty error field in the result is reported through onError with a
                // Throwable that carries no message.
                if (result.getError().isEmpty())
                    callback.onSuccess(result);
                else
                    callback.onError(new Throwable());
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(throwable);
            }
        });
    }

    /**
     * Increments the score counter
     */
    public void voteUp() {
        score++;
    }

    /**
     * Votes up a message on the server
     *
     * @param context  the calling activity context
     * @param callback callback to receive the response
     */
    public void voteUp(final Context context, final WsApi.Callback callback) {
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        params.put("id", messagekey);
        params.put("adkey", getAdKey());

        WsApi.voteUp(context, params, messagekey, new ApiCallbacks.Callback<Interaction>() {
            @Override
            public void onSuccess(Interaction result) {
                // Same rule as voteDown: any error text in the result turns it into onError.
                if (result.getError().isEmpty())
                    callback.onSuccess(result);
                else
                    callback.onError(new Throwable());
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(throwable);
            }
        });
    }
}
