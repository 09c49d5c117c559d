/*
 * Prepares the main window: a title with the version, a size of 900 by 600 centred on screen, and
 * a close that shuts the controller down before ending the process.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public final class PlatformUtils {

    public static void setupWindow(final JFrame frame) {
        frame.setTitle("DalriNex " + AppSettings.VERSION);
        frame.setSize(900, 600);
        frame.setLocationRelativeTo(null);
        // Only the listener below handles closing, so the window stays up until shutdown has run.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(final WindowEvent e) {
                AppContext.getInstance().controller.shutdown(true);
                frame.dispose();
                System.exit(0);
            }
        });
    }
}
