/*
 * Parses a JSON response as soon as it is constructed and acts on its type. For "content" it loads
 * the content by id through WSApi.getContent and passes it to Content.resolveContentType. For
 * "url" it opens the id as a link with WSFragmentActivity.launchLink, and any other type calls
 * onError. The callback fires before the request or the link launch, so onSuccess only means a
 * non-empty id was found. JSON that does not parse prints a stack trace and fires no callback.
 */
package com.ixlelio.wsutils;

import com.android.volley.VolleyError;
import com.ixlelio.wsutils.objects.Content;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkResolver {

    private static final String TAG = "com.ixlelio.wsutils.LinkResolver";
    private Callback mCallback;
    private androidx.appcompat.app.AppCompatActivity mActivity;
    private String mResponse;

    public LinkResolver(androidx.appcompat.app.AppCompatActivity activity, String response, Callback callback) {
        mActivity = activity;
        mResponse = response;
        mCallback = callback;
        resolveType();
    }

    public interface Callback {
        void onSuccess();
        void onError();
    }

    private void resolveType() {

        try {
            JSONObject jsonObject = new JSONObject(mResponse);
            String type = ContentJsonUtils.getType(jsonObject);
            String content = ContentJsonUtils.getId(jsonObject);

            // getType returns "" on failure, which falls to the default branch and reports
            // onError.
            switch (type){
                case "content":
                    openContentByPublicID(content);
                    break;
                case "url":
                    openUrl(content);
                    break;
                default:
                    if (mCallback != null){
                        mCallback.onError();
                    }
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void getContent(String id){
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        params.put("id", id);
        // A failed request is only logged; the callback has already fired by then.
        WSApi.getContent(mActivity, id, params, new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<Content>() {
            @Override
            public void onSuccess(Content returnObject) {
                Content.resolveContentType(mActivity, null, returnObject);
            }

            @Override
            public void onError(VolleyError error) {
                if(error != null){
                    com.ixlelio.gntutils.Logger.e(TAG, error);
                }
            }
        });
    }

    /**
     * Reports onError for an empty id and onSuccess otherwise. getContent is called in both cases.
     */
    private void openContentByPublicID(String id){
        if (id.isEmpty()){
            if (mCallback != null) {
                mCallback.onError();
            }
        } else {
            if (mCallback != null) {
                mCallback.onSuccess();
            }
        }
        getContent(id);
    }

    /**
     * Same order as openContentByPublicID: the callback result first, then launchLink, which also
     * runs when the url is empty.
     */
    private void openUrl(String url) {
        if (url.isEmpty()){
            if (mCallback != null) {
                mCallback.onError();
            }
        } else {
            if (mCallback != null) {
                mCallback.onSuccess();
            }
        }
        WSFragmentActivity.launchLink(mActivity, url);
    }

}
