/*
 * Keeps one process-wide preferences object and a lock file in the config directory. prepare must
 * run first: it takes the lock, creates the instance with defaults and writes the file when it is
 * missing. After that, load and save move restoreQueue between the instance and
 * preferences.properties. Once the lock is taken, the static field holds it for the life of the
 * process.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Properties;

/** The user's preferences, kept in the file preferences.properties of the config directory. */
public final class AppPreferences {
    private static AppPreferences instance;
    private static FileLock lock;

    public String keystorePassword = "";
    public boolean restoreQueue = true;

    /** True when no other running instance holds the lock of the config directory. */
    public static boolean isOnlyInstance() {
        try {
            if (lock == null) {
                // tryLock returns null when another process holds the file, and the field is only
                // filled once a lock is obtained, so a later call tries again.
                lock = new RandomAccessFile(AppEnvironment.getConfigFile("lock"), "rw").getChannel().tryLock();
            }
            return lock != null;
        } catch (IOException | OverlappingFileLockException ex) {
            // OverlappingFileLockException comes when this JVM already holds an overlapping lock
            // on the file through another channel; like an IOException, it counts as not being the
            // only instance.
            return false;
        }
    }

    /** Takes the lock and writes the defaults when the config directory has no preferences yet. */
    public static void prepare() {
        // Called here for the lock it takes; the result is not used.
        isOnlyInstance();
        instance = new AppPreferences();
        try {
            // Only a missing file is written, so existing preferences are kept; on a write error
            // the message is printed and the defaults stay in memory.
            if (!file().exists()) {
                save();
            }
        } catch (IOException ex) {
            System.out.println(ex.getMessage());
        }
    }

    private static File file() {
        return AppEnvironment.getConfigFile("preferences.properties");
    }

    public static AppPreferences getInstance() {
        return instance;
    }

    public static void load() throws IOException {
        final Properties props = new Properties();
        if (file().exists()) {
            try (InputStream in = new FileInputStream(file())) {
                props.load(in);
            }
        }
        // A missing file or key gives true, and any value other than true (in any case) gives
        // false; instance must exist, so prepare has to run first.
        instance.restoreQueue = Boolean.parseBoolean(props.getProperty("restoreQueue", "true"));
    }

    public static void save() throws IOException {
        final Properties props = new Properties();
        props.setProperty("restoreQueue", String.valueOf(instance.restoreQueue));
        try (OutputStream out = new FileOutputStream(file())) {
            props.store(out, null);
        }
    }
}
