/*
 * Copies a metadata item's metadata and extra maps onto remote files. execute applies them to one
 * file through a MetadataCopier bound to the given session, while executeBatch fans a request out
 * as one new MetadataItem per child. validate marks any other item type with an error and status
 * 4; execute, executeBatch and isRecursive all cast to MetadataItem and rely on that check.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MetadataOperation implements Operation {

    public final void validate(final QueueItem item) {
        if (!(item instanceof MetadataItem)) {
            item.errorMessage = "The queue item is not a metadata item";
            item.status = 4;
        }
    }

    public final boolean canProcess(final QueueItem item) {
        return false;
    }

    public final boolean isBatchable() {
        return true;
    }

    public final void execute(final QueueItem item, final Session session) throws OperationException, IOException {
        final MetadataItem metadataItem = (MetadataItem) item;
        final MetadataContext ctx = new MetadataContext();
        // A fresh context and both flags false are passed on each call; the session is set into
        // the holder after construction, and the copier then applies to the item's file.
        final MetadataCopier copier = new MetadataCopier(metadataItem.extra, metadataItem.metadata,
                ctx, false, false);
        final SessionHolder sessionHolder = new SessionHolder(null);
        sessionHolder.session = session;
        copier.apply(metadataItem.file, sessionHolder);
    }

    public final void executeBatch(final QueueItem item, final Session session, final Session secondarySession, final RemoteFile[] children, final ItemCallback callback) throws OperationException, IOException {
        final MetadataItem metadataItem = (MetadataItem) item;
        final List items = new ArrayList(children.length);
        final ItemQueue q = item.queue;
        for (int i = 0; i < children.length; i++) {
            final MetadataItem childItem = new MetadataItem();
            childItem.file = children[i];
            childItem.queue = q;
            // putAll adds the parent's entries into the maps each new child already holds, and the
            // child also takes the parent's recursive flag and priority.
            childItem.metadata.putAll(metadataItem.metadata);
            childItem.extra.putAll(metadataItem.extra);
            childItem.recursive = metadataItem.recursive;
            childItem.priority = metadataItem.priority;
            items.add(childItem);
        }
        callback.addChildren(item, items.toArray());
    }

    public final boolean isRecursive(final QueueItem item) {
        final MetadataItem metadataItem = (MetadataItem) item;
        return metadataItem.recursive;
    }
}
