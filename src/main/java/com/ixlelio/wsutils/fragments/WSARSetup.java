package com.ixlelio.wsutils.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.i.PermissionUtils;
import com.ixlelio.gntutils.widgets.GNTProgressBar;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Content;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Fragment that loads one content item with its subcontent and hands it to an AR activity found by
 * class name at run time, so this module compiles without the AR classes.
 */
public class WSARSetup extends com.ixlelio.wsutils.base.WSBaseFragment {

    private static final String TAG = WSARSetup.class.getName();

    /**
     * Both names are resolved only at run time, so renaming or moving those classes breaks the
     * launch with no compile error.
     */
    private static final String TARGET_AR_ACTIVITY_CLASS_NAME = "com.ixlelio.arutils.WSARActivity";
    private static final String TARGET_CONTENT_CLASS_NAME = "com.ixlelio.arutils.objects.ARContent";

    private String mContentID = "";
    private Content mContent;
    private GNTProgressBar mProgressBar;

    /**
     * Default empty constructor
     */
    public WSARSetup() {
    }


    /**
     * Creates a new instance
     *
     * @param contentID String
     * @return WSARSetup
     */
    public static WSARSetup newInstance(String contentID) {
        // setContentID
        WSARSetup fragment = new WSARSetup();
        // The ID also goes into the arguments, so that a fragment the system re-creates through
        // the empty constructor reads it back in onCreate.
        fragment.setContentID(contentID);
        Bundle args = new Bundle();
        args.putString("content_id", contentID);
        fragment.setArguments(args);
        // return fragment
        return fragment;
    }


    /**
     * Getter for content
     */
    private void getContent() {
        // Cached content skips the request, so when permissions are granted later the first result
        // is reused instead of fetched again.
        if (mContent == null) {
            // set params
            androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
            // Subcontent is requested because initAR builds its list from getSubcontent().
            params.put("subcontent", "true");
            // query service
            com.ixlelio.wsutils.WSApi.getContent(getContext(), this.mContentID, params, new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<Content>() {

                @Override
                public void onSuccess(Content response) {
                    // A null response neither caches nor starts AR, and the progress bar stays
                    // visible.
                    if (response != null) {
                        // set content
                        mContent = response;
                        // init ar
                        initAR();
                    }
                }


                @Override
                public void onError(VolleyError error) {
                    // Errors are only logged; the progress bar stays visible and nothing is
                    // retried.
                    if (error == null) {
                        return;
                    }
                    Logger.e(TAG, error);
                }

            });
        } else {
            // init ar
            initAR();
        }
    }


