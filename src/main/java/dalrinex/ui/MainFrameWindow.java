/*
 * Starts the desktop client on the Swing event thread. It sets up the environment, builds the
 * option set, parses the command line into LaunchOptions and shared AppContext fields, shows a
 * splash, configures a shared SAX reader and loads preferences. It then checks a fixed expiry
 * cutoff and builds the window, whose constructor creates the MainController. Next it starts the
 * controller and either loads a given queue file or restores the saved queue, then connects to any
 * preset site. The static options set and splashSuccess flag are shared by main, printUsage and
 * initCommandLineOptions, so initCommandLineOptions must run before parsing or printing usage.
 */
package dalrinex.ui;

import dalrinex.common.Commander;

import java.text.DateFormat;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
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
import unnamed.ArgUtils;
import unnamed.ArgumentParseException;
import unnamed.ArgumentParser;
import unnamed.DefaultArgumentParser;
import unnamed.ErrorReportDialog;
import unnamed.LaunchOptions;
import unnamed.MainController;
import unnamed.Messages;
import unnamed.NativeIntegration;
import unnamed.OptionFactory;
import unnamed.OptionSet;
import unnamed.ParsedArguments;
import unnamed.PlatformUtils;
import unnamed.RemoteDirectory;
import unnamed.RemoteFile;
import unnamed.SplashWindow;
import unnamed.StartupTasks;
import unnamed.SystemSupport;
import unnamed.UsagePrinter;

/**
 * Application entry point.
 * Parse the command arguments
 * and do the initialize work
 */
public class MainFrameWindow extends JFrame {
    /**
     * Shared by the static startup code and the constructor; failures in both are logged here
     * rather than rethrown.
     */
    static Log log = LogFactory.getLog(MainFrameWindow.class);
    /**
     * Long option names that main checks; ARG_HELP is registered with the short name "h", which is
     * the name main actually tests for help.
     */
    public final static String ARG_JNLP_CLIENT = "jnlp_client";
    public final static String ARG_JNLP_SERVER = "jnlp_server";
    public final static String ARG_LOAD = "load";
    public final static String ARG_NO_RESTORE = "no_restore";
    public final static String ARG_SHOW_SITE_MANAGER = "show_site_manager";
    public final static String ARG_HELP = "help";

    /**
     * Set true only when the splash image loads; each later splash status or close call is guarded
     * by it, so a missing image never touches the splash window.
     */
    public static boolean splashSuccess = false;
    /**
     * Held only by this instance; the startup code reaches the running controller through
     * AppContext instead.
     */
    private MainController controller = null;

    /**
     * The parser at startup and the usage text in printUsage() both read this set, so it must
     * be built before either runs.
     */
    public static OptionSet options = null;

