/*
 * Talks to an S3-compatible endpoint through the AWS SDK and maps site paths to a bucket and a
 * key: the first path segment is the bucket, the rest is the key, and folders are key prefixes.
 * The constructor builds one client from the site's host, port, protocol, proxy and credentials.
 * Helpers turn an entry into its bucket, its key, its listing pages or the set of keys an
 * operation touches, and renames, deletes, ACLs, storage classes and metadata are all handled key
 * by key. Every public method is synchronized on the session, which Session.forSite shares per
 * site.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.*;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.*;
import com.amazonaws.services.s3.model.*;

/**
 * S3 and S3/HTTPS: the first segment of a path is the bucket, a folder is a key prefix. The user
 * and password are the access key and the secret.
 */
public class S3Session extends Session {
    final AmazonS3 s3;

    public S3Session(final Site site) {
        super(site);
        // Any protocol name ending in HTTPS selects https with default port 443; any other name
        // selects http with port 80.
        final boolean https = site.getProtocol().endsWith("HTTPS");
        final ClientConfiguration conf = new ClientConfiguration().withProtocol(https ? Protocol.HTTPS : Protocol.HTTP);
        if (site.proxyHost != null) {
            conf.setProxyHost(site.proxyHost);
            // When a proxy host is set, proxyPort must hold a number, or parseInt throws
            // NumberFormatException.
            conf.setProxyPort(Integer.parseInt(site.proxyPort));
            conf.setProxyUsername(site.proxyUser);
            conf.setProxyPassword(site.proxyPassword);
            conf.setProxyDomain(site.proxyDomain);
        }
        // Path-style access puts the bucket in the URL path rather than in the host name; the
        // region given with the endpoint is used for signing requests.
        s3 = AmazonS3ClientBuilder.standard().withClientConfiguration(conf).withPathStyleAccessEnabled(true)
                .withEndpointConfiguration(new EndpointConfiguration((https ? "https://" : "http://") + site.host + ":" + site.getPort(https ? 443 : 80), "us-east-1"))
                .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(site.user, site.password))).build();
    }

    private static String bucket(final RemoteDirectory file) {
        // Takes the text from the second character up to the first slash: "/photos/2020/a.jpg"
        // gives "photos", and the root "/" gives an empty string.
        return file.getPath().substring(1).split("/")[0];
    }

    /** The object's key; a folder's ends with a slash. */
    private static String key(final RemoteDirectory file) {
        // Folder "/photos/2020" gives "2020/", file "/photos/a.jpg" gives "a.jpg", and the bucket
        // folder "/photos" gives "" with no slash added.
        final String path = file.getPath().substring(1);
        final String key = path.indexOf('/') < 0 ? "" : path.substring(path.indexOf('/') + 1);
        return file.isDirectory() && key.length() > 0 ? key + "/" : key;
    }

    /** The pages of a folder's listing: its children when shallow, else all keys under it. */
    private List<ListObjectsV2Result> pages(final RemoteDirectory dir, final boolean shallow) {
        // A "/" delimiter gathers deeper keys into common prefixes, so only direct children come
        // back; with no delimiter every key under the prefix is listed.
        final ListObjectsV2Request request = new ListObjectsV2Request().withBucketName(bucket(dir)).withPrefix(key(dir)).withDelimiter(shallow ? "/" : null);
        final List<ListObjectsV2Result> pages = new ArrayList<ListObjectsV2Result>();
        // Follows continuation tokens until a page is no longer truncated; at least one request is
        // always made.
        do {
            pages.add(s3.listObjectsV2(request));
            request.setContinuationToken(pages.get(pages.size() - 1).getNextContinuationToken());
        } while (pages.get(pages.size() - 1).isTruncated());
        return pages;
    }

    /** The keys of a file, of all that is under a folder, or of the folder's own marker object. */
    private List<String> keys(final RemoteDirectory file, final boolean wholeFolder) {
        final List<String> keys = new ArrayList<String>();
        // A file always yields its own key. A folder with wholeFolder false yields its marker key
        // only when that object exists, and nothing otherwise; with wholeFolder true it yields
        // every key under its prefix, marker included.
        if (!file.isDirectory() || !wholeFolder && s3.doesObjectExist(bucket(file), key(file))) {
            keys.add(key(file));
        } else if (wholeFolder) {
            for (ListObjectsV2Result page : pages(file, false)) {
                for (S3ObjectSummary summary : page.getObjectSummaries()) {
                    keys.add(summary.getKey());
                }
            }
        }
        return keys;
    }

    public synchronized RemoteDirectory[] list(final RemoteDirectory dir) throws IOException {
        final List<RemoteDirectory> entries = new ArrayList<RemoteDirectory>();
        // At the root the entries are the buckets, shown as folders dated by their creation.
        if (bucket(dir).isEmpty()) {
            for (Bucket bucket : s3.listBuckets()) {
                entries.add(entry(dir, bucket.getName(), true, 0, bucket.getCreationDate().getTime(), null));
            }
        } else {
            for (ListObjectsV2Result page : pages(dir, true)) {
                for (String prefix : page.getCommonPrefixes()) {
                    // Under key "2020/", the common prefix "2020/jan/" gives the name "jan": the
                    // parent key and the trailing slash are cut off.
                    entries.add(entry(dir, prefix.substring(key(dir).length(), prefix.length() - 1), true, 0, 0, null));
                }
                for (S3ObjectSummary summary : page.getObjectSummaries()) {
                    // The folder's own marker object appears in its listing and is skipped.
                    if (!summary.getKey().equals(key(dir))) {
                        entries.add(entry(dir, summary.getKey().substring(key(dir).length()), false,
                                summary.getSize(), summary.getLastModified().getTime(), null));
                        // The storage class is kept from the listing so getInfo need not ask for
                        // it again.
                        entries.get(entries.size() - 1).storageClass = summary.getStorageClass();
                    }
                }
            }
        }
        return entries.toArray(new RemoteDirectory[0]);
    }

    /** S3 has no folders to rename or delete whole: the queue does it key by key. */
    public synchronized FileInfo getInfo(final RemoteDirectory file) throws IOException {
        // Uses the class cached from a listing; otherwise it asks for the object's metadata only
        // when keys finds an object, so a folder without a marker stays null. The last FileInfo
        // flag is true only for GLACIER or DEEP_ARCHIVE, and a null class becomes "null" through
        // String.valueOf and matches neither.
        String storageClass = file.storageClass;
        if (storageClass == null && !keys(file, false).isEmpty()) {
            storageClass = s3.getObjectMetadata(bucket(file), key(file)).getStorageClass();
        }
        return new FileInfo(1, false, false, String.valueOf(storageClass).matches("GLACIER|DEEP_ARCHIVE"));
    }

    public synchronized boolean delete(final RemoteDirectory file) throws IOException {
        // SDK failures are unchecked exceptions, so reaching the return means the request went
        // through.
        s3.deleteObject(bucket(file), key(file));
        return true;
    }

    public synchronized void deleteDirectory(final RemoteDirectory dir) throws IOException {
        // Removes every key under the prefix, marker included, so no separate removeDirectory step
        // follows.
        for (String key : keys(dir, true)) {
            s3.deleteObject(bucket(dir), key);
        }
    }

    public synchronized boolean rename(final RemoteDirectory from, final RemoteDirectory to) throws IOException {
        // The target key without its trailing slash: folder "/b/new" gives "new/", then "new".
        final String target = key(to).replaceAll("/$", "");
        for (String key : keys(from, true)) {
            // Moving folder "old/" to "new": key "old/x/y.txt" becomes "new/x/y.txt", and the
            // marker "old/" becomes "new/". A file maps straight onto the target key.
            final String newKey = from.isDirectory() ? target + "/" + key.substring(key(from).length()) : target;
            s3.copyObject(bucket(from), key, bucket(to), newKey);
            // Copy then delete, one key at a time, so a failure partway leaves the earlier keys
            // moved and the rest where they were.
            s3.deleteObject(bucket(from), key);
        }
        return true;
    }

    /** permission is a canned ACL such as public-read. */
    public synchronized void setPermission(final RemoteDirectory file, final String permission) throws OperationException, IOException {
        // Matched against each canned ACL's header string, for example "public-read"; for a folder
        // only its marker object, if any, is changed, not the keys under it.
        for (CannedAccessControlList acl : CannedAccessControlList.values()) {
            if (acl.toString().equals(permission)) {
                for (String key : keys(file, false)) {
                    s3.setObjectAcl(bucket(file), key, acl);
                }
                return;
            }
        }
        throw new OperationException("Unknown canned ACL: " + permission);
    }

    /** Writes the objects again in the storage class, all of a folder's; null resets it to STANDARD. */
    public synchronized void setAttribute(final RemoteDirectory file, final Attribute attribute) throws IOException {
        for (String key : keys(file, true)) {
            // Each object is read and then written back with the new storage class header, keeping
            // its other metadata; the stream closes after the put.
            final S3Object object = s3.getObject(bucket(file), key);
            try (InputStream in = object.getObjectContent()) {
                object.getObjectMetadata().setHeader(Headers.STORAGE_CLASS, attribute == null ? "STANDARD" : attribute.storageClass);
                s3.putObject(bucket(file), key, in, object.getObjectMetadata());
            }
        }
    }

    /** metadata holds HTTP headers such as Content-Type, extra the user metadata. */
    public synchronized void setMetadata(final RemoteDirectory file, final Map metadata, final Map extra) throws IOException {
        // Only the file's own key, or a folder's marker if it exists, is rewritten. Copying an
        // object onto itself with new metadata changes the metadata without uploading the content
        // again.
        for (String key : keys(file, false)) {
            final ObjectMetadata md = new ObjectMetadata();
            for (Object name : metadata.keySet()) {
                // Header values pass through as they are; user metadata values must be Strings, or
                // the cast throws.
                md.setHeader((String) name, metadata.get(name));
            }
            for (Object name : extra.keySet()) {
                md.addUserMetadata((String) name, (String) extra.get(name));
            }
            s3.copyObject(new CopyObjectRequest(bucket(file), key, bucket(file), key).withNewObjectMetadata(md));
        }
    }

    public synchronized void close() {
        // Releases the client's resources; the session cannot be used after this.
        s3.shutdown();
    }
}
