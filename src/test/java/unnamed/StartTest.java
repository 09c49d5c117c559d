/*
 * Runs the real main of MainFrameWindow in a child JVM to check the command line (help text, a
 * config folder and an unknown option), and uses Behind.start in this JVM to check the window. The
 * window tests compare layout mode, menu and toolbar settings, save preferences at shutdown and
 * reload them, and point the version URL at a local HTTP server to see the update dialog. Each
 * Behind.start replaces the window and controller in AppContext, so a test reads them again after
 * each start.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.*;
import java.io.File;
import java.net.InetSocketAddress;

import javax.swing.*;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import dalrinex.ui.MainFrameWindow;

/** The desktop start: its command line before the expiry check, the window behind it. */
public class StartTest {

    /** Runs main until it has printed what is expected, then ends it. */
    private static String main(final String expected, final String... args) throws Exception {
        // The child uses this JVM's java binary and class path, so it runs the same classes.
        final java.util.List<String> command = new java.util.ArrayList<String>(java.util.List.of(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), MainFrameWindow.class.getName()));
        command.addAll(java.util.List.of(args));
        // Error output is merged into standard output so parser errors are read as well.
        final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        final StringBuilder output = new StringBuilder();
        try {
            int c;
            // Reads one byte at a time, each taken as one char, until the expected text appears or
            // the stream ends; the process is then killed even if still running.
            while (!output.toString().contains(expected) && (c = process.getInputStream().read()) >= 0) {
                output.append((char) c);
            }
        } finally {
            process.destroyForcibly();
        }
        return output.toString();
    }

    @Test
    public void helpPrintsUsageAndConfigDirHoldsThePreferences() throws Exception {
        final File dir = Servers.folder();
        // The first argument is the marker to wait for, which the usage text contains; the config
        // folder must then hold preferences.properties.
        assertTrue(main("--showToolbar", "-h", "--configDir", dir.getPath()).contains("--layoutMode <layoutMode>"));
        Behind.waitFor(() -> new File(dir, "preferences.properties").exists());
    }

    @Test
    public void badOptionIsReported() throws Exception {
        // Output is read until the usage text shows --showToolbar, by which point the parse error
        // has been printed.
        assertTrue(main("--showToolbar", "--bogus").contains("Failed to parse command line option: Unrecognized option: --bogus"));
    }

    @Test
    public void windowHonoursLayoutMenuAndToolbar() throws Exception {
        final LaunchOptions mini = new LaunchOptions();
        // Launch options are given as text, as on the command line.
        mini.layoutMode = "mini";
        mini.showMenu = "false";
        mini.showToolbar = "false";
        MainController controller = Behind.start(mini, Servers.folder(), null);
        JFrame frame = (JFrame) AppContext.getInstance().mainFrame;
        assertNull(frame.getJMenuBar());
        assertNull(controller.toolbar.getParent());
        // The mini layout puts a tabbed pane in the center, while the default start below puts a
        // split pane there.
        assertTrue(((BorderLayout) frame.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER) instanceof JTabbedPane);

        // The second start replaces the frame in AppContext, so it is fetched again.
        controller = Behind.start(new LaunchOptions(), Servers.folder(), null);
        frame = (JFrame) AppContext.getInstance().mainFrame;
        final Container pane = frame.getContentPane();
        assertEquals(controller.menu, frame.getJMenuBar());
        assertEquals(pane, controller.toolbar.getParent());
        assertTrue(((BorderLayout) pane.getLayout()).getLayoutComponent(BorderLayout.CENTER) instanceof JSplitPane);
    }

    @Test
    public void shutdownSavesThePreferences() throws Exception {
        final File dir = Servers.folder();
        final MainController controller = Behind.start(new LaunchOptions(), dir, null);
        // Changed only in memory, so reading back false after a fresh load proves shutdown wrote
        // it.
        AppPreferences.getInstance().restoreQueue = false;
        controller.shutdown(true);
        AppPreferences.load();
        assertFalse(AppPreferences.getInstance().restoreQueue);
    }

    @Test
    public void checkUpdateShowsANewerVersion() throws Exception {
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/version", exchange -> {
            // The length 3 matches the three bytes of "9.9".
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write("9.9".getBytes());
            exchange.close();
        });
        server.start();
        // Set before start so the update check asks the local server.
        AppSettings.getInstance().versionUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/version";
        final LaunchOptions config = new LaunchOptions();
        config.checkUpdate = "true";
        Behind.start(config, Servers.folder(), null);
        // The matching dialog is disposed once seen, so it does not stay open for later tests.
        Behind.waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window.isVisible() && window instanceof JDialog && ((JDialog) window).getTitle().equals("New version available")) {
                    window.dispose();
                    return true;
                }
            }
            return false;
        });
        // Stops the server with no delay.
        server.stop(0);
    }
}
