/*
 * Shows a content item and its sub items as markers on a Google map inside a MapView. onCreateView
 * inflates the layout, and initMap starts the MapView and asks for the map asynchronously. When
 * onMapReady delivers the map, it is stored in mMap and showMarkers draws the located items and
 * moves the camera. The content is set in newInstance before the view exists, so it is already
 * there when the map arrives. Each lifecycle callback is forwarded to the MapView, which needs
 * these calls to load and release the map.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.objects.Content;

import java.util.ArrayList;

/**
 * A map of a content item: one marker for the item and for each of its sub items that has a
 * position, the camera on the marker or around all of them.
 */
public class WSMapFragment extends WSBaseFragment {

    private static final String TAG = WSMapFragment.class.getName();

    /**
     * Zoom level used when exactly one item has a position; with more items the camera fits all of
     * them instead.
     */
    private static final float ZOOM = 15;

    protected Content mContent;
    protected boolean mHasTopMargin = false;

    protected MapView mMapView;
    protected GoogleMap mMap;

    /**
     * The top padding is only applied in initMap, so hasTopMargin must be set here before the view
     * is created.
     */
    public static WSMapFragment newInstance(Content content, boolean hasTopMargin) {
        WSMapFragment fragment = new WSMapFragment();
        fragment.mContent = content;
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        initMap(view, savedInstanceState);
        return view;
    }

    protected void initMap(View view, Bundle savedInstanceState) {
        // The top padding comes from DefaultSettings; without an instance the map gets no padding.
        if (mHasTopMargin && DefaultSettings.getInstance() != null) {
            view.setPadding(0, DefaultSettings.getInstance().getTopMargin(getContext()), 0, 0);
        }

        mMapView = view.findViewById(R.id.map_view);
        try {
            // MapView needs onCreate with the saved state before getMapAsync. A failure here is
            // printed and leaves mMap null, so showMarkers then does nothing.
            mMapView.onCreate(savedInstanceState);
            mMapView.getMapAsync(mOnMapReadyCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected OnMapReadyCallback mOnMapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            mMap = googleMap;
            showMarkers();
        }
    };

    /**
     * The item and its sub items that have a position; 0 counts as no position.
     */
    protected ArrayList<Content> getLocatedItems() {
        ArrayList<Content> items = new ArrayList<>();
        // With no content the list stays empty. The item itself comes first, then the sub items in
        // their order, and null sub items are skipped.
        if (mContent != null) {
            if (mContent.getLatitude() != 0 && mContent.getLongitude() != 0) {
                items.add(mContent);
            }
            for (Content item : mContent.getSubcontent()) {
                if (item != null && item.getLatitude() != 0 && item.getLongitude() != 0) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * Runs once the map and the content are both there.
     */
    protected void showMarkers() {
        if (mMap == null || mContent == null) {
            return;
        }

        // Clearing first keeps a second call from stacking duplicate markers.
        mMap.clear();

        ArrayList<Content> items = getLocatedItems();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (Content item : items) {
            LatLng position = new LatLng(item.getLatitude(), item.getLongitude());
            mMap.addMarker(new MarkerOptions().position(position).title(item.getTitle()).snippet(item.getSubtitle()));
            // Every marker widens the bounds, but the bounds are only built when two or more items
            // exist, because building bounds that hold no points throws.
            bounds.include(position);
        }

        // Zero located items leave the camera where it is, one item is centred at ZOOM, and
        // several are fitted together. Example: two items give a box through both, with 48 dp of
        // padding turned into pixels on each side.
        if (items.size() == 1) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(items.get(0).getLatitude(), items.get(0).getLongitude()), ZOOM));
        } else if (items.size() > 1) {
            int padding = com.ixlelio.gntutils.Utils.convertDpToPixel(48);
            // mWidth and mHeight are passed as the pixel size of the area the bounds must fit
            // into.
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), mWidth, mHeight, padding));
        }
    }

    @Override
    public void onStart() {
        // Each forwarded call is skipped when the view was never created, and any exception is
        // printed rather than ending the screen.
        super.onStart();
        try {
            if (mMapView != null) mMapView.onStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (mMapView != null) mMapView.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mMapView != null) mMapView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (mMapView != null) mMapView.onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mMapView != null) mMapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            if (mMapView != null) mMapView.onLowMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
