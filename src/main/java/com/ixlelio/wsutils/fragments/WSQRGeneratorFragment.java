/*
 * Gets an invitation key from WSApi.getInvitationKey for this app's id, takes "key" from the JSON
 * answer, and shows the key as text and its invitation link as a QR code. The key is kept in mKey,
 * so a view built again shows it without a new request; onResume asks only while no key is held,
 * and the button asks for a fresh one. A missing key, a failed request or a failed encoding each
 * end in the same error toast.
 */
package com.ixlelio.wsutils.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSApi;
import com.ixlelio.wsutils.objects.App;
import com.pnikosis.materialishprogress.ProgressWheel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for a new invitation key to the app and shows its link as a QR code, for
 * another user to scan.
 */
public class WSQRGeneratorFragment extends com.ixlelio.wsutils.base.WSBaseFragment {
    private static final String TAG = WSQRGeneratorFragment.class.getName();
    /**
     * Width and height in pixels asked of the encoder, 512 by 512.
     */
    private static final int QR_SIZE = 512;

    private boolean mHasTopMargin = false;
    private View mView;
    private ImageView mQRCode;
    private TextView mKeyView;
    private ProgressWheel mLoadingWheel;
    private String mKey;

    public static WSQRGeneratorFragment newInstance(boolean hasTopMargin) {
        WSQRGeneratorFragment fragment = new WSQRGeneratorFragment();
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_qr_generator, container, false);
        mQRCode = mView.findViewById(R.id.qr_code);
        mKeyView = mView.findViewById(R.id.invitation_key);
        mLoadingWheel = mView.findViewById(R.id.loading_wheel);
        mView.findViewById(R.id.button_new_key).setOnClickListener(v -> generateKey());

        DefaultSettings settings = DefaultSettings.getInstance();
        // Without DefaultSettings the padding stays as the layout gives it; only the top padding
        // is replaced.
        if (mHasTopMargin && settings != null) {
            mView.setPadding(mView.getPaddingLeft(), settings.getTopMargin(getContext()), mView.getPaddingRight(), mView.getPaddingBottom());
        }
        // The view was rebuilt after a key arrived, so the held key is drawn again.
        if (mKey != null) {
            showKey(mKey);
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks only the first time; later resumes keep the key already shown.
        if (mKey == null) {
            generateKey();
        }
    }

    private void generateKey() {
        // The wheel is hidden again only in the callbacks.
        mLoadingWheel.setVisibility(View.VISIBLE);
        WSApi.getInvitationKey(getContext(), App.readAppID(getContext()), new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // The answer may come after the fragment is detached or its view is gone; then
                // nothing is shown.
                if (!isAdded() || mView == null) {
                    return;
                }
                mLoadingWheel.setVisibility(View.GONE);
                try {
                    // The answer must be a JSON object with a string "key"; otherwise
                    // JSONException leads to the error toast and mKey keeps its old value.
                    mKey = new JSONObject(response).getString("key");
                    showKey(mKey);
                } catch (JSONException e) {
                    Logger.e(TAG, "No key in the answer: " + response);
                    showError();
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (!isAdded() || mView == null) {
                    return;
                }
                mLoadingWheel.setVisibility(View.GONE);
                Logger.e(TAG, error);
                showError();
            }
        });
    }

    private void showKey(String key) {
        mKeyView.setText(key);
        try {
            // The QR code holds the full invitation link for the key, not just the key text.
            mQRCode.setImageBitmap(createQRCode(WSInvitationList.getInvitationLink(getContext(), key)));
        } catch (WriterException e) {
            Logger.e(TAG, "QR code not made", e);
            showError();
        }
    }

    private void showError() {
        ToastUtils.showToast(getContext(), com.ixlelio.gntutils.Utils.getPoliteText(getContext(),
                R.string.polite_default_error_message, R.string.default_error_message), Toast.LENGTH_LONG);
    }

    /**
     * The text as a black on white QR code bitmap.
     */
    private static Bitmap createQRCode(String text) throws WriterException {
        // Width and height are read back from the matrix, not taken from QR_SIZE, and the bitmap
        // is sized to match.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels go row by row: with width 512, module (3, 2) lands at index 2 * 512 + 3 =
                // 1027.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals the width because the array has no padding between rows.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
