// Stand-in for the device that hosts the app: runs DeviceSession under Robolectric, which starts
// the server stand-in and the app's launcher activity and plays the screen through typed commands.
package device;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class DeviceConsole {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(DeviceSession.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        // The app's worker threads (requests, images) would keep the JVM up.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
