/*
 * Stands in for a browser's Java plug-in, which no longer exists, and does its part only: it gives
 * MainJApplet a code base and the page's parameters, puts it in a window, calls init(), and calls
 * destroy() when the window closes. Run it with the program's jar on the class path:
 *   java -cp target/dalrinex-1.0-jar-with-dependencies.jar examples/AppletHost.java CODEBASE [name=value ...]
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import dalrinex.ui.MainJApplet;

public class AppletHost {

    public static void main(final String[] args) throws Exception {
        final URL codeBase = new URL(args[0]);
        final Map<String, String> parameters = new HashMap<String, String>();
        for (int i = 1; i < args.length; i++) {
            // Each extra argument splits at its first '=', so "a=b=c" gives key "a" and value
            // "b=c"; an argument without '=' throws.
            parameters.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
        }
        final MainJApplet applet = new MainJApplet();
        // The code base serves as document base too, and getAppletContext returns null.
        applet.setStub(new AppletStub() {
            public boolean isActive() {
                return true;
            }

            public URL getDocumentBase() {
                return codeBase;
            }

            public URL getCodeBase() {
                return codeBase;
            }

            public String getParameter(final String name) {
                return parameters.get(name);
            }

            public AppletContext getAppletContext() {
                return null;
            }

            public void appletResize(final int width, final int height) {
            }
        });
        // invokeAndWait returns only after init() has run on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            final JFrame frame = new JFrame("DalriNex applet");
            // Disposing rather than exiting lets windowClosed fire, which is where destroy() is
            // called.
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                public void windowClosed(final WindowEvent e) {
                    applet.destroy();
                }
            });
            frame.add(applet);
            frame.setSize(900, 600);
            frame.setVisible(true);
            // init() runs after the applet is in a visible frame; validate then lays out what it
            // added.
            applet.init();
            frame.validate();
        });
    }
}
