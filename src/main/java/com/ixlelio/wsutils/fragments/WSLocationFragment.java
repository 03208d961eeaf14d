/*
 * Shows one place on the map that WSMapFragment sets up, together with its title and address. The
 * content is either handed in or fetched by id, and both paths end in showContent. showContent
 * fills the texts and places the markers. When the content has coordinates, it also starts an
 * address lookup whose receiver replaces the address text with lines built from fields in
 * Constants.
 */
package com.ixlelio.wsutils.fragments;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.Constants;
import com.ixlelio.gntutils.location.GNTFetchAddressIntentService;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.objects.Content;

/**
 * One place: its map with a marker, its name, and its address looked up from its position.
 */
public class WSLocationFragment extends WSMapFragment {

    private static final String TAG = WSLocationFragment.class.getName();

    /**
     * Used only when no content was handed in; an empty id means there is nothing to fetch.
     */
    private String mContentId = "";

    private TextView mTitle;
    private TextView mAddress;

    public static WSLocationFragment newInstance(Content content, boolean hasTopMargin) {
        WSLocationFragment fragment = new WSLocationFragment();
        fragment.mContent = content;
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    public static WSLocationFragment newInstance(String contentId, boolean hasTopMargin) {
        WSLocationFragment fragment = new WSLocationFragment();
        fragment.mContentId = contentId != null ? contentId : "";
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location, container, false);

        mTitle = view.findViewById(R.id.title);
        mAddress = view.findViewById(R.id.address);
        // initMap runs first, before either path reaches showContent and its showMarkers call.
        initMap(view, savedInstanceState);

        // Content that was handed in takes priority over an id. With neither, the texts stay as
        // the layout sets them.
        if (mContent != null) {
            showContent();
        } else if (!mContentId.isEmpty()) {
            getContent();
        }

        return view;
    }

    private void getContent() {
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        params.put("id", mContentId);

        WsApi.getContent(getContext(), params, new com.ixlelio.gntutils.h.ApiCallbacks.Callback<Content>() {
            @Override
            public void onSuccess(Content content) {
                if (content != null && isAdded()) {
                    // Kept in the inherited field, where showContent reads it.
                    mContent = content;
                    showContent();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (throwable != null) {
                    Logger.e(TAG, throwable.toString());
                }
            }
        });
    }

    private void showContent() {
        mTitle.setText(Html.fromHtml(mContent.getTitle()));
        com.ixlelio.gntutils.ThemeUtils.setTitleTextColor(mTitle);
        // The subtitle fills the address line at first; a successful lookup later overwrites it.
        com.ixlelio.gntutils.Utils.setText(mAddress, mContent.getSubtitle());
        com.ixlelio.gntutils.ThemeUtils.setSubTitleTextColor(mAddress);

        showMarkers();

        // A zero latitude or a zero longitude counts as no position and skips the lookup, so, for
        // example, a point exactly on the equator is not looked up.
        if (mContent.getLatitude() != 0 && mContent.getLongitude() != 0) {
            Location location = new Location("content");
            location.setLatitude(mContent.getLatitude());
            location.setLongitude(mContent.getLongitude());
            GNTFetchAddressIntentService.start(getContext(), location, mAddressReceiver);
        }
    }

    /**
     * Gets the result of the address lookup, which stores the parts of the address in Constants.
     */
    private com.ixlelio.gntutils.location.AddressResultReceiver mAddressReceiver = new com.ixlelio.gntutils.location.AddressResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            // Results other than success leave the subtitle in place.
            if (resultCode == GNTFetchAddressIntentService.SUCCESS_RESULT && mAddress != null) {
                mAddress.setText(getAddressText());
            }
        }
    };

    /**
     * Street and number, postal code and place, country: one line each, empty parts left out.
     */
    private static String getAddressText() {
        StringBuilder text = new StringBuilder();
        appendLine(text, join(Constants.KEY_THOROUGHFARE, Constants.KEY_SUB_THOROUGHFARE));
        // The sub-admin area is preferred. The admin area is used when the sub-admin area is null
        // or empty.
        appendLine(text, join(Constants.KEY_POSTAL_CODE, Constants.KEY_SUB_ADMIN_AREA != null && !Constants.KEY_SUB_ADMIN_AREA.isEmpty() ? Constants.KEY_SUB_ADMIN_AREA : Constants.KEY_ADMIN_AREA));
        appendLine(text, Constants.KEY_COUNTRY_NAME);
        return text.toString();
    }

    private static String join(String first, String second) {
        // Nulls become empty strings, and the trim drops the joining space when a part is missing.
        // For example, "Main St" and null give "Main St", and two nulls give an empty string.
        return ((first != null ? first : "") + " " + (second != null ? second : "")).trim();
    }

    private static void appendLine(StringBuilder text, String line) {
        if (line != null && !line.isEmpty()) {
            // A newline goes only between lines, so empty parts leave no blank lines. For example,
            // a street and a country alone give two lines.
            if (text.length() > 0) {
                text.append("\n");
            }
            text.append(line);
        }
    }
}
