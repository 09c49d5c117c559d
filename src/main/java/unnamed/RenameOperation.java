/*
 * Renames remote directories to a target and expands a batch into one rename item per child.
 * executeBatch resolves each child's name under the destination directory and copies the child's
 * size, modification time and permissions onto that target. It then queues directories
 * individually and files together, linking each group to the parent through the callback. A
 * directory with no children is renamed immediately instead.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class RenameOperation implements Operation {

    public final void validate(final QueueItem item) {
        // Directory entries whose info reports isGlacier are rejected here with status 4 before
        // any rename is tried.
        if (item.file.isDirectory() && item.file.getInfo().isGlacier()) {
            item.errorMessage = "Amazon Glacier site does not allow the rename operation";
            item.status = 4;
        }
    }

    public final boolean isRecursive(final QueueItem item) {
        return true;
    }

    public final boolean canProcess(final QueueItem item) {
        final FileInfo fileInfo = item.file.getInfo();
        if (fileInfo.supportsDirectoryOperations()) {
            return true;
        }
        return false;
    }

    public final boolean isBatchable() {
        return false;
    }

    public final void execute(final QueueItem item, final Session session) throws OperationException, IOException {
        final RemoteDirectory directory = (RemoteDirectory) item.file;
        // A false result from renameTo becomes an OperationException naming the source path.
        if (!directory.renameTo(item.target, session)) {
            throw new OperationException("Failed to rename " + directory.getPath());
        }
    }

    public final void executeBatch(final QueueItem item, final Session session, final Session secondarySession, final RemoteFile[] children, final ItemCallback callback) throws OperationException, IOException {
        final RemoteDirectory srcDir = (RemoteDirectory) item.file;
        srcDir.getInfo();
        final RemoteDirectory dstDir = (RemoteDirectory) item.target;
        final List items = new ArrayList(children.length + 1);
        // The children array's monitor is held while every element is read and cast to
        // RemoteDirectory.
        synchronized (children) {
            final ItemQueue q = item.queue;
            for (int i = 0; i < children.length; ++i) {
                final RemoteDirectory child = (RemoteDirectory) children[i];
                final QueueItem childItem = new QueueItem();
                childItem.file = child;
                childItem.queue = q;
                childItem.kind = 8;
                // the target keeps the attributes of the renamed child
                final RemoteDirectory targetDir = RemoteDirectory.resolve(dstDir, children[i].getName());
                targetDir.setSize(child.getSize());
                targetDir.setLastModified(child.getLastModified());
                targetDir.setPermissions(child.getPermissions());
                childItem.target = targetDir;
                items.add(childItem);
            }
        }
        // With no children the parent directory is renamed in one call and reported complete,
        // without queuing anything.
        if (items.size() == 0) {
            this.execute(item, session);
            callback.complete(item, false, null);
            return;
        }
        // directories are queued one by one, files together in a single batch
        final List postponedFileItems = new ArrayList(items.size());
        QueueResult result;
        for (int j = 0; j < items.size(); ++j) {
            final QueueItem childItem = (QueueItem) items.get(j);
            if (childItem.file.isFile()) {
                postponedFileItems.add(childItem);
            } else {
                result = callback.addItems(items.subList(j, j + 1), null);
                // For a parent with no parentId, the parent itself is queued under the new group's
                // id; otherwise the callback records a dependency between the two ids.
                if (item.parentId == null) {
                    final List itemRef = new ArrayList();
                    itemRef.add(item);
                    callback.addItems(itemRef, result.parentId);
                } else {
                    callback.addDependency(item.parentId, result.parentId);
                }
            }
        }
        // All file children share one group, so for children [d1, f1, f2] two groups are created:
        // [d1] and [f1, f2].
        if (postponedFileItems.size() > 0) {
            result = callback.addItems(postponedFileItems, null);
            if (item.parentId == null) {
                final List itemRef2 = new ArrayList();
                itemRef2.add(item);
                callback.addItems(itemRef2, result.parentId);
            } else {
                callback.addDependency(item.parentId, result.parentId);
            }
        }
        // Status 2 is set and the parent is appended after its children before the full list goes
        // to addChildren.
        item.status = 2;
        items.add(item);
        callback.addChildren(item, items.toArray());
    }
}
