/*
 * Each test starts one server on the sample tree, starts the application with launch options that
 * point at the server's /dir folder, waits for a listing or an error status and compares names and
 * column 1 in sorted order. The expected "a.txt 1;sub ;" is a one-byte file and a folder with an
 * empty second column. The last test uses a wrong password and checks the refusal shown in the
 * status.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Connect at start-up: the window lists the --remotePath folder of each protocol's server. */
public class SessionTest {

    private static String listed(final LaunchOptions config) throws Exception {
        final MainController controller = Behind.start(config, Servers.folder(), null);
        // Stopping on an "Error" status too lets a failed connection end the wait early instead of
        // timing out.
        Behind.waitFor(() -> controller.listing.getRowCount() > 0 || controller.status.getText().startsWith("Error"));
        final StringBuilder names = new StringBuilder();
        for (int i = 0; i < controller.listing.getRowCount(); i++) {
            // Each row becomes column 0, a space and column 1, ended by ';'; a folder with an
            // empty column 1 gives "sub ;".
            names.append(controller.listing.getValueAt(i, 0)).append(' ').append(controller.listing.getValueAt(i, 1)).append(';');
        }
        return names.toString();
    }

    @Test
    public void ftpListsTheFolder() throws Exception {
        assertEquals("a.txt 1;sub ;", sorted(listed(Behind.options(null, Servers.ftp(Servers.tree()), "/dir"))));
    }

    @Test
    public void sftpListsTheFolder() throws Exception {
        assertEquals("a.txt 1;sub ;", sorted(listed(Behind.options("SFTP/SSH", Servers.sftp(Servers.tree()), "/dir"))));
    }

    @Test
    public void webdavListsTheFolder() throws Exception {
        assertEquals("a.txt 1;sub ;", sorted(listed(Behind.options("WebDav", Servers.webdav(Servers.tree()), "/dir"))));
    }

    @Test
    public void s3ListsTheBucketFolder() throws Exception {
        final int port = Servers.s3();
        Servers.bucket(port, "STANDARD");
        assertEquals("a.txt 1;sub ;", sorted(listed(Behind.options("S3", port, "/bucket/dir"))));
    }

    @Test
    public void wrongPasswordShowsTheRefusal() throws Exception {
        final LaunchOptions config = Behind.options("FTP", Servers.ftp(Servers.tree()), "/dir");
        config.password = "wrong";
        listed(config);
        // The status text doubles as the failure message, and 530 is the FTP login refusal.
        assertTrue(AppContext.getInstance().controller.status.getText(), AppContext.getInstance().controller.status.getText().startsWith("Error: 530"));
    }

    private static String sorted(final String list) {
        // split drops the trailing empty part, so "sub ;a.txt 1;" gives ["sub ", "a.txt 1"], which
        // sorts and rejoins to "a.txt 1;sub ;"; an empty listing gives ";".
        final String[] parts = list.split(";");
        java.util.Arrays.sort(parts);
        return String.join(";", parts) + ";";
    }
}
