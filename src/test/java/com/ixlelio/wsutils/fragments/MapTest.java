/*
 * Tests the map screen, location tracking, address lookup and the location screen without play
 * services. A dynamic proxy stands in for the map's remote delegates and records every call in
 * calls, and PlayServices replaces the screen's GoogleApiClient. openMap opens the map from the
 * drawer, waits for the content request, and hands the screen's pending map callback a GoogleMap
 * backed by the proxy, so whatever the screen draws is recorded. Tests read the recorded calls
 * with called and argsOf, and tap feeds created shapes back through the listeners the screen
 * registered. runAddressService runs the address service the app started, with a shadow Geocoder
 * supplying the lookup result.
 */
package com.ixlelio.wsutils.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.*;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.dynamic.*;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.*;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.*;
import com.ixlelio.gntutils.Constants;
import com.ixlelio.gntutils.location.GNTFetchAddressIntentService;
import com.ixlelio.gntutils.location.LocationTracker;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.StandIn;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.base.WSWorldShaking;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import stubs.server.StandInServer;

/**
 * The content map, the device location, address lookup and the location screen. Play services do
 * not run here: the map and the location client are reached by the calls they would make.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    private StandInServer server;
    private Context context;
    /** What the map's remote side was asked: method name, arguments, answer. */
    private final List<Object[]> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = StandIn.start();
        PostsTest.picasso(context);
    }

    @After
    public void tearDown() {
        // LAT and LONG are static, so a location set by one test would otherwise reach the next.
        LocationTracker.LAT = 0;
        LocationTracker.LONG = 0;
        server.stop();
    }

    /** The map's remote side: records each call and answers plainly; a marker keeps its tag. */
    @SuppressWarnings("unchecked")
    private <T> T remote(Class<T> type) {
        // Each proxy has one tag slot, starting as a wrapped null. A void call with a single
        // IObjectWrapper argument stores it, and any call returning IObjectWrapper hands it back,
        // so a marker returns the tag it was given.
        Object[] tag = {ObjectWrapper.wrap(null)};
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            Class<?> r = m.getReturnType();
            Object answer = null;
            if (r == void.class && args != null && args.length == 1 && args[0] instanceof IObjectWrapper) {
                tag[0] = args[0];
            } else if (r == IObjectWrapper.class) {
                answer = tag[0];
            } else if (r == boolean.class) {
                // Only equals fits here: it answers true only for the proxy itself, and any other
                // boolean call gets false.
                answer = args != null && args.length == 1 && args[0] == proxy;
            } else if (r == int.class) {
                // hashCode returns the identity hash so it agrees with the identity-based equals;
                // every other int call answers 0.
                answer = m.getName().equals("hashCode") ? System.identityHashCode(proxy) : 0;
            } else if (r == float.class) {
                answer = 0f;
            } else if (r.isInterface()) {
                // Any call returning an interface gets a new recording proxy of that type.
                // addMarker, for example, yields a marker delegate whose own calls are recorded as
                // well. Other object returns are null.
                answer = remote(r);
            }
            // The answer is recorded along with the call, which lets tap pass the created shape
            // back to a listener.
            calls.add(new Object[]{m.getName(), args, answer});
            return answer;
        });
    }

    private List<Object[]> called(String name) {
        return calls.stream().filter(c -> c[0].equals(name)).collect(Collectors.toList());
    }

    /** The callback the screen handed to its map view, which the map calls once it is ready. */
    private static OnMapReadyCallback pendingMapCallback(MapView view) throws Exception {
        // Takes the first DeferredLifecycleHelper field of the MapView, then that helper's first
        // List field, and uses the list's last element as the most recently registered callback.
        List<?> callbacks = fieldOf(fieldOf(view, DeferredLifecycleHelper.class), List.class);
        return (OnMapReadyCallback) callbacks.get(callbacks.size() - 1);
    }

    private static <T> T fieldOf(Object owner, Class<T> type) throws Exception {
        // Returns the first field declared on the owner's own class that is assignable to type.
        // Inherited fields are not searched, and no match raises an AssertionError.
        for (Field field : owner.getClass().getDeclaredFields()) {
            if (type.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                return type.cast(field.get(owner));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + owner.getClass());
    }

    private static void invokeWith(Object listener, Object argument) throws Exception {
        // Calls the first public one-parameter method that accepts the argument, such as
        // onMarkerClick for a marker.
        for (Method method : listener.getClass().getMethods()) {
            if (method.getParameterCount() == 1 && method.getParameterTypes()[0].isInstance(argument)) {
                method.setAccessible(true);
                method.invoke(listener, argument);
                return;
            }
        }
        throw new AssertionError("no method takes " + argument);
    }

    /** Opens the map screen from the drawer; when ready, the map then reports itself ready. */
    private WSFragmentActivity openMap(boolean ready) throws Exception {
        WSFragmentActivity screen = PostsTest.fromDrawer("Map");
        // Waits for the request for content group 110 so the items exist before the map is handed
        // over, then runs the work that is still queued on the main looper.
        assertTrue(StandIn.idleUntil(() -> server.requests().stream().anyMatch(r -> r.contains("contents/group") && r.contains("id=110"))));
        shadowOf(Looper.getMainLooper()).idle();
        if (ready) {
            // As the maps library does when it starts.
            CameraUpdateFactory.zza(remote(ICameraUpdateFactoryDelegate.class));
            // Gives the screen a GoogleMap whose delegate is the recording proxy.
            pendingMapCallback(screen.findViewById(R.id.map_view)).onMapReady(new GoogleMap(remote(IGoogleMapDelegate.class)));
        }
        return screen;
    }

    private Object[] argsOf(String call) {
        // The arguments of the first recorded call with that name. If the call was never made,
        // get(0) throws.
        return (Object[]) called(call).get(0)[1];
    }

    /** A tap on the first shape a call added, as the map reports it to the listener given it. */
    private void tap(String listenerCall, String addCall) throws Exception {
        // The listener is the first argument the screen passed to the setter, and the shape is the
        // proxy returned by the first add call.
        invokeWith(argsOf(listenerCall)[0], called(addCall).get(0)[2]);
    }

    @Test
    public void theContentMapPlacesItsItemsAndAnInfoWindowTapOpensTheItem() throws Exception {
        WSFragmentActivity screen = openMap(true);
        List<String> markers = called("addMarker").stream().map(c -> ((MarkerOptions) ((Object[]) c[1])[0]).getTitle()).collect(Collectors.toList());
        assertEquals(List.of("Main stage", "Food court", "Fair grounds", "Parade route"), markers);
        assertEquals(1, called("addPolygon").size());
        assertEquals(1, called("addPolyline").size());
        // The camera target is restricted to the south-west corner 48.207/16.37 and the north-east
        // corner 48.2095/16.376.
        assertEquals(new LatLngBounds(new LatLng(48.207, 16.37), new LatLng(48.2095, 16.376)), argsOf("setLatLngBoundsForCameraTarget")[0]);

        tap("setOnMarkerClickListener", "addMarker");
        assertEquals("Main stage", ((TextView) screen.findViewById(R.id.info_window_title)).getText().toString());
        screen.findViewById(R.id.info_window).performClick();
        // The info window click starts a screen of type 59, and its content extra holds the JSON
        // of item 111.
        assertTrue(PostsTest.next(screen, 59).getIntent().getStringExtra("content").contains("\"id\":\"111\""));
    }

    @Test
    public void aShapeOpensItsInfoWindowAndMyLocationMovesTheCameraOnlyInsideTheArea() throws Exception {
        WSFragmentActivity screen = openMap(true);
        TextView title = screen.findViewById(R.id.info_window_title);
        tap("setOnPolygonClickListener", "addPolygon");
        assertEquals("Fair grounds", title.getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ReflectionHelpers.setField(screen, "mGoogleApiClient", new PlayServices(screen.getGoogleApiClient()));
        // The first tap starts the tracker; later ones move the camera to the device.
        screen.findViewById(R.id.my_location_button).performClick();
        // 48.21 lies north of the 48.2095 bound, so the app shows the outside-area toast and
        // records no camera animation.
        LocationTracker.LAT = 48.21;
        LocationTracker.LONG = 16.37;
        screen.findViewById(R.id.my_location_button).performClick();
        assertEquals(com.ixlelio.gntutils.Utils.getPoliteText(context, R.string.polite_outside_restricted_area, R.string.outside_restricted_area),
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, called("animateCamera").size());
        // 48.208/16.373 lies inside both bounds, so exactly one animateCamera call follows.
        LocationTracker.LAT = 48.208;
        LocationTracker.LONG = 16.373;
        screen.findViewById(R.id.my_location_button).performClick();
        assertEquals(1, called("animateCamera").size());
    }

    /** Play services' location client, as far as the tracker uses it. */
    private static class PlayServices extends GoogleApiClient {
        /**
         * The screen's own client; it is used only to answer getClient.
         */
        final GoogleApiClient app;
        /**
         * The connection callbacks the tracker registers. The tests call them by hand to report a
         * connection.
         */
        final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        /**
         * Every API call the tracker executes, such as its location request, kept so the test can
         * reach that call's listener.
         */
        final List<Object> calls = new ArrayList<>();
        boolean connected;

        PlayServices(GoogleApiClient app) {
            this.app = app;
        }

        public <C extends Api.Client> C getClient(Api.AnyClientKey<C> key) { return app.getClient(key); }
        public Looper getLooper() { return Looper.getMainLooper(); }
        /**
         * execute only records the call and returns it, so nothing is sent to play services.
         */
        public <A extends Api.AnyClient, T extends BaseImplementation.ApiMethodImpl<? extends Result, A>> T execute(T call) { calls.add(call); return call; }
        /**
         * Only the flag changes; no callback is notified, so tests call onConnected themselves.
         */
        public void connect() { connected = true; }
        public boolean isConnected() { return connected; }
        public boolean isConnecting() { return false; }
        public void registerConnectionCallbacks(ConnectionCallbacks c) { callbacks.add(c); }
        public boolean hasConnectedApi(Api<?> api) { return connected; }
        public ConnectionResult getConnectionResult(Api<?> api) { return null; }
        public ConnectionResult blockingConnect() { return null; }
        public ConnectionResult blockingConnect(long t, TimeUnit u) { return null; }
        public void disconnect() { connected = false; }
        public void reconnect() { }
        public PendingResult<Status> clearDefaultAccountAndReconnect() { return null; }
        public void stopAutoManage(androidx.fragment.app.FragmentActivity a) { }
        public boolean isConnectionCallbacksRegistered(ConnectionCallbacks c) { return false; }
        public void unregisterConnectionCallbacks(ConnectionCallbacks c) { callbacks.remove(c); }
        public void registerConnectionFailedListener(OnConnectionFailedListener l) { }
        public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener l) { return false; }
        public void unregisterConnectionFailedListener(OnConnectionFailedListener l) { }
        public void dump(String p, FileDescriptor f, PrintWriter w, String[] a) { }
    }

    @Test
    public void theTrackerAsksForThePermissionThenStoresTheDeviceLocationThatTheApiSends() throws Exception {
        WSFragmentActivity screen = openMap(false);
        PlayServices client = new PlayServices(screen.getGoogleApiClient());
        ReflectionHelpers.setField(screen, "mGoogleApiClient", client);

        screen.findViewById(R.id.my_location_button).performClick();
        assertTrue(List.of(shadowOf(screen).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Without the permission, the tracker registers no connection callback.
        assertEquals(0, client.callbacks.size());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        screen.findViewById(R.id.my_location_button).performClick();
        assertTrue(client.connected);
        // Play services report the connection and then a location update.
        client.callbacks.get(0).onConnected(null);
        // The first executed call carries the tracker's LocationListener, and calling it stands in
        // for a location update from play services.
        fieldOf(client.calls.get(0), LocationListener.class).onLocationChanged(location(48.21, 16.37));
        assertEquals(48.21, LocationTracker.LAT, 0);

        server.clearRequests();
        // A new screen built from the same intent must send the stored coordinates. The trailing &
        // keeps a longer value such as 48.215 from matching.
        Robolectric.buildActivity(WSFragmentActivity.class, screen.getIntent()).setup();
        assertTrue(StandIn.idleUntil(() -> server.requests().stream().anyMatch(r -> r.contains("contents/group") && r.contains("lat=48.21&") && r.contains("lng=16.37&"))));
    }

    private static Location location(double lat, double lng) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    private static Address square() {
        Address address = new Address(Locale.GERMANY);
        address.setThoroughfare("Hauptplatz");
        address.setSubThoroughfare("1");
        address.setPostalCode("1010");
        address.setAdminArea("Wien");
        address.setCountryName("Austria");
        address.setAddressLine(0, "Hauptplatz 1, 1010 Wien");
        return address;
    }

    /** Runs the address service on the intent that was started, as Android runs it. */
    private static void runAddressService(List<Address> found) throws Exception {
        Intent started;
        do {
            // Skips other started services until the address service. If it was never started,
            // getNextStartedService returns null and the loop throws.
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(GNTFetchAddressIntentService.class.getName()));
        org.robolectric.android.controller.IntentServiceController<GNTFetchAddressIntentService> service =
                Robolectric.buildIntentService(GNTFetchAddressIntentService.class, started).create();
        // The service's own Geocoder is shadowed so its lookup returns the given list.
        shadowOf(fieldOf(service.get(), Geocoder.class)).setFromLocation(found);
        service.handleIntent();
        // Runs whatever the service left queued on the main looper before the caller checks its
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theAddressServiceFillsTheAddressFieldsAndAnEmptyLookupGivesTheErrorResult() throws Exception {
        Object[] result = new Object[2];
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                // Keeps the result code and the text stored under the service's result key for the
                // assertions.
                result[0] = code;
                result[1] = data.getString("GNT_RESULT_DATA_KEY");
            }
        };
        GNTFetchAddressIntentService.start(context, location(48.2082, 16.3738), receiver);
        runAddressService(Collections.singletonList(square()));
        assertEquals(List.of(GNTFetchAddressIntentService.SUCCESS_RESULT, "Hauptplatz 1, 1010 Wien"), List.of(result));
        // A successful lookup also fills static fields in Constants with the address parts,
        // checked here in order: thoroughfare, sub-thoroughfare, postal code, admin area and
        // country.
        assertEquals(List.of("Hauptplatz", "1", "1010", "Wien", "Austria"),
                List.of(Constants.KEY_THOROUGHFARE, Constants.KEY_SUB_THOROUGHFARE, Constants.KEY_POSTAL_CODE, Constants.KEY_ADMIN_AREA, Constants.KEY_COUNTRY_NAME));

        GNTFetchAddressIntentService.start(context, location(48.2082, 16.3738), receiver);
        runAddressService(Collections.emptyList());
        // An empty geocoder result gives FAILURE_RESULT along with a fixed message.
        assertEquals(List.of(GNTFetchAddressIntentService.FAILURE_RESULT, "No address found"), List.of(result));
    }

    @Test
    public void aLocationItemOpensItsScreenWithItsNameAndAddress() throws Exception {
        WSWorldShaking shell = Robolectric.buildActivity(WSWorldShaking.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        WSFragmentActivity.launchLocationContent(shell, "106");
        WSFragmentActivity screen = PostsTest.next(shell, 15);
        android.view.View page = screen.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView();
        TextView title = page.findViewById(R.id.title);
        assertTrue(StandIn.idleUntil(() -> title.getText().toString().equals("Market square")));
        // The screen itself starts the address service. Running that service fills the address
        // field with the street, the postal code with the city, and the country, one per line.
        runAddressService(Collections.singletonList(square()));
        assertEquals("Hauptplatz 1\n1010 Wien\nAustria", ((TextView) page.findViewById(R.id.address)).getText().toString());
    }
}
