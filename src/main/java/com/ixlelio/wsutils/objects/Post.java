/*
 * Describes a post and extends Sponsor, whose content, created and ad key it reuses. like, dislike
 * and flag send the post's numeric id as a string to WsApi and pass each result on to an optional
 * WsApi.Callback. like and dislike also send the ad key and treat a non-empty error in the
 * returned Interaction as a failure. Most getters turn null into "" or an empty list. The content
 * and image getters add a scheme when one is missing, and the image getters write that prefix back
 * into the field. equals and hashCode depend on the id and the content.
 */
package com.ixlelio.wsutils.objects;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.ixlelio.gntutils.h.ApiCallbacks;
import com.ixlelio.wsutils.WsApi;

import java.util.ArrayList;

/**
 * Post model for requests.
 */
public class Post extends Sponsor {

    private static final String TAG = Post.class.getName();
    public static final String TYPE_TEXT = "TXT";
    public static final String TYPE_PAGE = "PAG";
    public static final String TYPE_PICTURE = "PIC";
    public static final String TYPE_VIDEO = "VID";
    public static final String TYPE_EVI = "EVI";
    public static final String TYPE_FUNCTION = "FUN";
    public static final String TYPE_URL = "URL";
    /**
     * Sent as the object type in the like and dislike requests, marking the target as a post.
     */
    public static final String OBJECT_TYPE = "post";
    public static final String ACTION_LIKE = "like";
    public static final String ACTION_DISLIKE = "dislike";
    public static final String ACTION_FOLLOW = "follow";
    public static final String ACTION_REBLOG = "reblog";
    public static final String ACTION_ABUSE = "abuse";
    public static final String ORIGIN_NAME_YOUTUBE = "YOUTUBE";

    private float latitude;
    private float longitude;
    private int altitude;
    private long timestamp;
    private long user_id;
    private String origin;
    private String origin_id;
    private String origin_user_full_name;
    private String user_image;
    private String origin_screenname;
    private String origin_user_id;
    private String origin_user_image;
    private String modified;
    private String container_id;
    /**
     * Unlike most other String fields, this one and profile_url start as "" rather than null.
     * Their getters still guard against a null set later.
     */
    private String created_localtime = "";
    private String user_screenname;
    private String origin_name;
    private String video;
    private String bubble_id;
    private String client_id;
    private String profile_url = "";
    private String origin_url;

    /**
     * Stays null until setComments is called. Until then the getter returns a new empty list on
     * each call, so anything added to that list is not kept.
     */
    private ArrayList<Comment> comments;

    /**
     * Stays 0 until setId is called. It is sent as a string in every request and is also part of
     * equals and hashCode.
     */
    private int id = 0;
    private double ratio;
    private int liked;
    private int participated;
    private long num_likes;
    private long num_reblogs;
    private long num_comments;
    private double distance;
    private String share_url;

    //region Publisher methods

    public void dislike(Context context, final WsApi.Callback callback) {

        // like and dislike send the same single parameter, the ad key from Sponsor. The only
        // difference between them is the boolean passed to WsApi.like.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("adkey", this.getAdKey());

        // Here false selects the dislike request, while like passes true along with the same
        // object type, id and parameters.
        WsApi.like(context, false, Post.OBJECT_TYPE, String.valueOf(this.id), params, new ApiCallbacks.Callback<Interaction>() {
            @Override
            public void onError(Throwable throwable) {
                // A null callback makes the request fire-and-forget, and any result is dropped.
                if (callback != null) callback.onError(throwable);
            }

            @Override
            public void onSuccess(Interaction interaction) {
                if (callback == null) return;
                // The request counts as successful only when the returned Interaction has an empty
                // error string. Otherwise the caller gets a new Throwable with no message, so the
                // server's error text does not reach it.
                if (interaction.getError().isEmpty()) {
                    callback.onSuccess(interaction);
                } else {
                    callback.onError(new Throwable());
                }
            }
        });

    }

    public void flag(Context context, final WsApi.Callback callback) {

        // A flag request sends only the id, with no ad key parameter.
        WsApi.flag(context, String.valueOf(this.id), new ApiCallbacks.Callback<String>() {
            @Override
            public void onError(Throwable throwable) {
                // The error is passed on only when the throwable is not null. With a null
                // throwable the callback is never called.
                if (throwable != null && callback != null) callback.onError(throwable);
            }

            @Override
            public void onSuccess(String result) {
                // The String returned by the server is ignored, and the caller receives a new,
                // empty Interaction instead.
                if (callback != null) callback.onSuccess(new Interaction());
            }
        });

    }

