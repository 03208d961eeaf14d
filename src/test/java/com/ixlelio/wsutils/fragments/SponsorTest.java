package com.ixlelio.wsutils.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.StandIn;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.base.WSWorldShaking;
import com.ixlelio.wsutils.fragments.infoview.WSInfoViewFragment;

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
 * Sponsored info views and sponsors, and the notification history.
 */
@RunWith(RobolectricTestRunner.class)
public class SponsorTest {

    private StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = StandIn.start();
        // Under Robolectric Picasso's own provider does not start, so it has no context yet.
        try {
            com.squareup.picasso.Picasso.get();
        } catch (IllegalStateException e) {
            com.squareup.picasso.Picasso.setSingletonInstance(new com.squareup.picasso.Picasso.Builder(context).build());
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static WSFragmentActivity open(Intent intent) {
        return Robolectric.buildActivity(WSFragmentActivity.class, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private int clicks(String adkey) {
        JsonObject clicks = server.state().getAsJsonObject("clicks");
        return clicks.has(adkey) ? clicks.get(adkey).getAsInt() : 0;
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Starts the app and waits for the top info view (placed 3 s after the main screen) and its sponsor. */
    private View startWithInfoView(WSInfoViewFragment[] info) {
        WSWorldShaking shell = Robolectric.buildActivity(WSWorldShaking.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertTrue(StandIn.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            androidx.fragment.app.Fragment f = shell.getSupportFragmentManager().findFragmentById(R.id.info_view);
            info[0] = f instanceof WSInfoViewFragment ? (WSInfoViewFragment) f : null;
            return info[0] != null && info[0].getView() != null && text(info[0].getView(), R.id.title).equals("Fresh bread every morning");
        }));
        return info[0].getView();
    }

    @Test
    public void theTopInfoViewRevealsItsSponsorAndHidesItOnItsTimers() {
        WSInfoViewFragment[] info = new WSInfoViewFragment[1];
        View view = startWithInfoView(info);
        assertEquals(View.INVISIBLE, view.getVisibility());
        idleFor(4);
        assertEquals(View.VISIBLE, view.getVisibility());
        idleFor(15);
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertEquals(0, info[0].getAdsList().size());
        // Within 60 s of showing, no info view is built again.
        assertTrue(!com.ixlelio.wsutils.c.InfoViewUtils.showInfoView(context));
    }

    @Test
    public void aSwipeDismissesTheTopInfoView() {
        WSInfoViewFragment[] info = new WSInfoViewFragment[1];
        View view = startWithInfoView(info);
        idleFor(4);
        assertEquals(View.VISIBLE, view.getVisibility());
        // An upward swipe past half its height.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 60, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, -100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, -100, 0));
        idleFor(2);
        assertEquals(0, info[0].getAdsList().size());
        assertEquals(0, clicks("ad-bakery"));
    }

    @Test
    public void aTapOnTheTopInfoViewIsTrackedAndOpensTheSponsorsLink() {
        WSInfoViewFragment[] info = new WSInfoViewFragment[1];
        View view = startWithInfoView(info);
        idleFor(4);
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 40, 0));
        assertTrue(StandIn.idleUntil(() -> clicks("ad-bakery") == 1));
        Intent link = shadowOf((Activity) view.getContext()).getNextStartedActivity();
        assertEquals(58, link.getIntExtra("type", -1));
        assertEquals("https://example.org/bakery", link.getStringExtra("url"));
    }

    @Test
    public void aTapOnASponsorIsTrackedAndOpensItsTarget() {
        WSFragmentActivity url = open(new Intent(context, WSFragmentActivity.class).putExtra("type", 59)
                .putExtra("content", "{\"type\":\"URL\",\"adkey\":\"ad-bakery\",\"calltoaction\":\"Learn More\",\"content_title\":\"Fresh bread\",\"content_url\":\"https://example.org/bakery\"}"));
        assertEquals("Fresh bread", text(url.getWindow().getDecorView(), R.id.title));
        assertEquals("Learn more", text(url.getWindow().getDecorView(), R.id.button));
        url.findViewById(R.id.button).performClick();
        Intent link = shadowOf(url).getNextStartedActivity();
        assertEquals(58, link.getIntExtra("type", -1));
        assertEquals("https://example.org/bakery", link.getStringExtra("url"));
        assertTrue(StandIn.idleUntil(() -> clicks("ad-bakery") == 1));

        WSFragmentActivity page = open(new Intent(context, WSFragmentActivity.class).putExtra("type", 59)
                .putExtra("content", "{\"type\":\"PAG\",\"adkey\":\"ad-page\",\"calltoaction\":\"View\",\"wspage\":{\"type\":\"content\",\"data\":{\"id\":\"151\"}}}"));
        page.findViewById(R.id.button).performClick();
        assertTrue(StandIn.idleUntil(() -> clicks("ad-page") == 1));
        Intent[] opened = new Intent[1];
        assertTrue(StandIn.idleUntil(() -> (opened[0] = shadowOf(page).getNextStartedActivity()) != null));
        assertTrue(opened[0].getStringExtra("content").contains("Opening hours"));

        WSFragmentActivity app = open(new Intent(context, WSFragmentActivity.class).putExtra("type", 59)
                .putExtra("content", "{\"type\":\"APP\",\"calltoaction\":\"Download App\",\"content_url\":\"org.example.app\"}"));
        app.findViewById(R.id.button).performClick();
        assertEquals("market://details?id=org.example.app", shadowOf(app).getNextStartedActivity().getDataString());
    }

    private void notify(NotificationManager manager, int id, String title) {
        manager.createNotificationChannel(new NotificationChannel("test", "test", NotificationManager.IMPORTANCE_HIGH));
        manager.notify(id, new NotificationCompat.Builder(context, "test").setSmallIcon(R.drawable.ic_icon_notification)
                .setContentTitle(title).setContentText("Text of " + title).build());
    }

    @Test
    public void theNotificationHistoryListsTheAppsNotificationsAndDeletesThem() throws Exception {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notify(manager, 1, "First");
        notify(manager, 2, "Second");

        WSFragmentActivity history = open(new Intent(context, WSFragmentActivity.class).putExtra("type", 42));
        RecyclerView list = history.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        String first = text(row, R.id.title);
        row.findViewById(R.id.delete_button).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, manager.getActiveNotifications().length);
        assertTrue(!manager.getActiveNotifications()[0].getNotification().extras.getCharSequence("android.title").toString().equals(first));

        ItemTouchHelper.Callback callback = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
                field.setAccessible(true);
                callback = (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(i));
            }
        }
        list.layout(0, 0, 1080, 1920);
        callback.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, manager.getActiveNotifications().length);
        assertEquals(View.VISIBLE, history.findViewById(R.id.empty_view).getVisibility());
    }
}
