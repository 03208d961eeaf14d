package com.ixlelio.wsutils.fragments;

import static com.ixlelio.wsutils.StandIn.idleUntil;
import static com.ixlelio.wsutils.WSFragmentActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;

import com.android.volley.VolleyError;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.*;
import com.ixlelio.gntutils.audio.GNTAudioService;
import com.ixlelio.wsutils.*;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSWorldShaking;
import com.ixlelio.wsutils.objects.Content;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.*;
import java.util.regex.*;

import stubs.server.StandInServer;

/**
 * WSFragmentActivity's screens, opened by its launch helpers from the started app.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    private StandInServer server;
    private Application app;
    /**
     * Set by each test through startApp; shows reads the next started activity from it, so shows
     * works only after startApp.
     */
    private WSWorldShaking shell;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The app from its launcher, once its main screen is built. */
    static WSWorldShaking startApp(Intent intent) {
        // setup() runs the whole create, start and resume sequence. The bottom navigation appears
        // only after later looper work, so it is polled, and the test fails if it never shows up.
        WSWorldShaking shell = Robolectric.buildActivity(WSWorldShaking.class, intent.setAction(Intent.ACTION_MAIN)).setup().get();
        assertTrue(idleUntil(() -> shell.findViewById(R.id.bottom_nav) != null));
        return shell;
    }

    static Content content(Application app, String id) {
        // A one-element array lets the anonymous callback hand the response back. The callback
        // runs on a later looper turn, so the value is polled. onError leaves it null, so a failed
        // request ends in a failed wait rather than a null return.
        Content[] content = new Content[1];
        WSApi.getContent(app, id, new androidx.collection.ArrayMap<>(), new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<Content>() {
            public void onSuccess(Content response) {
                content[0] = response;
            }

            public void onError(VolleyError error) {
            }
        });
        assertTrue(idleUntil(() -> content[0] != null));
        return content[0];
    }

    static JsonObject find(StandInServer server, String list, String key, String value) {
        for (JsonElement e : server.state().getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Android binds the audio service. */
    static GNTAudioService audio(Application app) {
        // Robolectric does not bind services on its own. Registering this instance's binder for
        // the service's ComponentName makes the app's bindService receive it, so the test observes
        // the same player the app drives.
        GNTAudioService audio = Robolectric.buildService(GNTAudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GNTAudioService.class), audio.onBind(null));
        return audio;
    }

    /**
     * Selects every drawer item with that title through performIdentifierAction, as a tap would.
     * With no match nothing happens, and the caller's next wait for a started screen fails.
     */
    static void drawer(WSWorldShaking shell, String title) {
        Menu drawer = ((NavigationView) shell.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            if (title.contentEquals(drawer.getItem(i).getTitle())) {
                drawer.performIdentifierAction(drawer.getItem(i).getItemId(), 0);
            }
        }
    }

    /** The intent of the screen of this type the activity started. */
    static Intent started(Activity activity, int type) {
        Intent[] intent = new Intent[1];
        assertTrue("no screen of type " + type, idleUntil(() -> {
            // getNextStartedActivity removes each intent it returns, so started intents of other
            // types seen while polling are dropped. The array carries the matching intent out of
            // the lambda.
            intent[0] = shadowOf(activity).getNextStartedActivity();
            return intent[0] != null && intent[0].getIntExtra("type", -1) == type;
        }));
        return intent[0];
    }

    static WSFragmentActivity next(Activity activity, int type) {
        return Robolectric.buildActivity(WSFragmentActivity.class, started(activity, type)).setup().get();
    }

    /**
     * Depth-first concatenation of every TextView's text, each followed by " | ". Buttons and
     * EditTexts count as leaves because they are TextViews. A title "A" beside a group holding "B"
     * gives "A | B | ", which callers search with contains.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " | ";
        }
        String texts = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    private static String screen(Activity activity) {
        // Only the fragment container is read, so texts outside the screen's fragment never
        // satisfy a check.
        return texts(activity.findViewById(R.id.frame_layout));
    }

    /** The next screen of this type, once it shows these texts. */
    private WSFragmentActivity shows(int type, String... texts) {
        // Each text gets its own wait, so a failure names the missing text and prints what the
        // screen did show.
        WSFragmentActivity screen = next(shell, type);
        for (String text : texts) {
            assertTrue(type + " shows " + text + ": " + screen(screen), idleUntil(() -> screen(screen).contains(text)));
        }
        return screen;
    }

    @Test
    public void eachDetailScreenShowsItsContent() {
        shell = startApp(new Intent());
        Content speaker = content(app, "218");
        launchPersonDetail(shell, speaker);
        shows(5, "Dana Demo", "Dana runs the fair since 2010.");
        launchPersonBio(shell, speaker);
        shows(26, "Dana Demo", "Dana talks at 14:00 on the main stage.");
        launchFullscreenImage(shell, content(app, "207"), null);
        shows(1, "Floor plan");
        launchEventDetail(shell, content(app, "103"));
        shows(2, "Summer fair", "Jun 1, 2024", "Music and food all day.");
        launchEventDetailWithId(shell, "142");
        shows(54, "Club tournament", "Jun 30, 2099", "Sign up at the desk.");
        launchPlayerList(shell, "204");
        // Beyond the title, the stream list's adapter must hold exactly two entries.
        assertEquals(2, ((ListView) shows(29, "Main stage live").findViewById(R.id.stream_list)).getCount());
        launchPlayerFromId(shell, "206");
        shows(36, "Market talk");
        launchGameDetail(shell, content(app, "208"));
        shows(12, "Fair quiz game", "Find all the stalls.");
        launchQuiz(shell, content(app, "209"));
        shows(64, "Fair quiz", "When does the fair open?", "At 10:00", "At noon");
        launchExercise(shell, content(app, "213"));
        shows(60, "Build a stall", "1. Book a place", "2. Set up the tent");
        launchTopicContent(shell, content(app, "216"));
        shows(33, "Food at the fair", "Stalls from all over the region.", "Vegetarian corner");
        // This screen is opened from the drawer rather than a launch helper; shows still finds it
        // by the type extra of the started intent.
        drawer(shell, "Weather");
        shows(4, "Vienna", "21.5 °C", "Sunny");
    }

    @Test
    public void anAlbumListsItsSongsAndASongPlaysAndPauses() {
        shell = startApp(new Intent());
        GNTAudioService audio = audio(app);
        // ShadowMediaPlayer only prepares data sources registered in advance; this one gets a
        // 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "media/opening-march.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        launchAlbumDetail(shell, content(app, "201"));
        WSFragmentActivity album = shows(8, "Fair songs", "Opening march", "Evening waltz");
        // The song screen is started by the album activity, not the shell, so next reads from
        // album.
        shadowOf((ListView) album.findViewById(R.id.song_list)).performItemClick(0);
        WSFragmentActivity song = next(album, 7);
        assertTrue(screen(song).contains("Opening march"));
        Button play = song.findViewById(R.id.button_play);
        play.performClick();
        // Playback state changes after the service handles the click, so it is polled before the
        // button label is checked.
        assertTrue(idleUntil(audio::isPlaying));
        assertEquals("Pause", play.getText().toString());
        play.performClick();
        assertTrue(idleUntil(() -> !audio.isPlaying()));
        assertEquals("Play", play.getText().toString());
    }

    @Test
    public void aQuestionAndASpeakerFeedbackReachTheStandIn() {
        shell = startApp(new Intent());
        Content speaker = content(app, "218");
        launchQuestionFragment(shell, speaker);
        WSFragmentActivity question = shows(23, "Dana Demo");
        ((EditText) question.findViewById(R.id.question)).setText("When do you start?");
        question.findViewById(R.id.button_send).performClick();
        assertTrue(idleUntil(() -> app.getString(R.string.question_sent).equals(ShadowToast.getTextOfLatestToast())));

        launchSpeakerFeedback(shell, speaker);
        WSFragmentActivity feedback = shows(25, "Dana Demo");
        ((RatingBar) feedback.findViewById(R.id.rating)).setRating(4);
        ((EditText) feedback.findViewById(R.id.comment)).setText("Great talk");
        feedback.findViewById(R.id.button_send).performClick();
        assertTrue(idleUntil(() -> app.getString(R.string.feedback_sent).equals(ShadowToast.getTextOfLatestToast())));
        for (String text : new String[]{"When do you start?", "Great talk"}) {
            assertEquals("218", find(server, "posts", "description", text).get("container_id").getAsString());
        }
    }

    @Test
    public void aQuestionTheServerTakesTooLongForShowsTheErrorAndCanBeSentAgain() {
        shell = startApp(new Intent());
        server.trouble("legacy/post", StandInServer.Trouble.LATE);
        launchQuestionFragment(shell, content(app, "218"));
        WSFragmentActivity question = shows(23, "Dana Demo");
        ((EditText) question.findViewById(R.id.question)).setText("When do you start?");
        question.findViewById(R.id.button_send).performClick();
        assertTrue(idleUntil(() -> app.getString(R.string.other_error).equals(ShadowToast.getTextOfLatestToast())));
        // After the error the send button must be enabled again so the question can be resent.
        assertTrue(question.findViewById(R.id.button_send).isEnabled());
    }

    @Test
    public void theUserProfileShowsMeAndSavesAChangedName() {
        // Logging in before the app starts makes the profile load this user; the saved change is
        // then looked up under user id 1001.
        StandIn.login("demo");
        shell = startApp(new Intent());
        launchUserProfile(shell);
        WSFragmentActivity profile = shows(57, "demo", "Dana", "Demo");
        ((EditText) profile.findViewById(R.id.firstname)).setText("Daniela");
        profile.findViewById(R.id.button_save).performClick();
        assertTrue(idleUntil(() -> find(server, "users", "id", "1001").get("firstname").getAsString().equals("Daniela")));
    }

    @Test
    public void aTypeWithoutACaseShowsTheErrorToast() {
        shell = startApp(new Intent());
        launchChat(shell, "21", false);
        // Only the started intents are kept here; the screens are built from them in the loop
        // below.
        Intent chat = started(shell, 10);
        launchVideoStreams(shell, content(app, "310"));
        Intent streams = started(shell, 18);
        // 43 (like 45 and 101) has no launch helper
        for (Intent intent : new Intent[]{chat, streams, new Intent(chat).putExtra("type", 43)}) {
            // Cleared on every pass, so the assertion sees the toast of this build and not one
            // left over from the previous intent.
            ShadowToast.reset();
            WSFragmentActivity screen = Robolectric.buildActivity(WSFragmentActivity.class, intent).setup().get();
            assertEquals(app.getString(R.string.other_error), ShadowToast.getTextOfLatestToast());
            // An empty frame layout shows the switch took its error path instead of adding a
            // fragment.
            assertNull(screen.getSupportFragmentManager().findFragmentById(R.id.frame_layout));
        }
    }

    /** Every case of the type switch and every page type of FragmentFactory opens a screen. */
    @Test
    public void everyTypeAndPageTypeOpensAScreen() throws Exception {
        // The paths are relative to the working directory, so this test needs to run from the
        // module root.
        String activity = new String(Files.readAllBytes(Paths.get("src/main/java/com/ixlelio/wsutils/WSFragmentActivity.java")));
        String factory = new String(Files.readAllBytes(Paths.get("src/main/java/com/ixlelio/wsutils/d/FragmentFactory.java")));
        // A single intent carries every extra any case might read: content, board, channel, url
        // and menu entry. Each case copies it and sets only its own type.
        Intent extras = new Intent(app, WSFragmentActivity.class).putExtra("content", new Gson().toJson(content(app, "218"))).putExtra("content_id", "218")
                .putExtra("board", "{\"id\":\"41\"}").putExtra("channel", "{\"channel\":\"21\"}").putExtra("channel_id", "21")
                .putExtra("url", server.url())
                .putExtra("menu_entry", "{\"pagetype\":\"wslinklist\",\"content_id\":\"100\"}");
        // Only case labels between the mType switch and the following mFragment null check count,
        // so switches elsewhere in the file are ignored. Type 10 is skipped because the
        // error-toast test above expects it to open no fragment.
        Matcher types = Pattern.compile("case (\\d+):").matcher(activity.substring(activity.indexOf("switch(this.mType)"), activity.indexOf("if (this.mFragment != null)")));
        while (types.find()) {
            if (!types.group(1).equals("10")) {
                opens(new Intent(extras).putExtra("type", Integer.parseInt(types.group(1))), "type " + types.group(1));
            }
        }
        // Every quoted case label in FragmentFactory counts as a page type. Each one is opened as
        // type 4 with a menu entry of that page type, apart from the three excluded names.
        Matcher pages = Pattern.compile("case \"(\\w+)\":").matcher(factory);
        while (pages.find()) {
            if (!pages.group(1).matches("wsshareapp|wsselfiecam|wscontextmenu")) {
                opens(new Intent(extras).putExtra("type", 4).putExtra("menu_entry", "{\"pagetype\":\"" + pages.group(1) + "\",\"content_id\":\"200\"}"), pages.group(1));
            }
        }
    }

    private void opens(Intent intent, String what) {
        // Each screen is paused, stopped and destroyed after its check, before the next one is
        // built.
        ActivityController<WSFragmentActivity> screen = Robolectric.buildActivity(WSFragmentActivity.class, intent).setup();
        assertNotNull(what, screen.get().getSupportFragmentManager().findFragmentById(R.id.frame_layout));
        screen.pause().stop().destroy();
    }
}
