/*
 * One splash window for startup, created on the first getInstance call: an image in the middle and
 * a status line below it.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

public class SplashWindow extends JWindow {
    private static SplashWindow instance;
    private final JLabel image = new JLabel();
    /**
     * Starts as a single space so the label keeps its height before any status is set.
     */
    private final JLabel status = new JLabel(" ");

    public static SplashWindow getInstance() {
        if (instance == null) {
            instance = new SplashWindow();
        }
        return instance;
    }

    private SplashWindow() {
        getContentPane().add(image, BorderLayout.CENTER);
        getContentPane().add(status, BorderLayout.SOUTH);
    }

    public void showImage(final Image img) {
        image.setIcon(new ImageIcon(img));
        // Sizes the window to the image, then centres it on screen before showing it.
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    public void setStatus(final String text) {
        status.setText(text);
    }

    public void close() {
        dispose();
    }
}
