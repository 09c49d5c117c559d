/*
 * Deletes remote entries and expands a directory delete into queued child deletions. executeBatch
 * turns each child into a new queue item. It queues directories one at a time and files together,
 * links each queued group to the parent item through the callback, and hands every item back as
 * the parent's children. A directory with no children is deleted at once.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class DeleteOperation implements Operation {

    public final void validate(final QueueItem item) {
    }

    public final boolean canProcess(final QueueItem item) {
        final FileInfo fileInfo = item.file.getInfo();
        // Returns false only when the entry supports neither directory operations nor recursive
        // delete and its info type is not 5; every other case returns true.
        if (!fileInfo.supportsDirectoryOperations() && !fileInfo.supportsRecursiveDelete()) {
            final boolean directory = fileInfo.type == 5;
            if (!directory) {
                return false;
            }
        }
        return true;
    }

    public final boolean isBatchable() {
        return false;
    }

    public final void execute(final QueueItem item, final Session session) throws OperationException, IOException {
        // Directories are removed through the session; files delete themselves, and a false return
        // becomes an IOException naming the path.
        if (item.file.isDirectory()) {
            session.deleteDirectory((RemoteDirectory) item.file);
        } else if (!item.file.delete()) {
            throw new IOException("Failed to delete " + item.file.getPath());
        }
    }

    public final void executeBatch(final QueueItem item, final Session session, final Session secondarySession, final RemoteFile[] children, final ItemCallback callback) throws OperationException, IOException {
        final List items = new ArrayList<QueueItem>(children.length + 1);
        final ItemQueue q = item.queue;
        for (int i = 0; i < children.length; ++i) {
            final QueueItem childItem = new QueueItem();
            childItem.file = children[i];
            childItem.queue = q;
            childItem.kind = 2;
            childItem.priority = item.priority;
            items.add(childItem);
        }
        // With no children the parent is deleted directly and reported complete, so no empty group
        // is queued.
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
                // Each group's parentId ties it to the parent: a parent without its own parentId
                // is queued under that id, otherwise a dependency is recorded. For children [dirA,
                // f1, f2] this runs twice, once for [dirA] and once for [f1, f2].
                if (item.parentId == null) {
                    final List itemRef = new ArrayList();
                    itemRef.add(item);
                    callback.addItems(itemRef, result.parentId);
                } else {
                    callback.addDependency(item.parentId, result.parentId);
                }
            }
        }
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
        // The parent is marked status 2 and appended last, so addChildren receives every child
        // followed by the parent itself.
        item.status = 2;
        items.add(item);
        callback.addChildren(item, items.toArray());
    }

    public final boolean isRecursive(final QueueItem item) {
        return true;
    }
}
