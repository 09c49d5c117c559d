/*
 * Keeps the mode and the config directory in static fields; initialize points the directory at
 * .dalrinex under the user's home and creates it.
 */
package unnamed;

import java.io.File;

public final class AppEnvironment {
    private static int mode;
    private static File configDirectory;

    public static void setMode(final int newMode) {
        mode = newMode;
    }

    public static void initialize() {
        setConfigDirectory(System.getProperty("user.home") + File.separator + ".dalrinex");
    }

    public static void setConfigDirectory(final String dir) {
        configDirectory = new File(dir);
        configDirectory.mkdirs();
    }

    /**
     * Until a directory is set the parent is null, so the name resolves against the working
     * directory.
     */
    public static File getConfigFile(final String name) {
        return new File(configDirectory, name);
    }
}
