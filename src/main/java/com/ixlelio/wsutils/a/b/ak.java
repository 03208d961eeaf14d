package com.ixlelio.wsutils.a.b;

import android.view.View;

/**
 * Holder of a row whose type the adapter does not know: it shows the view it is given and binds
 * nothing to it.
 */
public class ak extends com.ixlelio.gntutils.a.a.BaseViewHolder {

    private static final String TAG = ak.class.getName();

    public ak(View itemView) {
        super(itemView);
    }

    @Override
    public void onBindViewHolder(Object object, int position) {
    }
}
