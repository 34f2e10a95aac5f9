package com.cyroza.ecp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyroza.ecp.presenter.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.StandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test): starts the stand-in servers, lets Robolectric create GApplication from the
 * manifest and launch the launcher activity, prints what the screen shows, logs in through the login
 * screen as a seed user (-Dstart.account / -Dstart.password), prints the main screen again and saves a
 * screenshot to target/start.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class Start {

    /**
     * Runs this class through JUnit so the start works as a plain program. The exit status is 0
     * only when the start passed, and 1 otherwise, so a script can check it.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The servers must be up before the launcher activity is created, because the screen sends
        // requests as soon as it opens.
        StandIn.start();
        // Android would bind the IM service the app asks for; under Robolectric the start does it
        Host.bindIMService(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume. The replies arrive on other
        // threads, hence the settle() that follows.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        System.out.println("== " + activity.getClass().getSimpleName() + " (not logged in) ==");
        print(activity.getWindow().getDecorView(), "");
        // The default account and password are the seed user that the tests also log in with.
        String account = System.getProperty("start.account", "13800000001");
        System.out.println("== logging in as " + account + " through the login screen ==");
        activity = Host.logIn(account, System.getProperty("start.password", "123456"));
        settle();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(activity.getWindow().getDecorView(), "");
        View root = activity.getWindow().getDecorView();
        // The decor view has been laid out at the configured w360dp-h800dp. createBitmap refuses a
        // width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // This is a relative path, resolved against the working directory. The target directory
        // must already exist, or FileOutputStream throws FileNotFoundException.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /** Lets the main looper run while the stand-in answers the screen's requests. */
    static void settle() throws InterruptedException {
        // 30 rounds of 100 ms give about 3 s, always, however early the replies come. idle() runs
        // what the other threads posted to the main looper.
        for (int i = 0; i < 30; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /** Prints the visible texts, one line each, indented by depth. */
    static void print(View v, String indent) {
        // A view that is not VISIBLE (INVISIBLE or GONE) hides its whole subtree, so its children
        // are skipped too.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Button extends TextView, so buttons pass the check above and are marked here.
            String kind = v instanceof android.widget.Button ? "[button] " : "";
            System.out.println(indent + kind + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent + " ");
            }
        }
    }
}
