package start;

import backend.Backend;

import java.io.File;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The README's start command: runs the app's session under Robolectric on standard input. */
public class Main {
    public static void main(String[] args) {
        // The backend stand-in on a free localhost port; it sets the app's base-URL setting (ctkit.base_url).
        String data = System.getProperty("ctkit.backend.data", "stubs/backend-sample.json");
        Backend backend = Backend.start(data.isEmpty() ? null : new File(data));
        System.err.println("backend stand-in at " + backend.getUrl() + ", its sign-in server at " + backend.getAuthUrl());
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
