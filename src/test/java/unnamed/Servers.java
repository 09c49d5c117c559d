package unnamed;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.catalina.Context;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.*;
import org.apache.ftpserver.usermanager.impl.*;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.gaul.s3proxy.*;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.*;

/** Real servers on 127.0.0.1 for the tests, each serving a fresh folder; user "user", password "secret". */
public class Servers {
    public static final String USER = "user";
    public static final String PASSWORD = "secret";

    static int freePort() throws Exception {
        // Binding port 0 lets the system pick a free port, whose number is kept after the socket
        // closes.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static File folder() throws Exception {
        return Files.createTempDirectory("dalrinex").toFile();
    }

    /** Apache FtpServer; returns its port. */
    public static int ftp(final File root) throws Exception {
        final FtpServerFactory factory = new FtpServerFactory();
        final ListenerFactory listener = new ListenerFactory();
        final int port = freePort();
        listener.setPort(port);
        listener.setServerAddress("127.0.0.1");
        factory.addListener("default", listener.createListener());
        final PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        // The clear-text encryptor makes the saved password compare as written.
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        final UserManager manager = users.createUserManager();
        final BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        // The home folder is the served root, so an FTP path /dir maps to root/dir.
        user.setHomeDirectory(root.getPath());
        // Without WritePermission the user could only read, and the rename and delete tests would
        // fail.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        manager.save(user);
        factory.setUserManager(manager);
        factory.createServer().start();
        return port;
    }

    /** Apache MINA SSHD with SFTP; returns its port. */
    public static int sftp(final File root) throws Exception {
        final SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        // A host key is generated for the server instead of being read from a configured file.
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        // The virtual file system roots each session at the given folder, so /dir means root/dir.
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
        sshd.start();
        return sshd.getPort();
    }

    /** Tomcat's WebDav servlet; returns its port. */
    public static int webdav(final File root) throws Exception {
        final Tomcat tomcat = new Tomcat();
        // Tomcat's working files go to a separate temp folder, keeping them out of the served
        // tree.
        tomcat.setBaseDir(folder().getPath());
        tomcat.setHostname("127.0.0.1");
        // Port 0 picks a free port, read back from the connector after start.
        tomcat.setPort(0);
        final Context context = tomcat.addContext("", root.getPath());
        final org.apache.catalina.Wrapper dav = Tomcat.addServlet(context, "dav", new WebdavServlet());
        // readonly false lets the servlet write, and listings true lets it list folders.
        dav.addInitParameter("readonly", "false");
        dav.addInitParameter("listings", "true");
        dav.setLoadOnStartup(1);
        // Every path goes to the WebDav servlet.
        context.addServletMappingDecoded("/*", "dav");
        tomcat.start();
        return tomcat.getConnector().getLocalPort();
    }

    /** S3Proxy on an in-memory store; the access key is the user, the secret the password. */
    public static int s3() throws Exception {
        final int port = freePort();
        // The "transient" jclouds provider keeps objects in memory; V2 or V4 signatures with the
        // user as access key and the password as secret are accepted.
        final S3Proxy proxy = S3Proxy.builder()
                .blobStore(ContextBuilder.newBuilder("transient").build(BlobStoreContext.class).getBlobStore())
                .endpoint(URI.create("http://127.0.0.1:" + port))
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, USER, PASSWORD).build();
        proxy.start();
        // The port is returned only once the proxy reports STARTED, polled every 20 ms.
        while (!proxy.getState().equals("STARTED")) {
            Thread.sleep(20);
        }
        return port;
    }

    /** Starts all four on a copy of the test tree for a try by hand, and prints their ports. */
    public static void main(final String[] args) throws Exception {
        final int s3 = s3();
        // The bucket is filled before the ports are printed, so a client can list it at once.
        bucket(s3, "STANDARD");
        System.out.println("FTP " + ftp(tree()) + ", SFTP " + sftp(tree()) + ", WebDav " + webdav(tree()) + ", S3 " + s3
                + "; user " + USER + ", password " + PASSWORD);
        // Joining its own thread blocks forever and keeps the servers running until the process is
        // killed.
        Thread.currentThread().join();
    }

    public static Site site(final String protocol, final int port) {
        final Site site = new Site();
        site.protocol = protocol;
        site.host = "127.0.0.1";
        site.port = String.valueOf(port);
        site.user = USER;
        site.password = PASSWORD;
        return site;
    }

    /** A client of the S3 server for setting up and checking buckets. */
    public static AmazonS3 s3Client(final int port) throws Exception {
        // The client is taken from the application's own S3 session for this site, so it connects
        // as the application does.
        return ((S3Session) Session.forSite(site("S3", port))).s3;
    }

    /** dir/a.txt, dir/sub/b.txt in a new folder. */
    public static File tree() throws Exception {
        final File root = folder();
        // mkdirs also creates dir itself.
        new File(root, "dir/sub").mkdirs();
        Files.write(new File(root, "dir/a.txt").toPath(), "a".getBytes());
        Files.write(new File(root, "dir/sub/b.txt").toPath(), "b".getBytes());
        return root;
    }

    /** The same tree as objects of "bucket", with the folder's own marker dir/. */
    public static AmazonS3 bucket(final int port, final String storageClass) throws Exception {
        final AmazonS3 s3 = s3Client(port);
        s3.createBucket("bucket");
        for (String key : new String[]{"dir/", "dir/a.txt", "dir/sub/b.txt"}) {
            // Each object holds the last character of its key, so "dir/" holds "/" and "dir/a.txt"
            // holds "t", one byte each.
            s3.putObject(new PutObjectRequest("bucket", key, new ByteArrayInputStream(key.substring(key.length() - 1).getBytes()), new ObjectMetadata())
                    .withStorageClass(storageClass));
        }
        return s3;
    }
}
