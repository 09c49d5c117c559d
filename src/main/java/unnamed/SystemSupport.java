package unnamed;

import java.awt.Desktop;
import java.net.URI;

public final class SystemSupport {

    /** True where the desktop has an application menu of its own (about, quit). */
    public static boolean isNativeIntegrationAvailable() {
        return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_ABOUT);
    }

    public static void openBrowser(final String url) throws Exception {
        Desktop.getDesktop().browse(new URI(url));
    }
}
