/*
 * The start (see README.md): starts the stand-in API server, boots the app under Robolectric
 * through its manifest (AppController, then the launcher activity), prints the text that the
 * first screen shows and saves a screenshot of it to target/start-screen.png.
 */
package stubs.server;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

public final class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static final class Screen {
        @Test
        public void show() throws Exception {
            ApiServer server = AppRunner.server();
            System.out.println("Stand-in API server on 127.0.0.1:" + server.port());
            Activity activity = AppRunner.launch();
            View screen = activity.getWindow().getDecorView();
            System.out.println("Screen: " + activity.getClass().getName());
            for (String text : AppRunner.texts(screen)) {
                System.out.println("  " + text);
            }
            File png = new File("target/start-screen.png");
            AppRunner.screenshot(screen, png);
            System.out.println("Screenshot: " + png.getAbsolutePath());
        }
    }
}
