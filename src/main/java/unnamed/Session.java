/*
 * Keeps one open connection per site, keyed by the site's string form, and picks the subclass from
 * the start of the protocol name. Subclasses supply listing, delete, rename and close. The base
 * class gives a recursive folder delete built on list, delete and removeDirectory, plus default
 * refusals for permissions, storage classes and metadata. entry builds the RemoteDirectory objects
 * that listings return.
 */
package unnamed;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** A connection to a site; one subclass per protocol family. */
public abstract class Session {
    /**
     * Read and changed only inside the class-locked forSite and closeAll.
     */
    private static final Map<String, Session> open = new HashMap<String, Session>();
    protected final Site site;

    protected Session(final Site site) {
        this.site = site;
    }

    public static synchronized Session forSite(final Site site) throws IOException {
        // Two Site objects with the same protocol, user, host and port share one session, whatever
        // their passwords.
        Session session = open.get(site.toString());
        if (session == null) {
            final String protocol = site.getProtocol();
            // "SFTP" does not start with "FTP", so it reaches its own branch, while any other name
            // starting with FTP gets FtpSession.
            if (protocol.startsWith("FTP")) {
                session = new FtpSession(site);
            } else if (protocol.startsWith("SFTP")) {
                session = new SftpSession(site);
            } else if (protocol.startsWith("WEBDAV")) {
                session = new DavSession(site);
            } else if (protocol.startsWith("S3")) {
                session = new S3Session(site);
            } else {
                throw new IOException("Unsupported protocol: " + protocol);
            }
            // Stored only once construction succeeds, so a failed connection leaves nothing
            // cached.
            open.put(site.toString(), session);
        }
        return session;
    }

    public static synchronized void closeAll() {
        for (Session session : open.values()) {
            session.close();
        }
        // With the cache emptied, the next forSite opens a fresh connection.
        open.clear();
    }

    public abstract RemoteDirectory[] list(RemoteDirectory dir) throws IOException;

    public abstract boolean delete(RemoteDirectory file) throws IOException;

    /** Deletes what the folder holds, then the folder itself with removeDirectory. */
    public synchronized void deleteDirectory(final RemoteDirectory dir) throws IOException {
        // Depth first, children before their folder. A file whose delete returns false stops the
        // walk with an IOException naming it, and whatever was already deleted stays gone.
        for (RemoteDirectory child : list(dir)) {
            if (child.isDirectory()) {
                deleteDirectory(child);
            } else if (!delete(child)) {
                throw new IOException("Failed to delete " + child.getPath());
            }
        }
        removeDirectory(dir);
    }

    /** Sessions whose server deletes a folder whole override deleteDirectory instead. */
    protected void removeDirectory(final RemoteDirectory dir) throws IOException {
        // A protocol that overrides neither this nor deleteDirectory fails here, after its
        // folder's contents are already deleted.
        throw new IOException(site.getProtocol() + " cannot remove an empty folder");
    }

    public abstract boolean rename(RemoteDirectory from, RemoteDirectory to) throws IOException;

    public abstract void close();

    /** FTP, SFTP and WebDav servers rename and delete a folder whole. */
    public FileInfo getInfo(final RemoteDirectory file) throws IOException {
        return new FileInfo(file.isDirectory() ? 5 : 1, true, true, false);
    }

    public void setPermission(final RemoteDirectory file, final String permission) throws OperationException, IOException {
        throw new OperationException(site.getProtocol() + " does not support permissions");
    }

    public void setAttribute(final RemoteDirectory file, final Attribute attribute) throws OperationException, IOException {
        throw new OperationException(site.getProtocol() + " does not support storage classes");
    }

    public void setMetadata(final RemoteDirectory file, final Map metadata, final Map extra) throws OperationException, IOException {
        throw new OperationException(site.getProtocol() + " does not support metadata");
    }

    protected RemoteDirectory entry(final RemoteDirectory dir, final String name, final boolean directory, final long size, final long lastModified, final String permissions) {
        // The path comes from resolve, but the directory flag is the caller's, because resolve
        // always marks a folder.
        final RemoteDirectory entry = new RemoteDirectory(site, RemoteDirectory.resolve(dir, name).path, directory);
        entry.setSize(size);
        entry.setLastModified(lastModified);
        entry.setPermissions(permissions);
        return entry;
    }
}
