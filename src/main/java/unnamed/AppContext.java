/*
 * Holds process-wide state: the shared XML reader and a single AppContext created by initialize,
 * whose fields the main controller fills; getInstance returns null until initialize has run.
 */
package unnamed;

import java.awt.Component;

import org.xml.sax.XMLReader;

public final class AppContext {
    public static final String DONWLOAD_URL = "https://vendor.example/download";
    public static XMLReader xmlReader;
    private static AppContext instance;

    public String jnlpClientUrl;
    public String jnlpServerUrl;
    public String licenseKey;
    public Component mainFrame;
    public MainController controller;

    public static void initialize() {
        instance = new AppContext();
    }

    public static AppContext getInstance() {
        return instance;
    }
}
