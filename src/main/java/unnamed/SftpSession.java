/*
 * Reaches a site over SFTP with JSch: the constructor opens one SSH session, optionally through a
 * SOCKS4, SOCKS5 or HTTP proxy, and one sftp channel on it, and later calls all go through that
 * channel. SftpException becomes IOException, by hand in list and through the call helper
 * elsewhere. Folders are removed with rmdir after the base class has emptied them.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import com.jcraft.jsch.*;

public class SftpSession extends Session {
    private final com.jcraft.jsch.Session ssh;
    private final ChannelSftp sftp;

    public SftpSession(final Site site) throws IOException {
        super(site);
        try {
            // Uses port 22 when the site gives none.
            ssh = new JSch().getSession(site.user, site.host, site.getPort(22));
            ssh.setPassword(site.password);
            ssh.setConfig("StrictHostKeyChecking", "no");
            if (site.proxyHost != null) {
                // The type is matched ignoring case; null becomes "NULL" and, like any type other
                // than the two SOCKS names, selects an HTTP proxy.
                final String type = String.valueOf(site.proxyType).toUpperCase();
                final int port = Integer.parseInt(site.proxyPort);
                if (type.equals("SOCK4")) {
                    final ProxySOCKS4 proxy = new ProxySOCKS4(site.proxyHost, port);
                    proxy.setUserPasswd(site.proxyUser, site.proxyPassword);
                    ssh.setProxy(proxy);
                } else if (type.equals("SOCK5")) {
                    final ProxySOCKS5 proxy = new ProxySOCKS5(site.proxyHost, port);
                    proxy.setUserPasswd(site.proxyUser, site.proxyPassword);
                    ssh.setProxy(proxy);
                } else {
                    final ProxyHTTP proxy = new ProxyHTTP(site.proxyHost, port);
                    proxy.setUserPasswd(site.proxyUser, site.proxyPassword);
                    ssh.setProxy(proxy);
                }
            }
            // Each connect waits at most 30000 ms, that is 30 seconds.
            ssh.connect(30000);
            sftp = (ChannelSftp) ssh.openChannel("sftp");
            sftp.connect(30000);
        } catch (JSchException ex) {
            // JSch failures become IOException, so callers deal with a single exception type.
            throw new IOException(ex.getMessage(), ex);
        }
    }

    public synchronized RemoteDirectory[] list(final RemoteDirectory dir) throws IOException {
        try {
            final Vector<ChannelSftp.LsEntry> files = sftp.ls(dir.getPath());
            final Vector<RemoteDirectory> entries = new Vector<RemoteDirectory>();
            for (ChannelSftp.LsEntry f : files) {
                final SftpATTRS a = f.getAttrs();
                // The listing includes "." and "..", which are skipped.
                if (!f.getFilename().equals(".") && !f.getFilename().equals("..")) {
                    // Times come in seconds and are turned into milliseconds; the permission
                    // string loses its first character, the type letter, so "drwxr-xr-x" gives
                    // "rwxr-xr-x".
                    entries.add(entry(dir, f.getFilename(), a.isDir(), a.getSize(), a.getMTime() * 1000L, a.getPermissionsString().substring(1)));
                }
            }
            return entries.toArray(new RemoteDirectory[0]);
        } catch (SftpException ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }

    /**
     * Lets a lambda throw SftpException so that call can wrap it.
     */
    private interface Call {
        void run() throws SftpException;
    }

    private static void call(final Call call) throws IOException {
        try {
            call.run();
        } catch (SftpException ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }

    public synchronized boolean delete(final RemoteDirectory file) throws IOException {
        call(() -> sftp.rm(file.getPath()));
        return true;
    }

    /**
     * Called by the base deleteDirectory once the folder is empty, since rmdir fails on a folder
     * that still holds entries.
     */
    protected void removeDirectory(final RemoteDirectory dir) throws IOException {
        call(() -> sftp.rmdir(dir.getPath()));
    }

    public synchronized boolean rename(final RemoteDirectory from, final RemoteDirectory to) throws IOException {
        call(() -> sftp.rename(from.getPath(), to.getPath()));
        return true;
    }

    /** permission is an octal mode such as 755. */
    public synchronized void setPermission(final RemoteDirectory file, final String permission) throws IOException {
        // Parsed as octal, so "755" gives 493; a string that is not octal throws
        // NumberFormatException, which is not wrapped.
        call(() -> sftp.chmod(Integer.parseInt(permission, 8), file.getPath()));
    }

    public synchronized void close() {
        sftp.disconnect();
        // The channel is closed before the SSH session it runs on.
        ssh.disconnect();
    }
}
