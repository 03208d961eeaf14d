package com.ixlelio.wsutils.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.widgets.GNTEditText;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSWorldShaking;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that asks for a name for a new app, posts it, and on success opens the created app and
 * finishes the host activity.
 */
public class WSAddApp extends com.ixlelio.wsutils.base.WSBaseFragment {

    private static final String TAG = WSAddApp.class.getName();
    /**
     * Applied both through setMaxLength and an explicit LengthFilter.
     */
    private final static int MAX_LENGTH = 15;

    /**
     * These values are set by newInstance, which also puts them into the arguments; onCreate reads
     * them back when the system re-creates the fragment.
     */
    private boolean mHasTopMargin = false;
    private String mContentID;
    private String mAppType;
    /**
     * Null when the three-argument newInstance is used; it is passed to addApp as it is.
     */
    private String mWizard;
    private com.ixlelio.wsutils.objects.Content mContent;
    private GNTEditText mSubTitle;
    private TextView mTitle, mDescription;
    private DefaultSettings mSettings;
    private View mView;

    /**
     * Default empty constructor
     */
    public WSAddApp() {
    }


    /**
     * @param content Content ID
     * @param type    String App Type
     * @return WSAddApp
     */
    public static WSAddApp newInstance(String content, String type, boolean hasTopMargin) {
        // set content
        WSAddApp fragment = new WSAddApp();
        // setContentId
        fragment.setContentId(content);
        // set app type
        fragment.setAppType(type);
        // set has margin
        fragment.setHasTopMargin(hasTopMargin);
        Bundle args = new Bundle();
        args.putString("content_id", content);
        args.putString("app_type", type);
        args.putBoolean("has_top_margin", hasTopMargin);
        fragment.setArguments(args);
        // return fragment
        return fragment;
    }


    /**
     * @param content Content ID
     * @param type    String App Type
     * @param wizard  String wizard
     * @return WSAddApp
     */
    public static WSAddApp newInstance(String content, String type, boolean hasTopMargin, String wizard) {
        // set content
        WSAddApp fragment = new WSAddApp();
        // setContentId
        fragment.setContentId(content);
        // set app type
        fragment.setAppType(type);
        // set has margin
        fragment.setHasTopMargin(hasTopMargin);
        // set wizard
        fragment.setWizard(wizard);
        Bundle args = new Bundle();
        args.putString("content_id", content);
        args.putString("app_type", type);
        args.putBoolean("has_top_margin", hasTopMargin);
        args.putString("wizard", wizard);
        fragment.setArguments(args);
        // return fragment
        return fragment;
    }


    /**
     * Checking if user is logged in for adding an app
     */
    private void checkSession() {
        // Without a session manager instance the click does nothing.
        com.ixlelio.wsutils.k.SessionManager sessionManager = com.ixlelio.wsutils.k.SessionManager.getInstance();
        if (sessionManager != null) {
            if (sessionManager.isLoggedIn() || sessionManager.isSessionActive()) {
                // A missing field or text makes the click do nothing.
                if (this.mSubTitle != null && this.mSubTitle.getText() != null) {
                    // Only an exactly empty text is rejected; whitespace-only names are sent.
                    if (this.mSubTitle.getText().toString().isEmpty()) {
                        // message empty
                        ToastUtils.showToast(getContext(), R.string.message_empty, Toast.LENGTH_SHORT);
                    } else {
                        // query if user is logged in
                        sendAddAppQuery(this.mSubTitle.getText().toString());
                    }
                }
            } else {
                // launch login activity
                WSLoginActivity.launch(this.mActivity);
            }
        }
    }


    /**
     * Getter for content
     */
    private void getContent() {
        // get content data
        androidx.collection.ArrayMap<String, String> data = new androidx.collection.ArrayMap<>();
        // A content ID that was never set is sent as null.
        data.put("id", this.mContentID);
        // dispatch event on callback
        WsApi.getContent(getContext(), data, new com.ixlelio.gntutils.h.ApiCallbacks.Callback<Content>() {
            // Views may be gone by the time this arrives; initUI checks isAdded before touching
            // them.
            @Override
            public void onSuccess(Content response) {
                // init ui content
                initUI(response);
            }


            // Failure falls back to default texts and leaves mContent null, so the next onResume
            // fetches again.
            @Override
            public void onError(Throwable error) {
                // init ui content
                initUI(null);
            }
        });
    }


