package com.ixlelio.wsutils.a.b;

import android.view.View;

/**
 * Holder of a row whose type the adapter does not know: it shows the view it is given and binds
 * nothing to it.
 */
public class UnknownViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {

    private static final String TAG = UnknownViewHolder.class.getName();

    public UnknownViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBindViewHolder(Object object, int position) {
    }
}
