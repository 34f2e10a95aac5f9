package com.cyroza.ecp;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyroza.ecp.adapter.TabItemAdapter;
import com.cyroza.ecp.mode.ModuleBean;
import com.cyroza.ecp.presenter.LoginActivity;
import com.cyroza.ecp.presenter.MainActivity;
import com.cyroza.im.IMService;
import com.cyroza.im.db.DatabaseHelper;
import com.cyroza.im.manager.IMManager;
import com.cyroza.im.manager.base.Muc;
import com.cyroza.module.im.IMWorkManager;
import com.j256.ormlite.dao.DaoManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: waiting for the stand-in's answers, logging in as a user would, the screens' common
 * steps (home tiles, fragments, texts, pulling a list up), the device's time, the IM SDK's reset, and the host's part.
 */
public class Host {

    /** The host's own time zone while a test has set the device's time (null otherwise). */
    private static TimeZone hostZone;

    /** Runs the main looper (and its clock) until the condition holds, for at most 30 s. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // Wall-clock deadline, since idleFor moves the looper's clock and could not bound the
        // wait.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            // Each round advances the main looper 50 ms, running posted and delayed tasks due by
            // then.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            // A real sleep gives background threads (network, IM SDK) time to deliver.
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** Logs in through the login screen; returns the activity it started (the main screen). */
    public static MainActivity logIn(String account, String password) throws Exception {
        // setup() runs create, start, resume and visible.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_ay_account_et)).setText(account);
        ((EditText) login.findViewById(R.id.login_ay_pw_et)).setText(password);
        login.findViewById(R.id.login_ay_login_btn).performClick();
        // If the login screen never finishes, the wait fails after 30 s.
        until(login::isFinishing);
        // The main screen is built from the intent the login screen started, so its extras arrive
        // as in the app.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /**
     * Android would bind the IM service the SDK asks for (action com.cyroza.im.IMService in the app's
     * package); under Robolectric the host registers the service's binder for that intent. Call it before
     * the SDK logs in.
     */
    public static void bindIMService(Application app) {
        // The binder comes from a set-up IMService; a later bindService with a matching intent
        // connects to it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.cyroza.im.IMService").setPackage(app.getPackageName()),
                new ComponentName(app, IMService.class),
                Robolectric.setupService(IMService.class).onBind(null));
    }

    /** Taps the home tile (the main screen's rv_tabs) with this picture name or this title; returns the intent it started. */
    public static Intent tile(MainActivity main, String pictureOrTitle) {
        RecyclerView tiles = (RecyclerView) main.findViewById(R.id.rv_tabs);
        TabItemAdapter adapter = (TabItemAdapter) tiles.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ModuleBean.ArrayEntity module = adapter.getData().get(i);
            if (pictureOrTitle.equals(module.getPicName()) || pictureOrTitle.equals(module.getName())) {
                // findViewHolderForAdapterPosition is null for a tile not laid out, e.g. one
                // scrolled off screen; the click then throws NullPointerException.
                tiles.findViewHolderForAdapterPosition(i).itemView.performClick();
                // Null when the click started no activity.
                return shadowOf(main).getNextStartedActivity();
            }
        }
        // Fails the test rather than returning null.
        throw new AssertionError("no tile " + pictureOrTitle);
    }

    /** The screen's fragment of this type. */
    public static <T> T fragment(FragmentActivity screen, Class<T> type) {
        return fragment(screen.getSupportFragmentManager().getFragments(), type);
    }

    /** The fragment of this type among these (e.g. a fragment's child fragments). */
    public static <T> T fragment(List<Fragment> fragments, Class<T> type) {
        // First match in list order; subclasses of type match too.
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The text the view with this id (in the row or screen part) shows. */
    public static String text(View view, int id) {
        // The view must be a TextView or a subclass, such as Button or EditText.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Fills the field with this id of the screen, as typed. */
    public static void setText(Activity screen, int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    /** Drags the finger up over the layout, as a user asks for more at the end of a list (scroll it there first). */
    public static void dragUp(SmartRefreshLayout layout) {
        // All events carry one time; the layout sees a drag from y 400 to 0 in 10 px steps.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        for (int y = 390; y >= 0; y -= 10) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 0, 0));
    }

    /**
     * Sets the device's time zone so that now reads as hour:30 on that weekday of this week. Code that reads
     * java.util.Calendar reads the JVM's own clock, which Robolectric's clock does not move; the time zone is
     * what a test can set. Call restoreDeviceTime() in @After.
     */
    public static void deviceTime(int dayOfWeek, int hour) {
        // Remembered only on the first call, so repeated calls still restore the host's own zone.
        if (hostZone == null) {
            hostZone = TimeZone.getDefault();
        }
        long now = System.currentTimeMillis();
        // Worked in UTC, so the offset is wanted wall time minus now. Example: now Tuesday 10:00
        // UTC, wanted Monday 14:30, offset -19.5 h.
        Calendar wall = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        wall.setTimeInMillis(now);
        wall.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        wall.set(Calendar.HOUR_OF_DAY, hour);
        // Seconds and milliseconds stay as they were.
        wall.set(Calendar.MINUTE, 30);
        // The offset can be days, beyond any real zone; an int holds about 24.8 days of millis.
        TimeZone.setDefault(new SimpleTimeZone((int) (wall.getTimeInMillis() - now), "device"));
    }

    /** Gives the JVM back the time zone it had before deviceTime. */
    public static void restoreDeviceTime() {
        // Does nothing unless deviceTime ran, so @After can call it every time.
        if (hostZone != null) {
            TimeZone.setDefault(hostZone);
            hostZone = null;
        }
    }

    /**
     * A new install: the IM SDK keeps its open database and its conversation cache in statics, which
     * outlive one test's application; without this the next test would open the last test's history.
     */
    public static void newInstall() throws Exception {
        // The SDK keeps its open helper in the private static "helper"; reflection reaches it.
        Field helper = DatabaseHelper.class.getDeclaredField("helper");
        helper.setAccessible(true);
        // Only when a database was opened: close it before clearing, so the next test opens a new
        // one.
        if (helper.get(null) != null) {
            DatabaseHelper.getConnectionSource().closeQuietly();
            // Cached DAOs hold the closed connection; clearing makes the next test create new
            // ones.
            DaoManager.clearCache();
            helper.set(null, null);
        }
        // Muc's caches are emptied too, since they live as long as the SDK's statics.
        Muc.getInstance().mapGroupList.clear();
        Muc.getInstance().mapConverListNums.clear();
        Muc.getInstance().messages.clear();
    }

    /**
     * Logs the IM SDK out (its connection is a static that outlives a test's application), so an earlier
     * test's session does not log in again during the next one and take its messages.
     */
    public static void logOutIM() throws Exception {
        if (IMWorkManager.getInstance().isConnected()) {
            IMManager.getManager().disConnectAndClear();
            // The disconnect may finish on another thread; wait until the SDK reports it.
            until(() -> !IMWorkManager.getInstance().isConnected());
        }
    }
}
