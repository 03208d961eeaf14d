/*
 * Starts share flows for images, text, links and video. Static helpers build ACTION_SEND intents,
 * choose a target app or fall back to a chooser, and report failures with toasts. Images are
 * cached to a file through FileUtils and exposed through the FileProvider whose authority is the
 * package name plus ".provider". An instance also wraps a Facebook ShareDialog and
 * CallbackManager, created in the constructor. The host activity must feed its activity results to
 * that CallbackManager so the result callback fires. Several helpers post their work to the UI
 * thread, so they can be called from other threads.
 */
package com.ixlelio.gntutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.ixlelio.gntutils.camera.FileUtils;

import java.io.File;
import java.util.List;

public class SocialShare
{
    public static final String ALL = "all";
    /**
     * Package names used as targetPackage values and for install checks. The text share with a
     * target package acts only on the WhatsApp and Twitter names.
     */
    public static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
    public static final String FLICKR_PACKAGE_NAME = "com.yahoo.mobile.client.android.flickr";
    public static final String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
    private static final String INTENT_TYPE_IMAGE = "image/png";
    private static final String INTENT_TYPE_TEXT = "text/plain";
    private static final String INTENT_TYPE_VIDEO = "video/*";
    public static final String LINKEDIN_PACKAGE_NAME = "com.linkedin.android";
    public static final String PINTEREST_PACKAGE_NAME = "com.pinterest";
    public static final String SNAPCHAT_PACKAGE_NAME = "com.snapchat.android";
    private static final String TAG = SocialShare.class.getName();
    public static final String TUMBLR_PACKAGE_NAME = "com.tumblr";
    public static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    public static final String WHATSAPP_PACKAGE_NAME = "com.whatsapp";
    public static final String YOUTUBE_PACKAGE_NAME = "com.google.android.youtube";

    /**
     * Both fields stay null when the protected constructor is used, and can stay null when setup
     * threw. shareFacebookLink checks mShareDialog before using it.
     */
    private CallbackManager mFacebookCallbackManager;
    private ShareDialog mShareDialog;


    /**
     * Skips Facebook setup entirely. getFaceBookCallbackManager then returns null, and
     * shareFacebookLink falls back to its error toast.
     */
    protected SocialShare() { }

    /**
     * Sets up the Facebook share dialog against this activity. Share outcomes reach resultCallback
     * once activity results are forwarded to the CallbackManager.
     */
    public SocialShare(Activity activity, FacebookCallback<Sharer.Result> resultCallback)
    {
        initializeFaceBookSDK(activity, resultCallback);
    }