    public void like(Context context, final WsApi.Callback callback) {

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("adkey", this.getAdKey());

        WsApi.like(context, true, Post.OBJECT_TYPE, String.valueOf(this.id), params, new ApiCallbacks.Callback<Interaction>() {
            @Override
            public void onError(Throwable throwable) {
                if (callback != null) callback.onError(throwable);
            }

            @Override
            public void onSuccess(Interaction interaction) {
                if (callback == null) return;
                if (interaction.getError().isEmpty()) {
                    callback.onSuccess(interaction);
                } else {
                    callback.onError(new Throwable());
                }
            }
        });

    }

    //endregion

    //region Getters

    public int getAltitude() {
        return altitude;
    }

    public String getBubble_id() {
        return bubble_id == null ? "" : bubble_id;
    }

    public String getClient_id() {
        return client_id == null ? "" : client_id;
    }

    public ArrayList<Comment> getComments() {
        // This list is not stored in the field, so each call before setComments returns a
        // different empty list.
        return comments == null ? new ArrayList<Comment>() : comments;
    }

    public String getContainer_id() {
        return container_id == null ? "" : container_id;
    }

    @Override
    public String getContent() {

        String content = "";

        if (this.content != null && !this.content.equals("")) {
            if (this.content.contains("http://") || this.content.contains("https://")) {
                content = this.content;
            } else {
                content = "http://" + this.content;
            }
        }

        return content;
    }

    @Override
    public String getCreated() {
        // created is the field inherited from Sponsor, and the override only adds the null-to-""
        // mapping.
        return created == null ? "" : created;
    }

    public String getCreated_localtime() {
        return created_localtime == null ? "" : created_localtime;
    }

    public double getDistance() {
        return distance;
    }

    public int getId() {
        return id;
    }

    public float getLatitude() {
        return latitude;
    }

    public int getLiked() {
        return liked;
    }

    public float getLongitude() {
        return longitude;
    }

    public String getModified() {
        return modified == null ? "" : modified;
    }

    public long getNum_comments() {
        return num_comments;
    }

    public long getNum_likes() {
        return num_likes;
    }

    public long getNum_reblogs() {
        return num_reblogs;
    }

    public String getOrigin() {
        return origin == null ? "" : origin;
    }

    public String getOriginId() {
        return origin_id == null ? "" : origin_id;
    }

    public String getOriginURL() {
        return origin_url == null ? "" : origin_url;
    }

    public String getOrigin_name() {
        return origin_name == null ? "" : origin_name;
    }

    public String getOrigin_screenname() {
        return origin_screenname == null ? "" : origin_screenname;
    }

    public String getOrigin_user_full_name() {
        return origin_user_full_name == null ? "" : origin_user_full_name;
    }

    public String getOrigin_user_id() {
        return origin_user_id == null ? "" : origin_user_id;
    }

    public String getOrigin_user_image() {

        String userImage = "";

        if (this.origin_user_image != null) {
            // Prefix a scheme-less image address and keep the result
            if (!origin_user_image.contains("http:") && !origin_user_image.contains("https:")) {
                // The prefix is "https:" without slashes, which completes an address that begins
                // with "//". Since the result is written back to the field, later calls and
                // toString see the prefixed value and the prefix is added only once.
                origin_user_image = "https:" + origin_user_image;
            }
            userImage = origin_user_image;
        }

        return userImage;
    }

    public int getParticipated() {
        return participated;
    }

    public String getProfileUrl() {
        return profile_url == null ? "" : profile_url;
    }

    public double getRatio() {
        return ratio;
    }

