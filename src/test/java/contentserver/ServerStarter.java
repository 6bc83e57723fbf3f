package contentserver;

import java.io.File;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the content server stand-in once before the tests (surefire's listener), outside
 * Robolectric's sandbox.
 */
public class ServerStarter extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        ContentServer.start(new File(System.getProperty("user.dir")));
    }
}
