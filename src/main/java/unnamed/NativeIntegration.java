/*
 * Registers the desktop's application-menu handlers: About shows the version in a dialog over the
 * main window, and Quit shuts the controller down before letting the quit go on.
 */
package unnamed;

import java.awt.Desktop;

import javax.swing.JOptionPane;

public class NativeIntegration {

    public NativeIntegration() {
        final Desktop desktop = Desktop.getDesktop();
        desktop.setAboutHandler(e -> JOptionPane.showMessageDialog(AppContext.getInstance().mainFrame,
                "DalriNex " + AppSettings.VERSION));
        desktop.setQuitHandler((e, response) -> {
            AppContext.getInstance().controller.shutdown(true);
            response.performQuit();
        });
    }
}
