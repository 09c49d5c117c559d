package unnamed;

import java.awt.Desktop;
import java.net.URI;

public final class SystemSupport {

    /** True where the desktop has an application menu of its own (about, quit). */
    public static boolean isNativeIntegrationAvailable() {
        // Checks for the about action, but NativeIntegration sets the quit handler as well.
        return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_ABOUT);
    }

    /** Never throws: a desktop with no browser only says so. */
    public static void openBrowser(final String url) {
        // Any error, such as a bad URI or a desktop without browse, is only printed.
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception ex) {
            System.out.println("Cannot open " + url + ": " + ex.getMessage());
        }
    }
}
