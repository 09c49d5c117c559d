/*
 * Contract for queue operations: validate an item, report whether it can process it, say whether
 * it batches or recurses, and run it singly or over children.
 */
package unnamed;

import java.io.IOException;

public interface Operation {

    void validate(QueueItem item);

    boolean canProcess(QueueItem queueItem);

    boolean isBatchable();

    boolean isRecursive(QueueItem item);

    void execute(QueueItem item, Session session) throws OperationException, IOException;

    void executeBatch(QueueItem item, Session session, Session secondarySession, RemoteFile[] children, ItemCallback callback) throws OperationException, IOException;
}
