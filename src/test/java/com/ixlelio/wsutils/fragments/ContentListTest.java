/*
 * Drives the content list screens under Robolectric against the server that StandIn.start()
 * launches, then checks rows, the activities that get started, and the server's recorded requests
 * and state. Each test starts the app shell or opens a WSFragmentActivity through its launch
 * helper. It then waits with StandIn.idleUntil until a WSContentListFragment's adapter holds
 * items. It lays the RecyclerView out at a fixed size so every row has a view holder, and reads
 * rows by title or as flattened text. Setup starts a fresh server for each test, and teardown
 * clears the session before stopping it.
 */
package com.ixlelio.wsutils.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.audio.GNTAudioService;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.StandIn;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WSVideoStreamsActivity;
import com.ixlelio.wsutils.base.WSWorldShaking;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.Content;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.server.StandInServer;

/**
 * Content lists and the detail host: a tab's list, taps that open WSFragmentActivity, votes, paid
 * streams, audio previews, and how the host closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentListTest {

    /**
     * Started anew in setUp and stopped in tearDown; requests() and state() expose what the
     * screens sent and changed.
     */
    private StandInServer server;
    private Context context;
    /**
     * Set by startApp and reused by openEntry, so later launches start from the same shell
     * activity.
     */
    private WSWorldShaking shell;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        // Clearing the session keeps a login made by one test, such as the vote test, from
        // reaching the next.
        com.ixlelio.wsutils.k.SessionManager.getInstance().clearSession();
        server.stop();
    }

    private WSWorldShaking startApp() {
        shell = Robolectric.buildActivity(WSWorldShaking.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        return shell;
    }

    /** Opens a menu entry in WSFragmentActivity through its launch helper, from the started app. */
    private WSFragmentActivity openEntry(String pagetype, String contentId) {
        // Reuses the shell if a test already started it; otherwise it starts it first, so
        // launchFragment always has a live activity to start from.
        Activity from = shell != null ? shell : startApp();
        // Gson fills the menu item's pagetype, content_id and title fields from this literal, the
        // same way a menu entry would arrive as JSON.
        DefaultSettings.MenuItem entry = new Gson().fromJson("{\"pagetype\":\"" + pagetype + "\",\"content_id\":\""
                + contentId + "\",\"title\":\"Entry\"}", DefaultSettings.MenuItem.class);
        WSFragmentActivity.launchFragment(from, entry);
        return openNext(from);
    }

    private static WSFragmentActivity openNext(Activity from) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call only
        // sees a later start.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(WSFragmentActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(WSFragmentActivity.class, next).setup().get();
    }

    /** The filled list of a host or the app's shell, laid out. */
    private static WSContentListFragment list(androidx.fragment.app.FragmentActivity activity, int frame) {
        // A one-element array, because the lambda below may only capture effectively final locals
        // but must hand the fragment back.
        WSContentListFragment[] f = new WSContentListFragment[1];
        assertTrue(StandIn.idleUntil(() -> {
            androidx.fragment.app.Fragment x = activity.getSupportFragmentManager().findFragmentById(frame);
            f[0] = x instanceof WSContentListFragment ? (WSContentListFragment) x : null;
            // The fragment must exist, have an adapter, and hold at least one item; waiting on the
            // fragment alone would pass before the list loads.
            return f[0] != null && f[0].mAdapter != null && f[0].mAdapter.getItemCount() > 0;
        }));
        layout(f[0].mRecyclerView);
        return f[0];
    }

    private static void layout(RecyclerView list) {
        // A tall exact size lays out every row of these short lists;
        // findViewHolderForAdapterPosition returns null for positions that were never laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
    }

    /** The row whose item has this title. */
    private static View row(WSContentListFragment f, String title) {
        // Lays the list out again first, so rows added or rebound since the last pass have view
        // holders.
        layout(f.mRecyclerView);
        for (int i = 0; i < f.mAdapter.getItemCount(); i++) {
            if (title.equals(((Content) f.mAdapter.get(i)).getTitle())) {
                return f.mRecyclerView.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        // Fails the test rather than returning null, so a missing title shows up by name.
        throw new AssertionError("no row " + title);
    }

    /** The visible text of every row, one string per row. */
    private static List<String> rows(WSContentListFragment f) {
        layout(f.mRecyclerView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < f.mAdapter.getItemCount(); i++) {
            StringBuilder b = new StringBuilder();
            texts(f.mRecyclerView.findViewHolderForAdapterPosition(i).itemView, b);
            // trim only strips outer whitespace, so each string keeps the final "|" of its last
            // text.
            out.add(b.toString().trim());
        }
        return out;
    }

    private static void texts(View v, StringBuilder out) {
        // Hidden or gone views are skipped with their whole subtree, so the strings match what the
        // user sees.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Texts are joined depth-first in child order with " | ", so the row's first visible
            // text leads its string.
            out.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private int count(String request) {
        int n = 0;
        for (String r : server.requests()) {
            // Matches by prefix on the request line, method and path first; for example "GET
            // /legacy/contents/group?id=100&" counts that group fetch whatever follows the
            // ampersand.
            if (r.startsWith(request)) {
                n++;
            }
        }
        return n;
    }

    // The first tab shows the stand-in's list, one row per item; pull to refresh reloads it.
    @Test
    public void theFirstTabShowsTheListAndPullToRefreshReloadsIt() {
        WSContentListFragment tab = list(startApp(), R.id.content);
        List<String> rows = rows(tab);
        // Six rows: one per item, with no header rows mixed into the adapter count.
        assertEquals(6, rows.size());
        assertTrue(rows.get(0).startsWith("Project website"));
        assertTrue(rows.get(2).startsWith("Summer fair"));
        assertTrue(rows.get(5).startsWith("Market square"));

        server.clearRequests();
        SwipeRefreshLayout swipe = tab.getView().findViewById(R.id.swipeRefreshLayout);
        swipe.setRefreshing(true);
        // setRefreshing(true) alone never calls the listener, so the private mListener is fetched
        // by reflection and fired, as a real pull gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertTrue(StandIn.idleUntil(() -> !swipe.isRefreshing()));
        // A pull reload fetches the group once through the legacy path.
        assertEquals(1, count("GET /legacy/contents/group?id=100&"));
        assertEquals(rows, rows(tab));

        // the reload on a return from a detail screen keeps one title per row (over 20 show the A-Z index)
        for (int i = 0; i < 3; i++) {
            tab.refresh();
        }
        // Each of the three refresh() calls sends its own fetch, and these go to the pull path
        // rather than the legacy one.
        assertTrue(StandIn.idleUntil(() -> count("GET /pull/contents/group?id=100&") == 3));
        // Idles for a further half second of wall-clock time, so any late response can land before
        // the rows are compared.
        long end = System.currentTimeMillis() + 500;
        StandIn.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(rows, rows(tab));
        // The side index stays hidden, since repeated reloads must not pile up duplicate items.
        assertEquals(View.GONE, tab.getView().findViewById(R.id.side_index_layout).getVisibility());
    }

    // A tap opens the host with the type the item's content type maps to.
    @Test
    public void aTapOpensTheScreenOfTheItemsType() {
        WSFragmentActivity programme = openEntry("wslinklist", "300");
        WSContentListFragment f = list(programme, R.id.frame_layout);
        row(f, "Fair days").performClick();
        Intent next = shadowOf(programme).getNextStartedActivity();
        // The tapped item's content type is mapped to the type extra of the next host; here that
        // is 9.
        assertEquals(9, next.getIntExtra("type", -1));
        WSContentListFragment days = list(Robolectric.buildActivity(WSFragmentActivity.class, next).setup().get(), R.id.frame_layout);
        assertEquals(2, days.mAdapter.getItemCount());
        assertTrue(rows(days).get(0).startsWith("Opening night"));
    }

    // Voting needs a session; with one, the count changes on the stand-in.
    @Test
    public void aVoteNeedsASessionAndCountsOnTheStandIn() {
        WSContentListFragment charts = list(openEntry("wssongorderedlist", "320"), R.id.frame_layout);
        row(charts, "Opening march").findViewById(R.id.vote_button).performClick();
        // Runs the work the click posted, which starts the login screen when no session exists.
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(charts.getActivity()).getNextStartedActivity();
        assertEquals(WSLoginActivity.class.getName(), login.getComponent().getClassName());
        // content_votes is keyed by content id; no "321" key means the click without a session
        // recorded nothing.
        assertFalse(server.state().getAsJsonObject("content_votes").has("321"));

        AtomicBoolean in = new AtomicBoolean();
        // Logs in through the session singleton with the demo account; the flag is only set on
        // success, so a failed login leaves the wait below to time out.
        com.ixlelio.wsutils.k.SessionManager.getInstance().login(context, "demo", "demo-pass", new com.ixlelio.wsutils.k.SessionManager.TokenCallback<String>() {
            @Override
            public void onSuccess(String response) {
                in.set(true);
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
        // Only after the login completes does the same button send a real vote.
        assertTrue(StandIn.idleUntil(in::get));
        row(charts, "Opening march").findViewById(R.id.vote_button).performClick();
        // Waits on the adapter's own item, which the response updates, until the count reaches 4.
        assertTrue(StandIn.idleUntil(() -> ((Content) charts.mAdapter.get(0)).getVoting().getCount() == 4));
        assertTrue(rows(charts).get(0).contains("4 votes"));
        // the shares are of the new total
        assertTrue(rows(charts).get(0).contains("4 votes (80%)"));
        assertTrue(rows(charts).get(1).contains("1 votes (20%)"));
        // Exactly one vote entry is stored for content 321.
        assertEquals(1, server.state().getAsJsonObject("content_votes").getAsJsonArray("321").size());
    }

    // A paid stream's click is held by the purchase dialog; an unpaid one opens its player.
    @Test
    public void aPaidStreamAsksToBuyAndAnUnpaidOneOpens() throws Exception {
        WSContentListFragment programme = list(openEntry("wslinklist", "300"), R.id.frame_layout);
        row(programme, "Fair TV").performClick();
        WSFragmentActivity tv = openNext(programme.getActivity());
        // Tapping "Fair TV" opens a host whose type extra is 19.
        assertEquals(19, tv.getIntent().getIntExtra("type", -1));
        WSContentListFragment streams = list(tv, R.id.frame_layout);

        row(streams, "Concert replay").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the purchase dialog is showing, the click has started nothing.
        assertNull(shadowOf(tv).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the purchase, without a purchase on record, ends in the not-bought toast and
        // still starts no player.
        assertEquals(context.getString(R.string.content_not_bought), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tv).getNextStartedActivity());

        row(streams, "Opening live").performClick();
        Intent player = shadowOf(tv).getNextStartedActivity();
        assertEquals(WSVideoStreamsActivity.class.getName(), player.getComponent().getClassName());
        Activity video = Robolectric.buildActivity(WSVideoStreamsActivity.class, player).setup().get();
        // The player shows the tapped stream's title once its data loads.
        assertTrue(StandIn.idleUntil(() -> "Opening live".contentEquals(((TextView) video.findViewById(R.id.title)).getText())));

        // Once bought (set here by the test alone), the paid stream opens too.
        tv.getInventory().addPurchase(new com.ixlelio.wsutils.b.g("inapp", "{\"productId\":\"fair_concert_replay\"}", ""));
        row(streams, "Concert replay").performClick();
        // With the purchase added to the host's inventory, the same row starts an activity for
        // content 311 without asking.
        assertEquals("311", shadowOf(tv).getNextStartedActivity().getStringExtra("content_id"));
    }

    // A list without items shows the empty message instead of rows.
    @Test
    public void aListWithoutItemsShowsTheEmptyMessage() {
        WSFragmentActivity host = openEntry("wslinklist", "120");
        TextView empty = host.findViewById(R.id.empty_view);
        assertTrue(StandIn.idleUntil(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals(context.getString(R.string.no_content), empty.getText().toString());
        // The empty message replaces the rows and the loading wheel is hidden.
        assertEquals(View.GONE, host.findViewById(R.id.loading_wheel).getVisibility());
    }

    // A list the server does not give stops its wheel and shows the empty message.
    @Test
    public void aListTheServerDoesNotGiveStopsItsWheel() {
        WSFragmentActivity host = openEntry("wslinklist", "999");
        // A content id the server has no list for must still end the loading state rather than
        // leave the wheel spinning.
        assertTrue(StandIn.idleUntil(() -> host.findViewById(R.id.loading_wheel).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, host.findViewById(R.id.empty_view).getVisibility());
    }

    // An audio preview row plays through the audio service and shows the equalizer.
    @Test
    public void anAudioPreviewPlaysThroughTheServiceWithTheEqualizer() {
        // Every media source reports a 60000 ms duration and takes 10 ms to prepare, so playback
        // can start under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 10));
        GNTAudioService service = Robolectric.buildService(GNTAudioService.class).create().get();
        // Binding to GNTAudioService returns this service's binder, so the list talks to the
        // instance the test inspects.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, GNTAudioService.class), service.onBind(null));
        WSContentListFragment songs = list(openEntry("wssonglist", "201"), R.id.frame_layout);
        // Lets the service connection callback run before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        View equalizer = row(songs, "Opening march").findViewById(R.id.equalizer_view);
        assertEquals(View.GONE, equalizer.getVisibility());

        row(songs, "Opening march").findViewById(R.id.action_play).performClick();
        assertTrue(StandIn.idleUntil(() -> {
            // Advances the looper clock in 100 ms steps so the 10 ms preparation delay passes and
            // playback begins.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return service.isPlaying();
        }));
        assertTrue(StandIn.idleUntil(() -> row(songs, "Opening march").findViewById(R.id.equalizer_view).getVisibility() == View.VISIBLE));
        // Only the playing row shows the equalizer.
        assertEquals(View.GONE, row(songs, "Evening waltz").findViewById(R.id.equalizer_view).getVisibility());

        // A second tap on the playing row stops it.
        row(songs, "Opening march").findViewById(R.id.action_play).performClick();
        // Checked without idling, so stopping takes effect within the click itself.
        assertFalse(service.isPlaying());
        assertEquals(View.GONE, row(songs, "Opening march").findViewById(R.id.equalizer_view).getVisibility());
    }

    // The list binds the audio service while it shows and lets it go when the user leaves.
    @Test
    public void aListLetsGoOfTheAudioServiceWhileAway() {
        Activity from = startApp();
        WSFragmentActivity.launchFragment(from, new Gson().fromJson("{\"pagetype\":\"wssonglist\",\"content_id\":\"201\"}", DefaultSettings.MenuItem.class));
        ActivityController<WSFragmentActivity> host = Robolectric.buildActivity(WSFragmentActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        list(host.get(), R.id.frame_layout);
        // Counts bound connections while the list is shown; the test expects pause to drop exactly
        // one and resume to bring it back.
        int shown = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
        host.pause();
        assertEquals(shown - 1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        host.resume();
        assertEquals(shown, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    // The back arrow closes the host.
    @Test
    public void theBackArrowClosesTheHost() {
        WSFragmentActivity host = openEntry("wslinklist", "300");
        ViewGroup toolbar = host.findViewById(R.id.toolbar);
        // The toolbar's navigation arrow is an ImageButton child, so every such child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(host.isFinishing());
    }

    // The host closes after the idle timeout, and a touch before it starts the time again.
    @Test
    public void theIdleTimeoutClosesTheHostAndATouchPostponesIt() {
        WSFragmentActivity host = openEntry("wslinklist", "300");
        // The idle timeout is ten minutes multiplied by the update rate; with a rate of 1 it is
        // 600000 ms.
        long timeout = 10 * 60 * 1000L * com.ixlelio.gntutils.LocalSettings.getInstance().getUpdateRate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(timeout - 1000));
        long t = android.os.SystemClock.uptimeMillis();
        // A touch one second before the deadline restarts the wait, so two seconds later, at one
        // second past the first deadline, the host is still open.
        host.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(host.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(timeout));
        // A full further timeout without touches closes it.
        assertTrue(host.isFinishing());
    }

    @Test
    public void aPartnerListGetsThePlainRowsAndNotVoucherCards() {
        WSFragmentActivity host = openEntry("wslinklist", "300");
        WSContentListFragment f = list(host, R.id.frame_layout);
        // The adapter is built for PARTNER_ENTRY and filled with the items the host's list already
        // loaded, so only the view type decides the holder.
        com.ixlelio.wsutils.a.ContentAdapter partners = new com.ixlelio.wsutils.a.ContentAdapter(host,
                com.ixlelio.wsutils.a.ContentAdapter.PARTNER_ENTRY, false);
        partners.addAll(f.mAdapter.getAll());
        RecyclerView.ViewHolder row = partners.createViewHolder(f.mRecyclerView, partners.getItemViewType(0));
        // The holder's class name is the failure message, so a failing run names the holder that
        // was built.
        assertTrue(row.getClass().getName(), row instanceof com.ixlelio.wsutils.a.b.DefaultViewHolder);
    }
}
