package com.cyroza.ecp.presenter;

import android.view.View;

import com.cyroza.ecp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ForgetPWActivityTest {

    /** The manifest's activity inflates its delegate's layout, and xUtils injects the delegate's views. */
    @Test
    public void delegateViewsAreInjected() {
        ForgetPWActivity activity = Robolectric.buildActivity(ForgetPWActivity.class).setup().get();
        assertSame(activity.findViewById(R.id.forgetpw_pageone_phonenum), activity.viewDelegate.forgetpw_pageone_phonenum);
        assertSame(activity.findViewById(R.id.forgetpw_pageone_getcode), activity.viewDelegate.forgetpw_pageone_getcode);
        assertEquals(View.VISIBLE, activity.viewDelegate.forgetpw_page_one.getVisibility());
    }
}
