package com.ixlelio.wsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.h.b_2;
import com.ixlelio.wsutils.k.Token;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.objects.Message;
import com.ixlelio.wsutils.objects.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WSApiTest {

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

    /** Collects the first answer of a call. */
    private static class Answer<T> implements b_2.b_3<T>, b_2.a_2<T> {
        final AtomicReference<T> result = new AtomicReference<>();
        final AtomicReference<Throwable> error = new AtomicReference<>();

        @Override
        public void onSuccess(T returnObject) {
            result.compareAndSet(null, returnObject);
        }

        @Override
        public void onError(VolleyError e) {
            error.compareAndSet(null, e);
        }

        @Override
        public void onError(Throwable e) {
            error.compareAndSet(null, e);
        }

        T await() {
            StandIn.idleUntil(() -> result.get() != null || error.get() != null);
            return result.get();
        }
    }

    private ArrayList<Message> readChannel(String id) {
        Answer<Channel> channel = new Answer<>();
        WSApi.getChannel(context, id, new ArrayMap<>(), channel, true);
        assertNotNull(channel.await());
        return channel.result.get().getObjects();
    }

    private void login(String user, String password, Answer<String> answer) {
        com.ixlelio.wsutils.k.a_2.getInstance().login(context, user, password, new com.ixlelio.wsutils.k.a_2.a_3<String>() {
            @Override
            public void onSuccess(String response) {
                answer.onSuccess(response);
            }

            @Override
            public void onError(VolleyError error) {
                answer.onError(error);
            }
        });
        answer.await();
    }

    @Test
    public void settingsComeBackParsedAndAreCachedForTheNextStart() {
        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        Answer<AppSettings> first = new Answer<>();
        WSApi.getSettings(context, prefs, false, first, AppSettings.class);

        AppSettings settings = first.await();
        assertNotNull(settings);
        assertEquals(1, settings.getId());
        assertFalse(settings.getSettings().getMenus().getHot().isEmpty());

        server.stop();
        Answer<AppSettings> offline = new Answer<>();
        WSApi.getSettings(context, prefs, false, offline, AppSettings.class);
        AppSettings cached = offline.await();
        assertNotNull(cached);
        assertEquals(settings.getDisplay_name(), cached.getDisplay_name());
    }

    @Test
    public void aLoginGivesATokenThatLaterCallsCarryAndThatIsRefreshedWhenExpired() {
        login("demo", "demo-pass", new Answer<>());
        com.ixlelio.wsutils.k.a_2 session = com.ixlelio.wsutils.k.a_2.getInstance();
        assertTrue(session.isSessionActive());
        String token = session.getAccessToken();

        Answer<User> me = new Answer<>();
        WSApi.getMe(context, new ArrayMap<>(), me);
        assertEquals("demo", me.await().getScreenname());
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("/api/me?") && r.contains("access_token=" + token)));

        // the token runs out on both sides: the next check refreshes it
        server.expireAccessTokens();
        Token stored = Token.readToken(context);
        stored.setExpires_at(0L);
        Token.writeToken(context, stored);
        assertFalse(session.isSessionActive());
        AtomicReference<String> state = new AtomicReference<>();
        session.isSessionActiveAndTokenRefreshed(new com.ixlelio.wsutils.k.a_2.b_2() {
            @Override
            public void isActive() {
                state.set("active");
            }

            @Override
            public void isNotActive() {
                state.set("not active");
            }

            @Override
            public void noConnection() {
                state.set("no connection");
            }
        });
        StandIn.idleUntil(() -> state.get() != null);
        assertEquals("active", state.get());
        assertNotEquals(token, session.getAccessToken());

        Answer<User> again = new Answer<>();
        WSApi.getMe(context, new ArrayMap<>(), again);
        assertEquals("demo", again.await().getScreenname());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        Answer<String> answer = new Answer<>();
        login("demo", "wrong", answer);

        assertNull(answer.result.get());
        assertEquals(401, ((VolleyError) answer.error.get()).networkResponse.statusCode);
        assertFalse(com.ixlelio.wsutils.k.a_2.getInstance().isLoggedIn());
    }

    @Test
    public void aVoteChangesTheCountThatTheNextReadReturns() {
        int before = readChannel("21").get(1).getScore();

        Answer<Interaction> vote = new Answer<>();
        WsApi.voteUp(context, new ArrayMap<>(), "m-lobby-2", vote);
        assertEquals("", vote.await().getError());

        assertEquals(before + 1, vote.result.get().getCount());
        assertEquals(before + 1, readChannel("21").get(1).getScore());
    }

    @Test
    public void deletedAndHiddenMessagesLeaveTheChannel() {
        login("demo", "demo-pass", new Answer<>());
        ArrayMap<String, String> delete = new ArrayMap<>();
        delete.put("channel", "21");
        delete.put("messagekey", "m-lobby-1");
        Answer<String> deleted = new Answer<>();
        WSApi.deleteMessage(context, delete, deleted);
        assertTrue(deleted.await().contains("OK"));

        ArrayMap<String, String> hide = new ArrayMap<>();
        hide.put("channel", "21");
        Answer<String> hidden = new Answer<>();
        WSApi.hideMessage(context, "m-lobby-2", hide, hidden);
        assertTrue(hidden.await().contains("OK"));

        ArrayList<String> keys = new ArrayList<>();
        for (Message message : readChannel("21")) {
            keys.add(message.getMessageKey());
        }
        assertFalse(keys.contains("m-lobby-1"));
        assertFalse(keys.contains("m-lobby-2"));
        assertTrue(keys.contains("m-lobby-3"));
    }

    @Test
    public void aSubscriptionOnlyChannelReachesTheErrorBranch() {
        Answer<Channel> channel = new Answer<>();
        WSApi.getChannel(context, "22", new ArrayMap<>(), channel, true);
        channel.await();

        VolleyError error = (VolleyError) channel.error.get();
        assertEquals(403, error.networkResponse.statusCode);
        assertTrue(new String(error.networkResponse.data, StandardCharsets.UTF_8).contains("SUBSCRIPTION REQUIRED"));
    }
}
