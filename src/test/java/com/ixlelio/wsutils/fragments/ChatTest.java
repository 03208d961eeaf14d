/*
 * Opens channel, thread, composer and group-chat screens through WSFragmentActivity's launch
 * helpers, using a plain AppCompatActivity host, and drives them against a StandInServer that is
 * started fresh for each test. open() and next() turn each started Intent into a running screen.
 * list(), count() and row() read the screen's RecyclerView: count() polls the adapter size, and
 * row() forces a tall layout so holders exist. Results are checked both on screen and in the
 * server's state, through stored() and score(). Sessions come from StandIn.login and are cleared
 * in tearDown. The last group binds one holder to several items in turn, and drives presses
 * through the touch listener while advancing the main looper's clock.
 */
package com.ixlelio.wsutils.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.StandIn;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.a.b.MessageViewHolder;
import com.ixlelio.wsutils.a.b.SponsorViewHolder;
import com.ixlelio.wsutils.a.b.SysMessageViewHolder;
import com.ixlelio.wsutils.a.b.TextMessageViewHolder;
import com.ixlelio.wsutils.a.b.ThreadHeaderViewHolder;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Message;
import com.ixlelio.wsutils.objects.Reply;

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

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import stubs.server.StandInServer;

/**
 * Channels and message threads, from WSFragmentActivity as the launch helpers open it.
 * The seeded lobby (channel 21) holds, newest first: a notice (SYS), two texts, a picture and an
 * ad; m-lobby-1 (by demo) has one reply (by member).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Started in setUp and stopped in tearDown. Tests read its state() for stored messages, media
     * and flags, and its requests() for what the app asked.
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
        // SessionManager is a singleton, so a login left in place would turn the next test's login
        // checks into writes.
        com.ixlelio.wsutils.k.SessionManager.getInstance().clearSession();
        server.stop();
    }

    /** Runs a launch helper on a started activity and starts what it asked for. */
    private static ActivityController<WSFragmentActivity> open(Consumer<AppCompatActivity> helper) {
        // A started host lets the launch helper call startActivity, and the Intent it records is
        // what next() turns into the screen under test.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        helper.accept(host);
        return next(host);
    }

    /** Starts the screen the activity asked for. */
    private static ActivityController<WSFragmentActivity> next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails here when a helper or click started nothing, rather than later on a null Intent.
        assertNotNull(intent);
        return Robolectric.buildActivity(WSFragmentActivity.class, intent).setup();
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Lays the list out 4000 pixels tall so rows further down get holders as well. For a row
        // that was never laid out, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).itemView.findViewById(id)).getText().toString();
    }

    /** The list of the screen (the first page of a channel with pages). */
    private static RecyclerView list(ActivityController<WSFragmentActivity> screen) {
        return screen.get().findViewById(R.id.recycler_view);
    }

    private static int count(RecyclerView list) {
        // Returns -1 until an adapter is attached, so a poll such as count(list) == 5 keeps
        // waiting instead of throwing.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static Channel lobby() {
        // Builds the seeded lobby channel with id 21 and type N, for the helpers that take a
        // Channel rather than an id or name.
        return new Gson().fromJson("{\"id\":\"21\",\"channel\":\"lobby\",\"type\":\"N\"}", Channel.class);
    }

    /** A message as the stand-in holds it, by key or text. */
    private JsonObject stored(String keyOrText) {
        // Scans the server's messages in order and returns the first whose key or text matches. It
        // returns null when none does, which the poll in the thread test relies on while a reply
        // has not yet arrived.
        for (JsonElement element : server.state().getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject();
            if (keyOrText.equals(message.get("messagekey").getAsString()) || keyOrText.equals(message.get("message").getAsString())) {
                return message;
            }
        }
        return null;
    }

    private int score(String key) {
        return stored(key).get("score").getAsInt();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens the settings of a row and gives its entries. */
    private static List<String> settings(RecyclerView list, int position) {
        // The more icon opens a list dialog. Its labels are collected in display order, so a test
        // can compare the exact list of entries.
        row(list, position).itemView.findViewById(R.id.more_icon).performClick();
        ListView items = latestDialog().getListView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            labels.add(items.getItemAtPosition(i).toString());
        }
        return labels;
    }

    /** Picks an entry of the open settings dialog and confirms what it asks. */
    private static void pick(String label, boolean confirm) {
        ListView items = latestDialog().getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemAtPosition(i).toString().equals(label)) {
                // Clicks the entry by its position. When confirm is true, the confirmation dialog
                // that entry opens is now the latest dialog, and its positive button is pressed.
                items.performItemClick(items.getChildAt(i), i, i);
                if (confirm) {
                    latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    // ---------------------------------------------------------------- 1. a channel

    @Test
    public void aChannelShowsItsMessagesNewestFirst() {
        RecyclerView list = list(open(a -> WSFragmentActivity.launchChannelFromId(a, "lobby")));
        // Five rows: the seeded notice, the two texts, the picture and the ad.
        assertTrue(StandIn.idleUntil(() -> count(list) == 5));

        assertTrue(row(list, 0) instanceof SysMessageViewHolder);
        assertTrue(text(list, 0, R.id.message_text).contains("Be kind to each other."));
        assertTrue(row(list, 1) instanceof TextMessageViewHolder);
        assertEquals("Anyone at the fair today?", text(list, 1, R.id.message_text));
        assertEquals("Welcome to the lobby!", text(list, 2, R.id.message_text));
        // The picture row uses the general MessageViewHolder, not the text holder, and the ad row
        // below uses SponsorViewHolder.
        assertTrue(row(list, 3) instanceof MessageViewHolder);
        assertTrue(row(list, 4) instanceof SponsorViewHolder);
        assertEquals("Fresh pretzels at the fair shop.", text(list, 4, R.id.sponsor_description));
    }

    @Test
    public void aChannelOpenedAgainShowsItsCachedCopyWithoutAskingTheServer() {
        RecyclerView first = list(open(a -> WSFragmentActivity.launchChannelFromId(a, "21")));
        assertTrue(StandIn.idleUntil(() -> count(first) == 5));
        // Clears the log after the first load, so the check below sees only what the second open
        // asked the server.
        server.clearRequests();
        RecyclerView again = list(open(a -> WSFragmentActivity.launchChannelFromId(a, "21")));
        assertTrue(StandIn.idleUntil(() -> count(again) == 5));
        assertEquals("Anyone at the fair today?", text(again, 1, R.id.message_text));
        // The second screen shows the same rows while no request named channel 21. The request
        // list is printed as the failure message.
        assertTrue(server.requests().toString(), server.requests().stream().noneMatch(r -> r.contains("channel/21")));
    }

    @Test
    public void aChannelForSubscribersTakesTheSubscriptionBranch() {
        // A channel given only by its name, with no id or type, is what sends the screen down the
        // subscription path.
        Channel members = new Gson().fromJson("{\"channel\":\"members\"}", Channel.class);
        Activity activity = open(a -> WSFragmentActivity.launchChannel(a, members)).get();

        View notice = activity.findViewById(R.id.subscription_view);
        TextView empty = activity.findViewById(R.id.empty_view);
        // Waits for both the subscription notice and the read-denied text, which arrive after
        // loading. The write button is hidden on that path.
        assertTrue(StandIn.idleUntil(() -> notice.getVisibility() == View.VISIBLE
                && empty.getText().toString().equals(activity.getString(R.string.scopes_read_denied))));
        assertEquals(View.GONE, activity.findViewById(R.id.button_write).getVisibility());
    }

    // ---------------------------------------------------------------- 2. composing

    @Test
    public void aComposedTextAndAPictureAppearInTheChannel() throws Exception {
        // With a session, the write button opens the composer instead of the login screen.
        StandIn.login("demo");
        ActivityController<WSFragmentActivity> channel = open(a -> WSFragmentActivity.launchChannel(a, lobby()));
        RecyclerView list = list(channel);
        assertTrue(StandIn.idleUntil(() -> count(list) == 5));

        channel.get().findViewById(R.id.button_write).performClick();
        Activity composer = next(channel.get()).get();
        // Moves the channel to the background while the composer is in front. Calling
        // start().resume() later is what makes it load again.
        channel.pause().stop();
        ((EditText) composer.findViewById(R.id.message)).setText("Hello from the composer");
        composer.findViewById(R.id.button_send).performClick();
        assertTrue(StandIn.idleUntil(composer::isFinishing));

        // a picture from the gallery, through the group chat of the channel
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A 30 by 20 PNG written to the cache directory becomes the gallery's result below.
        File picture = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(30, 20, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity chat = open(a -> WSFragmentActivity.launchGroupChat(a, "lobby", "Lobby")).get();
        chat.findViewById(R.id.button_picture).performClick();
        // The picture button asks for content through startActivityForResult, and receiveResult
        // hands back the file's URI as the chosen picture.
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Waits for the upload to reach the server, whose media array then holds two entries.
        assertTrue(StandIn.idleUntil(() -> server.state().getAsJsonArray("media").size() == 2));

        // back in the channel, it reads the messages again
        channel.start().resume();
        // Seven rows: the five seeded rows, plus the sent text and the picture. Newest comes
        // first, so the picture that was sent last is row 0 and the text is row 1.
        assertTrue(StandIn.idleUntil(() -> count(list) == 7));
        assertTrue(row(list, 0) instanceof MessageViewHolder);
        assertEquals("Hello from the composer", text(list, 1, R.id.message_text));
    }

    // ---------------------------------------------------------------- 3. a thread

    @Test
    public void aThreadShowsTheMessageWithItsRepliesAndAReplyIsAdded() {
        StandIn.login("demo");
        ActivityController<WSFragmentActivity> channel = open(a -> WSFragmentActivity.launchChannelFromId(a, "lobby"));
        RecyclerView messages = list(channel);
        assertTrue(StandIn.idleUntil(() -> count(messages) == 5));
        // Row 2 is the welcome message, and tapping it opens its thread.
        row(messages, 2).itemView.performClick();

        ActivityController<WSFragmentActivity> thread = next(channel.get());
        RecyclerView list = list(thread);
        // Two rows: the thread header holding the message, then its single reply.
        assertTrue(StandIn.idleUntil(() -> count(list) == 2));
        assertTrue(row(list, 0) instanceof ThreadHeaderViewHolder);
        assertEquals("Welcome to the lobby!", text(list, 0, R.id.message_text));
        assertEquals("Thanks, glad to be here.", text(list, 1, R.id.message_text));

        thread.get().findViewById(R.id.button_chat).performClick();
        Activity producer = next(thread.get()).get();
        // The thread goes to the background while the producer is in front, and start().resume()
        // below makes it reload.
        thread.pause().stop();
        ((EditText) producer.findViewById(R.id.producer_text)).setText("See you at the fair.");
        producer.findViewById(R.id.button_send_text).performClick();
        assertTrue(StandIn.idleUntil(() -> stored("See you at the fair.") != null));
        // The new reply is stored under the tapped message's key as its parent.
        assertEquals("m-lobby-1", stored("See you at the fair.").get("parent").getAsString());

        thread.start().resume();
        // Three rows now. In the thread, replies follow the header oldest first, so the new reply
        // is row 2.
        assertTrue(StandIn.idleUntil(() -> count(list) == 3));
        assertEquals("See you at the fair.", text(list, 2, R.id.message_text));
    }

    // ---------------------------------------------------------------- 4. votes

    @Test
    public void votesOnAMessageAndOnAReplyChangeTheCountsOnTheStandIn() {
        StandIn.login("demo");
        RecyclerView list = list(open(a -> WSFragmentActivity.launchChannelFromId(a, "lobby")));
        assertTrue(StandIn.idleUntil(() -> count(list) == 5));
        assertEquals("1", text(list, 1, R.id.score));

        row(list, 1).itemView.findViewById(R.id.vote_up_layout).performClick();
        // Waits until both the server's score and the row's score read 2, so a screen that updated
        // only one of them fails.
        assertTrue(StandIn.idleUntil(() -> score("m-lobby-2") == 2 && text(list, 1, R.id.score).equals("2")));

        // Opens the thread for m-lobby-1 directly. Its row 1 is the reply whose down vote must
        // bring the server's score to -1.
        RecyclerView replies = list(open(a -> WSFragmentActivity.launchMessage(a, lobby(), "m-lobby-1", true)));
        assertTrue(StandIn.idleUntil(() -> count(replies) == 2));
        row(replies, 1).itemView.findViewById(R.id.vote_down_layout).performClick();
        assertTrue(StandIn.idleUntil(() -> score("r-lobby-1-1") == -1));
    }

    @Test
    public void withoutASessionVotingAndWritingOpenTheLogin() {
        // No login here: both voting and writing must start the login screen instead of acting.
        ActivityController<WSFragmentActivity> channel = open(a -> WSFragmentActivity.launchChannel(a, lobby()));
        RecyclerView list = list(channel);
        assertTrue(StandIn.idleUntil(() -> count(list) == 5));

        row(list, 1).itemView.findViewById(R.id.vote_up_layout).performClick();
        // Read without polling, so the login screen must already have been started by the time
        // performClick returns.
        assertEquals(WSLoginActivity.class.getName(), shadowOf(channel.get()).getNextStartedActivity().getComponent().getClassName());
        channel.get().findViewById(R.id.button_write).performClick();
        assertEquals(WSLoginActivity.class.getName(), shadowOf(channel.get()).getNextStartedActivity().getComponent().getClassName());
        // The vote that was turned away left the server's score at its seeded 1.
        assertEquals(1, score("m-lobby-2"));
    }

    // ---------------------------------------------------------------- 5. delete, hide, flag, share

    @Test
    public void theOwnerDeletesOneMessageAndHidesAnother() {
        // the channel alone (as the subscription list opens it), then with its pages
        StandIn.login("demo");
        RecyclerView list = list(open(a -> WSFragmentActivity.launchChannelFromId(a, "lobby")));
        assertTrue(StandIn.idleUntil(() -> count(list) == 5));
        // Row 2 is demo's own message. Deleting it removes the row and marks it deleted on the
        // server.
        settings(list, 2);
        pick(context.getString(R.string.delete_message_title), true);
        assertTrue(StandIn.idleUntil(() -> count(list) == 4));
        assertTrue(stored("m-lobby-1").get("deleted").getAsBoolean());

        // Switches to another user, who opens the same channel through the Channel object.
        com.ixlelio.wsutils.k.SessionManager.getInstance().clearSession();
        StandIn.login("member");
        RecyclerView again = list(open(a -> WSFragmentActivity.launchChannel(a, lobby())));
        assertTrue(StandIn.idleUntil(() -> count(again) == 4));
        // After the delete, row 2 holds the picture message, which this user hides. The server
        // then marks m-lobby-4 as hidden and the list drops to three rows.
        assertTrue(row(again, 2) instanceof MessageViewHolder);
        settings(again, 2);
        pick(context.getString(R.string.hide_message_title), true);
        assertTrue(StandIn.idleUntil(() -> count(again) == 3));
        assertTrue(stored("m-lobby-4").get("hidden").getAsBoolean());
    }

    @Test
    public void aStrangersMessageIsFlaggedAndSharedButNotDeleted() {
        StandIn.login("demo");
        ActivityController<WSFragmentActivity> channel = open(a -> WSFragmentActivity.launchChannelFromId(a, "lobby"));
        RecyclerView list = list(channel);
        assertTrue(StandIn.idleUntil(() -> count(list) == 5));

        // For another user's message, the settings offer only share and flag, in that order, with
        // no delete entry.
        assertEquals(Arrays.asList(context.getString(R.string.button_share), context.getString(R.string.flag_message)), settings(list, 1));
        pick(context.getString(R.string.flag_message), true);
        assertTrue(StandIn.idleUntil(() -> server.state().get("flags").toString().contains("m-lobby-2")));

        settings(list, 1);
        // Sharing asks for no confirmation. A text share starts a chooser whose EXTRA_INTENT
        // carries the message text.
        pick(context.getString(R.string.button_share), false);
        Intent share = shadowOf(channel.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Anyone at the fair today?", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aPictureIsSharedWithAnAppThatTakesImages() throws Exception {
        ComponentName gallery = new ComponentName("org.example.gallery", "org.example.gallery.Share");
        // Registers an activity that accepts ACTION_SEND for images, so a picture share has a
        // target to resolve.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter images = new IntentFilter(Intent.ACTION_SEND);
        images.addCategory(Intent.CATEGORY_DEFAULT);
        images.addDataType("image/*");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(gallery, images);
        StandIn.login("demo");
        ActivityController<WSFragmentActivity> channel = open(a -> WSFragmentActivity.launchChannelFromId(a, "lobby"));
        RecyclerView list = list(channel);
        assertTrue(StandIn.idleUntil(() -> count(list) == 5));

        // Row 3 is the picture. Its share starts the ACTION_SEND itself once the image has loaded,
        // rather than a chooser as in the text share.
        settings(list, 3);
        pick(context.getString(R.string.button_share), false);
        Intent[] sent = new Intent[1];
        // Picasso hands a loaded picture over after a short delay on the main looper's clock
        assertTrue(StandIn.idleUntil(() -> {
            // Each poll advances the main looper's clock by 100 ms, so the delayed hand-over can
            // run.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Runtime.getRuntime().gc();
            return (sent[0] = shadowOf(channel.get()).getNextStartedActivity()) != null;
        }));
        assertEquals(Intent.ACTION_SEND, sent[0].getAction());
        assertEquals("image/png", sent[0].getType());
        assertNotNull(sent[0].getParcelableExtra(Intent.EXTRA_STREAM));
    }

    // ---------------------------------------------------------------- 6. a notice

    @Test
    public void aNoticesThreadReloadsOnAPull() {
        // Opens the notice's own thread, which holds just the one row.
        RecyclerView list = list(open(a -> WSFragmentActivity.launchMessage(a, lobby(), "m-lobby-3", true)));
        assertTrue(StandIn.idleUntil(() -> count(list) == 1));
        // The list sits directly inside the SwipeRefreshLayout.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        swipe.setRefreshing(true);
        // setRefreshing(true) does not notify the listener, so the private listener is fetched and
        // called the way a pull would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // The screen turns refreshing off when the reload ends, which is what this wait detects.
        assertTrue(StandIn.idleUntil(() -> !swipe.isRefreshing()));
        assertTrue(text(list, 0, R.id.message_text).contains("Be kind to each other."));
    }

    @Test
    public void aDismissedNoticeStaysDismissed() {
        RecyclerView list = list(open(a -> WSFragmentActivity.launchChannelFromId(a, "lobby")));
        assertTrue(StandIn.idleUntil(() -> count(list) == 5));
        // Dismissing removes the notice at once: the count of four is checked without polling.
        row(list, 0).itemView.findViewById(R.id.cancel_layout).performClick();
        assertEquals(4, count(list));

        // the stand-in still sends the notice; the channel opened again leaves it out
        server.clearRequests();
        RecyclerView again = list(open(a -> WSFragmentActivity.launchChannelFromId(a, "lobby")));
        // Waits for the second load's request, then waits a further 500 ms of wall-clock time.
        // This gives a notice that came back time to show up before the rows are checked.
        assertTrue(StandIn.idleUntil(() -> server.requests().stream().anyMatch(r -> r.contains("channel/lobby"))));
        long end = System.currentTimeMillis() + 500;
        StandIn.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(4, count(again));
        for (int i = 0; i < 4; i++) {
            assertFalse(row(again, i) instanceof SysMessageViewHolder);
        }
    }

    // ---------------------------------------------------------------- 7. a failing server

    @Test
    public void aChannelListCutOffStopsLoading() {
        // Cuts the channel-list answer. The loading wheel must still go away rather than spin
        // forever.
        server.trouble("api/channels", StandInServer.Trouble.CUT);
        Activity channels = open(a -> WSFragmentActivity.launchChannelsFromId(a, "")).get();
        View wheel = channels.findViewById(R.id.loading_wheel);
        assertTrue(StandIn.idleUntil(() -> wheel.getVisibility() == View.GONE));
    }

    @Test
    public void aGroupChatWhoseServerAnswersTooLateStopsLoadingAndSaysATextOrPictureWasNotSent() throws Exception {
        // Delays every message send. Both the text and the picture sent below then fail.
        server.trouble("api/message", StandInServer.Trouble.LATE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = new File(context.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(30, 20, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity chat = open(a -> WSFragmentActivity.launchGroupChat(a, "lobby", "Lobby")).get();
        ((EditText) chat.findViewById(R.id.message)).setText("Anyone here?");
        chat.findViewById(R.id.button_send).performClick();
        chat.findViewById(R.id.button_picture).performClick();
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Right after picking, the chat holds exactly one chat_ copy of the picture in the cache
        // directory.
        assertEquals(1, context.getCacheDir().list((dir, name) -> name.startsWith("chat_")).length);

        // the list stops loading, the send button works again and the picture's copy is gone
        View wheel = chat.findViewById(R.id.loading_wheel);
        // All three must hold together: the wheel is hidden, the send button is enabled again, and
        // no chat_ copy is left in the cache.
        assertTrue(StandIn.idleUntil(() -> wheel.getVisibility() == View.GONE && chat.findViewById(R.id.button_send).isEnabled()
                && context.getCacheDir().list((dir, name) -> name.startsWith("chat_")).length == 0));
        assertEquals(context.getString(R.string.composer_send_error), ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- 8. rows bound again, presses

    /** Binds one new holder of the list's adapter to each item in turn, as a list reusing a row does. */
    private static RecyclerView.ViewHolder rebound(RecyclerView list, Object... items) {
        // Casts to the raw adapter type so any item can be added. Each item is appended at the
        // end, so the position to bind is always the last one.
        com.ixlelio.gntutils.a.BaseRecyclerAdapter adapter = (com.ixlelio.gntutils.a.BaseRecyclerAdapter) list.getAdapter();
        com.ixlelio.gntutils.a.a.BaseViewHolder holder = null;
        for (Object item : items) {
            adapter.add(item);
            int position = adapter.getItemCount() - 1;
            if (holder == null) {
                // One holder is created from the first item's view type and bound to every later
                // item. The last binding must therefore undo whatever state the earlier ones left
                // behind.
                holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
            }
            adapter.onBindViewHolder(holder, position);
        }
        return holder;
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Calls the view's touch listener directly with an event at (1, 1). The event is not
        // dispatched through the view hierarchy.
        shadowOf(view).getOnTouchListener().onTouch(view, MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    private static void later(long millis) {
        // Advances the main looper's clock, which runs any posted callback that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static boolean pictureShown() {
        // The picture preview counts as shown when the latest popup window exists and is showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing();
    }

    /** A tap, then a press released before the hold time: the picture opens only on a held press. */
    private static void tapThenPressThenHold(View picture) {
        // A tap, 50 ms of rest, then a press released after 110 ms: no preview may open, and none
        // may open 300 ms after the release. Only the last press, held for 300 ms, may show it.
        touch(picture, MotionEvent.ACTION_DOWN);
        later(100);
        touch(picture, MotionEvent.ACTION_UP);
        later(50);
        touch(picture, MotionEvent.ACTION_DOWN);
        later(110);
        assertFalse(pictureShown());
        touch(picture, MotionEvent.ACTION_UP);
        later(300);
        assertFalse(pictureShown());

        touch(picture, MotionEvent.ACTION_DOWN);
        later(300);
        assertTrue(pictureShown());
    }

    @Test
    public void aPictureOpensOnAHeldPressNotOnAShortPressAfterATap() {
        RecyclerView list = list(open(a -> WSFragmentActivity.launchChannelFromId(a, "lobby")));
        assertTrue(StandIn.idleUntil(() -> count(list) == 5));
        // Row 3 of the lobby is the picture message.
        tapThenPressThenHold(row(list, 3).itemView);
    }

    @Test
    public void aReplyRowBoundAgainShowsTheTimeOfAnAnonymousReplyAndItsPictureOpensOnAHeldPress() {
        RecyclerView list = list(open(a -> WSFragmentActivity.launchMessage(a, lobby(), "m-lobby-1", true)));
        assertTrue(StandIn.idleUntil(() -> count(list) == 2));
        Gson gson = new Gson();
        // Both replies point to the same picture. The named one is in a type N channel with a
        // sender, the anonymous one is in a type A channel without a sender.
        String named = "{\"channel_type\":\"N\",\"user_from_screenname\":\"demo\",\"created\":\"2024-05-01 10:06:00\",\"media\":\"" + server.url() + "media/seed-lake.png\",";
        String anonymous = "{\"channel_type\":\"A\",\"created\":\"2024-05-01 10:07:00\",\"media\":\"" + server.url() + "media/seed-lake.png\",";
        // For each type, the named reply is bound first and the anonymous one second. The time and
        // clock must still be visible after the anonymous binding.
        for (String type : new String[]{"TXT", "PIC"}) {
            View row = rebound(list, gson.fromJson(named + "\"type\":\"" + type + "\",\"message\":\"Named\"}", Reply.class),
                    gson.fromJson(anonymous + "\"type\":\"" + type + "\",\"message\":\"Anonymous\"}", Reply.class)).itemView;
            assertEquals(View.VISIBLE, row.findViewById(R.id.time_to_go).getVisibility());
            assertEquals(View.VISIBLE, row.findViewById(R.id.clock).getVisibility());
            if (type.equals("PIC")) {
                tapThenPressThenHold(row.findViewById(R.id.message_pic_layout));
            }
        }
    }

    @Test
    public void anAdRowBoundAgainShowsThePictureLabelAndPanelOfTheNextAd() {
        RecyclerView list = list(open(a -> WSFragmentActivity.launchChannelFromId(a, "lobby")));
        assertTrue(StandIn.idleUntil(() -> count(list) == 5));
        Gson gson = new Gson();
        // An ad with plain words only is bound first, then one with sponsoredflag, a title and a
        // picture. The picture, panel and sponsored label must all be visible after the second
        // binding.
        View row = rebound(list, gson.fromJson("{\"sponsored\":true,\"type\":\"URL\",\"message\":\"Plain words\"}", Message.class),
                gson.fromJson("{\"sponsored\":true,\"sponsoredflag\":true,\"type\":\"URL\",\"message\":\"Lake tours\",\"content_title\":\"Boats\","
                        + "\"media\":\"" + server.url() + "media/seed-lake.png\"}", Message.class)).itemView;
        assertEquals("Lake tours", ((TextView) row.findViewById(R.id.sponsor_description)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.sponsor_content).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.sponsor_background).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.sponsor_sponsored_by).getVisibility());
    }
}
