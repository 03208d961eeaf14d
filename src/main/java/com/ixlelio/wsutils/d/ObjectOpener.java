package com.ixlelio.wsutils.d;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.ixlelio.gntutils.Pages;
import com.ixlelio.wsutils.LinkResolver;

/**
 * Opens the object that a page points at.
 */
public class ObjectOpener {
    private static final String TAG = ObjectOpener.class.getName();

    private AppCompatActivity mActivity;

    public ObjectOpener(AppCompatActivity activity) {
        mActivity = activity;
    }

    /**
     * The page's JSON goes to LinkResolver, which opens content and urls. A null page opens
     * nothing.
     */
    public void openObjectFromJSON(Pages.WSPage page) {
        if (page != null) {
            new LinkResolver(mActivity, new Gson().toJson(page), null);
        }
    }
}
