/*
 * Opens and logs in an FTP or FTPS connection with Apache Commons Net in the constructor, choosing
 * the client class from the protocol and the proxy type. It then serves listing, delete, rename,
 * remove and chmod requests on that one connection. check turns refused replies into IOExceptions
 * that carry the server's reply text, while delete and rename return the client's boolean instead.
 * The public operations are synchronized, because the control connection handles one command at a
 * time.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPHTTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

/** FTP, FTPS/Implicit, FTPS/SSL and FTPS/TLS. */
public class FtpSession extends Session {
    private final FTPClient client;

    public FtpSession(final Site site) throws IOException {
        super(site);
        final String protocol = site.getProtocol();
        // Empty when there is no proxy host, so no proxy branch below matches; otherwise upper
        // case, so ftp_site becomes FTP_SITE.
        final String proxyType = site.proxyHost == null ? "" : String.valueOf(site.proxyType).toUpperCase();
        if (protocol.equals("FTPS/IMPLICIT")) {
            // true selects implicit mode, where the connection is encrypted from the first byte.
            client = new FTPSClient(true);
        } else if (protocol.startsWith("FTPS")) {
            // The part after FTPS/ names the security protocol, so FTPS/TLS gives TLS, and false
            // means explicit mode. These protocol checks come before the proxy check, so an FTPS
            // site does not use the HTTP-proxy client.
            client = new FTPSClient(protocol.substring(5), false);
        } else if (proxyType.equals("HTTP")) {
            // Tunnels FTP through the HTTP proxy; proxyPort must be numeric.
            client = new FTPHTTPClient(site.proxyHost, Integer.parseInt(site.proxyPort), site.proxyUser, site.proxyPassword);
        } else {
            client = new FTPClient();
        }
        // Any type starting with SOCK puts a SOCKS socket proxy under whichever client was chosen
        // above.
        if (proxyType.startsWith("SOCK")) {
            client.setProxy(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(site.proxyHost, Integer.parseInt(site.proxyPort))));
        }
        // An explicit site port wins; otherwise the port is 990 for implicit FTPS and 21 for every
        // other protocol.
        final int port = site.getPort(protocol.equals("FTPS/IMPLICIT") ? 990 : 21);
        if (proxyType.startsWith("FTP_")) {
            // the proxy logs in first, then opens the site with OPEN or SITE
            client.connect(site.proxyHost, Integer.parseInt(site.proxyPort));
            // The proxy login is skipped when no proxy user is set.
            if (site.proxyUser != null) {
                check(client.login(site.proxyUser, site.proxyPassword));
            }
            // FTP_SITE sends SITE host:port and any other FTP_ type sends OPEN host:port, for
            // example OPEN myhost:21; a reply that is not positive stops the constructor.
            check(FTPReply.isPositiveCompletion(client.sendCommand(proxyType.equals("FTP_SITE") ? "SITE" : "OPEN", site.host + ":" + port)));
        } else {
            client.connect(site.host, port);
        }
        // When an account is set, the three-argument login also sends ACCT.
        if (!(site.account == null ? client.login(site.user, site.password) : client.login(site.user, site.password, site.account))) {
            final String refusal = client.getReplyString().trim();
            // Disconnects before throwing so a refused login leaves no socket open; the message is
            // the server's reply.
            client.disconnect();
            throw new IOException(refusal);
        }
        // After login, PBSZ 0 followed by PROT P switches the data connections to TLS too; without
        // them only the control channel is encrypted.
        if (client instanceof FTPSClient) {
            ((FTPSClient) client).execPBSZ(0);
            ((FTPSClient) client).execPROT("P");
        }
        // Passive unless passive is false in any case; null also means passive.
        if (!"false".equalsIgnoreCase(site.passive)) {
            client.enterLocalPassiveMode();
        }
        // Binary, so transferred bytes are not altered by line-ending conversion.
        client.setFileType(FTPClient.BINARY_FILE_TYPE);
    }

    private void check(final boolean ok) throws IOException {
        if (!ok) {
            throw new IOException(client.getReplyString().trim());
        }
    }

    public synchronized RemoteDirectory[] list(final RemoteDirectory dir) throws IOException {
        // The reply code is checked after listFiles so that a refused listing throws instead of
        // showing as an empty folder.
        final FTPFile[] files = client.listFiles(dir.getPath());
        check(FTPReply.isPositiveCompletion(client.getReplyCode()));
        final RemoteDirectory[] entries = new RemoteDirectory[files.length];
        for (int i = 0; i < files.length; i++) {
            final FTPFile f = files[i];
            final String raw = f.getRawListing();
            // Permissions are characters 1 to 9 of the raw line, so drwxr-xr-x gives rwxr-xr-x; a
            // raw line of 10 characters or fewer gives null, and a missing timestamp becomes 0.
            entries[i] = entry(dir, f.getName(), f.isDirectory(), f.getSize(), f.getTimestamp() == null ? 0 : f.getTimestamp().getTimeInMillis(),
                    raw != null && raw.length() > 10 ? raw.substring(1, 10) : null);
        }
        return entries;
    }

    public synchronized boolean delete(final RemoteDirectory file) throws IOException {
        // Returns the client's result, so a refusal gives false rather than an exception.
        return client.deleteFile(file.getPath());
    }

    /**
     * Unlike delete, a refusal here throws with the server's reply.
     */
    protected void removeDirectory(final RemoteDirectory dir) throws IOException {
        check(client.removeDirectory(dir.getPath()));
    }

    public synchronized boolean rename(final RemoteDirectory from, final RemoteDirectory to) throws IOException {
        return client.rename(from.getPath(), to.getPath());
    }

    public synchronized void setPermission(final RemoteDirectory file, final String permission) throws IOException {
        // Sends SITE CHMOD, for example SITE CHMOD 755 /www/index.html; a reply that is not
        // positive throws.
        check(client.sendSiteCommand("CHMOD " + permission + " " + file.getPath()));
    }

    public synchronized void close() {
        try {
            client.disconnect();
        } catch (IOException ex) {
            // already gone
        }
    }
}
