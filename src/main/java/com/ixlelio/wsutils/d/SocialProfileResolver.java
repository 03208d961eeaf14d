package com.ixlelio.wsutils.d;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.WSFragmentActivity;

/**
 * Opens the profile of a post's author on the social network the post came from.
 */
public class SocialProfileResolver {
    private static final String TAG = SocialProfileResolver.class.getName();

    /**
     * The profile url wins; without one, the profile address is made from the network's name and
     * the screen name. The view intent lets the network's app open it when it is installed;
     * otherwise the link screen shows it.
     */
    public static void resolveSocialMediaUserProfile(AppCompatActivity activity, String originName, String url, String screenName) {
        if (activity == null) {
            return;
        }

        String profileUrl = url != null ? url : "";

        if (profileUrl.isEmpty() && screenName != null && !screenName.isEmpty() && originName != null) {
            switch (originName) {
                case "FACEBOOK":
                    profileUrl = "https://www.facebook.com/" + screenName;
                    break;
                case "INSTAGRAM":
                    profileUrl = "https://www.instagram.com/" + screenName;
                    break;
                case "TWITTER":
                    profileUrl = "https://twitter.com/" + screenName;
                    break;
                case "YOUTUBE":
                    profileUrl = "https://www.youtube.com/user/" + screenName;
                    break;
            }
        }

        if (profileUrl.isEmpty()) {
            Logger.w(TAG, "No profile for " + originName);
            return;
        }

        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(profileUrl)));
        } catch (ActivityNotFoundException e) {
            WSFragmentActivity.launchLink(activity, profileUrl);
        }
    }
}
