/*
 * Each test writes items into a queue XML file, starts the application with it as the queue file,
 * waits until every item reaches status 3 or higher and then checks the server's files or objects.
 * The tests treat status 3 as success and 4 as failure, and read errors from the items or from the
 * transfer table. The last test instead adds an item by hand, shuts down and starts again on the
 * same config folder to see the queue restored.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;

import org.junit.Test;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.ObjectMetadata;

/** Each operation run as --load runs a queue file, against a real server. */
public class QueueTest {

    /** Loads the items as --load does, waits until all are done or failed and returns them. */
    static List<QueueItem> run(final String protocol, final int port, final String items) throws Exception {
        final File file = File.createTempFile("queue", ".xml");
        Files.write(file.toPath(), ("<queue>" + items.replace("<item ", "<item protocol='" + protocol + "' host='127.0.0.1' port='" + port
                + "' user='" + Servers.USER + "' password='" + Servers.PASSWORD + "' ") + "</queue>").getBytes());
        // Empty launch options mean no site is connected; the queue file alone drives the work,
        // with config kept in a fresh folder.
        final ItemQueue queue = Behind.start(new LaunchOptions(), Servers.folder(), file.getPath()).transferPanel.queue;
        // allMatch is true for an empty list, so a queue that loaded no items returns at once.
        Behind.waitFor(() -> queue.items.stream().allMatch(item -> item.status >= 3));
        return queue.items;
    }

    @Test
    public void ftpRenamesAndDeletesFoldersInOneCall() throws Exception {
        final File root = Servers.tree();
        // The second item addresses the folder under its new name, so it only succeeds if the
        // first item ran first.
        final List<QueueItem> items = run("FTP", Servers.ftp(root), "<item kind='8' file='/dir/' target='/moved'/><item kind='2' file='/moved/'/>");
        assertEquals(2, items.size());
        assertTrue(items.stream().allMatch(item -> item.status == 3));
        // An empty root shows the whole moved tree was removed, not just its files.
        assertEquals(0, root.list().length);
    }

    @Test
    public void deleteS3PrefixThroughBatch() throws Exception {
        final int port = Servers.s3();
        final AmazonS3 s3 = Servers.bucket(port, "STANDARD");
        final List<QueueItem> items = run("S3", port, "<item kind='2' file='/bucket/dir/'/>");
        // The single queued item ends as four queue entries, all of which must succeed.
        assertEquals(4, items.size());
        assertTrue(items.stream().allMatch(item -> item.status == 3));
        assertEquals(0, s3.listObjectsV2("bucket", "dir").getKeyCount());
    }

    @Test
    public void renameS3FolderByCopying() throws Exception {
        final int port = Servers.s3();
        final AmazonS3 s3 = Servers.bucket(port, "STANDARD");
        run("S3", port, "<item kind='8' file='/bucket/dir/' target='/bucket/moved'/>");
        assertEquals(0, s3.listObjectsV2("bucket", "dir").getKeyCount());
        // The folder's own marker dir/ has to arrive as moved/ too, besides both objects.
        assertTrue(s3.doesObjectExist("bucket", "moved/a.txt") && s3.doesObjectExist("bucket", "moved/sub/b.txt") && s3.doesObjectExist("bucket", "moved/"));
    }

