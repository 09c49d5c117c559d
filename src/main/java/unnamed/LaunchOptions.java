/*
 * Holds launch settings as strings, many named like Site's public fields, and turns the connection
 * fields into a Site by copying each same-named value.
 */
package unnamed;

public class LaunchOptions {
    public String host;
    public String port;
    public String user;
    public String password;
    public String remotePath;
    public String protocol;
    public String account;
    public String passive;
    public String checkUpdate;
    public String proxyHost;
    public String proxyPort;
    public String proxyUser;
    public String proxyPassword;
    public String proxyType;
    public String proxyDomain;
    public String layoutMode;
    public String showMenu;
    public String showToolbar;
    public Site site;

    /** The site of the connection fields, on the applet's server when no host is given. */
    public Site createSite() throws ReflectiveOperationException {
        final String siteHost = host != null ? host : AppSettings.getInstance().serverHost;
        if (siteHost == null) {
            return null;
        }
        final Site result = new Site();
        // Each public field of Site except path must have a public LaunchOptions field with the
        // same name and a compatible type; otherwise getField or set throws.
        for (java.lang.reflect.Field field : Site.class.getFields()) {
            if (!field.getName().equals("path")) {
                field.set(result, LaunchOptions.class.getField(field.getName()).get(this));
            }
        }
        result.host = siteHost;
        // No remote path means the root, /; an explicit host takes precedence over serverHost.
        result.path = remotePath != null ? remotePath : "/";
        return result;
    }
}
