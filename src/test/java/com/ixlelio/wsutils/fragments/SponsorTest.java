/*
 * Checks the launcher's sponsor features under Robolectric against a StandInServer restarted per
 * test: the info-view fragment in R.id.info_view, the sponsor content screens and the notification
 * history. Timed behaviour is driven by advancing the main looper with idleFor, and swipes and
 * taps are built as MotionEvent sequences. Tracked clicks are read from the server's "clicks"
 * counts per adkey. Screens the app opens are found by the "type" extra of intents taken from the
 * activity's started queue.
 */
package com.ixlelio.wsutils.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.StandIn;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.base.WSWorldShaking;
import com.ixlelio.wsutils.fragments.infoview.WSInfoViewFragment;
import com.ixlelio.wsutils.objects.Content;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubs.server.StandInServer;

/**
 * Sponsored info views and sponsors, and the notification history, from the app's launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class SponsorTest {

    private StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ActivityController<WSWorldShaking> launch() {
        // The controller is kept, not only the activity, so tests can pause and resume the shell
        // to leave and return to the app.
        ActivityController<WSWorldShaking> shell = Robolectric.buildActivity(WSWorldShaking.class, new Intent(Intent.ACTION_MAIN)).setup();
        assertTrue(StandIn.idleUntil(() -> shell.get().findViewById(R.id.bottom_nav) != null));
        return shell;
    }

    /** The intent of the screen of this type that the activity started. */
    private static Intent started(Activity activity, int type) {
        Intent[] intent = new Intent[1];
        // Each poll takes one started intent off the queue, so intents of any other type are
        // consumed and lost.
        assertTrue("no screen of type " + type, StandIn.idleUntil(() -> {
            intent[0] = shadowOf(activity).getNextStartedActivity();
            return intent[0] != null && intent[0].getIntExtra("type", -1) == type;
        }));
        return intent[0];
    }

    /** That screen, as WSFragmentActivity opens it. */
    private static WSFragmentActivity next(Activity activity, int type) {
        return Robolectric.buildActivity(WSFragmentActivity.class, started(activity, type)).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private int clicks(String adkey) {
        JsonObject clicks = server.state().getAsJsonObject("clicks");
        // Reads 0 when the adkey has no entry, so a sponsor never tapped counts as no clicks.
        return clicks.has(adkey) ? clicks.get(adkey).getAsInt() : 0;
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static WSInfoViewFragment infoView(WSWorldShaking shell) {
        Fragment f = shell.getSupportFragmentManager().findFragmentById(R.id.info_view);
        // Null when the container is empty or holds a fragment of another class.
        return f instanceof WSInfoViewFragment ? (WSInfoViewFragment) f : null;
    }

    /** Waits for a new top info view (placed 3 s after the main screen) showing the stand-in's sponsor. */
    private static WSInfoViewFragment sponsorShown(WSWorldShaking shell, WSInfoViewFragment old) {
        WSInfoViewFragment[] info = new WSInfoViewFragment[1];
        assertTrue(StandIn.idleUntil(() -> {
            // Each poll runs 200 ms of looper time, so the placement delay passes while waiting.
            // The identity check against old only accepts a fragment placed after the one already
            // seen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            info[0] = infoView(shell);
            return info[0] != null && info[0] != old && info[0].getView() != null
                    && text(info[0].getView(), R.id.title).equals("Fresh bread every morning");
        }));
        return info[0];
    }

    private static void touch(View view, float... ys) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            // The first point is a down, the last an up and any between are moves, 50 ms apart at
            // a fixed x of 100. With two equal ys this makes a tap.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50L * i, action, 100, ys[i], 0));
        }
    }

    @Test
    public void theTopInfoViewRevealsHidesOnItsTimersKeeps60sApartAndASwipeDismissesIt() {
        ActivityController<WSWorldShaking> controller = launch();
        WSWorldShaking shell = controller.get();
        WSInfoViewFragment info = sponsorShown(shell, null);
        View view = info.getView();
        // The fragment is placed hidden and reveals itself on its own timer.
        assertEquals(View.INVISIBLE, view.getVisibility());
        // Four seconds later it is shown, and after 15 more seconds it is hidden again.
        idleFor(4);
        assertEquals(View.VISIBLE, view.getVisibility());
        idleFor(15);
        assertEquals(View.INVISIBLE, view.getVisibility());

        // Back in the app within 60 s: no info view again.
        int requests = server.requests().size();
        controller.pause().resume();
        // Resuming makes the shell send a new request; waiting for the count to grow lets the
        // resume's work run before the checks.
        assertTrue(StandIn.idleUntil(() -> server.requests().size() > requests));
        idleFor(4);
        // Still the same fragment instance, and still hidden: within 60 s nothing new is shown.
        assertSame(info, infoView(shell));
        assertEquals(View.INVISIBLE, view.getVisibility());

        // A minute later (the app's clock is the wall clock: its last show is moved back) it shows
        // again, and an upward swipe past half its height dismisses it untapped.
        android.content.SharedPreferences prefs = shell.getSharedPreferences(shell.getPackageName(), Context.MODE_PRIVATE);
        // Subtracting 61 is enough to pass the 60 s gap, so the stored time is in seconds.
        // commit() writes synchronously, so the following resume reads the moved time.
        prefs.edit().putLong("ws_ivc_time", prefs.getLong("ws_ivc_time", 0) - 61).commit();
        controller.pause().resume();
        View again = sponsorShown(shell, info).getView();
        idleFor(4);
        assertEquals(View.VISIBLE, again.getVisibility());
        // From y 60 to -100 is 160 px upward in three 50 ms steps; the view fades to alpha 0 and
        // no click is recorded.
        touch(again, 60, 20, -100, -100);
        idleFor(2);
        assertEquals(0f, again.getAlpha(), 0f);
        assertEquals(0, clicks("ad-bakery"));
    }

    @Test
    public void aShortSteadyUpwardFlickDismissesTheTopInfoView() {
        WSWorldShaking shell = launch().get();
        View view = sponsorShown(shell, null).getView();
        idleFor(4);
        // 44 px in 50 ms, through the window, which hands the moving view its events in its own
        // coordinates
        int[] at = new int[2];
        // The view's window position is added to each point, so the decor view routes the events
        // to the view at y 60 down to 16 in its own frame.
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        float[] ys = {60, 50, 40, 30, 20, 16};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            shell.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * i, action, at[0] + 100, at[1] + ys[i], 0));
        }
        idleFor(2);
        assertEquals(0f, view.getAlpha(), 0f);
        assertEquals(0, clicks("ad-bakery"));
    }

    @Test
    public void aTapOnTheTopInfoViewIsTrackedAndOpensTheSponsorsLink() {
        WSWorldShaking shell = launch().get();
        View view = sponsorShown(shell, null).getView();
        idleFor(4);
        // A down and an up at the same point, which the view takes as a tap.
        touch(view, 40, 40);
        assertTrue(StandIn.idleUntil(() -> clicks("ad-bakery") == 1));
        // The tap records one click for the sponsor's adkey and opens screen type 58 with the
        // sponsor's url.
        assertEquals("https://example.org/bakery", started(shell, 58).getStringExtra("url"));
    }

    @Test
    public void aSponsorsScreenOpensItsPageTrackedOrItsStoreEntry() {
        WSWorldShaking shell = launch().get();
        // A PAG sponsor whose wspage points at content 151.
        WSFragmentActivity.launchSponsorContent(shell, new Gson().fromJson("{\"type\":\"PAG\",\"adkey\":\"ad-page\",\"calltoaction\":\"View\","
                + "\"content_title\":\"Market pool\",\"wspage\":{\"type\":\"content\",\"data\":{\"id\":\"151\"}}}", Content.class));
        WSFragmentActivity page = next(shell, 59);
        assertEquals("Market pool", text(page.getWindow().getDecorView(), R.id.title));
        page.findViewById(R.id.button).performClick();
        assertTrue(StandIn.idleUntil(() -> clicks("ad-page") == 1));
        Intent[] opened = new Intent[1];
        // The tracked click is followed by a started screen whose content extra holds the page's
        // content.
        assertTrue(StandIn.idleUntil(() -> (opened[0] = shadowOf(page).getNextStartedActivity()) != null));
        assertTrue(opened[0].getStringExtra("content").contains("Opening hours"));

        // An APP sponsor without an adkey, whose content_url is the app's package name.
        WSFragmentActivity.launchSponsorContent(shell, new Gson().fromJson(
                "{\"type\":\"APP\",\"calltoaction\":\"Download App\",\"content_url\":\"org.example.app\"}", Content.class));
        WSFragmentActivity app = next(shell, 59);
        assertEquals("Download app", text(app.getWindow().getDecorView(), R.id.button));
        app.findViewById(R.id.button).performClick();
        // The button opens the store details link built from content_url.
        assertEquals("market://details?id=org.example.app", shadowOf(app).getNextStartedActivity().getDataString());
    }

    private void notify(NotificationManager manager, int id, String title) {
        // Creating a channel whose id already exists does not add a second one, so calling this
        // before each notification is harmless.
        manager.createNotificationChannel(new NotificationChannel("test", "test", NotificationManager.IMPORTANCE_HIGH));
        manager.notify(id, new NotificationCompat.Builder(context, "test").setSmallIcon(R.drawable.ic_icon_notification)
                .setContentTitle(title).setContentText("Text of " + title).build());
    }

    @Test
    public void aPushedBadgeCountShowsAndItsHistoryListsTheAppsNotificationsAndDeletesOne() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notify(manager, 1, "First");
        notify(manager, 2, "Second");
        WSWorldShaking shell = launch().get();

        // A push keeps the app's new count and tells the shell with this broadcast.
        com.ixlelio.gntutils.e.BadgeCounter.saveBadgeCounter(context, "1", 2);
        LocalBroadcastManager.getInstance(shell).sendBroadcast(new Intent("ws_firebase_action_badge_counter"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", ((TextView) shell.findViewById(R.id.badge_notification)).getText().toString());
        assertEquals(View.VISIBLE, shell.findViewById(R.id.badge_notification).getVisibility());

        shell.findViewById(R.id.badge_notification_button).performClick();
        WSFragmentActivity history = next(shell, 42);
        RecyclerView list = history.findViewById(R.id.recycler_view);
        // Unlike the list helpers elsewhere, this reads the count without waiting, so the
        // history's adapter must be filled when the screen is set up.
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        String first = text(row, R.id.title);
        // Deleting the first row removes it from the list and cancels its notification, so the one
        // left has the other title.
        row.findViewById(R.id.delete_button).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, manager.getActiveNotifications().length);
        assertTrue(!manager.getActiveNotifications()[0].getNotification().extras.getCharSequence("android.title").toString().equals(first));
    }
}