    @Test
    public void permissionInheritanceChmodsSftpTree() throws Exception {
        final File root = Servers.tree();
        // 750 is rwxr-x---, which the loop below expects on the folder and on every file and
        // subfolder beneath it.
        run("SFTP/SSH", Servers.sftp(root), "<item kind='7' file='/dir/' permission='750' inheritanceType='5' recursive='true'/>");
        for (String path : new String[]{"dir", "dir/a.txt", "dir/sub", "dir/sub/b.txt"}) {
            assertEquals(path, "rwxr-x---", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(root, path).toPath())));
        }
    }

    @Test
    public void attributeSetsStorageClassAndResetRestoresIt() throws Exception {
        final int port = Servers.s3();
        final AmazonS3 s3 = Servers.bucket(port, "STANDARD");
        // Set on the folder, the storage class must reach both nested objects; the reset is then
        // given only a.txt, so sub/b.txt has to stay in Glacier.
        run("S3", port, "<item kind='3' file='/bucket/dir/' attribute='GLACIER'/>");
        assertTrue(glacier(port, "dir/a.txt") && glacier(port, "dir/sub/b.txt"));
        run("S3", port, "<item kind='4' file='/bucket/dir/a.txt'/>");
        assertFalse(glacier(port, "dir/a.txt"));
        assertTrue(glacier(port, "dir/sub/b.txt"));
    }

    private static boolean glacier(final int port, final String key) {
        // The storage class is read through the application's own RemoteDirectory info.
        return new RemoteDirectory(Servers.site("S3", port), "/bucket/" + key, false).getInfo().isGlacier();
    }

    @Test
    public void metadataIsWrittenRecursively() throws Exception {
        final int port = Servers.s3();
        final AmazonS3 s3 = Servers.bucket(port, "STANDARD");
        // The metadata element sets the standard Content-Type header and the extra element becomes
        // user metadata, both of which must reach the nested object.
        run("S3", port, "<item kind='5' file='/bucket/dir/' recursive='true'><metadata name='Content-Type' value='text/plain'/>"
                + "<extra name='owner' value='me'/></item>");
        final ObjectMetadata md = s3.getObjectMetadata("bucket", "dir/sub/b.txt");
        assertEquals("text/plain", md.getContentType());
        assertEquals("me", md.getUserMetaDataOf("owner"));
    }

    @Test
    public void validationFailuresReportThroughTheItem() throws Exception {
        final int port = Servers.s3();
        // Objects stored in the GLACIER class make the site a Glacier one, which the first item's
        // check refuses.
        Servers.bucket(port, "GLACIER");
        final List<QueueItem> items = run("S3", port, "<item kind='8' file='/bucket/dir/' target='/bucket/x'/>"
                + "<item kind='7' file='/bucket/dir/a.txt' permission='private' inheritanceType='3'/>"
                + "<item kind='7' file='/bucket/dir/a.txt' inheritanceType='5'/>");
        assertEquals("Amazon Glacier site does not allow the rename operation", items.get(0).errorMessage);
        // The second item's error is read from column 4 of row 1 of the transfer table.
        assertEquals("Unsupported permission inheritance type: 3", AppContext.getInstance().controller.transferPanel.model.getValueAt(1, 4));
        assertEquals("Permission is null", items.get(2).errorMessage);
        final ItemQueue queue = AppContext.getInstance().controller.transferPanel.queue;
        // Plain QueueItems of kinds 7 and 5 are added; items is the queue's own list, so they show
        // up as entries 3 and 4 after the three loaded ones.
        for (int kind : new int[]{7, 5}) {
            final QueueItem plain = new QueueItem();
            plain.kind = kind;
            plain.file = items.get(1).file;
            queue.add(plain);
        }
        queue.startTransfer();
        Behind.waitFor(() -> queue.items.stream().allMatch(item -> item.status >= 3));
        assertEquals("The item is not a CHMOD item", items.get(3).errorMessage);
        assertEquals("The queue item is not a metadata item", items.get(4).errorMessage);
        // Every one of the five entries has to end with status 4.
        assertTrue(items.stream().allMatch(item -> item.status == 4));
    }

    @Test
    public void queueLeftAtShutdownComesBack() throws Exception {
        final File configDir = Servers.folder();
        final MainController first = Behind.start(new LaunchOptions(), configDir, null);
        final ChmodItem item = new ChmodItem();
        item.kind = 7;
        // Port 1 has no server started by this test.
        item.file = new RemoteDirectory(Servers.site("SFTP/SSH", 1), "/dir", true);
        item.permission = "755";
        item.recursive = true;
        first.transferPanel.queue.add(item);
        // The next start uses the same config folder, so the queue must come back from what this
        // shutdown left there.
        first.shutdown(true);
        final ItemQueue restored = Behind.start(new LaunchOptions(), configDir, null).transferPanel.queue;
        assertEquals(1, restored.items.size());
        final ChmodItem back = (ChmodItem) restored.items.get(0);
        // Path, permission, recursive flag and status are compared as one string; status 0 shows
        // the restored item has not run.
        assertEquals("/dir 755 true 0", back.file.getPath() + " " + back.permission + " " + back.recursive + " " + back.status);
        // The site's text form carries protocol, user, host and port but no password.
        assertEquals("SFTP/SSH://user@127.0.0.1:1", ((RemoteDirectory) back.file).site.toString());
    }
}
