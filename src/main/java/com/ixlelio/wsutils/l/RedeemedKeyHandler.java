package com.ixlelio.wsutils.l;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSWorldShaking;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the answer of a redeemed key (the new subscription: object, object_id, title). An app
 * subscription scanned with rebranding makes that app the branded app and opens it. The page
 * around the scanner's view shows what was subscribed (its hint view, as the scanner hides its own
 * layout). The callback tells whether the answer named a subscription.
 */
public class RedeemedKeyHandler {
    private static final String TAG = "com.ixlelio.wsutils.l.RedeemedKeyHandler";

    private final Activity mActivity;
    private final String mResponse;
    private final View mView;
    private final boolean mRebrand;
    private final Callback mCallback;

    public RedeemedKeyHandler(Activity activity, String response, View view, boolean rebrand, Callback callback) {
        mActivity = activity;
        mResponse = response;
        mView = view;
        mRebrand = rebrand;
        mCallback = callback;
        connect();
    }

    public interface Callback {
        void onSuccess();

        void onError();
    }

    private void connect() {
        String object;
        String objectId;
        JSONObject subscription;
        try {
            subscription = new JSONObject(mResponse);
            object = subscription.optString("object");
            objectId = subscription.optString("object_id");
        } catch (JSONException | NullPointerException e) {
            Logger.e(TAG, "No subscription in the answer: " + mResponse);
            if (mCallback != null) {
                mCallback.onError();
            }
            return;
        }

        if (object.isEmpty() || objectId.isEmpty()) {
            if (mCallback != null) {
                mCallback.onError();
            }
            return;
        }

        Logger.i(TAG, "Subscribed to " + object + " " + objectId);
        showSubscribed(subscription.optString("title"));
        if (mCallback != null) {
            mCallback.onSuccess();
        }

        if (mRebrand && object.equals("app") && mActivity != null) {
            com.ixlelio.wsutils.e.BrandingStore.saveBrandingAppId(mActivity, objectId);
            Intent intent = new Intent(mActivity, WSWorldShaking.class);
            intent.putExtra("app_id", objectId);
            intent.putExtra("reload", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mActivity.startActivity(intent);
        }
    }

    private void showSubscribed(String title) {
        TextView hint = mView != null && mView.getParent() instanceof View
                ? ((View) mView.getParent()).findViewById(R.id.hint_view) : null;
        if (hint != null) {
            hint.setText(mView.getContext().getString(R.string.subscribed_to, title));
            hint.setVisibility(View.VISIBLE);
        }
    }
}
