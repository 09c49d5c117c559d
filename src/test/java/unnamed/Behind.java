/*
 * Reproduces the desktop start on the Swing event thread and returns the resulting controller,
 * builds launch options for a loopback server, and polls conditions for the tests. start fills the
 * AppContext and AppPreferences singletons, so each call replaces the window and controller that
 * tests read back through AppContext.getInstance(). A queue file given to start is loaded and
 * started at once, and otherwise the saved queue is restored only when the preferences ask for it.
 * options and waitFor hold no state.
 */
package unnamed;

import java.io.File;

import javax.swing.SwingUtilities;
import javax.xml.parsers.SAXParserFactory;

import dalrinex.ui.MainFrameWindow;

/** What main runs behind the expiry check, which no test passes: the window with its controller. */
public class Behind {

    public static MainController start(final LaunchOptions config, final File configDir, final String queueFile) throws Exception {
        // invokeAndWait blocks until the setup has run on the event thread, so the controller is
        // complete when read below; a checked exception is wrapped so it can leave the Runnable,
        // and invokeAndWait then rethrows it as an InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> {
            try {
                AppEnvironment.setMode(1);
                AppEnvironment.initialize();
                AppContext.initialize();
                // The config folder is set after the environment and context are initialized and
                // before the preferences are prepared and loaded.
                AppEnvironment.setConfigDirectory(configDir.getPath());
                AppContext.xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                AppPreferences.prepare();
                AppPreferences.load();
                final MainFrameWindow window = new MainFrameWindow(config);
                PlatformUtils.setupWindow(window);
                window.setVisible(true);
                AppContext.getInstance().controller.start();
                // An explicit queue file takes precedence: when one is given, the saved queue is
                // not restored even if restoreQueue is on.
                if (queueFile != null) {
                    AppContext.getInstance().controller.transferPanel.queue.load(RemoteFile.forPath(queueFile));
                    AppContext.getInstance().controller.transferPanel.queue.startTransfer();
                } else if (AppPreferences.getInstance().restoreQueue) {
                    AppContext.getInstance().controller.transferPanel.queue.restore(false);
                }
                // A connection is opened only when the options carry a site, browsing that site's
                // own path.
                if (config.site != null) {
                    AppContext.getInstance().controller.connect(true, false, RemoteDirectory.create(config.site, config.site.path), null, true);
                }
                StartupTasks.run(1);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        // Read after invokeAndWait has returned, so this is the controller the block just started.
        return AppContext.getInstance().controller;
    }

    public static LaunchOptions options(final String protocol, final int port, final String path) {
        final LaunchOptions config = new LaunchOptions();
        config.protocol = protocol;
        config.host = "127.0.0.1";
        // The port is stored as text, as LaunchOptions holds it.
        config.port = String.valueOf(port);
        config.user = Servers.USER;
        config.password = Servers.PASSWORD;
        config.remotePath = path;
        return config;
    }

    /** Waits up to 20 seconds for the condition. */
    public static void waitFor(final java.util.function.BooleanSupplier condition) throws Exception {
        // 400 tries 50 ms apart give the 20 seconds; the condition is checked before each sleep,
        // so one already true returns without waiting.
        for (int i = 0; i < 400; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
