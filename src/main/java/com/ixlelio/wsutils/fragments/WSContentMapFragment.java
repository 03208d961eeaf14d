/*
 * Shows a Google map built from a Content tree, loading that tree by id through WsApi unless one
 * was injected with setContent. Once content is known, createUI asks the MapView for the map, and
 * the ready callback applies style, bounds and zoom limits. It then draws each subcontent item as
 * a marker, polygon or polyline, each tagged with its Content. Taps on those objects fill a custom
 * info window panel, camera moves toggle marker visibility against each item's minimum zoom, and a
 * custom my-location button checks permission before moving the camera. The fragment lifecycle
 * callbacks forward to the MapView and to the location tracker.
 */
package com.ixlelio.wsutils.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.i.PermissionUtils;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.widgets.GNTLinearClickLayout;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Picasso;

import java.net.URL;
import java.util.ArrayList;

/**
 * Built with newInstance or the setters, which must run before onCreateView because getData reads
 * mContent and mContentId there.
 */
@SuppressWarnings({"unused", "NullableProblems"})
public class WSContentMapFragment extends com.ixlelio.wsutils.base.WSBaseFragment {

    // Tag for the Logger call when the content request fails.
    private static final String TAG = WSContentMapFragment.class.getCanonicalName();

    private View mView;
    // When true, onCreateView shifts the root view down by the settings top margin.
    private boolean mHasTopMargin = false;

    // Sent as the "id" request parameter, and only when no content was injected.
    private String mContentId;
    private ImageView mInfoWindowContentIcon;
    private TextView mInfoWindowTitle;
    private ImageView mInfoWindowImage;
    // Custom panel used instead of the map's own info windows. The marker click listener hides the
    // built-in window before filling this one.
    private View mInfoWindow;
    private ImageView mInfoWindowIcon;
    private View mMyLocationButton;
    private ImageView mMyLocationIcon;
    // Created lazily on the first my-location press once permission is granted. onStart and onStop
    // connect and disconnect it.
    private com.ixlelio.gntutils.location.LocationTracker mLocationClient;
    // Area built from the configured bound points in onMapReady. It clamps the camera target and
    // decides whether the user's position counts as inside. It stays null when there are no usable
    // points.
    private LatLngBounds mRestrictedArea;
    private GoogleMap mMap;
    private MapView mMapView;
    // Root content. Its settings drive the map style, type, zoom and center, and its subcontent
    // items become the markers and shapes.
    private Content mContent;
    private DefaultSettings mSettings;
    // Markers added by initMarker, cleared at the start of each onMapReady. Used for zoom-based
    // visibility and for the marker click lookup. Polygons and polylines are not kept here.
    private ArrayList<Marker> mMarkers = new ArrayList<>();
    // Item the info window currently shows, read when the panel itself is clicked.
    private Content mCurrentContent;
    private ImageView mCancelIcon;
    // All these listeners are assigned in onCreate, so they are null until it has run.
    // onCreateView and onMapReady register whatever value they hold at that moment.
    @SuppressWarnings("FieldCanBeLocal")
    private GoogleMap.OnMapClickListener mOnMapClickListener;
    private View.OnClickListener mOnMyLocationClickListener;
    private GoogleMap.OnCameraMoveListener mOnCameraMoveListener;
    private View.OnClickListener mOnInfoWindowClickListener;
    private GoogleMap.OnPolygonClickListener mOnPolygonClickListener;
    private GoogleMap.OnMarkerClickListener mOnMarkerClickListener;

    // Invoked through getMapAsync in createUI once the map is available. From there it configures
    // the map, draws the content and places the camera.
    private OnMapReadyCallback mOnMapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            mMap = googleMap;

