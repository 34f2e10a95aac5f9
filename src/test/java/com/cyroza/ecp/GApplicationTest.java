/*
 * Robolectric test that an uncaught exception passed to the default handler the application
 * installed ends by starting MainActivity with CLEAR_TOP set.
 */
package com.cyroza.ecp;

import android.content.Intent;

import com.cyroza.ecp.presenter.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GApplicationTest {

    /** A crash that reaches the app's crash handler starts the main screen again. */
    @Test
    public void crashRestartsMainScreen() {
        // The handler is called directly instead of throwing, so the test thread survives;
        // Robolectric records the started activity instead of launching it.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TOP is tested as one bit, since other flags may be set alongside it.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
