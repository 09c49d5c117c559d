package unnamed;

public final class AppSettings {
    public static final String VERSION = "1.0";
    /**
     * Created when the class loads, so getInstance never returns null and all callers share it.
     */
    private static final AppSettings instance = new AppSettings();

    public String keyPhrase = "";
    public String serverHost;
    /** Where the start-up update check reads the newest version number. */
    public String versionUrl = System.getProperty("dalrinex.versionUrl", "https://vendor.example/version.txt");

    public static AppSettings getInstance() {
        return instance;
    }
}
