/*
 * Runs the same startup as the desktop entry point inside an applet: splash, shared SAX reader,
 * preferences, then a MainController built from applet parameters instead of command-line options.
 * The controller is kept in a field so destroy can shut it down.
 */
package dalrinex.ui;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

import resources.images.ImageLoader;

import unnamed.AppContext;
import unnamed.AppEnvironment;
import unnamed.AppPreferences;
import unnamed.AppSettings;
import unnamed.LaunchOptions;
import unnamed.MainController;
import unnamed.Messages;
import unnamed.RemoteDirectory;
import unnamed.SplashWindow;
import unnamed.StartupTasks;

public class MainJApplet extends JApplet {

    private static Log log = LogFactory.getLog(MainJApplet.class);
    /**
     * Starts true and is cleared only when the splash image is missing; it guards the later splash
     * calls.
     */
    public static boolean splashSuccess = true;
    private MainController controller = null;

    @Override
    public void init() {
        AppEnvironment.setMode(1);
        AppEnvironment.initialize();
        ImageIcon icon = ImageLoader.installIcon("splash.png");

        if (icon != null) {
            SplashWindow.getInstance().showImage(icon.getImage());
        } else {
            splashSuccess = false;
        }
        
        try {
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            SAXParser saxParser = saxParserFactory.newSAXParser();
            AppContext.xmlReader = saxParser.getXMLReader();
            // Do not resolve external entities
            AppContext.xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            AppContext.xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        } catch (FactoryConfigurationError ex) {
            log.error(ex);
        } catch (SAXException ex) {
            log.error(ex);
        } catch (ParserConfigurationException ex) {
            log.error(ex);
        }

        // Another running instance only produces a warning; init continues.
        if (!AppPreferences.isOnlyInstance()) {
            System.out.println("Warning: Other DalriNex instance is running!");
        }
        AppPreferences.prepare();
        AppContext.initialize();

        StringBuilder builder = new StringBuilder();
        AppSettings settings = AppSettings.getInstance();
        settings.keyPhrase = builder.append(settings.keyPhrase).append(System.getenv().getOrDefault("DALRINEX_KEY_PHRASE", "")).toString();
        AppPreferences preferences = AppPreferences.getInstance();
        preferences.keystorePassword = AppPreferences.getInstance().keystorePassword + System.getenv().getOrDefault("DALRINEX_KEYSTORE_PASSWORD", "");

        if (splashSuccess) {
            SplashWindow.getInstance().setStatus(Messages.get("Parse command arguments..."));
        }

        // getParameter returns null for any parameter the page does not supply, so each such
        // launch option is left null.
        LaunchOptions config = new LaunchOptions();

        String key = getParameter("key");
        AppContext.getInstance().licenseKey = getParameter("key");
        config.layoutMode = getParameter("layoutMode");
        config.showMenu = getParameter("showMenu");
        config.showToolbar = getParameter("showToolbar");
        config.protocol = getParameter("protocol");
        config.host = getParameter("host");
        config.port = getParameter("port");
        config.user = getParameter("user");
        config.password = getParameter("pass");
        config.remotePath = getParameter("remotePath");
        config.passive = getParameter("passive");
        config.proxyHost = getParameter("proxyHost");
        config.proxyPort = getParameter("proxyPort");
        config.proxyUser = getParameter("proxyUser");
        config.proxyPassword = getParameter("proxyPass");
        config.proxyDomain = getParameter("proxyDomain");

        // get server name
        URL url = getCodeBase();
        // The host that served the applet code is stored in the settings; a null code base leaves
        // the stored host unchanged.
        if (url != null) {
            AppSettings.getInstance().serverHost = url.getHost();
        }

        // Any failure from loading preferences through the startup tasks is logged, leaving the
        // applet set up only as far as it got.
        try {

            AppPreferences.load();
            controller = new MainController(this, getContentPane(), config);

            if (splashSuccess) {
                SplashWindow.getInstance().close();
            }

            setVisible(true);
            controller.start();
            
            // There is no no_restore parameter here, so only the loaded preference decides whether
            // the saved queue is restored.
            if (AppPreferences.getInstance().restoreQueue) {
                AppContext.getInstance().controller.transferPanel.queue.restore(false);
            }

            if (config.site != null) {
                RemoteDirectory dir = RemoteDirectory.create(config.site, config.site.path);
                AppContext.getInstance().controller.connect(true, false, dir, null, true);
            }

            StartupTasks.run(1);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    @Override
    public void destroy() {
        // Null when init failed before the controller was built; shutdown errors are logged so
        // super.destroy still runs.
        if (controller != null) {
            try {
                controller.shutdown(true);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }

        System.out.println("Destroyed");

        super.destroy();
    }
}
