/*
 * Runs the app for two seconds of main-looper time through AppStart.run and checks that the first
 * screen it reports is MySplashActivity.
 */
package start;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startRunsTheManifestLauncher() throws Exception {
        List<String> screens = AppStart.run(2);
        // Two seconds give eight loop steps, and the first always records a screen because shown
        // starts empty, so get(0) exists; a failure prints every screen.
        assertTrue(screens.toString(), screens.get(0).startsWith("MySplashActivity"));
    }
}