    /**
     * Init the ui content
     *
     * @param content Content
     */
    private void initUI(Content content) {
        // getString throws on a detached fragment, so late callbacks must stop here.
        if (isAdded()) {
            // Empty server fields fall back to string resources; non-empty ones are rendered as
            // HTML.
            if (content != null) {
                // Set Content
                this.mContent = content;
                // set title text
                this.mTitle.setText(this.mContent.getTitle().isEmpty() ? getString(R.string.new_app_title) : Html.fromHtml(this.mContent.getTitle()));
                // set subtitle hint
                this.mSubTitle.setHint(this.mContent.getSubtitle().isEmpty() ? getString(R.string.new_app_subtitle) : Html.fromHtml(this.mContent.getSubtitle()));
                // set description text
                this.mDescription.setText(this.mContent.getContent().isEmpty() ? getString(R.string.new_app_description) : Html.fromHtml(this.mContent.getContent()));
            } else {
                this.mTitle.setText(com.ixlelio.gntutils.Utils.getPoliteText(getContext(), R.string.polite_new_app_title, R.string.new_app_title));
                this.mSubTitle.setHint(com.ixlelio.gntutils.Utils.getPoliteText(getContext(), R.string.polite_new_app_subtitle, R.string.new_app_subtitle));
                this.mDescription.setText(com.ixlelio.gntutils.Utils.getPoliteText(getContext(), R.string.polite_new_app_description, R.string.new_app_description));
            }
            // set color
            ThemeUtils.setSubTitleTextColor(this.mSubTitle);
        }
    }


