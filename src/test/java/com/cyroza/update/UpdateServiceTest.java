package com.cyroza.update;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.cyroza.ecp.Host;
import com.cyroza.ecp.R;
import com.cyroza.ecp.presenter.MainActivity;
import com.cyroza.ecp.presenter.fragment.MyFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import server.StandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs the activity and service in the JVM and records the dialogs, notifications and
 * intents they start, which the test reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        // Started before each test because the main screen asks it for the newest version as soon
        // as it is set up.
        standIn = StandIn.start();
    }

    /**
     * The stand-in's newest version (2) is newer than the app's (1): the start shows its message, and
     * "确定" downloads the APK, with a notification that leads back to the screen, and opens the system
     * installer on that file.
     */
    @Test
    public void updateIsDownloadedAndHandedToTheInstaller() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog appears only after the version check answers, so the test waits for it first.
        Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(standIn.gateway.app().getString("message"), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent[] start = new Intent[1];
        // Each read takes intents off the queue of started services, so the one found is kept in
        // an array the lambda can set.
        Host.until(() -> (start[0] = updateStarted(main)) != null);
        // Robolectric does not run a started service by itself, so it is built from the captured
        // intent and given one start command.
        UpdateService service = Robolectric.buildService(UpdateService.class, start[0]).create().startCommand(0, 1).get();
        // the progress notification, read before the main thread takes it down when the download ends:
        // tapping it goes back to the screen that asked
        NotificationManager notices = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls for up to 30 seconds; if no notification came, get(0) below fails the test.
        for (long end = System.currentTimeMillis() + 30_000; shadowOf(notices).size() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        Intent back = shadowOf(shadowOf(notices).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Peek, not get, so the intent is still there for the next line.
        Host.until(() -> shadowOf(service.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(service.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the intent names the downloaded file (through the app's FileProvider), which holds what was served
        File apk = new File(service.getFilesDir(), "update/update.apk");
        // Equal only if the app used this authority and this file path.
        assertEquals(FileProvider.getUriForFile(service, "com.cyroza.ecp.fileprovider", apk), install.getData());
        File served = new File("stubs/server/files/" + standIn.gateway.app().getString("file"));
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(apk.toPath()));
    }

    /** Versions equal: the start stays quiet, and 我 → 检查版本 says "当前已是最新版本". */
    @Test
    public void sameVersionIsAlreadyLatest() throws Exception {
        // Set before the activity is built, because the check runs when the activity is set up.
        standIn.gateway.app().put("versionCode", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View my = Host.fragment(main, MyFragment.class).getView();
        my.findViewById(R.id.rl_check_version).performClick();
        // the latest dialog is first the progress dialog, then the answer
        Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "当前已是最新版本".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Null means the answer was only shown and no download was started.
        assertNull(updateStarted(main));
    }

    /** The intent that started UpdateService, if any (the app starts other services too). */
    private static Intent updateStarted(MainActivity main) {
        // Each call removes one intent, so services skipped here are gone for later calls.
        for (Intent i; (i = shadowOf(main).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && UpdateService.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }
}
