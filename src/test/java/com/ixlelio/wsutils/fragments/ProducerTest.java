/*
 * Robolectric tests of kiosk mode, the connection notice, the lock screen, the app reminder, the
 * producer upload and the user's photo. Each drives components from the launcher, the launch
 * helpers or as Android starts them. Helpers come from DetailScreensTest (startApp, drawer, next,
 * audio, content, find) and StandIn.idleUntil. setUp starts the server and clears static
 * singletons before any component runs, so the upload queue and WorkManager bind to the current
 * test's application. KioskApp swaps the application so its raw settings turn kiosk mode on.
 * Receivers are fed broadcasts either through the application or directly by screenOff, and the
 * main looper is run by idle, idleUntil or step.
 */
package com.ixlelio.wsutils.fragments;

import static com.ixlelio.wsutils.StandIn.idleUntil;

import com.ixlelio.wsutils.StandIn;
import static com.ixlelio.wsutils.fragments.DetailScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.res.Resources;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.*;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.work.*;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.ixlelio.gntutils.audio.GNTAudioService;
import com.ixlelio.wsutils.*;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.*;
import com.ixlelio.wsutils.kioskmode.*;
import com.ixlelio.wsutils.lockscreen.WSLockScreenActivity;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.tasks.worker.WSAppReminderWorker;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.net.URL;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

