package com.cyroza.ecp;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.cyroza.ecp.presenter.LoginActivity;
import com.cyroza.ecp.presenter.MainActivity;
import com.cyroza.im.IMService;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: waiting for the stand-in's answers, logging in as a user would, and the host's part. */
public class Host {

    /** Runs the main looper (and its clock) until the condition holds, for at most 10 s. */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** Logs in through the login screen; returns the activity it started (the main screen). */
    public static MainActivity logIn(String account, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_ay_account_et)).setText(account);
        ((EditText) login.findViewById(R.id.login_ay_pw_et)).setText(password);
        login.findViewById(R.id.login_ay_login_btn).performClick();
        until(login::isFinishing);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /**
     * Android would bind the IM service the SDK asks for (action com.cyroza.im.IMService in the app's
     * package); under Robolectric the host registers the service's binder for that intent. Call it before
     * the SDK logs in.
     */
    public static void bindIMService(Application app) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.cyroza.im.IMService").setPackage(app.getPackageName()),
                new ComponentName(app, IMService.class),
                Robolectric.setupService(IMService.class).onBind(null));
    }
}
