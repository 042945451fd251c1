// The app's start under its host, Robolectric: the stand-in server, then the app as the manifest declares it
// (its Application, then the launcher activity), with the device's part done; writes target/start.png.
package stubhost;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Host.device();
        Host.feedLocation(23.7806, 90.4070);
        Activity shown = Host.launch();
        System.out.println("The app shows " + shown.getClass().getSimpleName() + ": "
                + Host.screenshot(shown, "target/start.png").getAbsolutePath());
    }
}