    /**
     * Reflect object for scanning
     *
     * @param content Content
     * @return Object
     */
    private static Object getReflectedObject(Content content) {
        // Stays null if the class cannot be created; if a later setter throws, the partly filled
        // object is returned. The caller adds either one to the list.
        Object object = null;
        try {
            // reflect object
            object = com.ixlelio.gntutils.j.ReflectionUtils.getReflectedObject(TARGET_CONTENT_CLASS_NAME);
            // set values title, subtitle, latitude and longitude
            com.ixlelio.gntutils.j.ReflectionUtils.setMethodValue(object, "setTitle", content.getTitle(), String.class);
            // The subtitle is stored through the target's description setter.
            com.ixlelio.gntutils.j.ReflectionUtils.setMethodValue(object, "setDescription", content.getSubtitle(), String.class);
            com.ixlelio.gntutils.j.ReflectionUtils.setMethodValue(object, "setLatitude", content.getLatitude(), double.class);
            com.ixlelio.gntutils.j.ReflectionUtils.setMethodValue(object, "setLongitude", content.getLongitude(), double.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // return object
        return object;
    }


    /**
     * Init AR and dispatch content
     */
    private void initAR() {
        // check permissions
        if (com.ixlelio.gntutils.i.PermissionUtils.isPermissionGranted(mActivity, PermissionUtils.CAMERA_PERMISSION) &&
                com.ixlelio.gntutils.i.PermissionUtils.isPermissionGranted(mActivity, PermissionUtils.LOCATION_PERMISSION)) {
            // reflect prototype object
            Object object = com.ixlelio.gntutils.j.ReflectionUtils.getReflectedObject(TARGET_CONTENT_CLASS_NAME);
            // reflect list of subcontent
            ArrayList<Object> subContentArrayList = new ArrayList<>();
            // One entry per subcontent item, in the same order, including null entries from failed
            // reflection.
            for (Content subContent : this.mContent.getSubcontent()) {
                // reflect object and add to arraylist
                subContentArrayList.add(getReflectedObject(subContent));
            }
            // set subcontent
            com.ixlelio.gntutils.j.ReflectionUtils.setMethodValue(object, "setSubContent", subContentArrayList, ArrayList.class);
            // reflect AR Activity
            Object activity = com.ixlelio.gntutils.j.ReflectionUtils.getReflectedObject(TARGET_AR_ACTIVITY_CLASS_NAME);
            // A null activity throws inside this block, so it lands in the catch and is followed
            // by the toast below.
            try {
                // launch method
                Method method = activity.getClass().getMethod("launch", AppCompatActivity.class, Object.class);
                // The null receiver only works because launch is looked up as a static method
                // taking (AppCompatActivity, Object).
                method.invoke(null, mActivity, object);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // check launch of the activity
            if (activity == null) {
                // show toast no ar and exit
                ToastUtils.showToast(mActivity, "Wikitude is not correctly set up in project");
            }
        }
        // hide progress
        this.mProgressBar.setVisibility(View.GONE);
    }


    /**
     * Register broadcast reciever
     */
    private void registerReceiver() {
        // create intent filter
        IntentFilter filter = new IntentFilter("gnt_module_comm");
        // Failures are only printed; the fragment keeps working without the receiver.
        try {
            // add reciever to local manager
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(mActivity).registerReceiver(this.mReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Setter for content ID
     *
     * @param contentID String
     */
    public void setContentID(String contentID) {
        // set
        this.mContentID = contentID;
    }


    /**
     * Broadcast Reciever instantiation
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                intent.getStringExtra("url");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Unregister broadcast reciever
     */
    private void unregisterReceiver() {
        try {
            // remove from local manager
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(this.mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The receiver registered here is removed in onDestroy, so each instance registers exactly
     * once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            setContentID(getArguments().getString("content_id"));
        }
        // set broadcast reciever
        registerReceiver();
        // check if app has manifest permission for camera
        if (!com.ixlelio.gntutils.i.PermissionUtils.hasManifestPermission(getContext(), PermissionUtils.CAMERA_PERMISSION)) {
            Logger.i(TAG, "No manifest permission for camera");
        }
        // check if app has manifest permission for location
        if (!com.ixlelio.gntutils.i.PermissionUtils.hasManifestPermission(getContext(), PermissionUtils.LOCATION_PERMISSION)) {
            Logger.i(TAG, "No manifest permission for location");
        }
        // check permissions
        if (!com.ixlelio.gntutils.i.PermissionUtils.isPermissionGranted(mActivity, PermissionUtils.CAMERA_PERMISSION) ||
                !com.ixlelio.gntutils.i.PermissionUtils.isPermissionGranted(mActivity, PermissionUtils.LOCATION_PERMISSION)) {
            // set permissions
            String[] permissions = {
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            // request permissions
            com.ixlelio.gntutils.i.PermissionUtils.requestMultiplePermission(mActivity, permissions);
        }
    }


    /**
     * The progress bar must be assigned before getContent, because cached content calls initAR
     * synchronously and initAR hides the bar.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // set view
        View view = null;
        try {
            // set view
            view = inflater.inflate(R.layout.fragment_ar_setup, container, false);
            // create progress
            this.mProgressBar = view.findViewById(R.id.progress_bar);
            // set progress
            this.mProgressBar.setIndeterminate(true);
            // show progress
            this.mProgressBar.setVisibility(View.VISIBLE);
            // get content
            getContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    /**
     * Paired with registerReceiver in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregister receiver
        unregisterReceiver();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only MULTIPLE_PERMISSIONS is handled here; every code is still forwarded to super.
        if (requestCode == PermissionUtils.MULTIPLE_PERMISSIONS) {
            // check all permissions
            boolean allGranted = grantResults.length > 1 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED;
            // Both results must be granted; the length check covers a cancelled request that
            // returns an empty array. On success cached content is reused if the first fetch
            // already finished.
            if (allGranted) {
                // get content
                getContent();
            } else {
                // show toast missing permissions
                ToastUtils.showToast(mActivity, R.string.missing_permissions);
                // hide progress
                this.mProgressBar.setVisibility(View.GONE);
            }
        }
        // call super
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
