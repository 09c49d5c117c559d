/*
 * Holds connection settings as plain strings; the protocol is upper-cased and defaults to FTP, and
 * the port is parsed on demand.
 */
package unnamed;

/** A server and how to reach it; path is the folder opened at start. */
public class Site {
    public String protocol;
    public String host;
    public String port;
    public String user;
    public String password;
    public String path;
    public String account;
    public String passive;
    public String proxyHost;
    public String proxyPort;
    public String proxyUser;
    public String proxyPassword;
    public String proxyType;
    public String proxyDomain;

    public String getProtocol() {
        return protocol == null ? "FTP" : protocol.toUpperCase();
    }

    public int getPort(final int defaultPort) {
        // A port that is not a number throws NumberFormatException.
        return port == null ? defaultPort : Integer.parseInt(port);
    }

    public String toString() {
        // Serves as the Session cache key; the password is not part of it, and an unset port shows
        // as "null".
        return getProtocol() + "://" + user + "@" + host + ":" + port;
    }
}