    /**
     * Query services for adding the entered data
     *
     * @param title String
     */
    private void sendAddAppQuery(final String title) {
        // Without a context nothing happens; the network check runs before any session refresh.
        if (getContext() != null) {
            if (!com.ixlelio.gntutils.Utils.isNetworkAvailable(getContext())) {
                ToastUtils.showToast(getContext(), getString(R.string.no_connection), Toast.LENGTH_LONG);
            } else {
                com.ixlelio.wsutils.k.SessionManager sessionManager = com.ixlelio.wsutils.k.SessionManager.getInstance();
                // check session
                if (sessionManager != null) {
                    // The request is sent only after the session callback reports active;
                    // noConnection below does nothing, so the click then has no visible effect.
                    sessionManager.isSessionActiveAndTokenRefreshed(new com.ixlelio.wsutils.k.SessionManager.SessionStateCallback() {
                        @Override
                        public void isActive() {
                            // set params
                            androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
                            // add app
                            com.ixlelio.wsutils.WSApi.addApp(getContext(), mWizard, title, params, new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String>() {
                                @Override
                                public void onSuccess(String response) {
                                    try {
                                        // set new app
                                        JSONObject newApp = new JSONObject(response);
                                        // Any response type other than "app" is ignored, and only
                                        // JSONException is caught.
                                        if (newApp.getString("type").equals("app")) {
                                            // parse app object from inner data string
                                            App cApp = new Gson().fromJson(newApp.getString("data"), App.class);
                                            // create intent
                                            Intent intent = new Intent(getContext(), WSWorldShaking.class);
                                            // add extra values
                                            intent.putExtra("app_id", String.valueOf(cApp.getId()));
                                            // String.valueOf turns a null field into the text
                                            // "null" rather than a missing extra.
                                            intent.putExtra("app_title", String.valueOf(cApp.getDisplay_name()));
                                            // it is branded
                                            if (com.ixlelio.wsutils.e.BrandingStore.isBranded(getContext())) {
                                                // set branding app id
                                                com.ixlelio.wsutils.e.BrandingStore.saveBrandingAppId(getContext(), String.valueOf(cApp.getId()));
                                                // add flags
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                // add extra color
                                                intent.putExtra("app_color", String.valueOf(cApp.getMaincolor()));
                                            } else if (mSettings != null) {
                                                // add extra style
                                                intent.putExtra("app_style", (new Gson()).toJson(mSettings.getSettings().getStyle()));
                                            }
                                            // add reload state
                                            intent.putExtra("reload", true);
                                            // set result
                                            if (mActivity != null) {
                                                // The result is set before finish() so the host's
                                                // caller receives RESULT_OK.
                                                mActivity.setResult(Activity.RESULT_OK);
                                            }
                                            // start activity for result
                                            ((Activity) getContext()).startActivityForResult(intent, 12);
                                            ((Activity) getContext()).finish();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }


                                @Override
                                public void onError(VolleyError error) {
                                    // The response body is decoded as UTF-8 and only logged; the
                                    // user sees no message.
                                    try {
                                        // check response
                                        if (error != null && error.networkResponse != null) {
                                            // decode the response
                                            Logger.e(new String(error.networkResponse.data, "UTF-8"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }


                        @Override
                        public void isNotActive() {
                            // launch login activity
                            WSLoginActivity.launch(mActivity);
                        }


                        // Intentionally empty: no toast and no retry when offline at session
                        // check.
                        @Override
                        public void noConnection() {
                        }
                    });
                }
            }
        }
    }


    /**
     * Setter to assign the app type
     *
     * @param app String
     */
    public void setAppType(String app) {
        this.mAppType = app;
    }


    /**
     * Setter to assign the content ID
     *
     * @param content String
     */
    public void setContentId(String content) {
        this.mContentID = content;
    }


    /**
     * Setter for top margin
     *
     * @param state boolean
     */
    public void setHasTopMargin(boolean state) {
        this.mHasTopMargin = state;
    }


    /**
     * Setter for wizard
     *
     * @param wizard String
     */
    public void setWizard(String wizard) {
        this.mWizard = wizard;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system re-creates through the empty constructor gets its values back
        // from the arguments.
        if (getArguments() != null) {
            setContentId(getArguments().getString("content_id"));
            setAppType(getArguments().getString("app_type"));
            setHasTopMargin(getArguments().getBoolean("has_top_margin"));
            setWizard(getArguments().getString("wizard"));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // set view
        this.mView = inflater.inflate(R.layout.fragment_add_app, container, false);
        try {
            // set settings
            this.mSettings = DefaultSettings.getInstance();
            // set title text
            this.mTitle = this.mView.findViewById(R.id.content_title);
            // set subtitle edittext
            this.mSubTitle = this.mView.findViewById(R.id.content_subtitle);
            // add subtitle filters
            this.mSubTitle.setMaxLength(MAX_LENGTH);
            // setFilters replaces any filters already on the field, so the explicit LengthFilter
            // is what keeps the cap at 15 characters.
            this.mSubTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
            // set description text
            this.mDescription = this.mView.findViewById(R.id.content_description);
            // set new app button listener
            Button newApp = this.mView.findViewById(R.id.new_app_button);
            // check session on click
            newApp.setOnClickListener(view -> {
                // check session
                checkSession();
            });
            // check page margin
            if (this.mHasTopMargin && this.mSettings != null) {
                // set top padding
                (this.mView.findViewById(R.id.content_layout)).setPadding(0, this.mSettings.getTopMargin(mActivity), 0, 0);
            }
            try {
                // Index 2 is the right-hand drawable (left, top, right, bottom order); it is
                // hidden while the field starts empty.
                if (mSubTitle.getText().toString().length() == 0 && mSubTitle.getCompoundDrawables()[2] != null) {
                    mSubTitle.getCompoundDrawables()[2].setAlpha(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // return view
        return this.mView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Content is cached across resumes; a failed fetch leaves it null, so each resume retries.
        if (this.mContent == null) {
            // get content
            getContent();
        } else {
            // init ui
            initUI(this.mContent);
        }
    }
}
