package com.ixlelio.gntutils.h;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue, with the callbacks the API calls report through.
 */
public class ApiCallbacks {
    private static final String TAG = "com.ixlelio.gntutils.h.ApiCallbacks";

    private static ApiCallbacks mInstance;

    private final Context mContext;
    private final RequestQueue mRequestQueue;

    private ApiCallbacks(Context context) {
        mContext = context;
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * The queue of the application the context belongs to.
     */
    public static synchronized ApiCallbacks getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (mInstance == null || mInstance.mContext != application) {
            mInstance = new ApiCallbacks(application);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }

    /**
     * A result, or any failure.
     */
    public interface Callback<T> {
        void onSuccess(T returnObject);

        void onError(Throwable error);
    }

    /**
     * A result, or a failed request.
     */
    public interface ResultCallback<T> {
        void onSuccess(T returnObject);

        void onError(VolleyError error);
    }

    /**
     * A result or a failed request, each with the options the call was made with.
     */
    public interface OptionsCallback<T> {
        void onSuccess(T returnObject, ArrayMap<String, String> options);

        void onError(VolleyError error, ArrayMap<String, String> options);
    }
}
