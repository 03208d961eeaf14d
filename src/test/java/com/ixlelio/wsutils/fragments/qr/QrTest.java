/*
 * Exercises the drawer's QR pages under Robolectric against a StandInServer: content and link
 * codes, invitation and consent keys, handler points and voucher codes, the subscription lists and
 * the invitation generator. No camera frames are decoded; read() takes the page fragment's private
 * mQRScanner listener and feeds a Barcode through the tracker that BarcodeTrackerFactory creates.
 * page() taps a drawer entry and builds the activity it starts, after draining earlier started
 * intents. Waits poll StandIn.idleUntil on views, dialogs or the server's JSON state, while
 * settle() covers checks that something did not happen.
 */
package com.ixlelio.wsutils.fragments.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixlelio.gntutils.camera.qrcode.qrcode.barcode.BarcodeTracker;
import com.ixlelio.gntutils.camera.qrcode.qrcode.barcode.BarcodeTrackerFactory;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.StandIn;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.base.WSWorldShaking;
import com.ixlelio.wsutils.fragments.WSSubscriptionFragment;
import com.ixlelio.wsutils.objects.Content;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubs.server.StandInServer;

/**
 * Scanning, subscribing and inviting, from the launcher's drawer. A code the camera sees reaches the
 * scanner through its own barcode processor factory.
 */
@RunWith(RobolectricTestRunner.class)
public class QrTest {

