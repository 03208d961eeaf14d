/*
 * Tests the session against a StandInServer that setUp starts and tearDown stops for each test: a
 * login yields an access token, and WSApi.getMe sends that token in its query. Once the token is
 * expired both on the server and in the stored Token, the session check refreshes it and the next
 * call succeeds with the new one. Answer makes the callback API blocking by running the main
 * looper until a result or an error arrives.
 */
package com.ixlelio.wsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.h.ApiCallbacks;
import com.ixlelio.wsutils.k.Token;
import com.ixlelio.wsutils.objects.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    private static class Answer<T> implements ApiCallbacks.ResultCallback<T> {
        final AtomicReference<T> result = new AtomicReference<>();
        final AtomicReference<VolleyError> error = new AtomicReference<>();

        @Override
        public void onSuccess(T returnObject) {
            result.compareAndSet(null, returnObject);
        }

        @Override
        public void onError(VolleyError e) {
            error.compareAndSet(null, e);
        }

        /**
         * Gives null after an error or after 30 s with no answer, so a failed call surfaces as a
         * NullPointerException at getScreenname.
         */
        T await() {
            StandIn.idleUntil(() -> result.get() != null || error.get() != null);
            return result.get();
        }
    }

    @Test
    public void aLoginGivesATokenThatLaterCallsCarryAndThatIsRefreshedWhenExpired() {
        StandIn.login("demo");
        com.ixlelio.wsutils.k.SessionManager session = com.ixlelio.wsutils.k.SessionManager.getInstance();
        assertTrue(session.isSessionActive());
        String token = session.getAccessToken();

        Answer<User> me = new Answer<>();
        WSApi.getMe(context, new ArrayMap<>(), me);
        assertEquals("demo", me.await().getScreenname());
        // server.requests() holds the request texts; one of them must be the /api/me call with the
        // login's token as access_token.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("/api/me?") && r.contains("access_token=" + token)));

        // the token runs out on both sides: the next check refreshes it
        server.expireAccessTokens();
        Token stored = Token.readToken(context);
        // An expires_at of 0 makes the stored token count as expired, so isSessionActive turns
        // false at once.
        stored.setExpires_at(0L);
        Token.writeToken(context, stored);
        assertFalse(session.isSessionActive());
        AtomicReference<String> state = new AtomicReference<>();
        // Each of the three outcomes stores its own word, and the wait ends when any of them is
        // set.
        session.isSessionActiveAndTokenRefreshed(new com.ixlelio.wsutils.k.SessionManager.SessionStateCallback() {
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
        // A different token shows that a refresh replaced it.
        assertNotEquals(token, session.getAccessToken());

        Answer<User> again = new Answer<>();
        // The server's old tokens are expired, so this answer shows that the refreshed token is
        // accepted.
        WSApi.getMe(context, new ArrayMap<>(), again);
        assertEquals("demo", again.await().getScreenname());
    }
}