    /**
     * Builds the main controller over this frame's content pane with the parsed launch options.
     * Any exception is logged and swallowed, so the frame is still returned and later shown even
     * if the controller failed to build. A failure in native integration is only printed and does
     * not undo controller setup.
     */
    public MainFrameWindow(LaunchOptions config) {
        try {
            controller = new MainController(this, getContentPane(), config);
            if (SystemSupport.isNativeIntegrationAvailable()) {
                try {
                    new NativeIntegration();
                } catch (Exception ex) {
                    System.out.println(ex.getMessage());
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * All startup runs in one Runnable queued on the Swing event thread, so main returns at once;
     * exceptions raised during startup are handled inside the Runnable rather than leaving main.
     */
    public static void main(String[] args) throws ArgumentParseException {
        SwingUtilities.invokeLater(new Runnable() {
            public final void run() {
                try {
                    AppEnvironment.setMode(1);
                    AppEnvironment.initialize();
                    AppContext.initialize();
                    // Must come before parsing, since parse reads the static options set built
                    // here.
                    initCommandLineOptions();

                    LaunchOptions config = new LaunchOptions();
                    ArgumentParser parser = new DefaultArgumentParser();
                    ParsedArguments cmdParser = null;
                    try {
                        // A malformed command line is reported and replaced by an empty one. Every
                        // hasOption check below is then false, no launch option counts as given
                        // and usage is printed, while startup still continues with defaults.
                        cmdParser = parser.parse(options, args);
                    } catch (ArgumentParseException ex) {
                        System.out.println("Failed to parse command line option: " + ex.getMessage());
                        cmdParser = parser.parse(options, new String[]{});
                    }

                    // Applied before the preferences are prepared and loaded further down.
                    if (cmdParser.hasOption("configDir")) {
                        AppEnvironment.setConfigDirectory(Commander.getOptionValue(cmdParser, "configDir"));
                    }

                    ImageIcon icon = ImageLoader.installIcon("splash.png");
                    if (icon != null) {
                        splashSuccess = true;
                        SplashWindow.getInstance().showImage(icon.getImage());
                    } else {
                        splashSuccess = false;
                    }

                    try {
                        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
                        SAXParser saxParser = saxParserFactory.newSAXParser();

                        // The reader is stored in AppContext for shared use; if creating or
                        // configuring it fails, the error is only logged and startup continues.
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

                    AppPreferences.prepare();

                    StringBuilder builder = new StringBuilder();
                    AppSettings settings = AppSettings.getInstance();
                    // Appends the environment variable's value, when set, to the phrase already
                    // held in the settings; the keystore password on the next lines is extended
                    // the same way from its own variable.
                    settings.keyPhrase = builder.append(settings.keyPhrase).append(System.getenv().getOrDefault("DALRINEX_KEY_PHRASE", "")).toString();
                    AppPreferences preferences = AppPreferences.getInstance();
                    preferences.keystorePassword = AppPreferences.getInstance().keystorePassword + System.getenv().getOrDefault("DALRINEX_KEYSTORE_PASSWORD", "");

                    if (splashSuccess) {
                        SplashWindow.getInstance().setStatus(Messages.get("Parse command arguments..."));
                    }

                    String jnlpClient = null;
                    String jnlpServer = null;
                    boolean restoreQueue = true;
                    String queueFile = null;

                    // Becomes true only when a jnlp client or server URL resolves to a value,
                    // no_restore is present, or a load option is present; if it stays false, usage
                    // is printed but startup still proceeds.
                    boolean launchOptionGiven = false;

                    if (cmdParser.hasOption(ARG_JNLP_CLIENT)) {
                        String[] args = cmdParser.getOptionValues(ARG_JNLP_CLIENT);
                        // These options accept several values, which ArgUtils.toValue reduces to
                        // one string; a null result leaves the URL unset and does not count as a
                        // launch option.
                        String jnlp = ArgUtils.toValue(args);
                        if (jnlp != null) {
                            jnlpClient = jnlp;
                            AppContext.getInstance().jnlpClientUrl = jnlpClient;
                            launchOptionGiven = true;
                        }
                    }

                    if (cmdParser.hasOption(ARG_JNLP_SERVER)) {
                        String[] args = cmdParser.getOptionValues(ARG_JNLP_SERVER);
                        String jnlp = ArgUtils.toValue(args);
                        if (jnlp != null) {
                            jnlpServer = jnlp;
                            AppContext.getInstance().jnlpServerUrl = jnlpServer;
                            launchOptionGiven = true;
                        }
                    }

                    // Only recorded here; it is written into the preferences after they are
                    // loaded, and only when no queue file is given.
                    if (cmdParser.hasOption(ARG_NO_RESTORE)) {
                        restoreQueue = false;
                        launchOptionGiven = true;
                    }

                    if (cmdParser.hasOption(ARG_LOAD)) {
                        String[] args = cmdParser.getOptionValues(ARG_LOAD);
                        // Unlike the jnlp options, a load option counts as given even if its
                        // values reduce to null.
                        queueFile = ArgUtils.toValue(args);
                        System.out.println("Inputed queue file: " + queueFile);
                        launchOptionGiven = true;
                    }

                    boolean showHelp = false;
                    // Tested by the short name "h" registered for ARG_HELP.
                    if (cmdParser.hasOption("h")) {
                        showHelp = true;
                    }
                    
                    if (cmdParser.hasOption("key")) {
                    	cmdParser.getOptionValue("key");
                    	AppContext.getInstance().licenseKey = cmdParser.getOptionValue("key");
                    }

                    // Each connection, proxy and layout option is copied as a raw string into the
                    // launch options handed to the window; an absent option leaves its field as
                    // LaunchOptions created it.
                    if (cmdParser.hasOption("host")) {
                        config.host = cmdParser.getOptionValue("host");
                    }
                    if (cmdParser.hasOption("port")) {
                        config.port = cmdParser.getOptionValue("port");
                    }
                    if (cmdParser.hasOption("user")) {
                        config.user = cmdParser.getOptionValue("user");
                    }
                    if (cmdParser.hasOption("pass")) {
                        config.password = cmdParser.getOptionValue("pass");
                    }
                    if (cmdParser.hasOption("remotePath")) {
                        config.remotePath = cmdParser.getOptionValue("remotePath");
                    }
                    if (cmdParser.hasOption("protocol")) {
                        config.protocol = cmdParser.getOptionValue("protocol");
                    }
                    if (cmdParser.hasOption("account")) {
                        config.account = cmdParser.getOptionValue("account");
                    }
                    if (cmdParser.hasOption("checkUpdate")) {
                        config.checkUpdate = cmdParser.getOptionValue("checkUpdate");
                    }
                    if (cmdParser.hasOption("passive")) {
                        config.passive = cmdParser.getOptionValue("passive");
                    }
                    if (cmdParser.hasOption("proxyHost")) {
                        config.proxyHost = cmdParser.getOptionValue("proxyHost");
                    }
                    if (cmdParser.hasOption("proxyPort")) {
                        config.proxyPort = cmdParser.getOptionValue("proxyPort");
                    }
                    if (cmdParser.hasOption("proxyUser")) {
                        config.proxyUser = cmdParser.getOptionValue("proxyUser");
                    }
                    if (cmdParser.hasOption("proxyPass")) {
                        config.proxyPassword = cmdParser.getOptionValue("proxyPass");
                    }
                    if (cmdParser.hasOption("proxyType")) {
                        config.proxyType = cmdParser.getOptionValue("proxyType");
                    }
                    if (cmdParser.hasOption("proxyDomain")) {
                        config.proxyDomain = cmdParser.getOptionValue("proxyDomain");
                    }
                    if (cmdParser.hasOption("layoutMode")) {
                        config.layoutMode = cmdParser.getOptionValue("layoutMode");
                    }
                    if (cmdParser.hasOption("showMenu")) {
                        config.showMenu = cmdParser.getOptionValue("showMenu");
                    }
                    if (cmdParser.hasOption("showToolbar")) {
                        config.showToolbar = cmdParser.getOptionValue("showToolbar");
                    }

                    // Usage goes to standard output only; it does not stop startup.
                    if (!launchOptionGiven || showHelp) {
                        printUsage();
                    }

                    // Loaded after argument handling so the no_restore choice below can override
                    // the stored restoreQueue value.
                    AppPreferences.load();

                    // check for expired times
                    try {
                        // If the current time is past a fixed cutoff, a dialog offers close or go
                        // to website. Choosing the second opens the download page. Either way the
                        // splash is closed and the process exits. Any exception in this check is
                        // logged and startup continues.
                        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
                        long exDate = df.parse("12/12/2025").getTime();
                        long cDate = System.currentTimeMillis();
                        if (cDate > exDate) {
                            JOptionPane op = new JOptionPane(Messages.get("This software has expired. Please get the latest version from our website."));
                            Object[] options = new Object[]{Messages.get("close"), Messages.get("Go to website")};
                            op.setOptions(options);

                            JDialog dialog = op.createDialog(AppContext.getInstance().mainFrame, Messages.get("New version available"));
                            dialog.setVisible(true);
                            Object response = op.getValue();

                            // getValue returns the chosen option object, or a value matching
                            // neither option if the dialog was dismissed, in which case
                            // selectedOption stays -1. Example: pressing the second button yields
                            // index 1, which opens the browser.
                            int selectedOption = -1;
                            for (int i = 0; i < options.length; i++) {
                                if (options[i].equals(response)) {
                                    selectedOption = i;
                                }
                            }

                            if (selectedOption == 1) {
                                SystemSupport.openBrowser(AppContext.DONWLOAD_URL);
                            }

                            if (splashSuccess) {
                                SplashWindow.getInstance().close();
                            }

                            System.exit(0);

                            return;
                        }
                    } catch (Exception ex) {
                        log.error(ex.getMessage(), ex);
                    }

                    // The constructor builds the controller, and the splash is closed only after
                    // that work finishes.
                    MainFrameWindow window = new MainFrameWindow(config);

                    if (splashSuccess) {
                        SplashWindow.getInstance().close();
                    }

                    PlatformUtils.setupWindow(window);
                    window.setVisible(true);

                    // Uses the controller registered in AppContext; it is started before any queue
                    // is loaded or restored.
                    AppContext.getInstance().controller.start();

                    // A queue file takes precedence: it is loaded and its transfer started at
                    // once, and the saved queue is neither restored nor affected by no_restore.
                    if (queueFile != null) {
                        AppContext.getInstance().controller.transferPanel.queue.load(RemoteFile.forPath(queueFile));
                        AppContext.getInstance().controller.transferPanel.queue.startTransfer();
                    } else {
                        // Writing false into the loaded preferences makes the check below skip
                        // restoring the saved queue.
                        if (restoreQueue == false) {
                            AppPreferences.getInstance().restoreQueue = false;
                        }

                        if (AppPreferences.getInstance().restoreQueue) {
                            AppContext.getInstance().controller.transferPanel.queue.restore(false);
                        }
                    }

                    // When the launch options carry a site, connects to a directory built from
                    // that site and its path.
                    if (config.site != null) {
                        RemoteDirectory dir = RemoteDirectory.create(config.site, config.site.path);
                        AppContext.getInstance().controller.connect(true, false, dir, null, true);
                    }

                    StartupTasks.run(1);
                } catch (ArgumentParseException ex) {
                    log.error(ex.getMessage(), ex);
                    printUsage();
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    ErrorReportDialog ed = new ErrorReportDialog("support@vendor.example", e);
                    ed.setVisible(true);
                    System.exit(-1);
                }
            }
        });
    }

    /**
     * Prints usage with the command name formed from "javaws" and the stored jnlp client URL;
     * requires initCommandLineOptions to have built the options set first.
     */
    public static void printUsage() {
        UsagePrinter helper = new UsagePrinter();
        helper.print("javaws " + AppContext.getInstance().jnlpClientUrl, options, true);
    }

    /**
     * Rebuilds the static options set from scratch on each call. OptionFactory is configured
     * through static calls that apply to the next create, so each option's arg name, long name,
     * description and arity must be set immediately before its create call. The jnlp URLs, queue
     * file and key take several values via hasArgs; the later connection options take one argument
     * each.
     */
    public static void initCommandLineOptions() {
        options = new OptionSet();
        options.add(Commander.configDirOption());

        OptionFactory.withArgName("jnlp_client_url");
        OptionFactory.withLongOpt(ARG_JNLP_CLIENT);
        OptionFactory.withDescription("Client's jnlp");
        OptionFactory.hasArgs();
        options.add(OptionFactory.create(ARG_JNLP_CLIENT));
        OptionFactory.withArgName("jnlp_server_url");
        OptionFactory.withLongOpt(ARG_JNLP_SERVER);
        OptionFactory.withDescription("Server's jnlp");
        OptionFactory.hasArgs();
        options.add(OptionFactory.create(ARG_JNLP_SERVER));

        // Plain flags with short names n and h and long names no_restore and help; main checks the
        // first by its long name and the second by h.
        options.addFlag("n", ARG_NO_RESTORE, false, "Do not show queue restore dialog");
        options.addFlag("h", ARG_HELP, false, "Show command line options");
        OptionFactory.withArgName("queue_file");
        OptionFactory.withLongOpt(ARG_LOAD);
        OptionFactory.withDescription("[Pro only] Load the queue file and start transfer");
        OptionFactory.hasArgs();
        options.add(OptionFactory.create(ARG_LOAD));

        OptionFactory.withArgName("key");
        OptionFactory.withLongOpt("key");
        OptionFactory.withDescription("License Key");
        OptionFactory.hasArgs();
        options.add(OptionFactory.create("key"));
        
        // Connection, proxy and layout options follow: one argument each, with the long name equal
        // to the short name, which is the key main reads into LaunchOptions.
        OptionFactory.withArgName("host");
        OptionFactory.withLongOpt("host");
        OptionFactory.withDescription("FTP host name");
        OptionFactory.hasArg();
        options.add(OptionFactory.create("host"));
        OptionFactory.withArgName("port");
        OptionFactory.withLongOpt("port");
        OptionFactory.withDescription("FTP port");
        OptionFactory.hasArg();
        options.add(OptionFactory.create("port"));
        OptionFactory.withArgName("user");
        OptionFactory.withLongOpt("user");
        OptionFactory.withDescription("FTP user name");
        OptionFactory.hasArg();
        options.add(OptionFactory.create("user"));
        OptionFactory.withArgName("pass");
        OptionFactory.withLongOpt("pass");
        OptionFactory.withDescription("FTP password");
        OptionFactory.hasArg();
        options.add(OptionFactory.create("pass"));
        OptionFactory.withArgName("remotePath");
        OptionFactory.withLongOpt("remotePath");
        OptionFactory.withDescription("Remote path");
        OptionFactory.hasArg();
        options.add(OptionFactory.create("remotePath"));
        OptionFactory.withArgName("account");
        OptionFactory.withLongOpt("account");
        OptionFactory.withDescription("FTP account name in FTP protocol, or the Windows Domain name in WebDav protocol");
        OptionFactory.hasArg();
        options.add(OptionFactory.create("account"));
        OptionFactory.withArgName("checkUpdate");
        OptionFactory.withLongOpt("checkUpdate");
        OptionFactory.withDescription("Check Update when program starts (true or false)");
        OptionFactory.hasArg();
        options.add(OptionFactory.create("checkUpdate"));
        OptionFactory.withArgName("passive");
        OptionFactory.withLongOpt("passive");
        OptionFactory.withDescription("FTP Passive mode (true or false)");
        OptionFactory.hasArg();
        options.add(OptionFactory.create("passive"));
        OptionFactory.withArgName("protocol");
        OptionFactory.withLongOpt("protocol");
        OptionFactory.withDescription("Protocol type (FTP, FTPS/Implicit, FTPS/SSL, FTPS/TLS, SFTP/SSH, WebDav, WebDav/HTTPS, S3, or S3/HTTPS)");
        OptionFactory.hasArg();
        options.add(OptionFactory.create("protocol"));
        OptionFactory.withArgName("proxyHost");
        OptionFactory.withLongOpt("proxyHost");
        OptionFactory.withDescription("Proxy host");
        OptionFactory.hasArg();
        options.add(OptionFactory.create("proxyHost"));
        OptionFactory.withArgName("proxyPort");
        OptionFactory.withLongOpt("proxyPort");
        OptionFactory.withDescription("Proxy port");
        OptionFactory.hasArg();
        options.add(OptionFactory.create("proxyPort"));
        OptionFactory.withArgName("proxyType");
        OptionFactory.withLongOpt("proxyType");
        OptionFactory.withDescription("Proxy type (HTTP, SOCK4, SOCK5, FTP_OPEN, FTP_SITE)");
        OptionFactory.hasArg();
        options.add(OptionFactory.create("proxyType"));
        OptionFactory.withArgName("proxyUser");
        OptionFactory.withLongOpt("proxyUser");
        OptionFactory.withDescription("Proxy user");
        OptionFactory.hasArg();
        options.add(OptionFactory.create("proxyUser"));
        OptionFactory.withArgName("proxyPass");
        OptionFactory.withLongOpt("proxyPass");
        OptionFactory.withDescription("Proxy password");
        OptionFactory.hasArg();
        options.add(OptionFactory.create("proxyPass"));
        OptionFactory.withArgName("proxyDomain");
        OptionFactory.withLongOpt("proxyDomain");
        OptionFactory.withDescription("HTTP proxy's Windows domain");
        OptionFactory.hasArg();
        options.add(OptionFactory.create("proxyDomain"));
        OptionFactory.withArgName("layoutMode");
        OptionFactory.withLongOpt("layoutMode");
        OptionFactory.withDescription("Layout mode of the application (full or mini)");
        OptionFactory.hasArg();
        options.add(OptionFactory.create("layoutMode"));
        OptionFactory.withArgName("showMenu");
        OptionFactory.withLongOpt("showMenu");
        OptionFactory.withDescription("Display menu or not(true or false)");
        OptionFactory.hasArg();
        options.add(OptionFactory.create("showMenu"));
        OptionFactory.withArgName("showToolbar");
        OptionFactory.withLongOpt("showToolbar");
        OptionFactory.withDescription("Display toolbar or not(true or false)");
        OptionFactory.hasArg();
        options.add(OptionFactory.create("showToolbar"));
    }
}
