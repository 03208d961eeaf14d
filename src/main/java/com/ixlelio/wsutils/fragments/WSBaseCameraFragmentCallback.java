package com.ixlelio.wsutils.fragments;

import android.widget.Toast;

import com.ixlelio.gntutils.camera.FileUtils;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.wsutils.R;

// Result callback for saving an image: on success it shows a "saved" toast only
// when showMessage is set, on error it shows a polite failure message.
class WSBaseCameraFragmentCallback implements FileUtils.SaveCallback {

    final WSBaseCameraFragment fragment;
    final boolean showMessage;

    WSBaseCameraFragmentCallback(WSBaseCameraFragment fragment, boolean showMessage) {
        this.fragment = fragment;
        this.showMessage = showMessage;
    }

    @Override
    public void onSuccess() {
        // Fragment.getString needs an attached context, so a result that arrives after detaching
        // shows no toast.
        if (fragment.getContext() != null && showMessage)
            ToastUtils.showToast(fragment.getContext(), fragment.getString(R.string.image_saved), Toast
                .LENGTH_LONG);
    }

    @Override
    public void onError() {
        // As in onSuccess, a result that arrives after detaching has no context for the message.
        if (fragment.getContext() == null)
            return;
        ToastUtils.showToast(fragment.getContext(), com.ixlelio.gntutils.Utils.getPoliteText(fragment.getContext(), R.string
            .polite_error_image_saved, R.string.error_image_saved), Toast.LENGTH_LONG);
    }
}
