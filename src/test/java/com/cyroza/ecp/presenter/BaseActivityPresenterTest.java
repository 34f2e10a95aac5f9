package com.cyroza.ecp.presenter;

import android.app.Application;
import android.content.Intent;

import com.cyroza.ecp.Host;
import com.cyroza.module.im.IMEnvironment;
import com.cyroza.module.im.IMWorkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Gateway;
import server.StandIn;
import server.im.FrameClient;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityPresenterTest {

    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
    }

    /**
     * Forced logouts: a ticket the gateway no longer knows (status 1211) and the IM server's kick-out when the
     * user signs in on another device (through the LoginEvent the screens subscribe to) both end the session and
     * open the login screen.
     */
    @Test
    public void forcedLogoutOpensLogin() throws Exception {
        Host.logIn("13800000001", "123456");
        StandIn.start(); // the stand-in forgets its tickets, as when the ticket has expired
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get(); // the app is opened again
        // The app must find out on its own that the ticket is unknown. Until() polls, since the
        // reply arrives later.
        Host.until(BaseActivityPresenterTest::loginStarted);
        assertFalse(main.isLogin());

        // The IM service is bound before logging in, so that the login also opens the IM
        // connection the kick-out needs.
        Host.bindIMService(RuntimeEnvironment.getApplication());
        main = Host.logIn("13800000001", "123456");
        Host.until(IMWorkManager.getInstance()::isConnected);
        loginStarted(); // passes over the login screens started before
        // the same user signs in to IM on another device: the IM server kicks the app's connection
        try (FrameClient other = new FrameClient(10001, Gateway.imToken(standIn.gateway.imUser("10001")),
                IMEnvironment.getInstance().getImAppID())) {
            Host.until(BaseActivityPresenterTest::loginStarted);
        }
        assertFalse(main.isLogin());
    }

    /** Whether a login screen was started since the last look (by any activity or the application). */
    private static boolean loginStarted() {
        // getNextStartedActivity removes each intent it returns. One call therefore consumes every
        // start up to and including the first login screen, and drops the other screens started in
        // between. It returns false once the queue is empty.
        for (Intent i; (i = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (LoginActivity.class.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }
}