    private StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = StandIn.start();
        // Camera permission is granted up front so pages start their scanner; the permission test
        // denies it again itself.
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        server.stop();
        // a static that keeps this test's application and shells
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
    }

    private static WSWorldShaking shell() {
        WSWorldShaking shell = Robolectric.buildActivity(WSWorldShaking.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The drawer's entries are filled after the launcher loads, so this waits for a non-empty
        // menu, not just the view.
        assertTrue(StandIn.idleUntil(() -> shell.findViewById(R.id.nav_view) != null
                && ((NavigationView) shell.findViewById(R.id.nav_view)).getMenu().size() > 0));
        return shell;
    }

    /** Taps the drawer entry with that title and opens the page it starts. */
    private static ActivityController<WSFragmentActivity> page(WSWorldShaking shell, String title) {
        // Empties the queue of intents the shell has already started, so next() returns the one
        // started by this tap.
        while (shadowOf(shell).getNextStartedActivity() != null) {
        }
        NavigationView nav = shell.findViewById(R.id.nav_view);
        for (int i = 0; i < nav.getMenu().size(); i++) {
            MenuItem item = nav.getMenu().getItem(i);
            if (item.getTitle().toString().equals(title)) {
                nav.getMenu().performIdentifierAction(item.getItemId(), 0);
                // Returns the controller so tests can pause and resume the page to re-arm its
                // scanner.
                return Robolectric.buildActivity(WSFragmentActivity.class, next(shell)).setup();
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    private static Intent next(Activity activity) {
        Intent[] intent = new Intent[1];
        // Takes the first started intent of any type; callers check the type themselves.
        assertTrue(StandIn.idleUntil(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null));
        return intent[0];
    }

    /** The camera saw this code of the app's share link: the processor's tracker hands it to the page's scanner. */
    private void scan(WSFragmentActivity page, String code) throws Exception {
        // For example "/wsr/CONTENT-106" becomes the server url followed by
        // "share/1/wsr/CONTENT-106".
        read(page, server.url() + "share/1" + code);
    }

    /** The camera saw exactly this text. */
    private static void read(WSFragmentActivity page, String text) throws Exception {
        Field field = WSSubscriptionFragment.class.getDeclaredField("mQRScanner");
        field.setAccessible(true);
        // The fragment in frame_layout must be a WSSubscriptionFragment or a subclass; otherwise
        // field.get throws IllegalArgumentException.
        BarcodeTracker.BarcodeUpdateListener scanner = (BarcodeTracker.BarcodeUpdateListener) field.get(page.getSupportFragmentManager().findFragmentById(R.id.frame_layout));
        Barcode barcode = new Barcode();
        // Raw and display values carry the same text, whichever one the scanner reads.
        barcode.rawValue = barcode.displayValue = text;
        // Creates the tracker for this barcode and reports it as a new item with id 1.
        new BarcodeTrackerFactory(page, scanner).create(barcode).onNewItem(1, barcode);
    }

    private static RecyclerView list(Activity activity, int rows) {
        return list(activity.getWindow().getDecorView(), rows);
    }

    private static RecyclerView list(View page, int rows) {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Also waits for the loading wheel to be gone, so an expected count of 0 is not matched
        // before the first load ends.
        assertTrue(StandIn.idleUntil(() -> list.getAdapter().getItemCount() == rows
                && page.findViewById(R.id.loading_wheel).getVisibility() == View.GONE));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String rowTitle(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }

    /** The text of the dialog shown last, once one shows. */
    private static String dialogText() {
        TextView[] text = new TextView[1];
        // Requires a showing dialog with non-empty text, so a dialog still being filled is not
        // read.
        assertTrue(StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && (text[0] = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text)) != null && text[0].length() > 0));
        return text[0].getText().toString();
    }

    /** Half a second for what was sent to reach the stand-in and be answered. */
    private static void settle() {
        // Uses the wall clock while idleUntil keeps running the looper; its result is ignored,
        // since the condition is only time.
        long end = System.currentTimeMillis() + 500;
        StandIn.idleUntil(() -> System.currentTimeMillis() > end);
    }

    private boolean redeemed(String key) {
        // False when no invitation has this key, as well as when it is unused.
        for (JsonElement invitation : server.state().getAsJsonArray("invitations")) {
            if (invitation.getAsJsonObject().get("key").getAsString().equals(key)) {
                return invitation.getAsJsonObject().get("used").getAsBoolean();
            }
        }
        return false;
    }

    @Test
    public void aResolveCodeOpensItsContentAndThenALinkCode() throws Exception {
        ActivityController<WSFragmentActivity> scanner = page(shell(), "Scan a code");
        // A /wsr/ code for content opens screen type 59 with that content as JSON.
        scan(scanner.get(), "/wsr/CONTENT-106");
        Intent content = next(scanner.get());
        assertEquals(59, content.getIntExtra("type", -1));
        assertEquals("Market square", new com.google.gson.Gson().fromJson(content.getStringExtra("content"), Content.class).getTitle());

        // back from the content, the scanner scans again
        scanner.pause().resume();
        scan(scanner.get(), "/wsr/URL-FAIR");
        Intent link = next(scanner.get());
        assertEquals(58, link.getIntExtra("type", -1));
        assertEquals("https://example.org/fair", link.getStringExtra("url"));
    }

    @Test
    public void anInvitationKeySubscribesAndShowsInTheListAndAUsedKeyIsRefused() throws Exception {
        WSWorldShaking shell = shell();
        WSFragmentActivity subscriptions = page(shell, "My subscriptions").get();
        // Waits for the empty list first, so the count of 1 below can only come from the scanned
        // key.
        list(subscriptions, 0);
        scan(subscriptions, "/wsi/JOIN-CLUB");
        assertEquals("Sports club", rowTitle(list(subscriptions, 1), 0));

        WSFragmentActivity scanner = page(shell, "Scan a code").get();
        // On the scanner page the same key, now used, is refused with the subscription-key
        // message.
        scan(scanner, "/wsi/JOIN-CLUB");
        assertEquals(context.getString(R.string.invalid_qr_subscription_key), dialogText());
    }

    @Test
    public void aConsentCodeAsksFirstCancelStopsAndAcceptSubscribes() throws Exception {
        ActivityController<WSFragmentActivity> scanner = page(shell(), "Scan a code");
        scan(scanner.get(), "/wsl/JOIN-MEMBERS-2");
        // A /wsl/ code asks for consent before sending anything.
        assertEquals(context.getString(R.string.consent_dialog_text), dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // There is no change to wait for after Cancel, so a fixed pause lets any request arrive
        // before checking the key is still unused.
        settle();
        assertFalse(redeemed("JOIN-MEMBERS-2"));

        scanner.pause().resume();
        scan(scanner.get(), "/wsl/JOIN-MEMBERS-2");
        assertEquals(context.getString(R.string.consent_dialog_text), dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After Accept the key is used on the server and the hint names the channel subscribed to.
        assertTrue(StandIn.idleUntil(() -> redeemed("JOIN-MEMBERS-2")));
        TextView hint = scanner.get().findViewById(R.id.hint_view);
        assertTrue(StandIn.idleUntil(() -> hint.getVisibility() == View.VISIBLE && hint.getText().toString().equals("Subscribed to Members")));
    }

    @Test
    public void aFirstCameraGrantOnTheSubscriptionsListStartsItsScanner() {
        StandIn.login("demo");
        // Denied before the page opens, so the page asks for the camera instead of starting its
        // scanner.
        shadowOf((Application) context).denyPermissions(Manifest.permission.CAMERA);
        WSFragmentActivity subscriptions = page(shell(), "My subscriptions").get();
        list(subscriptions, 0);
        ShadowActivity.PermissionsRequest request = shadowOf(subscriptions).getLastRequestedPermission();
        View overlay = subscriptions.findViewById(R.id.qr_overlay);
        assertEquals(View.INVISIBLE, overlay.getVisibility());

        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        // Hands the page the grant the system dialog would return, with the request code it asked
        // with.
        subscriptions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(StandIn.idleUntil(() -> overlay.getVisibility() == View.VISIBLE));
    }

    @Test
    public void aHandlerScansAPointsCodeToBookThemAndAVoucherCodeToRedeemIt() throws Exception {
        StandIn.login("demo");
        WSWorldShaking shell = shell();
        WSFragmentActivity points = page(shell, "Scan points").get();
        // Text that is JSON but has no points type is refused as an invalid code.
        read(points, "{\"title\":\"Free coffee\"}");
        assertEquals(context.getString(R.string.invalid_qr_code_text), dialogText());
        // A post_points code for a virtual user key opens the booking screen, type 62, which books
        // 10 points under "vuk:guest-7|1".
        read(points, "{\"type\":\"post_points\",\"content_id\":\"161\",\"target_subapp_id\":\"1\",\"target_virtual_user_key\":\"guest-7\"}");
        Intent booking = next(points);
        assertEquals(62, booking.getIntExtra("type", -1));
        Robolectric.buildActivity(WSFragmentActivity.class, booking).setup().get().findViewById(R.id.redeem_button).performClick();
        assertTrue(StandIn.idleUntil(() -> server.state().getAsJsonObject("points").has("vuk:guest-7|1")));
        assertEquals(10, server.state().getAsJsonObject("points").get("vuk:guest-7|1").getAsInt());

        WSFragmentActivity vouchers = page(shell, "Scan a voucher").get();
        // A voucher code opens type 55, whose redeem books the voucher for the logged-in user.
        read(vouchers, "{\"public_id\":\"v-coffee\",\"title\":\"Free coffee\",\"points\":30}");
        Intent redeem = next(vouchers);
        assertEquals(55, redeem.getIntExtra("type", -1));
        Robolectric.buildActivity(WSFragmentActivity.class, redeem).setup().get().findViewById(R.id.redeem_button).performClick();
        assertTrue(StandIn.idleUntil(() -> server.state().getAsJsonArray("redeemed_vouchers").toString().contains("user:1001|v-coffee")));
    }

    @Test
    public void theListShowsTheUsersSubscriptionsAndDeletesOneOnTheServer() {
        StandIn.login("member");
        WSFragmentActivity subscriptions = page(shell(), "My subscriptions").get();
        RecyclerView list = list(subscriptions, 1);
        assertEquals("Farmers market", rowTitle(list, 0));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        list(subscriptions, 0);
        assertFalse(server.state().getAsJsonArray("subscriptions").toString().contains("\"object_id\":\"12\""));
    }

    @Test
    public void aGeneratedKeyShowsAsItsQrCodeAndInTheAppInvitations() throws Exception {
        WSWorldShaking shell = shell();
        WSFragmentActivity generator = page(shell, "Invite").get();
        TextView key = generator.findViewById(R.id.invitation_key);
        assertTrue(StandIn.idleUntil(() -> key.getText().length() > 0));
        // The QR image is read back pixel by pixel and decoded with ZXing, so the test checks the
        // drawn code, not just the key text.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) generator.findViewById(R.id.qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The code is the share link with the /wsi/ invitation path and the shown key.
        assertEquals(server.url() + "share/1/wsi/" + key.getText(), code);

        WSFragmentActivity invitations = page(shell, "App invitations").get();
        assertEquals("Stand-in Fair", rowTitle(list(invitations, 1), 0));
    }

    @Test
    public void theChannelInvitationsPageShowsTheUsersChannelSubscriptionsAndChannelInvitations() {
        StandIn.login("member");
        WSFragmentActivity page = page(shell(), "Channel invitations").get();
        ViewPager pager = page.findViewById(R.id.pager);
        assertTrue(StandIn.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2));
        assertEquals("Mine", pager.getAdapter().getPageTitle(0));
        assertEquals("All", pager.getAdapter().getPageTitle(1));
        // the pages start right below the tabs
        View tabs = page.findViewById(R.id.sliding_tabs);
        // Polls until the tabs have a height and the pager's top sits on their bottom edge.
        assertTrue(StandIn.idleUntil(() -> tabs.getHeight() > 0 && pager.getTop() == tabs.getBottom()));

        // Each page's view is read from the fragment the adapter returns for that position.
        View mine = ((Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0)).getView();
        assertEquals("Members", rowTitle(list(mine, 1), 0));
        View all = ((Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1)).getView();
        RecyclerView invitations = list(all, 1);
        assertEquals("JOIN-MEMBERS", ((TextView) invitations.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sub_title)).getText().toString());
    }

    @Test
    public void afterAnUnknownCodeOrAnUnansweredRequestTheScannerScansAgain() throws Exception {
        ActivityController<WSFragmentActivity> scanner = page(shell(), "Scan a code");
        View progress = scanner.get().findViewById(R.id.progress_bar);
        scan(scanner.get(), "/wsx/JOIN-CLUB");
        assertEquals(context.getString(R.string.invalid_qr_code_text), dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(View.INVISIBLE, progress.getVisibility());
        scan(scanner.get(), "/wsr/CONTENT-106");
        assertEquals(59, next(scanner.get()).getIntExtra("type", -1));

        // back from the content, with the server gone: the code gets no answer
        scanner.pause().resume();
        // With the server stopped, the next code's request gets no answer.
        server.stop();
        scan(scanner.get(), "/wsr/URL-FAIR");
        // The failed request also resets the progress bar, so the scanner accepts another code.
        assertTrue(StandIn.idleUntil(() -> progress.getVisibility() == View.INVISIBLE));
        scan(scanner.get(), "/wsx/JOIN-CLUB");
        assertEquals(context.getString(R.string.invalid_qr_code_text), dialogText());
    }

    @Test
    public void anUnknownCodeOrNoConnectionSendsNothing() throws Exception {
        ActivityController<WSFragmentActivity> scanner = page(shell(), "Scan a code");
        // Clears the request log, so the final check sees only what these two scans send.
        server.clearRequests();
        scan(scanner.get(), "/wsx/JOIN-CLUB");
        assertEquals(context.getString(R.string.invalid_qr_code_text), dialogText());

        // No active network: the scanner shows the connection toast instead of sending the
        // invitation key.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        scanner.pause().resume();
        scan(scanner.get(), "/wsi/JOIN-CLUB");
        assertEquals(context.getString(R.string.connection_lost), ShadowToast.getTextOfLatestToast());
        settle();
        // The request log is the failure message, so the unexpected request is visible if one was
        // sent.
        assertTrue(server.requests().toString(), server.requests().stream().noneMatch(r -> r.contains("invitation")));
    }
}
