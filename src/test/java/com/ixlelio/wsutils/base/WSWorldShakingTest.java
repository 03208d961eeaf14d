/*
 * Runs the launcher activity WSWorldShaking under Robolectric against a StandInServer started from
 * the seed for each test, checking what the screens show and which requests reach the server.
 * Helpers read menu titles, pick drawer entries by title, wait for started activities and fill in
 * the login screen. Most waits go through StandIn.idleUntil, which runs the main looper until a
 * condition holds or 30 s pass. Tests that change the seed or stop the server do so before
 * starting the activity, since the app's settings are requested when it launches. tearDown stops
 * the server and drops the LocalBroadcastManager singleton.
 */
package com.ixlelio.wsutils.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.StandIn;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WSProfileActivity;
import com.ixlelio.wsutils.fragments.WSContentListFragment;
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
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;

/**
 * The app from its launcher: splash, settings, main screen, login, drawer, follow and badge.
 */
@RunWith(RobolectricTestRunner.class)
public class WSWorldShakingTest {

    private StandInServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // A static flag of the login screen, reset so that no test starts with the value a
        // previous one left.
        WSLoginActivity.isLoginOpen = false;
    }

    @After
    public void tearDown() {
        server.stop();
        forgetBroadcastManager();
    }

    /** The broadcast manager is a singleton: kept, it would hand an old test's context to the next one's receivers. */
    private static void forgetBroadcastManager() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Starts the launcher with the intent and waits for the main screen (tabs and drawer). */
    private static WSWorldShaking start(Intent intent) {
        // setup() runs create through visible; a non-empty drawer menu is taken as the sign of the
        // main screen, and the assert fails after idleUntil's 30 s.
        WSWorldShaking shell = Robolectric.buildActivity(WSWorldShaking.class, intent).setup().get();
        assertTrue(StandIn.idleUntil(() -> titles(shell, R.id.nav_view).size() > 0));
        return shell;
    }

    private static List<String> titles(Activity activity, int id) {
        List<String> titles = new ArrayList<>();
        View view = activity.findViewById(id);
        // Either kind of navigation view gives its menu; any other view, or a missing one, yields
        // an empty list.
        Menu menu = view instanceof NavigationView ? ((NavigationView) view).getMenu()
                : view instanceof BottomNavigationView ? ((BottomNavigationView) view).getMenu() : null;
        for (int i = 0; menu != null && i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    private static void drawer(WSWorldShaking shell, String title) {
        Menu menu = ((NavigationView) shell.findViewById(R.id.nav_view)).getMenu();
        // The title's position is passed as the item id, so this reaches the right entry only
        // while each drawer item's id equals its position.
        menu.performIdentifierAction(titles(shell, R.id.nav_view).indexOf(title), 0);
    }

    private static Intent next(Activity activity) {
        Intent[] intent = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started activity is seen
        // once.
        assertTrue(StandIn.idleUntil(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null));
        return intent[0];
    }

    private static Intent nextOf(Activity activity, Class<?> type) {
        Intent intent;
        // Consumes started intents until one names the wanted class; next() fails the test when
        // none comes within 30 s.
        do {
            intent = next(activity);
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idleFor(long millis) {
        // Moves the main looper's clock forward and runs all work that falls due in that time,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Fills the login screen the shell opened and sends it. */
    private static WSLoginActivity logIn(Activity shell, String user, String password) {
        // The login activity is built from the intent the shell actually started, keeping its
        // extras.
        WSLoginActivity login = Robolectric.buildActivity(WSLoginActivity.class, nextOf(shell, WSLoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        // The click only starts the login; callers wait for the result themselves.
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    private static boolean session() {
        return com.ixlelio.wsutils.k.SessionManager.getInstance().isSessionActive();
    }

    /** Logs the demo user in from the drawer's login row. */
    private static void logInFromTheDrawer(WSWorldShaking shell) {
        shell.findViewById(R.id.login_view).performClick();
        WSLoginActivity login = logIn(shell, "demo", "demo-pass");
        // Done when the login screen finishes and the drawer row's text has turned to the logout
        // string.
        assertTrue(StandIn.idleUntil(() -> login.isFinishing() && text(shell, R.id.login_text).equals(shell.getString(R.string.logout))));
    }

    @Test
    public void theSplashShowsThenTheSettingsBuildTheMainScreen() {
        ActivityController<WSWorldShaking> controller = Robolectric.buildActivity(WSWorldShaking.class, launcher()).create();
        WSWorldShaking shell = controller.get();
        // Right after create(), before start(), the splash has the AppColor resource as its
        // background and app_name as its title.
        assertEquals(ContextCompat.getColor(shell, R.color.AppColor), ((ColorDrawable) shell.findViewById(R.id.splashscreen).getBackground()).getColor());
        assertEquals(shell.getString(R.string.app_name), text(shell, R.id.app_title));
        ImageView image = shell.findViewById(R.id.app_startimage);
        assertTrue(StandIn.idleUntil(() -> {
            // Each poll first advances the clock by 100 ms, so delayed work can run before the
            // image is checked.
            idleFor(100);
            return image.getDrawable() != null;
        }));

        // Only now does the activity start and resume, after which the main screen can replace the
        // splash.
        controller.start().resume().visible();
        assertTrue(StandIn.idleUntil(() -> shell.findViewById(R.id.bottom_nav) != null));
        // The first request the server logged is a GET of /cache/app/1.
        assertTrue(server.requests().get(0).startsWith("GET /cache/app/1?"));
        // The toolbar title comes from the seed's settings, not from app_name.
        assertEquals("Stand-in Fair", ((TextView) shell.findViewById(R.id.toolbar).findViewById(R.id.title)).getText().toString());
        assertEquals(List.of("Discover", "Lobby", "Photo wall", "Search", "Apps"), titles(shell, R.id.bottom_nav));
        Menu tabs = ((BottomNavigationView) shell.findViewById(R.id.bottom_nav)).getMenu();
        for (int i = 0; i < tabs.size(); i++) {
            // The message names any tab that lacks an icon.
            assertNotNull(tabs.getItem(i).getTitle() + " has no icon", tabs.getItem(i).getIcon());
        }
        List<String> drawer = titles(shell, R.id.nav_view);
        assertEquals(List.of("Discover", "Lobby", "Members"), drawer.subList(0, 3));
        assertTrue(drawer.contains("Weather") && drawer.contains(shell.getString(R.string.share_app_title)));
        // Runs pending work so the content fragment is attached before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shell.getSupportFragmentManager().findFragmentById(R.id.content) instanceof WSContentListFragment);
    }

    @Test
    public void theAppsOwnLinkOpensTheLauncher() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.app_url) + "/wsi/JOIN-CLUB"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Only resolution through the package manager is checked; nothing is started.
        assertEquals(WSWorldShaking.class.getName(), context.getPackageManager().resolveActivity(link, 0).activityInfo.name);
    }

    @Test
    public void callsCarryTheAppsVersionAndANewerStoreVersionAsksToUpdate() throws Exception {
        // The server is replaced before the launch by one using a temporary seed copy with
        // store_version 1.1; replaceFirst needs the seed's exact text "store_version": "", or else
        // the copy is unchanged.
        server.stop();
        Path seed = Files.createTempFile("seed", ".json");
        Files.write(seed, new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")))
                .replaceFirst("\"store_version\": \"\"", "\"store_version\": \"1.1\"").getBytes());
        server = StandInServer.start(seed);
        // The new server has its own URL, so the server setting is pointed at it again.
        com.ixlelio.gntutils.LocalSettings.getInstance().setServerUrl(server.url());
        start(launcher());
        // The app's version 1.0 goes in the first request; the seed's 1.1 is newer, which brings
        // up the update dialog.
        assertTrue(server.requests().get(0).contains("app_version=1.0&"));
        assertTrue(StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(context.getString(R.string.update_dialog_text),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text)).getText().toString());
    }

    @Test
    public void theSplashTakesColourAndTitleFromTheLaunchIntent() {
        // create() alone suffices: the splash colour and title come from the extras in onCreate.
        WSWorldShaking colour = Robolectric.buildActivity(WSWorldShaking.class,
                launcher().putExtra("app_color", "#2E7D32").putExtra("app_title", "Sports club")).create().get();
        // The extra "#2E7D32" shows as 0xFF2E7D32, with the alpha filled in as opaque.
        assertEquals(0xFF2E7D32, ((ColorDrawable) colour.findViewById(R.id.splashscreen).getBackground()).getColor());
        assertEquals("Sports club", text(colour, R.id.app_title));

        // a style passed on by the opening app wins over app_color
        DefaultSettings.Style style = new Gson().fromJson("{\"colors\":{\"primary_color\":\"#EF6C00\"}}", DefaultSettings.Style.class);
        WSWorldShaking styled = Robolectric.buildActivity(WSWorldShaking.class,
                launcher().putExtra("app_color", "#2E7D32").putExtra("app_style", new Gson().toJson(style))).create().get();
        assertEquals(0xFFEF6C00, ((ColorDrawable) styled.findViewById(R.id.splashscreen).getBackground()).getColor());
    }

    @Test
    public void withoutTheServerTheCachedSettingsAreUsed() {
        // A first full start while the server runs leaves settings behind for the offline start
        // that follows.
        start(launcher()).finish();
        server.stop();
        WSWorldShaking offline = start(launcher());
        assertEquals(List.of("Discover", "Lobby", "Photo wall", "Search", "Apps"), titles(offline, R.id.bottom_nav));
    }

    @Test
    public void withoutTheServerAndCachedSettingsTheErrorDialogShows() {
        // The server is stopped before any start, so this test has no settings from the server or
        // from the cache.
        server.stop();
        WSWorldShaking shell = Robolectric.buildActivity(WSWorldShaking.class, launcher()).setup().get();
        assertTrue(StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(shell.getString(R.string.no_connection), ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
        assertNotNull(shell.findViewById(R.id.splashscreen));
        // The dialog's positive button ends the launcher; idle() runs the finish.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shell.isFinishing());
    }

    /** The launcher of a build whose client_id is empty. */
    public static class WithoutClientId extends WSWorldShaking {
        /**
         * Made on the first call and then reused; it shares the base assets, display metrics and
         * configuration.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            if (resources == null) {
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // client_id reads as an empty string here; any other id is looked up as
                        // usual.
                        return id == R.string.client_id ? "" : super.getString(id);
                    }
                };
            }
            return resources;
        }
    }

    @Test
    public void withoutClientCredentialsTheLauncherToastsAndFinishes() {
        // as on a device, a finish in onCreate ends the activity before it starts
        WithoutClientId shell = Robolectric.buildActivity(WithoutClientId.class, launcher()).create().get();
        // Only client_id is replaced, so the toast text still comes from the real strings.
        assertEquals(shell.getString(R.string.no_credentials), ShadowToast.getTextOfLatestToast());
        assertTrue(shell.isFinishing());
    }

    @Test
    public void settingsThatRequireLoginOpenTheLoginAndASeedUserGetsIn() {
        // With the extra app_id 13, the launcher receives settings that require login, so it opens
        // WSLoginActivity, which logIn picks up from the started intents.
        WSWorldShaking shell = Robolectric.buildActivity(WSWorldShaking.class, launcher().putExtra("app_id", "13")).setup().get();
        WSLoginActivity login = logIn(shell, "member", "member-pass");
        // Right after the click, the main screen is not built yet; it appears only once the login
        // answer arrives.
        assertNull(shell.findViewById(R.id.bottom_nav));
        assertTrue(StandIn.idleUntil(() -> login.isFinishing() && shell.findViewById(R.id.bottom_nav) != null));
        assertTrue(session());
        // The tabs of app 13 differ from the five tabs of app 1.
        assertEquals(List.of("Members news", "Members"), titles(shell, R.id.bottom_nav));
    }

    @Test
    public void aWrongPasswordShowsTheError() {
        WSWorldShaking shell = start(launcher());
        shell.findViewById(R.id.login_view).performClick();
        WSLoginActivity login = logIn(shell, "demo", "wrong");
        // The error view turns visible once the rejection comes back, while the login screen stays
        // open.
        assertTrue(StandIn.idleUntil(() -> login.findViewById(R.id.login_error).getVisibility() == View.VISIBLE));
        assertEquals(login.getString(R.string.login_error), text(login, R.id.login_error));
        assertFalse(login.isFinishing());
        assertFalse(session());
    }

    @Test
    public void logoutFromTheDrawerClearsTheSession() {
        WSWorldShaking shell = start(launcher());
        logInFromTheDrawer(shell);
        assertTrue(StandIn.idleUntil(() -> text(shell, R.id.user_name).equals("demo")));
        // With a session, the same row logs out, asking for confirmation in a dialog whose
        // positive button is pressed next.
        shell.findViewById(R.id.login_view).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(session());
        assertEquals(shell.getString(R.string.login), text(shell, R.id.login_text));
        assertEquals(shell.getString(R.string.not_loggedIn), text(shell, R.id.user_name));
        // The profile entry leaves the drawer with the session.
        assertFalse(titles(shell, R.id.nav_view).contains(shell.getString(R.string.profile_settings_title)));
    }

    @Test
    public void aSessionEndedElsewhereTakesTheProfileEntryOffTheDrawer() {
        WSWorldShaking shell = start(launcher());
        logInFromTheDrawer(shell);
        String profile = shell.getString(R.string.profile_settings_title);
        assertTrue(titles(shell, R.id.nav_view).contains(profile));
        // The session is cleared outside the activity; only the ws_session_observer broadcast
        // tells it to update the drawer.
        com.ixlelio.wsutils.k.SessionManager.getInstance().clearSession();
        LocalBroadcastManager.getInstance(shell).sendBroadcast(new Intent("ws_session_observer"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(titles(shell, R.id.nav_view).contains(profile));
    }

    @Test
    public void theAudioServiceIsBoundAgainAfterEachPause() {
        ActivityController<WSWorldShaking> controller = Robolectric.buildActivity(WSWorldShaking.class, launcher()).setup();
        WSWorldShaking shell = controller.get();
        // The test reads mConnection directly and waits until it has been set.
        assertTrue(StandIn.idleUntil(() -> shell.mConnection != null));
        // Two pause and resume rounds; afterwards the same connection must be among the
        // application's bound ones.
        controller.pause().resume().pause().resume();
        assertTrue(shadowOf(shell.getApplication()).getBoundServiceConnections().contains(shell.mConnection));
    }

    @Test
    public void theDrawerEntriesAndTabsOpenWhatTheyName() {
        WSWorldShaking shell = start(launcher());
        // without a branding id the way back to the apps list is not offered
        assertFalse(titles(shell, R.id.nav_view).contains(shell.getString(R.string.app_list_title)));

        // Share opens a popup window rather than an activity, so the application's latest popup is
        // checked.
        drawer(shell, shell.getString(R.string.share_app_title));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf((Application) shell.getApplicationContext()).getLatestPopupWindow().isShowing());

        drawer(shell, "Support");
        // nextOf skips any other started activity until WSFragmentActivity appears.
        Intent support = nextOf(shell, WSFragmentActivity.class);
        WSFragmentActivity page = Robolectric.buildActivity(WSFragmentActivity.class, support).setup().get();
        assertTrue(page.getSupportFragmentManager().getFragments().get(0) instanceof com.ixlelio.wsutils.fragments.WSSupportFragment);

        logInFromTheDrawer(shell);
        // The profile entry exists only with a session, hence the login first.
        drawer(shell, shell.getString(R.string.profile_settings_title));
        nextOf(shell, WSProfileActivity.class);

        // getChildAt(0) is the menu view, and its child 1 is the second tab, Lobby, which puts
        // WSChannelMultiPageFragment into R.id.content.
        BottomNavigationView tabs = shell.findViewById(R.id.bottom_nav);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shell.getSupportFragmentManager().findFragmentById(R.id.content) instanceof com.ixlelio.wsutils.fragments.WSChannelMultiPageFragment);
    }

    @Test
    public void followingTheRootContentAndTheNotificationCounterReachTheStandIn() {
        // Saved before the launch, so the badge shows 3 as soon as it is built.
        com.ixlelio.gntutils.e.BadgeCounter.saveBadgeCounter(context, "1", 3);
        WSWorldShaking shell = start(launcher());
        logInFromTheDrawer(shell);
        Menu menu = ((androidx.appcompat.widget.Toolbar) shell.findViewById(R.id.toolbar)).getMenu();
        // The wait ends once the follow action shows.
        assertTrue(StandIn.idleUntil(() -> menu.findItem(R.id.action_follow).isVisible()));
        menu.performIdentifierAction(R.id.action_follow, 0);
        // server.state() is the server's stored data; the follow adds the key "100" with exactly
        // one entry.
        assertTrue(StandIn.idleUntil(() -> server.state().getAsJsonObject("follows").has("100")));
        assertEquals(1, server.state().getAsJsonObject("follows").getAsJsonArray("100").size());

        View badge = menu.findItem(R.id.action_notification).getActionView();
        TextView counter = badge.findViewById(R.id.badge_notification);
        assertEquals("3", counter.getText().toString());
        badge.findViewById(R.id.badge_notification_button).performClick();
        // Opening the notifications sends the count 3 in a PUT and hides the counter.
        assertTrue(StandIn.idleUntil(() -> server.requests().stream().anyMatch(r -> r.startsWith("PUT ") && r.contains("pushsub/value?count=3"))));
        assertEquals(View.GONE, counter.getVisibility());
        assertEquals(42, nextOf(shell, WSFragmentActivity.class).getIntExtra("type", 0));
    }

    @Test
    public void thePeriodicUpdateLeavesTheMainThreadsPriority() {
        start(launcher());
        // Advances ten update periods plus one minute, the rate being in minutes: with a rate of
        // 30, (30 × 10 + 1) × 60 × 1000 = 18,060,000 ms.
        idleFor((com.ixlelio.gntutils.LocalSettings.getInstance().getUpdateRate() * 10 + 1) * 60 * 1000L);
        // Robolectric runs the main looper on the test thread, so this reads the priority the
        // updates left on that thread.
        assertEquals(android.os.Process.THREAD_PRIORITY_DEFAULT, android.os.Process.getThreadPriority(android.os.Process.myTid()));
    }

    @Test
    public void aRedeemBroadcastWithoutAnActionOpensNoFollowDialog() {
        // Set before the launch, so the activity starts as a points app.
        com.ixlelio.gntutils.LocalSettings.getInstance().setIsPointsApp(true);
        WSWorldShaking shell = start(launcher());
        // Clears dialogs from the launch, so any dialog found afterwards came from the broadcast.
        ShadowDialog.reset();
        LocalBroadcastManager.getInstance(shell).sendBroadcast(new Intent("ws_firebase_action_redeem").putExtra("points", 10).putExtra("total_points", 50));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
