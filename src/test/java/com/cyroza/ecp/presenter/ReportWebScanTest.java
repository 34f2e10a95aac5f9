/*
 * Checks three screens reached from the home page of a logged-in account, and each test starts a
 * fresh StandIn server. Two tests follow home tiles into web screens and compare the address each
 * WebView loaded, and one of them recomputes an MD5 signature over the query. The third walks the
 * scan flow: it types a code into the capture screen and hands that screen's result back to
 * ScanOrCodeActivity.
 */
package com.cyroza.ecp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyroza.ecp.Host;
import com.cyroza.ecp.R;
import com.cyroza.ecp.presenter.fragment.HomePageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import server.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportWebScanTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /** 报表查询 asks the stand-in for the user's report page and loads it. */
    @Test
    public void reportQueryLoadsThePageAddress() throws Exception {
        MainActivity main = Host.logIn("13800000001", "123456");
        ReportQueryActivity query = Robolectric.buildActivity(ReportQueryActivity.class,
                Host.tile(main, "icon_report_search")).setup().get();
        WebView web = (WebView) query.findViewById(R.id.webview);
        // The page address arrives from the server after the screen opens, so it is read only once
        // some URL has been loaded.
        Host.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("https://gw.example/report/query?LOGIN_NAME=13800000001", shadowOf(web).getLastLoadedUrl());
    }

    /** 销售报表 opens the report site full screen with the signed query of the logged-in account. */
    @Test
    public void onlineReportLoadsSignedUrl() throws Exception {
        MainActivity main = Host.logIn("13800000001", "123456");
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class,
                Host.tile(main, "icon_online_report_search")).setup().get();
        assertEquals(View.GONE, web.findViewById(R.id.common_web_title_bar).getVisibility());
        Uri url = Uri.parse(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // Scheme, host and path are compared apart from the query, so the order of the query
        // parameters does not matter.
        assertEquals("http://bigdataapp.example/report/commonSale", url.getScheme() + "://" + url.getHost() + url.getPath());
        assertEquals("13800000001", url.getQueryParameter("_uname"));
        assertEquals("13800000001", url.getQueryParameter("_uuid"));
        String key = "YOUR_APP_KEY";
        // The signed text is the key, then each parameter name joined to its value in name order
        // (_appid, _device, _ts, _uname, _uuid), then the key again. The three values that vary
        // per run are read back from the URL itself.
        String signed = key + "_appid" + url.getQueryParameter("_appid") + "_device" + url.getQueryParameter("_device")
                + "_ts" + url.getQueryParameter("_ts") + "_uname13800000001_uuid13800000001_" + key;
        assertEquals(md5(signed), url.getQueryParameter("_sign"));
    }

    /** 扫一扫 from the home title button: the code read by the capture screen is shown. */
    @Test
    public void scanShowsTheCodeRead() throws Exception {
        MainActivity main = Host.logIn("13800000001", "123456");
        Host.fragment(main, HomePageFragment.class).mRightBtn.performClick();
        ScanOrCodeActivity scan = Robolectric.buildActivity(ScanOrCodeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // The scan screen opens the capture screen for a result, and its intent is kept so the
        // reply can be delivered against that request.
        Intent captureIntent = shadowOf(scan).getNextStartedActivityForResult().intent;
        Activity capture = Robolectric.buildActivity(
                com.uuzuche.lib_zxing.activity.CaptureActivity.class, captureIntent).setup().get();
        // The form is found by position: in the content's first view, child 1 is the text field
        // and child 2 is the button that returns the text.
        ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("SN20240001");
        form.getChildAt(2).performClick();
        assertNotNull(shadowOf(capture).getResultIntent());
        // Hands the capture screen's result code and intent to the scan screen, as the system
        // would after the capture screen finishes.
        shadowOf(scan).receiveResult(captureIntent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

        assertEquals("SN20240001", ((TextView) scan.findViewById(R.id.scan_content)).getText().toString());
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // Signum 1 makes the digest read as a positive number, and %032x pads it to 32 hex digits,
        // so a digest whose first byte is 0x0f gives "0f…" and not "f…".
        return String.format("%032x", new BigInteger(1, d));
    }
}
