/*
 * Runs the optional update check. When the controller's configuration enables it, a background
 * thread reads the latest version string from the configured address and, if that version is
 * newer, shows a dialog on the Swing event thread.
 */
package unnamed;

import java.io.InputStream;
import java.lang.module.ModuleDescriptor;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class StartupTasks {
    private static Log log = LogFactory.getLog(StartupTasks.class);

    /** Checks for a newer version in the background when the start asked for it. */
    public static void run(final int mode) {
        // Any value other than "true", ignoring case, skips the check, null included.
        if (!"true".equalsIgnoreCase(AppContext.getInstance().controller.config.checkUpdate)) {
            return;
        }
        new Thread(() -> {
            try (InputStream in = new URL(AppSettings.getInstance().versionUrl).openStream()) {
                // Reads the whole response as UTF-8 and trims the whitespace and line ends.
                final String latest = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                // Versions compare part by part as numbers, so "1.10" counts as newer than "1.9".
                if (ModuleDescriptor.Version.parse(latest).compareTo(ModuleDescriptor.Version.parse(AppSettings.VERSION)) > 0) {
                    // The dialog is posted to the event thread because Swing components belong to
                    // it.
                    SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(AppContext.getInstance().mainFrame,
                            Messages.get("Version ") + latest + Messages.get(" is available at ") + AppContext.DONWLOAD_URL,
                            Messages.get("New version available"), JOptionPane.INFORMATION_MESSAGE));
                }
            } catch (Exception ex) {
                // Network, parse and format errors all end here and are only logged.
                log.warn("Update check failed: " + ex);
            }
        }).start();
    }
}