            try {
                // Clears the marker list so that markers from an earlier ready callback are not
                // counted by zoom or click handling.
                mMarkers.clear();

                if (getContext() != null && mContent != null) {
                    int mapStyle = mContent.getSettings().getMaps().getMapStyle();
                    // A style of -1 means no custom style; any other value is loaded as a raw
                    // resource id.
                    if (mapStyle != -1) {
                        mMap.setMapStyle(com.google.android.gms.maps.model.MapStyleOptions.loadRawResourceStyle(getContext(), mapStyle));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mRestrictedArea = null;

                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                // Bounds, map type and zoom limits are applied only when at least one bound is
                // listed. Without bounds the map keeps its default type and zoom range.
                if (mContent != null && mContent.getSettings().getMaps().getBounds().size() > 0) {
                    try {
                        for (Content.Settings.Maps.Bounds bound : mContent.getSettings().getMaps().getBounds()) {
                            // Points with a zero latitude or zero longitude are skipped as unset,
                            // so (0, 12.5) is ignored while (45.1, 12.5) is included.
                            if (bound.getLatitude() != 0 && bound.getLongitude() != 0) {
                                builder.include(new LatLng(bound.getLatitude(), bound.getLongitude()));
                            }
                        }

                        // build throws IllegalStateException when no point was included, which
                        // leaves mRestrictedArea null.
                        mRestrictedArea = builder.build();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                    if (mContent != null) {
                        mMap.setMapType(mContent.getSettings().getMaps().getType());
                        mMap.setMinZoomPreference(mContent.getSettings().getMaps().getZoom().getMin());
                        mMap.setMaxZoomPreference(mContent.getSettings().getMaps().getZoom().getMax());
                    }
                }

                if (mContent != null && mContent.getSubcontent() != null && mContent.getSubcontent().size() > 0) {
                    for (final Content content : mContent.getSubcontent()) {
                        if (content != null) {
                            // Draws the item's polygon or polyline first. The form's own
                            // visibility comes from isShown inside setPolygon and setPolyLine,
                            // separate from the marker check below.
                            setForm(content);

                            final LatLng latLng = new LatLng(content.getLatitude(), content.getLongitude());

                            try {
                                if (content.getSettings().getMaps().isShown()) {
                                    final float zIndex = content.getSettings().getMaps().getZIndex();

                                    // With no icon URL, the marker is added at once with the
                                    // default icon.
                                    if (content.getSettings().getMaps().getIcon().getUrl().isEmpty()) {
                                        initMarker(content, latLng, zIndex, null);
                                    } else {
                                        // The icon is downloaded off the main thread, and the
                                        // marker is added back on the UI thread. Markers with
                                        // remote icons therefore appear later than the others, in
                                        // whatever order their downloads finish.
                                        new Thread(() -> {
                                            try {
                                                final Bitmap bitmap = BitmapFactory.decodeStream(new URL(content.getSettings().getMaps().getIcon().getUrl()).openConnection().getInputStream());
                                                // Scales the bitmap to the configured icon size,
                                                // converted from dp to pixels.
                                                final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, getMarkerIconWidth(content), getMarkerIconHeight(content), false);

                                                ((Activity) getContext()).runOnUiThread(() -> initMarker(content, latLng, zIndex, scaledBitmap));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }).start();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Without content, the center is (0, 0), which falls through to the location branch
            // below.
            double lat = mContent != null ? mContent.getSettings().getMaps().getCenter().getLatitude() : 0;
            double lng = mContent != null ? mContent.getSettings().getMaps().getCenter().getLongitude() : 0;

            // The camera is placed in one of three ways. With a restricted area, it centers on the
            // configured point and zoom and the target is then clamped to the area. With no area
            // but a non-zero center, it only moves there. Otherwise, for example when the content
            // request failed, it falls back to the user's location.
            if (mRestrictedArea != null) {
                mMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), mContent.getSettings().getMaps().getZoom().getCurrent()));
                mMap.setLatLngBoundsForCameraTarget(mRestrictedArea);
            } else if (lat != 0 && lng != 0) {
                mMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), mContent.getSettings().getMaps().getZoom().getCurrent()));
            } else {
                checkLocationPermissionAndRetrieveMyLocation();
            }

            // Listeners are registered after the items are added, so clicks and camera moves see
            // the tagged objects.
            mMap.setOnMarkerClickListener(mOnMarkerClickListener);
            mMap.setOnMapClickListener(mOnMapClickListener);
            mMap.setOnPolylineClickListener(mOnPolylineClickListener);
            mMap.setOnPolygonClickListener(mOnPolygonClickListener);
            mMap.setOnCameraMoveListener(mOnCameraMoveListener);

            // The map's own location button is hidden because the layout provides
            // mMyLocationButton instead.
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.getUiSettings().setZoomControlsEnabled(true);

            // The location layer is enabled only when permission is already granted, because
            // setMyLocationEnabled throws SecurityException otherwise.
            if (com.ixlelio.gntutils.i.PermissionUtils.isPermissionGranted(mActivity, PermissionUtils.LOCATION_PERMISSION)) {
                try {
                    mMap.setMyLocationEnabled(true);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    // Assigned in onCreate along with the other listeners.
    private GoogleMap.OnPolylineClickListener mOnPolylineClickListener;

    // Runs on every camera move and recomputes each tracked marker's visibility from the current
    // zoom and its tagged Content.
    private void adaptIconsOnZoom() {
        if (mMap != null) {
            if (mMarkers != null && mMarkers.size() > 0) {
                for (Marker marker : mMarkers) {
                    Content content = (Content) marker.getTag();

                    if (content != null) {
                        // The marker is visible only when the camera's zoom is strictly greater
                        // than the content's min zoom. With min zoom 12, a zoom of 12 hides it and
                        // 12.5 shows it.
                        marker.setVisible(!(mMap.getCameraPosition().zoom <= content.getSettings().getMaps().getMinZoom()));
                    }
                }
            }
        }
    }

    // With permission, the first press only creates the tracker and does not move the camera;
    // later presses call getMyLocation. Without permission, it requests it and returns without
    // waiting for the answer.
    private void checkLocationPermissionAndRetrieveMyLocation() {
        try {
            if (com.ixlelio.gntutils.i.PermissionUtils.isPermissionGranted(mActivity, PermissionUtils.LOCATION_PERMISSION)) {
                if (mLocationClient == null)
                    mLocationClient = new com.ixlelio.gntutils.location.LocationTracker(mActivity, mActivity.getGoogleApiClient());
                else
                    getMyLocation();
            } else {
                com.ixlelio.gntutils.i.PermissionUtils.requestPermission(mActivity, PermissionUtils.LOCATION_PERMISSION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns early when the fragment is not attached, since the context and resources used below
    // need an attached fragment.
    private void createUI() {
        if (!isAdded())
            return;

        if (mMapView != null) {
            // The map is then prepared asynchronously, and mOnMapReadyCallback does the rest.
            mMapView.getMapAsync(mOnMapReadyCallback);
        }

        if (getContext() != null) {
            try {
                ThemeUtils.setProminentIconColor(mInfoWindowIcon, R.drawable.icon_right);

                setCancelIconAccordingToColorScheme();

                // The tint is applied in onSuccess because the drawable exists only after Picasso
                // has loaded it. DARK multiplies by the background color, LIGHT multiplies by the
                // primary color, and any other scheme paints it black with SRC_ATOP.
                Picasso.get().load(R.drawable.ic_icon_precise_position).into(mMyLocationIcon, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        if (mMyLocationIcon.getDrawable() != null) {
                            DefaultSettings.ColorScheme colorScheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
                            if (colorScheme.equals(DefaultSettings.ColorScheme.DARK))
                                mMyLocationIcon.getDrawable().setColorFilter(ThemeUtils.getBackgroundColor(getContext()), PorterDuff.Mode.MULTIPLY);
                            else if (colorScheme.equals(DefaultSettings.ColorScheme.LIGHT))
                                mMyLocationIcon.getDrawable().setColorFilter(mSettings.getSettings().getStyle().getColors().getPrimary_color(), PorterDuff.Mode.MULTIPLY);
                            else
                                mMyLocationIcon.getDrawable().setColorFilter(0xFF000000, PorterDuff.Mode.SRC_ATOP);
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Both success and error end in createUI, so the map is prepared even when the request fails.
    // After a failure mContent stays null and onMapReady centers on the user's location instead.
    private void getData() {
        if (mContent == null) {
            androidx.collection.ArrayMap<String, String> getContentItemsParams = new androidx.collection.ArrayMap<>();
            getContentItemsParams.put("id", mContentId);

            WsApi.getContentGroups(getContext(), getContentItemsParams, new com.ixlelio.gntutils.h.ApiCallbacks.Callback<Content>() {
                @Override
                public void onSuccess(final Content content) {
                    mContent = content;

                    createUI();
                }

                @Override
                public void onError(Throwable throwable) {
                    if (throwable != null) {
                        Logger.e(TAG, throwable.toString());
                    }
                    createUI();
                }
            }, "wscontentmap");
        } else {
            createUI();
        }
    }

    // The 20 dp default is used only when content is null. Otherwise the configured height is
    // converted from dp to pixels, and getMarkerIconWidth follows the same rule for width.
    private int getMarkerIconHeight(Content content) {
        int height = com.ixlelio.gntutils.Utils.convertToDPI(getContext(), 20);
        if (content != null)
            height = com.ixlelio.gntutils.Utils.convertToDPI(getContext(), content.getSettings().getMaps().getIcon().getHeight());

        return height;
    }

    private int getMarkerIconWidth(Content content) {
        int width = com.ixlelio.gntutils.Utils.convertToDPI(getContext(), 20);
        if (content != null)
            width = com.ixlelio.gntutils.Utils.convertToDPI(getContext(), content.getSettings().getMaps().getIcon().getWidth());

        return width;
    }

    // Uses the tracker's static LAT and LONG values. When they fall outside the restricted area,
    // it shows a toast and leaves the camera where it is.
    private void getMyLocation() {
        if (mMap != null) {
            if (!isMyLocationInRestrictedArea()) {
                ToastUtils.showToast(getContext(), com.ixlelio.gntutils.Utils.getPoliteText(getContext(), R.string.polite_outside_restricted_area, R.string.outside_restricted_area), Toast.LENGTH_LONG);
                return;
            }

            try {
                mMap.setMyLocationEnabled(true);
            } catch (SecurityException e) {
                e.printStackTrace();
            }

            LatLng latLng = new LatLng(com.ixlelio.gntutils.location.LocationTracker.LAT, com.ixlelio.gntutils.location.LocationTracker.LONG);

            // Uses the content's current zoom, or 15 when there is no content.
            com.google.android.gms.maps.CameraUpdate update = com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, (mContent != null ? mContent.getSettings().getMaps().getZoom().getCurrent() : 15));
            mMap.animateCamera(update);
        }
    }

    // May be called from the icon download path after the map is ready, so it checks mMap again. A
    // null bitmap keeps the default marker icon.
    private void initMarker(Content content, LatLng latLng, float zIndex, Bitmap bitmap) {
        try {
            if (mMap != null) {
                com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions();

                markerOptions.position(latLng);
                markerOptions.zIndex(zIndex);
                // Resets to the default marker icon. It is replaced below only when a bitmap was
                // downloaded.
                markerOptions.icon(null);
                markerOptions.title(content.getTitle());

                if (bitmap != null)
                    markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap));

                // This uses the same rule as adaptIconsOnZoom, but with the configured current
                // zoom, since markers are created before any camera move. With current 14 and min
                // zoom 14, the marker is hidden. Both comparisons must stay in step.
                if (mContent.getSettings().getMaps().getZoom().getCurrent() <= content.getSettings().getMaps().getMinZoom())
                    markerOptions.visible(false);
                else
                    markerOptions.visible(true);

                Marker marker = mMap.addMarker(markerOptions);

                // addMarker can return null. Only returned markers are tagged and tracked, and the
                // tag is what the click and zoom handlers read.
                if (marker != null) {
                    marker.setTag(content);

                    mMarkers.add(marker);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns true when the content lists no bounds, or when the tracked position lies inside
    // mRestrictedArea. It returns false in every other case, including when an exception is
    // thrown.
    private boolean isMyLocationInRestrictedArea() {
        try {
            if (mContent != null && mContent.getSettings().getMaps().getBounds().size() <= 0)
                return true;

            if (mRestrictedArea != null) {
                boolean latIsInBound = false, lngIsInBound = false;

                LatLngBounds bounds = mRestrictedArea;
                LatLng currentLocation = new LatLng(com.ixlelio.gntutils.location.LocationTracker.LAT, com.ixlelio.gntutils.location.LocationTracker.LONG);

                double lat = currentLocation.latitude;
                double sw_lat = bounds.southwest.latitude;
                double ne_lat = bounds.northeast.latitude;

                // Inclusive latitude test: with a south-west of 45 and a north-east of 46, a
                // latitude of 45 counts as inside.
                if ((sw_lat <= lat) && (lat <= ne_lat))
                    latIsInBound = true;

                double lng = currentLocation.longitude;
                double sw_lng = bounds.southwest.longitude;
                double ne_lng = bounds.northeast.longitude;

                // Longitude needs two cases. For bounds from 10 to 20, 15 is inside. For bounds
                // from 170 to -170, 175 passes the first test, -175 passes the second, and 0 fails
                // both.
                if (sw_lng <= ne_lng) {
                    if ((sw_lng <= lng) && (lng <= ne_lng)) {
                        lngIsInBound = true;
                    }
                } else {
                    // bounds crossing the antimeridian
                    if ((sw_lng <= lng) || (lng <= ne_lng)) {
                        lngIsInBound = true;
                    }
                }

                return (latIsInBound && lngIsInBound);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    // Stores the content id and the margin flag on the new instance through the public setters.
    public static WSContentMapFragment newInstance(String contentId, boolean hasTopMargin) {
        WSContentMapFragment fragment = new WSContentMapFragment();

        fragment.setHasTopMargin(hasTopMargin);
        fragment.setContentID(contentId);

        return fragment;
    }

    // Starts from the theme background color. WHITE switches it to black and LIGHT to the primary
    // color, while other schemes keep the background. An OutOfMemoryError while tinting only skips
    // the cancel icon.
    private void setCancelIconAccordingToColorScheme() {
        int color = ThemeUtils.getBackgroundColor(getContext());

        if (mSettings != null) {
            DefaultSettings.ColorScheme colorScheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
            DefaultSettings.AppColors colorPalette = mSettings.getSettings().getStyle().getColors();

            if (colorScheme.equals(DefaultSettings.ColorScheme.WHITE))
                color = 0xFF000000;
            else if (colorScheme.equals(DefaultSettings.ColorScheme.LIGHT))
                color = colorPalette.getPrimary_color();
        }

        Drawable drawable = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.icon_cancel_filled, null);

        if (drawable != null) {
            try {
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                mCancelIcon.setBackground(drawable);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    // Chooses a shape by the form type string. "circle" and any other value draw nothing.
    private void setForm(Content content) {
        if (content != null) {
            switch (content.getSettings().getMaps().getForm().getType()) {
                case "circle":
                    break;
                case "polygon":
                    setPolygon(content);
                    break;
                case "polyline":
                    setPolyLine(content);
                    break;
            }
        }
    }

    // Fills and shows the panel for a tapped item. A null content, such as an untracked marker,
    // leaves the panel unchanged.
    private void setInfoWindow(Content content) {
        if (content != null) {
            mCurrentContent = content;

            // The content icon is removed from the layout when absent, while the title and image
            // below only turn invisible and keep their space.
            if (!content.getSettings().getMaps().getIcon().getUrl().isEmpty()) {
                Picasso.get().load(content.getSettings().getMaps().getIcon().getUrl())
                        .into(mInfoWindowContentIcon, null);
                mInfoWindowContentIcon.setVisibility(View.VISIBLE);
            } else {
                mInfoWindowContentIcon.setVisibility(View.GONE);
            }

            if (content.getTitle().isEmpty()) {
                mInfoWindowTitle.setVisibility(View.INVISIBLE);
            } else {
                mInfoWindowTitle.setVisibility(View.VISIBLE);
                mInfoWindowTitle.setText(Html.fromHtml(content.getTitle()));
            }

            if (!content.getImage().isEmpty()) {
                Picasso.get().load(content.getImage())
                        .into(mInfoWindowImage, null);
                mInfoWindowImage.setVisibility(View.VISIBLE);
            } else {
                mInfoWindowImage.setVisibility(View.INVISIBLE);
            }

            if (mInfoWindowIcon != null) {
                // While details are available, the map's zoom controls are turned off and the
                // panel becomes clickable. The map click and cancel handlers turn the zoom
                // controls back on.
                if (content.getSettings().getMaps().isShowDetail()) {
                    mInfoWindowIcon.setVisibility(View.VISIBLE);

                    if (mMap != null)
                        mMap.getUiSettings().setZoomControlsEnabled(false);

                    mInfoWindow.setOnClickListener(mOnInfoWindowClickListener);

                    ((GNTLinearClickLayout) mView.findViewById(R.id.click_layout)).setSelector();
                } else {
                    mInfoWindowIcon.setVisibility(View.INVISIBLE);

                    if (mMap != null)
                        mMap.getUiSettings().setZoomControlsEnabled(true);

                    mInfoWindow.setOnClickListener(null);

                    ((GNTLinearClickLayout) mView.findViewById(R.id.click_layout)).removeSelector();
                }
            }

            // Markers are always tappable, so a marker whose content is not clickable hides the
            // panel instead of showing it.
            if (content.getSettings().getMaps().isClickable())
                mInfoWindow.setVisibility(View.VISIBLE);
            else
                mInfoWindow.setVisibility(View.GONE);

            ThemeUtils.setProminentIconColor(getContext(), mInfoWindowIcon, R.drawable.icon_right);

            setCancelIconAccordingToColorScheme();
        }
    }

    // Decodes the form data as an encoded polyline string into points. Color, width in dp,
    // clickability, visibility and z-index come from the item's map settings. The tag lets the
    // polyline click listener find its Content.
    private void setPolyLine(Content content) {
        if (content != null && !content.getSettings().getMaps().getForm().getData().isEmpty()) {
            com.google.android.gms.maps.model.PolylineOptions options = new com.google.android.gms.maps.model.PolylineOptions();
            for (LatLng latLng : com.google.maps.android.PolyUtil.decode(content.getSettings().getMaps().getForm().getData()))
                options.add(latLng);

            Content.Settings.Maps maps = content.getSettings().getMaps();
            if (maps != null) {
                options.color(maps.getForm().getColor());
                options.width(com.ixlelio.gntutils.Utils.convertToDPI(getContext(), maps.getForm().getWidth()));
            }

            options.clickable(content.getSettings().getMaps().isClickable());
            options.visible(content.getSettings().getMaps().isShown());
            options.zIndex(content.getSettings().getMaps().getZIndex());

            if (mMap != null) {
                com.google.android.gms.maps.model.Polyline polyline = mMap.addPolyline(options);

                polyline.setTag(content);
            }
        }
    }

    // Same steps as setPolyLine, adding the fill color, with the stroke color and width taken from
    // the form.
    private void setPolygon(Content content) {
        if (content != null && !content.getSettings().getMaps().getForm().getData().isEmpty()) {
            Content.Settings.Maps maps = content.getSettings().getMaps();

            PolygonOptions options = new PolygonOptions();

            options.clickable(maps.isClickable());
            options.zIndex(maps.getZIndex());
            options.visible(maps.isShown());
            options.strokeColor(maps.getForm().getColor());
            options.fillColor(maps.getForm().getFillColor());
            options.strokeWidth(com.ixlelio.gntutils.Utils.convertToDPI(getContext(), maps.getForm().getWidth()));

            for (LatLng latLng : com.google.maps.android.PolyUtil.decode(maps.getForm().getData()))
                options.add(latLng);

            if (mMap != null) {
                Polygon polygon = mMap.addPolygon(options);

                polygon.setTag(content);
            }
        }
    }

    // Reads the shared settings and builds every listener before onCreateView needs them.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = DefaultSettings.getInstance();

        mOnMapClickListener = new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // A tap on empty map hides the panel and restores the zoom controls.
                if (mInfoWindow != null && mInfoWindow.getVisibility() == View.VISIBLE) {
                    mInfoWindow.setVisibility(View.GONE);
                }

                if (mMap != null)
                    mMap.getUiSettings().setZoomControlsEnabled(true);
            }
        };
        mOnMyLocationClickListener = v -> checkLocationPermissionAndRetrieveMyLocation();
        mOnInfoWindowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentContent != null) {
                    // The click reaches Content.resolveContentType only when the item allows
                    // details.
                    if (mCurrentContent.getSettings().getMaps().isShowDetail()) {
                        Content.resolveContentType(mActivity, v, mCurrentContent);
                    }
                }
            }
        };
        mOnCameraMoveListener = () -> adaptIconsOnZoom();
        // Looks up the tapped marker among the tracked ones. If it is not found, content stays
        // null and setInfoWindow does nothing. Returning true consumes the event, so the map
        // neither centers on the marker nor opens its own info window.
        mOnMarkerClickListener = marker -> {
            if (marker != null) {
                marker.hideInfoWindow();

                Content content = null;

                for (Marker other : mMarkers) {
                    if (other.equals(marker)) {
                        content = (Content) marker.getTag();
                    }
                }

                setInfoWindow(content);
            }

            return true;
        };
        mOnPolygonClickListener = polygon -> {
            if (polygon != null) {
                setInfoWindow((Content) polygon.getTag());
            }
        };
        mOnPolylineClickListener = polyline -> {
            if (polyline != null) {
                setInfoWindow((Content) polyline.getTag());
            }
        };
    }

    // Looks up every view before getData, since injected content goes straight to createUI. The
    // whole body is guarded, so on an exception the method returns whatever mView holds.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            mView = inflater.inflate(R.layout.fragment_content_map, container, false);

            mMapView = mView.findViewById(R.id.map_view);

            mMyLocationButton = mView.findViewById(R.id.my_location_button);

            // The location button is shown only when the manifest declares the location
            // permission.
            if (com.ixlelio.gntutils.i.PermissionUtils.hasManifestPermission(getContext(), PermissionUtils.LOCATION_PERMISSION)) {
                if (mMyLocationButton.getVisibility() == View.GONE)
                    mMyLocationButton.setVisibility(View.VISIBLE);
            }

            mMyLocationButton.setOnClickListener(mOnMyLocationClickListener);

            mMyLocationIcon = mView.findViewById(R.id.my_location_icon);

            mInfoWindow = mView.findViewById(R.id.info_window);
            mInfoWindow.setOnClickListener(mOnInfoWindowClickListener);

            mInfoWindowContentIcon = mView.findViewById(R.id.info_window_content_icon);
            mInfoWindowTitle = mView.findViewById(R.id.info_window_title);
            mInfoWindowImage = mView.findViewById(R.id.info_window_image);
            mInfoWindowIcon = mView.findViewById(R.id.info_window_click);
            mCancelIcon = mView.findViewById(R.id.info_window_cancel_icon);

            // Injected content builds the UI at once, so the views above must be found first.
            getData();

            // The cancel control hides the panel and restores the zoom controls, matching a tap on
            // the map.
            View infoWindowCancel = mView.findViewById(R.id.info_window_cancel);
            infoWindowCancel.setOnClickListener((View v) -> {
                mInfoWindow.setVisibility(View.GONE);

                if (mMap != null)
                    mMap.getUiSettings().setZoomControlsEnabled(true);
            });

            try {
                // Forwards the saved state to the MapView, which needs its lifecycle calls to
                // render.
                if (mMapView != null)
                    mMapView.onCreate(savedInstanceState);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mSettings != null) {
                if (mHasTopMargin) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mView.getLayoutParams();

                    // The root moves down by the settings margin minus 10 pixels, so a margin of
                    // 120 gives 110.
                    layoutParams.topMargin = mSettings.getTopMargin(mActivity) - 10;

                    mView.setLayoutParams(layoutParams);
                }

                // Under the WHITE scheme the panel's click layout is made fully opaque.
                if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE))
                    mView.findViewById(R.id.click_layout).setAlpha(1.0f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mView;
    }

    @Override
    public void onDestroy() {
        // Forwards destruction to the MapView, which also follows the fragment's lifecycle.
        super.onDestroy();

        try {
            if (mMapView != null)
                mMapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        // Passes low-memory notices on to the MapView.
        super.onLowMemory();

        try {
            if (mMapView != null)
                mMapView.onLowMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Forwards pause to the MapView.
        super.onPause();

        try {
            if (mMapView != null) {
                mMapView.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Forwards resume to the MapView.
        super.onResume();

        try {
            if (mMapView != null)
                mMapView.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // Reconnects the tracker only when it exists and is disconnected, then starts the
            // MapView.
            if (mLocationClient != null && !mLocationClient.isConnected())
                mLocationClient.connectClient();

            if (mMapView != null)
                mMapView.onStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            // Disconnects the tracker whenever it exists, then stops the MapView.
            if (mLocationClient != null)
                mLocationClient.disconnectClient();

            if (mMapView != null)
                mMapView.onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // When called before onCreateView, getData skips the network request and builds the UI from
    // this content.
    public void setContent(Content content) {
        this.mContent = content;
    }

    // Used by getData only while no content has been injected.
    public void setContentID(String contentId) {
        this.mContentId = contentId;
    }

    // Read once in onCreateView, so it must be set before the view is created.
    public void setHasTopMargin(boolean hasTopMargin) {
        this.mHasTopMargin = hasTopMargin;
    }
}
