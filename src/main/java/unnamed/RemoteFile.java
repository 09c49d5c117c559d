/*
 * Base file type: on its own it is a path on this machine, handled through java.io.File, and
 * RemoteDirectory overrides its operations to reach a site.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

/** A file; on this machine unless it is a RemoteDirectory. */
public class RemoteFile {
    protected String path;

    protected RemoteFile(final String path) {
        this.path = path;
    }

    public static RemoteFile forPath(final String path) {
        return new RemoteFile(path);
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return new File(path).getName();
    }

    /**
     * Checks the disk on each call; a path that does not exist counts as a file.
     */
    public boolean isDirectory() {
        return new File(path).isDirectory();
    }

    public boolean isFile() {
        return !isDirectory();
    }

    public FileInfo getInfo() {
        // Kind 5 for a folder and 1 otherwise, the same values Session.getInfo gives remote
        // entries.
        return new FileInfo(isDirectory() ? 5 : 1, true, true, false);
    }

    public boolean delete() throws IOException {
        return new File(path).delete();
    }

    public void setAttribute(final Attribute attribute) throws OperationException, IOException {
        throw new OperationException("A local file has no storage class");
    }

    /**
     * Resetting means setting a null attribute; for a local file both throw.
     */
    public void resetAttribute() throws OperationException, IOException {
        setAttribute(null);
    }
}
