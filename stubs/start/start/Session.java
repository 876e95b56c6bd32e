/*
 * Launches the app under Robolectric, then runs each standard-input line as a device command,
 * printing its output or error and the screen, until quit or input ends.
 */
package start;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** The start's session under Robolectric: launches the app, then reads device commands from standard input. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {ShadowFusedLocationClient.class, Camera.ShadowProviderAccess.class, Camera.ShadowProvider.class, Camera.ShadowImageCapture.class},
    instrumentedPackages = {"com.google.android.gms.internal.location", "androidx.camera.core", "androidx.camera.lifecycle"})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Session {

    @Test
    public void run() throws Exception {
        Device device = new Device(ApplicationProvider.getApplicationContext());
        System.out.print(device.launch());
        System.out.print(device.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().equals("quit")) break;
            System.out.println("> " + line.trim());
            try {
                System.out.print(device.command(line));
            } catch (Exception | AssertionError e) {
                System.out.println("!! " + e);
            }
            System.out.print(device.screen());
            System.out.flush();
        }
    }
}
