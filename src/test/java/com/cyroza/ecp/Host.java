package com.cyroza.ecp;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.cyroza.im.IMService;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Robolectric leaves undone, and waiting for replies that arrive on other threads.
 */
public final class Host {

    private Host() {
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

    /** Idles the main looper until the condition holds; fails after 20 s. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }
}
