package com.ralmetra.routerinfo.slidingtabsbasic;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the router stand-in (stubs/router) on loopback for the tests, points the router_ip setting
 * at it, and runs the app's AsyncTasks on one known thread so that a test can wait for them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RouterTestBase {

    static String router;
    static File stateFile;
    static final ExecutorService background = Executors.newSingleThreadExecutor();

    @Before
    public void startRouter() throws Exception {
        if (router == null) {
            stateFile = File.createTempFile("router", ".properties");
            stateFile.deleteOnExit();
            final Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/router/RouterStandIn.java", "0", stateFile.getPath()).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            router = line.substring(line.lastIndexOf(' ') + 1);
            Thread.sleep(1000); // the uptime shows from one second on
        }
        Properties state = new Properties();
        state.load(new FileInputStream("stubs/router/router.properties"));
        state.store(new FileOutputStream(stateFile), null);
        ShadowPausedAsyncTask.overrideExecutor(background);
        context().getSharedPreferences("router_settings", Context.MODE_PRIVATE).edit().putString("router_ip", router).commit();
        MainActivity.history = null;
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Changes one value of the stand-in's state. */
    static void state(String key, String value) throws Exception {
        Properties state = new Properties();
        state.load(new FileInputStream(stateFile));
        state.setProperty(key, value);
        state.store(new FileOutputStream(stateFile), null);
    }

    /** Waits for the AsyncTasks started so far and for what they hand to the main thread. */
    static void drain() throws Exception {
        for (int i = 0; i < 4; i++) {
            background.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static ActivityController<MainActivity> startMain() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        drain();
        return controller;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
