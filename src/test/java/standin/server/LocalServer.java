package standin.server;

import android.os.Looper;

import java.net.BindException;
import java.net.URI;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the stand-in server on the port the build reserved (system property
 * duovideo.api.base, which the app's URLs take), started once per JVM.
 */
public class LocalServer {
    private static StandInServer server;

    public static synchronized void start() throws Exception {
        if (server == null) {
            try {
                server = StandInServer.start(URI.create(System.getProperty("duovideo.api.base")).getPort());
            } catch (BindException e) {
                // already started from another sandbox
            }
        }
    }

    /** Stops the server; start() brings it back on the same port. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
