/*
 * Applies an item's attribute to one remote entry: directories go through the session, while other
 * files set it on themselves. Validation is empty, canProcess and isRecursive always return false,
 * and the batch method does nothing, so only execute acts.
 */
package unnamed;

import java.io.IOException;

public final class AttributeOperation implements Operation {

    public final void validate(final QueueItem item) {
    }

    public final boolean canProcess(final QueueItem item) {
        return false;
    }

    public final boolean isBatchable() {
        return false;
    }

    public final void execute(final QueueItem item, final Session session) throws OperationException, IOException {
        // The cast means every item passed to execute must be an AttributeItem.
        final AttributeItem attributeItem = (AttributeItem) item;
        if (item.file.isDirectory()) {
            session.setAttribute((RemoteDirectory) attributeItem.file, attributeItem.attribute);
        } else {
            item.file.setAttribute(attributeItem.attribute);
        }
    }

    public final void executeBatch(final QueueItem item, final Session session, final Session secondarySession, final RemoteFile[] children, final ItemCallback callback) throws OperationException, IOException {
    }

    public final boolean isRecursive(final QueueItem item) {
        return false;
    }
}
