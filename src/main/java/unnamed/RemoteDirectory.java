/*
 * Stands for an entry on a site and sends each of its operations to the site's shared Session from
 * Session.forSite. Size, date and permissions come from listings through the setters, and file
 * info is fetched once on demand and then cached. Paths are stored without a trailing slash,
 * except for the root.
 */
package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;

/** An entry, file or folder, on a site. */
public class RemoteDirectory extends RemoteFile {
    public final Site site;
    private final boolean directory;
    private long size;
    private long lastModified;
    private String permissions;
    /**
     * Filled by S3 listings; package-visible so S3Session can set it and skip a metadata request
     * later.
     */
    String storageClass;
    private FileInfo info;

    public RemoteDirectory(final Site site, final String path, final boolean directory) {
        // Drops one trailing slash unless the path is just "/": "/a/b/" becomes "/a/b", while "/"
        // stays as it is.
        super(path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
        this.site = site;
        this.directory = directory;
    }

    public static RemoteDirectory create(final Site site, final String path) {
        return new RemoteDirectory(site, path, true);
    }

    /**
     * Joins with exactly one slash: "/" and "x" give "/x", "/a" and "x" give "/a/x"; the result is
     * always marked a folder.
     */
    public static RemoteDirectory resolve(final RemoteDirectory dir, final String name) {
        return new RemoteDirectory(dir.site, (dir.path.endsWith("/") ? dir.path : dir.path + "/") + name, true);
    }

    /**
     * Looked up on each call; for an equal site string the same Session object comes back.
     */
    public Session session() throws IOException {
        return Session.forSite(site);
    }

    public boolean isDirectory() {
        return directory;
    }

    /** Loaded from the site when first asked for. */
    public FileInfo getInfo() {
        try {
            // Cached after the first successful fetch; a failed fetch leaves it null, so the next
            // call tries again.
            if (info == null) {
                info = session().getInfo(this);
            }
            return info;
        } catch (IOException ex) {
            // Wrapped unchecked because this overrides RemoteFile.getInfo, which declares no
            // IOException.
            throw new UncheckedIOException(ex);
        }
    }

    public boolean renameTo(final RemoteFile target, final Session session) throws IOException {
        // The target must be a RemoteDirectory, or the cast throws; the session passed in does the
        // work, not this entry's own.
        return session.rename(this, (RemoteDirectory) target);
    }

    public boolean delete() throws IOException {
        return session().delete(this);
    }

    public void setAttribute(final Attribute attribute) throws OperationException, IOException {
        session().setAttribute(this, attribute);
    }

    public long getSize() {
        return size;
    }

    public void setSize(final long size) {
        this.size = size;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(final long lastModified) {
        this.lastModified = lastModified;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(final String permissions) {
        this.permissions = permissions;
    }
}
