package splash;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.valvovia.smartremote.remotecontrol.cast.act.MySplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.config.ConfigServer;
import start.AppStart;

/**
 * Runs the splash (the manifest's launcher) against the configuration-server stand-in, which
 * serves the body a test gives it, and records the host of every request the stand-in answered.
 */
class Splash {
    private static final String REQUEST = "config-server: GET ";
    final List<String> requests = new CopyOnWriteArrayList<>();
    MySplashActivity activity;
    private ConfigServer server;
    private File body;
    private PrintStream out;

    /** Serves this body from now on (the stand-in reads its file on every request). */
    void serve(String json) throws Exception {
        if (body == null) body = File.createTempFile("config", ".json");
        Files.write(body.toPath(), json.getBytes(StandardCharsets.UTF_8));
        if (server != null) return;
        out = System.out;
        System.setOut(new PrintStream(out, true) {
            @Override
            public void println(String line) {
                if (line.startsWith(REQUEST)) requests.add(line.substring(REQUEST.length(), line.indexOf('/')));
                super.println(line);
            }
        });
        server = AppStart.serveConfig(body);
    }

    void close() {
        if (server != null) {
            server.stop();
            System.setOut(out);
        }
        if (body != null) body.delete();
    }

    /** Starts the splash and runs it until a new dialog shows. */
    void launchAndWaitForDialog() throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        launchAndWaitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
    }

    void launchAndWaitFor(BooleanSupplier done) throws Exception {
        requests.clear();
        activity = Robolectric.buildActivity(MySplashActivity.class).setup().get();
        waitFor(done);
    }

    /** Whether the dialog on top shows the view with this id. */
    static boolean dialogHas(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null;
    }

    /** Runs the main looper (and lets the network threads work) until done, for at most 10 s. */
    static void waitFor(BooleanSupplier done) throws Exception {
        long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
