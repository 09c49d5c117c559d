/*
 * Starts the applet host by reflection against a local FTP server serving the sample tree, waits
 * for the applet to list the code base site's folder, then queues a kind 2 item, closes the window
 * and opens the applet again to check that the item came back. The applet's state lives in the
 * AppContext, AppSettings and AppPreferences singletons, so the test reads them after each open.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.*;

import org.junit.Test;

/** The applet start through the example host, on the code base's host. */
public class AppletTest {

    private static Frame open(final int port) throws Exception {
        // The cast to Object passes the array as the single String[] argument of main instead of
        // spreading it as varargs.
        Class.forName("AppletHost").getMethod("main", String[].class).invoke(null, (Object) new String[]{
            "http://127.0.0.1/", "port=" + port, "user=" + Servers.USER, "pass=" + Servers.PASSWORD, "remotePath=/dir"});
        // Only a visible frame with the applet's title counts; when none exists the test fails at
        // once instead of waiting.
        for (Frame frame : Frame.getFrames()) {
            if (frame.isVisible() && frame.getTitle().equals("DalriNex applet")) {
                return frame;
            }
        }
        throw new AssertionError("no applet window");
    }

    @Test
    public void initListsTheCodeBaseSiteAndDestroySavesTheQueue() throws Exception {
        // Any saved state goes under a fresh, empty temp folder, because user.home is repointed
        // before the host starts.
        System.setProperty("user.home", Servers.folder().getPath());
        final int port = Servers.ftp(Servers.tree());
        final Frame frame = open(port);
        final MainController controller = AppContext.getInstance().controller;
        // The served /dir holds a.txt and sub, so a complete listing has exactly two rows.
        Behind.waitFor(() -> controller.listing.getRowCount() == 2);
        assertEquals("127.0.0.1 /dir", controller.status.getText());
        // Passes only when both values are empty strings; a null in either would print as "null"
        // and fail.
        assertEquals("", AppSettings.getInstance().keyPhrase + AppPreferences.getInstance().keystorePassword);
        final QueueItem item = new QueueItem();
        item.kind = 2;
        item.file = RemoteDirectory.create(controller.config.site, "/dir/sub");
        controller.transferPanel.queue.add(item);

        final PrintStream out = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is captured with autoflush so the "Destroyed" line can be detected while
        // the window closes.
        System.setOut(new PrintStream(printed, true));
        try {
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            Behind.waitFor(() -> printed.toString().contains("Destroyed"));
        } finally {
            System.setOut(out);
        }
        // A second open on the same port must bring the queued item back as the first queue entry.
        open(port);
        assertEquals("/dir/sub", AppContext.getInstance().controller.transferPanel.queue.items.get(0).file.getPath());
    }
}
