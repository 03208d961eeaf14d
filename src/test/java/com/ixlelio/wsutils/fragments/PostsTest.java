/*
 * Robolectric tests that open the app's screens from its drawer and check what they show and what
 * reaches the server. Each test follows one path. fromDrawer starts the WSWorldShaking shell and
 * taps a menu entry by title. next builds the WSFragmentActivity from the intent the previous
 * screen started, matched by its "type" extra. list waits for the adapter's row count and lays the
 * RecyclerView out so its rows exist. row and find then search those rows for views to tap. The
 * server started in setUp records requests and state, which the assertions read, and tearDown
 * stops it.
 */
package com.ixlelio.wsutils.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.StandIn;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.base.WSWorldShaking;
import com.ixlelio.wsutils.objects.Post;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Predicate;

import stubs.server.StandInServer;

/**
 * Search, posts, timeline, links and web pages, opened from the app's drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    /**
     * Started fresh before each test and stopped after it, so requests() and state() hold only
     * what the current test caused.
     */
    private StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = StandIn.start();
        // Runs after context is set, because the fallback Picasso instance is built on it.
        picasso(context);
    }

    /** Under Robolectric Picasso's own provider does not start, so it has no context yet. */
    static void picasso(Context context) {
        // Picasso.get() throws IllegalStateException while it has no context. setSingletonInstance
        // is reached only then, since Picasso refuses a second singleton once one exists.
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

    /** Starts the app and taps a main menu entry in its drawer; returns the screen that opens. */
    static WSFragmentActivity fromDrawer(String title) {
        // setup() drives the shell through create, start and resume so its NavigationView and menu
        // get built.
        WSWorldShaking shell = Robolectric.buildActivity(WSWorldShaking.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // A one-element array, because the lambda below cannot assign a local variable.
        MenuItem[] entry = {null};
        assertTrue(StandIn.idleUntil(() -> {
            // The navigation view or its menu may not exist yet. A null menu skips the loop and
            // returns false, so idleUntil polls again.
            Menu menu = shell.findViewById(R.id.nav_view) == null ? null : ((NavigationView) shell.findViewById(R.id.nav_view)).getMenu();
            for (int i = 0; menu != null && i < menu.size(); i++) {
                // Every item is checked and a matching item overwrites entry[0], so with duplicate
                // titles the last one wins. Non-matching items keep the earlier match.
                entry[0] = title.contentEquals(menu.getItem(i).getTitle()) ? menu.getItem(i) : entry[0];
            }
            return entry[0] != null;
        }));
        ((NavigationView) shell.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(entry[0].getItemId(), 0);
        // Every drawer entry used through this helper is expected to open a screen whose type
        // extra is 4.
        return next(shell, 4);
    }

    /** The screen of the given type the activity started last, opened as Android opens it. */
    static WSFragmentActivity next(Activity activity, int type) {
        Intent[] intent = new Intent[1];
        assertTrue("no screen of type " + type, StandIn.idleUntil(() -> {
            // getNextStartedActivity takes the intent off Robolectric's queue, so a started intent
            // of another type is dropped and polling continues. An intent without the extra reads
            // as -1, which never matches.
            intent[0] = shadowOf(activity).getNextStartedActivity();
            return intent[0] != null && intent[0].getIntExtra("type", -1) == type;
        }));
        // Robolectric records started activities but never creates them, so the screen is built
        // here from the captured intent.
        return Robolectric.buildActivity(WSFragmentActivity.class, intent[0]).setup().get();
    }

    /**
     * Waits for exactly rows items; a list that settles at any other count fails the assertion.
     */
    static RecyclerView list(Activity activity, int rows) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertTrue(StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows));
        // Without an explicit measure and layout the RecyclerView creates no child views. Then
        // getChildCount is 0 and findViewHolderForAdapterPosition returns null. The 1080 by 8000
        // pixel bounds are tall enough to lay out every row these tests use.
        int tall = View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), tall);
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    /** The row of the list that shows the text. */
    static View row(RecyclerView list, String text) {
        // Only laid-out children are searched, so the list must have gone through list() first.
        for (int i = 0; i < list.getChildCount(); i++) {
            // A substring match on any TextView inside the row; the first matching row is
            // returned.
            if (find(list.getChildAt(i), TextView.class, v -> v.getText().toString().contains(text)) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Depth-first search that checks the view itself before its children in order, and returns the
     * first view of the type that passes the test, or null.
     */
    static <T extends View> T find(View view, Class<T> type, Predicate<T> test) {
        if (type.isInstance(view) && test.test(type.cast(view))) {
            return type.cast(view);
        }
        T found = null;
        // The loop stops as soon as a child subtree yields a match, and it is skipped for views
        // that are not ViewGroups.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), type, test);
        }
        return found;
    }

    private static void search(Activity screen, String text) {
        EditText field = screen.findViewById(R.id.search_text);
        field.setText(text);
        // Only a key-down Enter is dispatched; the search is expected to start from that alone.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void searchListsTheMatchingPostsWithTheirCountAndANoHitSearchShowsTheEmptyView() {
        WSFragmentActivity screen = fromDrawer("Search");
        search(screen, "programme");
        RecyclerView list = list(screen, 1);
        // The hit label is the search_hit string formatted with a count of 1, matching the single
        // row waited for above.
        assertEquals(context.getString(R.string.search_hit, 1), ((TextView) screen.findViewById(R.id.hits)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hits_layout).getVisibility());
        // The query must reach the server as a request on container 31 carrying q=programme.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("container/31?") && r.contains("q=programme")));
        // A tap on the hit opens its link.
        row(list, "Fair programme").performClick();
        // The hit opens a screen of type 58 whose "url" extra is the post's link.
        assertEquals("https://example.org/fair", next(screen, 58).getIntent().getStringExtra("url"));

        search(screen, "snow");
        View empty = screen.findViewById(R.id.empty_view);
        // A search with no hits empties the list and shows empty_view instead.
        assertTrue(StandIn.idleUntil(() -> empty.getVisibility() == View.VISIBLE));
    }

    @Test
    public void aSearchTextWithAnAmpersandIsSearchedWhole() {
        WSFragmentActivity screen = fromDrawer("Search");
        search(screen, "apples");
        RecyclerView list = list(screen, 1);
        search(screen, "apples & pears");
        // After "apples" gives one row, the full text with the ampersand must give none, so the
        // list is replaced by the result for the whole string.
        assertTrue(StandIn.idleUntil(() -> list.getAdapter().getItemCount() == 0));
    }

    @Test
    public void aPostGridOpensItsTimelineWhoseMenuFlagReachesTheStandIn() {
        WSFragmentActivity grid = fromDrawer("Photo wall");
        // A tap on a picture opens the container's timeline.
        list(grid, 3).findViewHolderForAdapterPosition(2).itemView.performClick();
        // A tap on the picture at position 2 opens a screen of type 40 with three rows.
        WSFragmentActivity timeline = next(grid, 40);
        RecyclerView rows = list(timeline, 3);

        // The row's menu holds one entry, which reports the post.
        row(rows, "Fresh apples").findViewById(R.id.button_more).performClick();
        // The row's menu shows as a popup window. The always-true predicate picks the first
        // ListView inside its content.
        ListView menu = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class, v -> true);
        assertEquals(context.getString(R.string.flag_message), menu.getAdapter().getItem(0).toString());
        // Picks item 0, the flag entry checked above.
        menu.performItemClick(null, 0, 0);
        assertTrue(StandIn.idleUntil(() -> context.getString(R.string.flag_send_ok).equals(ShadowToast.getTextOfLatestToast())));
        // The server's flags array must hold an entry for object_id "2", the post behind the
        // "Fresh apples" row.
        assertTrue(server.state().getAsJsonArray("flags").toString().contains("\"object_id\":\"2\""));
    }

    @Test
    public void aLinkPostOpensTheLinkScreenAndAWebPageEntryOpensItsUrl() {
        WSFragmentActivity grid = fromDrawer("Photo wall");
        list(grid, 3).findViewHolderForAdapterPosition(2).itemView.performClick();
        WSFragmentActivity timeline = next(grid, 40);
        row(list(timeline, 3), "Fair programme").performClick();
        WSFragmentActivity link = next(timeline, 58);
        // The link screen itself starts an ACTION_VIEW intent for the post's URL as soon as it is
        // set up.
        Intent tab = shadowOf(link).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://example.org/fair", tab.getDataString());

        // A second shell is started for the Discover entry.
        WSFragmentActivity discover = fromDrawer("Discover");
        row(list(discover, 6), "Project website").performClick();
        // The "Project website" entry opens a type 6 screen whose WebView loads its URL.
        WebView web = next(discover, 6).findViewById(R.id.web_view);
        assertEquals("https://example.org/fair", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aLikeCountsAndASecondLikeTakesItBack() {
        WSFragmentActivity grid = fromDrawer("Photo wall");
        list(grid, 3).findViewHolderForAdapterPosition(2).itemView.performClick();
        WSFragmentActivity timeline = next(grid, 40);
        // The first tap must raise the count to "1" and the second must drop it back to "0". The
        // row is looked up again inside the wait because the list may rebind it after each change.
        for (String count : new String[]{"1", "0"}) {
            row(list(timeline, 3), "Fresh apples").findViewById(R.id.button_like).performClick();
            assertTrue(StandIn.idleUntil(() -> ((TextView) row(list(timeline, 3), "Fresh apples").findViewById(R.id.post_num_likes)).getText().toString().equals(count)));
        }
        // After the unlike, the server keeps the key post:2 with an empty list of likers.
        assertEquals("{\"post:2\":[]}", server.state().get("likes").toString());
    }

    @Test
    public void aPageWithoutALinkShowsItsHtml() {
        WSFragmentActivity discover = fromDrawer("Discover");
        row(list(discover, 6), "About").performClick();
        WebView web = next(discover, 6).findViewById(R.id.web_view);
        // An entry without a link hands its HTML to loadDataWithBaseURL rather than loading a URL.
        assertEquals("<p>The stand-in fair app: lists, chat, photos and more.</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    /** Binds the row's holder again, to the item at the position, as a list reusing the row does. */
    private static View bind(RecyclerView list, RecyclerView.ViewHolder row, int position) {
        ((com.ixlelio.gntutils.a.BaseRecyclerAdapter) list.getAdapter()).onBindViewHolder((com.ixlelio.gntutils.a.a.BaseViewHolder) row, position);
        // onBindViewHolder is called straight on the adapter and bypasses RecyclerView, so the
        // holder shows the new item without any new layout pass.
        return row.itemView;
    }

    /**
     * Repeats the steps the tests take to reach the timeline: Photo wall, then the picture at
     * position 2, then the type 40 screen.
     */
    private static WSFragmentActivity timeline() {
        WSFragmentActivity grid = fromDrawer("Photo wall");
        list(grid, 3).findViewHolderForAdapterPosition(2).itemView.performClick();
        return next(grid, 40);
    }

    @Test
    public void aCellOrStripeBoundAgainToAPostOfAnotherKindShowsOnlyThatPost() {
        // the picture's cell, bound to the link post, shows no picture and opens nothing
        WSFragmentActivity grid = fromDrawer("Photo wall");
        RecyclerView cells = list(grid, 3);
        // The holder built for position 2 is rebound to the item at position 0. It must drop its
        // picture and leave its click with nothing to open.
        View cell = bind(cells, cells.findViewHolderForAdapterPosition(2), 0);
        assertNull(((ImageView) cell.findViewById(R.id.post_image)).getDrawable());
        cell.performClick();
        // Null means the tap started no activity at all.
        assertNull(shadowOf(grid).getNextStartedActivity());

        // the text post's stripe, bound to the link post, shows the link and not the text block
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Opens the stripes screen for container "31" from a plain AppCompatActivity. That screen
        // is expected to have type 31 and three rows.
        WSFragmentActivity.launchPostStripesFromId(host, "31", null);
        RecyclerView stripes = list(next(host, 31), 3);
        // The holder of position 1 is rebound to the item at position 0.
        View stripe = bind(stripes, stripes.findViewHolderForAdapterPosition(1), 0);
        assertEquals(View.VISIBLE, stripe.findViewById(R.id.post_url_content).getVisibility());
        assertEquals(View.GONE, stripe.findViewById(R.id.post_content).getVisibility());
    }

    @Test
    public void aTimelineRowBoundAgainShowsTheNextPictureAndNotTheProfileOfThePostBefore() {
        WSFragmentActivity timeline = timeline();
        RecyclerView list = list(timeline, 3);
        // a network's picture post whose picture fails, after the link post without preview
        ((com.ixlelio.gntutils.a.BaseRecyclerAdapter) list.getAdapter()).add(new Gson().fromJson("{\"id\":9,\"type\":\"PIC\",\"description\":\"Lost\","
                + "\"content\":\"" + server.url() + "media/lost.png\",\"origin_name\":\"FACEBOOK\",\"profile_url\":\"https://www.facebook.com/fair\"}", Post.class));
        // The holder at position 0 is reused for the added post, which is at position 3 after add.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // The same ImageView reference is checked across both rebinds below.
        View picture = bind(list, row, 3).findViewById(R.id.post_image);
        // Picasso hands its answers on in batches, on a timer of its own thread
        assertTrue(StandIn.idleUntil(() -> {
            // Each poll moves the main looper clock forward by 100 ms, so Picasso's delayed batch
            // gets delivered and the failed load can hide the picture.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return picture.getVisibility() == View.GONE;
        }));

        // Rebinding to position 2 must undo the hidden picture and the profile click the previous
        // post set up.
        bind(list, row, 2);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.post_content_image_layout).getVisibility());
        assertEquals(View.VISIBLE, picture.getVisibility());
        row.itemView.findViewById(R.id.user_layout).performClick();
        assertNull(shadowOf(timeline).getNextStartedActivity());
    }

    @Test
    public void aTimelineRowWithoutAListenerTakesAMenuPick() {
        WSFragmentActivity timeline = timeline();
        RecyclerView list = list(timeline, 3);
        // A separate PostAdapter holding the same items, with no listener attached to it here.
        com.ixlelio.wsutils.a.PostAdapter adapter = new com.ixlelio.wsutils.a.PostAdapter(timeline, "wsposttimeline", 1, false);
        adapter.addAll(((com.ixlelio.wsutils.a.PostAdapter) list.getAdapter()).getAll());
        // The holder is created with the attached list as parent and the view type of item 1, but
        // belongs only to the new adapter.
        com.ixlelio.gntutils.a.a.BaseViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.onBindViewHolder(row, 1);
        row.itemView.findViewById(R.id.button_more).performClick();
        ListView menu = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class, v -> true);
        menu.performItemClick(null, 0, 0);
        // The menu pick must run without error and send no flag, so the server's flags array stays
        // empty.
        assertEquals(0, server.state().getAsJsonArray("flags").size());
    }
}
