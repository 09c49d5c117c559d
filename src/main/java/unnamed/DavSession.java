/*
 * Speaks WebDAV through Sardine on top of an Apache HttpClient. The constructor picks http or
 * https from the protocol name and registers Windows-domain credentials (NTCredentials) for the
 * site and, optionally, for a proxy. Each operation turns a RemoteDirectory into an absolute URL
 * and issues one request. The public methods are synchronized, so a session sends one request at a
 * time.
 */
package unnamed;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;

import com.github.sardine.DavResource;
import com.github.sardine.impl.SardineImpl;

/** WebDav and WebDav/HTTPS; the account is the Windows domain. */
public class DavSession extends Session {
    private final SardineImpl sardine;
    private final String scheme;

    public DavSession(final Site site) {
        super(site);
        // Any protocol name ending in HTTPS, such as WebDav/HTTPS, uses https; every other name
        // uses http.
        scheme = site.getProtocol().endsWith("HTTPS") ? "https" : "http";
        final HttpClientBuilder builder = HttpClientBuilder.create();
        final BasicCredentialsProvider credentials = new BasicCredentialsProvider();
        if (site.user != null) {
            // Scoped to the site host on any port, with site.account as the domain and no
            // workstation name.
            credentials.setCredentials(new AuthScope(site.host, AuthScope.ANY_PORT), new NTCredentials(site.user, site.password, null, site.account));
        }
        if (site.proxyHost != null) {
            // proxyPort must be numeric whenever a proxy host is set, or Integer.parseInt throws
            // NumberFormatException and the constructor fails.
            builder.setProxy(new HttpHost(site.proxyHost, Integer.parseInt(site.proxyPort)));
        }
        if (site.proxyUser != null) {
            credentials.setCredentials(new AuthScope(site.proxyHost, AuthScope.ANY_PORT),
                    new NTCredentials(site.proxyUser, site.proxyPassword, null, site.proxyDomain));
        }
        sardine = new SardineImpl(builder);
        sardine.setCredentials(credentials);
    }

    /**
     * Builds the URL from the scheme, host, the site's port (with 443 or 80 as the default) and
     * the path, adding a slash after a folder's path. The multi-argument URI constructor quotes
     * illegal characters and toASCIIString encodes non-ASCII ones, so the path /my docs becomes
     * /my%20docs.
     */
    private String url(final RemoteDirectory file) throws IOException {
        try {
            return new URI(scheme, null, site.host, site.getPort(scheme.equals("https") ? 443 : 80),
                    file.getPath() + (file.isDirectory() && !file.getPath().endsWith("/") ? "/" : ""), null, null).toASCIIString();
        } catch (URISyntaxException ex) {
            // Wrapped so callers only deal with IOException.
            throw new IOException(ex.getMessage(), ex);
        }
    }

    public synchronized RemoteDirectory[] list(final RemoteDirectory dir) throws IOException {
        final List<RemoteDirectory> entries = new ArrayList<RemoteDirectory>();
        // Paths are compared with one trailing slash removed, so /docs/ from the server matches
        // the folder /docs and is left out.
        for (DavResource r : sardine.list(url(dir))) {
            // the folder itself comes back with its children
            if (!r.getPath().replaceAll("/$", "").equals(dir.getPath().replaceAll("/$", ""))) {
                // A missing length or modification date becomes 0, and WebDAV supplies no
                // permissions here, so that value is null.
                entries.add(entry(dir, r.getName(), r.isDirectory(), r.getContentLength() == null ? 0 : r.getContentLength(),
                        r.getModified() == null ? 0 : r.getModified().getTime(), null));
            }
        }
        return entries.toArray(new RemoteDirectory[0]);
    }

    public synchronized boolean delete(final RemoteDirectory file) throws IOException {
        sardine.delete(url(file));
        // Failures surface as IOException from sardine.delete, so true is returned whenever the
        // call returns.
        return true;
    }

    /** The server deletes the folder with all it holds. */
    public synchronized void deleteDirectory(final RemoteDirectory dir) throws IOException {
        delete(dir);
    }

    public synchronized boolean rename(final RemoteDirectory from, final RemoteDirectory to) throws IOException {
        // The destination takes the source's folder flag, so a folder's target URL also gets the
        // trailing slash.
        sardine.move(url(from), url(new RemoteDirectory(site, to.getPath(), from.isDirectory())));
        return true;
    }

    public synchronized void close() {
        try {
            // shutdown releases the HTTP client; an IOException from it is swallowed so close does
            // not throw.
            sardine.shutdown();
        } catch (IOException ex) {
            // already gone
        }
    }
}
