/*
 * Runs the launcher screen (WSWorldShaking) and the pages it opens against a StandInServer that is
 * started fresh for each test. The helpers chain a user's path through the app: shell() builds the
 * launcher, drawer() or tap() presses an entry, next() waits for the Intent that press started,
 * and page() or shell(Intent) builds the following activity from that Intent. Every wait goes
 * through StandIn.idleUntil, which polls a condition while the looper runs and returns false if
 * the condition never holds. Checks then read views, toasts, dialogs, started intents, or the
 * server's state and request log. tearDown resets the return-to-apps-list flag, because
 * LocalSettings is a process-wide singleton that would otherwise carry one test's setting into the
 * next.
 */
package com.ixlelio.wsutils.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.ixlelio.gntutils.LocalSettings;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.StandIn;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.base.WSWorldShaking;
import com.ixlelio.wsutils.login.WSLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

/**
 * Apps, branding, sharing, report, support and AR, from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {

    /**
     * Created in setUp and stopped in tearDown, so each test sees the seeded data unchanged. Tests
     * read its state() and requests() to confirm what the app sent.
     */
    private StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        LocalSettings.getInstance().setReturnToAppsList(false);
        server.stop();
        // a static that keeps this test's application and shells
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
    }

    private static WSWorldShaking shell(Intent intent) {
        // setup() takes the activity through create, start and resume before the waits below
        // begin.
        WSWorldShaking shell = Robolectric.buildActivity(WSWorldShaking.class, intent).setup().get();
        // The drawer menu fills in asynchronously, so drawer() would find no entries if it were
        // called before this wait passes.
        assertTrue(StandIn.idleUntil(() -> shell.findViewById(R.id.nav_view) != null
                && ((NavigationView) shell.findViewById(R.id.nav_view)).getMenu().size() > 0));
        // Drains every Intent the launcher started while it was set up. Without this, the next
        // call to next() could return one of those startup intents instead of the one started by
        // the test's own tap.
        while (shadowOf(shell).getNextStartedActivity() != null) {
        }
        return shell;
    }

    private static WSWorldShaking shell() {
        // A bare ACTION_MAIN intent carries no app extras, so this builds the default launcher.
        // shell(Intent) is used instead when a sub-app's launch intent must be replayed.
        return shell(new Intent(Intent.ACTION_MAIN));
    }

    private static void drawer(WSWorldShaking shell, String title) {
        NavigationView nav = shell.findViewById(R.id.nav_view);
        // Compares titles exactly and acts on the first match. A missing title fails the test
        // through the AssertionError below rather than passing silently.
        for (int i = 0; i < nav.getMenu().size(); i++) {
            MenuItem item = nav.getMenu().getItem(i);
            if (item.getTitle().toString().equals(title)) {
                // Runs the item's action the way a tap in the drawer would, without the drawer
                // having to be opened first.
                nav.getMenu().performIdentifierAction(item.getItemId(), 0);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    /** Taps the drawer entry and opens the page it starts. */
    private static WSFragmentActivity page(WSWorldShaking shell, String title) {
        drawer(shell, title);
        // Builds the page from the Intent that the drawer entry started, so the test fails inside
        // next() if that entry starts nothing.
        return Robolectric.buildActivity(WSFragmentActivity.class, next(shell)).setup().get();
    }

    private static void tap(WSWorldShaking shell, String tab) {
        BottomNavigationView nav = shell.findViewById(R.id.bottom_nav);
        for (int i = 0; i < nav.getMenu().size(); i++) {
            if (nav.getMenu().getItem(i).getTitle().toString().equals(tab)) {
                ((android.view.ViewGroup) nav.getChildAt(0)).getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    /** Taps the bottom tab and returns the list of its page once it has rows. */
    private static RecyclerView tab(WSWorldShaking shell, String title, int rows) {
        tap(shell, title);
        RecyclerView[] list = new RecyclerView[1];
        // Looks up the fragment again on every poll, because switching tabs replaces the fragment
        // held in R.id.content. The wait passes only when the adapter holds exactly the expected
        // number of rows.
        assertTrue(StandIn.idleUntil(() -> {
            View page = shell.getSupportFragmentManager().findFragmentById(R.id.content).getView();
            list[0] = page == null ? null : page.findViewById(R.id.recycler_view);
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == rows;
        }));
        // Lays the list out at 1080 by 1920. Without a layout the RecyclerView has no bound
        // holders, and row() would get null from findViewHolderForAdapterPosition.
        list[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list[0].layout(0, 0, 1080, 1920);
        return list[0];
    }

    private static Intent next(Activity activity) {
        Intent[] intent = new Intent[1];
        // The assignment inside the lambda keeps the Intent that ended the wait. The one-element
        // array exists only so the lambda can write to it.
        assertTrue(StandIn.idleUntil(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null));
        return intent[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void settle() {
        // Idles for 500 ms of wall-clock time when there is no condition to wait for. The false
        // result idleUntil returns at the deadline is ignored on purpose.
        long end = System.currentTimeMillis() + 500;
        StandIn.idleUntil(() -> System.currentTimeMillis() > end);
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theAppsGridOpensASubAppAndReturnToTheAppsListClearsTheBranding() {
        WSWorldShaking shell = shell();
        // The seeded server lists two apps, and their titles below are read in adapter order.
        RecyclerView apps = tab(shell, "Apps", 2);
        assertEquals("Sports club", ((TextView) row(apps, 0).findViewById(R.id.title)).getText().toString());
        assertEquals("Farmers market", ((TextView) row(apps, 1).findViewById(R.id.title)).getText().toString());
        row(apps, 0).performClick();
        // Tapping a row relaunches the launcher with the chosen app's id, colour and title as
        // extras.
        Intent app = next(shell);
        assertEquals(WSWorldShaking.class.getName(), app.getComponent().getClassName());
        assertEquals("11", app.getStringExtra("app_id"));
        assertEquals("#2E7D32", app.getStringExtra("app_color"));
        assertEquals("Sports club", app.getStringExtra("app_title"));

        // the app kept as the branded one, with the way back offered
        com.ixlelio.wsutils.e.BrandingStore.saveBrandingAppId(context, "11");
        LocalSettings.getInstance().setReturnToAppsList(true);
        // Replays the sub-app's launch intent with branding id 11 saved and the way back turned
        // on. This makes the drawer offer the entry that leads back to the apps list.
        WSWorldShaking branded = shell(app);
        drawer(branded, context.getString(R.string.app_list_title));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Going back relaunches with the app's own id from resources, clears the saved branding id
        // and finishes the branded screen.
        assertEquals(context.getString(R.string.app_id), next(branded).getStringExtra("app_id"));
        assertNull(com.ixlelio.wsutils.e.BrandingStore.getBrandingAppId(context));
        assertTrue(branded.isFinishing());
    }

    @Test
    public void aLoggedInUserNamesANewAppWhichIsCreatedAndOpens() {
        WSFragmentActivity add = page(shell(), "Create an app");
        assertTrue(StandIn.idleUntil(() -> text(add, R.id.content_title).equals("Create your own app")));
        // Without a session, the create button starts the login screen instead of creating an app.
        add.findViewById(R.id.new_app_button).performClick();
        assertEquals(WSLoginActivity.class.getName(), next(add).getComponent().getClassName());

        StandIn.login("demo");
        add.findViewById(R.id.new_app_button).performClick();
        // With an empty name, a toast is shown instead of a request. The next() below then returns
        // the intent started by the second, named attempt.
        assertEquals(context.getString(R.string.message_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.content_subtitle)).setText("Chess club");
        add.findViewById(R.id.new_app_button).performClick();
        Intent app = next(add);
        assertEquals("Chess club", app.getStringExtra("app_title"));
        // The app created on the server is keyed by the app_id the new intent carries, which ties
        // the opened app to the stored record.
        JsonElement created = server.state().getAsJsonObject("apps").get(app.getStringExtra("app_id"));
        assertEquals("Chess club", created.getAsJsonObject().get("display_name").getAsString());
        assertTrue(add.isFinishing());
    }

    @Test
    public void theSharePopupHandsTheShareLinkToFacebookTwitterWhatsAppAndMail() {
        shadowOf((Application) context).grantPermissions(Manifest.permission.INTERNET);
        // Registers these two packages so the share popup can target them. The loop below expects
        // each of them to appear as the package of its sent intent.
        for (String name : new String[]{"com.twitter.android", "com.whatsapp"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
        WSWorldShaking shell = shell();
        drawer(shell, context.getString(R.string.share_app_title));
        // The popup opens after the drawer tap with no condition the test can poll for, so
        // settle() waits a fixed time first.
        settle();
        View popup = shadowOf((Application) context).getLatestPopupWindow().getContentView();
        String link = server.url() + "share/1";

        popup.findViewById(R.id.share_facebook).performClick();
        Intent facebook = next(shell);
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        // The share through the Facebook button goes out as a protocol bundle, and the link is
        // read from that bundle's "params" sub-bundle.
        assertEquals(link, facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("link"));

        for (String name : new String[]{"com.twitter.android", "com.whatsapp", null}) {
            // Maps each package to its button: null stands for the mail button, and its
            // ACTION_SEND must carry no package. For example, the third pass clicks share_email
            // and expects getPackage() to be null.
            popup.findViewById(name == null ? R.id.share_email : name.equals("com.whatsapp") ? R.id.share_whatsapp : R.id.share_twitter).performClick();
            // Each started intent wraps the actual ACTION_SEND in its EXTRA_INTENT extra.
            Intent shared = next(shell).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, shared.getAction());
            assertEquals(name, shared.getPackage());
            assertEquals(link, shared.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void theReportPageLoadsItsTextAndItsButtonOpensTheProducerOfItsBoardWhereAReportLands() {
        WSFragmentActivity report = page(shell(), "Report a problem");
        assertTrue(StandIn.idleUntil(() -> text(report, R.id.content).trim().equals("Tell us what went wrong and we will look into it.")));
        report.findViewById(R.id.button_question).performClick();
        assertEquals(WSLoginActivity.class.getName(), next(report).getComponent().getClassName());

        StandIn.login("demo");
        report.findViewById(R.id.button_question).performClick();
        Intent producer = next(report);
        // The producer page is expected to open with type 4 and a menu entry whose pagetype is
        // wsproducer.
        assertEquals(4, producer.getIntExtra("type", -1));
        assertTrue(producer.getStringExtra("menu_entry").contains("\"pagetype\":\"wsproducer\""));
        WSFragmentActivity board = Robolectric.buildActivity(WSFragmentActivity.class, producer).setup().get();
        ((EditText) board.findViewById(R.id.producer_text)).setText("The map does not load.");
        board.findViewById(R.id.button_send_text).performClick();
        // Waits until the text typed into the producer shows up among the server's posts under
        // container 51.
        assertTrue(StandIn.idleUntil(() -> server.state().getAsJsonArray("posts").toString()
                .contains("\"container_id\":\"51\",\"type\":\"TXT\",\"description\":\"The map does not load.\"")));
    }

    @Test
    public void theSupportEntryOpensTheComposer() {
        WSFragmentActivity support = page(shell(), "Support");
        assertEquals(View.VISIBLE, support.findViewById(R.id.message).getVisibility());
    }

    @Test
    public void aPremiumAppOpensOnlyWhenBought() throws Exception {
        WSWorldShaking shell = shell();
        row(tab(shell, "Apps", 2), 1).performClick();
        WSWorldShaking market = shell(next(shell));
        tap(market, "Premium");
        // The open button is enabled only once the premium page has loaded, so clicking it earlier
        // would test nothing.
        assertTrue(StandIn.idleUntil(() -> market.findViewById(R.id.button_open) != null && market.findViewById(R.id.button_open).isEnabled()));
        market.findViewById(R.id.button_open).performClick();
        assertEquals(context.getString(R.string.purchase_title), ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        settle();
        // Without a purchase, the button shows the purchase dialog and starts no activity.
        assertNull(shadowOf(market).getNextStartedActivity());

        // bought (test only): the store reports the product with this user's key
        String user = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("virtual_user_key", "");
        // Adds to the screen's inventory a purchase whose developerPayload is the user key read
        // from the app's shared preferences. With that purchase present, the same button opens app
        // 11.
        market.getInventory().addPurchase(new com.ixlelio.wsutils.b.g("inapp", "{\"productId\":\"premium_club\",\"developerPayload\":\"" + user + "\"}", ""));
        market.findViewById(R.id.button_open).performClick();
        assertEquals("11", next(market).getStringExtra("app_id"));
    }

    @Test
    public void theArPageLoadsItsContentAndReportsTheMissingArModule() {
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        page(shell(), "AR view");
        // The AR page reports that its module is not set up through a toast. The camera and
        // location permissions granted above let it get that far.
        assertTrue(StandIn.idleUntil(() -> "Wikitude is not correctly set up in project".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** The Apps tab's page once it has stopped loading. */
    private static View appsLoaded(WSWorldShaking shell) {
        tap(shell, "Apps");
        View[] page = new View[1];
        assertTrue(StandIn.idleUntil(() -> {
            Fragment apps = shell.getSupportFragmentManager().findFragmentById(R.id.content);
            // Accepts only the apps fragment. Until the tab switch completes, the content
            // container may still hold the previous tab's fragment, whose loading wheel would
            // mislead the check.
            page[0] = apps instanceof WSAppsSlidesFragment ? apps.getView() : null;
            return page[0] != null && page[0].findViewById(R.id.loading_wheel).getVisibility() == View.GONE;
        }));
        return page[0];
    }

    @Test
    public void appsCutOffOrTooLateShowTheEmptyView() {
        // Each fault is set before a fresh launcher loads, so the empty view is checked once for a
        // cut-off answer and once for a late one.
        server.trouble("legacy/apps", StandInServer.Trouble.CUT);
        assertEquals(View.VISIBLE, appsLoaded(shell()).findViewById(R.id.empty_view).getVisibility());
        server.trouble("legacy/apps", StandInServer.Trouble.LATE);
        assertEquals(View.VISIBLE, appsLoaded(shell()).findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void theArPageReCreatedByARotationStillLoadsItsOwnContent() {
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        WSWorldShaking shell = shell();
        drawer(shell, "AR view");
        ActivityController<WSFragmentActivity> ar = Robolectric.buildActivity(WSFragmentActivity.class, next(shell)).setup();
        // Waits for the first load of content 110, then clears the request log so only requests
        // made after recreate() are counted.
        assertTrue(StandIn.idleUntil(() -> server.requests().toString().contains("/content/110?")));
        server.clearRequests();
        ar.recreate();
        settle();
        assertTrue(server.requests().toString().contains("/content/110?"));
        // Requires every content GET after the rotation to name content 110, so a recreated page
        // that loads some other content fails the test. The request list is used as the failure
        // message.
        assertTrue(server.requests().toString(), server.requests().stream().filter(r -> r.startsWith("GET /api/content")).allMatch(r -> r.contains("/content/110?")));
    }
}