    /**
     * Caches the bitmap to a file through FileUtils.getFileFromCache, passing the subject along.
     * It then shares the file as a content URI from the ".provider" FileProvider. getUriForFile
     * throws when no such provider is declared or the file lies outside its configured paths.
     */
    private static Intent getShareIntent(Activity activity, Bitmap bitmap, String subject)
    {
        File photo = FileUtils.getFileFromCache(activity, bitmap, subject);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(
            Intent.EXTRA_STREAM,
            FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", photo));
        shareIntent.setType(INTENT_TYPE_IMAGE);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return shareIntent;
    }

    /**
     * The SDK is initialized once per process, but each SocialShare gets its own CallbackManager
     * and ShareDialog, with resultCallback registered on them.
     */
    private void initializeFaceBookSDK(Activity activity, final FacebookCallback<Sharer.Result> resultCallback)
    {
        try
        {
            // the SDK takes the app id from the manifest (com.facebook.sdk.ApplicationId)
            if (!FacebookSdk.isInitialized())
            {
                FacebookSdk.sdkInitialize(activity.getApplicationContext());
            }
            mFacebookCallbackManager = CallbackManager.Factory.create();
            mShareDialog = new ShareDialog(activity);
            mShareDialog.registerCallback(mFacebookCallbackManager, resultCallback);
        }
        catch (FacebookException e)
        {
            // The exception is only printed. Fields assigned before the throw stay set, and later
            // ones stay null.
            e.printStackTrace();
        }
    }

    /**
     * True only when getPackageInfo finds the package. A null context or any exception, such as
     * NameNotFoundException, gives false.
     */
    public static boolean isPackageInstalled(Context context, String packageName)
    {
        boolean installed = false;
        if (context != null)
        {
            PackageManager pm = context.getPackageManager();
            try
            {
                pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                installed = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                installed = false;
            }
        }
        return installed;
    }

    /**
     * A non-null info pins the intent to that app's activity, while null shows a system chooser
     * with an empty title. Failures, such as no matching activity, are printed and swallowed.
     */
    private static void sendEmailUsingSelectedEmailApp(Activity activity,
                                                       Bitmap bitmap,
                                                       String subject,
                                                       ResolveInfo info)
    {
        try
        {
            Intent shareIntent = getShareIntent(activity, bitmap, subject);
            if (info != null)
            {
                shareIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                activity.startActivity(shareIntent);
            }
            else
            {
                activity.startActivity(Intent.createChooser(shareIntent, ""));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void shareBitmapOnGmail(final Activity activity, final Bitmap bitmap, final String subject)
    {
        if (activity != null)
        {
            // Runs on the UI thread because it may show a dialog. The query intents only find
            // candidate apps; the bitmap is always sent with the image intent from getShareIntent.
            activity.runOnUiThread(() -> {
                try
                {
                    PackageManager pm = activity.getPackageManager();
                    int count = 0;
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:"));

                    List<ResolveInfo> emailApps = pm.queryIntentActivities(emailIntent, 0);

                    // When nothing answers a mailto: SENDTO intent, it retries with apps handling
                    // ACTION_SEND_MULTIPLE of type message/rfc822.
                    if ((emailApps == null) || (emailApps.size() == 0))
                    {
                        emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        emailIntent.setType("message/rfc822");
                        emailApps = pm.queryIntentActivities(emailIntent, 0);
                    }

                    if (emailApps != null && !emailApps.isEmpty())
                    {
                        ResolveInfo resolveInfo = null;

                        // A single candidate is used directly. With several, a default one is used
                        // if present; otherwise the user picks from a list.
                        if (emailApps.size() == 1)
                        {
                            resolveInfo = emailApps.get(0);
                        }
                        else
                        {
                            // The loop keeps the last default match: for apps [A default, B, C
                            // default] it picks C.
                            for (ResolveInfo info : emailApps)
                            {
                                if (info.isDefault)
                                {
                                    resolveInfo = info;
                                }
                            }
                        }

                        if (resolveInfo != null)
                        {
                            sendEmailUsingSelectedEmailApp(activity, bitmap, subject, resolveInfo);
                        }
                        else
                        {
                            // Labels are filled in list order, so the dialog position item indexes
                            // the same ResolveInfo in finalEmailApps.
                            final CharSequence[] items = new CharSequence[emailApps.size()];
                            for (ResolveInfo info : emailApps)
                            {
                                items[count] = info.activityInfo.applicationInfo.loadLabel(pm).toString();
                                ++count;
                            }
                            final List<ResolveInfo> finalEmailApps = emailApps;
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle("");
                            builder.setItems(items, (dialog, item) -> {
                                ResolveInfo info = finalEmailApps.get(item);
                                sendEmailUsingSelectedEmailApp(activity, bitmap, subject, info);
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                    else
                    {
                        // With no mail app found at all, the image intent goes to a general
                        // chooser.
                        sendEmailUsingSelectedEmailApp(activity, bitmap, subject, null);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Starts the image intent without a chooser and lets the system resolve it. When no activity
     * can handle it, a toast with default_error_message is shown instead.
     */
    public static void shareBitmapOnSystem(final Activity activity, final Bitmap bitmap, final String subject)
    {
        if (activity != null)
        {
            activity.runOnUiThread(() -> {
                Intent shareIntent = getShareIntent(activity, bitmap, subject);

                if (shareIntent.resolveActivity(activity.getPackageManager()) != null)
                {
                    activity.startActivity(shareIntent);
                }
                else
                {
                    ToastUtils.showToast(activity, activity.getString(R.string.default_error_message));
                }
            });
        }
    }

    /**
     * Shares text through a chooser with an empty title. If starting fails, the toast text comes
     * from Utils.getPoliteText, given the polite and default message ids.
     */
    public static void shareText(Activity activity, String data)
    {
        if (activity != null)
        {
            try
            {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.putExtra(Intent.EXTRA_TEXT, data);
                sendIntent.setType(INTENT_TYPE_TEXT);
                activity.startActivity(Intent.createChooser(sendIntent, ""));
            }
            catch (Exception e)
            {
                e.printStackTrace();
                ToastUtils.showToast(activity,
                                     Utils.getPoliteText(activity,
                                                             R.string.polite_default_error_message,
                                                             R.string.default_error_message));
            }
        }
    }

    /**
     * Only the WhatsApp and Twitter names pin the intent to a package; any other value leaves it
     * open. A null targetPackage makes the string switch throw NullPointerException, and the catch
     * turns it into the error toast.
     */
    public static void shareText(final Activity activity, final String data, final String targetPackage)
    {
        if (activity != null)
        {
            activity.runOnUiThread(() -> {
                try
                {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, data);
                    sendIntent.setType(INTENT_TYPE_TEXT);
                    switch (targetPackage)
                    {
                        case SocialShare.WHATSAPP_PACKAGE_NAME:
                            sendIntent.setPackage(SocialShare.WHATSAPP_PACKAGE_NAME);
                            break;
                        case SocialShare.TWITTER_PACKAGE_NAME:
                            sendIntent.setPackage(SocialShare.TWITTER_PACKAGE_NAME);
                            break;
                    }
                    activity.startActivity(Intent.createChooser(sendIntent, ""));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    ToastUtils.showToast(activity,
                                         Utils.getPoliteText(activity,
                                                                 R.string.polite_default_error_message,
                                                                 R.string.default_error_message));
                }
            });
        }
    }

    /**
     * Same as the plain text share, but it adds a subject extra and uses cta as the chooser title.
     */
    public static void shareText(Activity activity, String data, String cta, String subject)
    {
        if (activity != null)
        {
            try
            {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.putExtra(Intent.EXTRA_TEXT, data);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                sendIntent.setType(INTENT_TYPE_TEXT);
                activity.startActivity(Intent.createChooser(sendIntent, cta));
            }
            catch (Exception e)
            {
                e.printStackTrace();
                ToastUtils
                    .showToast(activity,
                               Utils.getPoliteText(activity,
                                                       R.string.polite_default_error_message,
                                                       R.string.default_error_message));
            }
        }
    }

    /**
     * Unlike the other helpers, this one needs a non-null activity. A mail activity qualifies if
     * its package ends in ".gm" or its class name contains "gmail" in any case, and the last
     * qualifying one wins. The fallback below carries only the text, dropping the recipient and
     * subject.
     */
    public static void shareTextOnGMail(Activity activity, String data, String recipient, String subject)
    {
        Intent mail = new Intent(Intent.ACTION_SEND);
        mail.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        mail.putExtra(Intent.EXTRA_SUBJECT, subject);
        mail.setType(INTENT_TYPE_TEXT);
        mail.putExtra(Intent.EXTRA_TEXT, data);

        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> matches = pm.queryIntentActivities(mail, 0);

        ResolveInfo best = null;
        for (ResolveInfo info : matches)
        {
            if (info.activityInfo.packageName.endsWith(".gm") ||
                info.activityInfo.name.toLowerCase().contains("gmail"))
            {
                best = info;
            }
        }

        if (best != null)
        {
            mail.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            activity.startActivity(mail);
        }
        else
        {
            // If gmail can't be used to send email, we will use "regular" sharing
            shareText(activity, data);
        }
    }

    public CallbackManager getFaceBookCallbackManager()
    {
        return mFacebookCallbackManager;
    }

    /**
     * The intent is pinned to targetPackage only when that app is installed; otherwise any app
     * that accepts images may handle it. The file must lie within the FileProvider's configured
     * paths.
     */
    protected Intent getShareIntentForPackage(Context context, File file, String targetPackage)
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(
            Intent.EXTRA_STREAM,
            FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file));
        shareIntent.setType(INTENT_TYPE_IMAGE);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        if (isPackageInstalled(context, targetPackage))
        {
            shareIntent.setPackage(targetPackage);
        }
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return shareIntent;
    }

    /**
     * Plain-text variant that carries the URL as EXTRA_TEXT. It uses the same install-dependent
     * pinning and grants no file access.
     */
    protected Intent getURLShareIntentForPackage(Context context, String url, String targetPackage)
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setType(INTENT_TYPE_TEXT);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        if (isPackageInstalled(context, targetPackage))
        {
            shareIntent.setPackage(targetPackage);
        }
        return shareIntent;
    }

    protected Intent getVideoShareIntentForPackage(Context context, File file, String targetPackage)
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setType(INTENT_TYPE_VIDEO);
        shareIntent.putExtra(
            Intent.EXTRA_STREAM,
            FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file));

        if (isPackageInstalled(context, targetPackage))
        {
            shareIntent.setPackage(targetPackage);
        }
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return shareIntent;
    }

    /**
     * Requires the Facebook app, checked with isPackageInstalled; without it, a short toast is
     * shown. The bitmap is shown in the dialog as a single photo, on the UI thread.
     */
    public void shareFacebookImage(final androidx.appcompat.app.AppCompatActivity activity, final Bitmap bitmap)
    {
        if (activity != null)
        {
            if (isPackageInstalled(activity.getApplicationContext(), FACEBOOK_PACKAGE_NAME))
            {
                activity.runOnUiThread(() -> {
                    SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                    SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
                    mShareDialog.show(content);
                });
            }
            else
            {
                Toast.makeText(activity.getApplicationContext(),
                               Utils.getPoliteText(activity,
                                                       R.string.polite_is_facebook_installed,
                                                       R.string.is_facebook_installed),
                               Toast.LENGTH_SHORT)
                     .show();
            }
        }
    }

    /**
     * Makes no install check. The URL is parsed with Uri.parse and shown in the dialog, and a
     * missing dialog falls back to the error toast when activity is non-null.
     */
    public void shareFacebookLink(final android.app.Activity activity, String url)
    {
        ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();
        if (mShareDialog != null)
        {
            mShareDialog.show(linkContent);
        }
        else if (activity != null)
        {
            ToastUtils.showToast(activity,
                                 Utils.getPoliteText(activity,
                                                         R.string.polite_default_error_message,
                                                         R.string.default_error_message));
        }
    }

    /**
     * Wraps the local video URI in a single-video share and shows it in the dialog set up by the
     * constructor.
     */
    public void shareFacebookVideo(Uri content)
    {
        ShareVideo video = new ShareVideo.Builder().setLocalUrl(content).build();
        ShareVideoContent shareContent = new ShareVideoContent.Builder().setVideo(video).build();
        mShareDialog.show(shareContent);
    }
}
