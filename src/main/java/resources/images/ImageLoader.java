/*
 * Loads an icon from a resource resolved relative to this class's package, giving null when the
 * resource is absent.
 */
package resources.images;

import java.net.URL;

import javax.swing.ImageIcon;

public final class ImageLoader {

    public static ImageIcon installIcon(final String name) {
        final URL url = ImageLoader.class.getResource(name);
        return url == null ? null : new ImageIcon(url);
    }
}