    public String getShare_url() {
        return share_url == null ? "" : share_url;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getUser_id() {
        return user_id;
    }

    public String getUser_image() {

        String userImage = "";

        if (this.user_image != null) {
            // Prefix a scheme-less image address and keep the result
            if (!user_image.contains("http:") && !user_image.contains("https:")) {
                // This works like the origin image getter: the field itself is changed on the
                // first read.
                user_image = "https:" + user_image;
            }
            userImage = user_image;
        }

        return userImage;
    }

    public String getUser_screenname() {
        return user_screenname == null ? "" : user_screenname;
    }

    public String getVideo() {
        return video == null ? "" : video;
    }

    //endregion

    //region Setters

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public void setBubble_id(String bubble_id) {
        this.bubble_id = bubble_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    /**
     * The list itself is kept, not a copy, so later changes the caller makes to it show up in
     * getComments.
     */
    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public void setContainer_id(String container_id) {
        this.container_id = container_id;
    }

    @Override
    public void setContent(String content) {
        // The raw value is stored without a scheme. The prefix is added only by getContent, and
        // equals compares this raw field with the other post's getContent.
        this.content = content;
    }

    @Override
    public void setCreated(String created) {
        this.created = created;
    }

    public void setCreated_localtime(String created_localtime) {
        this.created_localtime = created_localtime;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * The id is sent as a string by like, dislike and flag and is also used by equals and
     * hashCode.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public void setNum_comments(long num_comments) {
        this.num_comments = num_comments;
    }

    public void setNum_likes(long num_likes) {
        this.num_likes = num_likes;
    }

    public void setNum_reblogs(long num_reblogs) {
        this.num_reblogs = num_reblogs;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setOriginId(String origin_id) {
        this.origin_id = origin_id;
    }

    public void setOriginURL(String originURL) {
        this.origin_url = originURL;
    }

    public void setOrigin_name(String origin_name) {
        this.origin_name = origin_name;
    }

    public void setOrigin_screenname(String origin_screenname) {
        this.origin_screenname = origin_screenname;
    }

    public void setOrigin_user_full_name(String origin_user_full_name) {
        this.origin_user_full_name = origin_user_full_name;
    }

    public void setOrigin_user_id(String origin_user_id) {
        this.origin_user_id = origin_user_id;
    }

    public void setOrigin_user_image(String origin_user_image) {
        this.origin_user_image = origin_user_image;
    }

    public void setParticipated(int participated) {
        this.participated = participated;
    }

    public void setProfileUrl(String profile_url) {
        this.profile_url = profile_url;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }

    public void setUser_screenname(String user_screenname) {
        this.user_screenname = user_screenname;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    //endregion

    @Override
    public String toString() {
        // Shows raw field values, so nulls appear as "null". The image fields show the "https:"
        // prefix only after their getters have been called.
        return "Post{" +
                "id='" + id + '\'' +
                ", bubble_id='" + bubble_id + '\'' +
                ", client_id='" + client_id + '\'' +
                ", container_id='" + container_id + '\'' +
                ", content='" + content + '\'' +
                ", video='" + video + '\'' +
                ", liked=" + liked +
                ", ratio=" + ratio +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", timestamp=" + timestamp +
                ", altitude=" + altitude +
                ", user_id=" + user_id +
                ", user_image='" + user_image + '\'' +
                ", user_screenname='" + user_screenname + '\'' +
                ", origin_screenname='" + origin_screenname + '\'' +
                ", origin_user_id='" + origin_user_id + '\'' +
                ", origin_user_image='" + origin_user_image + '\'' +
                ", origin='" + origin + '\'' +
                ", origin_name='" + origin_name + '\'' +
                ", num_likes=" + num_likes +
                ", num_reblogs=" + num_reblogs +
                ", num_comments=" + num_comments +
                ", created='" + created + '\'' +
                ", created_localtime='" + created_localtime + '\'' +
                ", modified='" + modified + '\'' +
                ", comments=" + comments +
                ", distance=" + distance +
                ", share_url='" + share_url + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so a Post never equals an instance of a subclass or of Sponsor.
        if (o == null || getClass() != o.getClass()) return false;

        Post post = (Post) o;

        if (content != null && post.getContent() != null) {
            return content.equals(post.getContent()) && id == post.getId();
        }

        return false;

    }

    @Override
    public int hashCode() {
        // Combines the id's string hash with the raw content hash, using 31 as the multiplier and
        // 0 for null content. Posts that equals reports as equal always share the same id and the
        // same raw content, so their hashes match.
        int result = String.valueOf(id).hashCode();
        result = 31 * result + (content != null ? content.hashCode() : 0);
        return result;
    }

}
