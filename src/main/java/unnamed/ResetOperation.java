/*
 * Clears attributes on a single remote entry: directories get a null attribute through the
 * session, and other files reset their own. Validation, batching and recursion are all inactive,
 * and executeBatch does nothing.
 */
package unnamed;

import java.io.IOException;

public final class ResetOperation implements Operation {

    public final void validate(final QueueItem item) {
    }

    public final boolean canProcess(final QueueItem item) {
        return false;
    }

    public final boolean isBatchable() {
        return false;
    }

    public final void execute(final QueueItem item, final Session session) throws OperationException, IOException {
        // The session receives null for directories, where AttributeOperation passes the item's
        // attribute value.
        if (item.file.isDirectory()) {
            session.setAttribute((RemoteDirectory) item.file, null);
        } else {
            item.file.resetAttribute();
        }
    }

    public final void executeBatch(final QueueItem item, final Session session, final Session secondarySession, final RemoteFile[] children, final ItemCallback callback) throws OperationException, IOException {
    }

    public final boolean isRecursive(final QueueItem item) {
        return false;
    }
}