/**
 * Kiosk mode, the connection notice, the lock screen, the app reminder, the producer and the
 * user's photo, from the launcher, the launch helpers or the component as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProducerTest {

    /**
     * Started in setUp and stopped in tearDown. Tests look up its stored posts, users and flags.
     */
    private StandInServer server;
    private Application app;

    /** A kiosk build: its local settings file sets is_kiosk_mode. */
    public static class KioskApp extends WSBaseApplication {
        @Override
        public Resources getResources() {
            // Wraps every raw resource read. The wrapper reads the whole resource as one string,
            // since the "\A" delimiter makes Scanner return all input as one token. It turns the
            // exact text "is_kiosk_mode": false into true. A file written with other spacing
            // passes through unchanged, and an empty resource makes next() throw
            // NoSuchElementException.
            Resources res = super.getResources();
            return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                @Override
                public InputStream openRawResource(int id) {
                    String json = new java.util.Scanner(res.openRawResource(id)).useDelimiter("\\A").next();
                    return new ByteArrayInputStream(json.replace("\"is_kiosk_mode\": false", "\"is_kiosk_mode\": true").getBytes());
                }
            };
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // singletons that hold an earlier test's application: the upload queue and WorkManager
        ReflectionHelpers.setStaticField(com.ixlelio.wsutils.h.UploadQueue.class, "sInstance", null);
        for (String instance : new String[]{"sDefaultInstance", "sDelegatedInstance"}) {
            // Both WorkManagerImpl static instances are cleared so WorkManager.getInstance(app)
            // initialises again for this application.
            ReflectionHelpers.setStaticField(androidx.work.impl.WorkManagerImpl.class, instance, null);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        // Runs every task already due on the main looper, such as broadcasts just sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] jpeg(int width, int height) {
        // A blank ARGB bitmap of the given size, compressed as JPEG at quality 90. Only its size
        // matters to the tests.
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    @Config(application = KioskApp.class)
    public void kioskModeKeepsTheAppInFrontAndTheScreenOn() throws Exception {
        // A kiosk build starts WSKioskService as it launches and registers a ScreenOffReceiver,
        // both before any activity is opened.
        assertEquals(WSKioskService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver instanceof ScreenOffReceiver));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        PowerManager.WakeLock wake = ShadowPowerManager.getLatestWakeLock();
        // The flags are read from the wake lock's mFlags field, since the shadow keeps them only
        // there. The screen-off receiver must ask for a full wake lock that also turns the screen
        // on.
        assertEquals(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, (int) ReflectionHelpers.getField(wake, "mFlags"));
        assertEquals(1, shadowOf(wake).getTimesHeld());

        // another app is on top
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("org.example", "org.example.Main");
        // The running task list now shows an activity of another package on top.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(java.util.List.of(other));
        // startCommand(0, 1) delivers the start with no flags and start id 1.
        ServiceController<WSKioskService> kiosk = Robolectric.buildService(WSKioskService.class).create().startCommand(0, 1);
        assertNotNull(shadowOf(kiosk.get()).getLastForegroundNotification());
        Intent[] back = new Intent[1];
        // The started intent is stored inside the lambda so it can be checked after the wait.
        assertTrue(idleUntil(() -> (back[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(WSWorldShaking.class.getName(), back[0].getComponent().getClassName());
        kiosk.destroy();

        // A boot-completed broadcast must launch the shell.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(WSWorldShaking.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void kioskModeBringsTheAppBackWhenTheTaskListHoldsNoOtherApp() {
        // current platforms list no task, or only the app's own, whatever app is in front
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // An empty task list must still make the service bring the shell back.
        shadowOf(manager).setTasks(java.util.List.of());
        assertEquals(WSWorldShaking.class.getName(), kioskRelaunch().getComponent().getClassName());

        ActivityManager.RunningTaskInfo own = new ActivityManager.RunningTaskInfo();
        own.topActivity = new ComponentName(app, WSWorldShaking.class);
        shadowOf(manager).setTasks(java.util.List.of(own));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE;
        // The app's own task is on top and its process runs as a foreground service. This case
        // must also bring the shell back.
        shadowOf(manager).setProcesses(java.util.List.of(process));
        assertEquals(WSWorldShaking.class.getName(), kioskRelaunch().getComponent().getClassName());
    }

    /** Runs the kiosk service until it starts an activity. */
    private Intent kioskRelaunch() {
        ServiceController<WSKioskService> kiosk = Robolectric.buildService(WSKioskService.class).create().startCommand(0, 1);
        Intent[] back = new Intent[1];
        boolean relaunched = idleUntil(() -> (back[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The service is destroyed before the assertion, so it is stopped even when the wait times
        // out.
        kiosk.destroy();
        assertTrue(relaunched);
        return back[0];
    }

    @Test
    public void theAppBarShowsALostConnection() {
        WSWorldShaking shell = startApp(new Intent());
        TextView title = shell.findViewById(R.id.app_bar_layout).findViewById(R.id.title);
        // A connectivity broadcast with EXTRA_NO_CONNECTIVITY true must switch the app bar title
        // and colour to the lost-connection notice.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        idle();
        assertEquals(app.getString(R.string.connection_lost), title.getText().toString());
        assertEquals(Color.RED, ((ColorDrawable) shell.findViewById(R.id.app_bar_layout).getBackground()).getColor());
        // The same action without the extra must restore the app's title.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("Stand-in Fair", title.getText().toString());
    }

    @Test
    public void screenOffWhileAudioPlaysOpensTheLockScreen() {
        WSWorldShaking shell = startApp(new Intent());
        GNTAudioService audio = audio(app);
        Content song = content(app, "202");
        // Registers the song's audio URL with the media player shadow as 60000 ms long with no
        // preparation delay, so playback can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(WSSingleAudioPlayerFragment.getAudioUrl(song)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        WSFragmentActivity.launchSongDetail(shell, null, song);
        // The song detail screen is expected to have type 7.
        WSFragmentActivity player = next(shell, 7);

        // Screen off while nothing plays must start nothing.
        screenOff(player);
        assertNull(shadowOf(player).getNextStartedActivity());
        player.findViewById(R.id.button_play).performClick();
        assertTrue(idleUntil(audio::isPlaying));
        // Once audio plays, a screen-off delivered with the shell as context must start
        // WSLockScreenActivity.
        screenOff(shell);
        Intent lock = shadowOf(shell).getNextStartedActivity();
        assertEquals(WSLockScreenActivity.class.getName(), lock.getComponent().getClassName());
        WSLockScreenActivity screen = Robolectric.buildActivity(WSLockScreenActivity.class, lock).setup().get();
        assertEquals(song.getTitle(), ((TextView) screen.findViewById(R.id.title)).getText().toString());
        screen.findViewById(R.id.button_play).performClick();
        // On the lock screen the play button toggles: the first tap pauses and the second resumes.
        assertFalse(audio.isPlaying());
        screen.findViewById(R.id.button_play).performClick();
        assertTrue(idleUntil(audio::isPlaying));

        // closing it sends the app to the back
        screen.findViewById(R.id.lock_screen).performClick();
        // Robolectric does not route results on its own, so the lock screen's result is handed to
        // the shell here. The shell must then move its task to the back.
        shadowOf(shell).receiveResult(lock, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(shadowOf(shell).isTaskMovedToBack());
    }

    @Test
    public void aShellStoppedAndStartedAgainListensForTheScreenOffOnce() {
        org.robolectric.android.controller.ActivityController<WSWorldShaking> shell =
                Robolectric.buildActivity(WSWorldShaking.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Two stop and start cycles must leave exactly one ScreenOffReceiver registered, not one
        // per start.
        shell.pause().stop().start().resume().pause().stop().start().resume();
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof com.ixlelio.wsutils.base.receiver.ScreenOffReceiver).count());
    }

    /**
     * The screen-off broadcast as Android hands it to a receiver an activity registered: with the
     * activity as context (Robolectric would hand over the activity's base context).
     */
    private void screenOff(Activity activity) {
        // Calls onReceive directly on every registered receiver whose filter holds
        // ACTION_SCREEN_OFF, passing the activity as context.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)) {
                receiver.broadcastReceiver.onReceive(activity, new Intent(Intent.ACTION_SCREEN_OFF));
            }
        }
    }

    @Test
    public void theAppReminderIsScheduledAndItsNotificationOpensTheApp() throws Exception {
        WorkManager work = WorkManager.getInstance(app);
        startApp(new Intent());
        // Without an "app_id" extra no reminder work is scheduled under WSAppReminder's name.
        assertTrue(work.getWorkInfosForUniqueWork(WSAppReminder.class.getName()).get().isEmpty());
        startApp(new Intent().putExtra("app_id", "11"));
        WorkInfo reminder = work.getWorkInfosForUniqueWork(WSAppReminder.class.getName()).get().get(0);
        // With "app_id" 11 the unique work exists and is still pending.
        assertFalse(reminder.getState().isFinished());

        // last opened four days ago; the club reminds every three days
        long fourDaysAgo = System.currentTimeMillis() / 1000 - 4 * 24 * 3600;
        // Stores that timestamp under KEY_APP_REMINDER_INTERVAL so the worker sees the app as last
        // opened four days ago.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putLong(WSAppReminder.KEY_APP_REMINDER_INTERVAL, fourDaysAgo).commit();
        // Runs the worker once right away instead of waiting for the scheduled work.
        work.enqueue(OneTimeWorkRequest.from(WSAppReminderWorker.class));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(idleUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty()));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Club news", shadowOf(notification).getContentTitle());
        // The notification's content intent must open the shell.
        assertEquals(WSWorldShaking.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aPictureTakenInTheProducerIsQueuedUploadedAndSaved() throws Exception {
        StandIn.login("demo");
        // Camera permission is granted up front so the producer can use the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        WSWorldShaking shell = startApp(new Intent());
        drawer(shell, "My boards");
        WSFragmentActivity boards = next(shell, 4);
        ListView boardList = boards.findViewById(R.id.board_list);
        // The logged-in user "demo" must have exactly one board, "My photos".
        assertTrue(idleUntil(() -> boardList.getCount() == 1));
        assertEquals("My photos", boardList.getItemAtPosition(0));
        shadowOf(boardList).performItemClick(0);

        // The board opens the producer screen, expected to have type 32.
        WSFragmentActivity producer = next(boards, 32);
        WSProducerFragment camera = null;
        // Scans the child fragments of the frame_layout fragment and keeps the last
        // WSProducerFragment. If none exists, camera stays null and the next use fails.
        for (Fragment page : producer.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getChildFragmentManager().getFragments()) {
            camera = page instanceof WSProducerFragment ? (WSProducerFragment) page : camera;
        }
        ListView queue = producer.findViewById(R.id.upload_list);
        // Feeds a 640 by 480 JPEG as if the camera had taken it.
        camera.onPictureTaken(jpeg(640, 480), Camera.open());
        // message by message: the queue shows before the server answers
        assertTrue(step(() -> queue.getCount() == 1));
        assertEquals(app.getString(R.string.upload_state_uploading), ((Map<?, ?>) queue.getItemAtPosition(0)).get("state"));
        // The queue must empty and the server must hold a post for container 41.
        assertTrue(idleUntil(() -> queue.getCount() == 0 && find(server, "posts", "container_id", "41") != null));

        // scaled to a square
        JsonObject post = find(server, "posts", "container_id", "41");
        // The uploaded picture is fetched back from the URL the server stored as the post's
        // content.
        Bitmap sent = BitmapFactory.decodeStream(new URL(post.get("content").getAsString()).openStream());
        assertEquals(sent.getWidth(), sent.getHeight());
        // WSSavingWorker's copy in the gallery
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WorldShaking");
        assertTrue(idleUntil(() -> gallery.list() != null && gallery.list().length == 1));
    }

    /**
     * Unlike idle(), runs a single due main-looper task per pass and checks done after each. When
     * nothing is due it sleeps 5 ms so work from other threads can post. Gives up with false after
     * 15000 ms of wall-clock time.
     */
    private static boolean step(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            if (main.isIdle()) {
                Thread.sleep(5);
            } else {
                main.runOneTask();
            }
        }
        return true;
    }

    @Test
    public void theCroppedPictureBecomesTheUsersPhoto() throws Exception {
        StandIn.login("demo");
        WSWorldShaking shell = startApp(new Intent());
        ((NavigationView) shell.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.user_image).performClick();
        // Tapping the header image starts the crop activity for a result.
        Intent toCrop = shadowOf(shell).getNextStartedActivityForResult().intent;
        // The crop activity itself starts a picker for a result. That request is answered below
        // with a 200 by 100 JPEG written to the cache directory.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop).setup().get();
        File picked = new File(app.getCacheDir(), "picked.jpg");
        java.nio.file.Files.write(picked.toPath(), jpeg(200, 100));
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The crop result is handed back to the shell, which is expected to upload the picture.
        shadowOf(shell).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // User 1001 on the server must end with a profile image URL under /media/.
        assertTrue(idleUntil(() -> find(server, "users", "id", "1001").get("profileimage").getAsString().contains("/media/")));
    }
}
