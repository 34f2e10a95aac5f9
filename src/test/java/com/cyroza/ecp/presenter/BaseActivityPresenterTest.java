package com.cyroza.ecp.presenter;

import android.app.Application;
import android.content.Intent;

import com.cyroza.ecp.Host;
import com.cyroza.im.data.Data;
import com.cyroza.im.data.ReceiveType;
import com.cyroza.im.manager.Sender;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandIn;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityPresenterTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /**
     * Forced logouts: a ticket the gateway no longer knows (status 1211) and the IM server's kick-out (through
     * the LoginEvent the screens subscribe to) both end the session and open the login screen.
     */
    @Test
    public void forcedLogoutOpensLogin() throws Exception {
        MainActivity main = Host.logIn("13800000001", "123456");
        StandIn.start(); // the stand-in forgets its tickets, as when the ticket has expired
        main = Robolectric.buildActivity(MainActivity.class).setup().get(); // the app is opened again
        Host.until(BaseActivityPresenterTest::loginStarted);
        assertFalse(main.isLogin());

        main = Host.logIn("13800000001", "123456");
        drain();
        Sender.getSender().onMessage(new Data(ReceiveType.KICK_USER)); // what the IM core receives on a kick-out
        Host.until(BaseActivityPresenterTest::loginStarted);
        assertFalse(main.isLogin());
    }

    /** Whether a login screen was started since the last look (by any activity or the application). */
    private static boolean loginStarted() {
        for (Intent i; (i = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (LoginActivity.class.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static void drain() {
        loginStarted();
    }
}
