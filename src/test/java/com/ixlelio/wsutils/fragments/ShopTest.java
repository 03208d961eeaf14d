/*
 * Drives the shop screens end to end under Robolectric, against the StandInServer that setUp
 * starts and tearDown stops. Each test builds the launcher activity, taps views or calls
 * WSFragmentActivity's launch methods, and follows each started screen by the integer "type" extra
 * on its intent. The helpers share one pattern: poll with StandIn.idleUntil until a condition
 * holds, then read views or the server's JSON state. next() takes intents off the activity's
 * started queue, so each call must follow the action that starts its screen, and screens are
 * walked strictly in order.
 */
package com.ixlelio.wsutils.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.ixlelio.gntutils.LocalSettings;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.StandIn;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.base.WSWorldShaking;
import com.ixlelio.wsutils.k.SessionManager;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Order;
import com.ixlelio.wsutils.objects.Points;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import stubs.server.StandInServer;

/**
 * Points, vouchers, products and orders, from the app's launcher and the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * Started fresh for each test; its state() JSON is what the assertions read for points,
     * redeemed vouchers and orders.
     */
    private StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Also used by Order.readOrder to check the locally kept basket.
        context = RuntimeEnvironment.getApplication();
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        // Turns off the points mode that the toolbar test turns on through the shared
        // LocalSettings instance, so it does not carry into later tests.
        LocalSettings.getInstance().setIsPointsApp(false);
        server.stop();
    }
    /** The app from its launcher, once its main screen is built. */
    private static WSWorldShaking shell() {
        WSWorldShaking shell = Robolectric.buildActivity(WSWorldShaking.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // setup() returns before the main screen's views exist, so this polls until the bottom
        // navigation can be found.
        assertTrue(StandIn.idleUntil(() -> shell.findViewById(R.id.bottom_nav) != null));
        return shell;
    }

    /** Taps the drawer entry with this title. */
    private static WSWorldShaking drawer(WSWorldShaking shell, String title) {
        // Only the top-level items are searched, so an entry inside a submenu is not matched and
        // ends in the AssertionError below.
        Menu menu = ((NavigationView) shell.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                return shell;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    /** The screen of this type that the activity started, as WSFragmentActivity opens it. */
    private static WSFragmentActivity next(Activity activity, int type) {
        // A one-slot array lets the polling lambda hand out the intent it found. Each poll takes
        // the next started intent off the queue, so intents of any other type are dropped while
        // waiting.
        Intent[] intent = new Intent[1];
        assertTrue("no screen of type " + type, StandIn.idleUntil(() -> {
            intent[0] = shadowOf(activity).getNextStartedActivity();
            return intent[0] != null && intent[0].getIntExtra("type", -1) == type;
        }));
        // The screen is built from that exact intent, so it gets the extras the app put in, and
        // setup() runs it to resumed.
        return Robolectric.buildActivity(WSFragmentActivity.class, intent[0]).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(Activity activity, int rows) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertTrue(StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows));
        // Measuring and laying out at a fixed 1080 × 1920 binds the rows now, so row() and
        // rowText() have view holders to look up.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Only positions bound by list()'s layout have a holder; any other position gives null and
        // a NullPointerException here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void theToolbarShowsAndFlipsTheUsersPointsOpensThemAndAHandlerBooksPointsForAUser() {
        StandIn.login("demo");
        LocalSettings.getInstance().setIsPointsApp(true);
        WSWorldShaking shell = shell();
        // The demo user starts with 40 points on the server, and the toolbar shows them once they
        // are fetched.
        assertTrue(StandIn.idleUntil(() -> text(shell, R.id.total_points).equals("40 points")));
        assertEquals(View.VISIBLE, shell.findViewById(R.id.points_form_layout).getVisibility());

        // A push about booked points arrives as this broadcast: the new points flip in, then the total.
        LocalBroadcastManager.getInstance(shell).sendBroadcast(
                new Intent("ws_firebase_action_redeem").putExtra("action", 10).putExtra("points", 10).putExtra("total_points", 50));
        // Running the main looper delivers the broadcast, so "+10 points" shows at once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+10 points", text(shell, R.id.new_points));
        // The total changes only after a delay, so five seconds of looper time are run; the 50
        // comes from the broadcast's total_points, not from the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("50 points", text(shell, R.id.total_points));

        shell.findViewById(R.id.toolbar).performClick();
        WSFragmentActivity points = next(shell, 63);
        // The points screen still reads 40 from the server, because the broadcast changed only the
        // toolbar.
        assertTrue(StandIn.idleUntil(() -> text(points, R.id.points).equals("40 points")));

        // A handler's device opens the user's points code (it holds the user's access token).
        Points forUser = new Gson().fromJson("{\"type\":\"post_points\",\"content_id\":\"161\",\"target_subapp_id\":\"1\",\"target_access_token\":\""
                + SessionManager.getInstance().getAccessToken() + "\"}", Points.class);
        // Started from the points screen, so the handler screen is looked up in that activity's
        // queue rather than the shell's.
        WSFragmentActivity.launchPointsHandlerRedeemDetail(points, forUser);
        WSFragmentActivity handler = next(points, 62);
        handler.findViewById(R.id.redeem_button).performClick();
        assertTrue(StandIn.idleUntil(() -> text(handler, R.id.points).equals("50 points")));
        assertEquals("Redeemed", text(handler, R.id.status));
        // 40 + 10 = 50, stored under the user's key with the code's target_subapp_id 1.
        assertEquals(50, server.state().getAsJsonObject("points").get("user:1001|1").getAsInt());
    }

    @Test
    public void theDrawersVouchersListShowsTheDetailAndRedeemsAKeyWhileAWrongKeyShowsTheError() {
        StandIn.login("demo");
        // The drawer entry opens screen type 4, whose list holds two vouchers.
        WSFragmentActivity vouchers = next(drawer(shell(), "Vouchers"), 4);
        RecyclerView list = list(vouchers, 2);
        assertEquals("Free coffee", rowText(list, 0, R.id.title));
        assertEquals("30 points", rowText(list, 0, R.id.value));
        row(list, 0).performClick();

        WSFragmentActivity detail = next(vouchers, 53);
        assertTrue(StandIn.idleUntil(() -> text(detail, R.id.title).equals("Free coffee")));
        assertEquals("One coffee at the market cafe.", text(detail, R.id.description));
        detail.findViewById(R.id.redeem_button).performClick();

        WSFragmentActivity redeem = next(detail, 56);
        ((EditText) redeem.findViewById(R.id.key_input)).setText("WRONG-KEY");
        redeem.findViewById(R.id.redeem_button).performClick();
        // A rejected key only sets the status text, and the same screen takes a second try.
        assertTrue(StandIn.idleUntil(() -> text(redeem, R.id.status).equals("Key invalid or allready used.")));

        ((EditText) redeem.findViewById(R.id.key_input)).setText("VOUCHER-COFFEE");
        redeem.findViewById(R.id.redeem_button).performClick();
        assertTrue(StandIn.idleUntil(() -> text(redeem, R.id.status).equals("Redeemed")));
        assertTrue(server.state().getAsJsonArray("redeemed_vouchers").toString().contains("user:1001|v-coffee"));
        // The 30-point voucher is paid from the demo user's 40: 40 − 30 = 10, which also shows
        // that the wrong key cost nothing.
        assertEquals(10, server.state().getAsJsonObject("points").get("user:1001|1").getAsInt());
    }

    @Test
    public void aProductIsOrderedConfirmedSentAndShownInTheHistoryWithItsItems() {
        StandIn.login("demo");
        WSWorldShaking shell = shell();
        // Opens the product list for id "160" directly, without the drawer.
        WSFragmentActivity.launchProductSwipeList(shell, "Bakery shop", "160", null);
        WSFragmentActivity products = next(shell, 24);
        RecyclerView grid = list(products, 2);
        assertEquals("Rye bread", rowText(grid, 0, R.id.title));
        row(grid, 0).performClick();

        WSFragmentActivity product = next(products, 48);
        assertEquals("3.20", text(product, R.id.price));
        ((EditText) product.findViewById(R.id.amount)).setText("2");
        product.findViewById(R.id.order_button).performClick();

        WSFragmentActivity confirm = next(product, 49);
        assertEquals("Total: 6.40", text(confirm, R.id.total_price));
        confirm.findViewById(R.id.order_button).performClick();

        WSFragmentActivity basket = next(confirm, 50);
        RecyclerView lines = list(basket, 1);
        assertEquals("2 × Rye bread", rowText(lines, 0, R.id.title));
        basket.findViewById(R.id.order_button).performClick();
        // Sending the basket posts exactly one order, which holds the product's title.
        assertTrue(StandIn.idleUntil(() -> server.state().getAsJsonArray("orders").size() == 1));
        assertTrue(server.state().getAsJsonArray("orders").get(0).toString().contains("Rye bread"));

        // After sending, the basket screen moves on to the order history, type 51.
        WSFragmentActivity history = next(basket, 51);
        RecyclerView orders = list(history, 1);
        assertEquals("6.40", rowText(orders, 0, R.id.price));
        row(orders, 0).performClick();

        WSFragmentActivity entry = next(history, 52);
        assertEquals("2 × Rye bread", rowText(list(entry, 1), 0, R.id.title));
    }

    @Test
    public void aLineOfTheKeptOrderIsSwipedAway() throws Exception {
        // No login: the basket under test is kept on the device.
        WSWorldShaking shell = shell();
        Content croissant = new Gson().fromJson("{\"id\":\"162\",\"title\":\"Butter croissant\",\"price\":\"1.50\"}", Content.class);
        // Goes straight to the confirm screen for a product parsed from JSON, with amount "3", a
        // date and two empty strings.
        WSFragmentActivity.confirmOrder(shell, croissant, "3", "2099-01-01", "", "");
        WSFragmentActivity confirm = next(shell, 49);
        confirm.findViewById(R.id.order_button).performClick();

        WSFragmentActivity basket = next(confirm, 50);
        RecyclerView lines = list(basket, 1);
        // ItemTouchHelper attaches itself to the list as an item decoration and keeps its callback
        // in a private field; reading that field lets the test call onSwiped directly instead of
        // faking a drag.
        ItemTouchHelper.Callback callback = null;
        for (int i = 0; i < lines.getItemDecorationCount(); i++) {
            if (lines.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
                field.setAccessible(true);
                callback = (ItemTouchHelper.Callback) field.get(lines.getItemDecorationAt(i));
            }
        }
        callback.onSwiped(lines.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        // The swipe removes the line from the adapter, shows the empty view and clears the stored
        // basket.
        assertEquals(0, lines.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, basket.findViewById(R.id.empty_view).getVisibility());
        assertTrue(Order.readOrder(context).isEmpty());
    }

    @Test
    public void offlineTheProductsShowTheirKeptCopy() {
        WSWorldShaking shell = shell();
        WSFragmentActivity.launchProductSwipeList(shell, "Bakery shop", "160", null);
        // The first load from the server fills the product list's kept copy.
        list(next(shell, 24), 2);
        // Once the server is stopped, the second load can only be served from that copy.
        server.stop();
        WSFragmentActivity.launchProductSwipeList(shell, "Bakery shop", "160", null);
        WSFragmentActivity offline = next(shell, 24);
        assertEquals("Rye bread", rowText(list(offline, 2), 0, R.id.title));
        assertEquals(View.GONE, offline.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void vouchersCutOffShowTheEmptyList() {
        StandIn.login("demo");
        WSWorldShaking shell = shell();
        // CUT is set on the vouchers path before the screen opens, so its first request already
        // gets no list.
        server.trouble("api/vouchers", StandInServer.Trouble.CUT);
        WSFragmentActivity vouchers = next(drawer(shell, "Vouchers"), 4);
        View empty = vouchers.findViewById(R.id.empty_view);
        assertTrue(StandIn.idleUntil(() -> empty.getVisibility() == View.VISIBLE));
    }
}
